/*
 * Wraps the shared AudioRecorder for hold-to-talk: it records into a folder on external storage,
 * saves the file when RecordHandler ends a good recording, and on the recorder's finished callback
 * sends the file as a voice message to the class given at init. Progress shows through
 * START_LOAD_DIALOG and STOP_LOAD_DIALOG posted to the handler, and the result goes to ChatManager
 * for the list. init must run before the recording calls, since it fetches the recorder.
 */
package com.lannezo.huiduteacher.im;

import android.content.Context;
import android.os.Environment;

import com.lannezo.audio.AudioRecorder;
import com.lannezo.b.log.Logger;
import com.lannezo.imlib.IMAgent;
import com.lannezo.imlib.MsgBean;
import com.lannezo.imlib.inf.MessageSendCallback;
import com.lannezo.robot.app.appbean.teacher.MyClassResult;
import com.lannezo.robot.app.util.AudioDurationUtil;
import com.lannezo.robot.phone.facade.ServiceLocator;
import com.lannezo.robot.phone.facade.util.JsonUtils;
import com.lannezo.robot.phone.facade.util.ToastUtil;

import java.io.File;

public class VoiceMsgManager implements AudioRecorder.RecordListener {

	private static VoiceMsgManager instance;

	public static VoiceMsgManager getInstance() {
		if (instance == null) {
			instance = new VoiceMsgManager();
		}
		return instance;
	}

	private Context context;

	/**
	 * Set by init; before that the dialog messages are skipped.
	 */
	private RecordHandler recordHandler;
	private AudioRecorder recorder;
	private MyClassResult.Recommond recommend;

	private void runOnMainThread(Runnable runnable) {
		ServiceLocator.getPreferences().post(runnable);
	}

	private void showToast(final String message) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				ToastUtil.show(message);
			}
		});
	}

	private void sendStartMessage() {
		if (recordHandler != null) {
			recordHandler.sendEmptyMessage(RecordHandler.START_LOAD_DIALOG);
		}
	}

	private void sendStopMessage() {
		if (recordHandler != null) {
			recordHandler.sendEmptyMessage(RecordHandler.STOP_LOAD_DIALOG);
		}
	}

	/**
	 * Shows the loading dialog, stops the recorder and saves the file under the end time as text,
	 * e.g. 1234567 becomes "1234567".
	 */
	public void onRecordStop(long recordTime) {
		sendStartMessage();
		recorder.stopRecord();
		recorder.saveRecord(String.valueOf(recordTime));
	}

	/**
	 * Registers this object as the recorder's listener, so failure and finish reports come here;
	 * the class kept here is the one every voice message is sent to.
	 */
	public void init(Context ctx, RecordHandler handler, MyClassResult.Recommond recommend) {
		this.recordHandler = handler;
		this.context = ctx;
		this.recorder = AudioRecorder.getInstance();
		recorder.setSaveDir(recordDir);
		this.recommend = recommend;
		recorder.setRecordListener(this);
	}

	@Override
	public void onStateChanged(AudioRecorder.State state) {
		Logger.debug(logTag, "AudioManager: StateChanged:" + state);
	}

	public void startRecording(RecordHandler handler) {
		// Gives the recorder the handler, 200 and the VOLUME code, so readings arrive as VOLUME
		// messages that RecordHandler turns into icons.
		recorder.setVolumeHandler(handler, 200L, RecordHandler.VOLUME);
		recorder.startRecord();
	}

	/**
	 * Hides the dialog and shows a toast; nothing is sent.
	 */
	@Override
	public void onRecordFailed(String errorMsg) {
		sendStopMessage();
		Logger.debug(logTag, "Record " + errorMsg + "Fail");
		showToast("录音失败");
	}

	/**
	 * Asks the recorder for a volume reading. RecordHandler calls it on every volume message.
	 */
	public void requestVolume() {
		recorder.requestVolume();
	}

	/**
	 * Computed once, when the class loads: the external storage root plus the folder name.
	 */
	private static final String recordDir = Environment.getExternalStorageDirectory() + File.separator + "LannezoIMMsg";

	@Override
	public void onRecordFinished(final String path) {
		// Both send outcomes hide the loading dialog first. Success always adds the message to the
		// chat; failure adds it unsent, with the resend mark, only when the file has a positive
		// duration.
		final int duration = AudioDurationUtil.getDurationMillis(path);
		Logger.debug(logTag, "Duration :" + duration + "\tpath :" + path);

		// Both outcomes build the same message from the current user, path, duration and group,
		// and differ only in the sent flag.
		MessageSendCallback callback = new MessageSendCallback() {
			@Override
			public void success() {
				sendStopMessage();
				MsgBean msg = new MsgBean(ServiceLocator.getPreferences().getUserId(), path, duration, recommend.groupid, true);
				msg.setClassInfo(JsonUtils.toJson(recommend));
				msg.setUserInfo(JsonUtils.toJson(ServiceLocator.getPreferences().getUserMsg()));
				getChatManager().addNewMessage(msg);
			}

			@Override
			public void fail(int code) {
				sendStopMessage();
				if (duration > 0) {
					MsgBean msg = new MsgBean(ServiceLocator.getPreferences().getUserId(), path, duration, recommend.groupid, false);
					msg.setClassInfo(JsonUtils.toJson(recommend));
					msg.setUserInfo(JsonUtils.toJson(ServiceLocator.getPreferences().getUserMsg()));
					getChatManager().addNewMessage(msg);
				}
			}

			public ChatManager getChatManager() {
				return ChatManager.getInstance();
			}

			@Override
			public void onProgress(int progress, String fileId) {

			}
		};
		// The class and the user are sent as JSON along with the file.
		IMAgent.getAgent().createVoiceMsg(true, path, duration, recommend.groupid, JsonUtils.toJson(recommend), JsonUtils.toJson(ServiceLocator.getPreferences().getUserMsg()), callback);
	}

	/**
	 * Stops the recorder and deletes the current file; used for cancelled and too-short
	 * recordings.
	 */
	public void discardRecording() {
		recorder.stopRecord();
		recorder.deleteRecord();
	}

	/**
	 * Reached from leaveClass through RecordHandler.releaseRecorder.
	 */
	public void release() {
		recorder.stopRecord();
		recorder.reset();
		recorder.release();
	}

	public static String logTag = "IM_FUNC";

}
