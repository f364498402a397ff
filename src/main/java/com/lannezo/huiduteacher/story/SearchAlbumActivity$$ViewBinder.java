/*
 * Binds SearchAlbumActivity's search box, root layout, back button and cancel text by id, and
 * sends clicks on the cancel text to onClick through a debounced listener; unbind clears the four
 * fields.
 */
package com.lannezo.huiduteacher.story;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannezo.teacher.R;

public class SearchAlbumActivity$$ViewBinder<T extends SearchAlbumActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // A missing id fails with the quoted description; the found view is cast to the field's
        // type.
        target.etCartoonSearch = finder.castView(finder.findRequiredView(source, R.id.et_cartoon_search, "field 'etCartoonSearch'"), R.id.et_cartoon_search, "field 'etCartoonSearch'");
        // rootLayout and back are plain View fields, so they are stored without a cast.
        target.rootLayout = finder.findRequiredView(source, R.id.ll_layout, "field 'rootLayout'");
        target.back = finder.findRequiredView(source, R.id.iv_titlebar_back, "field 'back'");
        View view = finder.findRequiredView(source, R.id.tv_titlebar_right_text, "field 'cancle' and method 'onClick'");
        target.cancle = finder.castView(view, R.id.tv_titlebar_right_text, "field 'cancle'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    public void unbind(T activity) {
        activity.etCartoonSearch = null;
        activity.rootLayout = null;
        activity.back = null;
        activity.cancle = null;
    }
}
