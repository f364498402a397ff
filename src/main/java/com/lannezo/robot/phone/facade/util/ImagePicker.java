/*
 * Each photo ends up as a fresh JPEG-named file under the app's files/photos folder, whose
 * absolute path goes to ImagePickCallback.uploadHead. takePhoto stores the camera's target in
 * cameraFile before starting the camera, and handleActivityResult reads it back later. So both
 * calls must reach the same ImagePicker instance, in that order. A gallery pick has no such state:
 * its content URI comes back in the result Intent and is streamed into a new file before the
 * callback runs.
 */
package com.lannezo.robot.phone.facade.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets a photo from the camera or the gallery as a file of the app and hands its path to the
 * callback. The activity forwards its results to handleActivityResult.
 */
public class ImagePicker {
    /**
     * These codes are how handleActivityResult tells its own results apart, so they must not clash
     * with other request codes the same activity uses.
     */
    private static final int REQUEST_CAMERA = 3001;
    private static final int REQUEST_GALLERY = 3002;

    private final ImagePickCallback callback;
    /** Where the camera writes the photo it takes. */
    private File cameraFile;

    /**
     * Called at most once per accepted result, always with the absolute path of a file inside the
     * app's own files folder.
     */
    public interface ImagePickCallback {
        void uploadHead(String path);
    }

    public ImagePicker(Activity activity, ImagePickCallback callback) {
        this.callback = callback;
    }

    /**
     * Starts the camera, which writes its photo into a new file of the app through the app's
     * FileProvider (authority: package name + ".fileprovider").
     */
    public void takePhoto(Activity activity) {
        // Each shot gets a new timestamped file. Calling takePhoto again before the result arrives
        // replaces the remembered target.
        cameraFile = newFile(activity);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity,
                activity.getPackageName() + ".fileprovider", cameraFile));
        // Grants the camera app write access through the content URI; without it the camera cannot
        // write into the app's private folder.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /** Starts the gallery; localOnly keeps it to images already on the device. */
    public void choosePhoto(Activity activity, boolean localOnly) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, localOnly);
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * Turns a camera or gallery result into a local file path for the callback; a gallery
     * content URI is copied into a file of the app first. Other results are ignored.
     */
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // A null cameraFile means takePhoto never ran on this instance, so a camera result is
        // dropped rather than reporting a path to nothing.
        if (requestCode == REQUEST_CAMERA && cameraFile != null) {
            callback.uploadHead(cameraFile.getAbsolutePath());
        } else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
            File file = newFile(activity);
            try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                // Copies in 8 KB chunks and stops when read reports the end of the stream.
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } catch (Exception e) {
                // Any failure while opening, reading or writing shows a toast and returns before
                // the callback, so uploadHead never sees a half-copied file.
                ToastUtil.showToast("读取图片失败");
                return;
            }
            callback.uploadHead(file.getAbsolutePath());
        }
    }

    /** A new file under files/photos, the folder that res/xml/upload_paths.xml shares. */
    private static File newFile(Activity activity) {
        // The result of mkdirs is not checked; if the folder cannot be made, the later
        // FileOutputStream fails instead.
        File dir = new File(activity.getFilesDir(), "photos");
        dir.mkdirs();
        return new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
    }
}
