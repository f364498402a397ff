/*
 * Measures and places visible children in rows from the left, with 10 dp between tags and between
 * rows, and wraps to a new row when the next tag would pass the right padding. onMeasure and
 * onLayout apply the same wrap rule, so the measured height matches the rows laid out.
 */
package com.lannezo.huiduteacher.story.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Lays its child tags out left to right in rows, starting a new row when a tag no longer fits.
 */
public class TagsContainerLayout extends RelativeLayout {
    private final int spacing;

    public TagsContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 10 dp converted to pixels: at density 2.0 this is 20.
        spacing = (int) (10 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int right = width - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Children get the parent's width spec and an unbounded height, so each tag takes its
            // own height.
            measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            // A tag that starts a row never wraps, so one wider than the row stays alone on it.
            // With width 300, no padding, spacing 20 and three tags 100 wide, x goes 0, 120, 240,
            // and the third tag wraps because 340 > 300.
            if (bounded && x > getPaddingLeft() && x + w > right) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += w + spacing;
            widest = Math.max(widest, x - spacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int height = y + rowHeight + getPaddingBottom();
        // With an unspecified width nothing wraps, and the width is the single row's right edge
        // plus the right padding.
        setMeasuredDimension(bounded ? width : widest + getPaddingRight(),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > right) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
