/*
 * Wires AlbumDetailActivity's header, title bar and list views from a layout into its fields, and
 * hooks two clicks to its methods. bind looks up each id in source through the Finder and casts
 * wherever the field is narrower than View. unbind nulls the same seven fields.
 */
package com.lannezo.huiduteacher.story;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannezo.teacher.R;

public class AlbumDetailActivity$$ViewBinder<T extends AlbumDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is absent from source, so every
    // id here must exist in the layout. The cover is kept as a plain View with no cast.
    view = finder.findRequiredView(source, R.id.ablum_cover, "field 'ablumcover'");
    target.ablumcover = view;
    view = finder.findRequiredView(source, R.id.img_ablum, "field 'img_ablum'");
    target.img_ablum = finder.castView(view, R.id.img_ablum, "field 'img_ablum'");
    view = finder.findRequiredView(source, R.id.iv_right, "field 'rightIcon' and method 'goCollection'");
    target.rightIcon = finder.castView(view, R.id.iv_right, "field 'rightIcon'");
    // The debouncing listener collapses rapid repeated taps on the right icon into one
    // goCollection call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.goCollection();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_ablum_name, "field 'tv_ablum_name'");
    target.tv_ablum_name = finder.castView(view, R.id.tv_ablum_name, "field 'tv_ablum_name'");
    view = finder.findRequiredView(source, R.id.tb_ablum_desc, "field 'tb_ablum_desc'");
    target.tb_ablum_desc = finder.castView(view, R.id.tb_ablum_desc, "field 'tb_ablum_desc'");
    view = finder.findRequiredView(source, R.id.tv_titlebar_title, "field 'tvTitleName'");
    target.tvTitleName = finder.castView(view, R.id.tv_titlebar_title, "field 'tvTitleName'");
    view = finder.findRequiredView(source, R.id.rv_msg_container, "field 'rvAdlumContainer'");
    target.rvAdlumContainer = finder.castView(view, R.id.rv_msg_container, "field 'rvAdlumContainer'");
    // The back button gets a listener but no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.iv_titlebar_back, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override public void unbind(T target) {
    target.ablumcover = null;
    target.img_ablum = null;
    target.rightIcon = null;
    target.tv_ablum_name = null;
    target.tb_ablum_desc = null;
    target.tvTitleName = null;
    target.rvAdlumContainer = null;
  }
}
