/*
 * Connects each view field of MessageAdapter.MessageViewHolder to the view with the matching
 * resource id under a given root, and clears the fields again. bind goes through the ids one at a
 * time: findRequiredView looks the id up in source, and castView converts the result to the
 * field's declared type before it is assigned. A layout missing any id, or holding a view of the
 * wrong class, therefore fails during bind rather than on first use. unbind sets the same fields
 * back to null. MessageViewHolder's constructor reaches bind through ButterKnife.bind, and its
 * following chatMsgView.setType call relies on the fields already being filled.
 */
package com.lannezo.huiduteacher.im;

import android.view.View;

import butterknife.ButterKnife;

import com.lannezo.teacher.R;

/**
 * T is bounded by MessageViewHolder, so every assignment below targets a field the holder
 * declares. Those fields have no access modifier, which lets this class in the same package write
 * them directly.
 */
public class MessageAdapter$MessageViewHolder$$ViewBinder<T extends MessageAdapter.MessageViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root view being searched. Quoted strings such as field 'tv_msg_info_top' only
   * describe the target in the exception ButterKnife raises when an id is absent or a cast fails.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One view variable is reused for every lookup. Each find and cast pair must stay adjacent,
    // because castView works on whatever the preceding findRequiredView stored.
    view = finder.findRequiredView(source, R.id.tv_msg_info_top, "field 'tv_msg_info_top'");
    target.tv_msg_info_top = finder.castView(view, R.id.tv_msg_info_top, "field 'tv_msg_info_top'");
    view = finder.findRequiredView(source, R.id.tv_msg_left_top, "field 'tv_msg_left_top'");
    target.tv_msg_left_top = finder.castView(view, R.id.tv_msg_left_top, "field 'tv_msg_left_top'");
    view = finder.findRequiredView(source, R.id.iv_msg_left_icon, "field 'iv_msg_left_icon'");
    target.iv_msg_left_icon = finder.castView(view, R.id.iv_msg_left_icon, "field 'iv_msg_left_icon'");
    view = finder.findRequiredView(source, R.id.tv_msg_left_nick_name, "field 'tv_msg_left_nick_name'");
    target.tv_msg_left_nick_name = finder.castView(view, R.id.tv_msg_left_nick_name, "field 'tv_msg_left_nick_name'");
    view = finder.findRequiredView(source, R.id.msg_left_container, "field 'msg_left_container'");
    target.msg_left_container = finder.castView(view, R.id.msg_left_container, "field 'msg_left_container'");
    view = finder.findRequiredView(source, R.id.msg_left_av_voice, "field 'msg_left_av_voice'");
    target.msg_left_av_voice = finder.castView(view, R.id.msg_left_av_voice, "field 'msg_left_av_voice'");
    view = finder.findRequiredView(source, R.id.tv_msg_left_duration, "field 'tv_msg_left_duration'");
    target.tv_msg_left_duration = finder.castView(view, R.id.tv_msg_left_duration, "field 'tv_msg_left_duration'");
    view = finder.findRequiredView(source, R.id.tv_msg_left_text, "field 'tv_msg_left_text'");
    target.tv_msg_left_text = finder.castView(view, R.id.tv_msg_left_text, "field 'tv_msg_left_text'");
    view = finder.findRequiredView(source, R.id.msg_left_unread_spot, "field 'msg_left_unread_spot'");
    target.msg_left_unread_spot = finder.castView(view, R.id.msg_left_unread_spot, "field 'msg_left_unread_spot'");
    view = finder.findRequiredView(source, R.id.msg_left_resend_spot, "field 'msg_left_resend_spot'");
    target.msg_left_resend_spot = finder.castView(view, R.id.msg_left_resend_spot, "field 'msg_left_resend_spot'");
    view = finder.findRequiredView(source, R.id.tv_msg_right_top, "field 'tv_msg_right_top'");
    target.tv_msg_right_top = finder.castView(view, R.id.tv_msg_right_top, "field 'tv_msg_right_top'");
    view = finder.findRequiredView(source, R.id.iv_msg_right_icon, "field 'iv_msg_right_icon'");
    target.iv_msg_right_icon = finder.castView(view, R.id.iv_msg_right_icon, "field 'iv_msg_right_icon'");
    view = finder.findRequiredView(source, R.id.tv_msg_right_nick_name, "field 'tv_msg_right_nick_name'");
    target.tv_msg_right_nick_name = finder.castView(view, R.id.tv_msg_right_nick_name, "field 'tv_msg_right_nick_name'");
    view = finder.findRequiredView(source, R.id.msg_right_container, "field 'msg_right_container'");
    target.msg_right_container = finder.castView(view, R.id.msg_right_container, "field 'msg_right_container'");
    view = finder.findRequiredView(source, R.id.msg_right_av_voice, "field 'msg_right_av_voice'");
    target.msg_right_av_voice = finder.castView(view, R.id.msg_right_av_voice, "field 'msg_right_av_voice'");
    view = finder.findRequiredView(source, R.id.tv_msg_right_duration, "field 'tv_msg_right_duration'");
    target.tv_msg_right_duration = finder.castView(view, R.id.tv_msg_right_duration, "field 'tv_msg_right_duration'");
    view = finder.findRequiredView(source, R.id.tv_msg_right_text, "field 'tv_msg_right_text'");
    target.tv_msg_right_text = finder.castView(view, R.id.tv_msg_right_text, "field 'tv_msg_right_text'");
    view = finder.findRequiredView(source, R.id.msg_right_unread_spot, "field 'msg_right_unread_spot'");
    target.msg_right_unread_spot = finder.castView(view, R.id.msg_right_unread_spot, "field 'msg_right_unread_spot'");
    view = finder.findRequiredView(source, R.id.msg_right_resend_spot, "field 'msg_right_resend_spot'");
    target.msg_right_resend_spot = finder.castView(view, R.id.msg_right_resend_spot, "field 'msg_right_resend_spot'");
    view = finder.findRequiredView(source, R.id.push_cover, "field 'push_cover'");
    target.push_cover = finder.castView(view, R.id.push_cover, "field 'push_cover'");
    view = finder.findRequiredView(source, R.id.iv_msg_push_icon, "field 'iv_msg_push_icon'");
    target.iv_msg_push_icon = finder.castView(view, R.id.iv_msg_push_icon, "field 'iv_msg_push_icon'");
    // The id and the field name differ here. The view with id push_track_name is stored in
    // tv_push_title, and the description string names the field, not the id.
    view = finder.findRequiredView(source, R.id.push_track_name, "field 'tv_push_title'");
    target.tv_push_title = finder.castView(view, R.id.push_track_name, "field 'tv_push_title'");
    view = finder.findRequiredView(source, R.id.tv_push_nick_name, "field 'tv_push_nick_name'");
    target.tv_push_nick_name = finder.castView(view, R.id.tv_push_nick_name, "field 'tv_push_nick_name'");
    view = finder.findRequiredView(source, R.id.tv_msg_push_top, "field 'tv_msg_push_top'");
    target.tv_msg_push_top = finder.castView(view, R.id.tv_msg_push_top, "field 'tv_msg_push_top'");
    view = finder.findRequiredView(source, R.id.msg_push_container, "field 'msg_push_container'");
    // msg_push_container is declared as a plain View, so no castView is needed and the found view
    // is assigned as it is.
    target.msg_push_container = view;
    view = finder.findRequiredView(source, R.id.chat_msg, "field 'chatMsgView'");
    // chatMsgView has to be filled here, since the holder's constructor calls setType on it right
    // after binding returns.
    target.chatMsgView = finder.castView(view, R.id.chat_msg, "field 'chatMsgView'");
  }

  /**
   * Nulls every field that bind set, in the same order, so the holder drops its references to the
   * views. A holder used after unbind would find all these fields null.
   */
  @Override public void unbind(T target) {
    target.tv_msg_info_top = null;
    target.tv_msg_left_top = null;
    target.iv_msg_left_icon = null;
    target.tv_msg_left_nick_name = null;
    target.msg_left_container = null;
    target.msg_left_av_voice = null;
    target.tv_msg_left_duration = null;
    target.tv_msg_left_text = null;
    target.msg_left_unread_spot = null;
    target.msg_left_resend_spot = null;
    target.tv_msg_right_top = null;
    target.iv_msg_right_icon = null;
    target.tv_msg_right_nick_name = null;
    target.msg_right_container = null;
    target.msg_right_av_voice = null;
    target.tv_msg_right_duration = null;
    target.tv_msg_right_text = null;
    target.msg_right_unread_spot = null;
    target.msg_right_resend_spot = null;
    target.push_cover = null;
    target.iv_msg_push_icon = null;
    target.tv_push_title = null;
    target.tv_push_nick_name = null;
    target.tv_msg_push_top = null;
    target.msg_push_container = null;
    target.chatMsgView = null;
  }
}
