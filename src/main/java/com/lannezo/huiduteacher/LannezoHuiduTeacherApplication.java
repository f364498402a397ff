/*
 * Sets up shared preferences, routes Glide's image loading through the API client, and registers
 * itself as the IM agent's default listener. It therefore handles the message batches that arrive
 * while no chat has registered its own listener. For each batch it stores the messages, raises the
 * per-class and the process-wide unread counts, shows one notification with the total, and posts a
 * refresh event for the class list. The static chatOpen flag and unreadCount live for the process
 * and are shared with the chat screens.
 */
package com.lannezo.huiduteacher;

import android.app.Application;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;

import com.lannezo.huiduteacher.home.MsgFragment;
import com.lannezo.imlib.IMAgent;
import com.lannezo.imlib.MsgBean;
import com.lannezo.imlib.inf.MsgListener;
import com.lannezo.robot.app.api.ApiClient;
import com.lannezo.robot.app.biz.DBOperation;
import com.lannezo.robot.phone.facade.ServiceLocator;
import com.lannezo.teacher.R;

import java.io.InputStream;
import java.util.List;

/**
 * The application: initializes the shared preferences and holds whether a class chat is open
 * and how many messages arrived while none was. While no chat listens, it keeps the messages that
 * arrive, counts them per class, notifies them and has the class list reload.
 */
public class LannezoHuiduTeacherApplication extends Application implements MsgListener {
    private static boolean chatOpen;
    /**
     * Total since the last resetUnreadCount, kept only in memory, unlike the per-class counts in
     * preferences.
     */
    private static int unreadCount;

    @Override
    public void onCreate() {
        super.onCreate();
        ServiceLocator.getPreferences().initialize(this);
        // Glide fetches images through the app's one client too.
        Glide.get(this).register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(ApiClient.getClient()));
        IMAgent.getAgent().setDefaultListener(this);
    }

    @Override
    public void onMessageReceived(List<MsgBean> messages) {
        for (MsgBean msg : messages) {
            DBOperation.use().importClassMsg(msg, msg.getTo());
            ServiceLocator.getPreferences().incrementUnreadMsg(msg.getTo());
            unreadCount++;
        }
        // Notification id 1 is reused, so each batch replaces the previous notice with the running
        // total; batches of 3 and 2 show 5.
        ServiceLocator.createNotificationHelper(this).setSmallIcon(R.drawable.unread_spot)
                .setTitle(getString(R.string.app_name)).setContent(String.format("你有%d条新消息", unreadCount))
                .setContentActivity(MainActivty.class).enableShowWhen().setNotificationId(1).show(unreadCount);
        MsgFragment.RefreshEvent event = new MsgFragment.RefreshEvent();
        // Only the first message's class goes into the event; poll delivers only non-empty
        // batches, so get(0) always has an element here.
        event.content = messages.get(0).getTo();
        ServiceLocator.getPreferences().postEvent(event);
    }

    public static void setChatOpen(boolean open) {
        chatOpen = open;
    }

    public static boolean isChatOpen() {
        return chatOpen;
    }

    /** Also clears the count of the class whose chat is open. */
    public static void resetUnreadCount() {
        unreadCount = 0;
        ServiceLocator.getPreferences().clearUnreadMsg(ServiceLocator.getPreferences().getGroupId());
    }
}
