/*
 * Holds the five views of one item_download row, found once per holder by ViewFinder, so both list
 * adapters in this package can set them directly through package-private fields. It keeps the
 * row's Context so adapters can fetch colours through getResources.
 */
package com.lanlevan.vrcamera.ui.fetch;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.libs.ViewFinder;
import com.lanlevan.vrcamera.ui.widget.CircleImageView;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    Context context;
    CircleImageView thumbView;
    TextView fileNameView;
    TextView fileSizeView;
    TextView statusView;
    TextView actionView;

    public ItemViewHolder(final View view) {
        super(view);
        context = view.getContext();
        thumbView = ViewFinder.findView(view, R.id.thumb);
        fileNameView = ViewFinder.findView(view, R.id.tv_fileName);
        fileSizeView = ViewFinder.findView(view, R.id.tv_fileSize);
        statusView = ViewFinder.findView(view, R.id.upLoadInfo);
        actionView = ViewFinder.findView(view, R.id.checkTv);
    }

    public Resources getResources() {
        return context.getResources();
    }
}
