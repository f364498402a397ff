/*
 * A message row that inflates one layout holding five alternative child views and shows exactly
 * one of them, chosen by an integer message type passed to setType.
 */
package com.lannezo.huiduteacher.im;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.lannezo.teacher.R;

public class ChatMsgView extends FrameLayout {

	View infoView;
	View rightAudioView;
	View unknownView;
	View leftAudioView;
	View pushView;//信息推送

	public ChatMsgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_msg, this, true);

		infoView = findViewById(R.id.msg_info);

		rightAudioView = findViewById(R.id.msg_right_audio);

		unknownView = findViewById(R.id.msg_unknow);

		leftAudioView = findViewById(R.id.msg_left_audio);

		pushView = findViewById(R.id.msg_push);

	}

	public void setType(int type) {
		// Everything is hidden first, so switching from an earlier type never leaves two views
		// visible.
		infoView.setVisibility(View.GONE);
		rightAudioView.setVisibility(View.GONE);
		unknownView.setVisibility(View.GONE);
		leftAudioView.setVisibility(View.GONE);
		pushView.setVisibility(View.GONE);

		switch (type) {
		case 0:
			infoView.setVisibility(View.VISIBLE);
			break;

		// Types 1 and 2 share the right-side audio view, and types 3 and 4 share the left-side
		// one.
		case 1:
			rightAudioView.setVisibility(View.VISIBLE);
			break;
		case 2:
			rightAudioView.setVisibility(View.VISIBLE);
			break;
		case 3:
			leftAudioView.setVisibility(View.VISIBLE);
			break;
		case 4:
			leftAudioView.setVisibility(View.VISIBLE);
			break;
		case 5:
			pushView.setVisibility(View.VISIBLE);
			break;
		// Any other code, for example -1 or 6, falls through to the unknown view.
		default:
			unknownView.setVisibility(View.VISIBLE);
			break;
		}
	}
}
