/*
 * Pages through a fixed list of ImageViews, handing the same view objects to the ViewPager. Each
 * page's key object is the view itself, which is why isViewFromObject compares by identity.
 */
package com.lanlevan.vrcamera.ui.find;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import java.util.List;

public class PagerImageAdapter extends PagerAdapter {
    private List<ImageView> images;

    public PagerImageAdapter(List<ImageView> images) {
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Views stay attached here; instantiateItem detaches them from their old parent.
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // destroyItem leaves pages attached, so a view coming back into range may still belong to
        // a container. It is detached first because addView refuses a child that already has a
        // parent.
        ImageView image = images.get(position);
        ViewParent parent = image.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(image);
        }
        try {
            container.addView(image);
        } catch (Exception e) {

        }
        return image;
    }
}
