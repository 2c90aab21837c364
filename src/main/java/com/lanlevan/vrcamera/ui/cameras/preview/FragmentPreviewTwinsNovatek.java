package com.lanlevan.vrcamera.ui.cameras.preview;

import android.view.View;

import com.bumptech.glide.l;
import com.bumptech.glide.load.resource.bitmap.e;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.libs.ThumbnailTransformation;

import org.androidannotations.annotations.o;

@o(a = R.layout.fragment_preview)
public class FragmentPreviewTwinsNovatek extends FragmentPreviewSphereS {

    /**
     * Hides rb_forward after the superclass setup, so a later visibility change in super.initViews
     * cannot show it again. This throws if the layout has no rb_forward.
     */
    @Override
    protected void initViews() {
        super.initViews();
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
        l.c(context)
                .a(url)
                .d(R.drawable.photos_thumb)
                .a(new e[]{new ThumbnailTransformation(context) {
                    @Override
                    public String getId() {
                        return url;
                    }
                }})
                .g().a(albumThumbnail);
    }
}
