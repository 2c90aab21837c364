/*
 * Subclass of the settings activity that sets its layout, binds its view fields by id and offers
 * intent builders for starting it. onCreate registers this object with its own view-change
 * notifier. setContentView then notifies it, and onViewChanged assigns the fields before running
 * the base setup. The nested builder starts the screen from a context, a platform fragment or a
 * support fragment, with or without a result.
 */
package com.lanlevan.vrcamera.ui.setting;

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
import com.lanlevan.vrcamera.ui.widget.SetMenuView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityAppSetting_
        extends ActivityAppSetting implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier must be the current one while init_ registers the listener. The previous
        // notifier is restored after super.onCreate so other classes keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the previous notifier is restored. The overridden setContentView fires this
        // activity's notifier, and that calls onViewChanged.
        setContentView(R.layout.activity_setting);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each setContentView variant notifies only after the content is set, so findViewById in
     * onViewChanged sees the new layout.
     */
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

    /**
     * Builder factories. The fragment forms start from the fragment's activity and keep the
     * fragment so that results go back to it.
     */
    public static ActivityAppSettingIntentBuilder newIntentBuilder(Context context) {
        return new ActivityAppSettingIntentBuilder(context);
    }

    public static ActivityAppSettingIntentBuilder newIntentBuilder(Fragment fragment) {
        return new ActivityAppSettingIntentBuilder(fragment);
    }

    public static ActivityAppSettingIntentBuilder newIntentBuilder(android.support.v4.app.Fragment fragment) {
        return new ActivityAppSettingIntentBuilder(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before API 5 the framework does not call onBackPressed, so it is called here on the
        // first back press; the key event still passes on to super.
        if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR
                && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All ten view fields are bound before initBaseViews and afterViews, so the setup those
        // run can use them. An id missing from the layout leaves its field null.
        problemMenu = (SetMenuView) hasViews.findViewById(R.id.setting_problem);
        feedbackMenu = (SetMenuView) hasViews.findViewById(R.id.setting_feedback);
        userMenu = (SetMenuView) hasViews.findViewById(R.id.setting_user);
        languageMenu = (SetMenuView) hasViews.findViewById(R.id.setting_language);
        copyrightText = (TextView) hasViews.findViewById(R.id.setting_copyrighy);
        versionMenu = (SetMenuView) hasViews.findViewById(R.id.setting_version);
        termsText = (TextView) hasViews.findViewById(R.id.setting_detuterms);
        accountMenu = (SetMenuView) hasViews.findViewById(R.id.setting_account);
        cameraUpdateMenu = (SetMenuView) hasViews.findViewById(R.id.setting_CameraUpdate);
        documentMenu = (SetMenuView) hasViews.findViewById(R.id.setting_document_Sphere800);
        initBaseViews();
        afterViews();
    }

    public static class ActivityAppSettingIntentBuilder
            extends ActivityIntentBuilder<ActivityAppSettingIntentBuilder> {
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public ActivityAppSettingIntentBuilder(Context context) {
            super(context, ActivityAppSetting_.class);
        }

        public ActivityAppSettingIntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), ActivityAppSetting_.class);
            this.fragment = fragment;
        }

        public ActivityAppSettingIntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityAppSetting_.class);
            supportFragment = fragment;
        }

        /**
         * Picks a starter in order: support fragment, platform fragment, then activity context. A
         * context that is not an activity cannot get a result, so it only starts the screen. On
         * the fragment and plain-context paths, the options bundle is passed only from API 16,
         * where those overloads exist.
         */
        @Override
        public void startForResult(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    fragment.startActivityForResult(intent, requestCode);
                }
            } else if (context instanceof Activity) {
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
