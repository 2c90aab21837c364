/*
 * Binds ActivityMain's annotated view fields and click handlers at runtime and supplies intent
 * builders that start it. onCreate registers this activity as a listener on its own notifier, then
 * setting the main layout fires onViewChanged. onViewChanged looks up each view by id, attaches
 * the two click listeners, then calls setupBaseViews and afterViews. Every setContentView overload
 * notifies, so the views are bound again whichever overload is used. IntentBuilder_ remembers the
 * fragment it was built from, so a result goes back to that fragment.
 */
package com.lanlevan.vrcamera.ui.home;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.ui.widget.viewpager.DTViewPager;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityMain_ extends ActivityMain
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ must run while this instance's notifier is current so the registration lands on
        // it. The previous notifier is restored after super.onCreate so an enclosing one is not
        // lost.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the notifier is restored fires onViewChanged, so the view
        // fields stay null until this line.
        setContentView(R.layout.activity_main);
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

    public static ActivityMain_.IntentBuilder_ intentBuilder(Context context) {
        return new ActivityMain_.IntentBuilder_(context);
    }

    public static ActivityMain_.IntentBuilder_ intentBuilder(Fragment fragment) {
        return new ActivityMain_.IntentBuilder_(fragment);
    }

    public static ActivityMain_.IntentBuilder_ intentBuilder(android.support.v4.app.Fragment supportFragment) {
        return new ActivityMain_.IntentBuilder_(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // before API 5 the back key does not reach onBackPressed() by itself
        if (SdkVersionHelper.getSdkInt() < 5
                && (keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field comes from findViewById, so a view missing from the layout leaves its field
        // null. The click listeners below are attached only when their view exists.
        this.netStateText = ((TextView) hasViews.findViewById(R.id.tv_netState));
        this.radioGroup = ((LinearLayout) hasViews.findViewById(R.id.rg));
        this.mainPager = ((DTViewPager) hasViews.findViewById(R.id.dtvp_main));
        this.mineButton = ((ToggleButton) hasViews.findViewById(R.id.rb_mine));
        this.localButton = ((ToggleButton) hasViews.findViewById(R.id.rb_find));
        if (this.netStateText != null) {
            this.netStateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityMain_.this.onWifiSettingsClick();
                }
            });
        }
        {
            View view = hasViews.findViewById(R.id.ib_shoot);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityMain_.this.onShootClick();
                    }
                });
            }
        }
        // Runs after every field and listener is set, so code reached from here can use the views.
        setupBaseViews();
        afterViews();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public IntentBuilder_(Context context) {
            super(context, ActivityMain_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityMain_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityMain_.class);
            this.supportFragment = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // The order of preference is support fragment, then platform fragment, then an
            // Activity context. A plain context cannot return a result, so requestCode is dropped
            // and the activity is only started. The platform calls take lastOptions only from
            // JELLY_BEAN on, where those overloads exist, while ActivityCompat handles the version
            // itself.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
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
