/*
 * Reads an album, a numeric source type, a collect flag and an optional class recommendation from
 * the launching intent, then builds a paged track list whose load listener calls loadData.
 * loadData picks among an XMLY server list, the XMLY SDK, a collected-only list and the full
 * server list, and each reply appends a page to TrackAdapter. Each row bind reads the shared
 * albumManager's player and current URL to decide which row shows play controls and whether it
 * needs a progress task on the single timer. Collect, uncollect and push clicks go through
 * onCollectClick, toggleTrackCollection and setPushClick.
 */
package com.lannezo.huiduteacher.story;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lannezo.b.log.Logger;
import com.lannezo.huiduteacher.base.BaseActivity;
import com.lannezo.huiduteacher.dialog.LoadingDialog;
import com.lannezo.huiduteacher.im.ChatManager;
import com.lannezo.robot.app.appbean.account.TeacherPushStoryMsg;
import com.lannezo.robot.app.appbean.album.FavTrackList;
import com.lannezo.robot.app.appbean.base.Response;
import com.lannezo.robot.app.appbean.teacher.MyClassResult;
import com.lannezo.robot.app.biz.AlbumMangger;
import com.lannezo.robot.app.util.PagedListWrapper;
import com.lannezo.robot.phone.facade.util.PlayerConstants;
import com.lannezo.robot.phone.facade.util.TimeFormatter;
import com.lannezo.robot.phone.facade.util.ToastUtil;
import com.lannezo.robot.phone.facade.util.AppDataUtil;
import com.lannezo.robot.phone.facade.ServiceLocator;
import com.lannezo.robot.phone.facade.ServiceLocator.SimpleTaskCallback;
import com.lannezo.teacher.R;
import com.lannezo.xmlylib.callback.AlbumCallback;
import com.lannezo.xmlylib.bean.AlbumBean;
import com.lannezo.xmlylib.bean.MyTrackList;
import com.lannezo.xmlylib.bean.TrackBean;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Album screen: pages the album's tracks into a list, plays a track inline in its row, and lets
 * the teacher collect, uncollect or push a track to a class. In collect mode, uncollected track
 * ids are queued in uncollectIds and only sent to the server from onDestroy.
 */
public class AlbumDetailActivity extends BaseActivity implements AlbumCallback {


    @Bind(R.id.ablum_cover)
    View ablumcover;


    @Bind(R.id.img_ablum)
    ImageView img_ablum;

    @Bind(R.id.iv_right)
    ImageView rightIcon;

    @Bind(R.id.tv_ablum_name)
    TextView tv_ablum_name;

    @Bind(R.id.tb_ablum_desc)
    TextView tb_ablum_desc;

    @Bind(R.id.tv_titlebar_title)
    TextView tvTitleName;

    @Bind(R.id.rv_msg_container)
    RecyclerView rvAdlumContainer;

    /**
     * Numeric source code kept as a string. bindViewHolder parses it and treats values below 900
     * as already collected, and handleCollection turns it into a key with getKeyByID. A
     * non-numeric value makes Integer.parseInt throw.
     */
    String sourceType;

    /**
     * True when the screen lists only collected tracks; removals then change the list locally and
     * are batched in uncollectIds.
     */
    boolean collectMode;

    /**
     * Class the teacher may push tracks to; when null the push button is hidden and its click does
     * nothing.
     */
    MyClassResult.Recommond recommend;

    String albumKey;

    AlbumBean album;
    AlbumMangger albumManager;

    /**
     * One timer serves every row. Each bind cancels the row's repeating task and, while playback
     * runs, schedules a new one; onDestroy cancels the timer.
     */
    Timer progressTimer = new Timer();
    TrackAdapter adapter;

    /**
     * Set at the start of onDestroy so that a late deleteCollection success does not call finish
     * on an activity already being destroyed.
     */
    private boolean destroyed = false;
    private boolean reserved = false;

    /**
     * Starts true; fetchXmlyTracks clears it for good when the server returns no track list. After
     * that, loading uses the SDK's getTracks and single-track collection is refused.
     */
    private boolean useXmlyPaging = true;

    /**
     * Server lookup of one page of this album's tracks for the current source type; the XMLY
     * paging path uses it with its own callback.
     */
    private void fetchTracks(int page, int count, SimpleTaskCallback<Response<FavTrackList>> trackCallback) {
        albumManager.getTrackFromServer(sourceType, album.getAlbumID(), page, count, trackCallback);
    }

    /**
     * Packs the album, source type and collect flag into the intent for initData to read. The
     * recommendation is optional: when null it is not stored, which leaves push disabled.
     */
    public static void start(Context context, AlbumBean album, String sourceType, MyClassResult.Recommond recommond, boolean isCollect) {
        Intent intent = new Intent(context, AlbumDetailActivity.class);
        AppDataUtil.putAlbum(intent, album);
        AppDataUtil.putSourceType(intent, sourceType);
        AppDataUtil.putCollectMode(intent, isCollect);
        if (recommond != null)
            AppDataUtil.putRecommond(intent, recommond);
        context.startActivity(intent);
    }

    /**
     * Row binding for the track list on top of PagedListWrapper's paging. Rows read shared state
     * from albumManager's player and current URL, and each change to that state in this class is
     * followed by appendItems(null).
     */
    class TrackAdapter extends PagedListWrapper<TrackBean> {

        public TrackAdapter(Context context, RecyclerView rv, RecyclerView.LayoutManager layoutManager) {
            super(context, rv, layoutManager);
        }

        /**
         * Row last tapped; while it is null, a tap during playback always switches to the tapped
         * track rather than stopping.
         */
        View lastClickedView;

        /**
         * True while the user drags a seek bar; the progress task skips its updates then, so it
         * does not move the thumb under the finger.
         */
        private boolean isSeeking = false;

        /**
         * A row tap has three outcomes. While playing, the player pauses; tapping the current
         * track's row again (after an earlier tap) clears the current URL, and any other row
         * passes its own URL to playSound. While paused with this row expanded, the URL is cleared
         * and the row collapsed at once. Otherwise the tapped track starts. Example: A is playing
         * and the user taps A again, so A pauses, the URL becomes null and A collapses; tapping B
         * instead pauses A and plays B.
         */
        private void bindTrackClick(final TrackViewHolder holder, final TrackBean track) {
            holder.tracklayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (albumManager.getPlayer().isPlaying()) {
                        albumManager.getPlayer().pause();
                        if (lastClickedView != null && TextUtils.equals(albumManager.getCurUrl(), track.getPlayUrl())) {
                            albumManager.setCurUrl(null);
                        } else {
                            albumManager.playSound(track.getPlayUrl());
                        }
                        appendItems(null);
                    } else if (albumManager.getPlayer().getPlayState() == PlayerConstants.PlayState.pauseing && holder.playlayout.getVisibility() == View.VISIBLE) {
                        albumManager.setCurUrl(null);
                        appendItems(null);
                        holder.playlayout.setVisibility(View.GONE);
                    } else {
                        albumManager.playSound(track.getPlayUrl());
                        appendItems(null);
                    }
                    lastClickedView = view;

                }
            });

        }

        /**
         * Seek listener for one row. Progress runs 0 to 100 as a percentage of the player's
         * duration in milliseconds, and timeView is that row's current-time label.
         */
        class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
            TextView timeView;

            public ProgressSeekListener(TextView timeView) {
                this.timeView = timeView;
            }

            @Override
            public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
                ServiceLocator.getPreferences().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the time under the thumb in whole seconds: progress 50 on a 200000
                        // ms track gives 0.5 × 200000 / 1000 = 100. The label update is posted to
                        // the UI thread, because this callback can also fire when the timer task
                        // sets progress from its own thread.
                        int currentPosition = (int) ((seekBar.getProgress() / 100.0f) * albumManager.getPlayer().getDuration() / 1000);
                        timeView.setText(TimeFormatter.format(currentPosition));
                    }
                });

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only when the drag ends, converting the percentage to milliseconds:
                // progress 25 on a 240000 ms track seeks to 60000. isSeeking is cleared afterwards
                // so the timer task resumes.
                float percent = seekBar.getProgress();
                int time = (int) ((percent / 100.0f) * albumManager.getPlayer().getDuration());
                albumManager.getPlayer().seekTo(time);
                isSeeking = false;
            }
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return new TrackViewHolder(View.inflate(context, R.layout.track_content, null));
        }

        @Override
        protected void bindViewHolder(final RecyclerView.ViewHolder holder, TrackBean data) {
            // A null item is only logged, and the row keeps whatever it showed before.
            if (data == null) {
                Logger.error("AlbumDetailActivity", holder.getAdapterPosition() + "pos");
                return;
            }
            // Stamps the album id onto the track, because the push message reads
            // track.getAlbumID().
            data.setAlbumID(album.getAlbumID());
            final TrackViewHolder viewHolder = (TrackViewHolder) holder;
            // Source types below 900 mark every track collected and show the collected icon. For
            // other types the icon follows the track's own flag.
            if (Integer.parseInt(sourceType) < 900) {
                data.iscollected = true;
                viewHolder.btnCollection.setImageResource(R.drawable.track_collected);

            } else
                viewHolder.btnCollection.setImageResource(data.iscollected ? R.drawable.track_collected : R.drawable.track_collection);

            // The current track's name scrolls as a marquee and other names are cut in the middle.
            // A marquee only runs while the view is selected, which is set further down from the
            // play layout's visibility.
            if (TextUtils.equals(data.getPlayUrl(), albumManager.getCurUrl())) {
                viewHolder.trackname.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            } else {
                viewHolder.trackname.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            }
            data.setPos(viewHolder.getAdapterPosition());
            // Click listeners are set again on each bind, so a recycled row acts on the track it
            // now shows and not on the one it showed before.
            bindTrackClick(viewHolder, data);
            setCollectClick(data, viewHolder);
            if (recommend == null) {
                viewHolder.btnPush.setVisibility(View.INVISIBLE);
            } else
                viewHolder.btnPush.setVisibility(View.VISIBLE);
            viewHolder.btnPush.setImageResource(R.drawable.track_push);
            // Only rows whose play URL matches the current URL show the play controls.
            viewHolder.playlayout.setVisibility(TextUtils.equals(albumManager.getCurUrl(), data.getPlayUrl()) ? View.VISIBLE : View.GONE);
            if (viewHolder.playlayout.getVisibility() == View.VISIBLE) {
                viewHolder.trackname.setSelected(true);
            } else {
                viewHolder.trackname.setSelected(false);
            }
            viewHolder.trackname.setText(data.getName());

            viewHolder.trackduration.setText("时长 : " + data.getDuration());
            // Positions are shown counting from 1: the int sum is taken before the string join, so
            // position 0 shows as "1 .".
            viewHolder.tv_position.setText(holder.getAdapterPosition() + 1 + " .");
            viewHolder.tvtotal.setText(data.getDuration());
            viewHolder.seekbar.setOnSeekBarChangeListener(new ProgressSeekListener(viewHolder.trackcurrent));
            viewHolder.btnPlayorPause.setOnClickListener(new PlayPauseClickListener());
            setPushClick(viewHolder, data);
            // Without this step, a recycled holder would keep its old task writing into views that
            // now show another track.
            if (viewHolder.progressTask != null) {
                viewHolder.progressTask.cancel();
            }
            // A row bound while paused gets no task, so its bar stays put until the row is bound
            // again during playback.
            if (albumManager.getPlayer().isPlaying()) {
                final TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        if (!isSeeking) {
                            // Progress is position over duration as a percentage: 30000 ms of
                            // 120000 ms gives 0.25, which is shown as 25.
                            float currentPosition = albumManager.getPlayer().getCurrentPosition();
                            float totalduration = albumManager.getPlayer().getDuration();
                            float percent = currentPosition / totalduration;
                            // The bar is updated only when neither position nor duration is -1.
                            if (currentPosition != -1 && totalduration != -1) {
                                viewHolder.seekbar.setProgress((int) (100 * percent));
                            }
                            // The label is posted to the UI thread and reads the position again,
                            // showing whole seconds: 65400 ms shows as 65.
                            ServiceLocator.getPreferences().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    int curSecond = albumManager.getPlayer().getCurrentPosition() / 1000;
                                    viewHolder.trackcurrent.setText(TimeFormatter.format(curSecond));
                                }
                            });
                        }
                    }
                };
                // The task runs at once and then every 1000 ms on the shared timer's thread.
                progressTimer.schedule(task, 0, 1000);
                viewHolder.progressTask = task;
            }
        }

        /**
         * Play/pause button of the expanded row. It switches the icon to the action now offered
         * and either pauses or resumes the current URL, without calling appendItems.
         */
        class PlayPauseClickListener implements View.OnClickListener {

            @Override
            public void onClick(View view) {
                boolean isplaying = albumManager.getPlayer().isPlaying();
                ImageButton playbutton = (ImageButton) view;
                if (isplaying) {
                    playbutton.setImageResource(R.drawable.btn_playablum_play);
                    albumManager.getPlayer().pause();
                } else {
                    playbutton.setImageResource(R.drawable.btn_playablum_pause);
                    albumManager.getPlayer().play(albumManager.getCurUrl());
                }
            }
        }

        /**
         * Row views plus the progress task that the row's last bind scheduled, if any; ButterKnife
         * fills the fields in the constructor.
         */
        public class TrackViewHolder extends RecyclerView.ViewHolder {

            @Bind(R.id.track_name)
            TextView trackname;
            @Bind(R.id.track_postion)
            TextView tv_position;
            @Bind(R.id.tv_current_time)
            TextView trackcurrent;
            @Bind(R.id.track_duration)
            TextView trackduration;
            @Bind(R.id.play_layout)
            View playlayout;
            @Bind(R.id.track_layout)
            View tracklayout;
            @Bind(R.id.seek_bar)
            SeekBar seekbar;
            @Bind(R.id.tv_total_time)
            TextView tvtotal;
            @Bind(R.id.img_btn_play)
            ImageButton btnPlayorPause;
            @Bind(R.id.track_push)
            ImageView btnPush;
            @Bind(R.id.track_collection)
            ImageView btnCollection;
            TimerTask progressTask;

            public TrackViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }

    }

    /**
     * Acts only in collect mode. It drops the row locally, and when the list becomes empty it
     * shows a toast and closes the screen. The server learns of the removal later through
     * uncollectIds.
     */
    private void removeCollectedItem(TrackAdapter.TrackViewHolder holder) {
        if (holder == null || !collectMode) {
            return;
        }

        adapter.removeItem(holder.getAdapterPosition());
        adapter.getDataAdapter().notifyItemRemoved(holder.getAdapterPosition());
        adapter.appendItems(null);
        if (adapter.getDataAdapter().getItemCount() == 0) {
            ToastUtil.showToast("此专辑没有收藏的单曲了..");
            finish();
        }
    }

    /**
     * Asks for confirmation naming the recommended class. It then builds a TeacherPushStoryMsg
     * from the album, the track, the logged-in user's image, nickname and id, and the class's
     * name, image and id, and pushes it to the class group. On success it shows a toast with the
     * robot's name and records the message in ChatManager under the same group id. Cancelling does
     * nothing, and with no recommend the click is ignored.
     */
    private void setPushClick(final TrackAdapter.TrackViewHolder trackViewHolder, final TrackBean track) {
        trackViewHolder.btnPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (recommend != null) {

                    ToastUtil.showConfirmDialog(AlbumDetailActivity.this, "确定要推送这个单曲到" + recommend.name + "吗?", "提示", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final TeacherPushStoryMsg msg = new TeacherPushStoryMsg(AlbumMangger.AlbumType.Story.key, track.getAlbumID(), track.getId(), album.getAlbumTitle(), album.getIcon(),
                                    track.getName(), track.getPlayUrl(), ServiceLocator.getPreferences().getUserMsg().image,
                                    ServiceLocator.getPreferences().getUserMsg().nickname, ServiceLocator.getPreferences().getUserMsg().userid + "", recommend.name, recommend.image, recommend.classid);

                            albumManager.pushTrack(track, msg, new AlbumMangger.onPushOkListener() {

                                @Override
                                public void pushOk(TrackBean track) {
                                    ToastUtil.showToast(String.format("%s即将临时播放此单曲", ServiceLocator.getPreferences().getRobotName()));
                                    ChatManager.getInstance().addPushStory(msg, recommend.groupid);
                                }

                            }, recommend.groupid);

                        }
                    }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, "确定", "取消", true);

                }

            }
        });
    }

    /**
     * Track ids, each followed by a comma: removing tracks 12 and then 34 leaves "12,34,".
     * handleCollection appends to it, and deleteCollection sends the whole string as it stands.
     */
    StringBuffer uncollectIds = new StringBuffer();

    /**
     * Sends every queued id in one delCollection call. On success: an empty queue with deleteAll
     * shows a toast; collect mode with no holder and deleteAll closes the screen unless it is
     * already destroyed; non-collect deleteAll sets collectionChanged. appendItems(null) runs
     * after any server reply, failed or not, while a transport failure only shows a toast.
     */
    private void deleteCollection(final TrackAdapter.TrackViewHolder holder, String key, final boolean deleteAll) {

        Logger.debug("AlbumDetailActivity", "delCollectInner  " + uncollectIds);
        albumManager.delCollection(album.getAlbumID(), uncollectIds.toString(), "0", new SimpleTaskCallback<Response>() {

            @Override
            public void taskOk(String url, Response response) {
                if (response.isSuccess()) {
                    if (TextUtils.isEmpty(uncollectIds.toString()) && deleteAll)
                        ToastUtil.showToast("成功取消收藏此专辑");
                    Logger.debug("AlbumDetailActivity", "isCollectType :" + collectMode + "deleteAll :" + deleteAll);
                    if (collectMode && holder == null && deleteAll){
                        if(!destroyed)
                            finish();
                    }else if(!collectMode && deleteAll){
                        collectionChanged=true;
                    }
                } else {
                    ToastUtil.showToast("取消收藏失败，" + response.desc);
                }
                adapter.appendItems(null);
            }

            @Override
            public void taskFail(String tag, int reqId, Object errorMsg) {
                ToastUtil.showToast("取消收藏失败，" + errorMsg);
            }
        });
    }

    /**
     * Collects a track, or the whole album when track is null. XMLY albums send 1 with their icon
     * and total count; other albums send 0, an empty icon and 0. On success the track is flagged
     * as collected and collectionChanged is cleared. When the album itself is collected in collect
     * mode, the list is cleared and reloaded from page 0 with 20 items, whether or not the request
     * succeeded.
     */
    private void addCollection(final TrackBean track) {
        LoadingDialog.getInstance().show(this, false);
        albumManager.collectData("0", "故事", album.getAlbumID(), album.getAlbumTitle(), album.isXmlyProvider() ? 1 : 0, album.isXmlyProvider() ? album.getIcon() : ""
                , album.isXmlyProvider() ? album.getTotalSum() : 0, track, new SimpleTaskCallback<Response>() {

                    @Override
                    public void taskOk(String url, Response response) {
                        LoadingDialog.getInstance().dismiss();
                        if (response.isSuccess()) {
                            if (track != null)
                                track.iscollected = true;
                            collectionChanged = false;
                            adapter.appendItems(null);
                        } else
                            ToastUtil.showToast("收藏失败，" + response.desc);

                        if (track == null && collectMode) {
                            adapter.clearItems();
                            loadData(0, 20);
                        }
                    }

                    @Override
                    public void taskFail(String tag, int reqId, Object errorMsg) {
                        LoadingDialog.getInstance().dismiss();
                        ToastUtil.showToast("收藏失败，" + errorMsg);
                    }
                });
    }

    /**
     * The title marquee needs the view to be focusable in order to scroll. The right icon becomes
     * the album collect button. The load listener receives (pageSize, page) and passes them to
     * loadData in (page, pageSize) order.
     */
    private void setupViews() {
        tvTitleName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tvTitleName.setMarqueeRepeatLimit(1);
        tvTitleName.setFocusable(true);
        tvTitleName.setFocusableInTouchMode(true);
        ablumcover.setVisibility(View.VISIBLE);
        tvTitleName.setText("专辑");
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setImageResource(R.drawable.track_collection);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvAdlumContainer.setLayoutManager(linearLayoutManager);
        adapter = new TrackAdapter(this, rvAdlumContainer, linearLayoutManager);
        adapter.setOnLoadListener(new PagedListWrapper.OnLoadNextPageListener() {
            @Override
            public void onLoadMore(int pageSize, int page) {
                //page start from 0
                Logger.debug("RecyclerViewWraper", "page" + page);
                loadData(page, pageSize);
            }
        });
    }

    /**
     * Set after an album removal outside collect mode, and cleared after any successful collect.
     */
    boolean collectionChanged = false;


    /**
     * Handles three cases. A track outside collect mode is refused with a toast. A track in
     * collect mode is stopped if playing, its row is removed and its id is queued, with no request
     * yet. With no track, the queue is sent only when deleteAll is set, or in collect mode with
     * ids pending. Example from onDestroy: collect mode with "12," queued sends the request;
     * non-collect mode passes the outer test but fails the inner one, so nothing is sent.
     */
    private void handleCollection(TrackBean track, TrackAdapter.TrackViewHolder holder, boolean deleteAll) {
        if (track != null && !collectMode) {
            ToastUtil.showToast("请到收藏列表取消收藏单曲");
        } else if (track != null && collectMode) {
            stopIfPlaying(track);
            removeCollectedItem(holder);
            uncollectIds.append(track.getId() + ",");

        } else if (!collectMode || deleteAll || !TextUtils.isEmpty(uncollectIds.toString())) {
            if (collectMode || deleteAll) {
                // In collect mode with an empty albumKey, the key is derived from the numeric
                // source type; otherwise albumKey is passed.
                deleteCollection(holder, collectMode && TextUtils.isEmpty(albumKey) ? AlbumMangger.getKeyByID(Integer.parseInt(sourceType)) : albumKey, deleteAll);
            }

        }
    }

    /**
     * Chooses the track source. XMLY albums use the server list until it returns none, then the
     * SDK with a 1-based page (page 0 asks for page 1), whose results arrive in getOK. Other
     * albums list either only collected tracks or all server tracks, depending on the mode.
     */
    private void loadData(int page, int pageSize) {
        Logger.debug("AlbumDetailActivity", "getData");
        if (album.isXmlyProvider()) {
            if (useXmlyPaging)
                fetchXmlyTracks(page, pageSize);
            else
                albumManager.getTracks(album.getAlbumID(), page + 1, pageSize, this);
        } else {
            if (collectMode)
                fetchCollectedTracks(page, pageSize);
            else
                fetchServerTracks(page, pageSize);
        }
    }

    /**
     * Stops the player only when the given track's URL is the current one.
     */
    private void stopIfPlaying(TrackBean track) {
        if (TextUtils.equals(albumManager.getCurUrl(), track.getPlayUrl())) {
            albumManager.getPlayer().stop();
        }
    }

    /**
     * Callback for the full server list. The cover is filled from the reply's image only when the
     * album has no icon of its own. A null result calls setLoadEnd(false), and a failure reply
     * shows a toast and resets the load state.
     */
    SimpleTaskCallback<Response<FavTrackList>> trackCallback = new SimpleTaskCallback<Response<FavTrackList>>() {

        @Override
        public void taskOk(String url, Response<FavTrackList> response) {
            LoadingDialog.getInstance().dismiss();
            if (response.isSuccess()) {
                FavTrackList ablumTracks = response.result;
                if (ablumTracks != null) {
                    if (TextUtils.isEmpty(album.getIcon()))
                        ServiceLocator.getImageLoader(AlbumDetailActivity.this).load(ablumTracks.image).centerCrop().placeholder(R.drawable.ablum_normal).into(img_ablum);
                    List<TrackBean> tracks = ablumTracks.storys;
                    adapter.appendPage(tracks);
                } else {
                    adapter.setLoadEnd(false);
                }
            } else {
                ToastUtil.showToast("" + response.desc);
                adapter.resetLoadState();
            }
        }

        @Override
        public void taskFail(String url, int reqId, Object errorMsg) {
            LoadingDialog.getInstance().dismiss();
            ToastUtil.showToast("" + errorMsg);
        }
    };

    private void setCollectClick(final TrackBean track, final TrackAdapter.TrackViewHolder holder) {
        holder.btnCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCollectClick(track, holder);
            }
        });
    }

    /**
     * Works like trackCallback, except that a successful reply with no result switches this
     * activity to SDK paging for good and fetches the same page there as page + 1.
     */
    private void fetchXmlyTracks(final int page, final int pageSize) {
        fetchTracks(page, pageSize, new SimpleTaskCallback<Response<FavTrackList>>() {

            @Override
            public void taskOk(String url, Response<FavTrackList> response) {
                LoadingDialog.getInstance().dismiss();
                if (response.isSuccess()) {
                    FavTrackList ablumTracks = response.result;
                    if (ablumTracks != null) {
                        if (TextUtils.isEmpty(album.getIcon()))
                            ServiceLocator.getImageLoader(AlbumDetailActivity.this).load(ablumTracks.image).centerCrop().placeholder(R.drawable.ablum_normal).into(img_ablum);
                        List<TrackBean> tracks = ablumTracks.storys;
                        adapter.appendPage(tracks);
                    } else {
                        useXmlyPaging = false;
                        albumManager.getTracks(album.getAlbumID(), page + 1, pageSize, AlbumDetailActivity.this);
                    }
                } else {
                    ToastUtil.showToast("" + response.desc);
                    adapter.resetLoadState();
                }
            }

            @Override
            public void taskFail(String url, int reqId, Object errorMsg) {
                LoadingDialog.getInstance().dismiss();
                ToastUtil.showToast("" + errorMsg);
            }
        });
    }


    /**
     * Refuses single-track collection once the SDK path is in use; the album-level click (null
     * track) still goes through. Every other case ends in toggleTrackCollection.
     */
    private void onCollectClick(TrackBean track, TrackAdapter.TrackViewHolder holder) {
        if (!useXmlyPaging && track != null) {
            ToastUtil.showToast("该专辑暂时不支持单曲收藏");
        } else if (track != null && track.iscollected) {//单曲切换
            toggleTrackCollection(track, holder);
        } else if (collectMode) {
            toggleTrackCollection(track, holder);
        } else {
            toggleTrackCollection(track, holder);
        }
    }

    private void fetchServerTracks(int page, int pageSize) {
        albumManager.getTrackFromServer(sourceType, album.getAlbumID(), page, pageSize, trackCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // albumManager must be set before initData, which calls its getPlayer, and views must be
        // bound first because initData writes the header. initData also sets album and sourceType,
        // which loadData reads when the adapter built in setupViews asks for pages.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_dubacontent);
        ButterKnife.bind(this);
        albumManager = AlbumMangger.getInstance();
        initData();
        setupViews();// 初始化UI
    }

    public void initData() {
        AlbumMangger.getInstance().regCallStopPlay(this, albumManager.getPlayer());
        album = (AlbumBean) AppDataUtil.getAlbum(this);
        recommend = (MyClassResult.Recommond) AppDataUtil.getRecommond(this);
        sourceType = AppDataUtil.getSourceType(this);
        collectMode = AppDataUtil.getCollectMode(this);
        // Without an album, neither the loading dialog nor the header is set.
        if (album != null) {
            LoadingDialog.getInstance().show(this);
            // An album without an icon keeps what the layout shows until a track page reply
            // supplies an image.
            if (!TextUtils.isEmpty(album.getIcon()))
                ServiceLocator.getImageLoader(this).load(album.getIcon()).centerCrop().placeholder(R.drawable.ablum_normal).into(img_ablum);
            tv_ablum_name.setText(album.getAlbumTitle());
            tb_ablum_desc.setText(album.getAlbumDesc());
        }
    }

    /**
     * Album-level collect: a null track makes toggleTrackCollection call addCollection(null).
     */
    @OnClick(R.id.iv_right)
    public void goCollection() {
        onCollectClick(null, null);
    }

    /**
     * Collected-only list. Unlike trackCallback, a null result resets the load state instead of
     * ending it.
     */
    public void fetchCollectedTracks(int page, int pageSize) {
        albumManager.getTrackByCollectedFromServer(sourceType, album.getAlbumID(), page, pageSize, new SimpleTaskCallback<Response<FavTrackList>>() {

            @Override
            public void taskOk(String url, Response<FavTrackList> response) {
                LoadingDialog.getInstance().dismiss();
                if (response.isSuccess()) {
                    FavTrackList result = response.result;
                    if (result != null) {
                        List<TrackBean> tracks = result.storys;
                        adapter.appendPage(tracks);
                    } else {
                        adapter.resetLoadState();
                    }
                } else {
                    ToastUtil.showToast("" + response.desc);
                    adapter.resetLoadState();
                }
            }

            @Override
            public void taskFail(String url, int reqId, Object errorMsg) {
                LoadingDialog.getInstance().dismiss();
                ToastUtil.showToast("" + errorMsg);
            }
        });
    }

    /**
     * A collected track goes to handleCollection for removal. An uncollected track, or null for
     * the album, is collected.
     */
    public void toggleTrackCollection(TrackBean track, TrackAdapter.TrackViewHolder holder) {
        if (track != null && track.iscollected) {
            handleCollection(track, holder, false);
        } else {
            addCollection(track);
        }
    }

    @OnClick(R.id.iv_titlebar_back)
    public void back() {
        // Playback is stopped before the screen closes, so audio does not go on after it.
        if (albumManager != null && albumManager.getPlayer() != null)
            albumManager.getPlayer().stop();

        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key goes through back() so that it also stops playback, and the key is
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Raised before the flush below, so that its reply cannot call finish a second time.
        destroyed = true;
        // In collect mode this sends the queue only if it holds ids; outside collect mode nothing
        // is sent, as the no-track case of handleCollection shows.
        handleCollection(null, null, false);
        ButterKnife.unbind(this);
        if (albumManager != null && albumManager.getPlayer() != null) {
            // albumManager is the shared instance, so the current URL is cleared for whichever
            // screen uses it next, and then the player is released.
            albumManager.setCurUrl(null);
            albumManager.getPlayer().release();
        }
        if (progressTimer != null)
            progressTimer.cancel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops playback.
        if (albumManager != null && albumManager.getPlayer() != null) {
            albumManager.getPlayer().stop();
        }

    }

    @Override
    public void getOK(Object result) {
        LoadingDialog.getInstance().dismiss();
        if (result instanceof MyTrackList) {
            adapter.appendPage(((MyTrackList) result).getTracks());
        }
    }

    @Override
    public void getFail(int reason, String tips) {
        LoadingDialog.getInstance().dismiss();

    }
}
