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
import com.lannezo.huiduteacher.Screens;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 to 7: create and edit a class, class info (members, delete), the invite QR code. */
@RunWith(RobolectricTestRunner.class)
public class ClassScreensTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.signIn("13800000001", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void createClassNeedsNameAndProbedPresetHeadThenShowsInTheList() {
        ActivityController<MainActivty> main = Robolectric.buildActivity(MainActivty.class).setup();
        Screens.fragment(main.get(), ClassFrament.class).getView().findViewById(R.id.iv_right).performClick();
        final CreatClassActivity create = Screens.next(CreatClassActivity.class);
        Backend.waitUntil(() -> create.headAdapter.getDataAdapter().getItemCount() == 6);
        assertEquals("https://cdn.example/class5.png", ServiceLocator.getPreferences().getClassHeads().get(4));

        create.findViewById(R.id.iv_right).performClick();
        assertEquals("班级名称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.et_class_name)).setText("彩虹班");
        create.findViewById(R.id.iv_right).performClick();
        assertEquals("必须选择一个班级头像", ShadowToast.getTextOfLatestToast());

        Screens.row(create, create.recyclerView, 1).findViewById(R.id.iv_head).performClick();
        create.findViewById(R.id.iv_right).performClick();
        Backend.waitUntil(create::isFinishing);
        JsonObject made = Screens.record(server, "classes", "classid", 2);
        assertEquals("彩虹班", made.get("name").getAsString());
        assertEquals("https://cdn.example/class2.png", made.get("image").getAsString());
        main.pause().resume();
        Backend.waitUntil(() -> {
            Screens.layout(main.get());
            return Screens.texts(Screens.fragment(main.get(), ClassFrament.class).getView()).contains("彩虹班|");
        });
    }

    @Test
    public void editedClassNameShowsOnTheClassScreen() {
        final ClassInfoActivity info = Robolectric.buildActivity(ClassInfoActivity.class,
                Screens.classIntent(ClassInfoActivity.class)).setup().get();
        info.classNameView.getRootView().findViewById(R.id.class_name_layout).performClick();
        final CreatClassActivity edit = Screens.next(CreatClassActivity.class);
        ((EditText) edit.findViewById(R.id.et_class_name)).setText("向日葵大班");
        edit.findViewById(R.id.iv_right).performClick();
        Backend.waitUntil(edit::isFinishing);
        assertEquals("向日葵大班", Screens.record(server, "classes", "classid", 1).get("name").getAsString());
        info.onActivityResult(2002, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("向日葵大班", info.classNameView.getText().toString());
    }

    @Test
    public void classInfoRemovesAMemberButNeverOneselfAndDeletesTheClass() {
        final ClassInfoActivity info = Robolectric.buildActivity(ClassInfoActivity.class,
                Screens.classIntent(ClassInfoActivity.class)).setup().get();
        Backend.waitUntil(() -> info.memberAdapter.getDataAdapter().getItemCount() == 3);
        info.findViewById(R.id.iv_right).performClick();
        assertEquals(View.GONE, Screens.row(info, info.recyclerView, 0).findViewById(R.id.iv_remove).getVisibility());
        View remove = Screens.row(info, info.recyclerView, 1).findViewById(R.id.iv_remove);
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        Screens.confirm();
        final JsonObject cls = Screens.record(server, "classes", "classid", 1);
        Backend.waitUntil(() -> info.memberAdapter.getDataAdapter().getItemCount() == 2);
        assertFalse(cls.getAsJsonArray("members").contains(new JsonPrimitive(2001)));

        info.classNameView.getRootView().findViewById(R.id.btn_quit_class).performClick();
        Screens.confirm();
        Backend.waitUntil(info::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        assertNull(Screens.record(server, "classes", "classid", 1));
    }

    @Test
    public void inviteQrCodeDecodesToTheClassId() throws Exception {
        InviteMemberActivity invite = Robolectric.buildActivity(InviteMemberActivity.class,
                Screens.classIntent(InviteMemberActivity.class)).setup().get();
        final ImageView qr = invite.findViewById(R.id.iv_qr_code);
        Backend.waitUntil(() -> qr.getDrawable() instanceof BitmapDrawable);
        Bitmap code = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int w = code.getWidth(), h = code.getHeight();
        int[] pixels = new int[w * h];
        code.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = Color.alpha(pixels[i]) == 0 ? Color.WHITE : pixels[i];
        }
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        assertEquals("1", new QRCodeReader().decode(image).getText());
    }
}
