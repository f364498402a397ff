package com.lannezo.stub;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lannezo.huiduteacher.MainActivty;
import com.lannezo.robot.app.config.AppConfig;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Android device that hosts the app: starts the backend stand-in, launches the
 * app from its launcher under Robolectric, follows the activities it starts and prints what the
 * last one shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppHost.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        BackendServer server = new BackendServer(0);
        AppConfig.SERVER = server.url();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivty.class);
        Activity shown = Robolectric.buildActivity(MainActivty.class, launch).setup().get();
        // A device would keep running, but here the run ends after 20 rounds of 50 ms pass with no
        // newly started activity, and each new activity resets the count.
        for (int quiet = 0; quiet < 20; quiet++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(shown).getNextStartedActivity();
            }
            if (next != null) {
                // Each started activity is built anew from its intent. The previous activity is
                // neither paused nor finished, unlike on a device.
                shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                quiet = 0;
            }
            Thread.sleep(50);
        }
        System.out.println("== " + shown.getClass().getSimpleName());
        print(shown.getWindow().getDecorView());
        server.stop();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String hint = text.getHint() == null ? "" : " (" + text.getHint() + ")";
            if (text.length() > 0 || view instanceof EditText) {
                System.out.println(view.getClass().getSimpleName() + ": " + text.getText() + hint);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
