/*
 * Subclass that wires ActivityShare to its layout: it looks up the annotated views, binds the
 * share button to onShareClick, and offers an IntentBuilder for starting the screen. onCreate
 * installs this instance's notifier while super.onCreate runs, restores the previous one, then
 * sets activity_share as content. Each setContentView overload fires the notifier, which calls
 * onViewChanged to assign the view fields, then setupViews and afterViews. The view fields
 * therefore stay null until content is set after super.onCreate returns.
 */
package com.lanlevan.vrcamera.ui.share;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.ui.widget.FlowRadioGroup;
import com.lanlevan.vrcamera.ui.widget.ProgressCircleImageView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityShare_ extends ActivityShare
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; every setContentView overload fires it so onViewChanged runs once the
     * views exist.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped in so init_ registers this activity with its own
        // notifier, and the previous one is put back afterwards so the shared slot returns to its
        // earlier value.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Content is set only after super.onCreate, so the view fields are still null while
        // super.onCreate runs.
        setContentView(R.layout.activity_share);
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

    public static ActivityShare_.IntentBuilder intent(Context context) {
        return new ActivityShare_.IntentBuilder(context);
    }

    public static ActivityShare_.IntentBuilder intent(android.app.Fragment fragment) {
        return new ActivityShare_.IntentBuilder(fragment);
    }

    public static ActivityShare_.IntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new ActivityShare_.IntentBuilder(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5 a first back-key press is routed to onBackPressed here; at higher
        // levels this check does nothing and the key goes to the normal handling.
        if ((SdkVersionHelper.getSdkInt() < 5)) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup gives null for an id missing from the layout; only the share button is
        // null-checked before use.
        progressCircleImage = (ProgressCircleImageView) hasViews.findViewById(R.id.pci);
        radioGroup = (FlowRadioGroup) hasViews.findViewById(R.id.rg);
        titleEdit = (EditText) hasViews.findViewById(R.id.et_title);
        shareButton = (Button) hasViews.findViewById(R.id.bt_share);
        contentEdit = (EditText) hasViews.findViewById(R.id.et_content);
        if (shareButton!= null) {
            shareButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityShare_.this.onShareClick();
                }

            }
            );
        }
        // Runs after every field is assigned, so setupViews and afterViews can use the views.
        setupViews();
        afterViews();
    }

    /**
     * Fragment constructors take the context from the fragment's activity and keep the fragment,
     * so a result goes back to that fragment.
     */
    public static class IntentBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder<ActivityShare_.IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, ActivityShare_.class);
        }

        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), ActivityShare_.class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), ActivityShare_.class);
            this.supportFragment = supportFragment;
        }

        @Override
        public void startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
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
