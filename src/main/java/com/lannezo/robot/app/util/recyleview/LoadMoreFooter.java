/*
 * Draws the footer row that LoadMoreHelper adds below a list: a FrameLayout holding one centred
 * TextView whose text and visibility follow a FooterState. The state is remembered, so
 * HeaderFooterAdapter.resetView and LoadMoreHelper.getFooterState can read it back.
 */
package com.lannezo.robot.app.util.recyleview;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The list's footer row: empty (Normal), 加载中... (Loading), 没有更多数据了 (TheEnd), or a fixed
 * text set through getLoadingText (Constant).
 */
public class LoadMoreFooter extends FrameLayout {
    public enum FooterState {
        Normal, Loading, TheEnd, Constant
    }

    private final TextView mLoadingText;
    private FooterState state = FooterState.Normal;

    public LoadMoreFooter(Context context) {
        super(context);
        // 12 dp turned into pixels, e.g. 24 px at density 2; the cast drops any fraction.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        mLoadingText = new TextView(context);
        mLoadingText.setGravity(Gravity.CENTER);
        mLoadingText.setPadding(pad, pad, pad, pad);
        addView(mLoadingText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Applies Normal through setState so the text starts hidden, not just the field set.
        setState(FooterState.Normal);
    }

    public FooterState getState() {
        return state;
    }

    public void setState(FooterState state) {
        this.state = state;
        switch (state) {
            case Normal:
                // Invisible, not gone: the row keeps its height, so a list scrolled to its end
                // shows it and asks for the next page.
                mLoadingText.setVisibility(INVISIBLE);
                break;
            case Loading:
                mLoadingText.setText("加载中...");
                mLoadingText.setVisibility(VISIBLE);
                break;
            case TheEnd:
                mLoadingText.setText("没有更多数据了");
                mLoadingText.setVisibility(VISIBLE);
                break;
            // Constant shows whatever text the caller set through getLoadingText, untouched.
            default:
                mLoadingText.setVisibility(VISIBLE);
                break;
        }
    }

    public TextView getLoadingText() {
        return mLoadingText;
    }
}
