/*
 * Shows the soft keyboard for a view or hides it for the view's window, and holds the callback
 * interface that the photo-source chooser uses.
 */
package com.lannezo.huiduteacher.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows or hides the soft keyboard for a view.
 */
public class KeyboardUtil {
    private static final KeyboardUtil INSTANCE = new KeyboardUtil();

    /**
     * Where a new photo comes from: the camera or the gallery.
     */
    public interface PhotoSourceCallback {
        void onTakePhoto();

        void onChoosePhoto();
    }

    public static KeyboardUtil getInstance() {
        return INSTANCE;
    }

    public void setKeyboardVisible(boolean visible, View view) {
        setSoftInputVisible(visible, view);
    }

    public static void setSoftInputVisible(boolean visible, View view) {
        // A null view or a missing input service does nothing.
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (visible) {
            // Focusing first matters because showSoftInput opens the keyboard only for the view
            // that has focus.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
