/*
 * Turns a second count into a minutes-and-seconds label and formats the current wall-clock time;
 * nothing is shared between calls.
 */
package com.lannezo.robot.phone.facade.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time labels for the players and the search log.
 */
public class TimeFormatter {

    /**
     * Seconds as "mm:ss", for example 125 gives "02:05".
     */
    public static String format(int seconds) {
        // Minutes are not folded into hours: 3725 gives "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String getCurrentTime() {
        // A new SimpleDateFormat per call keeps concurrent callers apart, since that class is not
        // thread-safe; it uses the device's time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }
}
