/*
 * Generated subclass that wires ActivityPlayer's views at runtime. onCreate registers the activity
 * with its own view-change notifier and then sets the activity_mine layout. Every setContentView
 * overload fires that notifier, which calls back onViewChanged to run initBaseViews and
 * afterViews. The nested IntentBuilder builds the Intent for this screen from a Context, a
 * framework fragment or a support fragment, and startForResult launches it through whichever of
 * those it was given.
 */
package com.lanlevan.vrcamera.ui.mine.mobileResource;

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

public final class ActivityPlayer_
        extends ActivityPlayer
        implements HasViews, OnViewChangedListener {

    /**
     * Owned per instance so view-change callbacks reach only this activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes onViewChangedNotifier_ the current notifier so that init_ registers this activity
        // with it. The previous notifier is restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);

        init_(savedInstanceState);

        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call comes after the old notifier is restored, yet it still reaches onViewChanged,
        // because the override below notifies this activity's own field directly.
        setContentView(R.layout.activity_mine);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static ActivityPlayer_.IntentBuilder intentBuilder(Context context) {
        return new ActivityPlayer_.IntentBuilder(context);
    }

    public static ActivityPlayer_.IntentBuilder intentBuilder(Fragment fragment) {
        return new ActivityPlayer_.IntentBuilder(fragment);
    }

    public static ActivityPlayer_.IntentBuilder intentBuilder(android.support.v4.app.Fragment fragment) {
        return new ActivityPlayer_.IntentBuilder(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On API levels below 5 the back key is handled here by hand: a first press, not an
        // auto-repeat, calls onBackPressed. Every key still passes on to the base handler.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        initBaseViews();
        afterViews();
    }

    public static class IntentBuilder extends ActivityIntentBuilder<ActivityPlayer_.IntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, ActivityPlayer_.class);
        }

        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), ActivityPlayer_.class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityPlayer_.class);
            this.supportFragment = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // The order of preference is support fragment, then framework fragment, then the
            // context, so the result comes back to whichever caller built the Intent.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment != null) {
                    // Framework fragments accept an options bundle only from Jelly Bean on; older
                    // versions start without lastOptions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so the Intent
                        // is started plainly and the request code is dropped.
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
