/*
 * Extends the sticky-header library's array adapter so subclasses get a per-class log tag and
 * callers can drop an item from the list they handed in.
 */
package com.lanlevan.vrcamera.ui.widget.StickyGridHeadersGridView;

import android.content.Context;

import java.util.List;

/**
 * The sticky-header library's array adapter over a list the caller keeps, with a log tag for
 * subclasses and removal of an item.
 */
public abstract class StickyGridHeadersSimpleArrayAdapter<T> extends com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleArrayAdapter<T> {

    /**
     * Resolved at runtime, so each subclass logs under its own simple class name.
     */
    protected final String TAG = getClass().getSimpleName();
    private final List<T> items;

    public StickyGridHeadersSimpleArrayAdapter(Context context, List<T> items, int headerResId, int itemResId) {
        super(context, items, headerResId, itemResId);
        this.items = items;
    }

    public void remove(T item) {
        // Removes the first element equal to item from the caller's list; if none matches the list
        // is unchanged, but the notify still runs.
        items.remove(item);
        notifyDataSetChanged();
    }
}
