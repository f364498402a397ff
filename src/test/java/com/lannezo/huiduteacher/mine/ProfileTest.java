/*
 * Drives the teacher profile editor and its head chooser in Robolectric against a stub backend.
 * The backend is started fresh before each test and stopped after it. Each test signs in, steps
 * through the screens by clicking views, and passes the chooser's result to the editor by calling
 * onActivityResult directly. It waits for the editor to finish before checking both the server's
 * teacher record and the teacher info cached in preferences.
 */
package com.lannezo.huiduteacher.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lannezo.huiduteacher.MainActivty;
import com.lannezo.robot.phone.facade.ServiceLocator;
import com.lannezo.robot.phone.facade.util.AppDataUtil;
import com.lannezo.stub.BackendServer;
import com.lannezo.teacher.R;
import com.lannezo.testing.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.lannezo.huiduteacher.Screens.*;
import static com.lannezo.testing.Backend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The profile editor and the head chooser. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Started before every test and stopped in tearDown, so each test sees its own server and
        // its own records.
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void chosenPresetHeadIsSavedToTheProfile() {
        Backend.signIn("13800000001", "123456");
        // The editor is opened through EditTeacherActivity.start from a running main screen, and
        // the stored nickname is already filled in; the first-profile test instead builds the
        // editor directly.
        EditTeacherActivity.start(Robolectric.setupActivity(MainActivty.class));
        EditTeacherActivity edit = next(EditTeacherActivity.class);
        assertEquals("王老师", ((EditText) edit.findViewById(R.id.et_teacher_name)).getText().toString());
        click(edit.findViewById(R.id.iv_head));
        final CheckTeacherHeadActivity chooser = next(CheckTeacherHeadActivity.class);
        // Heads load asynchronously, so rows are only clicked once the adapter holds six; the
        // preferences then hold five heads, so row indexes follow the adapter and not the stored
        // list.
        waitUntil(() -> chooser.adapter.getDataAdapter().getItemCount() == 6);
        assertEquals(5, ServiceLocator.getPreferences().getTeacherHeads().size());
        click(row(chooser, chooser.recyclerView, 1).findViewById(R.id.iv_head));
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.iv_right).getVisibility());
        // Row 5 opens a dialog rather than choosing a preset, and cancelling that dialog clears
        // the choice, which hides the confirm button again.
        click(row(chooser, chooser.recyclerView, 5).findViewById(R.id.iv_head));
        ShadowDialog.getLatestDialog().cancel();
        assertEquals(View.GONE, chooser.findViewById(R.id.iv_right).getVisibility());
        click(row(chooser, chooser.recyclerView, 2).findViewById(R.id.iv_head));
        click(chooser.findViewById(R.id.iv_right));
        // Robolectric does not hand a finished activity's result back to its caller, so the
        // chooser's result code and intent are forwarded by hand with the editor's request code.
        edit.onActivityResult(1001, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        click(edit.findViewById(R.id.bn_submit));
        // The save goes through the backend, and the editor finishing is the sign that it has
        // completed.
        waitUntil(edit::isFinishing);
        String head = "https://heads.example/teacher3.png";
        // The chosen head must reach both the server record of user 1001 and the locally cached
        // teacher info.
        assertEquals(head, record(server, "teachers", "userid", 1001).get("image").getAsString());
        assertEquals(head, ServiceLocator.getPreferences().getTeacherInfo().image);
    }

    @Test
    public void firstProfileNeedsHeadAndNicknameThenOpensTheMainScreen() {
        Backend.signIn("13800000002", "123456");
        EditTeacherActivity edit = Robolectric.setupActivity(EditTeacherActivity.class);
        // A teacher with no profile yet gets the editor with its back button hidden.
        assertEquals(View.GONE, edit.findViewById(R.id.iv_titlebar_back).getVisibility());
        // With nothing set, validation fails first on the missing head, before the nickname is
        // looked at.
        click(edit.findViewById(R.id.bn_submit));
        assertEquals("头像不能为空", ShadowToast.getTextOfLatestToast());
        Intent head = new Intent();
        AppDataUtil.putData(head, "https://heads.example/teacher4.png");
        // Supplies a head the way the chooser would, packed with AppDataUtil.putData and sent as
        // RESULT_OK.
        edit.onActivityResult(1001, Activity.RESULT_OK, head);
        ((EditText) edit.findViewById(R.id.et_teacher_name)).setText("  ");
        // A nickname made only of spaces counts as empty and is rejected.
        click(edit.findViewById(R.id.bn_submit));
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) edit.findViewById(R.id.et_teacher_name)).setText("李老师");
        ((EditText) edit.findViewById(R.id.et_teacher_desc)).setText("爱唱歌");
        click(edit.findViewById(R.id.bn_submit));
        waitUntil(edit::isFinishing);
        // After a first profile, the editor starts the main screen as it finishes.
        next(MainActivty.class);
        // The second account signs in as user 1002, so its record is looked up under that id.
        JsonObject saved = record(server, "teachers", "userid", 1002);
        assertEquals("李老师", saved.get("nickname").getAsString());
        assertEquals("爱唱歌", saved.get("desc").getAsString());
        assertEquals("李老师", ServiceLocator.getPreferences().getTeacherInfo().nickname);
    }
}
