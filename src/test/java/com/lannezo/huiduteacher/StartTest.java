/*
 * Checks the app's first screens under Robolectric. Launching MainActivty with no saved login
 * forwards to LoginActivity and finishes itself. The login button refuses a form where only the
 * phone is filled. Pressing back on the login screen asks for confirmation, and the negative
 * button keeps the screen open. Each test builds its own activities, so the tests need no order
 * between them.
 */
package com.lannezo.huiduteacher;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lannezo.huiduteacher.login.LoginActivity;
import com.lannezo.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherWithoutSavedLoginOpensLoginScreen() {
        // A launcher intent, the kind the home screen sends, so MainActivty runs its normal start
        // path.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivty> main = Robolectric.buildActivity(MainActivty.class, launch).setup();
        // Robolectric records started activities on the application's shadow, so the next one
        // shows where MainActivty sent the user without running it.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.get().isFinishing());

        // The recorded intent is replayed to build the login screen exactly as it was started.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("登录", ((TextView) login.findViewById(R.id.tv_titlebar_title)).getText().toString());
    }

    @Test
    public void loginRefusesAnEmptyField() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_login_phone)).setText("13800000001");
        // The password stays empty, so the click must stop at validation and show this toast.
        login.findViewById(R.id.bn_login_get_submit).performClick();
        assertEquals("请填写正确的账号和密码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOnTheLoginScreenAsksBeforeQuitting() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要退出绘读教师端吗?", shadowOf(dialog).getMessage().toString());
        // The negative button only dismisses the dialog, and the activity must not be finishing
        // afterwards.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(login.isFinishing());
    }
}
