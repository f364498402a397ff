/*
 * Puts values into an Intent and reads them back from the started activity's Intent, each kind
 * under its own key, so writer and reader agree only through this class. Boolean readers default
 * to false when the extra is absent, while object and string readers return null. dpToPx and
 * getPaddingForAngle turn sizes into pixels, and isEmpty treats null and empty lists alike.
 */
package com.lannezo.robot.phone.facade.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lannezo.robot.app.appbean.teacher.MyClassResult;
import com.lannezo.xmlylib.bean.AlbumBean;

import java.io.Serializable;
import java.util.List;

/**
 * Intent extras passed between the screens: writers take the Intent, readers the started
 * activity. Plus a few size helpers.
 */
public class AppDataUtil {
    /**
     * The class travels under "class_info", the key CreatClassActivity's edit result also uses.
     */
    private static final String CLASS_INFO = "class_info";
    private static final String DATA = "param_string_1";
    private static final String ALBUM = "album";
    private static final String SOURCE_TYPE = "source_type";
    private static final String COLLECT_MODE = "collect_mode";
    private static final String CATEGORY_ID = "category_id";
    private static final String TITLE = "title";
    /**
     * Stored under "user_id", so any code that reads this extra directly must use that key.
     */
    private static final String PLATFORM = "user_id";
    private static final String BACK_FLAG = "back_flag";
    private static final String EDIT_MODE = "edit_mode";

    public static void putRecommond(Intent intent, MyClassResult.Recommond recommond) {
        // getRecommond returns it as a Serializable, which the caller casts back to
        // MyClassResult.Recommond.
        intent.putExtra(CLASS_INFO, recommond);
    }

    public static Serializable getRecommond(Activity activity) {
        return activity.getIntent().getSerializableExtra(CLASS_INFO);
    }

    /**
     * A string result, such as the chosen head's URL.
     */
    public static void putData(Intent intent, String data) {
        intent.putExtra(DATA, data);
    }

    public static void putAlbum(Intent intent, AlbumBean album) {
        intent.putExtra(ALBUM, album);
    }

    public static Serializable getAlbum(Activity activity) {
        return activity.getIntent().getSerializableExtra(ALBUM);
    }

    public static void putSourceType(Intent intent, String sourceType) {
        intent.putExtra(SOURCE_TYPE, sourceType);
    }

    public static String getSourceType(Activity activity) {
        return activity.getIntent().getStringExtra(SOURCE_TYPE);
    }

    public static void putCollectMode(Intent intent, boolean collectMode) {
        intent.putExtra(COLLECT_MODE, collectMode);
    }

    public static boolean getCollectMode(Activity activity) {
        return activity.getIntent().getBooleanExtra(COLLECT_MODE, false);
    }

    public static void putCategoryId(Intent intent, String categoryId) {
        intent.putExtra(CATEGORY_ID, categoryId);
    }

    public static String getCategoryId(Activity activity) {
        return activity.getIntent().getStringExtra(CATEGORY_ID);
    }

    public static void putTitle(Intent intent, String title) {
        intent.putExtra(TITLE, title);
    }

    public static String getTitle(Activity activity) {
        return activity.getIntent().getStringExtra(TITLE);
    }

    /**
     * The search screen's id: the category or platform the search runs on.
     */
    public static void putPlatform(Intent intent, String platform) {
        intent.putExtra(PLATFORM, platform);
    }

    /**
     * The search screen and its fragments read this id (putPlatform) as their platform.
     */
    public static String getPlatform(Activity activity) {
        return activity.getIntent().getStringExtra(PLATFORM);
    }

    public static void putBackFlag(Intent intent, boolean back) {
        intent.putExtra(BACK_FLAG, back);
    }

    public static boolean isBackEnabled(Activity activity) {
        // Defaults to false, so a screen started without putBackFlag acts as if back were not
        // enabled.
        return activity.getIntent().getBooleanExtra(BACK_FLAG, false);
    }

    public static void putEditMode(Intent intent, boolean editMode) {
        intent.putExtra(EDIT_MODE, editMode);
    }

    public static boolean isEditMode(Activity activity) {
        return activity.getIntent().getBooleanExtra(EDIT_MODE, false);
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus
        // 0.5 is 5.0, so 5 px rather than 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Side padding of a voice bubble for its angle (0 to 90, growing with the duration): 0 to
     * 120 dp, so longer messages get wider bubbles.
     */
    public static int getPaddingForAngle(Activity activity, int angle) {
        // Angle 45 gives 60 dp, which is 120 px at density 2; angle 90 gives the full 120 dp.
        return dpToPx(activity, angle * 120f / 90f);
    }

    public static boolean isEmpty(List<?> list) {
        // Null counts as empty, so callers need no separate null check.
        return list == null || list.isEmpty();
    }
}
