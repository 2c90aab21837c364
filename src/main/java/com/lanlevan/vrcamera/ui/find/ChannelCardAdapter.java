/*
 * Binds channel cards into a RecyclerView grid, one card per item: it sets the name, shows the
 * video badge only when the item's type is video, and loads the thumbnail with Glide. The
 * thumbnail size comes from the screen width. That size is measured when a holder is created, and
 * every later bind reuses it. The same size is used for the image view and for the thumbnail URL,
 * so the requested image matches the view.
 */
package com.lanlevan.vrcamera.ui.find;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.application.App;
import com.lanlevan.vrcamera.application.AppHelper;

import java.util.List;

public class ChannelCardAdapter extends RecyclerView.Adapter<ChannelCardHolder> {
    private WindowManager windowManager;
    private RelativeLayout.LayoutParams thumbnailParams;
    private List<ChannelDataManager.ChannelCardItem> items;
    private RequestManager glide;
    public ChannelCardAdapter(List<ChannelDataManager.ChannelCardItem> items) {
        this.items = items;
        glide = Glide.with(App.getContext());
    }

    @Override
    public ChannelCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        windowManager = (WindowManager) parent.getContext().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        // Width is half the screen width and height is three eighths of it, with the integer
        // division done before the multiply. A 1080-pixel screen gives 1080/2 = 540 wide and
        // 1080/8*3 = 135*3 = 405 high. onBindViewHolder reads these params, so a holder must have
        // been created before any bind.
        thumbnailParams = new RelativeLayout.LayoutParams(size.x / 2, size.x / 8 * 3);
        return new ChannelCardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_findgridview, parent, false));
    }

    @Override
    public void onBindViewHolder(ChannelCardHolder holder, int position) {
        ChannelDataManager.ChannelCardItem item = items.get(position);
        holder.image.getLayoutParams().width = thumbnailParams.width;
        holder.image.getLayoutParams().height = thumbnailParams.height;
        boolean isVideo = item.getType() == ChannelDataManager.ChannelCardItem.TYPE_VIDEO;
        holder.name.setText(item.getName());
        if (isVideo) {
            holder.videoIcon.setVisibility(View.VISIBLE);
        } else {
            holder.videoIcon.setVisibility(View.GONE);
        }
        if(Glide.with(App.getContext())==null) {
            glide = Glide.with(App.getContext());
        }
        // The thumbnail URL is built with the same pixel size as the view. The placeholder shows
        // until the load finishes, and dontAnimate skips Glide's fade-in when the image arrives.
        glide.load(AppHelper.buildThumbnailUrl(item.getUrlImageThumb(), thumbnailParams.width, thumbnailParams.height)).placeholder(R.drawable.thumb_temp).dontAnimate().into(holder.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
