/*
 * Captures 16 kHz mono 16-bit microphone samples on a background thread into recording.pcm in the
 * save dir; saveRecord later wraps that raw data in a 44-byte WAV header under a chosen name.
 * Callers set the save dir, listener and optional volume handler first, since startRecord uses the
 * dir and the listener without null checks. startRecord stops any running capture. The capture
 * thread then writes data and computes a peak level while the volatile recording flag holds, and
 * stopRecord clears the flag and joins the thread before releasing the AudioRecord. The pcm field
 * links a finished capture to saveRecord and deleteRecord.
 */
package com.lannezo.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records the microphone through AudioRecord (16 kHz mono PCM) into a file of its own in the save
 * dir; saveRecord turns it into a WAV file under the given name. While recording, the level
 * (0..8191) goes to the volume handler as message `what` with an Integer, after each interval
 * once for the start and once for every requestVolume().
 */
public class AudioRecorder {
    private static final int RATE = 16000;
    private static AudioRecorder instance;

    public enum State {
        IDLE, RECORDING, STOPPED
    }

    public interface RecordListener {
        void onStateChanged(State state);

        void onRecordFailed(String errorMsg);

        /** path is the saved WAV file. */
        void onRecordFinished(String path);
    }

    private String saveDir;
    private RecordListener listener;
    private Handler volumeHandler;
    private long volumeInterval;
    private int volumeWhat;
    private AudioRecord record;
    private Thread thread;
    /**
     * Written by the caller's thread and read by the capture loop; clearing it ends the loop after
     * its current read.
     */
    private volatile boolean recording;
    /**
     * Latest peak, written by the capture thread and read by requestVolume on the caller's thread,
     * hence volatile.
     */
    private volatile int level;
    /**
     * Set only once capture has started; null means there is nothing to save or delete.
     */
    private File pcm;

    public static synchronized AudioRecorder getInstance() {
        if (instance == null) {
            instance = new AudioRecorder();
        }
        return instance;
    }

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    public void setRecordListener(RecordListener listener) {
        this.listener = listener;
    }

    public void setVolumeHandler(Handler handler, long interval, int what) {
        volumeHandler = handler;
        volumeInterval = interval;
        volumeWhat = what;
    }

    public void startRecord() {
        // Ending a running capture first keeps one AudioRecord and one writer thread at a time; it
        // does nothing when none runs.
        stopRecord();
        // The buffer is at least RATE / 5 = 3200 bytes, that is 1600 16-bit samples or 100 ms of
        // audio, so each read and each level update covers at least that much.
        int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), RATE / 5);
        record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size);
        final OutputStream out;
        try {
            // A microphone that could not be opened leaves the record uninitialized; turning that
            // into an IOException sends it through the same release-and-report path as file
            // errors.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IOException("microphone not available");
            }
            new File(saveDir).mkdirs();
            out = new FileOutputStream(new File(saveDir, "recording.pcm"));
            record.startRecording();
        } catch (Exception e) {
            // On failure the AudioRecord is freed and record is nulled, so a later stopRecord
            // returns at once; pcm keeps whatever value it had before.
            record.release();
            record = null;
            listener.onRecordFailed(e.getMessage());
            return;
        }
        pcm = new File(saveDir, "recording.pcm");
        recording = true;
        level = 0;
        final byte[] buffer = new byte[size];
        // The anonymous Runnable needs final locals, so the record is captured here and the thread
        // never touches the record field.
        final AudioRecord source = record;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (recording) {
                        int n = source.read(buffer, 0, buffer.length);
                        if (n > 0) {
                            out.write(buffer, 0, n);
                            int peak = 0;
                            // Stepping by two with i + 1 < n skips a trailing odd byte.
                            for (int i = 0; i + 1 < n; i += 2) {
                                // Samples are little-endian: the low byte is masked, the high byte
                                // is shifted with its sign, and the cast to short restores the
                                // sign; bytes 0x10, 0x27 give 10000.
                                peak = Math.max(peak, Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8))));
                            }
                            // Dividing by four scales the peak down, so a loudest sample of 10000
                            // reports 2500 and a full-scale positive 32767 reports 8191.
                            level = peak / 4;
                        }
                    }
                    // The file is closed only after the loop ends normally; stopRecord's join
                    // waits for this, so saveRecord sees the complete data.
                    out.close();
                } catch (IOException e) {
                    // A write failure ends capture by clearing the flag, which also stops
                    // requestVolume from scheduling reports.
                    recording = false;
                }
            }
        }, "audio-record");
        thread.start();
        listener.onStateChanged(State.RECORDING);
        // The first volume report is scheduled right away; each further report needs another
        // requestVolume call.
        requestVolume();
    }

    /** Reports the level once more after the interval, while recording. */
    public void requestVolume() {
        // Nothing is scheduled after capture stops or without a handler; the message carries the
        // level as read now, not as it is after the delay.
        if (recording && volumeHandler != null) {
            volumeHandler.sendMessageDelayed(volumeHandler.obtainMessage(volumeWhat, level), volumeInterval);
        }
    }

    /** Ends the recording; the file stays until saveRecord or deleteRecord. */
    public void stopRecord() {
        // Also the path when startRecord failed or nothing was started, so the listener hears
        // STOPPED only for a real capture.
        if (record == null) {
            return;
        }
        recording = false;
        try {
            // Waiting for the thread ensures it has left its read loop and closed the file before
            // the AudioRecord is stopped and released under it.
            thread.join();
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the caller still sees it; the record is released
            // anyway.
            Thread.currentThread().interrupt();
        }
        record.stop();
        record.release();
        record = null;
        listener.onStateChanged(State.STOPPED);
    }

    /** Saves the stopped recording as name.wav in the save dir and reports the path. */
    public void saveRecord(String name) {
        // pcm is null before any capture and after saveRecord or deleteRecord, so a second save of
        // the same capture fails.
        if (pcm == null) {
            listener.onRecordFailed("nothing recorded");
            return;
        }
        File wav = new File(saveDir, name + ".wav");
        try (InputStream in = new FileInputStream(pcm);
             DataOutputStream out = new DataOutputStream(new FileOutputStream(wav))) {
            // The whole PCM length goes into the header; the int cast limits it to files under 2
            // GiB, about 18 hours at 32000 bytes per second.
            int size = (int) pcm.length();
            out.writeBytes("RIFF");
            // WAV fields are little-endian while DataOutputStream writes big-endian, hence
            // reverseBytes; the RIFF size is the 36 header bytes after it plus the data, so 32000
            // data bytes give 32036.
            out.writeInt(Integer.reverseBytes(36 + size));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            // The fmt chunk holds PCM format 1, one channel, 16000 samples per second, 32000 bytes
            // per second, and 2-byte frames of 16 bits.
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(RATE));
            out.writeInt(Integer.reverseBytes(RATE * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(size));
            byte[] buffer = new byte[8192];
            // The raw samples are copied unchanged after the header; read returns -1 at end of
            // file, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            listener.onRecordFailed(e.getMessage());
            return;
        }
        // The PCM file is deleted only after a complete write, so a failed save leaves it for
        // another attempt.
        deleteRecord();
        listener.onRecordFinished(wav.getPath());
    }

    /** Drops the current recording's file. */
    public void deleteRecord() {
        if (pcm != null) {
            pcm.delete();
            pcm = null;
        }
    }

    /** Forgets the volume handler and its pending reports. */
    public void reset() {
        // Pending volume messages are removed so none arrives after reset; the listener still gets
        // IDLE even without a handler.
        if (volumeHandler != null) {
            volumeHandler.removeMessages(volumeWhat);
            volumeHandler = null;
        }
        listener.onStateChanged(State.IDLE);
    }

    /** Frees the microphone; the next startRecord takes it again. */
    public void release() {
        // Stops capture and deletes any unsaved PCM; the volume handler and the listener stay set.
        stopRecord();
        deleteRecord();
    }
}
