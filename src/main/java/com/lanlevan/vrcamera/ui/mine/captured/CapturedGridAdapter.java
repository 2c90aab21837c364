/*
 * Binds selection-wrapped file records to a sticky-header grid. Each cell shows a thumbnail, a
 * duration for video names, a 360 marker and a check mark, and each header shows the record's
 * creation date. Items whose create time code falls on the same yyyyMMdd day share one header id.
 * The thumbnail comes from the local original when it exists on disk, and otherwise from the pano
 * path, with an extra transformation chosen from the camera's display name. The check mark mirrors
 * CapturedFileItem's flag, which FragmentMineItem changes before refreshing through
 * notifyDataSetChanged.
 */
package com.lanlevan.vrcamera.ui.mine.captured;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.hardware.camera.CameraFinder;
import com.lanlevan.vrcamera.hardware.camera.ICamera;
import com.lanlevan.vrcamera.libs.CameraFileMapper;
import com.lanlevan.vrcamera.libs.DateFormats;
import com.lanlevan.vrcamera.libs.DurationFormatter;
import com.lanlevan.vrcamera.libs.MediaFiles;
import com.lanlevan.vrcamera.libs.RotateTransformation;
import com.lanlevan.vrcamera.libs.ThumbnailTransformation;
import com.lanlevan.vrcamera.ui.widget.CircleImageView;
import com.lanlevan.vrcamera.ui.widget.StickyGridHeadersGridView.StickyGridHeadersSimpleArrayAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

public class CapturedGridAdapter extends StickyGridHeadersSimpleArrayAdapter<CapturedFileItem> {

    private Context appContext;
    private SimpleDateFormat dateFormat;
    private RequestManager requestManager;

    public CapturedGridAdapter(Context context, List<CapturedFileItem> data) {
        super(context, data, 0, 0);

        // Application context for the thumbnail transformations
        appContext = context.getApplicationContext();

        // Day key used to group the items under their headers
        this.dateFormat = new SimpleDateFormat("yyyyMMdd");

        // One Glide request manager, tied to the passed context, is reused for every cell load.
        requestManager = Glide.with(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ItemHolder holder;
        // Child views are looked up once per inflated cell and stored under the
        // R.id.expland_listview_holder_id tag key. The else branch must read the same key, because
        // getHeaderView uses the plain tag instead.
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = View.inflate(parent.getContext(), R.layout.adapter_album_grid_item, null);
            holder.image = (CircleImageView) convertView.findViewById(R.id.civ_img);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check);
            holder.videoIcon = (ImageView)convertView.findViewById(R.id.iv_video);
            holder.panoIcon = (ImageView)convertView.findViewById(R.id.iv_360);
            holder.durationText = (TextView)convertView.findViewById(R.id.tv_duration);

            convertView.setTag(R.id.expland_listview_holder_id, holder);
        } else {
            holder = (ItemHolder) convertView.getTag(R.id.expland_listview_holder_id);
        }

        CapturedFileItem item = getItem(position);

        // A null item leaves a recycled view showing whatever the previous item put there.
        if(item != null) {
            String thumbPath = item.getData().getThumbPath();
            Log.i(TAG,"thumbPath:" + thumbPath);

            // Only the file name decides whether a duration is shown. INVISIBLE keeps the text's
            // space in the layout.
            if (MediaFiles.isVideoPath(item.getData().getFile().getName())) {
                holder.durationText.setVisibility(View.VISIBLE);

                holder.durationText.setText(DurationFormatter.format(item.getData().getFile().getDuration()));

            } else{
                holder.durationText.setVisibility(View.INVISIBLE);
            }

            // The camera is found from the record's device type, and the local original's path is
            // built from that camera and the file name.
            ICamera camera = CameraFinder.findCameraByType(item.getData().getDevice());
            File originFile = CameraFileMapper.getLocalFile(camera,item.getData().getFile().getName());
            String originPath = originFile.getAbsolutePath();
            // If the original is on disk, it is loaded directly with the 360 marker and without
            // animation. Otherwise the pano file is loaded and may get a camera-specific
            // transformation.
            if(CameraFileMapper.fileExists(originPath)){
                holder.panoIcon.setVisibility(View.VISIBLE);
                DrawableRequestBuilder<String> requestBuilder = requestManager.load(originPath)
                        .placeholder(R.drawable.thumb_temp)
                        .centerCrop()
                        .dontAnimate();
                requestBuilder.into(holder.image);

            }else {
                holder.panoIcon.setVisibility(View.GONE);
                DrawableRequestBuilder<File> requestBuilder = requestManager.load(new File(item.getData().getPanoPath()))
                        .placeholder(R.drawable.thumb_temp)
                        .centerCrop();

                // Both checks are case-insensitive substring matches on the display name. A name
                // containing "twin" gets ThumbnailTransformation even if it also contains
                // "sphere". A name containing only "sphere" gets a rotation of 0.0f. Any other
                // name gets no transformation.
                if (camera.getDisplayName().toLowerCase().contains("twin")) {
                    requestBuilder.transform(new ThumbnailTransformation(appContext) {
                        // Glide uses the transformation id in its cache key, so returning the pano
                        // path keeps each file's transformed thumbnail cached separately.
                        @Override
                        public String getId() {
                            return item.getData().getPanoPath();
                        }
                    });
                } else if (camera.getDisplayName().toLowerCase().contains("sphere")) {
                    requestBuilder.transform(new RotateTransformation(appContext, 0.0f));
                }

                requestBuilder.into(holder.image);
            }

            // Set on every bind so a recycled cell never keeps the check mark of the item it
            // showed before.
            holder.checkIcon.setVisibility(item.isChecked() ? View.VISIBLE : View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;

        if (convertView == null) {
            holder = new HeaderHolder();
            convertView = View.inflate(parent.getContext(), R.layout.header_album_item, null);
            holder.header = (TextView) convertView.findViewById(R.id.header);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }

        CapturedFileItem item = getItem(position);

        if(item != null) {
            // The header text comes from the first item of the group, formatted by DateFormats.
            holder.header.setText(DateFormats.formatDate(item.getData().getFile().getCreateTimeCode()));
        }

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        long result = 0;
        CapturedFileItem item = getItem(position);

        if(item != null) {
            result = Long.parseLong(dateFormat.format(Long.valueOf(item.getData().getFile().getCreateTimeCode())));
        }

        return result;
    }

    public static class ItemHolder {
        public CircleImageView image;
        ImageView checkIcon;
        ImageView videoIcon;
        ImageView panoIcon;
        TextView durationText;

    }

    public static class HeaderHolder {
        public TextView header;
    }

}
