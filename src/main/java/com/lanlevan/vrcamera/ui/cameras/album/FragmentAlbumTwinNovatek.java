/*
 * Album for the Twin camera on Novatek: it reuses the Novatek album and changes only how grid
 * cells show thumbnails. Each thumbnail goes through a ThumbnailTransformation whose id is the
 * item's own thumbnail URL. The video badge is set explicitly for every cell.
 */
package com.lanlevan.vrcamera.ui.cameras.album;

import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.libs.ThumbnailTransformation;

import org.androidannotations.annotations.EFragment;

/**
 * Album for the Twin camera with Novatek type.
 */
@EFragment(R.layout.fragment_camera_album)
public class FragmentAlbumTwinNovatek extends FragmentAlbumNovatek {

    @Override
    protected void loadThumbnail(TabPos tab, long position, final NovatekItem item, CameraGridView.ItemViewHolder holder) {
        Glide.with(context)
                .load(item.getThumbUrl())
                .placeholder(R.drawable.thumb_temp)
                .transform(new BitmapTransformation[]{new ThumbnailTransformation(context) {
                    @Override
                    public String getId() {
                        // Gives each item's transformation a different id, taken from its
                        // thumbnail URL.
                        return item.getThumbUrl();
                    }
                }})
                .dontAnimate()
                .into(holder.thumbnail);
        // The badge is set on every bind, so a reused cell does not keep the previous item's
        // badge. INVISIBLE keeps its space in the cell layout.
        holder.videoIcon.setVisibility(item.getMediaType() == CameraGridView.MediaType.VIDEO ? View.VISIBLE : View.INVISIBLE);
    }

}
