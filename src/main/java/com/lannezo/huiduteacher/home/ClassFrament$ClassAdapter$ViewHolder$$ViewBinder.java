/*
 * Binds one class row's avatar ImageView and name TextView to its holder, failing if either id is
 * missing from the row layout. unbind drops both references.
 */
package com.lannezo.huiduteacher.home;

import android.view.View;

import butterknife.ButterKnife;

import com.lannezo.teacher.R;

public class ClassFrament$ClassAdapter$ViewHolder$$ViewBinder<T extends ClassFrament.ClassAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_head, "field 'head'");
    target.head = finder.castView(view, R.id.iv_head, "field 'head'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'name'");
    target.name = finder.castView(view, R.id.tv_name, "field 'name'");
  }

  @Override public void unbind(T target) {
    target.head = null;
    target.name = null;
  }
}
