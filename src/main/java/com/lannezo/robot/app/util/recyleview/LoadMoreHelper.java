/*
 * Drives the load-more footer of a paged list from outside its adapter. Each method looks up the
 * first footer of the list's HeaderFooterAdapter and acts only if it is a LoadMoreFooter. The form
 * taking a Context creates the footer on first use and scrolls to it; the two-argument form only
 * changes an existing footer. Lists with any other adapter are left alone.
 */
package com.lannezo.robot.app.util.recyleview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Reads and sets the state of the LoadMoreFooter of a RecyclerView whose adapter is a
 * HeaderFooterAdapter.
 */
public class LoadMoreHelper {

    /**
     * The first footer's state; Normal when there is no LoadMoreFooter.
     */
    public static LoadMoreFooter.FooterState getFooterState(RecyclerView recyclerView) {
        LoadMoreFooter footer = getFooter(recyclerView);
        return footer == null ? LoadMoreFooter.FooterState.Normal : footer.getState();
    }

    /**
     * Sets the footer's state, adding a LoadMoreFooter when the list has none, and scrolls to it.
     * A list shorter than one page (pageSize) gets no footer. The listener handles taps on it.
     */
    public static void setFooterState(Context context, RecyclerView recyclerView, int pageSize,
                                      LoadMoreFooter.FooterState state, View.OnClickListener listener) {
        if (!(recyclerView.getAdapter() instanceof HeaderFooterAdapter)) {
            return;
        }
        HeaderFooterAdapter adapter = (HeaderFooterAdapter) recyclerView.getAdapter();
        // A list with fewer rows than pageSize is all there is, so no footer is added or changed;
        // with pageSize 20, a list of 12 rows stops here.
        if (adapter.getInnerAdapter().getItemCount() < pageSize) {
            return;
        }
        LoadMoreFooter footer = getFooter(recyclerView);
        if (footer == null) {
            // Another view already holds the first footer slot, so nothing is added.
            if (adapter.getFooterViewsCount() > 0) {
                return;
            }
            footer = new LoadMoreFooter(context);
            footer.setState(state);
            adapter.addFooterView(footer);
        } else {
            footer.setState(state);
        }
        if (listener != null) {
            // Set only when given, so a null listener keeps any listener set earlier.
            footer.setOnClickListener(listener);
        }
        // Scrolls to the last row, the footer, so its new state is seen.
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }

    public static void setFooterState(RecyclerView recyclerView, LoadMoreFooter.FooterState state) {
        LoadMoreFooter footer = getFooter(recyclerView);
        if (footer != null) {
            footer.setState(state);
        }
    }

    private static LoadMoreFooter getFooter(RecyclerView recyclerView) {
        if (recyclerView.getAdapter() instanceof HeaderFooterAdapter) {
            View footer = ((HeaderFooterAdapter) recyclerView.getAdapter()).getFooterView();
            if (footer instanceof LoadMoreFooter) {
                return (LoadMoreFooter) footer;
            }
        }
        return null;
    }
}
