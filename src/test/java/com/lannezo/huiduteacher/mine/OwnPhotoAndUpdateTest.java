/*
 * Tests choosing head images and the update check against the backend server: a camera photo for
 * the teacher, a gallery photo for a new class, an empty gallery file the server refuses, and the
 * Mine tab asking whether a newer version exists. Photo tests reach a source through
 * pickPhotoSource, hand the result back with receiveResult as the camera or gallery would, then
 * find the uploaded file's URL in the server data. tearDown resets the version that
 * checkUpdateTellsNewerOrNewest changes, so later tests see version 1 again.
 */
package com.lannezo.huiduteacher.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lannezo.huiduteacher.MainActivty;
import com.lannezo.huiduteacher.myclass.CreatClassActivity;
import com.lannezo.robot.app.api.ApiClient;
import com.lannezo.robot.phone.facade.ServiceLocator;
import com.lannezo.robot.phone.facade.util.AppDataUtil;
import com.lannezo.stub.BackendServer;
import com.lannezo.stub.FileApi;
import com.lannezo.teacher.R;
import com.lannezo.testing.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import okhttp3.Request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Own photos as teacher or class heads (camera and gallery, uploaded to the stand-in), a refused
 * upload, and the update check of the Mine tab.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnPhotoAndUpdateTest {
    /**
     * Image bytes the camera writes and the gallery serves, compared byte for byte after download.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.signIn("13800000001", "123456");
    }

    @After
    public void tearDown() {
        // Resets the version advertised for AND_TEACHER, which checkUpdateTellsNewerOrNewest
        // raises to 2.
        FileApi.setVersion("AND_TEACHER", 1, "1.0", "首个版本");
        server.stop();
    }

    @Test
    public void cameraPhotoBecomesTheSavedTeacherHead() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), EditTeacherActivity.class);
        AppDataUtil.putBackFlag(start, true);
        EditTeacherActivity editor = Robolectric.buildActivity(EditTeacherActivity.class, start).setup().get();
        editor.findViewById(R.id.iv_head).performClick();
        // The head tap starts the chooser for a result; peeking keeps the intent so the chooser's
        // result can later be fed back to the editor.
        Intent toChooser = shadowOf(editor).peekNextStartedActivityForResult().intent;
        CheckTeacherHeadActivity chooser = Robolectric.buildActivity(CheckTeacherHeadActivity.class, toChooser).setup().get();

        Intent camera = pickPhotoSource(chooser, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes the file that the FileProvider URI names (files/photos/<name>).
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Drops the URI path's leading slash to get the file under the chooser's files directory,
        // and writes the photo there as a camera would.
        Files.write(new File(chooser.getFilesDir(), out.getPath().substring(1)).toPath(), PNG);
        shadowOf(chooser).receiveResult(camera, Activity.RESULT_OK, null);
        Backend.waitUntil(chooser::isFinishing);

        // The chooser's result code and data go back to the editor as if the chooser had returned.
        shadowOf(editor).receiveResult(toChooser, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        editor.findViewById(R.id.bn_submit).performClick();
        Backend.waitUntil(editor::isFinishing);
        // The saved head is a file URL on the server, stored both in the teacher's server record
        // and in local preferences, and downloading it must return the same bytes.
        String url = teacher(1001).get("image").getAsString();
        assertTrue(url, url.startsWith(server.url() + "/files/"));
        assertEquals(url, ServiceLocator.getPreferences().getUserMsg().image);
        try (okhttp3.Response rsp = ApiClient.getClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertArrayEquals(PNG, rsp.body().bytes());
        }
    }

    @Test
    public void galleryPhotoBecomesTheNewClassHead() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CreatClassActivity.class);
        AppDataUtil.putEditMode(start, false);
        CreatClassActivity create = Robolectric.buildActivity(CreatClassActivity.class, start).setup().get();
        ((EditText) create.findViewById(R.id.et_class_name)).setText("小星星班");

        Intent gallery = pickPhotoSource(create, 1);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The content resolver serves the photo bytes for this URI, as a gallery would.
        shadowOf(create.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(PNG));
        shadowOf(create).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
        final RecyclerView grid = create.findViewById(R.id.listView);
        // Waits until the grid's last tile shows its selected mark.
        Backend.waitUntil(() -> tile(grid, grid.getAdapter().getItemCount() - 1)
                .findViewById(R.id.iv_select).getVisibility() == View.VISIBLE);

        create.findViewById(R.id.iv_right).performClick();
        Backend.waitUntil(create::isFinishing);
        JsonObject created = null;
        // Finds the class by name; if none matches, created stays null and the assert below
        // throws.
        for (JsonElement c : server.data.getAsJsonArray("classes")) {
            if ("小星星班".equals(c.getAsJsonObject().get("name").getAsString())) {
                created = c.getAsJsonObject();
            }
        }
        assertTrue(created.get("image").getAsString().startsWith(server.url() + "/files/"));
    }

    @Test
    public void refusedUploadIsReported() {
        CheckTeacherHeadActivity chooser = Robolectric.buildActivity(CheckTeacherHeadActivity.class).setup().get();
        Intent gallery = pickPhotoSource(chooser, 1);
        Uri photo = Uri.parse("content://media/external/images/media/8");
        // An empty stream makes the upload fail: the chooser must show the error toast and stay
        // open.
        shadowOf(chooser.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[0]));
        shadowOf(chooser).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
        Backend.waitUntil(() -> "上传失败, 文件为空 , 请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(chooser.isFinishing());
    }

    @Test
    public void checkUpdateTellsNewerOrNewest() {
        MainActivty main = Robolectric.buildActivity(MainActivty.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        // Raising the server version to 2 makes the check show a dialog with the release note.
        FileApi.setVersion("AND_TEACHER", 2, "1.1", "修复了已知问题");
        main.findViewById(R.id.tv_check_upload).performClick();
        Backend.waitUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog is also an AlertDialog, so it is excluded to wait for the result
            // dialog, not the loading one.
            return d != null && !(d instanceof ProgressDialog) && d.isShowing();
        });
        assertEquals("修复了已知问题", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        FileApi.setVersion("AND_TEACHER", 1, "1.0", "首个版本");
        main.findViewById(R.id.tv_check_upload).performClick();
        Backend.waitUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the head grid, taps its last tile and picks a photo source: 0 camera, 1 gallery. */
    private static Intent pickPhotoSource(Activity activity, int source) {
        final RecyclerView grid = activity.findViewById(R.id.listView);
        // The grid is ready with six tiles; the last one, position 5, opens the photo-source
        // dialog.
        Backend.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 6);
        tile(grid, 5).findViewById(R.id.iv_head).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
        return shadowOf(activity).peekNextStartedActivityForResult().intent;
    }

    private static View tile(RecyclerView grid, int position) {
        // Measures and lays out the grid at 1080×1920 so the requested position has a view holder.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private JsonObject teacher(int userId) {
        for (JsonElement t : server.data.getAsJsonArray("teachers")) {
            if (t.getAsJsonObject().get("userid").getAsInt() == userId) {
                return t.getAsJsonObject();
            }
        }
        // Null when no teacher has that id.
        return null;
    }
}
