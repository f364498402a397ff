/*
 * Writes one line at debug level; String.valueOf turns a null message into "null".
 */
package com.lannezo.robot.app.debug;

import android.util.Log;

/**
 * One-string debug log under the tag "DebugLog".
 */
public class DebugLog {

    public static void log(String msg) {
        Log.d("DebugLog", String.valueOf(msg));
    }
}
