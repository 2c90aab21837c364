/*
 * Extends ActivityPanoPlayer to inflate activity_pano_player and wire up its views. onCreate
 * registers the activity on viewInjector while that is the current notifier, runs the parent's
 * onCreate, restores the previous notifier and sets the content view. Each setContentView overload
 * then fires viewInjector. Its onViewChanged call binds the loading image and layout, the panorama
 * surface, the bottom bar and the anchor text, and attaches click handlers for the mode and
 * settings buttons, before running onViewsInjected and afterViews. The static intent methods build
 * an IntentBuilder from a Context or either kind of Fragment, and startForResult launches through
 * the most specific one it holds.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlevan.module.panoplayer.DTPanoPlayerSurfaceView;
import com.lanlevan.vrcamera.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityPanoPlayer_ extends ActivityPanoPlayer implements HasViews, OnViewChangedListener {
    /**
     * Notifier owned by this activity. Because init_ registers the activity on it, setContentView
     * can hand the new hierarchy to onViewChanged.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap covers only init_ and super.onCreate. The notifier that was current before is
        // put back right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewInjector);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here goes through the overridden setContentView, which binds every view field
        // and attaches the click handlers.
        setContentView(R.layout.activity_pano_player);
    }
    
    private void init_(Bundle savedInstanceState) {
        // Adds this activity as a listener on whichever notifier is current, and onCreate makes
        // that viewInjector at this point.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }
    
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notification follows super so the lookups in onViewChanged run against the layout just
        // set. Repeating the call rebinds everything and adds fresh click listeners.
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
     * Builder for an intent that opens this player. Extras go on the builder before it is started.
     */
    public static ActivityPanoPlayer_.IntentBuilder intent(Context context) {
        return new ActivityPanoPlayer_.IntentBuilder(context);
    }
    
    public static ActivityPanoPlayer_.IntentBuilder intent(Fragment fragment) {
        return new ActivityPanoPlayer_.IntentBuilder(fragment);
    }
    
    public static ActivityPanoPlayer_.IntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new ActivityPanoPlayer_.IntentBuilder(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before ECLAIR (API 5), a first, non-repeated BACK press calls onBackPressed.
        // super.onKeyDown still handles every key and supplies the return value.
        if(SdkVersionHelper.getSdkInt()< Build.VERSION_CODES.ECLAIR){
            if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast needs the matching view type in the layout; a mismatch throws
        // ClassCastException.
        this.loadingImage = ((ImageView) hasViews.findViewById(R.id.iv_loading));
        this.loadingLayout = ((LinearLayout) hasViews.findViewById(R.id.logo_loading));
        this.panoView = ((DTPanoPlayerSurfaceView) hasViews.findViewById(R.id.ppsv_pano));
        this.bottomLayout = ((LinearLayout) hasViews.findViewById(R.id.ll_bottom));
        this.anchorText = ((TextView) hasViews.findViewById(R.id.tv_panel_anchor));
        // The button is looked up as a plain View, so any view type under that id works; only a
        // click listener is attached.
        View view_ib_mode = hasViews.findViewById(R.id.ib_mode);
        // If ib_mode is missing, no listener is set and ibModePanel cannot be reached from the
        // UI.
        if (view_ib_mode!= null) {
            view_ib_mode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Qualified with the outer class, because inside the anonymous listener a bare
                    // this would refer to the listener.
                    ActivityPanoPlayer_.this.ibModePanel();
                }
            });
        }
        View view_ib_settings = hasViews.findViewById(R.id.ib_settings);
        // Same rule for ib_settings and ibSettings.
        if (view_ib_settings!= null) {
            view_ib_settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityPanoPlayer_.this.ibSettings();
                }
            });
        }
        // Here onViewsInjected runs before afterViews, and both run after every field above is
        // assigned.
        onViewsInjected();
        afterViews();
    }
    
    public static class IntentBuilder
        extends ActivityIntentBuilder<ActivityPanoPlayer_.IntentBuilder>
    {
        
        /**
         * The constructor used decides which, if either, is set. When both stay null, the
         * base-class Context launches the intent.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;
        
        public IntentBuilder(Context context) {
            super(context, ActivityPanoPlayer_.class);
        }
        
        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), ActivityPanoPlayer_.class);
            this.fragment = fragment;
        }
        
        public IntentBuilder(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), ActivityPanoPlayer_.class);
            this.supportFragment = supportFragment;
        }
        
        @Override
        public void startForResult(int requestCode) {
            // Uses the support fragment if present, then the platform fragment, then the Context.
            // The fragment routes return the result to that fragment.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    // lastOptions is forwarded only on JELLY_BEAN (API 16) and later, where that
                    // overload exists.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    // Only an Activity context can start for a result. Any other Context uses
                    // startActivity, and requestCode is not used.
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
