/*
 * Subclass that binds ActivityRtmp's three views and builds intents that launch it. onCreate
 * registers this instance with its own notifier, runs the base creation, then sets the layout.
 * Each setContentView variant fires the notifier, which calls onViewChanged to look up the views
 * and then hand on to onViewsBound and onViewsReady. IntentBuilder launches this class from a
 * Context, a platform Fragment or a support Fragment, choosing the start call by which one it
 * holds.
 */
package com.lanlevan.vrcamera.ui.cameras.rtmp;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanlevan.vrcamera.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityRtmp_
    extends ActivityRtmp
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this instance's own during init_ and the base
        // onCreate, so the registration lands on it, and the previous one is restored afterwards;
        // the layout is set only after that, once the base onCreate has returned.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        this.init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_rtmp_push);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change re-runs the view lookup, so the fields follow whatever layout is
        // current.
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
     * The three overloads differ only in what the launch is later started from.
     */
    public static ActivityRtmp_.IntentBuilder intentBuilder(Context context) {
        return new ActivityRtmp_.IntentBuilder(context);
    }

    public static ActivityRtmp_.IntentBuilder intentBuilder(Fragment fragment) {
        return new ActivityRtmp_.IntentBuilder(fragment);
    }

    public static ActivityRtmp_.IntentBuilder intentBuilder(android.support.v4.app.Fragment supportFragment) {
        return new ActivityRtmp_.IntentBuilder(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only below SDK 5 does a first, non-repeated back press call onBackPressed here; the
        // event still goes on to the base handler in every case.
        if ((SdkVersionHelper.getSdkInt() < 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the layout lacks that id; all three fields are set before
        // the two callbacks, so both see them.
        statusText = ((TextView) hasViews.findViewById(R.id.tv_rtmp_state));
        toggleButton = ((ToggleButton) hasViews.findViewById(R.id.btn_toggle_rtmp));
        addressField = ((EditText) hasViews.findViewById(R.id.et_rtmp_addr));
        onViewsBound();
        onViewsReady();
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<ActivityRtmp_.IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        /**
         * Holds neither fragment, so startForResult takes the context branch.
         */
        public IntentBuilder(Context context) {
            super(context, ActivityRtmp_.class);
        }

        public IntentBuilder(Fragment fragment) {
            // Takes its context from the fragment's activity, so the fragment must already be
            // attached.
            super(fragment.getActivity(), ActivityRtmp_.class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityRtmp_.class);
            supportFragment = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // The source is chosen in the order support fragment, platform fragment, context; for
            // example a builder made from a Service context reaches the last branch and starts
            // with no request code, since a plain Context has no result call.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    // Launch options go along only on Jelly Bean and later, where the overload
                    // taking a Bundle exists.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        // Activity contexts go through ActivityCompat, which takes the options on
                        // every version.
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
