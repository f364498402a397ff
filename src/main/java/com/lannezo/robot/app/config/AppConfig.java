package com.lannezo.robot.app.config;

/**
 * Build-wide settings.
 */
public class AppConfig {
    /**
     * The product model this build is for. It is no Dooba or Doraemon model, so PreferenceManager
     * maps it to MachineType.unkown.
     */
    public static final String MODEL = "AND_TEACHER";

    /**
     * Where every host that the app names (its API, heads.example, cdn.example) is reached: the
     * server on this machine unless the system property lannezo.server names another.
     */
    public static String SERVER = System.getProperty("lannezo.server", "http://127.0.0.1:8765");
}
