/*
 * Connects the class creation screen to its layout. Each required view is looked up by id, cast,
 * and stored in the target's field. Three views get debounced click listeners that call save,
 * clear and back on the target. unbind nulls the five stored fields so the activity stops holding
 * its views, but it leaves the listeners in place.
 */
package com.lannezo.huiduteacher.myclass;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannezo.teacher.R;

public class CreatClassActivity$$ViewBinder<T extends CreatClassActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_titlebar_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_titlebar_title, "field 'tvTitle'");
    // One view serves both as the right-hand field and as the save button, so its lookup text
    // names both uses. A missing id then reports both.
    view = finder.findRequiredView(source, R.id.iv_right, "field 'right' and method 'save'");
    target.right = finder.castView(view, R.id.iv_right, "field 'right'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
    view = finder.findRequiredView(source, R.id.listView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.listView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.et_class_name, "field 'et_class_name'");
    target.et_class_name = finder.castView(view, R.id.et_class_name, "field 'et_class_name'");
    // parent is stored as a plain View, so no cast is needed.
    view = finder.findRequiredView(source, R.id.parent, "field 'parent'");
    target.parent = view;
    view = finder.findRequiredView(source, R.id.clear_name, "method 'clear'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clear();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_titlebar_back, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  /**
   * Only fields are cleared here; click targets that are not stored as fields are not touched.
   */
  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.right = null;
    target.recyclerView = null;
    target.et_class_name = null;
    target.parent = null;
  }
}
