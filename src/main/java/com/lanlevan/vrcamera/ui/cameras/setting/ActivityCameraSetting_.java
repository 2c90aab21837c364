/*
 * Subclass that runs ActivityCameraSetting's setup once its layout is set, and builds intents that
 * start it. onCreate registers this instance with a private notifier, runs the base creation and
 * then sets the single-fragment layout. Each setContentView variant fires the notifier, whose
 * onViewChanged calls onViewsReady and then onViewsBound, since there are no fields to bind.
 * IntentBuilder starts the screen from a Context, a platform Fragment or a support Fragment.
 */
package com.lanlevan.vrcamera.ui.cameras.setting;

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

public final class ActivityCameraSetting_
    extends ActivityCameraSetting
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is current only while init_ and the base onCreate run, so the
        // registration goes to it; the outer notifier is put back before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        this.init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_dtmodule_with_one_fragment);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each of the three variants notifies after the base call, so the view tree is in place
        // when the callbacks run.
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
     * Factory overloads; the argument only decides which start path the builder takes later.
     */
    public static ActivityCameraSetting_.IntentBuilder intentBuilder(Context context) {
        return new ActivityCameraSetting_.IntentBuilder(context);
    }

    public static ActivityCameraSetting_.IntentBuilder intentBuilder(Fragment fragment) {
        return new ActivityCameraSetting_.IntentBuilder(fragment);
    }

    public static ActivityCameraSetting_.IntentBuilder intentBuilder(android.support.v4.app.Fragment supportFragment) {
        return new ActivityCameraSetting_.IntentBuilder(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On SDK versions below 5 only, a first back press with no repeat calls onBackPressed; the
        // base handler gets the key either way.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Here onViewsReady runs before onViewsBound, and no view lookups come first.
        onViewsReady();
        onViewsBound();
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<ActivityCameraSetting_.IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, ActivityCameraSetting_.class);
        }

        public IntentBuilder(Fragment fragment) {
            // The fragment's activity becomes the context, so an unattached fragment cannot be
            // used here.
            super(fragment.getActivity(), ActivityCameraSetting_.class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityCameraSetting_.class);
            supportFragment = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // The support fragment wins, then the platform fragment, then the context; a
            // non-Activity context such as a Service starts the screen without a request code,
            // since Context.startActivity has no result form.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    // Below Jelly Bean the platform fragment has no overload taking options, so
                    // lastOptions is dropped there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        // ActivityCompat deals with the options itself for an Activity context on
                        // all versions.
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
