/*
 * Extends ActivityLauncher so that creating the activity inflates activity_launcher and binds its
 * LaunchView. onCreate registers the activity on its own notifier, runs the parent's onCreate and
 * then sets the content view. Each setContentView overload fires that notifier, and its
 * onViewChanged call looks up launchView and then runs onViewsInjected followed by afterViews. The
 * static intent methods hand back an IntentBuilder tied to a Context, a platform Fragment or a
 * support Fragment, and startForResult launches through whichever one the builder holds.
 */
package com.lanlevan.vrcamera.ui;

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
import com.lanlevan.vrcamera.ui.widget.LaunchView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Description : 项目启动界面
 */

public final class ActivityLauncher_ extends ActivityLauncher implements HasViews, OnViewChangedListener {
    /**
     * Per-activity notifier. Only the registration made in init_ reaches it, so only this activity
     * is told when its content changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes onViewChangedNotifier_ the current notifier only for the span of init_ and
        // super.onCreate. After that the previous notifier is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        // Must come before super.onCreate, while this activity's notifier is the current one; a
        // later call would register on the restored notifier.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This setContentView call is what triggers onViewChanged, so launchView is null until
        // this point.
        setContentView(R.layout.activity_launcher);
    }
    
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }
    
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Firing after super ensures findViewById sees the freshly set hierarchy. A second
        // setContentView rebinds launchView and runs both hooks again.
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }
    
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }
    
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }
    
    /**
     * Returns a builder bound to this Context. Extras are added to it before it is started.
     */
    public static ActivityLauncher_.IntentBuilder intent(Context context) {
        return new ActivityLauncher_.IntentBuilder(context);
    }
    
    public static ActivityLauncher_.IntentBuilder intent(Fragment fragment) {
        return new ActivityLauncher_.IntentBuilder(fragment);
    }
    
    public static ActivityLauncher_.IntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new ActivityLauncher_.IntentBuilder(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below ECLAIR (API 5), a first BACK press that is not a repeat is routed to
        // onBackPressed. The key is passed to super in every case.
        if(SdkVersionHelper.getSdkInt()< Build.VERSION_CODES.ECLAIR){
            if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The view under R.id.launchView must be a LaunchView, or the cast throws.
        this.launchView = ((LaunchView) hasViews.findViewById(R.id.launchView));
        // Here onViewsInjected runs before afterViews, so launchView is already set for both.
        onViewsInjected();
        afterViews();
    }
    
    public static class IntentBuilder
        extends ActivityIntentBuilder<IntentBuilder>
    {
        
        /**
         * Holds the fragment this builder came from, if any. With both fields null, the Context
         * passed to the base class does the launching.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;
        
        public IntentBuilder(Context context) {
            super(context, ActivityLauncher_.class);
        }
        
        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), ActivityLauncher_.class);
            this.fragment = fragment;
        }
        
        public IntentBuilder(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), ActivityLauncher_.class);
            this.supportFragment = supportFragment;
        }
        
        @Override
        public void startForResult(int requestCode) {
            // Checks the support fragment first, then the platform fragment, then the Context. A
            // fragment launch delivers the result to that fragment.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    // The options overload of Fragment.startActivityForResult exists only from
                    // JELLY_BEAN (API 16).
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    // A plain Context cannot get a result back, so this path falls back to
                    // startActivity and does not use requestCode.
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
