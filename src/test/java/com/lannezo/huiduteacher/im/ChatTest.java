/*
 * Drives the class chat screen end to end against the backend server that ChatTestBase starts. It
 * covers sending and receiving text, paging older history with pull-to-refresh, resending after a
 * failed send, a message arriving while no chat is open, and the chat side of editing and deleting
 * a class. Messages are either seeded straight into the local database with store or posted
 * through the server. Assertions read three places: ChatManager's list, the server's immessages
 * array and the rendered rows. Sending and loading finish off the main thread, so each check after
 * an action polls with Backend.waitUntil.
 */
package com.lannezo.huiduteacher.im;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lannezo.huiduteacher.MainActivty;
import com.lannezo.huiduteacher.Screens;
import com.lannezo.huiduteacher.home.ClassFrament;
import com.lannezo.huiduteacher.myclass.ClassInfoActivity;
import com.lannezo.huiduteacher.myclass.CreatClassActivity;
import com.lannezo.imlib.IMAgent;
import com.lannezo.imlib.MsgBean;
import com.lannezo.robot.app.biz.DBOperation;
import com.lannezo.robot.phone.business.data.push.ChatInfoMsg;
import com.lannezo.robot.phone.facade.ServiceLocator;
import com.lannezo.robot.phone.facade.util.JsonUtils;
import com.lannezo.teacher.R;
import com.lannezo.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The class chat, messages while it is closed, and the chat parts of editing and deleting a class. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ChatTestBase {

    /**
     * Builds the JSON content of a chat row in ChatInfoMsg form, with only text, sender name and
     * class name set; tests later parse content back into ChatInfoMsg to read text and sender.
     */
    private static String chat(String text, String name) {
        return JsonUtils.toJson(new ChatInfoMsg(text, null, name, null, "向日葵班", null, 1));
    }

    /**
     * Writes a message for GROUP straight into the local database, so the chat opens with history
     * already there; time is in milliseconds and orders the rows.
     */
    private static void store(String type, String from, String content, long time) {
        DBOperation.use().importClassMsg(new MsgBean(null, type, from, GROUP, content, null, null, time,
                true, true, false), GROUP);
    }

    @Test
    public void textIsSentAsOwnRowAndKeptAfterReopeningButBlankInputSendsNothing() {
        ActivityController<ImActivity> chat = openChat();
        ImActivity im = chat.get();
        // Whitespace only: the click must send nothing, which the later wait proves by expecting
        // exactly one message both locally and on the server.
        im.edit.setText("   ");
        im.sendBtn.performClick();
        Screens.layout(im);
        im.edit.setText("你好");
        im.sendBtn.performClick();
        Backend.waitUntil(() -> messages().size() == 1 && serverMessages().size() == 1);
        JsonObject sent = serverMessages().get(0).getAsJsonObject();
        // The sender must be the signed-in teacher 1001 and the recipient the group; joining them
        // with a bar checks both in one assert.
        assertEquals("1001|" + GROUP, sent.get("from").getAsString() + "|" + sent.get("to").getAsString());
        ChatInfoMsg info = JsonUtils.fromJson(messages().get(0).getContent(), ChatInfoMsg.class);
        // The stored content carries the teacher's name and head image alongside the text.
        assertEquals("王老师 https://heads.example/teacher1.png", info.name + " " + info.head);
        View row = row(im, 0);
        assertEquals("你好", text(row, R.id.tv_msg_right_text));
        // The resend mark stays hidden for a message the server accepted.
        assertEquals(View.GONE, row.findViewById(R.id.msg_right_resend_spot).getVisibility());

        // Destroying and reopening shows the message is reloaded from storage and not duplicated.
        chat.pause().stop().destroy();
        im = openChat().get();
        assertEquals(1, messages().size());
        assertEquals("你好", text(row(im, 0), R.id.tv_msg_right_text));
    }

    @Test
    public void aParentsTextArrivesAsALeftRowWithTheParentsName() throws Exception {
        ImActivity im = openChat().get();
        // Parent 2001 posts percent-encoded text through the server; the row must show it decoded,
        // under that parent's name.
        post("user=2001&text=%E6%97%A9%E4%B8%8A%E5%A5%BD", new byte[0]);
        Backend.waitUntil(() -> messages().size() == 1);
        View row = row(im, 0);
        assertEquals("张妈妈", text(row, R.id.tv_msg_left_nick_name));
        assertEquals("早上好", text(row, R.id.tv_msg_left_text));
    }

    /**
     * SwipeRefreshLayout has no public getter for its listener, so reflection reads the private
     * mListener field to trigger a pull without simulating a drag.
     */
    private static SwipeRefreshLayout.OnRefreshListener pullListener(ImActivity im) throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) f.get(im.sw);
    }

    /**
     * Seeds m1 to m25 from parent 2001 at 1000 × i ms, so m1 is oldest and m25 newest.
     */
    private static void storeTwentyFive() {
        for (int i = 1; i <= 25; i++) {
            store("ClassWithOther", "2001", chat("m" + i, "张妈妈"), 1000L * i);
        }
    }

    /**
     * Text of the first, oldest loaded message.
     */
    private static String firstText() {
        return JsonUtils.fromJson(messages().get(0).getContent(), ChatInfoMsg.class).text;
    }

    @Test
    public void pullingDownLoadsOlderPagesThenSaysNoMore() throws Exception {
        storeTwentyFive();
        ImActivity im = openChat().get();
        // The first page holds the newest 20 of the 25, m6 to m25, so m6 comes first.
        assertEquals(20, messages().size());
        assertEquals("m6", firstText());
        SwipeRefreshLayout.OnRefreshListener pull = pullListener(im);
        pull.onRefresh();
        // Half a second lets the background load finish while the shown list must still be
        // unchanged.
        Thread.sleep(500);
        assertEquals(20, messages().size()); // the shown list changes on the main thread only
        // Only m1 to m5 are older, so the list grows by five to 25 with m1 first.
        Backend.waitUntil(() -> messages().size() == 25);
        assertEquals("m1", firstText());
        pull.onRefresh();
        // A second pull finds nothing older: the toast appears and the spinner must be stopped.
        Backend.waitUntil(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, im.sw.isRefreshing());
    }

    @Test
    public void leavingWhileOlderMessagesLoadDropsThem() throws Exception {
        storeTwentyFive();
        ActivityController<ImActivity> chat = openChat();
        // The pull starts and the chat is destroyed before the main looper delivers the result;
        // after idling, a reopened chat must show only the first page again.
        pullListener(chat.get()).onRefresh();
        Thread.sleep(500);
        chat.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        openChat();
        assertEquals(20, messages().size());
        assertEquals("m6", firstText());
    }

    @Test
    public void aFailedSendShowsTheResendMarkSignsInAgainAndResends() {
        ImActivity im = openChat().get();
        // Logging IM out makes the next send fail, yet the row is kept with the resend mark; after
        // the client is signed in again, tapping the mark sends the same message once.
        signOutIm();
        im.edit.setText("在吗");
        im.sendBtn.performClick();
        Backend.waitUntil(() -> messages().size() == 1);
        assertEquals("连接中断,正在重新连接", ShadowToast.getTextOfLatestToast());
        View resend = row(im, 0).findViewById(R.id.msg_right_resend_spot);
        assertEquals(View.VISIBLE, resend.getVisibility());
        Backend.waitUntil(IMAgent.getAgent()::isLogined);
        resend.performClick();
        Backend.waitUntil(() -> serverMessages().size() == 1 && messages().get(0).isSentOut());
        assertEquals(View.GONE, row(im, 0).findViewById(R.id.msg_right_resend_spot).getVisibility());
    }

    @Test
    public void aMessageWhileNoChatIsOpenIsKeptCountedNotifiedAndShownOnOpening() throws Exception {
        final View tab = Screens.fragment(main.get(), ClassFrament.class).getView();
        Backend.waitUntil(() -> {
            Screens.layout(main.get());
            return Screens.texts(tab).contains("向日葵班|");
        });
        // The class is renamed on the server before the message arrives, so the new name appearing
        // later shows the tab refreshed after the message.
        Screens.record(server, "classes", "classid", 1).addProperty("name", "向日葵大班");
        post("user=2002&text=hello", new byte[0]);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Backend.waitUntil(() -> shadowOf(nm).size() == 1);
        // With no chat open, the message counts as one unread for GROUP and raises one
        // notification whose tap opens MainActivty.
        assertEquals(1, ServiceLocator.getPreferences().getUnreadMsg(GROUP));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(MainActivty.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        Backend.waitUntil(() -> {
            Screens.layout(main.get());
            return Screens.texts(tab).contains("向日葵大班|");
        });

        // Opening the chat shows the stored message, clears the notification and resets the unread
        // count to zero.
        ImActivity im = openChat().get();
        assertEquals("hello", text(row(im, 0), R.id.tv_msg_left_text));
        assertEquals(0, shadowOf(nm).size());
        assertEquals(0, ServiceLocator.getPreferences().getUnreadMsg(GROUP));
    }

    @Test
    public void editingTheClassNotifiesTheGroupAndDeletingItDropsItsMessages() {
        ClassInfoActivity info = Robolectric.buildActivity(ClassInfoActivity.class,
                Screens.classIntent(ClassInfoActivity.class)).setup().get();
        Screens.layout(info);
        info.findViewById(R.id.class_name_layout).performClick();
        CreatClassActivity edit = Screens.next(CreatClassActivity.class);
        ((EditText) edit.findViewById(R.id.et_class_name)).setText("向日葵大班");
        edit.findViewById(R.id.iv_right).performClick();
        // Saving the edit sends one notice to the group and also stores it locally as an
        // invitation row.
        Backend.waitUntil(() -> serverMessages().size() == 1 && DBOperation.use().loadMoreGroupMsg(GROUP, 0, 20).size() == 1);
        JsonObject notice = serverMessages().get(0).getAsJsonObject();
        assertEquals("Invitation 王老师 修改了班级信息", notice.get("type").getAsString() + " " + notice.get("content").getAsString());
        assertTrue(DBOperation.use().loadMoreGroupMsg(GROUP, 0, 20).get(0).isInvitationType());

        // Quitting the class, once confirmed, finishes the screen and must leave no stored group
        // messages.
        info.findViewById(R.id.btn_quit_class).performClick();
        Screens.confirm();
        Backend.waitUntil(info::isFinishing);
        assertEquals(0, DBOperation.use().loadMoreGroupMsg(GROUP, 0, 20).size());
    }

    @Test
    public void rowsAreTypedBySenderAndKindAndTimeHeadersMarkGapsOverTwoHundredSeconds() {
        // An hour back keeps all seven rows in the past; the gaps between them are 100, 300, 50,
        // 10, 240 and 10 seconds.
        long t = System.currentTimeMillis() - 3600000;
        store("ClassWithOther", "1001", chat("a", "王老师"), t);
        store("ClassWithOther", "2001", chat("b", "张妈妈"), t + 100000);
        store("Voice", "1001", "2000", t + 400000);
        store("Voice", "2001", "1400", t + 450000);
        store("Invitation", "1001", "王老师 修改了班级信息", t + 460000);
        store("ClassStory", "1001", null, t + 700000);
        store("ClassStory", "2001", null, t + 710000);
        ImActivity im = openChat().get();
        RecyclerView.Adapter adapter = im.rvMessages.getAdapter();
        // Expected view types in order: own text 2, other text 4, own voice 1, other voice 3,
        // invitation 0, own story 5, other story 100.
        int[] types = {2, 4, 1, 3, 0, 5, 100};
        for (int i = 0; i < types.length; i++) {
            assertEquals("row " + i, types[i], adapter.getItemViewType(i));
        }
        // Row 0 is first, so it shows a header; row 1 follows by only 100 s, so it has none; row 2
        // follows a 300 s gap and row 5 a 240 s gap, so both show one.
        assertEquals(View.VISIBLE, row(im, 0).findViewById(R.id.tv_msg_right_top).getVisibility());
        assertEquals(View.GONE, row(im, 1).findViewById(R.id.tv_msg_left_top).getVisibility());
        assertEquals(View.VISIBLE, row(im, 2).findViewById(R.id.tv_msg_right_top).getVisibility());
        assertEquals(View.VISIBLE, row(im, 5).findViewById(R.id.tv_msg_push_top).getVisibility());
        assertEquals(View.GONE, row(im, 5).findViewById(R.id.tv_msg_left_top).getVisibility());
        // Voice content is a length in milliseconds shown as whole seconds: 2000 gives 2 and 1400
        // truncates to 1.
        assertEquals("2\"", text(row(im, 2), R.id.tv_msg_right_duration));
        assertEquals("1\"", text(row(im, 3), R.id.tv_msg_left_duration));
    }
}
