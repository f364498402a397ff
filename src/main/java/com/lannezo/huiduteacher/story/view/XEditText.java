/*
 * Keeps a right-side drawable that can be shown or hidden, and turns a finger lift over it into a
 * DrawableRightListener call instead of normal text handling.
 */
package com.lannezo.huiduteacher.story.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * An EditText with a clear control on its right (the right compound drawable from the layout, or
 * the framework's clear icon); a tap on it goes to the DrawableRightListener.
 */
public class XEditText extends EditText {
    private Drawable drawableRight;
    private DrawableRightListener drawableRightListener;

    public interface DrawableRightListener {
        void onDrawableRightClick(View view);
    }

    public XEditText(Context context) {
        this(context, null);
    }

    public XEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public XEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        drawableRight = getCompoundDrawables()[2];
        if (drawableRight == null) {
            // The fallback needs explicit bounds because setCompoundDrawables draws a drawable
            // only when its bounds are set; its intrinsic size is used.
            drawableRight = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
            drawableRight.setBounds(0, 0, drawableRight.getIntrinsicWidth(), drawableRight.getIntrinsicHeight());
        }
    }

    public void setDrawableRightListener(DrawableRightListener listener) {
        drawableRightListener = listener;
    }

    public void setDrawableRightVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // The left, top and bottom drawables are kept as they are; only the right slot is swapped.
        setCompoundDrawables(drawables[0], drawables[1], visible ? drawableRight : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable right = getCompoundDrawables()[2];
        if (right != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
            if (drawableRightListener != null) {
                drawableRightListener.onDrawableRightClick(this);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
