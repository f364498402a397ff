package com.lannezo.huiduteacher.login;

import android.content.Intent;
import android.widget.EditText;

import com.lannezo.huiduteacher.MainActivty;
import com.lannezo.huiduteacher.Screens;
import com.lannezo.huiduteacher.mine.EditTeacherActivity;
import com.lannezo.robot.phone.facade.ServiceLocator;
import com.lannezo.robot.phone.facade.prefs.PreferenceManager;
import com.lannezo.stub.BackendServer;
import com.lannezo.teacher.R;
import com.lannezo.testing.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 2: sign-in on the login screen and the start with a saved login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private LoginActivity submit(String phone, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_pw)).setText(password);
        login.findViewById(R.id.bn_login_get_submit).performClick();
        return login;
    }

    private static boolean started() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    @Test
    public void signInSavesTheLoginAndOpensTheMainScreen() {
        LoginActivity login = submit("13800000001", "123456");
        Backend.waitUntil(LoginTest::started);
        Screens.next(MainActivty.class);
        assertTrue(login.isFinishing());
        PreferenceManager prefs = ServiceLocator.getPreferences();
        assertEquals("13800000001", prefs.getPhone());
        assertEquals("123456", prefs.getPassword());
        assertEquals(1001, (int) prefs.getUserId());
        assertEquals("王老师", prefs.getTeacherInfo().nickname);
        assertEquals(1001, (int) server.tokens.get(prefs.getToken()));
    }

    @Test
    public void teacherWithoutNicknameLandsInTheProfileEditor() {
        submit("13800000002", "123456");
        Backend.waitUntil(LoginTest::started);
        Screens.next(EditTeacherActivity.class);
    }

    @Test
    public void wrongPasswordShowsTheServersWords() {
        LoginActivity login = submit("13800000001", "654321");
        Backend.waitUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("", ServiceLocator.getPreferences().getPassword());
    }

    @Test
    public void startWithSavedLoginSignsInAgainAndSkipsTheLoginScreen() {
        Backend.signIn("13800000001", "123456");
        server.tokens.clear();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivty main = Robolectric.buildActivity(MainActivty.class, launch).setup().get();
        assertFalse(main.isFinishing());
        Backend.waitUntil(LoginTest::started);
        Screens.next(MainActivty.class);
        assertEquals(1, server.tokens.size());
    }
}
