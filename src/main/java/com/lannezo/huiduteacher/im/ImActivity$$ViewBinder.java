/*
 * Binds ImActivity's annotated fields and click handlers to views found in the given source. bind
 * looks up each id with findRequiredView, casts it to the field's type with castView and stores it
 * on the target. For views that also have a handler, it attaches a DebouncingOnClickListener that
 * calls the matching method on the target. unbind later nulls the same fields. Every lookup is
 * required, so a layout that lacks any of these ids fails inside bind, and the description string
 * names the field or method involved.
 */
package com.lannezo.huiduteacher.im;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannezo.teacher.R;

/**
 * T is bounded by ImActivity so that bind can reach the activity's package-visible fields and
 * handler methods directly; the fields must stay non-private for these assignments to compile.
 */
public class ImActivity$$ViewBinder<T extends com.lannezo.huiduteacher.im.ImActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Each lookup passes the id and the description twice, once to find the view and once to cast
    // it. Both a missing view and a view of the wrong type are then reported with the field name.
    target.rvMessages = finder.castView((View) finder.findRequiredView(source, R.id.rv_messages, "field 'rvMessages'"), R.id.rv_messages, "field 'rvMessages'");
    target.ivMsgVolume = finder.castView((View) finder.findRequiredView(source, R.id.iv_msg_volume, "field 'ivMsgVolume'"), R.id.iv_msg_volume, "field 'ivMsgVolume'");
    target.tvAttRecording = finder.castView((View) finder.findRequiredView(source, R.id.tv_att_recording, "field 'tvAttRecording'"), R.id.tv_att_recording, "field 'tvAttRecording'");
    target.rlSendVolume = finder.castView((View) finder.findRequiredView(source, R.id.rl_send_volume, "field 'rlSendVolume'"), R.id.rl_send_volume, "field 'rlSendVolume'");
    target.rlSendCancel = finder.castView((View) finder.findRequiredView(source, R.id.rl_send_cancel, "field 'rlSendCancel'"), R.id.rl_send_cancel, "field 'rlSendCancel'");
    target.rlMsgShortRecord = finder.castView((View) finder.findRequiredView(source, R.id.rl_msg_short_record, "field 'rlMsgShortRecord'"), R.id.rl_msg_short_record, "field 'rlMsgShortRecord'");
    target.rlSendAtt = finder.castView((View) finder.findRequiredView(source, R.id.rl_send_att, "field 'rlSendAtt'"), R.id.rl_send_att, "field 'rlSendAtt'");
    target.sw = finder.castView((View) finder.findRequiredView(source, R.id.sw, "field 'sw'"), R.id.sw, "field 'sw'");
    target.btnTextEdit = finder.castView((View) finder.findRequiredView(source, R.id.btn_text_edit, "field 'btnTextEdit'"), R.id.btn_text_edit, "field 'btnTextEdit'");
    target.root = finder.castView((View) finder.findRequiredView(source, R.id.parent, "field 'root'"), R.id.parent, "field 'root'");
    target.footer = finder.castView((View) finder.findRequiredView(source, R.id.footer, "field 'footer'"), R.id.footer, "field 'footer'");
    // Views that also get a click handler are held in this one local, which is reused for each
    // such id. This lets the listener go onto the found View after the cast result has been stored
    // in the field.
    View view;
    view = finder.findRequiredView(source, R.id.edit_input, "field 'edit' and method 'clickEdit'");
    target.edit = finder.castView(view, R.id.edit_input, "field 'edit'");
    // DebouncingOnClickListener routes the click to doClick and filters rapid repeated taps. The
    // clicked view p0 is ignored because every handler on the target takes no arguments.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.clickEdit();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_change_input_type, "field 'btnChangeType' and method 'changeInputType'");
    target.btnChangeType = finder.castView(view, R.id.btn_change_input_type, "field 'btnChangeType'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.changeInputType();
        }
      });
    target.title = finder.castView((View) finder.findRequiredView(source, R.id.tv_titlebar_title, "field 'title'"), R.id.tv_titlebar_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.btn_send_text_msg, "field 'sendBtn' and method 'sendMsg'");
    target.sendBtn = finder.castView(view, R.id.btn_send_text_msg, "field 'sendBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.sendMsg();
        }
      });
    // pushlayout and play_layput are declared as plain View, so the found view is stored without a
    // castView step.
    target.pushlayout = (View) finder.findRequiredView(source, R.id.push_dooba, "field 'pushlayout'");
    target.pushAudio = finder.castView((View) finder.findRequiredView(source, R.id.push_audio, "field 'pushAudio'"), R.id.push_audio, "field 'pushAudio'");
    view = finder.findRequiredView(source, R.id.iv_right, "field 'right' and method 'goClassInfo'");
    target.right = finder.castView(view, R.id.iv_right, "field 'right'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.goClassInfo();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_play_pause, "field 'playPause' and method 'playOrPause'");
    target.playPause = finder.castView(view, R.id.btn_play_pause, "field 'playPause'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.playOrPause();
        }
      });
    target.play_layput = (View) finder.findRequiredView(source, R.id.play_layput, "field 'play_layput'");
    target.trackName = finder.castView((View) finder.findRequiredView(source, R.id.tv_name, "field 'trackName'"), R.id.tv_name, "field 'trackName'");
    target.trackCover = finder.castView((View) finder.findRequiredView(source, R.id.iv_cover, "field 'trackCover'"), R.id.iv_cover, "field 'trackCover'");
    target.seek_bar = finder.castView((View) finder.findRequiredView(source, R.id.seek_bar, "field 'seek_bar'"), R.id.seek_bar, "field 'seek_bar'");
    // The back, story and close ids carry only handlers. They are looked up and given listeners,
    // and no field is assigned.
    view = (View) finder.findRequiredView(source, R.id.iv_titlebar_back, "method 'back'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.back();
        }
      });
    view = (View) finder.findRequiredView(source, R.id.push_story, "method 'selectStory'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.selectStory();
        }
      });
    view = (View) finder.findRequiredView(source, R.id.btn_close, "method 'closePlayLayout'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.closePlayLayout();
        }
      });
  }

  @Override
  public void unbind(T target) {
    // Clears each field that bind set, in the same order, so the activity keeps no view references
    // after unbinding. ImActivity.onDestroy reaches this through ButterKnife.unbind, and some of
    // its later callbacks check fields for null for that reason.
    target.rvMessages = null;
    target.ivMsgVolume = null;
    target.tvAttRecording = null;
    target.rlSendVolume = null;
    target.rlSendCancel = null;
    target.rlMsgShortRecord = null;
    target.rlSendAtt = null;
    target.sw = null;
    target.btnTextEdit = null;
    target.root = null;
    target.footer = null;
    target.edit = null;
    target.btnChangeType = null;
    target.title = null;
    target.sendBtn = null;
    target.pushlayout = null;
    target.pushAudio = null;
    target.right = null;
    target.playPause = null;
    target.play_layput = null;
    target.trackName = null;
    target.trackCover = null;
    target.seek_bar = null;
  }
}
