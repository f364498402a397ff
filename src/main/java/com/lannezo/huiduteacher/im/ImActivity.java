/*
 * Runs the chat screen for one class group. It holds a message list backed by MessageAdapter, a
 * text input with a send button, a press-to-talk audio button, and a bar that plays story messages
 * through the shared AlbumMangger player. onCreate binds the views, reads the class (recommend)
 * from the launch intent, joins the group through the ChatManager singleton and sets up listeners.
 * onStart and onStop enter and leave the class on that singleton. Text goes out through IMAgent,
 * and the sent or failed message is handed back to ChatManager. A Timer task moves the seek bar
 * each second while a story plays, and a layout listener scrolls the root when the keyboard opens.
 */
package com.lannezo.huiduteacher.im;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lannezo.b.log.Logger;
import com.lannezo.huiduteacher.base.BaseActivity;
import com.lannezo.huiduteacher.dialog.LoadingDialog;
import com.lannezo.huiduteacher.login.LoginBiz;
import com.lannezo.huiduteacher.myclass.ClassInfoActivity;
import com.lannezo.huiduteacher.story.StoryActivity;
import com.lannezo.imlib.IMAgent;
import com.lannezo.imlib.MsgBean;
import com.lannezo.imlib.inf.ILoginCallback;
import com.lannezo.imlib.inf.MessageSendCallback;
import com.lannezo.robot.app.appbean.account.TeacherPushStoryMsg;
import com.lannezo.robot.app.appbean.teacher.MyClassResult;
import com.lannezo.robot.app.biz.AlbumMangger;
import com.lannezo.robot.phone.business.data.push.ChatInfoMsg;
import com.lannezo.robot.phone.facade.ServiceLocator;
import com.lannezo.robot.phone.facade.util.AppDataUtil;
import com.lannezo.robot.phone.facade.util.JsonUtils;
import com.lannezo.robot.phone.facade.util.ToastUtil;
import com.lannezo.teacher.R;

import java.util.Timer;
import java.util.TimerTask;

public class ImActivity extends BaseActivity {
    public static String logTag = ImActivity.class.getSimpleName();
    @Bind(R.id.rv_messages) RecyclerView rvMessages;
    @Bind(R.id.iv_msg_volume) ImageView ivMsgVolume;
    @Bind(R.id.tv_att_recording) TextView tvAttRecording;
    @Bind(R.id.rl_send_volume) RelativeLayout rlSendVolume;
    @Bind(R.id.rl_send_cancel) RelativeLayout rlSendCancel;
    @Bind(R.id.rl_msg_short_record) RelativeLayout rlMsgShortRecord;
    @Bind(R.id.rl_send_att) RelativeLayout rlSendAtt;
    @Bind(R.id.sw) SwipeRefreshLayout sw;
    @Bind(R.id.btn_text_edit) LinearLayout btnTextEdit;
    @Bind(R.id.parent) LinearLayout root;
    @Bind(R.id.footer) RelativeLayout footer;
    @Bind(R.id.edit_input) EditText edit;
    @Bind(R.id.btn_change_input_type) ImageView btnChangeType;
    @Bind(R.id.tv_titlebar_title) TextView title;
    @Bind(R.id.btn_send_text_msg) ImageView sendBtn;
    @Bind(R.id.push_dooba) View pushlayout;
    @Bind(R.id.push_audio) ImageView pushAudio;
    @Bind(R.id.iv_right) ImageView right;
    @Bind(R.id.btn_play_pause) ImageView playPause;
    @Bind(R.id.play_layput) View play_layput;
    @Bind(R.id.tv_name) TextView trackName;
    @Bind(R.id.iv_cover) ImageView trackCover;
    @Bind(R.id.seek_bar) SeekBar seek_bar;
    /**
     * Both stay 0 until the first non-zero layout. After that, fullRootHeight keeps that first
     * height as the keyboard-closed size, and rootHeight tracks the latest height seen.
     */
    int rootHeight, fullRootHeight;
    MyClassResult.Recommond recommend;
    AlbumMangger albumManager;
    private MessageAdapter messageAdapter;
    private boolean isDestroyed = false;
    /**
     * True from the start to the end of a seek-bar drag. progressTask skips its updates while it
     * is set, so the timer does not pull the thumb back under the user's finger.
     */
    boolean userSeeking;

    /**
     * Stores the group id in the shared preferences and puts the class into the intent. onCreate
     * reads it back with AppDataUtil.getRecommond, so extra must not be null.
     */
    public static void start(Context context, MyClassResult.Recommond extra) {
        ServiceLocator.getPreferences().setGroupId(extra.groupid);
        Intent intent = new Intent(context, ImActivity.class);
        AppDataUtil.putRecommond(intent, extra);
        context.startActivity(intent);
    }

    /**
     * Notifies the adapter first so that position matches the data after history was added. The
     * offset is the height of the child at index 20, or 200 px when fewer than 21 children are
     * attached. For example, with only 8 rows on screen the row lands 200 px from the top.
     */
    private void scrollToPositionWithOffset(int position) {
        messageAdapter.notifyDataSetChanged();
        View child = rvMessages.getChildAt(20);
        int offset = child == null ? 200 : child.getHeight();
        LinearLayoutManager layoutManager = (LinearLayoutManager) rvMessages.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(position, offset);
    }

    /**
     * Shows the dialog only when IMAgent reports no login. Its first button retries through
     * reLogin, and its second closes the screen.
     */
    private void checkLogin() {
        if (!IMAgent.getAgent().isLogined()) {
            ToastUtil.showConfirmDialog(this, "对话服务器出故障了，程序员哥哥们正在努力修复中", "", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    reLogin();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, "尝试一下", "退出", false);
        }
    }

    /**
     * Hands this activity and the group to the shared ChatManager. Called from onCreate, on each
     * start (leaving the class lets go of this activity) and again after a 1002 result.
     */
    private void joinGroup() {
        getImController().enterClass(this, recommend);
    }

    /**
     * Needs recommend and the bound views, so onCreate calls it only after ButterKnife.bind and
     * after reading the intent.
     */
    private void initViews() {
        right.setVisibility(View.VISIBLE);
        right.setImageResource(R.drawable.class_info);
        title.setText(recommend.name);
        pushAudio.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                if (v.getId() == R.id.push_audio) {
                    // Every touch on the audio button goes to ChatManager. Returning true keeps
                    // the whole gesture, since a view that refuses ACTION_DOWN gets no later move
                    // or up events.
                    getImController().onTouchEvent(event);
                    result = true;
                }
                return result;
            }
        });

        // Detects the soft keyboard from changes of the root height and shifts the root accordingly
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int currHeight = root.getHeight();
                // A zero height before the first layout pass is ignored, so it never becomes the
                // keyboard-closed baseline.
                if (currHeight == 0) {
                    Logger.info(logTag, "currHeight is 0");
                } else {
                    boolean heightChanged = false;
                    if (rootHeight == 0) {
                        rootHeight = currHeight;
                        fullRootHeight = currHeight;
                        heightChanged = false;
                    } else if (rootHeight != currHeight) {
                        rootHeight = currHeight;
                        heightChanged = true;
                    }
                    if (heightChanged) {
                        // The height is compared with the first height, not the previous one. For
                        // example, with full 1800 and current 1000, the keyboard height is 800 and
                        // the root scrolls up 800. When the height returns to 1800, hide is true
                        // and the root scrolls back to 0.
                        boolean hide = fullRootHeight == currHeight;
                        int keyboardHeight = fullRootHeight - currHeight;
                        adjustRoot(!hide, hide ? 0 : keyboardHeight);
                    }
                }
            }

            private void adjustRoot(boolean move, int offset) {
                if (move) {
                    // The push panel is hidden when the keyboard opens, and it is not shown again
                    // when the keyboard closes.
                    pushlayout.setVisibility(View.GONE);
                    root.scrollTo(0, offset);
                } else {
                    root.scrollTo(0, 0);
                }
            }
        });
        rvMessages.setLayoutManager(new LinearLayoutManager(this));
        messageAdapter = new MessageAdapter(this);
        rvMessages.setAdapter(messageAdapter);
        rvMessages.getLayoutManager().scrollToPosition(messageAdapter.getItemCount() - 1);
        sw.setColorSchemeResources(R.color.default_title_text_color);
        rvMessages.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideFooter();
                return false;
            }
        });
        sw.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                sw.setRefreshing(true);
                // The spinner keeps turning until onLoadResult turns it off.
                getImController().loadMoreHistory();
            }
        });
    }

    private void showNoMoreData() {
        ToastUtil.showToast("没有更多数据了");
    }

    public void reLogin() {
        LoadingDialog.getInstance().show(ImActivity.this);
        // While the dialog is shown, the login result is checked again on success. A success
        // callback without an IMAgent login is handled like an error: a toast appears, the dialog
        // closes and the screen finishes. All dialog work is posted through
        // ServiceLocator.getPreferences().post rather than done inside the callback.
        LoginBiz.loginIm(new ILoginCallback() {
            @Override
            public void onSuccess() {
                //登陆成功
                if (IMAgent.getAgent().isLogined()) {
                    ServiceLocator.getPreferences().post(new Runnable() {
                        @Override public void run() {
                            LoadingDialog.getInstance().dismiss();
                        }
                    });
                } else {
                    handleLoginFailure();
                }
            }

            private void handleLoginFailure() {
                ServiceLocator.getPreferences().post(new Runnable() {
                        @Override public void run() {
                            ToastUtil.showToast("抱歉，登陆失败");
                            LoadingDialog.getInstance().dismiss();
                            finish();
                        }
                    });
            }

            @Override
            public void onError(int errorCode, String msg) {
                handleLoginFailure();
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    public void setPushAudioIcon(int iconResId) {
        // pushAudio is null after ButterKnife.unbind, so later calls do nothing instead of
        // throwing.
        if (pushAudio != null) {
            pushAudio.setImageResource(iconResId);
        }
    }

    public void showStoryMessage(MsgBean msg) {
        seek_bar.setOnSeekBarChangeListener(seekBarListener);
        // A java.util.TimerTask can be scheduled only once, and a second schedule throws
        // IllegalStateException. The flag makes sure only the first story message starts the
        // one-second updates, which run for the life of the activity.
        if (!progressTimerStarted) {
            progressTimerStarted = true;
            progressTimer.schedule(progressTask, 0, 1000);
        }
        // The message content is JSON for a TeacherPushStoryMsg. The bar resets to 0, shows the
        // pause icon because playback starts right away, and plays the story url.
        TeacherPushStoryMsg story = JsonUtils.fromJson(msg.getContent(), TeacherPushStoryMsg.class);
        ServiceLocator.getImageLoader(this).load(story.albumCover)
            .placeholder(R.drawable.ablum_normal)
            .error(R.drawable.ablum_normal).into(trackCover);
        trackName.setText(story.trackName);
        seek_bar.setProgress(0);
        play_layput.setVisibility(View.VISIBLE);
        playPause.setImageResource(R.drawable.btn_playablum_pause);
        albumManager.playSound(story.url);
    }

    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            userSeeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Treats the bar as 0 to 100 percent of the track. For example, progress 25 on a
            // 200000 ms track seeks to 50000. userSeeking is cleared only after the seek, so the
            // timer reads the new position.
            float progress = seekBar.getProgress();
            float duration = albumManager.getPlayer().getDuration();
            int pos = (int) (progress / 100 * duration);
            albumManager.getPlayer().seekTo(pos);
            userSeeking = false;
        }
    };


    /**
     * scrollToEnd chooses whether to scroll to the end. The refresh runs 1000 ms after the call.
     */
    public void refreshList(final boolean scrollToEnd) {
        Logger.debug(logTag, "refresh move to last: " + scrollToEnd);
        if(messageAdapter != null) {
            ServiceLocator.getPreferences().postDelayed(new Runnable() {
                @Override public void run() {
                    messageAdapter.notifyDataSetChanged();
                    if (scrollToEnd) {
                        scrollToBottom();
                    }
                }
            }, 1000);
        }
    }

    /**
     * Ends the pull-to-refresh spinner, unless the views are already unbound. On success it keeps
     * position in view, otherwise it shows a no-more-data toast.
     */
    public void onLoadResult(final boolean success, final int position) {
        ServiceLocator.getPreferences().post(new Runnable() {
            @Override public void run() {
                if (sw == null) {
                    return;
                }
                sw.setRefreshing(false);
                if (success) {
                    scrollToPositionWithOffset(position);
                } else {
                    showNoMoreData();
                }
            }
        });
    }

    /**
     * Every call goes to the one ChatManager instance shared across the app, so state from
     * enterClass and leaveClass carries over between screens.
     */
    public ChatManager getImController() {
        return ChatManager.getInstance();
    }

    public void notifyItemChangedAt(final int position) {
        // Posted like the other list updates, and it assumes initViews has already created
        // messageAdapter.
        ServiceLocator.getPreferences().post(new Runnable() {
            @Override public void run() {
                messageAdapter.notifyItemChanged(position);
            }
        });
    }

    @OnClick(R.id.iv_titlebar_back) public void back() {
        finish();
    }

    public void hideFooter() {
        ToastUtil.setVisibility(false, footer);
    }

    @OnClick(R.id.btn_change_input_type) public void changeInputType() {
        toggleInputType();
    }

    @SuppressWarnings("unused") @OnClick(R.id.edit_input) public void clickEdit() {
        if (rvMessages != null) {
            if (messageAdapter != null) {
                rvMessages.smoothScrollToPosition(messageAdapter.getItemCount());
            }
        }
    }

    @SuppressWarnings("unused") @OnClick(R.id.btn_close) public void closePlayLayout() {
        // The url is cleared and the player paused only while it is playing. If the player is
        // already paused, the bar just hides and the url stays.
        play_layput.setVisibility(View.GONE);
        if (albumManager.getPlayer() != null && albumManager.getPlayer().isPlaying()) {
            albumManager.setCurUrl(null);
            albumManager.getPlayer().pause();
        }
    }

    /**
     * Voice messages play on the story bar's player, so the bar closes before a voice plays.
     */
    public void prepareVoicePlay() {
        if (play_layput.getVisibility() == View.VISIBLE) {
            closePlayLayout();
        }
    }

    public void scrollToBottom() {
        if (rvMessages != null) {
            rvMessages.smoothScrollToPosition(messageAdapter.getItemCount());
        }
    }

    public void toggleInputType() {
        hideFooter();
        if (rvMessages != null) {
            if (messageAdapter != null) {
                rvMessages.smoothScrollToPosition(messageAdapter.getItemCount());
            }
        }
        // Switches the push panel between shown and gone. Before that, it hides the footer and
        // scrolls the list to its end.
        pushlayout.setVisibility(pushlayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @OnClick(R.id.iv_right) public void goClassInfo() {
        ClassInfoActivity.start(this, recommend);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1001 with RESULT_OK closes this screen too. Request 1002 with RESULT_OK joins
        // the group again.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        } else if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                joinGroup();
                ServiceLocator.getPreferences().post(new Runnable() {
                    @Override public void run() {
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_immessage);
        // Binding comes first because every later step touches bound fields. recommend must be
        // read before joinGroup and initViews, since both use it.
        ButterKnife.bind(this);
        ServiceLocator.getPreferences().getEventBus().register(this);
        recommend = (MyClassResult.Recommond) AppDataUtil.getRecommond(this);
        albumManager = AlbumMangger.getInstance();
        joinGroup();
        initViews();
        checkLogin();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        // Cancelling the Timer stops progressTask and its thread. The player is released here, so
        // AlbumMangger holds a released player after this screen closes.
        progressTimer.cancel();
        if (albumManager.getPlayer() != null) {
            albumManager.getPlayer().release();
        }
        ServiceLocator.getPreferences().getEventBus().unregister(this);
        // Unbinding last nulls the views. Posted tasks that run later, such as the one in
        // onLoadResult, must check for null.
        ButterKnife.unbind(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Calls both enterClass overloads: one hands over this activity through joinGroup, the
        // other takes only the class. Notifications are cleared because the chat is now on screen.
        joinGroup();
        getImController().enterClass(recommend);
        ServiceLocator.cancelNotifications(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the class and stopping any voice playback on each stop means a hidden screen
        // neither keeps the class open nor goes on playing audio.
        getImController().leaveClass();
        getImController().stopVoice();
    }

    Timer progressTimer = new Timer();
    boolean progressTimerStarted = false;

    TimerTask progressTask = new TimerTask() {
        @Override
        public void run() {
            if (!userSeeking && albumManager.getPlayer() != null && albumManager.getPlayer().isPlaying()) {
                Logger.debug(logTag, "timer is run");
                float pos = albumManager.getPlayer().getCurrentPosition();
                float duration = albumManager.getPlayer().getDuration();
                // Converts the position to percent. For example, 30000 ms of 120000 ms gives 0.25,
                // which sets the bar to 25. A reading of -1 from either value skips the update.
                float fraction = pos / duration;
                if (pos != -1 && duration != -1) {
                    seek_bar.setProgress((int) (fraction * 100));
                }
            }
        }
    };

    @SuppressWarnings("unused") @OnClick(R.id.btn_play_pause) public void playOrPause() {
        // Resumes from AlbumMangger's current url. The icon is chosen from the player's state
        // after the call, so it shows pause while playing and play while stopped.
        if (albumManager.getPlayer().isPlaying()) {
            albumManager.getPlayer().pause();
        } else {
            albumManager.getPlayer().play(albumManager.getCurUrl());
        }
        playPause.setImageResource(albumManager.getPlayer().isPlaying() ? R.drawable.btn_playablum_pause : R.drawable.btn_playablum_play);
    }

    @SuppressWarnings("unused") @OnClick(R.id.push_story) public void selectStory() {
        StoryActivity.start(ImActivity.this, recommend);
    }

    @SuppressWarnings("unused") @OnClick(R.id.btn_send_text_msg) public void sendMsg() {
        // Trimmed input that is empty sends nothing. Otherwise the footer hides and the box clears
        // before sending, so the text is not left for a second send.
        final String content = edit.getText().toString().trim();
        if (!TextUtils.isEmpty(content)) {
            hideFooter();
            edit.setText("");
            // Builds the payload from the user's stored image, nickname and id, turned into a
            // String, plus the class name, image and id. The same JSON is used both to send and to
            // build the local copy.
            final ChatInfoMsg chatInfoMsg = new ChatInfoMsg(content,
                ServiceLocator.getPreferences().getUserMsg().image,
                ServiceLocator.getPreferences().getUserMsg().nickname,
                    "" + ServiceLocator.getPreferences().getUserId(),
                recommend.name,
                recommend.image + "",recommend.classid);
            IMAgent.getAgent().createCustomMsg(true, MsgBean.Type.ClassWithOther,
                JsonUtils.toJson(chatInfoMsg), recommend.groupid, new MessageSendCallback() {
                    @Override
                    public void success() {
                        // On success and on failure a local MsgBean is added to ChatManager. The
                        // two differ only in the last argument, true here and false on failure.
                        getImController().addNewMessage(new MsgBean(MsgBean.Type.ClassWithOther, ServiceLocator.getPreferences().getUserId(),
                            JsonUtils.toJson(chatInfoMsg), recommend.groupid, true));
                    }

                    @Override
                    public void fail(int errorCode) {
                        getImController().addNewMessage(new MsgBean(MsgBean.Type.ClassWithOther, ServiceLocator.getPreferences().getUserId(),
                            JsonUtils.toJson(chatInfoMsg), recommend.groupid, false));
                        // Error 201 is treated as a lost connection: a toast is shown and the IM
                        // login is retried.
                        if (errorCode == 201) {
                            ToastUtil.showToast("连接中断,正在重新连接");
                            reLogin();
                        }
                    }

                    @Override
                    public void onProgress(int progress, String status) {
                    }
                });
        }
    }
}
