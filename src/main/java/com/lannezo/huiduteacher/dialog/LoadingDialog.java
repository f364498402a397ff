/*
 * Keeps a single dialog and the activity it belongs to; each new dialog first dismisses the
 * current one, so at most one is on screen. Both the loading spinner and the photo-source chooser
 * go through open, which records the dialog and its owner, and dismiss clears both.
 */
package com.lannezo.huiduteacher.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lannezo.huiduteacher.util.KeyboardUtil;

/**
 * The one loading dialog of the app (at most one shows at a time), and the photo-source chooser.
 */
public class LoadingDialog {
    private static final LoadingDialog INSTANCE = new LoadingDialog();

    private Dialog dialog;
    private Activity owner;

    public static LoadingDialog getInstance() {
        return INSTANCE;
    }

    public void show(Context context) {
        show(context, true);
    }

    /**
     * Shows "加载中..." over the given activity; a context that is no live activity shows nothing.
     */
    public void show(Context context, boolean cancelable) {
        if (!isAlive(context)) {
            return;
        }
        // A repeated show on the same activity only updates cancelability instead of replacing the
        // spinner.
        if (dialog != null && owner == context && dialog.isShowing()) {
            dialog.setCancelable(cancelable);
            return;
        }
        dismiss();
        ProgressDialog progress = new ProgressDialog(context);
        progress.setMessage("加载中...");
        progress.setCancelable(cancelable);
        progress.setCanceledOnTouchOutside(false);
        // The cast holds because isAlive accepts only an Activity.
        open((Activity) context, progress);
    }

    /**
     * A two-choice dialog: 拍照 calls onTakePhoto, 从相册选择 calls onChoosePhoto.
     */
    public void showPhotoSourceDialog(Activity activity, boolean cancelable,
                                      final KeyboardUtil.PhotoSourceCallback callback) {
        if (!isAlive(activity)) {
            return;
        }
        dismiss();
        AlertDialog chooser = new AlertDialog.Builder(activity)
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (which == 0) {
                            callback.onTakePhoto();
                        } else {
                            callback.onChoosePhoto();
                        }
                    }
                }).create();
        chooser.setCancelable(cancelable);
        // Touching outside follows the same cancelable flag here, unlike the spinner, which never
        // cancels on an outside touch.
        chooser.setCanceledOnTouchOutside(cancelable);
        open(activity, chooser);
    }

    /**
     * Safe when nothing shows or the owning activity is already gone.
     */
    public void dismiss() {
        // A dialog whose owner is destroyed is not dismissed, and one the user closed is no longer
        // showing; in both cases the references are still dropped.
        if (dialog != null && dialog.isShowing() && !owner.isDestroyed()) {
            dialog.dismiss();
        }
        dialog = null;
        owner = null;
    }

    private void open(Activity activity, Dialog d) {
        dialog = d;
        owner = activity;
        d.show();
    }

    /**
     * Accepts only an Activity that is neither finishing nor destroyed, so an application context
     * shows nothing.
     */
    private static boolean isAlive(Context context) {
        return context instanceof Activity && !((Activity) context).isFinishing()
                && !((Activity) context).isDestroyed();
    }
}
