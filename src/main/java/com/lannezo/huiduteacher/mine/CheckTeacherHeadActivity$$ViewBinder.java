/*
 * Binds CheckTeacherHeadActivity's grid list, save icon and refresh layout fields, and wires two
 * click listeners: the save icon calls save, and the title-bar back icon calls back. unbind nulls
 * the three fields; the back icon has no field.
 */
package com.lannezo.huiduteacher.mine;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannezo.teacher.R;

public class CheckTeacherHeadActivity$$ViewBinder<T extends CheckTeacherHeadActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.listView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.iv_right, "field 'right' and method 'save'");
    target.right = finder.castView(view, R.id.iv_right, "field 'right'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
    view = finder.findRequiredView(source, R.id.swipe_refresh, "field 'refreshLayout'");
    target.refreshLayout = finder.castView(view, R.id.swipe_refresh, "field 'refreshLayout'");
    // This view is looked up only to attach the listener. A layout without this id fails bind, and
    // the error uses the "method 'back'" description.
    view = finder.findRequiredView(source, R.id.iv_titlebar_back, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.right = null;
    target.refreshLayout = null;
  }
}
