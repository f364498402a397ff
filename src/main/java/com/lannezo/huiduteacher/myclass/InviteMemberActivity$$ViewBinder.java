/*
 * Connects the invitation screen to its layout. It stores the title, QR image, class avatar and
 * class name views by id, and makes the back view call back through a debounced listener. unbind
 * nulls the four stored fields; the back view is not stored as a field, so its listener stays
 * attached.
 */
package com.lannezo.huiduteacher.myclass;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannezo.teacher.R;

public class InviteMemberActivity$$ViewBinder<T extends InviteMemberActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_titlebar_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_titlebar_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.iv_qr_code, "field 'ivQrCode'");
    target.ivQrCode = finder.castView(view, R.id.iv_qr_code, "field 'ivQrCode'");
    view = finder.findRequiredView(source, R.id.iv_class_head, "field 'classHead'");
    target.classHead = finder.castView(view, R.id.iv_class_head, "field 'classHead'");
    view = finder.findRequiredView(source, R.id.tv_class_name, "field 'className'");
    target.className = finder.castView(view, R.id.tv_class_name, "field 'className'");
    // The back view is looked up only to attach the click handler, so no field keeps it.
    view = finder.findRequiredView(source, R.id.iv_titlebar_back, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  /**
   * Only the four bound fields are cleared.
   */
  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.ivQrCode = null;
    target.classHead = null;
    target.className = null;
  }
}
