/*
 * Runs hold-to-talk on a Handler: handleMessage sends each code to a step that starts or ends a
 * recording, arms or clears the countdown, or shows one of the overlay panels on the bound screen.
 * A recording starts from a delayed START_RECORD and ends from KEY_UP, posted either by a release
 * or by the countdown. Whether it is sent, rejected as too short or cancelled depends on its
 * length and the shared cancel-zone flag. Recorder work goes to the VoiceMsgManager singleton,
 * which reports back with volume and dialog codes.
 */
package com.lannezo.huiduteacher.im;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;

import com.lannezo.b.log.Logger;
import com.lannezo.huiduteacher.dialog.LoadingDialog;
import com.lannezo.robot.app.appbean.teacher.MyClassResult;
import com.lannezo.teacher.R;

import java.util.concurrent.Semaphore;

/**
 * Drives the hold-to-talk flow. ChatManager posts START_RECORD, KEY_UP and CANCEL_ZONE_CHANGED from
 * touches; VoiceMsgManager posts volume and dialog messages.
 */
public class RecordHandler extends Handler {

	/**
	 * Starts with one permit from init; each startRecording adds one, and each handled release
	 * takes one, waiting if none is free.
	 */
	private Semaphore semaphore;

	private PowerManager powerManager;
	private ImActivity activity;
	private PowerManager.WakeLock wakeLock;

	/**
	 * Counts releases since the last recording start; see canRecord.
	 */
	private int sessionCount;

	/**
	 * Set when recording actually starts, about 400 ms after the press, and read by endRecording
	 * for the length check.
	 */
	private long recordStartTime;

	/**
	 * Seconds left to show; set to COUNTDOWN_SECONDS when recording starts and lowered by each
	 * tick.
	 */
	private int countDownCount;


	private void updateVolumeIcon(int volume) {
		// Steps of 1000: 3500 gives 3 and icon 3, 0 to 1999 share icon 1, 9000 gives 9 and falls
		// to the default, which caps at icon 7, and -1500 gives -1 and floors at icon 1.
		int volumeIconIndex = volume / 1000;
		if (isViewNull(activity.ivMsgVolume)) {
			return;
		}

		switch (volumeIconIndex) {
			case 0:
			case 1:
				activity.ivMsgVolume.setImageResource(R.drawable.ic_volume1);
				break;
			case 2:
				activity.ivMsgVolume.setImageResource(R.drawable.ic_volume2);
				break;
			case 3:
				activity.ivMsgVolume.setImageResource(R.drawable.ic_volume3);
				break;
			case 4:
				activity.ivMsgVolume.setImageResource(R.drawable.ic_volume4);
				break;
			case 5:
				activity.ivMsgVolume.setImageResource(R.drawable.ic_volume5);
				break;
			case 6:
				activity.ivMsgVolume.setImageResource(R.drawable.ic_volume6);
				break;
			case 7:
				activity.ivMsgVolume.setImageResource(R.drawable.ic_volume7);
				break;
			default:
				if (volumeIconIndex < 0) {
					activity.ivMsgVolume.setImageResource(R.drawable.ic_volume1);
				}
				if (volumeIconIndex > 7) {
					activity.ivMsgVolume.setImageResource(R.drawable.ic_volume7);
				}
		}
	}

	/**
	 * Each VOLUME message asks the recorder for the next reading, then draws the one it carries,
	 * which must be an Integer.
	 */
	private void handleVolumeMessage(Message msg) {
		getVoiceManager().requestVolume();
		updateVolumeIcon((Integer) msg.obj);
	}

	/**
	 * A timeout KEY_UP carries no event and saves the recording; a user's UP saves it and CANCEL
	 * discards it. Other actions do nothing.
	 */
	private void handleRelease(Object object) {
		incrementSession();

		// A release after the countdown already ended the recording is skipped: start resets the
		// count to 0, the timeout KEY_UP raises it to 1 and is handled, the real release raises it
		// to 2.
		if (canRecord()) {
			try {
				semaphore.acquire();
			} catch (InterruptedException e) {
				e.printStackTrace();
				logWarn("Semaphore需要一个start record 来释放");
			}

			if (object == null) {//超时传递进来的
				endRecording();
				logWarn("录音超时自动结束");
			} else {
				MotionEvent event = (MotionEvent) object;
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						endRecording();
						logDebug("抬起动作 ACTION_UP :" + event.getY() + "  isCancel :" + ChatManager.isCancelZone());
						break;
					case MotionEvent.ACTION_CANCEL:
						cancelRecord();
						logDebug("取消动作 ACTION_CANCEL");
						break;
				}
			}
		}
	}

	private void setAttVisible(boolean isVisible) {
		if (isViewNull(activity.rlSendAtt)) {
			return;
		}
		activity.rlSendAtt.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	private boolean isViewNull(View view) {
		return view == null;
	}


	/**
	 * The wake lock and overlay are dropped on every release. Releasing within 400 ms finds
	 * START_RECORD still queued; it is removed, so nothing was recorded and there is nothing to
	 * end.
	 */
	private void handleKeyUp(Message msg) {
		logDebug("按键动作结束");

		releaseWakeLock();

		setAttVisible(false);

		if (hasMessages(START_RECORD)) {
			removeMessages(START_RECORD);
		} else {
			handleRelease(msg.obj);
		}
	}

	private void setSendCancelVisible(boolean visible) {
		if (isViewNull(activity.rlSendCancel)) {
			return;
		}
		activity.rlSendCancel.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void setSendVolumeVisible(boolean visible) {
		if (isViewNull(activity.rlSendVolume)) {
			return;
		}
		activity.rlSendVolume.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void setRecordingText(String tip) {
		if (isViewNull(activity.tvAttRecording)) {
			return;
		}
		activity.tvAttRecording.setText(tip);
	}

	private void setShortRecordVisible(boolean isVisible) {

		if (isViewNull(activity.rlMsgShortRecord)) {
			return;
		}
		activity.rlMsgShortRecord.setVisibility(isVisible ? View.VISIBLE : View.GONE);

	}


	/**
	 * True for the first release after a start, false for any later one until the next start.
	 */
	private synchronized boolean canRecord() {
		return sessionCount < 2;//一个session的标志是press 和release成对出现
	}


	private synchronized void incrementSession() {
		sessionCount++;
	}

	private synchronized void resetSession() {
		sessionCount = 0;
	}

	private void onCancelZoneChanged() {
		logDebug("手指位置越过取消的边界");
		showRecordingHint();
	}

	private void clearRecordHint() {
		logDebug("清除录音提示消息");
		setAttVisible(false);
		cancelTimeoutTimer();
	}

	private void onRecordTooShort() {
		logDebug("录音太短");
		showShortRecordNotice();
		// The short-record notice stays for 200 ms before CLEAR_RECORD_HINT hides it.
		sendEmptyMessageDelayed(CLEAR_RECORD_HINT, 200L);
	}

	private void tickCountdown() {
		logWarn("接收到超时消息 剩余时间:" + countDownCount);
		// With COUNTDOWN_SECONDS = 10 the ticks show 10 down to 1, one second apart. KEY_UP follows one
		// second after the count reaches 0, so recording ends about 49 + 10 + 1 = 60 s after it
		// started.
		if (countDownCount > 0) {
			sendEmptyMessageDelayed(TICK_COUNT, 1000L);
			setRecordingText(String.format("还可以录%d秒", countDownCount));
			countDownCount--;
		} else {
			setRecordingText("发送超时结束录制消息");
			sendEmptyMessageDelayed(KEY_UP, 1000L);
		}
	}

	/**
	 * Also hides the loading dialog; dropping the pending tick halts the countdown.
	 */
	private void cancelTimeoutTimer() {
		logWarn("取消超时计时");
		sendEmptyMessage(STOP_LOAD_DIALOG);
		if (hasMessages(TICK_COUNT)) {
			removeMessages(TICK_COUNT);
		}
	}

	private void startTimeoutTimer() {
		logDebug("开始超时计时");
		countDownCount = COUNTDOWN_SECONDS;
		// the countdown starts 49 seconds after pressing
		sendEmptyMessageDelayed(TICK_COUNT, 49000L);
	}

	/**
	 * Screen kept bright, recorder started, hint text set, volume or cancel panel shown, then the
	 * countdown armed.
	 */
	private void onPressDown() {
		logDebug("按下录音按钮");
		acquireWakeLock();
		startRecording();
		setRecordingText("手指上滑，取消发送");
		showRecordingHint();
		startTimeoutTimer();
	}

	private void showRecordingHint() {
		setAttVisible(true);
		setShortRecordVisible(false);
		setSendCancelVisible(ChatManager.isCancelZone());
		setSendVolumeVisible(!ChatManager.isCancelZone());
	}

	private void showShortRecordNotice() {
		setAttVisible(true);
		setSendCancelVisible(false);
		setSendVolumeVisible(false);
		setShortRecordVisible(true);
	}

	/**
	 * Hides the overlay and dialog through the queue, then stops the recorder and deletes the
	 * file.
	 */
	private void cancelRecord() {
		logDebug("取消录音");
		sendEmptyMessage(CLEAR_RECORD_HINT);
		sendEmptyMessage(STOP_LOAD_DIALOG);
		getVoiceManager().discardRecording();
	}

	public void releaseRecorder() {
		getVoiceManager().release();
	}

	/**
	 * A new semaphore on every class entry means permits from an earlier class do not carry over.
	 */
	public void init(ImActivity activity, MyClassResult.Recommond recommond) {
		this.activity = activity;
		semaphore = new Semaphore(1);
		getVoiceManager().init(activity, this, recommond);
	}

	public void logDebug(String info) {
		Logger.debug("IM_FUNC", "RecordHandler:" + info);
	}

	/**
	 * A new bright-screen lock is made on each press; ON_AFTER_RELEASE keeps the screen on briefly
	 * after handleKeyUp releases it.
	 */
	public void acquireWakeLock() {
		powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "RecordHandler");
		wakeLock.acquire();
	}

	public void logWarn(String message) {
		Logger.warn("IM_FUNC", "RecordHandler:" + message);

	}

	/**
	 * Does nothing if no lock was made or it is no longer held; exceptions from release are
	 * printed and swallowed.
	 */
	public void releaseWakeLock() {
		try {
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void logError(String info) {
		Logger.error("IM_FUNC", "RecordHandler:" + info);
	}

	/**
	 * Adding a permit and resetting the release count once the recorder has started is what lets
	 * the next release be handled.
	 */
	public void startRecording() {
		recordStartTime = System.currentTimeMillis();
		getVoiceManager().startRecording(this);
		semaphore.release();
		resetSession();
	}

	public void endRecording() {
		long recordEndTime = System.currentTimeMillis();
		// The cancel zone takes priority over length, so even a long recording is discarded there.
		// Anything shorter than MIN_RECORD_MILLIS, e.g. 800 ms, shows the short-record notice and is
		// discarded; otherwise it is saved and sent.
		if (ChatManager.isCancelZone()) {//取消的区域
			cancelRecord();
		} else if (recordEndTime - recordStartTime < MIN_RECORD_MILLIS) {
			logDebug("过短无效的语音");
			sendEmptyMessage(SHORT_RECORD);
			getVoiceManager().discardRecording();
		} else {
			logDebug("录音完成: " + recordEndTime);
			sendEmptyMessage(CLEAR_RECORD_HINT);
			getVoiceManager().onRecordStop(recordEndTime);
		}
	}

	public VoiceMsgManager getVoiceManager() {
		return VoiceMsgManager.getInstance();
	}

	/**
	 * Codes shared with ChatManager and VoiceMsgManager; each has one case in handleMessage.
	 */
	static final int
			START_RECORD = 0, KEY_UP = 1, CANCEL_ZONE_CHANGED = 2, VOLUME = 3,
			TICK_COUNT = 4, SHORT_RECORD = 5, CLEAR_RECORD_HINT = 6, START_LOAD_DIALOG = 7, STOP_LOAD_DIALOG = 8;
	private static final int COUNTDOWN_SECONDS = 10;//超时不允许录音10秒提示
	private static final int MIN_RECORD_MILLIS = 1000;


	@Override
	public void handleMessage(Message msg) {

		// Every code is dropped until init binds a screen.
		if (activity == null) {
			logError("IM Fragment 尚未添加");
			return;
		}

		switch (msg.what) {
			case START_RECORD:
				onPressDown();
				break;

			case KEY_UP:
				handleKeyUp(msg);
				break;

			case CANCEL_ZONE_CHANGED:
				onCancelZoneChanged();
				break;

			case VOLUME:
				handleVolumeMessage(msg);
				break;

			case TICK_COUNT:
				tickCountdown();
				break;

			case SHORT_RECORD:
				onRecordTooShort();
				break;

			case CLEAR_RECORD_HINT:
				clearRecordHint();
				break;

			case STOP_LOAD_DIALOG:
				LoadingDialog.getInstance().dismiss();
				break;

			case START_LOAD_DIALOG:
				LoadingDialog.getInstance().show(activity);
				break;
		}

	}
}
