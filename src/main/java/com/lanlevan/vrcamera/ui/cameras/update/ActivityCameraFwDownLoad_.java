/*
 * Concrete form of ActivityCameraFwDownLoad that binds its four view fields and offers intent
 * builders for launching it. onCreate installs this instance's notifier around super.onCreate, so
 * the listener registered in init_ attaches to it, and then sets the layout. Each setContentView
 * overload fires that notifier, which calls onViewChanged to look up the views and run the base
 * setup. IntentBuilder starts the screen from a context, a framework fragment or a support
 * fragment.
 */
package com.lanlevan.vrcamera.ui.cameras.update;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanlevan.vrcamera.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityCameraFwDownLoad_
        extends ActivityCameraFwDownLoad
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier current and returns the one before it.
        // init_ must run while it is current so the listener registers here; the earlier notifier
        // is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call triggers onViewChanged, so the view fields stay null until it returns.
        setContentView(R.layout.activity_spcamera_fwupdata);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notifier fires after super.setContentView, so findViewById in onViewChanged already
        // sees the inflated views.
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
     * Each factory returns a fresh builder. The fragment variants remember their fragment so that
     * startForResult can route the result back to it.
     */
    public static ActivityCameraFwDownLoad_.IntentBuilder intent(Context context) {
        return new ActivityCameraFwDownLoad_.IntentBuilder(context);
    }

    public static ActivityCameraFwDownLoad_.IntentBuilder intent(Fragment fragment) {
        return new ActivityCameraFwDownLoad_.IntentBuilder(fragment);
    }

    public static ActivityCameraFwDownLoad_.IntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new ActivityCameraFwDownLoad_.IntentBuilder(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below platform version 5 the back key is passed to onBackPressed by hand. In every case
        // the event still goes on to super.onKeyDown.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if (((keyCode == KeyEvent.KEYCODE_BACK)) && (event.getRepeatCount() == 0)) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The fields are assigned before initBaseViews and afterViews run, so both see bound
        // views.
        updateButton = ((Button) hasViews.findViewById(R.id.bt_updateNow));
        progressView = ((TextView) hasViews.findViewById(R.id.tv_progress));
        updateMsgView = ((TextView) hasViews.findViewById(R.id.tv_updataMsg));
        fwVersionView = ((TextView) hasViews.findViewById(R.id.tv_fwVersion));
        initBaseViews();
        afterViews();
    }

    public static class IntentBuilder
            extends ActivityIntentBuilder<ActivityCameraFwDownLoad_.IntentBuilder> {

        /**
         * The Context constructor leaves both of these null; each fragment constructor sets only
         * its own one.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, ActivityCameraFwDownLoad_.class);
        }

        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), ActivityCameraFwDownLoad_.class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), ActivityCameraFwDownLoad_.class);
            this.supportFragment = supportFragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Precedence is support fragment, then framework fragment, then context. lastOptions
            // is passed only where the platform is Jelly Bean or later. A context that is not an
            // Activity cannot receive a result, so it gets a plain startActivity and requestCode
            // is dropped.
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
