/*
 * Holds the views of one channel card, looking each one up once when the item layout is inflated
 * so that binding does not search the view tree again. getContext returns the context of the image
 * view.
 */
package com.lanlevan.vrcamera.ui.find;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.libs.ViewFinder;

public class ChannelCardHolder extends RecyclerView.ViewHolder{
    public ImageView image;
    public TextView name;
    public ImageView videoIcon;
    public TextView duration;

    public ChannelCardHolder(View view) {
        super(view);
        image = ViewFinder.findView(view, R.id.find_gridview_image);
        name = ViewFinder.findView(view, R.id.find_image_name);
        videoIcon = ViewFinder.findView(view, R.id.find_gridview_isvideo);
        duration = ViewFinder.findView(view, R.id.find_image_duration);
    }

    public Context getContext() {
        return image.getContext();
    }
}
