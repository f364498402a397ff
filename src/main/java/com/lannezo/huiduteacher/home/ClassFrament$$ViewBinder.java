/*
 * Wires the class-list fragment's views to its fields once the layout is inflated, and clears
 * those fields again on unbind. Each view is fetched with findRequiredView, which fails if the id
 * is absent, and is cast wherever the field type is narrower than View.
 */
package com.lannezo.huiduteacher.home;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannezo.teacher.R;

public class ClassFrament$$ViewBinder<T extends ClassFrament> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_titlebar_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_titlebar_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.iv_titlebar_back, "field 'back'");
    // back and noContent are declared as plain View, so no cast is needed.
    target.back = view;
    view = finder.findRequiredView(source, R.id.iv_right, "field 'right' and method 'createClass'");
    target.right = finder.castView(view, R.id.iv_right, "field 'right'");
    // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a double tap on
    // the plus button runs createClass only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.createClass();
      }
    });
    view = finder.findRequiredView(source, R.id.listView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.listView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.nocontent_layout, "field 'noContent'");
    target.noContent = view;
    view = finder.findRequiredView(source, R.id.swipe_refresh, "field 'refreshLayout'");
    target.refreshLayout = finder.castView(view, R.id.swipe_refresh, "field 'refreshLayout'");
  }

  /**
   * Only fields are nulled; the click listener set in bind stays on the view.
   */
  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.back = null;
    target.right = null;
    target.recyclerView = null;
    target.noContent = null;
    target.refreshLayout = null;
  }
}
