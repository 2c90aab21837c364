/*
 * Subclass that gives ActivityCameraWifiSetting its layout, triggers its setup, and builds intents
 * that launch it. onCreate registers this instance on its own notifier, runs the base creation and
 * then sets the layout. Every setContentView variant then notifies, and onViewChanged calls
 * onViewsReady before onViewsBound. IntentBuilder can start from a Context, a platform Fragment or
 * a support Fragment, and picks the start call to match.
 */
package com.lanlevan.vrcamera.ui.cameras.setting;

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

public final class ActivityCameraWifiSetting_
    extends ActivityCameraWifiSetting
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap covers only init_ and the base onCreate, so this registration goes to
        // this instance's notifier; the earlier notifier is restored before setContentView fires
        // it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        this.init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_dtmodule_with_one_fragment);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after each base call means the callbacks always run with the new content view
        // in place.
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
     * Static builders; they differ only in the source a later start uses.
     */
    public static ActivityCameraWifiSetting_.IntentBuilder intentBuilder(Context context) {
        return new ActivityCameraWifiSetting_.IntentBuilder(context);
    }

    public static ActivityCameraWifiSetting_.IntentBuilder intentBuilder(Fragment fragment) {
        return new ActivityCameraWifiSetting_.IntentBuilder(fragment);
    }

    public static ActivityCameraWifiSetting_.IntentBuilder intentBuilder(android.support.v4.app.Fragment supportFragment) {
        return new ActivityCameraWifiSetting_.IntentBuilder(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5 only, a back key press with repeat count zero calls onBackPressed; the event
        // is passed to the base handler in every case.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // There are no view fields, so this just runs the two setup callbacks, onViewsReady first.
        onViewsReady();
        onViewsBound();
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<ActivityCameraWifiSetting_.IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, ActivityCameraWifiSetting_.class);
        }

        public IntentBuilder(Fragment fragment) {
            // Uses the fragment's activity as the context, so the fragment has to be attached at
            // this point.
            super(fragment.getActivity(), ActivityCameraWifiSetting_.class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityCameraWifiSetting_.class);
            supportFragment = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Order of choice is support fragment, platform fragment, then context; for example a
            // builder from an Application context goes to the last branch and starts with no
            // request code, since a plain Context cannot deliver a result.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    // Options are passed only from Jelly Bean on, where the fragment overload that
                    // takes a Bundle exists.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        // An Activity context goes through ActivityCompat, which handles
                        // lastOptions across versions.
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

    }

}
