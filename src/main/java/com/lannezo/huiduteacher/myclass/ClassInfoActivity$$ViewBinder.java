/*
 * Finds the title, right-hand icon, list and swipe-refresh views in a source and assigns them to
 * ClassInfoActivity's fields. Clicks on the right icon go to editClassMembers and clicks on the
 * back arrow go to back. The activity needs these fields set before initView runs. unbind sets the
 * four fields to null but does not remove the listeners.
 */
package com.lannezo.huiduteacher.myclass;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannezo.teacher.R;

public class ClassInfoActivity$$ViewBinder<T extends com.lannezo.huiduteacher.myclass.ClassInfoActivity> implements ButterKnife.ViewBinder<T> {

    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_titlebar_title, "field 'tvTitle'");
        target.tvTitle = finder.castView(view, R.id.tv_titlebar_title, "field 'tvTitle'");
        view = finder.findRequiredView(source, R.id.iv_right, "field 'right' and method 'editClassMembers'");
        target.right = finder.castView(view, R.id.iv_right, "field 'right'");
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override public void doClick(View p0) {
                target.editClassMembers();
            }
        });
        // The recyclerView field is bound from the listView id, and the field's type decides the
        // cast, so that id must name a RecyclerView in the layout.
        view = finder.findRequiredView(source, R.id.listView, "field 'recyclerView'");
        target.recyclerView = finder.castView(view, R.id.listView, "field 'recyclerView'");
        view = finder.findRequiredView(source, R.id.swipe_refresh, "field 'swipeRefreshLayout'");
        target.swipeRefreshLayout = finder.castView(view, R.id.swipe_refresh, "field 'swipeRefreshLayout'");
        // The back arrow has no field; it is looked up only to attach its click listener.
        view = finder.findRequiredView(source, R.id.iv_titlebar_back, "method 'back'");
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override public void doClick(View p0) {
                target.back();
            }
        });
    }

    @Override public void unbind(T target) {
        target.tvTitle = null;
        target.right = null;
        target.recyclerView = null;
        target.swipeRefreshLayout = null;
    }
}
