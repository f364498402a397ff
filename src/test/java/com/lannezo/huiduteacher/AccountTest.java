/*
 * Robolectric tests drive the real sign-in, start, classes and mine screens against a
 * BackendServer. Backend.start launches a fresh one before each test and tearDown stops it. Tests
 * seed state through Backend.signIn or by editing server.data and server.tokens directly. They
 * then use waitUntil for the asynchronous answers before checking screens, saved preferences and
 * the server's token table. Navigation is read from Robolectric's record of started activities
 * through the Screens helpers.
 */
package com.lannezo.huiduteacher;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.lannezo.huiduteacher.home.MsgFragment;
import com.lannezo.huiduteacher.login.LoginActivity;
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
import org.robolectric.shadows.ShadowToast;

import static com.lannezo.huiduteacher.Screens.*;
import static com.lannezo.testing.Backend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The start, sign-in, the classes tab and the mine tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test keeps token and data edits from leaking into the next test.
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a new LoginActivity, fills both fields and taps submit. The answer arrives later, so
     * every caller must wait before checking.
     */
    private LoginActivity submit(String phone, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_pw)).setText(password);
        click(login.findViewById(R.id.bn_login_get_submit));
        return login;
    }

    @Test
    public void signInSavesTheLoginAndOpensTheMainScreen() {
        LoginActivity login = submit("13800000001", "123456");
        waitUntil(Screens::started);
        next(MainActivty.class);
        // isFinishing shows the login screen closed itself after starting the main one.
        assertTrue(login.isFinishing());
        PreferenceManager prefs = ServiceLocator.getPreferences();
        assertEquals("13800000001", prefs.getPhone());
        assertEquals("123456", prefs.getPassword());
        assertEquals("王老师", prefs.getTeacherInfo().nickname);
        assertEquals(1001, (int) prefs.getUserId());
        // The saved token must map to the same user id in the server's table, so it is a token the
        // server issued, not one made up on the device.
        assertEquals(1001, (int) server.tokens.get(prefs.getToken()));
    }

    @Test
    public void teacherWithoutNicknameLandsInTheProfileEditor() {
        // Per the test name, this second seeded account lacks a nickname, so sign-in leads to the
        // editor instead of the main screen.
        submit("13800000002", "123456");
        waitUntil(Screens::started);
        next(EditTeacherActivity.class);
    }

    @Test
    public void wrongPasswordShowsTheServersWords() {
        LoginActivity login = submit("13800000001", "654321");
        waitUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Neither finishing nor any started activity means the user stays on the login screen, and
        // the empty saved password shows a failed sign-in stores nothing.
        assertFalse(login.isFinishing() || started());
        assertEquals("", ServiceLocator.getPreferences().getPassword());
    }

    @Test
    public void startWithSavedLoginSignsInAgainAndSkipsTheLoginScreen() {
        Backend.signIn("13800000001", "123456");
        // Clearing the tokens makes the saved token unknown to the server. Exactly one token
        // afterwards shows the app signed in again with the stored phone and password.
        server.tokens.clear();
        // ACTION_MAIN mirrors a launcher start rather than arriving from the login screen.
        Robolectric.buildActivity(MainActivty.class, new Intent(Intent.ACTION_MAIN)).setup();
        waitUntil(Screens::started);
        next(MainActivty.class);
        assertEquals(1, server.tokens.size());
    }

    @Test
    public void classesTabListsTheServersClassesAndReloadsOnRefreshEvent() {
        Backend.signIn("13800000001", "123456");
        final MainActivty main = Robolectric.setupActivity(MainActivty.class);
        waitUntil(() -> lists(main, "向日葵班"));
        // Adding the class to the server data alone changes nothing on screen; the RefreshEvent
        // posted next must make the tab fetch again.
        server.data.getAsJsonArray("classes").add(new JsonParser().parse("{classid:9,name:月亮班,members:[1001]}"));
        MsgFragment.RefreshEvent event = new MsgFragment.RefreshEvent();
        event.content = "new message";
        ServiceLocator.getPreferences().postEvent(event);
        waitUntil(() -> lists(main, "月亮班"));
    }

    @Test
    public void mineTabShowsTheProfileAndSignOutLeadsToTheLoginScreen() {
        Backend.signIn("13800000001", "123456");
        // The server's desc is changed before the screen opens. The desc can therefore only come
        // from a fresh fetch, which is why it is waited for, while the name is asserted at once.
        record(server, "teachers", "userid", 1001).addProperty("desc", "新的介绍");
        MainActivty main = Robolectric.setupActivity(MainActivty.class);
        click(main.findViewById(R.id.tab_mine));
        final TextView desc = main.findViewById(R.id.user_desc);
        assertEquals("王老师", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        waitUntil(() -> "新的介绍".equals(desc.getText().toString()));

        click(main.findViewById(R.id.tv_logout));
        // confirm taps the dialog's positive button. The later launcher start landing on login
        // shows the saved login was cleared.
        confirm();
        next(LoginActivity.class);
        assertTrue(main.isFinishing());
        Robolectric.buildActivity(MainActivty.class, new Intent(Intent.ACTION_MAIN)).setup();
        next(LoginActivity.class);
    }
}
