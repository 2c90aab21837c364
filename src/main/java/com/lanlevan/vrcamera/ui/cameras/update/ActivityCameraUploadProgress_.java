/*
 * Concrete form of ActivityCameraUploadProgress that binds the progress bar and provides intent
 * builders. During super.onCreate, this instance's notifier is current, so the listener registered
 * in init_ attaches to it. After that the layout is set, which fires onViewChanged through any of
 * the setContentView overloads. In this class afterViews runs before initBaseViews once the bar is
 * bound.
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

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.ui.widget.RoundProgressBar;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final  class  ActivityCameraUploadProgress_
        extends ActivityCameraUploadProgress
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier( );

    @Override
    public  void  onCreate( Bundle savedInstanceState) {
        // The swap must come before init_, because registration goes to the current notifier. The
        // previous notifier is put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_ );
        init_(savedInstanceState );
        super .onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier );
        // progressBar stays null until this call triggers onViewChanged.
        setContentView(R.layout.activity_camera_updata_progress);
    }

    private  void init_( Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this );
    }

    @Override
    public  void  setContentView( int  layoutResID) {
        super .setContentView(layoutResID);
        // The notifier fires after the layout is attached, so lookups in onViewChanged succeed.
        onViewChangedNotifier_.notifyViewChanged( this);
    }

    @Override
    public  void  setContentView(View view , ViewGroup.LayoutParams params) {
        super .setContentView(view , params);
        onViewChangedNotifier_.notifyViewChanged( this);
    }

    @Override
    public  void  setContentView(View view) {
        super .setContentView(view);
        onViewChangedNotifier_.notifyViewChanged( this);
    }

    /**
     * Each factory creates a new builder. The fragment forms store the fragment for result
     * routing.
     */
    public static ActivityCameraUploadProgress_.IntentBuilder intent(Context context) {
        return new ActivityCameraUploadProgress_.IntentBuilder(context);
    }

    public static ActivityCameraUploadProgress_.IntentBuilder intent(Fragment fragment) {
        return new ActivityCameraUploadProgress_.IntentBuilder(fragment);
    }

    public static ActivityCameraUploadProgress_.IntentBuilder intent(android.support.v4.app.Fragment fragment) {
        return new ActivityCameraUploadProgress_.IntentBuilder(fragment);
    }

    @Override
    public  boolean  onKeyDown(int  keyCode, KeyEvent event) {
        // Below platform version 5 the back key is passed to onBackPressed, which this screen
        // overrides to do nothing. The event still continues to super.onKeyDown.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if ((( keyCode == KeyEvent.KEYCODE_BACK)) && (event.getRepeatCount ()== 0 )) {
                onBackPressed();
            }
        }
        return  super .onKeyDown( keyCode, event);
    }

    @Override
    public void onViewChanged( HasViews hasViews) {
        // The bar is assigned before afterViews and initBaseViews run, so setup code finds it
        // non-null.
        progressBar = ((RoundProgressBar) hasViews.findViewById(R.id.rpb)) ;
        afterViews();
        initBaseViews();
    }

    public static  class IntentBuilder
            extends ActivityIntentBuilder<ActivityCameraUploadProgress_.IntentBuilder> {
        /**
         * Only the matching constructor sets one of these; with a plain Context both stay null.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;
        public IntentBuilder(Context context) {
            super(context, ActivityCameraUploadProgress_. class);
        }
        public IntentBuilder( Fragment fragment) {
            super(fragment.getActivity (), ActivityCameraUploadProgress_. class);
            this .fragment = fragment;
        }
        public IntentBuilder( android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity (), ActivityCameraUploadProgress_. class);
            this .supportFragment = supportFragment;
        }
        @Override
        public void startForResult( int  requestCode) {
            // Routing order is support fragment, then framework fragment, then an Activity
            // context. Options travel only on Jelly Bean or later. A non-Activity context starts
            // the screen without a result and ignores requestCode.
            if ( supportFragment != null) {
                supportFragment.startActivityForResult (intent, requestCode);
            } else  if (fragment != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    fragment.startActivityForResult (intent, requestCode);
                }
            } else {
                if ( context instanceof Activity) {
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
