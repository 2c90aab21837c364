/*
 * Extends ActivityScreencap to inflate activity_screencap and inject progressBar and panoPlayer,
 * the two views the parent's playback code reads. onCreate registers this activity on viewInjector
 * while that notifier is current, runs the parent's onCreate, restores the previous notifier and
 * then sets the content view. Any setContentView overload fires viewInjector, and onViewChanged
 * binds both views, then runs afterViews followed by onViewsInjected. The static intent methods
 * return an IntentBuilder bound to a Context or a Fragment, and its startForResult launches from
 * the most specific of these.
 */
package com.lanlevan.vrcamera.ui.browser;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.lanlevan.module.panoplayer.DTPanoPlayerSurfaceView;
import com.lanlevan.vrcamera.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Description : 视频转码
 */

public final class ActivityScreencap_ extends ActivityScreencap implements HasViews, OnViewChangedListener {
    /**
     * Notifier owned by this activity. It receives the registration made in init_ and is fired by
     * each setContentView overload.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must enclose init_, so that the registration lands on viewInjector rather than
        // on an outer notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewInjector);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Because this call fires onViewChanged, panoPlayer and progressBar are null before this
        // line and set after it.
        setContentView(R.layout.activity_screencap);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on the notifier current at this moment, which onCreate has made viewInjector.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Firing after super lets the lookups see the new layout. Calling it again rebinds both
        // fields and reruns both hooks.
        this.viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.viewInjector.notifyViewChanged(this);
    }

    /**
     * Returns a builder for opening this screen. The caller adds the EXTRA_DATA, EXTRA_SOURCE and
     * EXTRA_CAMERA extras before starting it.
     */
    public static ActivityScreencap_.IntentBuilder intent(Context context) {
        return new ActivityScreencap_.IntentBuilder(context);
    }

    public static ActivityScreencap_.IntentBuilder intent(Fragment fragment) {
        return new ActivityScreencap_.IntentBuilder(fragment);
    }

    public static ActivityScreencap_.IntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new ActivityScreencap_.IntentBuilder(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On SDK levels below ECLAIR (API 5), a first BACK press that is not a repeat triggers
        // onBackPressed. Every key still reaches super.onKeyDown.
        if(SdkVersionHelper.getSdkInt()< Build.VERSION_CODES.ECLAIR){
            if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The layout must hold a ProgressBar under progressBar and a DTPanoPlayerSurfaceView under
        // pano_player, or the casts throw.
        this.progressBar = ((ProgressBar) hasViews.findViewById(R.id.progressBar));
        this.panoPlayer = ((DTPanoPlayerSurfaceView) hasViews.findViewById(R.id.pano_player));
        // afterViews runs before onViewsInjected here, with both views already assigned.
        afterViews();
        onViewsInjected();
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<IntentBuilder>
    {

        /**
         * At most one of these is set. When both are null, the builder was created from a Context.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, ActivityScreencap_.class);
        }

        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), ActivityScreencap_.class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), ActivityScreencap_.class);
            this.supportFragment = supportFragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Tries the support fragment first, then the platform fragment, then the Context.
            // Fragment launches deliver the result to that fragment.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    // The overload that takes options is available only from JELLY_BEAN (API 16).
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    // A non-Activity Context cannot start for a result, so that path drops
                    // requestCode and calls startActivity.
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
