/*
 * Generated subclass that copies the launch extras into ActivityCameraAlbum's fields and triggers
 * view binding whenever content is set, plus an IntentBuilder for launching it with those extras.
 * onCreate loads the extras and registers this activity as the view listener, then runs the base
 * onCreate and then sets the layout. Setting the layout fires the notifier, which calls
 * onViewChanged, and that calls bindBaseViews and afterViews. setIntent reloads the extras, so a
 * new intent replaces the field values.
 */
package com.lanlevan.vrcamera.ui.cameras.album;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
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

public final class ActivityCameraAlbum_ extends ActivityCameraAlbum implements HasViews, OnViewChangedListener {

    /**
     * The Intent's extra which is using for the field : {@link #from}
     */
    public final static String FROM_EXTRA = "from";

    /**
     * The Intent's extra which is using for the field : {@link #source}
     */
    public final static String SOURCE_EXTRA = "source";

    /**
     * Per-instance notifier; each setContentView overload fires it after the layout is set, which
     * leads to onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The shared current notifier is swapped for this instance's one, so the listener
        // registered in injectState attaches to this activity; the previous notifier is put back
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are loaded before super.onCreate, so `source` and `from` hold the caller's values
        // before any base class code runs.
        injectState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires the notifier, so bindBaseViews and afterViews run only after
        // the content view exists.
        setContentView(R.layout.activity_dtmodule_with_one_fragment);
    }

    private void injectState(Bundle savedInstanceState) {
        loadExtras();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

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

    public static ActivityCameraAlbum_.IntentBuilder intentBuilder(Context context) {
        return new ActivityCameraAlbum_.IntentBuilder(context);
    }

    public static ActivityCameraAlbum_.IntentBuilder intentBuilder(Fragment fragment) {
        return new ActivityCameraAlbum_.IntentBuilder(fragment);
    }

    public static ActivityCameraAlbum_.IntentBuilder intentBuilder(android.support.v4.app.Fragment supportFragment) {
        return new ActivityCameraAlbum_.IntentBuilder(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5 the first press of the back key (repeat count 0) calls onBackPressed
        // directly; the event still goes on to super.
        if (SdkVersionHelper.getSdkInt() < 5 && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only keys that are present overwrite fields, so a missing extra keeps the defaults (-1 for
     * source, PREVIEW for from).
     */
    private void loadExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(FROM_EXTRA)) {
                // The enum travels as a Serializable, matching IntentBuilder.from, which stores it
                // with extra().
                from = ((ENUM_FROM) extras_.getSerializable(FROM_EXTRA));
            }
            if (extras_.containsKey(SOURCE_EXTRA)) {
                source = (extras_.getInt(SOURCE_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // The fields are refreshed from the new intent's extras right after it is stored.
        super.setIntent(newIntent);
        loadExtras();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        bindBaseViews();
        afterViews();
    }

    /**
     * Fluent builder that targets ActivityCameraAlbum_; the from and source methods store extras
     * under the same keys that loadExtras reads.
     */
    public static class IntentBuilder extends ActivityIntentBuilder<IntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, ActivityCameraAlbum_.class);
        }

        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), ActivityCameraAlbum_.class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), ActivityCameraAlbum_.class);
            this.supportFragment = supportFragment;
        }

        @Override
        public void startForResult(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment != null) {
                    // The options bundle is passed only from JELLY_BEAN on, the first level where
                    // this overload exists.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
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

        /**
         * Stores the enum as a Serializable extra under FROM_EXTRA.
         */
        public ActivityCameraAlbum_.IntentBuilder from(ENUM_FROM from) {
            return super.extra(FROM_EXTRA, from);
        }

        /**
         * Use one of the SOURCE_* codes; any other value leaves the album source null.
         */
        public ActivityCameraAlbum_.IntentBuilder source(int source) {
            return super.extra(SOURCE_EXTRA, source);
        }

    }

}
