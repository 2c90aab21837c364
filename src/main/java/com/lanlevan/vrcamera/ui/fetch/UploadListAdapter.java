/*
 * Shows upload entries in a RecyclerView using the same item_download layout and ItemViewHolder as
 * the import list. bindItem loads the thumbnail from the local upload file, formats its size, and
 * maps the upload state to a status and an action label. Taps on that label go to
 * OnItemActionListener with the row position. The adapter reads the caller's list directly, so
 * list changes need an adapter notify call to show.
 */
package com.lanlevan.vrcamera.ui.fetch;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.application.App;
import com.lanlevan.vrcamera.application.FileUtils;
import com.lanlevan.vrcamera.application.db.upload.DBUploadHelper;

import java.util.ArrayList;
import java.util.List;

public class UploadListAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    private List<DBUploadHelper.DataUpload> uploads = new ArrayList<>();

    private OnItemActionListener listener;

    public UploadListAdapter(List<DBUploadHelper.DataUpload> list) {
        uploads = list;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return uploads.size();
    }

    public ItemViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the list, so the root layout params in item_download apply.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download, parent, false);
        return new ItemViewHolder(itemView);
    }

    public void bindItem(ItemViewHolder holder, final int position) {
        // Reset first because holders are recycled; only failed and waiting rows show the action
        // label again.
        holder.actionView.setVisibility(View.GONE);
        // The thumbnail comes from the file's absolute path on the device, with thumb_temp shown
        // until it loads.
        Glide.with(App.getContext()).load(uploads.get(position).getUploadFile().getAbsolutePath())
                .placeholder(R.drawable.thumb_temp).dontAnimate()
                .centerCrop()
                .into(holder.thumbView);
        holder.fileNameView.setText(uploads.get(position).getUploadFile().getName());

        // The stored size string is parsed as a long before formatting, so it must hold digits
        // only or parseLong throws NumberFormatException.
        holder.fileSizeView.setText(FileUtils.formatSize(Long.parseLong(uploads.get(position).getSize())));

        int state = uploads.get(position).getState();
        // 1: failed, 3: waiting, 2: in progress
        if (state == 1) {
            holder.statusView.setTextColor(holder.getResources().getColor(R.color.color_ff8688));
            holder.statusView.setText(R.string.failure);
            holder.actionView.setText(R.string.retry);
            holder.actionView.setVisibility(View.VISIBLE);
        } else if (state == 3) {
            holder.statusView.setTextColor(holder.getResources().getColor(R.color.color_d0d0d0));
            holder.statusView.setText(R.string.waiting);
            holder.actionView.setText(R.string.del);
            holder.actionView.setVisibility(View.VISIBLE);
        } else if (state == 2) {
            holder.statusView.setTextColor(holder.getResources().getColor(R.color.color_indicator));
            holder.statusView.setText(uploads.get(position).getProgress() + "%");
            // INVISIBLE, unlike GONE, keeps the label's space in the row while hiding it, so an
            // in-progress upload offers no action to tap.
            holder.actionView.setVisibility(View.INVISIBLE);
        }
        // Reports the bind-time position and the tapped view; ignored when no listener is set.
        holder.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemAction(position, v);
            }
        });
    }

    public interface OnItemActionListener {
        void onItemAction(int position, View v);
    }
}
