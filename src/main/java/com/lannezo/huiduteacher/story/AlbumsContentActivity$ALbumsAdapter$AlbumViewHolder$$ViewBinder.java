/*
 * Fills the album row holder from an inflated row view. The track and album sections are stored as
 * plain views, and the image and two text views are cast to their field types; unbind nulls all
 * five fields.
 */
package com.lannezo.huiduteacher.story;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.lannezo.teacher.R;

public class AlbumsContentActivity$ALbumsAdapter$AlbumViewHolder$$ViewBinder<T extends AlbumsContentActivity.ALbumsAdapter.AlbumViewHolder> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // trackLayout and albumLayout skip castView because their fields are declared as View, so any
    // view type at these ids is accepted.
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
  }

  @Override public void unbind(T target) {
    target.trackLayout = null;
    target.albumLayout = null;
    target.albbumImage = null;
    target.albumName = null;
    target.intro = null;
  }
}
