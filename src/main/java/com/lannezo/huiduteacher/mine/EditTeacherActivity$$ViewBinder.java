/*
 * Looks up the title, back arrow, head image, name and description views in a source and assigns
 * them to EditTeacherActivity's fields. Clicks on the back arrow, head image and submit button are
 * routed to back, uploadHead and submit. bind has to run before the activity touches these fields.
 * unbind sets the five view fields to null but leaves the click listeners on the views.
 */
package com.lannezo.huiduteacher.mine;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannezo.teacher.R;

public class EditTeacherActivity$$ViewBinder<T extends com.lannezo.huiduteacher.mine.EditTeacherActivity> implements ButterKnife.ViewBinder<T> {

    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is absent from the source; the string only names the
        // field or method for that failure message.
        view = finder.findRequiredView(source, R.id.tv_titlebar_title, "field 'title'");
        target.title = finder.castView(view, R.id.tv_titlebar_title, "field 'title'");
        view = finder.findRequiredView(source, R.id.iv_titlebar_back, "field 'back' and method 'back'");
        target.back = finder.castView(view, R.id.iv_titlebar_back, "field 'back'");
        // ButterKnife's DebouncingOnClickListener drops a click that comes right after another
        // one, so a double tap does not run back twice.
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override public void doClick(View p0) {
                target.back();
            }
        });
        view = finder.findRequiredView(source, R.id.iv_head, "field 'head' and method 'uploadHead'");
        target.head = finder.castView(view, R.id.iv_head, "field 'head'");
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override public void doClick(View p0) {
                target.uploadHead();
            }
        });
        view = finder.findRequiredView(source, R.id.et_teacher_name, "field 'name'");
        target.name = finder.castView(view, R.id.et_teacher_name, "field 'name'");
        view = finder.findRequiredView(source, R.id.et_teacher_desc, "field 'desc'");
        target.desc = finder.castView(view, R.id.et_teacher_desc, "field 'desc'");
        // The submit button has no field; it is looked up only so its click listener can be
        // attached.
        view = finder.findRequiredView(source, R.id.bn_submit, "method 'submit'");
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override public void doClick(View p0) {
                target.submit();
            }
        });
    }

    @Override public void unbind(T target) {
        target.title = null;
        target.back = null;
        target.head = null;
        target.name = null;
        target.desc = null;
    }
}
