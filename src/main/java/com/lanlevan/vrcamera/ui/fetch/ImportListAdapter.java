/*
 * Shows camera-import entries in a RecyclerView, one item_download row per DataImport.
 * onCreateViewHolder and onBindViewHolder only forward to inflateViewHolder and bindItem. bindItem
 * fills an ItemViewHolder with the thumbnail, name and size, plus a status and action label chosen
 * by the import state. The adapter reads the list it was given directly, so the caller changes
 * that list and then notifies the adapter. Taps on the action label go to the OnItemActionListener
 * with the row position, and the listener decides what retry, delete or cancel does.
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
import com.lanlevan.vrcamera.application.db.camera.DBImportHelper.DataImport;
import com.lanlevan.vrcamera.hardware.camera.ICamera;
import com.lanlevan.vrcamera.libs.Logger;
import com.lanlevan.vrcamera.ui.connect.NetControl;

import java.util.ArrayList;
import java.util.List;

public class ImportListAdapter extends RecyclerView.Adapter<ItemViewHolder> {
    private List<DataImport> imports = new ArrayList<>();

    private OnItemActionListener listener;

    public ImportListAdapter(List<DataImport> list) {
        // Replaces the empty default, so the adapter and its caller share one list object.
        imports = list;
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
        return imports.size();
    }

    public ItemViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download, parent, false);
        return new ItemViewHolder(itemView);
    }

    public void bindItem(ItemViewHolder holder, final int position) {
        // Holders are recycled, so the action label is hidden first and shown again only by one of
        // the three known states below.
        holder.actionView.setVisibility(View.GONE);
        Glide.with(App.getContext())
                .load(imports.get(position).getFile().getThumbUrl())
                .placeholder(R.drawable.thumb_temp).centerCrop()
                .dontAnimate()
                .into(holder.thumbView);
        holder.fileNameView.setText(imports.get(position).getFile().getName());

        // For a TYPE_OTUS camera from the NetControl singleton, the size string is shown as-is.
        // For any other camera it is parsed as a long and passed to FileUtils.formatSize, so a
        // non-numeric size there throws NumberFormatException.
        if (NetControl.getInstance().getCamera().getTypeId() == ICamera.TYPE_OTUS) {
            holder.fileSizeView.setText(imports.get(position).getFile().getSize());
        } else {
            holder.fileSizeView.setText(FileUtils.formatSize(Long.parseLong(imports.get(position).getFile().getSize())));
        }
        int state = imports.get(position).getImportState();
        Logger.debug("adapter", "position:" + position + "\bname:" + imports.get(position).getFile().getName() + "\bstate-->" + state);
        // -1: failed, -2: waiting, 0: in progress
        if (state == -1) {
            holder.statusView.setTextColor(holder.getResources().getColor(R.color.color_ff8688));
            holder.statusView.setText(R.string.failure);
            holder.actionView.setText(R.string.retry);
            holder.actionView.setVisibility(View.VISIBLE);
        } else if (state == -2) {
            holder.statusView.setTextColor(holder.getResources().getColor(R.color.color_d0d0d0));
            holder.statusView.setText(R.string.waiting);
            holder.actionView.setText(R.string.del);
            holder.actionView.setVisibility(View.VISIBLE);
        } else if (state == 0) {
            holder.statusView.setTextColor(holder.getResources().getColor(R.color.color_indicator));
            // In progress, the status shows the percentage, e.g. progress 42 reads "42%".
            holder.statusView.setText(imports.get(position).getProgress() + "%");
            holder.actionView.setText(R.string.cancel);
            holder.actionView.setVisibility(View.VISIBLE);
        }
        // The click reports the position captured at bind time together with the tapped view; with
        // no listener set, the tap is ignored.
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
