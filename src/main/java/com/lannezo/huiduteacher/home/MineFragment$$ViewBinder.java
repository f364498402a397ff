/*
 * Connects the profile fragment's views and buttons after inflation. Six required views are looked
 * up by id and stored in fields, with a cast where the field type is narrower than View. Three
 * views get debounced click listeners that call updateTeacherInfo, logout and checkVersion. The
 * logout and version-check views are required but stored in no field, so unbind clears only the
 * six fields and leaves every listener attached.
 */
package com.lannezo.huiduteacher.home;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannezo.teacher.R;

public class MineFragment$$ViewBinder<T extends MineFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_head, "field 'head'");
    target.head = finder.castView(view, R.id.user_head, "field 'head'");
    view = finder.findRequiredView(source, R.id.user_name, "field 'name'");
    target.name = finder.castView(view, R.id.user_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.user_desc, "field 'desc'");
    target.desc = finder.castView(view, R.id.user_desc, "field 'desc'");
    view = finder.findRequiredView(source, R.id.tv_titlebar_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_titlebar_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.iv_titlebar_back, "field 'back'");
    target.back = view;
    // The same iv_right view both fills the right field and triggers updateTeacherInfo.
    view = finder.findRequiredView(source, R.id.iv_right, "field 'right' and method 'updateTeacherInfo'");
    target.right = finder.castView(view, R.id.iv_right, "field 'right'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.updateTeacherInfo();
      }
    });
    // The view is looked up only to attach the listener. If the layout lacks tv_logout, binding
    // fails.
    view = finder.findRequiredView(source, R.id.tv_logout, "method 'logout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.logout();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_check_upload, "method 'checkVersion'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.checkVersion();
      }
    });
  }

  /**
   * The three click listeners are not removed here; only field references are dropped.
   */
  @Override public void unbind(T target) {
    target.head = null;
    target.name = null;
    target.desc = null;
    target.tvTitle = null;
    target.back = null;
    target.right = null;
  }
}
