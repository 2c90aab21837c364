/*
 * Activity subclass that sets the download layout, binds the recycler view and builds launch
 * intents. onCreate registers it on its own view-change notifier, and setContentView then fires
 * that notifier. onViewChanged binds the field and runs initToolbar and initViews. The nested
 * builder starts the screen from a context, a platform fragment or a support fragment, optionally
 * for a result.
 */
package com.lanlevan.vrcamera.ui.fetch;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanlevan.vrcamera.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityDownload_ extends ActivityDownload implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is active only during init_ and super.onCreate, so the
        // registration in init_ goes to it. The previous notifier is restored before the layout is
        // set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate, so the binding in onViewChanged happens only once the base
        // class onCreate has returned.
        setContentView(R.layout.activity_download);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload fires the notifier, so the views are rebound whichever form
        // is used.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ActivityDownload_.ActivityDownloadBuilder intentBuilder(Context context) {
        return new ActivityDownload_.ActivityDownloadBuilder(context);
    }

    public static ActivityDownload_.ActivityDownloadBuilder intentBuilder(Fragment fragment) {
        return new ActivityDownload_.ActivityDownloadBuilder(fragment);
    }

    public static ActivityDownload_.ActivityDownloadBuilder intentBuilder(android.support.v4.app.Fragment supportFragment) {
        return new ActivityDownload_.ActivityDownloadBuilder(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On SDK versions below 5, the first press of back is routed to onBackPressed. The key is
        // still passed to the superclass in every case.
        if (((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK)) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The field is bound before initToolbar and initViews run, so it is already set by the
        // time either one is called.
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.downLoadRecyclerView));
        initToolbar();
        initViews();
    }

    public static class ActivityDownloadBuilder extends ActivityIntentBuilder<ActivityDownload_.ActivityDownloadBuilder> {
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public ActivityDownloadBuilder(Context context) {
            // Launching from a plain context records no fragment, so startForResult falls through
            // to the context branches.
            super(context, ActivityDownload_.class);
        }

        public ActivityDownloadBuilder(Fragment fragment) {
            super(fragment.getActivity(), ActivityDownload_.class);
            this.fragment = fragment;
        }

        public ActivityDownloadBuilder(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), ActivityDownload_.class);
            this.supportFragment = supportFragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // The dispatch order is support fragment first, then platform fragment, then the
            // context. Launch options are passed only on API 16 (JELLY_BEAN) and later, or through
            // ActivityCompat.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an activity cannot receive a result, so the screen
                        // is started plainly and requestCode is dropped.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
        }
    }
}
