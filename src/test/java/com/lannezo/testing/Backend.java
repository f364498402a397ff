/*
 * Points the app's AppConfig.SERVER at a fresh BackendServer and pumps the Robolectric main looper
 * so that asynchronous app work can finish inside a test. start must run before the app builds any
 * request, and signIn relies on waitUntil to block until the AccountManager callback fills its
 * answer slot.
 */
package com.lannezo.testing;

import android.os.Looper;

import com.lannezo.robot.app.appbean.base.Response;
import com.lannezo.robot.app.biz.AccountManager;
import com.lannezo.robot.app.config.AppConfig;
import com.lannezo.robot.phone.facade.ServiceLocator;
import com.lannezo.stub.BackendServer;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the backend stand-in on a free port of this machine, and a wait that lets the
 * main looper run until a condition holds.
 */
public final class Backend {
    private Backend() {
    }

    public static BackendServer start() throws Exception {
        // Port 0 makes the system choose a free port, and url() then reports the port actually
        // bound.
        BackendServer server = new BackendServer(0);
        AppConfig.SERVER = server.url();
        return server;
    }

    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                // The ten-second deadline is checked only after a failed poll, so a condition that
                // turns true late still passes.
                if (System.currentTimeMillis() > end) {
                    fail("condition not met in time");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // The AssertionError from fail is an Error, not an Exception, so it passes straight
            // through; only exceptions thrown by the condition or the sleep are wrapped here.
            throw new AssertionError(e);
        }
    }

    /** Signs in through the app's AccountManager, which saves the login; fails unless accepted. */
    public static void signIn(String phone, String password) {
        // Receives either the Response or a "code result" string. It is an array so that the
        // anonymous callback can write to it.
        final Object[] answer = new Object[1];
        AccountManager.getInstance().loginHuiTeacher(phone, password, new ServiceLocator.SimpleTaskCallback<Response<?>>() {
            @Override
            public void taskOk(String task, Response<?> result) {
                answer[0] = result;
            }

            @Override
            public void taskFail(String task, int code, Object result) {
                answer[0] = code + " " + result;
            }
        });
        waitUntil(() -> answer[0] != null);
        if (!(answer[0] instanceof Response) || !((Response<?>) answer[0]).isSuccess()) {
            fail("sign-in failed: " + (answer[0] instanceof Response ? ((Response<?>) answer[0]).desc : answer[0]));
        }
    }
}
