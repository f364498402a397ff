/*
 * Static UI helpers: toasts posted through the preferences object's runOnUiThread, AlertDialog
 * confirm boxes, a two-press exit check, and small view, time and package-info helpers. initialize
 * must run before the first toast, since showToast uses the stored context. exitPending is the
 * only other shared state; it ties consecutive showExitHint calls together across activities.
 */
package com.lannezo.robot.phone.facade.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lannezo.robot.phone.facade.ServiceLocator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Toasts, confirm dialogs and small view helpers. Toasts use the context given to initialize (the
 * preferences' context) and always show on the main thread.
 */
public class ToastUtil {
    /**
     * Holds the application context where there is one, so the static field does not keep an
     * activity alive.
     */
    private static Context context;
    private static boolean exitPending;

    /**
     * Called from PreferenceManager.initialize with the preferences' context.
     */
    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static void showToast(final String msg) {
        // Posting through runOnUiThread lets background callbacks, such as network answers, call
        // this directly.
        ServiceLocator.getPreferences().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void show(String msg) {
        showToast(msg);
    }

    /**
     * Shows a message from the server, such as a response's desc.
     */
    public static void showMessage(String msg) {
        showToast(msg);
    }

    public static void showNetworkError() {
        showToast("网络连接失败，请检查网络");
    }

    public static void showRequestFailed() {
        showToast("请求失败，请稍后重试");
    }

    /**
     * An empty title shows no title. A null listener only closes the dialog.
     */
    public static void showConfirmDialog(Context ctx, String message, String title,
                                         DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative,
                                         String positiveText, String negativeText, boolean cancelable) {
        // With cancelable false, the back key and outside taps do not close the dialog; only its
        // buttons do.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setMessage(message)
                .setPositiveButton(positiveText, positive).setNegativeButton(negativeText, negative)
                .setCancelable(cancelable);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.show();
    }

    public static void showDialog(Context ctx, String message, String title,
                                  DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative,
                                  String positiveText, String negativeText, boolean cancelable) {
        showConfirmDialog(ctx, message, title, positive, negative, positiveText, negativeText, cancelable);
    }

    /**
     * The first call shows the hint; a second call within 2 s finishes the activity when finish is
     * true.
     */
    public static void showExitHint(Activity activity, String hint, boolean finish, Handler handler) {
        // The flag is cleared before the finish check, so with finish false a third press starts a
        // new window.
        if (exitPending) {
            exitPending = false;
            if (finish) {
                activity.finish();
            }
            return;
        }
        exitPending = true;
        showToast(hint);
        // The handler's looper must stay alive for the 2000 ms. Trace: a press at 0 ms shows the
        // hint and a press at 1500 ms finishes. A lone press at 2500 ms finds the flag cleared and
        // shows the hint again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                exitPending = false;
            }
        }, 2000);
    }

    public static void setVisibility(boolean visible, View view) {
        // Uses GONE rather than INVISIBLE, so a hidden view also gives up its room in the layout.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Epoch millis as "yyyy-MM-dd HH:mm:ss".
     */
    public static String formatTime(long millis) {
        // Formats in the device's time zone; a new formatter per call, as SimpleDateFormat is not
        // thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * 0 when the package cannot be read.
     */
    public static int getVersionCode(Context ctx) {
        try {
            // Any failure, such as an unknown package name, gives 0, which is lower than any real
            // version code.
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
