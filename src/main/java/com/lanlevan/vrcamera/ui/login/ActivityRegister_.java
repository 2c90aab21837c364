/*
 * Subclass that wires the registration screen the same way as the login screen. onCreate registers
 * the activity with its own notifier and sets activity_register, and each setContentView overload
 * fires the notifier. onViewChanged binds no views, since the base class looks them up itself, and
 * only calls initBaseViews and afterViews. ActivityRegisterIntentBuilder starts this class from a
 * context or fragment and routes startForResult through the matching starter.
 */
package com.lanlevan.vrcamera.ui.login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;

import com.lanlevan.vrcamera.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityRegister_ extends ActivityRegister implements HasViews, OnViewChangedListener {


    /**
     * Per-instance notifier; init_ adds this activity to it while it is the current notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs before super.onCreate. The earlier notifier is restored
        // afterwards, and only then is the layout set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the earlier notifier is restored and goes through the override
        // below, so the notification fires here.
        setContentView(R.layout.activity_register);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Every overload notifies after the base call, so onViewChanged runs each time the content
     * view is set.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ActivityRegisterIntentBuilder builder(Context context) {
        return new ActivityRegisterIntentBuilder(context);
    }

    public static ActivityRegisterIntentBuilder builder(android.app.Fragment fragment) {
        return new ActivityRegisterIntentBuilder(fragment);
    }

    public static ActivityRegisterIntentBuilder builder(android.support.v4.app.Fragment fragment) {
        return new ActivityRegisterIntentBuilder(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press (repeat count 0) goes to onBackPressed when the SdkVersionHelper.getSdkInt() check passes.
        // super still receives the event.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        initBaseViews();
        afterViews();
    }

    public static class ActivityRegisterIntentBuilder extends ActivityIntentBuilder<ActivityRegisterIntentBuilder> {

        private Fragment fragment;
        /**
         * At most one fragment field is set, depending on the constructor used.
         */
        private android.support.v4.app.Fragment supportFragment;

        public ActivityRegisterIntentBuilder(Context context) {
            super(context, ActivityRegister_.class);
        }

        public ActivityRegisterIntentBuilder(Fragment fragment) {
            // Needs an attached fragment, since the fragment's activity becomes the context.
            super(fragment.getActivity(), ActivityRegister_.class);
            this.fragment = fragment;
        }

        public ActivityRegisterIntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityRegister_.class);
            supportFragment = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Checks run in order: support fragment, framework fragment, then activity context,
            // and each routes the result back to the starter. ActivityLogin passes itself as an
            // activity, so its REQUEST_REGISTER start takes the activity-context path.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    fragment.startActivityForResult(intent, requestCode);
                }
            } else if (context instanceof Activity) {
                Activity activity = (Activity) context;
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                // A non-activity context drops requestCode and makes a plain start, passing
                // lastOptions from Jelly Bean on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    context.startActivity(intent, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
        }

    }

}
