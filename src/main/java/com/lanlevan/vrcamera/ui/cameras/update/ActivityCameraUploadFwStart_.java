/*
 * Concrete form of ActivityCameraUploadFwStart that binds its one annotated view field and
 * provides intent builders. onCreate puts this instance's notifier in place while init_ registers
 * the activity as a listener and super.onCreate runs. It then restores the previous notifier and
 * sets the layout. Each setContentView overload fires the notifier, which leads to onViewChanged,
 * then initBaseViews and afterViews.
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
import android.widget.TextView;

import com.lanlevan.vrcamera.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final  class  ActivityCameraUploadFwStart_
    extends ActivityCameraUploadFwStart
    implements  HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier( );

    @Override
    public  void  onCreate( Bundle savedInstanceState) {
        // Registration in init_ goes to whichever notifier is current, so the swap must come
        // before it. Restoring previousNotifier afterwards leaves the outer notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_ );
        init_(savedInstanceState );
        super .onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier );
        // The view field is null until this call fires onViewChanged.
        setContentView(R.layout.activity_spcamera_uploadfw_start);
    }

    private  void init_( Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this );
    }

    @Override
    public  void  setContentView( int  layoutResID) {
        super .setContentView(layoutResID);
        // The notifier fires after super.setContentView has placed the views, so the lookups in
        // onViewChanged can find them.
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
     * Builders carry the target class; the fragment forms keep a reference for routing results.
     */
    public static ActivityCameraUploadFwStart_.IntentBuilder intent(Context context) {
        return new ActivityCameraUploadFwStart_.IntentBuilder(context);
    }

    public static ActivityCameraUploadFwStart_.IntentBuilder intent(Fragment fragment) {
        return new ActivityCameraUploadFwStart_.IntentBuilder(fragment);
    }

    public static ActivityCameraUploadFwStart_.IntentBuilder intent(android.support.v4.app.Fragment fragment) {
        return new ActivityCameraUploadFwStart_.IntentBuilder(fragment);
    }

    @Override
    public  boolean  onKeyDown(int  keyCode, KeyEvent event) {
        // Below platform version 5 the back key is passed to onBackPressed by hand; later versions
        // rely on super.onKeyDown alone.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if ((( keyCode == KeyEvent.KEYCODE_BACK)) && (event.getRepeatCount ()== 0 )) {
                onBackPressed();
            }
        }
        return  super .onKeyDown( keyCode, event);
    }

    @Override
    public void onViewChanged( HasViews hasViews) {
        // The field is bound before initBaseViews and afterViews, so setup code sees a non-null
        // view.
        upDataMsgView = ((TextView) hasViews.findViewById(R.id.upDataMsg)) ;
        initBaseViews();
        afterViews();
    }

    public static  class IntentBuilder
            extends ActivityIntentBuilder<ActivityCameraUploadFwStart_.IntentBuilder> {
        /**
         * At most one of these is non-null, chosen by the constructor used; the Context
         * constructor sets neither.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;
        public IntentBuilder(Context context) {
            super(context, ActivityCameraUploadFwStart_. class);
        }
        public IntentBuilder( Fragment fragment) {
            super(fragment.getActivity (), ActivityCameraUploadFwStart_. class);
            this .fragment = fragment;
        }
        public IntentBuilder( android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity (), ActivityCameraUploadFwStart_. class);
            this .supportFragment = supportFragment;
        }
        @Override
        public void startForResult( int  requestCode) {
            // Results go to the support fragment first, then the framework fragment, then an
            // Activity context. Options are passed only on Jelly Bean or later, and a non-Activity
            // context starts the screen without a result.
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
