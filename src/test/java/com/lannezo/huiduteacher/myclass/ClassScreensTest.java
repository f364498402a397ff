/*
 * Exercises the class screens against a stub backend with the same teacher signed in for every
 * test. The tests create a class from the main screen, rename it from the class info screen,
 * remove a member, delete the class, and decode the invite QR code. Each test opens screens by
 * clicking, waits for asynchronous loads with waitUntil, and checks both the visible views and the
 * server's "classes" records. Results between activities are forwarded by calling onActivityResult
 * by hand, since Robolectric does not deliver them.
 */
package com.lannezo.huiduteacher.myclass;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lannezo.huiduteacher.MainActivty;
import com.lannezo.huiduteacher.home.ClassFrament;
import com.lannezo.robot.phone.facade.ServiceLocator;
import com.lannezo.stub.BackendServer;
import com.lannezo.teacher.R;
import com.lannezo.testing.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.lannezo.huiduteacher.Screens.*;
import static com.lannezo.testing.Backend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Create and edit a class, class info (members, delete), the invite QR code. */
@RunWith(RobolectricTestRunner.class)
public class ClassScreensTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        // Every test here needs a signed-in teacher, so sign-in is part of setUp, right after the
        // server starts.
        Backend.signIn("13800000001", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void createClassNeedsNameAndProbedPresetHeadThenShowsInTheList() {
        ActivityController<MainActivty> main = Robolectric.buildActivity(MainActivty.class).setup();
        click(main.get().findViewById(R.id.iv_right)); // the class tab's, the first in the screen
        final CreatClassActivity create = next(CreatClassActivity.class);
        // The head list loads from the backend, so nothing is clicked until it shows six rows.
        waitUntil(() -> create.headAdapter.getDataAdapter().getItemCount() == 6);
        // Once the list has loaded, the preferences hold the class heads too; index 4 is the fifth
        // of them.
        assertEquals("https://cdn.example/class5.png", ServiceLocator.getPreferences().getClassHeads().get(4));

        // Validation runs in a fixed order: the name is checked before the head, so each toast
        // appears only after the previous gap is filled.
        click(create.findViewById(R.id.iv_right));
        assertEquals("班级名称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.et_class_name)).setText("彩虹班");
        click(create.findViewById(R.id.iv_right));
        assertEquals("必须选择一个班级头像", ShadowToast.getTextOfLatestToast());

        // Row 1 is the head that the new class (classid 2 on the server) is expected to carry.
        click(row(create, create.recyclerView, 1).findViewById(R.id.iv_head));
        click(create.findViewById(R.id.iv_right));
        waitUntil(create::isFinishing);
        JsonObject made = record(server, "classes", "classid", 2);
        assertEquals("彩虹班", made.get("name").getAsString());
        assertEquals("https://cdn.example/class2.png", made.get("image").getAsString());
        // Pausing and resuming the main screen makes the class list load again, which is how the
        // new class appears.
        main.pause().resume();
        waitUntil(() -> lists(main.get(), "彩虹班"));

        // The tab's view is built again: it registers for refresh events again and lists anew.
        ClassFrament tab = fragment(main.get(), ClassFrament.class);
        // Detaching and reattaching destroys and rebuilds the tab's view; commitNow runs each step
        // at once, so the wait below sees the rebuilt view.
        main.get().getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        main.get().getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        waitUntil(() -> lists(main.get(), "彩虹班"));
    }

    @Test
    public void editedClassNameShowsOnTheClassScreen() {
        final ClassInfoActivity info = withClass1(ClassInfoActivity.class);
        // The name row is reached through the root view of classNameView rather than through the
        // activity.
        click(info.classNameView.getRootView().findViewById(R.id.class_name_layout));
        final CreatClassActivity edit = next(CreatClassActivity.class);
        ((EditText) edit.findViewById(R.id.et_class_name)).setText("向日葵大班");
        click(edit.findViewById(R.id.iv_right));
        waitUntil(edit::isFinishing);
        assertEquals("向日葵大班", record(server, "classes", "classid", 1).get("name").getAsString());
        // Request code 2002 is the one the info screen handles for the edited class, and that
        // handling updates classNameView.
        info.onActivityResult(2002, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("向日葵大班", info.classNameView.getText().toString());
    }

    @Test
    public void classInfoRemovesAMemberButNeverOneselfAndDeletesTheClass() {
        final ClassInfoActivity info = withClass1(ClassInfoActivity.class);
        // The member list loads asynchronously; three members are expected before editing.
        waitUntil(() -> info.memberAdapter.getDataAdapter().getItemCount() == 3);
        // iv_right switches the list into removing mode; row 0 must show no remove button while
        // row 1 does.
        click(info.findViewById(R.id.iv_right));
        assertEquals(View.GONE, row(info, info.recyclerView, 0).findViewById(R.id.iv_remove).getVisibility());
        View remove = row(info, info.recyclerView, 1).findViewById(R.id.iv_remove);
        assertEquals(View.VISIBLE, remove.getVisibility());
        click(remove);
        // Removal goes through a confirmation dialog before reaching the server.
        confirm();
        final JsonObject cls = record(server, "classes", "classid", 1);
        waitUntil(() -> info.memberAdapter.getDataAdapter().getItemCount() == 2);
        // Member 2001 was in row 1 and must be gone from the class's members array on the server.
        assertFalse(cls.getAsJsonArray("members").contains(new JsonPrimitive(2001)));

        // Quitting and confirming deletes the class; the screen then finishes with RESULT_OK, and
        // the server no longer has a record for classid 1.
        click(info.classNameView.getRootView().findViewById(R.id.btn_quit_class));
        confirm();
        waitUntil(info::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        assertNull(record(server, "classes", "classid", 1));
    }

    @Test
    public void inviteQrCodeDecodesToTheClassId() throws Exception {
        InviteMemberActivity invite = withClass1(InviteMemberActivity.class);
        final ImageView qr = invite.findViewById(R.id.iv_qr_code);
        // The code is drawn asynchronously, so the test waits until the image view holds a bitmap.
        waitUntil(() -> qr.getDrawable() instanceof BitmapDrawable);
        Bitmap code = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int w = code.getWidth(), h = code.getHeight();
        int[] pixels = new int[w * h];
        code.getPixels(pixels, 0, w, 0, 0, w, h);
        // RGBLuminanceSource reads only the colour channels, so a fully transparent pixel stored
        // as 0 would count as black; making such pixels white gives the light background the
        // reader needs.
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = Color.alpha(pixels[i]) == 0 ? Color.WHITE : pixels[i];
        }
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        // The invite code carries the class id as plain text, "1" for class 1.
        assertEquals("1", new QRCodeReader().decode(image).getText());
    }
}
