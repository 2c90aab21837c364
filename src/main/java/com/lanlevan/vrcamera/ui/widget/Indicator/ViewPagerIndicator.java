/*
 * Ties a row of title views to a DTViewPager. setViewPager builds one title per string resource,
 * and a page-change listener on the pager recolours them so the selected page's title uses
 * color_indicator and the rest color_d0d0d0. setSwip keeps one flag that gates title taps and is
 * also passed to the pager.
 */
package com.lanlevan.vrcamera.ui.widget.Indicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.ui.widget.viewpager.DTViewPager;

/**
 * A row of page titles over a DTViewPager: the current page's title is highlighted and a tap on a
 * title turns to its page. While swiping is off (setSwip(false)) the page stays where it is.
 */
public class ViewPagerIndicator extends LinearLayout {

    private DTViewPager viewPager;
    private boolean swip = true;

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(DTViewPager pager, int... titles) {
        viewPager = pager;
        // Old titles are removed first, so calling this again rebuilds the row.
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            final int page = i;
            TextView title = new TextView(getContext());
            title.setGravity(Gravity.CENTER);
            title.setText(titles[i]);
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // swip is read at tap time, so setSwip also takes effect on titles already
                    // built.
                    if (swip) {
                        viewPager.setCurrentItem(page);
                    }
                }
            });
            // Width 0 with weight 1 gives every title an equal share of the row.
            addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                highlight(position);
            }
        });
        // Highlights the pager's current page right away, since onPageSelected only fires on later
        // changes.
        highlight(pager.getCurrentItem());
    }

    public void setSwip(boolean swip) {
        this.swip = swip;
        // Before setViewPager there is no pager, so only the flag is stored and the pager is not
        // told; call this after setViewPager for both to change.
        if (viewPager != null) {
            viewPager.setEnableSwap(swip);
        }
    }

    private void highlight(int position) {
        // Every child is cast to TextView, which holds because setViewPager adds only TextViews; a
        // position outside the titles leaves all of them grey.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(getResources().getColor(i == position ? R.color.color_indicator : R.color.color_d0d0d0));
        }
    }
}
