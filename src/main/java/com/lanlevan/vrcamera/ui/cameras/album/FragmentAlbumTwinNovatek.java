package com.lanlevan.vrcamera.ui.cameras.album;

import android.view.View;

import com.bumptech.glide.l;
import com.bumptech.glide.load.resource.bitmap.e;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.libs.ThumbnailTransformation;

import org.androidannotations.annotations.o;

/**
 * Album for the Twin camera with Novatek type.
 */
@o(a = R.layout.fragment_camera_album)
public class FragmentAlbumTwinNovatek extends FragmentAlbumNovatek {

    @Override
    protected void loadThumbnail(TabPos position, long id, final NovatekItem item, CameraGridView.ItemViewHolder holder) {
        // Loads the item's thumbnail URL into the cell through a ThumbnailTransformation built for
        // that same URL.
        l.c(context)
                .a(item.getThumbUrl())
                .d(R.drawable.thumb_temp)
                .a(new e[]{new ThumbnailTransformation(context) {
                    @Override
                    public String getId() {
                        return item.getThumbUrl();
                    }
                }})
                .g()
                .a(holder.thumbnail);
        // The video icon shows only for VIDEO items. INVISIBLE keeps its space, so picture and
        // video cells line up.
        holder.videoIcon.setVisibility(item.getMediaType() == CameraGridView.MediaType.VIDEO ? View.VISIBLE : View.INVISIBLE);
    }

}
