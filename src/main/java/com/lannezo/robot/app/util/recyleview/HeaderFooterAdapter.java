/*
 * Puts extra rows around another RecyclerView adapter: position 0 is the header when one is set,
 * the inner adapter's rows follow, and the footers come last. Positions are translated between the
 * two adapters by subtracting the header count, and header and footer rows get reserved view types
 * and frame holders. An observer on the inner adapter relays its change notices at the shifted
 * positions. GridSpanSizeLookup and LoadMoreHelper read the layout back through isHeader, isFooter
 * and getFooterView.
 */
package com.lannezo.robot.app.util.recyleview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an adapter with one header view above its rows and footer views below them. The inner
 * adapter's changes are passed on, shifted by the header.
 */
public class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Reserved types at the bottom of the int range. An inner view type equal to either would be
     * given a frame holder instead of the inner adapter's own.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    private final RecyclerView.Adapter inner;
    private View headerView;
    private final List<View> footerViews = new ArrayList<>();

    public HeaderFooterAdapter(RecyclerView.Adapter adapter) {
        inner = adapter;
        // Registered once and never removed, so this wrapper follows the inner adapter for its
        // whole life.
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                // Inner position 3 becomes outer position 4 when a header is set, and stays 3
                // without one.
                notifyItemRangeChanged(start + getHeaderViewsCount(), count);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(start + getHeaderViewsCount(), count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(start + getHeaderViewsCount(), count);
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                // A move of several items has no single matching notice, so the whole list is
                // refreshed.
                notifyDataSetChanged();
            }
        });
    }

    public void setHeaderView(View view) {
        // Replacing a header rebinds row 0; adding the first one inserts it and shifts every inner
        // row down by one.
        boolean had = headerView != null;
        headerView = view;
        if (had) {
            notifyItemChanged(0);
        } else {
            notifyItemInserted(0);
        }
    }

    public View getHeaderView() {
        return headerView;
    }

    public int getHeaderViewsCount() {
        return headerView == null ? 0 : 1;
    }

    public void addFooterView(View view) {
        footerViews.add(view);
        // The new footer is the last row, so its position is the new count minus one.
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * The first footer, or null.
     */
    public View getFooterView() {
        return footerViews.isEmpty() ? null : footerViews.get(0);
    }

    public int getFooterViewsCount() {
        return footerViews.size();
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return inner;
    }

    /**
     * Binds the header or a footer view again at its place, a LoadMoreFooter back in its Normal
     * state unless it is Constant; any other view is ignored.
     */
    public void resetView(View view) {
        if (view == null) {
            return;
        }
        if (view == headerView) {
            notifyItemChanged(0);
        } else if (footerViews.contains(view)) {
            if (view instanceof LoadMoreFooter && ((LoadMoreFooter) view).getState() != LoadMoreFooter.FooterState.Constant) {
                ((LoadMoreFooter) view).setState(LoadMoreFooter.FooterState.Normal);
            }
            // Footers follow the header and inner rows: with a header, 10 inner rows and this as
            // the first footer, it is row 11.
            notifyItemChanged(getHeaderViewsCount() + inner.getItemCount() + footerViews.indexOf(view));
        }
    }

    public boolean isHeader(int position) {
        // Only position 0 can be the header, and only when one is set.
        return position < getHeaderViewsCount();
    }

    public boolean isFooter(int position) {
        // Every position past the inner rows is a footer; positions beyond getItemCount are not
        // checked.
        return position >= getHeaderViewsCount() + inner.getItemCount();
    }

    @Override
    public int getItemCount() {
        return getHeaderViewsCount() + inner.getItemCount() + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return TYPE_HEADER;
        }
        if (isFooter(position)) {
            return TYPE_FOOTER;
        }
        // Inner rows keep the inner adapter's own view types, so its holders are recycled as
        // usual.
        return inner.getItemViewType(position - getHeaderViewsCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
            // A frame that takes the header or footer view when bound, so a view moved between
            // holders never has two parents.
            FrameLayout frame = new FrameLayout(parent.getContext());
            frame.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(frame) {
            };
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeader(position) || isFooter(position)) {
            // The footer index is the position minus the header and inner rows; e.g. position 12,
            // with a header and 10 inner rows, is footer 1.
            View view = isHeader(position) ? headerView
                    : footerViews.get(position - getHeaderViewsCount() - inner.getItemCount());
            FrameLayout frame = (FrameLayout) holder.itemView;
            // Skipped when the view already sits in this frame, so a rebind does not detach and
            // reattach it.
            if (view.getParent() != frame) {
                // Clears the view a recycled frame held before it takes this one.
                frame.removeAllViews();
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                frame.addView(view);
            }
            return;
        }
        // Same shift as in getItemViewType, so the inner adapter sees its own positions.
        inner.onBindViewHolder(holder, position - getHeaderViewsCount());
    }
}
