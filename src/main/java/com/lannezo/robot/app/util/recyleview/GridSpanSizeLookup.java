/*
 * Tells a GridLayoutManager how many columns each row spans, asking the HeaderFooterAdapter which
 * positions are header or footer rows.
 */
package com.lannezo.robot.app.util.recyleview;

import android.support.v7.widget.GridLayoutManager;

/**
 * Header and footer rows take the whole grid width; other rows one cell.
 */
public class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private final HeaderFooterAdapter adapter;
    /**
     * Must equal the grid's span count for those rows to fill it.
     */
    private final int spanCount;

    public GridSpanSizeLookup(HeaderFooterAdapter adapter, int spanCount) {
        this.adapter = adapter;
        this.spanCount = spanCount;
    }

    @Override
    public int getSpanSize(int position) {
        return adapter.isHeader(position) || adapter.isFooter(position) ? spanCount : 1;
    }
}
