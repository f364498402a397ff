/*
 * Binds the eight views of a swipeable favourite row into its holder. The two section containers
 * stay plain views, and the rest are cast to ImageView or TextView as declared; unbind sets all
 * eight back to null.
 */
package com.lannezo.huiduteacher.story;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.lannezo.teacher.R;

public class CollectionContentActivity$CollectionAdapter$AlbumViewHolder$$ViewBinder<T extends CollectionContentActivity.CollectionAdapter.AlbumViewHolder> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.track_layout, "field 'trackLayout'");
    target.trackLayout = view;
    view = finder.findRequiredView(source, R.id.rl_album, "field 'albumLayout'");
    target.albumLayout = view;
    view = finder.findRequiredView(source, R.id.image_album, "field 'albbumImage'");
    target.albbumImage = finder.castView(view, R.id.image_album, "field 'albbumImage'");
    view = finder.findRequiredView(source, R.id.adlumname, "field 'albumName'");
    target.albumName = finder.castView(view, R.id.adlumname, "field 'albumName'");
    view = finder.findRequiredView(source, R.id.intro, "field 'intro'");
    target.intro = finder.castView(view, R.id.intro, "field 'intro'");
    // Each lookup throws if the row layout lacks the id. The delete icon, delete label and playing
    // marker must therefore all exist in the swipe row layout, even though the adapter attaches a
    // listener only to the delete icon.
    view = finder.findRequiredView(source, R.id.iv_delete, "field 'ivDelete'");
    target.ivDelete = finder.castView(view, R.id.iv_delete, "field 'ivDelete'");
    view = finder.findRequiredView(source, R.id.tv_delete, "field 'tvDelete'");
    target.tvDelete = finder.castView(view, R.id.tv_delete, "field 'tvDelete'");
    view = finder.findRequiredView(source, R.id.iv_playing_now, "field 'playingNow'");
    target.playingNow = finder.castView(view, R.id.iv_playing_now, "field 'playingNow'");
  }

  @Override public void unbind(T target) {
    target.trackLayout = null;
    target.albumLayout = null;
    target.albbumImage = null;
    target.albumName = null;
    target.intro = null;
    target.ivDelete = null;
    target.tvDelete = null;
    target.playingNow = null;
  }
}
