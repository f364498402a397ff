/*
 * One lazily created MediaPlayer sits behind a process-wide singleton and a small
 * idle/playing/pauseing state machine. play prepares the source asynchronously. onPrepared starts
 * the sound only if the state is still playing, so a pause issued during preparation is honoured.
 * The prepared flag guards every MediaPlayer call that needs a prepared source. stopped() is the
 * common exit: it clears the flags and notifies the Listener. Only one Listener and one Callback
 * are held, so a later setter call replaces the earlier one.
 */
package com.lannezo.robot.phone.facade.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * The one audio player of the app, for chat voice and story tracks. play(url) resumes the paused
 * url and starts any other from its beginning; the MediaPlayer is made again after release().
 */
public class PlayerConstants implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /** playing also covers the wait until the source is prepared. */
    public enum PlayState {
        idle, playing, pauseing
    }

    /** Hears the end of playback: stop(), the end of the source or an error. */
    public interface Listener {
        void onPlayStopped();
    }

    /** Hears the sound start. */
    public interface Callback {
        void onPlayStarted();
    }

    private static PlayerConstants instance;

    private MediaPlayer player;
    /**
     * True only between onPrepared and the next reset, error or release; while false, position,
     * duration, seek and start are not touched.
     */
    private volatile boolean prepared;
    private volatile PlayState state = PlayState.idle;
    /**
     * The url last given to play or setPath; the next play compares against it to choose between
     * resuming and restarting.
     */
    private String path;
    private Listener listener;
    private Callback callback;

    public static synchronized PlayerConstants getInstance(Context context) {
        if (instance == null) {
            instance = new PlayerConstants();
        }
        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void play(String url) {
        if (url == null) {
            return;
        }
        // The resume case. If the source is still preparing, setting playing is enough, because
        // onPrepared will then start it.
        if (state == PlayState.pauseing && url.equals(path)) {
            state = PlayState.playing;
            if (prepared) {
                start();
            }
            return;
        }
        // A different url, or the same one while idle or playing, restarts from zero: play("a")
        // while "a" is playing prepares "a" again.
        path = url;
        prepared = false;
        try {
            if (player == null) {
                player = new MediaPlayer();
                player.setOnPreparedListener(this);
                player.setOnCompletionListener(this);
                player.setOnErrorListener(this);
            } else {
                // reset returns an existing player to the idle state, the only state in which
                // setDataSource is allowed.
                player.reset();
            }
            player.setDataSource(url);
            // The state is set before prepareAsync so that onPrepared finds playing and starts the
            // sound.
            state = PlayState.playing;
            player.prepareAsync();
        } catch (Exception e) {
            // A bad url or state error ends in idle and reaches the Listener as an ordinary stop.
            stopped();
        }
    }

    public void pause() {
        if (state == PlayState.playing) {
            if (prepared) {
                // Before preparation only the state changes; onPrepared then sees pauseing and
                // leaves the player unstarted.
                player.pause();
            }
            state = PlayState.pauseing;
        }
    }

    public void stop() {
        if (state != PlayState.idle) {
            prepared = false;
            // reset drops the source, so the next play of even the same url prepares it again from
            // the start.
            player.reset();
            stopped();
        }
    }

    public void seekTo(int millis) {
        if (prepared) {
            player.seekTo(millis);
        }
    }

    /** In ms; -1 until the source is prepared. */
    public int getDuration() {
        return prepared ? player.getDuration() : -1;
    }

    /** In ms; -1 until the source is prepared. */
    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : -1;
    }

    public boolean isPlaying() {
        return state == PlayState.playing;
    }

    public PlayState getPlayState() {
        return state;
    }

    /**
     * Unlike stop, release does not call the Listener.
     */
    public void release() {
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
        state = PlayState.idle;
    }

    private void start() {
        player.start();
        if (callback != null) {
            callback.onPlayStarted();
        }
    }

    private void stopped() {
        prepared = false;
        state = PlayState.idle;
        if (listener != null) {
            listener.onPlayStopped();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // If the state is no longer playing, the prepared source waits; a play of the same url
        // then starts it at once.
        if (state == PlayState.playing) {
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopped();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion
        // and the Listener hears one stop, not two.
        prepared = false;
        player.reset();
        stopped();
        return true;
    }
}
