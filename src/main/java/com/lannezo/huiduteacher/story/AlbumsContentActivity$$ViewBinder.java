/*
 * Connects AlbumsContentActivity to its layout. bind looks up the title text, the list and the
 * search icon in source, casts each into the matching field of target, and attaches debounced
 * click handlers that call goSearch and back. unbind clears the three fields.
 */
package com.lannezo.huiduteacher.story;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.lannezo.teacher.R;

public class AlbumsContentActivity$$ViewBinder<T extends AlbumsContentActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, naming the quoted field, when the id is absent from source;
    // castView throws when the view is not of the field's type.
    view = finder.findRequiredView(source, R.id.tv_titlebar_title, "field 'tvTitleName'");
    target.tvTitleName = finder.castView(view, R.id.tv_titlebar_title, "field 'tvTitleName'");
    view = finder.findRequiredView(source, R.id.rv_msg_container, "field 'rvAdlumContainer'");
    target.rvAdlumContainer = finder.castView(view, R.id.rv_msg_container, "field 'rvAdlumContainer'");
    // One view serves both the searchButoon field and the goSearch click handler, so the
    // description names both.
    view = finder.findRequiredView(source, R.id.iv_right, "field 'searchButoon' and method 'goSearch'");
    target.searchButoon = finder.castView(view, R.id.iv_right, "field 'searchButoon'");
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // handled, so a quick double tap runs goSearch once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View view) {
        target.goSearch();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_titlebar_back, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View view) {
        target.back();
      }
    });
  }

  @Override public void unbind(T target) {
    target.tvTitleName = null;
    target.rvAdlumContainer = null;
    target.searchButoon = null;
  }
}
