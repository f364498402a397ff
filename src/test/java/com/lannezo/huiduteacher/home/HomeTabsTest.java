package com.lannezo.huiduteacher.home;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lannezo.huiduteacher.MainActivty;
import com.lannezo.huiduteacher.Screens;
import com.lannezo.huiduteacher.login.LoginActivity;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 3 and 15: the classes tab and the mine tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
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
    public void classesTabListsTheServersClassesAndReloadsOnRefreshEvent() {
        final MainActivty main = Robolectric.buildActivity(MainActivty.class).setup().get();
        final View tab = Screens.fragment(main, ClassFrament.class).getView();
        Backend.waitUntil(() -> {
            Screens.layout(main);
            return Screens.texts(tab).contains("向日葵班|");
        });
        JsonObject extra = Screens.record(server, "classes", "classid", 1).deepCopy();
        extra.addProperty("classid", 9);
        extra.addProperty("name", "月亮班");
        server.data.getAsJsonArray("classes").add(extra);
        MsgFragment.RefreshEvent event = new MsgFragment.RefreshEvent();
        event.content = "new message";
        ServiceLocator.getPreferences().postEvent(event);
        Backend.waitUntil(() -> {
            Screens.layout(main);
            return Screens.texts(tab).contains("月亮班|");
        });
    }

    @Test
    public void mineTabShowsTheProfileAndSignOutReturnsToLogin() {
        Screens.record(server, "teachers", "userid", 1001).addProperty("desc", "新的介绍");
        MainActivty main = Robolectric.buildActivity(MainActivty.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        final TextView desc = main.findViewById(R.id.user_desc);
        assertEquals("王老师", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        Backend.waitUntil(() -> "新的介绍".equals(desc.getText().toString()));

        main.findViewById(R.id.tv_logout).performClick();
        Screens.confirm();
        Screens.next(LoginActivity.class);
        assertTrue(main.isFinishing());
        assertEquals("", ServiceLocator.getPreferences().getPassword());
        Robolectric.buildActivity(MainActivty.class, new Intent(Intent.ACTION_MAIN)).setup();
        Screens.next(LoginActivity.class);
    }
}
