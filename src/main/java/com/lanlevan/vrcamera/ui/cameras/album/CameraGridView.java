/*
 * Grid with sticky date headers that lists album items and keeps each item's checked state on the
 * item itself. setItems builds a new GridAdapter over the given list, and the remove and edit-mode
 * methods change that list and then refresh the adapter. While binding a cell, the adapter sets
 * the check icon from the item, then calls the owner's OnBindViewListener (for example to load a
 * thumbnail), then shows a duration for videos. Headers group neighbouring items by the date id of
 * their creation time.
 */
package com.lanlevan.vrcamera.ui.cameras.album;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.libs.DateFormats;
import com.lanlevan.vrcamera.libs.DurationFormatter;
import com.lanlevan.vrcamera.libs.ViewFinder;
import com.lanlevan.vrcamera.ui.connect.NetControl;
import com.lanlevan.vrcamera.ui.widget.CircleImageView;
import com.lanlevan.vrcamera.ui.widget.StickyGridHeadersGridView.StickyGridHeadersSimpleArrayAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CameraGridView<T extends AlbumItem> extends StickyGridHeadersGridView {

    public static enum MediaType {
        PIC, VIDEO
    }

    public static class ItemViewHolder {
        public CircleImageView thumbnail;
        public ImageView checkBox;
        public ImageView videoIcon;
        public TextView durationText;
    }

    /**
     * Called for every cell bind, after the check icon is set and before the duration text, so the
     * owner can fill the thumbnail.
     */
    public static interface OnBindViewListener<T extends AlbumItem> {
        public void onBindView(long position, T item, ItemViewHolder itemViewHolder);
    }

    private static final String TAG = "CameraGridView";

    private String cameraId = NetControl.getInstance().getWifiMacAddress();
    /**
     * Starts empty so the check queries work before setItems; setItems then stores the caller's
     * list itself, so later removals here also change the caller's list.
     */
    private List<T> items = new ArrayList<T>();
    private GridAdapter adapter;
    private OnBindViewListener<T> onBindViewListener;

    public CameraGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing until setItems has created an adapter.
     */
    public void notifyDataChanged() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public void setItems(List<T> items) {
        this.items = items;
        // A new adapter is created on every call, so the grid always reflects the latest list.
        adapter = new GridAdapter(getContext(), items);
        setAdapter(adapter);
    }

    public void removeItem(T item) {
        if (items != null) {
            // Removes the first element equal to the item, then refreshes the grid.
            items.remove(item);
            adapter.notifyDataSetChanged();
        }
    }

    public void removeItems(List<T> item) {
        if (items != null) {
            // Removes every element equal to any of the given items.
            items.removeAll(item);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A null view is ignored; the check icon is looked up in the view by its R.id.iv_check id.
     */
    public void setCheckVisibility(View convertView, boolean isChecked) {
        if (convertView != null) {
            ImageView checkBox = ViewFinder.findView(convertView, R.id.iv_check);
            checkBox.setVisibility(isChecked ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * Returns a new list of the checked items, in grid order.
     */
    public List<T> getCheckedItems() {
        List<T> items = new ArrayList<T>();
        for (T a : this.items) {
            if (a.isChecked())
                items.add(a);
        }
        return items;
    }

    /**
     * Entering edit mode checks every item, and leaving it clears them all; the cells are rebound,
     * since the grid wraps each cell, so the children are not the cells themselves.
     */
    public void setEditMode(boolean isEdit) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            if (childAt instanceof RelativeLayout) {
                setCheckVisibility(childAt, isEdit);
            }
        }
        // Every item's flag is set, so the rebind that follows shows or hides all check icons from
        // item state, including cells not yet on screen.
        setAllChecked(isEdit);
        notifyDataChanged();
    }

    public void setAllChecked(boolean isChecked) {
        for (T a : items) {
            a.setChecked(isChecked);
        }
    }

    /**
     * Counts the items whose checked flag is set, scanning the whole list each time.
     */
    public int getCheckedCount() {
        int count = 0;
        for (T a : items) {
            if (a.isChecked())
                count++;
        }
        return count;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * Cells and headers come from the same list; a header is shown wherever the header id changes
     * between neighbouring positions.
     */
    private class GridAdapter extends StickyGridHeadersSimpleArrayAdapter<T> implements StickyGridHeadersSimpleAdapter {

        private SimpleDateFormat dateFormat;
        private LayoutInflater inflater;
        private Context context;

        public GridAdapter(Context context, List<T> items) {
            super(context, items, 0, 0);
            this.context = context;
            inflater = LayoutInflater.from(context);
            dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
        }

        public class HeaderViewHolder {
            public TextView title;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder = null;

            // A recycled view reuses the holder stored under the holder tag id, so findViewById
            // runs only when a cell is first inflated.
            if (convertView == null) {
                holder = new ItemViewHolder();
                convertView = View.inflate(parent.getContext(), R.layout.adapter_album_grid_item, null);

                holder.thumbnail = (CircleImageView) convertView.findViewById(R.id.civ_img);
                holder.checkBox = (ImageView) convertView.findViewById(R.id.iv_check);
                holder.videoIcon = (ImageView) convertView.findViewById(R.id.iv_video);
                holder.durationText = (TextView) convertView.findViewById(R.id.tv_duration);
                convertView.setTag(R.id.expland_listview_holder_id, holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag(R.id.expland_listview_holder_id);
            }
            T item = getItem(position);
            // Check visibility is reset on every bind, so a recycled cell never keeps the previous
            // item's icon.
            holder.checkBox.setVisibility(item.isChecked() ? VISIBLE : INVISIBLE);
            if (onBindViewListener != null) {
                onBindViewListener.onBindView(position, item, holder);
            }
            // The duration comes from the wrapped file; for a picture the text is INVISIBLE, not
            // GONE, so cell layouts stay the same size.
            if (item.getMediaType() == MediaType.VIDEO) {
                holder.durationText.setVisibility(VISIBLE);
                holder.durationText.setText(DurationFormatter.format(item.getFile().getDuration()));
            } else {
                holder.durationText.setVisibility(INVISIBLE);
            }
            return convertView;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;
            if (convertView == null) {
                holder = new HeaderViewHolder();
                convertView = inflater.inflate(R.layout.header_album_item, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.header);
                convertView.setTag(R.id.expland_listview_holder_id, holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag(R.id.expland_listview_holder_id);
            }

            T item = getItem(position);

            // Shows the creation date of the first item in the header's group.
            holder.title.setText(DateFormats.formatDate(item.getCreateTime()));

            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            T item = getItem(position);
            return DateFormats.getDateId(item.getCreateTime());
        }
    }

    public void setOnBindViewListener(OnBindViewListener<T> onBindViewListener) {
        this.onBindViewListener = onBindViewListener;
    }

}
