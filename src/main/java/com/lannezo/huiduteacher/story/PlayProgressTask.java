/*
 * Samples the shared album player once per timer tick and mirrors its position into one row's seek
 * bar and current-time label. The adapter schedules it every second on its Timer and cancels it
 * when the row is rebound, while the row's seek listener calls setSeeking so ticks leave the bar
 * alone during a drag.
 */
package com.lannezo.huiduteacher.story;

import android.widget.SeekBar;
import android.widget.TextView;

import com.lannezo.b.log.Logger;
import com.lannezo.robot.app.biz.AlbumMangger;
import com.lannezo.robot.phone.facade.ServiceLocator;
import com.lannezo.robot.phone.facade.util.TimeFormatter;

import java.util.TimerTask;

class PlayProgressTask extends TimerTask{

        private final SeekBar seekBar;
        private final AlbumMangger albumManager;
        private final TextView timeView;

        /**
         * While true, run does nothing, so a tick cannot move the thumb under the user's finger.
         */
        boolean seeking;

        public PlayProgressTask(SeekBar seekBar, AlbumMangger albumManager, TextView currentTimeView) {
            this.seekBar= seekBar;
            this.albumManager = albumManager;
            this.timeView = currentTimeView;
        }

        public void setSeeking(boolean seeking){
            this.seeking = seeking;
        }
        @Override
        public void run() {
                if(!seeking && albumManager.getPlayer().isPlaying()){
                    float currentPosition = albumManager.getPlayer().getCurrentPosition();
                    float duration = albumManager.getPlayer().getDuration();
                    // Progress is a percentage: 30000 ms into a 120000 ms track gives 0.25, so the
                    // bar is set to 25.
                    float fraction = currentPosition / duration;
                    if(currentPosition != -1 && duration != -1){
                        seekBar.setProgress((int) (fraction * 100));
                    }
                    Logger.debug("SearchAlbumsAdapter","" + currentPosition + "   " + duration + "   " + fraction * 100);
                    // update the current time label on the UI thread
                    ServiceLocator.getPreferences().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the position again on the UI thread and drops the
                            // milliseconds, so 30500 ms shows as 30 seconds.
                            int seconds = albumManager.getPlayer().getCurrentPosition() / 1000;
                            timeView.setText(TimeFormatter.format(seconds));
                            Logger.debug("SearchAlbumsAdapter", String.valueOf(timeView) + "   " + TimeFormatter.format(seconds));

                        }
                    });


                }
        }
    }
