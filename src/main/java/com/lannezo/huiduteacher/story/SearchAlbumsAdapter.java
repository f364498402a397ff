/*
 * Binds paged search results either as album rows or as single-track rows, chosen by the tab, and
 * drives the shared AlbumMangger player from those rows. Album rows open a detail screen on tap.
 * Track rows show the album's first track, plus a push button when a recommend target exists, and
 * show play controls only for the track whose URL matches the manager's current URL. Taps change
 * that URL and call appendItems(null) to rebind rows, so the visible controls follow it. Each
 * bound track row gets a PlayProgressTask on the adapter's one Timer, and stopPlayback ends the
 * timer and releases the player.
 */
package com.lannezo.huiduteacher.story;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lannezo.b.log.Logger;
import com.lannezo.robot.app.appbean.teacher.MyClassResult;
import com.lannezo.robot.app.biz.AlbumMangger;
import com.lannezo.robot.app.util.PagedListWrapper;
import com.lannezo.robot.phone.facade.ServiceLocator;
import com.lannezo.robot.phone.facade.util.PlayerConstants;
import com.lannezo.robot.phone.facade.util.TimeFormatter;
import com.lannezo.robot.phone.facade.util.ToastUtil;
import com.lannezo.teacher.R;
import com.lannezo.xmlylib.bean.AlbumBean;
import com.lannezo.xmlylib.bean.TrackBean;
import com.lannezo.xmlylib.config.SearchConstants;

import java.util.Timer;

public class SearchAlbumsAdapter extends PagedListWrapper<AlbumBean> {
    /**
     * One Timer shared by every track row: each row's progress task runs on its thread, and
     * cancelling it in stopPlayback stops all of them at once.
     */
    Timer timer = new Timer();
    /**
     * platform stays null until setPlatform gets a non-empty value; tab defaults to the album tab
     * name, which makes rows bind as albums.
     */
    String platform, tab = AlbumMangger.SearchTab.album.name();
    MyClassResult.Recommond recommend;//推送帮助对象
    AlbumMangger albumManager = AlbumMangger.getInstance();
    /**
     * Set on every track-row tap; bindPlayClick clears the current URL on a tap of the playing
     * track only once some row has been tapped before.
     */
    View lastClickedView;

    public SearchAlbumsAdapter(Context context, RecyclerView list, RecyclerView.LayoutManager layoutManager, String tab, MyClassResult.Recommond recommend) {
        super(context, list, layoutManager);
        this.recommend = recommend;
        if(!TextUtils.isEmpty(tab)) this.tab = tab;

    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        //set up a new viewHolder
        View  albumContentView = View.inflate(context, R.layout.album_content, null);
        return new AlbumViewHolder(albumContentView);
    }

    public String getTab(){
        return tab;
    }

    /**
     * Hides the album layout and the play controls first, so a reused holder starts in track mode
     * with no stale controls. Only the album's first track is shown; an album with no tracks
     * leaves the track layout visible but unfilled and only logs an error.
     */
    private void bindTrack(final AlbumViewHolder viewHolder, AlbumBean album) {
        viewHolder.playLayout.setVisibility(View.GONE);
        viewHolder.albumLayout.setVisibility(View.GONE);
        viewHolder.trackLayout.setVisibility(View.VISIBLE);
        if(album != null && album.tracks != null && !album.tracks.isEmpty()){
            Logger.debug("SearchAlbumsAdapter", album.tracks.get(0).toString());
            final TrackBean track = album.tracks.get(0);
            viewHolder.trackDescView.setText(track.getDuration());
            viewHolder.trackNameView.setText(track.getName());
            viewHolder.trackInfoLayout.setTag(track);
            // Play controls appear only on the row whose play URL equals the manager's current
            // URL, so clearing that URL and refreshing hides them on every row.
            viewHolder.playLayout.setVisibility(TextUtils.equals(albumManager.getCurUrl(), track.getPlayUrl()) ? View.VISIBLE : View.GONE);
            // The push button is shown only when there is a recommend target, which is why the
            // click handler can read recommend.groupid.
            viewHolder.pushButton.setVisibility(recommend==null?View.GONE:View.VISIBLE);
            viewHolder.pushButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A track already marked pushed only gets a toast; otherwise the push callback
                    // marks it and refreshes the rows, so later taps take this first branch.
                    if(track.isPushed) ToastUtil.show("已推送此单曲.");
                    else {
                        albumManager.pushTrack(track, null, new AlbumMangger.onPushOkListener() {
                            @Override
                            public void pushOk(TrackBean track) {
                                track.isPushed = true;
                                appendItems(null);
                                ToastUtil.show(String.format("%s即将临时播放此单曲", ServiceLocator.getPreferences().getRobotName()));
                            }
                        }, recommend.groupid);
                    }
                }
            });
            bindPlayClick(viewHolder);
            // Every bind replaces the row's one-second task on the shared timer. The row keeps it
            // in progressTask, so the row's seek listener toggles that task.
            if (viewHolder.progressTask != null) {
                viewHolder.progressTask.cancel();
            }
            PlayProgressTask progressTask = new PlayProgressTask(viewHolder.seekBar, albumManager, viewHolder.currentTimeView);
            // After stopPlayback has cancelled the timer, this call throws IllegalStateException.
            // Track rows must not be bound after that.
            timer.schedule(progressTask, 0, 1000);
            viewHolder.progressTask = progressTask;
            viewHolder.totalTimeView.setText(""+track.getDuration());
        } else{
            Logger.error("SearchAlbumsAdapter", " album is null "+album);
        }
    }

    /**
     * Decides by player state, not by row. If anything is playing, it pauses and then either
     * clears the current URL, when the tapped track is the current one and a row was tapped
     * before, or starts the tapped track. If nothing is playing, a tap on the paused track's own
     * visible controls clears the URL and hides them, and a tap on any other track row starts that
     * track.
     */
    private void bindPlayClick(final AlbumViewHolder viewHolder) {
        viewHolder.trackInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if(albumManager.getPlayer().isPlaying()){
                    //停止当前
                    albumManager.getPlayer().pause();
                    if(lastClickedView != null && tag instanceof TrackBean &&  TextUtils.equals(albumManager.getCurUrl(), ((TrackBean)tag).getPlayUrl())){
                        albumManager.setCurUrl(null);
                    } else if(tag instanceof TrackBean) {
                        TrackBean track = (TrackBean)tag;
                        albumManager.playSound(track.getPlayUrl());
                    }
                    appendItems(null);//refresh
                } else {
                    // pauseing is the manager's paused state; together with this row's visible
                    // play layout it means this row holds the paused track.
                    if(albumManager.getPlayer().getPlayState() == PlayerConstants.PlayState.pauseing &&
                            viewHolder.playLayout.getVisibility() == View.VISIBLE) {
                        albumManager.setCurUrl(null);
                        appendItems(null);//refresh
                        viewHolder.playLayout.setVisibility(View.GONE);
                    } else if(tag instanceof TrackBean){
                        TrackBean track = (TrackBean)tag;
                        albumManager.playSound(track.getPlayUrl());
                        appendItems(null);
                    }
                }
                lastClickedView = v;
            }
        });
    }

    /**
     * Album rows show the title, track count and cover; the album is stored as the layout's tag so
     * the click handler can read it back.
     */
    private void bindAlbum(AlbumViewHolder viewHolder, AlbumBean album) {
        viewHolder.albumLayout.setVisibility(View.VISIBLE);
        viewHolder.trackLayout.setVisibility(View.GONE);
        Logger.debug("SearchAlbumsAdapter", ""+album);
        bindAlbumClick(viewHolder);
        viewHolder.albumNameView.setText(album.getAlbumTitle());
        viewHolder.introView.setText("共 " + album.getTotalSum() + " 首");
        ServiceLocator.getImageLoader(context).load(album.getIcon()).centerCrop().placeholder(R.drawable.ablum_normal).into(viewHolder.albumImage);
        viewHolder.albumLayout.setTag(album);
    }


    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder viewHolder, AlbumBean album) {
        // The tab is read at bind time, so setTab followed by a refresh rebinds every row in the
        // new mode; any tab other than the album name binds rows as tracks.
        if(TextUtils.equals(tab, AlbumMangger.SearchTab.album.name())) {
            Logger.debug("SearchAlbumsAdapter", "will return album viewholder ");
            bindAlbum((AlbumViewHolder) viewHolder, album);
        } else{
            Logger.debug("SearchAlbumsAdapter", "will fill track data "+tab);
            bindTrack((AlbumViewHolder) viewHolder, album);
        }
    }

    public void setTab(String tab) {
        if(!TextUtils.isEmpty(tab)) this.tab = tab;
    }

    private void bindAlbumClick(AlbumViewHolder viewHolder) {
        viewHolder.albumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if(tag instanceof AlbumBean){
                    AlbumBean album = (AlbumBean)tag;
                    album.setIsDoolBaCur(false);
                    // Provider 1 is used only when the platform is the global-search value as a
                    // string. A null or any other platform gives 0.
                    if(TextUtils.equals(platform, String.valueOf(SearchConstants.globalsearch.value))){
                        album.setProvider(1);
                    } else {
                        album.setProvider(0);
                    }
                    AlbumDetailActivity.start(context, album, platform, recommend, false);
                }
            }
        });
    }

    /**
     * Holds both layouts of album_content, and bindViewHolder shows one and hides the other.
     * progressTask is the row's current timer task and is replaced on each track bind.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder{
        //album
        final TextView albumNameView, introView;
        final ImageView albumImage;
        final RelativeLayout albumLayout;


        final RelativeLayout trackLayout;

        //push button
        final ImageView pushButton;

        //misc
        final TextView trackNameView;
        final RelativeLayout trackInfoLayout, playLayout;
        final TextView currentTimeView, trackDescView;
        final ImageButton playButton;
        final SeekBar seekBar;
        final TextView totalTimeView;
        private PlayProgressTask progressTask;

        /**
         * Toggles the shared player, not only this row. If it is playing, it pauses and shows the
         * play icon; otherwise it plays the manager's current URL and shows the pause icon.
         */
        View.OnClickListener playClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean playing = albumManager.getPlayer().isPlaying();
                ImageButton button = (ImageButton)v;
                if (playing) {
                    button.setImageResource(R.drawable.btn_playablum_play);
                    albumManager.getPlayer().pause();
                } else {
                    button.setImageResource(R.drawable.btn_playablum_pause);
                    albumManager.getPlayer().play(albumManager.getCurUrl());
                }
            }
        };

        public AlbumViewHolder(View itemView) {
            super(itemView);
            //album
            albumNameView = (TextView) itemView.findViewById(R.id.adlumname);
            introView = (TextView) itemView.findViewById(R.id.intro);
            albumImage = (ImageView) itemView.findViewById(R.id.image_album);

            albumLayout = (RelativeLayout) itemView.findViewById(R.id.rl_album);

            //track
            trackLayout = (RelativeLayout) itemView.findViewById(R.id.track_layout);
            pushButton = (ImageView) itemView.findViewById(R.id.imbtn_push);
            trackNameView = (TextView) itemView.findViewById(R.id.track_name);
            trackInfoLayout = (RelativeLayout) itemView.findViewById(R.id.track_info_layout);
            playLayout = (RelativeLayout) itemView.findViewById(R.id.play_layout);
            trackDescView = (TextView) itemView.findViewById(R.id.tv_track_desc);
            currentTimeView = (TextView) itemView.findViewById(R.id.tv_current_time);
            playButton = (ImageButton) itemView.findViewById(R.id.img_btn_play);
            seekBar = (SeekBar) itemView.findViewById(R.id.seek_bar);
            totalTimeView = (TextView) itemView.findViewById(R.id.tv_total_time);
            // Each holder creation initialises the shared manager with the adapter's context
            // before the row's controls are wired.
            albumManager.init(context, "YOUR_APP_ID");
            bindControls();
        }

        private void bindControls() {
            itemView.findViewById(R.id.img_btn_play).setOnClickListener(playClickListener);
            seekBar.setOnSeekBarChangeListener(new ProgressSeekListener());
        }

        //seekbar drag listener
        public class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
            @Override
            public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
                ServiceLocator.getPreferences().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Converts the bar's percentage back to seconds for the label: 25 on a
                        // 120000 ms track gives 25/100*120000/1000 = 30.
                        int seconds = (int)(seekBar.getProgress() / 100f * albumManager.getPlayer().getDuration() / 1000f);
                        currentTimeView.setText(TimeFormatter.format(seconds));
                    }
                });
            }


            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the row's progress task from moving the bar while the user drags; this
                // depends on a track bind having set progressTask.
                progressTask.setSeeking(true);
            }


            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks to the same fraction of the duration in milliseconds, so 25 on a 120000 ms
                // track gives 30000 ms, and then lets ticks resume.
                float percent = seekBar.getProgress();
                albumManager.getPlayer().seekTo((int)(percent/100 * albumManager.getPlayer().getDuration()));
                progressTask.setSeeking(false);
            }
        }
    }

    /**
     * Cancels the shared timer so no row task runs again and clears the current URL so no row
     * shows play controls. It then pauses if needed and releases the player.
     */
    public void stopPlayback() {
        timer.cancel();
        albumManager.setCurUrl(null);
        if(albumManager.getPlayer().isPlaying()){
            albumManager.getPlayer().pause();
        }
        albumManager.getPlayer().release();
    }

    public void setPlatform(String platform) {
        // An empty platform keeps the previous one.
        if(!TextUtils.isEmpty(platform))this.platform = platform;
    }
}
