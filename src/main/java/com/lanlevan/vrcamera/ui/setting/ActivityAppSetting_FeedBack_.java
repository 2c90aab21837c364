/*
 * Feedback activity subclass that sets its layout, runs the base setup once the content is in
 * place, and provides intent builders. onCreate registers the activity with its own notifier
 * before super.onCreate, restores the previous notifier, and then calls setContentView. That
 * override notifies this activity, so onViewChanged can run initBaseViews and afterViews. The
 * nested builder starts the screen from a context or from either kind of fragment.
 */
package com.lanlevan.vrcamera.ui.setting;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanlevan.vrcamera.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityAppSetting_FeedBack_
        extends ActivityAppSetting_FeedBack implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Same notifier swap as the settings screen: the listener registers with this notifier,
        // and the previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Must come after the restore, since this call is what leads to onViewChanged.
        setContentView(R.layout.activity_feed_back);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * All three setContentView forms notify after super, so the view tree exists when
     * onViewChanged runs.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    /**
     * Factories for the builder. The settings screen uses the context form and starts the feedback
     * screen for a result.
     */
    public static ActivityAppSettingFeedBackIntentBuilder newIntentBuilder(Context context) {
        return new ActivityAppSettingFeedBackIntentBuilder(context);
    }

    public static ActivityAppSettingFeedBackIntentBuilder newIntentBuilder(Fragment fragment) {
        return new ActivityAppSettingFeedBackIntentBuilder(fragment);
    }

    public static ActivityAppSettingFeedBackIntentBuilder newIntentBuilder(android.support.v4.app.Fragment fragment) {
        return new ActivityAppSettingFeedBackIntentBuilder(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API 5, back presses are passed to onBackPressed by hand, and only on the first
        // press (repeat count 0).
        if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR
                && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // No fields are bound here, because the feedback screen finds its own views in initViews;
        // only the base setup runs.
        initBaseViews();
        afterViews();
    }

    public static class ActivityAppSettingFeedBackIntentBuilder
            extends ActivityIntentBuilder<ActivityAppSettingFeedBackIntentBuilder> {
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public ActivityAppSettingFeedBackIntentBuilder(Context context) {
            super(context, ActivityAppSetting_FeedBack_.class);
        }

        public ActivityAppSettingFeedBackIntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), ActivityAppSetting_FeedBack_.class);
            this.fragment = fragment;
        }

        public ActivityAppSettingFeedBackIntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityAppSetting_FeedBack_.class);
            supportFragment = fragment;
        }

        /**
         * Order of choice: support fragment, platform fragment, activity context, or else a plain
         * start with no result. The options bundle is passed on the fragment and plain-context
         * paths only from API 16, where those overloads exist.
         */
        @Override
        public void startForResult(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    fragment.startActivityForResult(intent, requestCode);
                }
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    context.startActivity(intent, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
        }
    }
}
