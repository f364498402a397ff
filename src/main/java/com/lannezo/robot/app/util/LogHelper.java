/*
 * Per-tag logger that forwards to Logger only when both the class-wide switch and this instance's
 * own switch are on, and drops null or empty messages.
 */
package com.lannezo.robot.app.util;

import android.text.TextUtils;

import com.lannezo.b.log.Logger;

/**
 * Log打印工具类
 */
public class LogHelper {

    private String tag = "RAW_TAG";

    // 全局控制LOG日志开关
    private static boolean globalEnabled = true;

    // 控制单个TAG打印日志
    private boolean enabled;

    public LogHelper(String tag) {
        // A null or empty tag leaves the default "RAW_TAG" in place.
        if (tag == null || "".equals(tag)) {
            return;
        }
        this.setTag(tag);
    }

    private void setTag(String tag) {
        this.tag = tag;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void logDebug(String msg) {
        if (globalEnabled && enabled) {
            if (!TextUtils.isEmpty(msg)) {
                Logger.debug(tag, msg);
            }
        }
    }

    public void logWarn(String msg) {
        if (globalEnabled && enabled) {
            if (!TextUtils.isEmpty(msg)) {
                Logger.warn(tag, msg);
            }
        }
    }

    public void logError(String msg) {
        if (globalEnabled && enabled) {
            if (!TextUtils.isEmpty(msg)) {
                Logger.error(tag, msg);
            }
        }
    }
}
