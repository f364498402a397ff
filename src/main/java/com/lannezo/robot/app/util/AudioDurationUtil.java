/*
 * Reads a media file's duration through MediaMetadataRetriever and returns it in milliseconds, or
 * 0 when the path cannot be read or no duration is reported.
 */
package com.lannezo.robot.app.util;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.lannezo.b.log.Logger;

public class AudioDurationUtil {

    /**
     * 获取MP3的文件时长
     */
    public static int getDurationMillis(String path) {
        int duration = 0;
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            String durationText;
            try {
                mmr.setDataSource(path);
                durationText = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } finally {
                // Releasing in finally frees the retriever even when setDataSource throws, and the
                // extracted text is parsed only after the release.
                mmr.release();
            }
            Logger.debug("IM_FUNC", "音频时长:" + durationText);
            if (TextUtils.isEmpty(durationText)) {
                Logger.error("IM_FUNC", "获取MP3时长失败 path = " + path + "\nduration = " + durationText);
            } else {
                // A non-numeric duration throws NumberFormatException, which the outer catch turns
                // into the 0 result.
                duration = Integer.parseInt(durationText);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("IM_FUNC", "获取mp3失败,path=" + path + "\n" + e);
        }
        return duration;
    }
}
