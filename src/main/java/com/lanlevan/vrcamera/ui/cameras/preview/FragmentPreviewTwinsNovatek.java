/*
 * Customises the FragmentPreviewSphereS preview on the fragment_preview layout: it hides the
 * rb_forward view after the parent's setup and loads album thumbnails through Glide; onLoading and
 * onLoaded only forward to the parent.
 */
package com.lanlevan.vrcamera.ui.cameras.preview;

import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.libs.ThumbnailTransformation;

import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_preview)
public class FragmentPreviewTwinsNovatek extends FragmentPreviewSphereS {

    @Override
    protected void initViews() {
        super.initViews();
        // Needs rb_forward in the inflated layout, or this line throws NullPointerException.
        findViewById(R.id.rb_forward).setVisibility(View.GONE);
    }

    @Override
    public void onLoading() {
        super.onLoading();
    }

    @Override
    public void onLoaded() {
        super.onLoaded();
    }

    @Override
    protected void loadThumbnail(String url) {
        // getId returns the URL, which Glide uses as the transformation's cache key, so each URL
        // is cached separately.
        Glide.with(context)
                .load(url)
                .placeholder(R.drawable.photos_thumb)
                .transform(new BitmapTransformation[]{new ThumbnailTransformation(context) {
                    @Override
                    public String getId() {
                        return url;
                    }
                }})
                .dontAnimate().into(albumThumb);
    }
}
