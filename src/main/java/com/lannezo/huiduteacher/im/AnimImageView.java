/*
 * An ImageView that shows a placeholder image until playAnimation swaps in a frame animation, and
 * that restores the placeholder when stopAnimation halts it. Both resources come from XML
 * attributes read only by the two-argument constructor; the other constructors leave animation
 * null, so play and stop just log a warning. Each warning goes through logMessage, gated by
 * logEnabled.
 */
package com.lannezo.huiduteacher.im;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lannezo.huiduteacher.R;
import com.lannezo.b.log.Logger;

public class AnimImageView extends ImageView {

	private final String logTag = "AnimImageView";
	private boolean logEnabled = true;
	private int placeholderResId;
	private AnimationDrawable animation;

	public AnimImageView(Context context) {
		super(context);
	}

	public AnimImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AnimImageView);
		// -1 marks an unset attribute, which the > 0 checks below skip.
		int animResId = ta.getResourceId(R.styleable.AnimImageView_animation, -1);
		this.placeholderResId = ta.getResourceId(R.styleable.AnimImageView_placeholder, -1);//占位图片
		if (placeholderResId > 0) {
			setImageResource(placeholderResId);
		} else {
			setBackgroundColor(Color.TRANSPARENT);
		}
		if (animResId > 0) {
			// The cast assumes the animation resource is an AnimationDrawable; any other drawable
			// type throws ClassCastException here.
			animation = (AnimationDrawable) getResources().getDrawable(animResId);
		} else {
			logMessage("\u6ca1\u6709\u8bbe\u7f6e\u52a8\u753b\u8d44\u6e90");
		}

		ta.recycle();

	}

	public AnimImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 开始播放动画 */
	public void playAnimation() {
		if (animation == null) {
			logMessage("\u52a8\u753b\u8d44\u6e90\u4e3a\u7a7a");
		} else if (animation.isRunning()) {
			logMessage("\u52a8\u753b\u5df2\u7ecf\u5728\u64ad\u653e");
		} else {
			//设置动画资源
			setImageDrawable(animation);
			animation.start();
		}
	}

	/**输出日志信息*/
	public void logMessage(String message) {
		if (logEnabled) {
			Logger.warn(logTag, message);
		}

	}

	/** 停止播放动画 */
	public void stopAnimation() {
		if (animation == null) {
			logMessage("\u52a8\u753b\u8d44\u6e90\u4e3a\u7a7a");
		} else if (!animation.isRunning()) {
			logMessage("\u52a8\u753b\u5c1a\u672a\u64ad\u653e");
		} else {
			animation.stop();
			// The stored placeholder id is put back, which is the same image the constructor
			// showed at inflation.
			setImageResource(placeholderResId);
		}
	}
}
