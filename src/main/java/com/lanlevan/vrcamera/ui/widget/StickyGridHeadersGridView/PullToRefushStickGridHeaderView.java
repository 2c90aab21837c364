/*
 * Wraps a StickyGridHeadersGridView in the pull-to-refresh library's base so the grid can be
 * pulled vertically to refresh. The base class asks createRefreshableView for the inner grid and
 * keeps it; getRefreshableView returns that same grid, to which the long-click setter forwards.
 */
package com.lanlevan.vrcamera.ui.widget.StickyGridHeadersGridView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

/**
 * The pull-to-refresh library's frame around a sticky-header grid (three columns).
 */
public class PullToRefushStickGridHeaderView extends PullToRefreshAdapterViewBase<StickyGridHeadersGridView> {

    public PullToRefushStickGridHeaderView(Context context) {
        super(context);
    }

    public PullToRefushStickGridHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected StickyGridHeadersGridView createRefreshableView(Context context, AttributeSet attrs) {
        // Built from the context only, so attributes in the layout XML do not reach the grid, and
        // its column count is always 3.
        StickyGridHeadersGridView grid = new StickyGridHeadersGridView(context);
        grid.setNumColumns(3);
        return grid;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        // The listener goes to the inner grid, since long clicks land on its items and not on the
        // wrapper.
        getRefreshableView().setOnItemLongClickListener(listener);
    }
}
