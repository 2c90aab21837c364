/*
 * Gives ActivityPlayerDetail its layout and its grid. onCreate routes view-change notices to this
 * activity's notifier during the parent's onCreate and then sets activity_player_detail. That call
 * notifies onViewChanged, which binds recyclerView before running initBaseViews and afterViews.
 */
package com.lanlevan.vrcamera.ui.mine.mobileResource.detail;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.lanlevan.vrcamera.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Sets activity_player_detail as the content of ActivityPlayerDetail, binds recyclerView,
 * then runs initBaseViews and afterViews.
 */
public final class ActivityPlayerDetail_
        extends ActivityPlayerDetail
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_player_detail);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Any later setContentView(int) call also rebinds the grid and reruns the setup.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The grid is bound before initBaseViews and afterViews run, so code they reach can use
        // recyclerView.
        recyclerView = (RecyclerView) hasViews.findViewById(R.id.rv_detail);
        initBaseViews();
        afterViews();
    }
}
