/*
 * Keeps one process-wide chat session for the class screen: an in-memory message list backed by
 * the local database, playback of voice messages, and the touch side of hold-to-talk. Touches on
 * the talk button become Message codes posted to a shared static RecordHandler, which does the
 * recording. Incoming messages from IMAgent arrive through onMessageReceived and go into the
 * database and, for the open class, into the list. The screen must be bound with
 * enterClass(activity, class) before enterClass(class) sets up the player, recorder and listener.
 * leaveClass saves the list and then drops the screen, class and list.
 */
package com.lannezo.huiduteacher.im;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.lannezo.b.log.Logger;
import com.lannezo.huiduteacher.LannezoHuiduTeacherApplication;
import com.lannezo.huiduteacher.dialog.LoadingDialog;
import com.lannezo.imlib.IMAgent;
import com.lannezo.imlib.MsgBean;
import com.lannezo.imlib.inf.MessageSendCallback;
import com.lannezo.imlib.inf.MsgListener;
import com.lannezo.robot.app.appbean.account.TeacherPushStoryMsg;
import com.lannezo.robot.app.appbean.teacher.MyClassResult;
import com.lannezo.robot.app.biz.DBOperation;
import com.lannezo.robot.phone.facade.ServiceLocator;
import com.lannezo.robot.phone.facade.util.JsonUtils;
import com.lannezo.robot.phone.facade.util.PlayerConstants;
import com.lannezo.robot.phone.facade.util.ToastUtil;
import com.lannezo.teacher.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatManager implements MsgListener, PlayerConstants.Listener, PlayerConstants.Callback {

	/**
	 * Path last handed to the player; onMessageClick compares against it to decide between
	 * switching tracks and toggling the current one.
	 */
	private String currentPlayUrl;

	private static ChatManager instance;

	public static ChatManager getInstance() {
		if (instance == null) {
			instance = new ChatManager();
		}
		return instance;
	}

	private String userId;

	/**
	 * Built lazily by getMessages; null means not yet loaded for the current class, and leaveClass
	 * sets it back to null.
	 */
	private ArrayList<MsgBean> messages;

	public static String logTag = "IMF_FUNC";

	private ImActivity activity = null;

	private void switchAnim(AnimImageView newAnimView) {
		if (currentAnim != null) {
			currentAnim.stopAnimation();
		}
		currentAnim = newAnimView;
	}

	private void sendMessage(Object content, int command) {
		sendMessageDelayed(content, command, 0L);
	}

	/**
	 * Every touch code reaches RecordHandler through the shared handler's queue rather than being
	 * handled inline; sendMessage is the zero-delay case.
	 */
	private void sendMessageDelayed(Object content, int command, long delayTime) {
		Message msg = Message.obtain();
		msg.what = command;
		msg.obj = content;
		recordHandler.sendMessageDelayed(msg, delayTime);
	}

	/**
	 * Only when the file exists is isPlaying set and the row's animation swapped in; for a missing
	 * file a toast shows, and isPlaying and the current animation stay as they were.
	 */
	private void playVoice(String audioPath, AnimImageView anim) {
		Logger.debug(logTag, "Play Msg : " + audioPath);
		if (!new File(audioPath).exists()) {
			ToastUtil.show("记录找不到了~~");
		} else {
			isPlaying = true;
			playLocalFile(audioPath);
			switchAnim(anim);
		}

	}

	/**
	 * Appends one page of stored messages for the current class to target. getMessages calls it
	 * after assigning the new empty list, so getMessages().size() here is 0 and the page starts at
	 * offset 0 with up to 20 rows.
	 */
	private void loadLocalHistory(final ArrayList<MsgBean> target) {

		// Without a class or group id the list stays empty, and getMessages still returns it.
		if (classInfo == null || TextUtils.isEmpty(classInfo.groupid)) {
			Logger.debug(logTag, "拉取本地消息记录 失败了 , class info is null ...");
			return;
		}

		List<MsgBean> recentHistoryMessage = DBOperation.use().loadMoreGroupMsg(classInfo.groupid, getMessages().size(), HISTORY_PAGE_MSG_COUNT);

		if (isNonEmpty(recentHistoryMessage)) {
			target.addAll(recentHistoryMessage);
			scrollToBottom();
		}

		Logger.debug(logTag, "拉取本地消息记录:" + classInfo + " -- >" + target);

	}

	private boolean isNonEmpty(List<MsgBean> msgs) {
		return msgs != null && msgs.size() > 0;
	}

	private float touchStartY;

	/**
	 * Positive when the finger has moved up from where it went down, since screen Y grows
	 * downward; e.g. down at 900 and now at 650 gives 250.
	 */
	private float getTouchOffset(MotionEvent event) {
		return touchStartY - event.getY();
	}

	private static RecordHandler recordHandler;

	private AnimImageView currentAnim;


	public void setPushAudioIcon(int iconResId) {

		if (hasActivity()) {
			getActivity().setPushAudioIcon(iconResId);
		}

	}

	/**
	 * Ignored unless a screen is bound. UP and CANCEL both post KEY_UP with the event itself, so
	 * RecordHandler can still tell the two apart.
	 */
	public void onTouchEvent(MotionEvent event) {

		if (hasActivity()) {

			switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					touchStartY = event.getY();
					inCancelZone = false;
					setPushAudioIcon(R.drawable.push_dooba_audio_down);
					stopPlaying();
					// recording starts only after the finger has stayed down for 400ms
					sendMessageDelayed(event, RecordHandler.START_RECORD, 400L);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					setPushAudioIcon(R.drawable.push_dooba_audio);
					sendMessage(event, RecordHandler.KEY_UP);
					break;
				case MotionEvent.ACTION_MOVE:
					// With the 250 from above the finger is past 200 and the zone is entered once;
					// an offset of 200 or less leaves it. Further moves on the same side send
					// nothing.
					if (getTouchOffset(event) > 200 && !inCancelZone) {
						inCancelZone = true;
						sendMessage(true, RecordHandler.CANCEL_ZONE_CHANGED);
					} else if (getTouchOffset(event) <= 200 && inCancelZone) {
						inCancelZone = false;
						sendMessage(false, RecordHandler.CANCEL_ZONE_CHANGED);
					}
					break;

			}
		}

	}

	/**
	 * Binds the screen and class, then loads the first page if the list is still null. Must run
	 * before enterClass(Recommond), which reads the bound screen for the player and recorder.
	 */
	public void enterClass(ImActivity activity, MyClassResult.Recommond recommond) {
		Logger.debug(logTag, "recommond:" + recommond);
		this.activity = activity;
		this.classInfo = recommond;
		//让messages赋值为初始值
		getMessages();
	}


	private void notifyItemChanged(int itemPosition) {
		if (hasActivity()) {
			getActivity().notifyItemChangedAt(itemPosition);
		}
	}


	/**
	 * Static so RecordHandler can read it through isCancelZone, both when drawing the hint and
	 * when ending a recording.
	 */
	private static boolean inCancelZone;

	public static boolean isCancelZone() {
		return inCancelZone;
	}

	private ImActivity getActivity() {
		return activity;
	}


	private Activity getActivityContext() {
		return activity;
	}

	/**
	 * Reads classInfo and the list, which is why leaveClass calls it before clearing either.
	 */
	private void saveHistoryToLocal() {
		Logger.debug(logTag, "saveHistoryToLocal:" + classInfo + " -- >" + getMessages());
		DBOperation.use().importAllMsg(classInfo.groupid, getMessages());
	}

	private void setFirstMsgTop() {
		getMessages().get(0).setUsedToBeTopOne(true);
	}

	private void scrollToBottom() {
		if (hasActivity()) {
			getActivity().refreshList(true);
		}
	}

	/**
	 * Stops the player and the animation and clears isPlaying; a press on the talk button calls it
	 * so playback stops when a recording begins.
	 */
	private void stopPlaying() {
		stopVoice();
		stopAnim();
		isPlaying = false;
	}

	private void startAnim() {
		if (currentAnim != null) {
			currentAnim.playAnimation();
		}
	}

	private void stopAnim() {
		if (currentAnim != null) {
			currentAnim.stopAnimation();
		}
	}

	/**
	 * Posts through the same queue dismissLoading uses, so a show followed by a dismiss runs in
	 * that order.
	 */
	private void showLoading() {

		ServiceLocator.getPreferences().post(new Runnable() {
			@Override
			public void run() {
				LoadingDialog.getInstance().show(getActivityContext());
			}
		});

	}

	//判断ui是否存在
	private boolean hasActivity() {
		return getActivity() != null;
	}


	public void addNewMessage(final MsgBean newMsg) {

		Logger.debug(logTag, "有新的消息填入对列 : " + getMessages());

		DBOperation.use().importClassMsg(newMsg, newMsg.getTo());

		// 所有的消息（包括同学和老师）都放在数据库中，我们只更新在当前班级、当前窗口的消息，其它消息当做普通历史消息，在下次加入班级时拉取数据即可；
		if (TextUtils.equals(newMsg.getTo(), classInfo.groupid)) {
			getMessages().add(newMsg);
		}

		Logger.debug(logTag, "有新的消息填入对列 后: " + getMessages());

		scrollToBottom();

	}

	private static final int HISTORY_PAGE_MSG_COUNT = 20;

	/**
	 * Sends a message already shown at itemPosition and sets its sent flag when the agent answers.
	 * For audio the content string is the duration and must parse as an int, and the group comes
	 * from preferences; text goes to the open class's group. Code 201 on either path sends the
	 * screen to log in again. Only success redraws the row.
	 */
	public void sendMsg(final MsgBean msg, final int itemPosition) {

		showLoading();

		if (msg.isAudioType()) {
			IMAgent.getAgent().createVoiceMsg(true, msg.getLocal_url(),
					Integer.parseInt(msg.getContent()), ServiceLocator.getPreferences().getGroupId(), new MessageSendCallback() {
				@Override
				public void fail(int code) {
					dismissLoading();
					msg.setSentOut(false);

					if (code == 201) {
						getActivity().reLogin();
					}
				}

				@Override
				public void onProgress(int progress, String fileId) {

				}

				@Override
				public void success() {
					dismissLoading();
					msg.setSentOut(true);
					notifyItemChanged(itemPosition);
				}

			});
		} else {
			IMAgent.getAgent().createCustomMsg(true, MsgBean.Type.ClassWithOther, msg.getContent(),
					classInfo.groupid, new MessageSendCallback() {
				@Override
				public void fail(int code) {
					dismissLoading();
					msg.setSentOut(false);

					if (code == 201) {
						getActivity().reLogin();
					}
				}

				@Override
				public void onProgress(int progress, String fileId) {

				}

				@Override
				public void success() {
					dismissLoading();
					msg.setSentOut(true);
					notifyItemChanged(itemPosition);
				}

			});
		}

	}


	/**
	 * Class currently open; null between leaveClass and the next enterClass.
	 */
	private MyClassResult.Recommond classInfo;

	/**
	 * A different file stops the player and plays the new one; the same file toggles, playing
	 * again if stopped and stopping if playing.
	 */
	public void onMessageClick(MsgBean msg, AnimImageView anim) {

		if (msg == null) {
			Logger.error(logTag, "点击的消息为空");
			return;
		}
		if (!TextUtils.equals(msg.getLocal_url(), currentPlayUrl)) {
			stopVoice();
			playVoice(msg.getLocal_url(), anim);
		} else {
			if (!isPlaying) {
				playVoice(msg.getLocal_url(), anim);
			} else {
				stopPlaying();
			}
		}
	}

	/**
	 * Turns a story pushed to groupId into a ClassStory message from the current user, with id -1
	 * and the story as JSON, and stores it. The page read back is used only for the log. The
	 * message joins the list only when a class is open and its group is groupId.
	 */
	public void addPushStory(TeacherPushStoryMsg story, String groupId) {

		Logger.debug(logTag, "有新的推送消息填入对列 : " + getMessages());

		MsgBean msg = new MsgBean(-1L, MsgBean.Type.ClassStory.name(), ServiceLocator.getPreferences().getUserId() + "", groupId,
				JsonUtils.toJson(story),
				null, null, System.currentTimeMillis(), true, true, false);

		DBOperation.use().importClassMsg(msg, groupId);
		List<MsgBean> list = DBOperation.use().loadMoreGroupMsg(groupId, 0, HISTORY_PAGE_MSG_COUNT);

		if (!(classInfo == null || !TextUtils.equals(groupId, classInfo.groupid))) {
			getMessages().add(msg);
		}
		Logger.debug(logTag, "有新的消息填入对列 后: " + list);

		scrollToBottom();
	}

	/**
	 * The handler is created once and kept across classes; classInfo takes the argument only if
	 * none is set; a list that is null or empty is dropped and reloaded. The player and recorder
	 * are bound to the current screen before this object registers for incoming messages.
	 */
	public void enterClass(final MyClassResult.Recommond recommond) {

		if (recordHandler == null) {
			recordHandler = new RecordHandler();
		}

		if (classInfo == null) {
			classInfo = recommond;
		}

		if (messages == null || messages.isEmpty()) {
			messages = null;
			getMessages();//让messages赋值为初始值
		}

		voiceController = PlayerConstants.getInstance(getActivityContext());
		recordHandler.init(getActivity(), recommond);
		setChatOpen(true);

		IMAgent.getAgent().regMsgListener(this);
	}

	/**
	 * Stores the path for onMessageClick and registers this object for the player's start and stop
	 * events.
	 */
	public void playLocalFile(String path) {
		voiceController.setPath(path);
		voiceController.play(path);
		currentPlayUrl = path;
		voiceController.setListener(this);
		voiceController.setCallback(this);
	}

	/**
	 * Only with a screen bound does it change the app-wide chat flag and reset the unread count,
	 * so leaveClass calls it before dropping the screen.
	 */
	public void setChatOpen(boolean open) {

		if (hasActivity()) {

			LannezoHuiduTeacherApplication.setChatOpen(open);
			LannezoHuiduTeacherApplication.resetUnreadCount();

		}
	}

	private PlayerConstants voiceController;

	/**
	 * The chat flag is cleared while the screen is still bound, and history is saved before
	 * classInfo and the list are nulled, since the save reads both.
	 */
	public void leaveClass() {

		setChatOpen(false);
		IMAgent.getAgent().unRegMsgListener();
		saveHistoryToLocal();
		classInfo = null;
		messages = null;
		userId = null;
		// The closed screen and its last animated row are let go; enterClass binds them again.
		activity = null;
		switchAnim(null);
		recordHandler.releaseRecorder();
	}

	/**
	 * messages is assigned before the load, so the nested getMessages call inside loadLocalHistory
	 * returns this same list instead of recursing.
	 */
	public List<MsgBean> getMessages() {
		if (messages == null) {
			messages = new ArrayList<>();
			loadLocalHistory(messages);
		}
		return messages;
	}

	/**
	 * Read from preferences on first use, or after leaveClass clears it, then cached.
	 */
	public String getUserId() {
		if (TextUtils.isEmpty(userId)) {
			userId = ServiceLocator.getPreferences().getUserId() + "";
		}
		return userId;
	}

	public void stopVoice() {
		voiceController.stop();
	}

	@Override
	public void onPlayStopped() {
		isPlaying = false;
		stopAnim();
	}


	@Override
	public void onPlayStarted() {
		startAnim();
	}


	public void dismissLoading() {
		ServiceLocator.getPreferences().post(new Runnable() {
			@Override
			public void run() {
				LoadingDialog.getInstance().dismiss();
			}
		});
	}

	public void loadMoreHistory() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Reads on a new thread. With 20 messages shown, this reads up to 20 rows from
				// offset 20; on the main thread, unless the class was left, they go in at index 0.
				// The old first message is flagged before the insert.
				final List<MsgBean> list = DBOperation.use().loadMoreGroupMsg(classInfo.groupid, getMessages().size(),
						HISTORY_PAGE_MSG_COUNT);

				ServiceLocator.getPreferences().post(new Runnable() {
					@Override
					public void run() {
						if (!hasActivity()) {
							return;
						}
						if (isNonEmpty(list)) {
							Logger.debug(logTag, list.toString());
							setFirstMsgTop();
							getMessages().addAll(0, list);
							if (hasActivity()) {
								getActivity().onLoadResult(true, list.size());
							}
						} else {
							if (hasActivity()) {
								getActivity().onLoadResult(false, 0);
							}
						}
					}
				});
			}
		}).start();
	}

	/**
	 * True from playVoice until the player reports a stop or stopPlaying runs.
	 */
	private boolean isPlaying = false;

	/**
	 * IM messages are added as they come; chat-with-other and cartoon chat messages first get a
	 * key of target, underscore, sender, e.g. to g1 from u7 gives g1_u7; any other type is
	 * dropped. Each added message scrolls the list, and the loop scrolls once more at the end.
	 */
	@Override
	public void onMessageReceived(List<MsgBean> msgs) {

		for (MsgBean msg : msgs) {

			Logger.debug(logTag, "recive message  : " + msg);

			if (msg.isIMMsg()) {
				addNewMessage(msg);
			} else if (msg.isChatOtherMsgType() || msg.isChatOtherCartoonMsgType()) {
				msg.setChatWithSomeBody(msg.getTo() + "_" + msg.getFrom());
				addNewMessage(msg);
			}
		}

		scrollToBottom();
	}

}
