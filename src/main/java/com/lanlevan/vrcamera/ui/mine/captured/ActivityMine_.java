/*
 * Connects ActivityMine to the annotation runtime. During onCreate its own notifier collects
 * view-change listeners, and each setContentView then fires onViewChanged, which runs the base and
 * after-view setup. intentBuilder wraps the start intent.
 */
package com.lanlevan.vrcamera.ui.mine.captured;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanlevan.vrcamera.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Sets activity_mine as the content of ActivityMine, then runs initBaseViews and afterViews.
 * Start it through intentBuilder.
 */
public final class ActivityMine_
        extends ActivityMine
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes anything registered during super.onCreate land on this activity's
        // notifier; the previous notifier is restored afterwards, so others keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires the notifier, so the setup runs only after super.onCreate, with
        // the views in place.
        setContentView(R.layout.activity_mine);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every later setContentView call runs the setup again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ActivityMine_.IntentBuilder intentBuilder(Context context) {
        return new ActivityMine_.IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        initBaseViews();
        afterViews();
    }

    public static class IntentBuilder extends ActivityIntentBuilder<ActivityMine_.IntentBuilder> {

        public IntentBuilder(Context context) {
            super(context, ActivityMine_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // A context that is not an Activity cannot receive a result, so the request code is
            // dropped and the activity is simply started.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }
    }
}
