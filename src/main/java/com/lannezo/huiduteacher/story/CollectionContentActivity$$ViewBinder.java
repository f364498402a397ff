/*
 * Connects CollectionContentActivity to its layout. bind casts the title text and the list into
 * their fields, keeps the empty-state container as a plain View, and gives the back button a
 * debounced listener that calls back. unbind nulls the three fields.
 */
package com.lannezo.huiduteacher.story;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.lannezo.teacher.R;

public class CollectionContentActivity$$ViewBinder<T extends CollectionContentActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_titlebar_title, "field 'tvTitleName'");
    target.tvTitleName = finder.castView(view, R.id.tv_titlebar_title, "field 'tvTitleName'");
    view = finder.findRequiredView(source, R.id.rv_msg_container, "field 'rvAdlumContainer'");
    // castView returns the field's declared type, here SwipeMenuRecyclerView, so binding throws
    // unless the layout holds that widget at this id.
    target.rvAdlumContainer = finder.castView(view, R.id.rv_msg_container, "field 'rvAdlumContainer'");
    view = finder.findRequiredView(source, R.id.layout_no_content, "field 'nocontent'");
    target.nocontent = view;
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
    target.nocontent = null;
  }
}
