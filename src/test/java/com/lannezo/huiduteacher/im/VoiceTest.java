/*
 * Exercises hold-to-talk voice messages on ImActivity with a Robolectric microphone and metadata
 * retriever. The before step feeds a paced tone into AudioRecord, opens the chat and switches the
 * input to voice. Tests press the push button with touch, let time pass, release, then check the
 * sent message, the overlays, the resend mark and playback. The recorder times a press on the real
 * clock while timers run on the main looper, so hold advances both together, and idle advances
 * only the looper.
 */
package com.lannezo.huiduteacher.im;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.lannezo.imlib.IMAgent;
import com.lannezo.imlib.MsgBean;
import com.lannezo.robot.phone.facade.util.PlayerConstants;
import com.lannezo.stub.BackendServer;
import com.lannezo.teacher.R;
import com.lannezo.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Voice messages: hold to talk, resend after a failed send, slide up to cancel, too short, the 60 s limit,
 * tap to play and stop. The recorder times a press by the real clock, so a press is held in real
 * time too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceTest.WavRetriever.class)
public class VoiceTest extends ChatTestBase {
    private ImActivity im;

    /** MediaMetadataRetriever as a device has it for the recorder's files: the length from the WAV header. */
    @Implements(MediaMetadataRetriever.class)
    public static class WavRetriever {
        private String path;

        @Implementation
        protected void setDataSource(String path) {
            this.path = path;
        }

        @Implementation
        protected String extractMetadata(int key) throws Exception {
            // Reads the 44-byte WAV header, where offset 40 is the data length in bytes and 28 the
            // bytes per second; for example 64000 bytes at 32000 per second gives 2000 ms, and
            // every key gets this value.
            ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(Paths.get(path)), 0, 44).order(ByteOrder.LITTLE_ENDIAN);
            return String.valueOf(header.getInt(40) * 1000L / header.getInt(28));
        }
    }

    /** The microphone gives a loud tone (16 kHz, 16 bit) as fast as a real one. */
    @Before
    public void openChatWithMicrophone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // Sleeps size/32 ms: 16-bit samples at 16 kHz make 32000 bytes per second, so
                    // 32 bytes take one millisecond and reads arrive at real speed.
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    return 0;
                }
                // Sets only the odd bytes, the high bytes of little-endian samples, so samples run
                // two high and two low in turn: a loud square wave.
                for (int i = 1; i < size; i += 2) {
                    data[offset + i] = (byte) (i % 8 < 4 ? 0x60 : -0x60);
                }
                return size;
            }
        });
        im = openChat().get();
        // Switches the input from text to the hold-to-talk button.
        im.btnChangeType.performClick();
    }

    private void touch(int action, float y) {
        // x is fixed at 10; only y matters, since sliding up from the press point is what cancels.
        im.pushAudio.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Holds the press for millis, on the real clock and the main looper's. */
    private static void hold(long millis) throws InterruptedException {
        // Steps of 50 ms keep the real clock and the looper's close together; 2000 ms takes 40
        // steps.
        for (long held = 0; held < millis; held += 50) {
            Thread.sleep(50);
            idle(50);
        }
    }

    private static void playable(String path) {
        // Registers the path with a 3000 ms length so ShadowMediaPlayer can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @Test
    public void heldTwoSecondsItIsSentAsOwnVoiceRowWithItsLengthAndPlays() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 900);
        // The 400 ms idle before holding lets the recording begin; the resulting press is shown
        // below as 2 seconds.
        idle(400);
        hold(2000);
        assertEquals(View.VISIBLE, im.rlSendVolume.getVisibility());
        touch(MotionEvent.ACTION_UP, 900);
        Backend.waitUntil(() -> messages().size() == 1 && serverMessages().size() == 1);
        JsonObject sent = serverMessages().get(0).getAsJsonObject();
        // The server receives the same content as the local message, typed Voice, together with a
        // url for the uploaded file.
        assertEquals("Voice " + messages().get(0).getContent(), sent.get("type").getAsString() + " " + sent.get("content").getAsString());
        assertTrue(sent.has("url"));
        View row = row(im, 0);
        assertEquals("2\"", text(row, R.id.tv_msg_right_duration));
        assertEquals(View.GONE, row.findViewById(R.id.msg_right_resend_spot).getVisibility());
        playable(messages().get(0).getLocal_url());
        row.findViewById(R.id.msg_right_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PlayerConstants.getInstance(im).isPlaying());
    }

    @Test
    public void sentWhileTheServerIsDownItShowsTheResendMarkAndIsResentOnceItIsBack() throws Exception {
        // The port is kept so a new server can later take the same address.
        int port = server.port();
        server.stop();
        touch(MotionEvent.ACTION_DOWN, 900);
        idle(400);
        hold(2000);
        touch(MotionEvent.ACTION_UP, 900);
        Backend.waitUntil(() -> messages().size() == 1);
        View resend = row(im, 0).findViewById(R.id.msg_right_resend_spot);
        assertEquals(View.VISIBLE, resend.getVisibility());

        server = new BackendServer(port);
        // The first tap comes while IM is logged out; the test then waits for login and taps
        // again, and only one message must reach the server.
        Backend.waitUntil(() -> !IMAgent.getAgent().isLogined());
        resend.performClick();
        Backend.waitUntil(IMAgent.getAgent()::isLogined);
        resend.performClick();
        Backend.waitUntil(() -> serverMessages().size() == 1 && messages().get(0).isSentOut());
        JsonObject sent = serverMessages().get(0).getAsJsonObject();
        assertEquals("Voice " + messages().get(0).getContent(), sent.get("type").getAsString() + " " + sent.get("content").getAsString());
        assertEquals(View.GONE, row(im, 0).findViewById(R.id.msg_right_resend_spot).getVisibility());
    }

    @Test
    public void slidingUpMoreThan200PxCancelsIt() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 900);
        idle(400);
        // Moving from y 900 to 650 is 250 px up, which shows the cancel overlay; releasing there
        // sends nothing.
        touch(MotionEvent.ACTION_MOVE, 650);
        assertEquals(View.VISIBLE, im.rlSendCancel.getVisibility());
        hold(1500);
        touch(MotionEvent.ACTION_UP, 650);
        idle(1000);
        assertEquals(0, messages().size());
        assertEquals(0, serverMessages().size());
        assertEquals(View.GONE, im.rlSendAtt.getVisibility());
    }

    @Test
    public void releasedWithinASecondItIsTooShortAndNothingIsSent() {
        touch(MotionEvent.ACTION_DOWN, 900);
        // 900 ms between press and release is under a second, so the too-short overlay shows and
        // is hidden a second later.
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
        touch(MotionEvent.ACTION_DOWN, 900);
        idle(400);
        // Past the one-second minimum on both clocks, only looper time then runs on to 49 s, where
        // 10 seconds remain; 9 s later 1 remains, and 2 s more pass 60 s, so the recording sends
        // itself.
        hold(1100);
        idle(49000 - 1100);
        assertEquals("还可以录10秒", im.tvAttRecording.getText().toString());
        idle(9000);
        assertEquals("还可以录1秒", im.tvAttRecording.getText().toString());
        idle(2000);
        Backend.waitUntil(() -> messages().size() == 1 && serverMessages().size() == 1);
        // The release after the automatic send must not add a second message.
        touch(MotionEvent.ACTION_UP, 900);
        assertEquals(1, messages().size());
    }

    @Test
    public void aParentsVoiceIsFetchedAndTappingPlaysItWithItsAnimationAndTappingAgainStops() throws Exception {
        // The parent's voice is a 7-byte body with a 3000 ms duration; the client saves it to
        // local_url, so the file must be 7 bytes long.
        post("user=2001&duration=3000", new byte[]{'R', 'I', 'F', 'F', 1, 2, 3});
        Backend.waitUntil(() -> messages().size() == 1);
        MsgBean voice = messages().get(0);
        assertEquals(7, new File(voice.getLocal_url()).length());
        playable(voice.getLocal_url());
        View row = row(im, 0);
        assertEquals("3\"", text(row, R.id.tv_msg_left_duration));
        // A left row shows the sender's icon and leaves the right icon empty.
        assertNotNull(((ImageView) row.findViewById(R.id.iv_msg_left_icon)).getDrawable());
        assertNull(((ImageView) row.findViewById(R.id.iv_msg_right_icon)).getDrawable());
        AnimImageView anim = row.findViewById(R.id.msg_left_av_voice);
        row.findViewById(R.id.msg_left_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PlayerConstants.getInstance(im).isPlaying());
        assertTrue(((AnimationDrawable) anim.getDrawable()).isRunning());
        // A second tap on the same row stops both playback and the animation.
        row.findViewById(R.id.msg_left_container).performClick();
        assertFalse(PlayerConstants.getInstance(im).isPlaying());
        assertFalse(anim.getDrawable() instanceof AnimationDrawable && ((AnimationDrawable) anim.getDrawable()).isRunning());
    }
}
