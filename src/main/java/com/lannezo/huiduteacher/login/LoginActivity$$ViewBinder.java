/*
 * Binds LoginActivity's title text, phone and password inputs, root layout, submit button and back
 * icon to their views on bind, and nulls those six fields on unbind. Each view is looked up as
 * required and then cast to the field's type. The submit view also gets a click listener that
 * forwards to onSubmit.
 */
package com.lannezo.huiduteacher.login;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannezo.teacher.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_titlebar_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_titlebar_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.et_login_phone, "field 'et_phone'");
    target.et_phone = finder.castView(view, R.id.et_login_phone, "field 'et_phone'");
    view = finder.findRequiredView(source, R.id.et_login_pw, "field 'et_pw'");
    target.et_pw = finder.castView(view, R.id.et_login_pw, "field 'et_pw'");
    view = finder.findRequiredView(source, R.id.rl_layout, "field 'rl_layout'");
    target.rl_layout = finder.castView(view, R.id.rl_layout, "field 'rl_layout'");
    // The description names both the field and the method, so an error for a missing view reports
    // both uses of it.
    view = finder.findRequiredView(source, R.id.bn_login_get_submit, "field 'bnLoginGetSubmit' and method 'onSubmit'");
    target.bnLoginGetSubmit = finder.castView(view, R.id.bn_login_get_submit, "field 'bnLoginGetSubmit'");
    // DebouncingOnClickListener merges rapid repeated taps, so a quick double tap calls onSubmit
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmit(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_titlebar_back, "field 'back'");
    target.back = finder.castView(view, R.id.iv_titlebar_back, "field 'back'");
  }

  /**
   * Clears the same six fields that bind set; the click listener stays attached to the submit
   * view.
   */
  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.et_phone = null;
    target.et_pw = null;
    target.rl_layout = null;
    target.bnLoginGetSubmit = null;
    target.back = null;
  }
}
