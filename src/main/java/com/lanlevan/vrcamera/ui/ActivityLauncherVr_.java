/*
 * Extends ActivityLauncherVr to set up the screen. onCreate registers the activity as a
 * view-change listener on its own notifier, makes the window fullscreen, runs the parent's
 * onCreate and then inflates activity_launcher_vr. Every setContentView overload forwards to the
 * parent and then fires that notifier. The notifier calls onViewChanged, which looks up the two
 * ImageViews and runs afterViews and onViewsInjected. The static intent methods return an
 * IntentBuilder bound to a Context, a platform Fragment or a support Fragment, and startForResult
 * launches through whichever of those the builder holds.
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
import android.view.WindowManager;
import android.widget.ImageView;

import com.lanlevan.vrcamera.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityLauncherVr_ extends ActivityLauncherVr implements HasViews, OnViewChangedListener {
    /**
     * Belongs to this instance alone. Only listeners registered while it is the current notifier
     * hear of content changes, so view binding stays tied to this activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs onViewChangedNotifier_ as the current notifier, so the registration in init_
        // lands here. The previous notifier is put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        // init_ must run while the swap above is in effect. Registering after the previous
        // notifier is restored would attach this listener to that other notifier instead.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating through the overridden setContentView fires onViewChanged, so bottomImage and
        // topImage are set before afterViews runs.
        setContentView(R.layout.activity_launcher_vr);
    }
    
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The flag is set on the window before any content view exists, because init_ runs ahead
        // of setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after super lets onViewChanged find views in the new hierarchy. Each call
        // repeats the lookup and both after-view hooks.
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
     * Entry point for opening this screen: add extras to the returned builder, then start it.
     */
    public static ActivityLauncherVr_.IntentBuilder intent(Context context) {
        return new ActivityLauncherVr_.IntentBuilder(context);
    }
    
    public static ActivityLauncherVr_.IntentBuilder intent(Fragment fragment) {
        return new ActivityLauncherVr_.IntentBuilder(fragment);
    }
    
    public static ActivityLauncherVr_.IntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new ActivityLauncherVr_.IntentBuilder(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only below ECLAIR (API 5) does a first, non-repeated BACK press call onBackPressed here.
        // Every key still goes to super.onKeyDown, and its result is returned.
        if(SdkVersionHelper.getSdkInt()< Build.VERSION_CODES.ECLAIR){
            if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The layout must hold ImageViews under launcher_botton and launcher_top; a view of
        // another type makes the cast throw.
        this.bottomImage = ((ImageView) hasViews.findViewById(R.id.launcher_botton));
        this.topImage = ((ImageView) hasViews.findViewById(R.id.launcher_top));
        // Here afterViews runs before onViewsInjected.
        afterViews();
        onViewsInjected();
    }
    
    public static class IntentBuilder
        extends ActivityIntentBuilder<ActivityLauncherVr_.IntentBuilder>
    {
        
        /**
         * The constructor used sets at most one of these. Both are null when the builder was made
         * from a Context.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;
        
        public IntentBuilder(Context context) {
            super(context, ActivityLauncherVr_.class);
        }
        
        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), ActivityLauncherVr_.class);
            this.fragment = fragment;
        }
        
        public IntentBuilder(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), ActivityLauncherVr_.class);
            this.supportFragment = supportFragment;
        }
        
        @Override
        public void startForResult(int requestCode) {
            // Launch precedence is the support fragment, then the platform fragment, then the
            // Context. On the fragment paths the result returns to that fragment.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    // lastOptions is passed only from JELLY_BEAN (API 16) on, where the
                    // three-argument overload exists.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    // A Context that is not an Activity cannot receive a result, so that path
                    // starts the activity without requestCode.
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
