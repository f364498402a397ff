package com.lannezo.huiduteacher.im;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.lannezo.imlib.MsgBean;
import com.lannezo.robot.phone.facade.util.PlayerConstants;
import com.lannezo.teacher.R;
import com.lannezo.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: hold to talk, slide up to cancel, too short, the 60 s limit, tap to play and stop. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest extends ChatTestBase {
    private ImActivity im;

    /** The microphone gives a loud tone, a buffer each 10 ms. */
    @Before
    public void openChatWithMicrophone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 1; i < size; i += 2) {
                    data[offset + i] = (byte) (i % 8 < 4 ? 0x60 : -0x60);
                }
                return size;
            }
        });
        im = openChat().get();
        im.btnChangeType.performClick();
    }

    private void touch(int action, float y) {
        im.pushAudio.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The file a recording ending now is saved to, registered with its length for the retriever. */
    private static String recording(long endTime, String millis) throws Exception {
        Field dir = VoiceMsgManager.class.getDeclaredField("recordDir");
        dir.setAccessible(true);
        String path = dir.get(null) + File.separator + endTime + ".wav";
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, millis);
        return path;
    }

    private static void playable(String path) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @Test
    public void heldTwoSecondsItIsSentAsOwnVoiceRowWithItsLengthAndPlays() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 900);
        idle(2400);
        assertEquals(View.VISIBLE, im.rlSendVolume.getVisibility());
        String path = recording(System.currentTimeMillis(), "2000");
        touch(MotionEvent.ACTION_UP, 900);
        Backend.waitUntil(() -> messages().size() == 1 && serverMessages().size() == 1);
        JsonObject sent = serverMessages().get(0).getAsJsonObject();
        assertEquals("Voice 2000", sent.get("type").getAsString() + " " + sent.get("content").getAsString());
        assertTrue(sent.has("url"));
        assertEquals(path, messages().get(0).getLocal_url());
        View row = row(im, 0);
        assertEquals("2\"", text(row, R.id.tv_msg_right_duration));
        playable(path);
        row.findViewById(R.id.msg_right_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PlayerConstants.getInstance(im).isPlaying());
    }

    @Test
    public void slidingUpMoreThan200PxCancelsIt() {
        touch(MotionEvent.ACTION_DOWN, 900);
        idle(500);
        touch(MotionEvent.ACTION_MOVE, 650);
        assertEquals(View.VISIBLE, im.rlSendCancel.getVisibility());
        idle(1500);
        touch(MotionEvent.ACTION_UP, 650);
        idle(1000);
        assertEquals(0, messages().size());
        assertEquals(0, serverMessages().size());
        assertEquals(View.GONE, im.rlSendAtt.getVisibility());
    }

    @Test
    public void releasedWithinASecondItIsTooShortAndNothingIsSent() {
        touch(MotionEvent.ACTION_DOWN, 900);
        idle(900);
        touch(MotionEvent.ACTION_UP, 900);
        assertEquals(View.VISIBLE, im.rlMsgShortRecord.getVisibility());
        idle(1000);
        assertEquals(View.GONE, im.rlSendAtt.getVisibility());
        assertEquals(0, messages().size());
        assertEquals(0, serverMessages().size());
    }

    @Test
    public void after49SecondsTheCountdownRunsAndAt60SecondsItEndsByItself() throws Exception {
        long down = System.currentTimeMillis();
        touch(MotionEvent.ACTION_DOWN, 900);
        idle(400 + 49000);
        assertEquals("还可以录10秒", im.tvAttRecording.getText().toString());
        recording(down + 400 + 60000, "60000");
        idle(11000);
        Backend.waitUntil(() -> messages().size() == 1);
        assertEquals("60\"", text(row(im, 0), R.id.tv_msg_right_duration));
        touch(MotionEvent.ACTION_UP, 900);
        assertEquals(1, messages().size());
    }

    @Test
    public void aParentsVoiceIsFetchedAndTappingPlaysItWithItsAnimationAndTappingAgainStops() throws Exception {
        post("user=2001&duration=3000", new byte[]{'R', 'I', 'F', 'F', 1, 2, 3});
        Backend.waitUntil(() -> messages().size() == 1);
        MsgBean voice = messages().get(0);
        assertEquals(7, new File(voice.getLocal_url()).length());
        playable(voice.getLocal_url());
        View row = row(im, 0);
        assertEquals("3\"", text(row, R.id.tv_msg_left_duration));
        AnimImageView anim = row.findViewById(R.id.msg_left_av_voice);
        row.findViewById(R.id.msg_left_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PlayerConstants.getInstance(im).isPlaying());
        assertTrue(((AnimationDrawable) anim.getDrawable()).isRunning());
        row.findViewById(R.id.msg_left_container).performClick();
        assertFalse(PlayerConstants.getInstance(im).isPlaying());
        assertFalse(anim.getDrawable() instanceof AnimationDrawable && ((AnimationDrawable) anim.getDrawable()).isRunning());
    }
}
