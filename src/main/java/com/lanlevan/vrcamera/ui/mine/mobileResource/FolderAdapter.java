/*
 * Shows a list of folders in a RecyclerView. The constructor fixes the folders once,
 * onCreateViewHolder inflates item_folder, and FolderHolder finds its cover, name and count views.
 * onBindViewHolder fills those views from the Folder at that position, and Glide loads the cover
 * from the folder's cover file with thumb_temp shown until it arrives. Taps go to the listener set
 * by setOnItemClickListener, which may be set at any time because it is read when the tap happens.
 */
package com.lanlevan.vrcamera.ui.mine.mobileResource;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.ui.mine.mobileResource.bean.Folder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * One row per folder: its cover, name and number of panoramas. A tap hands the folder's path to
 * the listener.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderHolder> {

    private final List<Folder> folders;
    private OnItemClickListener listener;

    public FolderAdapter(Set<Folder> folders) {
        // The set is copied into a list so rows can be reached by position; rows follow the set's
        // iteration order (path order for a sorted set of Folder, through compareTo), and later
        // changes to the set do not reach the adapter.
        this.folders = new ArrayList<>(folders);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public FolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(FolderHolder holder, int position) {
        final Folder folder = folders.get(position);
        holder.name.setText(folder.name);
        holder.count.setText(String.valueOf(folder.getCount()));
        Glide.with(holder.itemView.getContext()).load(new File(folder.coverPath)).placeholder(R.drawable.thumb_temp).into(holder.cover);
        // A new click listener is set on every bind because holders are reused; it captures this
        // row's folder, so a recycled view never reports the path of the folder it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored.
                if (listener != null) {
                    listener.onItemClick(v, folder.path);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    static class FolderHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;
        final TextView count;

        FolderHolder(View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.iv_cover);
            name = (TextView) view.findViewById(R.id.tv_name);
            count = (TextView) view.findViewById(R.id.tv_count);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, String path);

        void onItemLongClick(View view, String path);
    }
}
