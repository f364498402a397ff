/*
 * Static access point for the app's shared helpers: one PreferenceManager built when the class
 * loads, a database session factory and a version code that are set up lazily, singletons from
 * their own getInstance methods, and new helper objects on each call. It also declares the
 * callback interfaces that report task results, transforms and progress. The version code and DAO
 * session read the context and database of the shared PreferenceManager, so that instance must
 * already have them.
 */
package com.lannezo.robot.phone.facade;

import android.app.NotificationManager;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.lannezo.robot.app.biz.AccountManager;
import com.lannezo.robot.app.biz.ContentManager;
import com.lannezo.robot.app.util.NotificationHelper;
import com.lannezo.robot.app.util.cache.CacheManager;
import com.lannezo.robot.phone.db.dao.DaoMaster;
import com.lannezo.robot.phone.db.dao.DaoSession;
import com.lannezo.robot.phone.facade.prefs.AppDataManager;
import com.lannezo.robot.phone.facade.prefs.ConfigStore;
import com.lannezo.robot.phone.facade.prefs.PreferenceManager;
import com.lannezo.robot.phone.facade.util.ToastUtil;

public class ServiceLocator {
    private static PreferenceManager preferences;
    private static DaoMaster daoMaster;

    static {
        // Created when the class loads, so every getPreferences call returns this same instance.
        // Calls that need a context rely on initialize(context) having already run on it.
        preferences = new PreferenceManager();
    }

    public static RequestManager getImageLoader(Context context) {
        // Glide.with ties the returned request manager to the given context's lifecycle.
        return Glide.with(context);
    }

    public static PreferenceManager getPreferences() {
        return preferences;
    }

    /**
     * Unlike the getters below, this builds a new helper on each call.
     */
    public static NotificationHelper createNotificationHelper(Context context) {
        return new NotificationHelper(context);
    }

    public static AppDataManager getPrimaryDataManager() {
        return AppDataManager.getPrimary();
    }

    public static AppDataManager getSecondaryDataManager() {
        return AppDataManager.getSecondary();
    }

    public static void cancelNotifications(Context context) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll clears every notification this app has posted, not only those from one
        // feature.
        nm.cancelAll();
    }

    public static ConfigStore createDataStore() {
        return new ConfigStore();
    }

    /**
     * Cached value. 0 means it has not been read yet.
     */
    private static int versionCode =0;

    public static int getVersionCode() {
        try {
            // Only a positive result is kept. A failed or zero lookup is retried on the next call,
            // and 0 is returned until then.
            if (versionCode <= 0) {
                versionCode = ToastUtil.getVersionCode(getPreferences().getContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static DaoSession getDaoSession() {
        // One DaoMaster is built over the shared writable database on first use. After that, each
        // call opens a new session from it, so callers don't share session state.
        if (daoMaster == null) {
            daoMaster = new DaoMaster(getPreferences().getDatabase());
        }
        return daoMaster.newSession();
    }

    public static CacheManager getCacheManager() {
        return CacheManager.getInstance();
    }

    public static AccountManager getAccountManager() {
        return AccountManager.getInstance();
    }

    public static ContentManager getContentManager() {
        return ContentManager.getInstance();
    }

    public interface ResultCallback<T> {
        void onResult(String task, T result);
    }

    /**
     * On success the typed result is passed. On failure a numeric code and a loosely typed result
     * object are passed instead. Both echo the task name and the request.
     */
    public interface TaskCallback<R, T> {
        void taskOk(String task, R request, T result);

        void taskFail(String task, R request, int code, Object result);
    }

    public interface SimpleTaskCallback<T> {
        void taskOk(String task, T result);

        void taskFail(String task, int code, Object result);
    }

    public interface Transformer<T> {
        T transform(String task, T t);
    }

    public interface ProgressListener {
        void progress(String task, int totalLength, int currentProgress);
    }

    public interface PreTaskCallback<T> {
        Object taskPreOk(String task, T t);
    }
}
