/*
 * Fills the eleven view fields of one track row holder from its item view; the holder's
 * constructor runs this bind on itself. Text views, the seek bar and the buttons are cast to their
 * field types, while the play and track layouts stay plain View. unbind nulls all eleven.
 */
package com.lannezo.huiduteacher.story;

import android.view.View;

import butterknife.ButterKnife;

import com.lannezo.teacher.R;

public class AlbumDetailActivity$TrackAdapter$TrackViewHolder$$ViewBinder<T extends AlbumDetailActivity.TrackAdapter.TrackViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each id must be present in the row layout, or findRequiredView fails with the quoted field
    // name; the order of lookups does not change the result.
    view = finder.findRequiredView(source, R.id.track_name, "field 'trackname'");
    target.trackname = finder.castView(view, R.id.track_name, "field 'trackname'");
    view = finder.findRequiredView(source, R.id.track_postion, "field 'tv_position'");
    target.tv_position = finder.castView(view, R.id.track_postion, "field 'tv_position'");
    view = finder.findRequiredView(source, R.id.tv_current_time, "field 'trackcurrent'");
    target.trackcurrent = finder.castView(view, R.id.tv_current_time, "field 'trackcurrent'");
    view = finder.findRequiredView(source, R.id.track_duration, "field 'trackduration'");
    target.trackduration = finder.castView(view, R.id.track_duration, "field 'trackduration'");
    view = finder.findRequiredView(source, R.id.play_layout, "field 'playlayout'");
    target.playlayout = view;
    view = finder.findRequiredView(source, R.id.track_layout, "field 'tracklayout'");
    target.tracklayout = view;
    view = finder.findRequiredView(source, R.id.seek_bar, "field 'seekbar'");
    target.seekbar = finder.castView(view, R.id.seek_bar, "field 'seekbar'");
    view = finder.findRequiredView(source, R.id.tv_total_time, "field 'tvtotal'");
    target.tvtotal = finder.castView(view, R.id.tv_total_time, "field 'tvtotal'");
    view = finder.findRequiredView(source, R.id.img_btn_play, "field 'btnPlayorPause'");
    target.btnPlayorPause = finder.castView(view, R.id.img_btn_play, "field 'btnPlayorPause'");
    view = finder.findRequiredView(source, R.id.track_push, "field 'btnPush'");
    target.btnPush = finder.castView(view, R.id.track_push, "field 'btnPush'");
    view = finder.findRequiredView(source, R.id.track_collection, "field 'btnCollection'");
    target.btnCollection = finder.castView(view, R.id.track_collection, "field 'btnCollection'");
  }

  /**
   * Only fields are cleared here; no listeners are set in this binder, so the adapter's
   * bindViewHolder attaches the row's click and seek listeners on every bind.
   */
  @Override public void unbind(T target) {
    target.trackname = null;
    target.tv_position = null;
    target.trackcurrent = null;
    target.trackduration = null;
    target.playlayout = null;
    target.tracklayout = null;
    target.seekbar = null;
    target.tvtotal = null;
    target.btnPlayorPause = null;
    target.btnPush = null;
    target.btnCollection = null;
  }
}
