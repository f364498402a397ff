/*
 * Shared setup for the chat tests. Before each test it starts the backend server, signs the
 * teacher in, wipes GROUP's stored history, logs into IM and waits for its callback, then opens
 * MainActivty. After each test it destroys any chat still open, logs out of IM, drops the message
 * listener and stops the server. openChat records every chat it builds so that teardown can close
 * it. The helpers read messages from ChatManager, sent messages from the server's data, and rows
 * from the chat list once the main looper has caught up.
 */
package com.lannezo.huiduteacher.im;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.hyphenate.EMCallBack;
import com.lannezo.huiduteacher.MainActivty;
import com.lannezo.huiduteacher.Screens;
import com.lannezo.huiduteacher.home.ClassFrament;
import com.lannezo.huiduteacher.login.LoginBiz;
import com.lannezo.imlib.IMAgent;
import com.lannezo.imlib.MsgBean;
import com.lannezo.imlib.inf.ILoginCallback;
import com.lannezo.robot.app.biz.DBOperation;
import com.lannezo.stub.BackendServer;
import com.lannezo.teacher.R;
import com.lannezo.testing.Backend;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The seeded teacher signed in (IM too) on the main screen, and helpers for the class chat. */
public abstract class ChatTestBase {
    /**
     * Group id whose history is cleared before each test and which every posted message targets.
     */
    static final String GROUP = "group1";
    BackendServer server;
    ActivityController<MainActivty> main;
    /**
     * Every chat controller built in the current test, so signOut can destroy those still alive.
     */
    private final List<ActivityController<ImActivity>> chats = new ArrayList<>();

    @Before
    public void signIn() throws Exception {
        server = Backend.start();
        Backend.signIn("13800000001", "123456");
        // Clears stored group messages so the counts in each test start at zero.
        DBOperation.use().delGroupMsgByID(GROUP);
        // A one-element array lets the anonymous callback set the flag; an error leaves it false,
        // so the wait below does not pass.
        final boolean[] done = {false};
        LoginBiz.loginIm(new ILoginCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        Backend.waitUntil(() -> done[0]);
        // MainActivty is built only after the IM login has succeeded.
        main = Robolectric.buildActivity(MainActivty.class).setup();
    }

    @After
    public void signOut() {
        for (ActivityController<ImActivity> chat : chats) {
            // Chats a test already destroyed are skipped, so each controller is destroyed once.
            if (!chat.get().isDestroyed()) {
                chat.pause().stop().destroy();
            }
        }
        signOutIm();
        // Removes the message listener so it does not carry over into the next test.
        IMAgent.getAgent().unRegMsgListener();
        server.stop();
    }

    static void signOutIm() {
        IMAgent.getAgent().logout(new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /** Opens the class chat from the classes tab, as a user does. */
    ActivityController<ImActivity> openChat() {
        final View tab = Screens.fragment(main.get(), ClassFrament.class).getView();
        final RecyclerView list = tab.findViewById(R.id.listView);
        // Lays out the main activity on each poll until the classes list has a view holder for its
        // first row.
        Backend.waitUntil(() -> {
            Screens.layout(main.get());
            return list.findViewHolderForAdapterPosition(0) != null;
        });
        // Clicking the first class records an intent, and ImActivity is built from that intent as
        // Android would start it.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ActivityController<ImActivity> chat = Robolectric.buildActivity(ImActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        chats.add(chat);
        return chat;
    }

    static List<MsgBean> messages() {
        return ChatManager.getInstance().getMessages();
    }

    JsonArray serverMessages() {
        return server.data.getAsJsonArray("immessages");
    }

    /** The row at the position once the list has refreshed (a second after a change). */
    static View row(ImActivity im, int position) {
        // Advances the main looper one second so a pending list refresh has run before the row is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return Screens.row(im, im.rvMessages, position);
    }

    static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // Null for a hidden view, so tests can tell a hidden field from empty text.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** Posts a member's message into the group through the stand-in's im/post. */
    void post(String query, byte[] body) throws Exception {
        // query carries the sender and the text or duration, and body carries the file bytes; the
        // group is always GROUP.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/im/post?group=" + GROUP + "&" + query).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/octet-stream");
        c.getOutputStream().write(body);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = c.getInputStream();
        // Reads the whole response, which must contain the code "0000"; on failure the body
        // becomes the assert message.
        for (int b; (b = in.read()) >= 0; ) {
            out.write(b);
        }
        assertTrue(out.toString("UTF-8"), out.toString("UTF-8").contains("\"0000\""));
    }
}
