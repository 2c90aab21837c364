/*
 * Binds cloud item rows to a grid with sticky date headers. Each cell shows a thumbnail loaded
 * through Glide, a video marker and a check mark, and each header shows the item's upload time.
 * Items uploaded on the same local calendar day get the same id from getHeaderId, and the
 * sticky-header grid uses that id to group them under one header view from getHeaderView. Cells
 * and headers both reuse recycled views through holder objects kept in view tags.
 */
package com.lanlevan.vrcamera.ui.mine.cloud;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.application.App;
import com.lanlevan.vrcamera.application.db.cloud.DBCloudHelper;
import com.lanlevan.vrcamera.libs.DateFormats;
import com.lanlevan.vrcamera.ui.widget.CircleImageView;
import com.lanlevan.vrcamera.ui.widget.StickyGridHeadersGridView.StickyGridHeadersSimpleArrayAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CloudGridAdapter extends StickyGridHeadersSimpleArrayAdapter<DBCloudHelper.ItemCloud> implements StickyGridHeadersSimpleAdapter {

    /**
     * Formats upload times in the device's default time zone, so the day boundary used for
     * grouping is the local one.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");


    public CloudGridAdapter(Context context, List<DBCloudHelper.ItemCloud> items) {
        super(context, items, 0, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder itemHolder;
        if (convertView == null) {
            itemHolder = new ItemHolder();
            convertView = View.inflate(parent.getContext(), R.layout.adapter_album_grid_item, null);
            itemHolder.thumbImage = (CircleImageView) convertView.findViewById(R.id.civ_img);
            itemHolder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check);
            itemHolder.videoIcon = (ImageView) convertView.findViewById(R.id.iv_video);
            itemHolder.durationText = (TextView) convertView.findViewById(R.id.tv_duration);
            // The holder is stored under a keyed tag, and the else branch reads it back from the
            // same key.
            convertView.setTag(R.id.expland_listview_holder_id, itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag(R.id.expland_listview_holder_id);
        }

        DBCloudHelper.ItemCloud item = getItem(position);
        if (item != null) {
            // Type 6 is what CloudManager assigns to every non-photo cloud entry, so those cells
            // show the video marker. Any other type hides it with INVISIBLE, which keeps its
            // layout space.
            if (item.getType() == 6) {
                itemHolder.videoIcon.setVisibility(View.VISIBLE);
            } else {
                itemHolder.videoIcon.setVisibility(View.INVISIBLE);
            }

            // Loading through the application context ties the request to the app's lifecycle
            // rather than to this grid's screen. The placeholder shows until the thumbnail
            // arrives, and dontAnimate skips the crossfade when a recycled cell gets a new image.
            Glide.with(App.getContext())
                    .load(item.getThumbUrl())
                    .placeholder(R.drawable.thumb_temp)
                    .dontAnimate().centerCrop()
                    .into(itemHolder.thumbImage);

            itemHolder.checkIcon.setVisibility(item.isChecked() ? View.VISIBLE : View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder headerHolder;
        if (convertView == null) {
            headerHolder = new HeaderHolder();
            convertView = View.inflate(parent.getContext(), R.layout.header_album_item, null);
            headerHolder.headerText = (TextView) convertView.findViewById(R.id.header);
            convertView.setTag(headerHolder);
        } else {
            headerHolder = (HeaderHolder) convertView.getTag();
        }

        DBCloudHelper.ItemCloud item = getItem(position);
        if (item != null) {
            headerHolder.headerText.setText(DateFormats.formatDate(item.getUploadTime()));
        }

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        DBCloudHelper.ItemCloud item = getItem(position);
        if (item != null) {
            // Formatting as yyyyMMdd and parsing gives year × 10000 + month × 100 + day. Two
            // uploads on the same local day therefore share an id, and a later day always gives a
            // larger number.
            return Long.parseLong(this.dateFormat.format(new Date(item.getUploadTime())));
        } else {
            // A position with no item falls into header group 0.
            return 0;
        }
    }

    public static class HeaderHolder {
        public TextView headerText;
    }

    public static class ItemHolder {
        public CircleImageView thumbImage;
        ImageView checkIcon;
        ImageView videoIcon;
        TextView durationText;
    }
}
