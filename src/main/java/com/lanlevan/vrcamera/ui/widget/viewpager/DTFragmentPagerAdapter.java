/*
 * Serves pages from a fragment list held by reference, so the page count always follows the list's
 * current size. After changing the list, callers call notifyDataSetChanged so the pager rereads
 * it.
 */
package com.lanlevan.vrcamera.ui.widget.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages come straight from the supplied list, which is kept by reference, not copied.
 */
public class DTFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public DTFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The position must be within the list.
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page title is empty.
        return "";
    }

}
