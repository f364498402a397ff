/*
 * Gives its subclasses one place for app-wide Android access. initialize must be called first with
 * any Context; after that, getContext and getSharedPreferences return values instead of null.
 * Posting to the main thread works even before initialize.
 */
package com.lannezo.robot.phone.facade.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * Base of PreferenceManager: holds the application context, the app's SharedPreferences and a
 * handler on the main thread.
 */
public class BasePreferences {
    private Context context;
    private SharedPreferences sharedPreferences;
    private Handler handler;

    public void initialize(Context context) {
        // Keeps the application context so a passed-in Activity is not held, falling back to the
        // given context when there is none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sharedPreferences = this.context.getSharedPreferences("lannezo_teacher", Context.MODE_PRIVATE);
    }

    public Context getContext() {
        return context;
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    /**
     * Created lazily and synchronized, so callers on several threads share one handler.
     */
    private synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * Always queues the runnable on the main thread, even when called from it.
     */
    public void post(Runnable runnable) {
        getHandler().post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        getHandler().postDelayed(runnable, delayMillis);
    }

    /**
     * Runs at once when called on the main thread, otherwise posts to it.
     */
    public void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }
}
