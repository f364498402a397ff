/*
 * Binds each avatar grid cell's image and selection mark by id into the view holder, and nulls
 * both on unbind.
 */
package com.lannezo.huiduteacher.myclass;

import android.view.View;

import butterknife.ButterKnife;

import com.lannezo.teacher.R;

public class CreatClassActivity$HeadAdapter$ViewHolder$$ViewBinder<T extends CreatClassActivity.HeadAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_head, "field 'head'");
    target.head = finder.castView(view, R.id.iv_head, "field 'head'");
    view = finder.findRequiredView(source, R.id.iv_select, "field 'isSelect'");
    target.isSelect = finder.castView(view, R.id.iv_select, "field 'isSelect'");
  }

  /**
   * Clearing both fields releases the cell's views held by the holder.
   */
  @Override public void unbind(T target) {
    target.head = null;
    target.isSelect = null;
  }
}
