/*
 * Posts the platform name to the VERSION action and, on an accepted answer, compares the returned
 * versionCode with ServiceLocator.getVersionCode. It then shows either a new-version dialog or an
 * up-to-date toast. A refusal from the backend toasts the backend's desc, while a failed request
 * toasts the generic network error. onDone or onFail always runs first, so callers can end their
 * busy state before the message appears.
 */
package com.lannezo.robot.phone.facade.util;

import android.app.Activity;
import android.app.AlertDialog;

import com.lannezo.robot.app.api.ApiAction;
import com.lannezo.robot.app.api.ApiClient;
import com.lannezo.robot.app.appbean.base.Response;
import com.lannezo.robot.phone.facade.ServiceLocator;


/**
 * Asks the backend for the newest version of a platform and tells the user whether it is newer
 * than this app.
 */
public class UpdateChecker {
    /** The newest version as the backend answers it. */
    static class Version {
        /**
         * Filled by Gson from the response's result; the field names must match the JSON keys.
         */
        int versionCode;
        String versionName;
        String desc;
    }

    /**
     * onDone runs when the backend answered with a version, onFail when it refused or could not be
     * reached; either runs before the user is told.
     */
    public static void checkUpdate(final Activity activity, final Runnable onDone, final Runnable onFail,
                                   String platform) {
        ApiClient.post(ApiAction.VERSION, ApiClient.params("platform", platform), Version.class, new ServiceLocator.SimpleTaskCallback<Response<Version>>() {
            @Override
            public void taskOk(String task, Response<Version> rsp) {
                // A success flag with no result also counts as a failure, and then whatever desc
                // holds is toasted.
                if (!rsp.isSuccess() || rsp.result == null) {
                    onFail.run();
                    ToastUtil.showToast(rsp.desc);
                    return;
                }
                onDone.run();
                Version v = rsp.result;
                // Only a strictly higher code counts as newer: 12 against 12 gives the up-to-date
                // toast.
                if (v.versionCode > ServiceLocator.getVersionCode()) {
                    // Built on the given Activity, since a dialog needs a window. The single
                    // button only closes it.
                    new AlertDialog.Builder(activity).setTitle("发现新版本 " + v.versionName)
                            .setMessage(v.desc).setPositiveButton("知道了", null).show();
                } else {
                    ToastUtil.showToast("当前已是最新版本");
                }
            }

            @Override
            public void taskFail(String task, int code, Object result) {
                onFail.run();
                ToastUtil.showNetworkError();
            }
        });
    }
}
