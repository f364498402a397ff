/*
 * Finds the head image, remove button and name label inside one member row and assigns them to the
 * holder's fields; the ViewHolder constructor reaches it through ButterKnife.bind. All three ids
 * are required, so the row layout must contain each of them.
 */
package com.lannezo.huiduteacher.myclass;

import android.view.View;

import butterknife.ButterKnife;

import com.lannezo.teacher.R;

public class ClassInfoActivity$HeadAdapter$ViewHolder$$ViewBinder<T extends com.lannezo.huiduteacher.myclass.ClassInfoActivity.HeadAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.iv_head, "field 'head'");
        target.head = finder.castView(view, R.id.iv_head, "field 'head'");
        view = finder.findRequiredView(source, R.id.iv_remove, "field 'removeBtn'");
        target.removeBtn = finder.castView(view, R.id.iv_remove, "field 'removeBtn'");
        view = finder.findRequiredView(source, R.id.tv_name, "field 'name'");
        target.name = finder.castView(view, R.id.tv_name, "field 'name'");
    }

    @Override public void unbind(T target) {
        target.head = null;
        target.removeBtn = null;
        target.name = null;
    }
}
