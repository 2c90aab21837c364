/*
 * Builds the cloud screen in two steps. onCreate points the view-change notifier at this
 * activity's own notifier while the parent's onCreate runs, and then sets the layout. Setting the
 * layout fires onViewChanged, which looks up the grid and the mode radio group and then runs
 * initBaseViews and afterViews. The static intent method returns a builder that targets this
 * class, so screens started through it get that binding.
 */
package com.lanlevan.vrcamera.ui.mine.cloud;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.ui.widget.StickyGridHeadersGridView.PullToRefushStickGridHeaderView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Sets activity_mine_cloud as the content of ActivityMineCloudV2, binds its views, then
 * runs initBaseViews and afterViews.
 * Start it through intent.
 */
public final class ActivityMineCloudV2_
        extends ActivityMineCloudV2
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The global notifier is swapped before the parent's onCreate and put back after it, so
        // this activity registers on its own notifier and nothing outside this call is left
        // pointing at it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_mine_cloud);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every call to setContentView(int) notifies, so calling it again rebinds both fields and
        // runs initBaseViews and afterViews again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ActivityMineCloudV2_.IntentBuilder intent(Context context) {
        return new ActivityMineCloudV2_.IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        gridView = (PullToRefushStickGridHeaderView) hasViews.findViewById(R.id.cloud_grid);
        modeGroup = (RadioGroup) hasViews.findViewById(R.id.rg_cloud_mode);
        initBaseViews();
        afterViews();
    }

    public static class IntentBuilder extends ActivityIntentBuilder<ActivityMineCloudV2_.IntentBuilder> {

        public IntentBuilder(Context context) {
            super(context, ActivityMineCloudV2_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // From an Activity the request code is passed on, so the result comes back to that
            // Activity; from any other Context the screen is started plainly and requestCode is
            // dropped, so no result is delivered.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }
    }
}
