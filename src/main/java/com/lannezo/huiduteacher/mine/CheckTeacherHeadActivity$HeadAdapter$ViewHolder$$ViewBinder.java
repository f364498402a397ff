/*
 * Binds a grid item's avatar image and selection marker to the ViewHolder fields, each looked up
 * as required, and nulls both on unbind. The ViewHolder constructor runs it through
 * ButterKnife.bind.
 */
package com.lannezo.huiduteacher.mine;

import android.view.View;

import butterknife.ButterKnife;

import com.lannezo.teacher.R;

public class CheckTeacherHeadActivity$HeadAdapter$ViewHolder$$ViewBinder<T extends CheckTeacherHeadActivity.HeadAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_head, "field 'head'");
    target.head = finder.castView(view, R.id.iv_head, "field 'head'");
    view = finder.findRequiredView(source, R.id.iv_select, "field 'isSelect'");
    target.isSelect = finder.castView(view, R.id.iv_select, "field 'isSelect'");
  }

  @Override public void unbind(T target) {
    target.head = null;
    target.isSelect = null;
  }
}
