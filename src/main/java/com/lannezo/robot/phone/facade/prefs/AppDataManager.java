/*
 * Holds two eagerly created AppDataManager objects and returns the same one of each on every call;
 * there is no other state.
 */
package com.lannezo.robot.phone.facade.prefs;

/**
 * The app's two data managers, primary and secondary; each a single instance.
 */
public class AppDataManager {
    private static final AppDataManager PRIMARY = new AppDataManager();
    private static final AppDataManager SECONDARY = new AppDataManager();

    public static AppDataManager getPrimary() {
        return PRIMARY;
    }

    public static AppDataManager getSecondary() {
        return SECONDARY;
    }
}
