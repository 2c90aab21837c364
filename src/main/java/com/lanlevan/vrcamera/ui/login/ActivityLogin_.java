/*
 * Subclass that wires the login screen. onCreate registers the activity with its own
 * OnViewChangedNotifier and then sets activity_login, and every setContentView overload fires that
 * notifier. onViewChanged binds the two inputs and two buttons before calling initBaseViews and
 * afterViews. ActivityLoginIntentBuilder starts this class from a context, a framework fragment or
 * a support fragment, and its startForResult picks the matching way to start for a result.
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
import android.widget.EditText;

import com.lanlevan.vrcamera.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityLogin_ extends ActivityLogin implements HasViews, OnViewChangedListener {


    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs before super.onCreate. The earlier notifier is restored once
        // base creation is done, and only then is the layout set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the notifier is restored and through the override below, so the notification
        // that binds the views fires here.
        setContentView(R.layout.activity_login);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * All three overloads notify after the base call, so bindings are redone whenever the content
     * view is replaced.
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

    public static ActivityLoginIntentBuilder builder(Context context) {
        return new ActivityLoginIntentBuilder(context);
    }

    /**
     * The fragment overloads let startForResult deliver onActivityResult to the fragment rather
     * than to its activity.
     */
    public static ActivityLoginIntentBuilder builder(android.app.Fragment fragment) {
        return new ActivityLoginIntentBuilder(fragment);
    }

    public static ActivityLoginIntentBuilder builder(android.support.v4.app.Fragment fragment) {
        return new ActivityLoginIntentBuilder(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press (repeat count 0) goes to onBackPressed when the SdkVersionHelper.getSdkInt() check passes.
        // The event still reaches super in every case.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The inputs are cast without a null check, while the buttons are wired only when found.
        passwordInput = (EditText) hasViews.findViewById(R.id.et_pwd);
        accountInput = (EditText) hasViews.findViewById(R.id.et_account);
        View view_loginButton = hasViews.findViewById(R.id.bt_login);
        if (view_loginButton != null) {
            view_loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityLogin_.this.onLoginClick();
                }
            });
        }
        View view_registerButton = hasViews.findViewById(R.id.bt_register);
        if (view_registerButton != null) {
            view_registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityLogin_.this.onRegisterClick();
                }
            });
        }
        // initBaseViews runs before afterViews, once all fields and listeners are set.
        initBaseViews();
        afterViews();
    }

    public static class ActivityLoginIntentBuilder extends ActivityIntentBuilder<ActivityLoginIntentBuilder> {

        /**
         * At most one of these is set, depending on the constructor used; both stay null for the
         * context constructor.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public ActivityLoginIntentBuilder(Context context) {
            super(context, ActivityLogin_.class);
        }

        public ActivityLoginIntentBuilder(Fragment fragment) {
            // The fragment's activity becomes the builder's context, so the fragment must be
            // attached when this runs.
            super(fragment.getActivity(), ActivityLogin_.class);
            this.fragment = fragment;
        }

        public ActivityLoginIntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityLogin_.class);
            supportFragment = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // The support fragment is tried first, then the framework fragment, then an activity
            // context; each of these routes the result back to the starter.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                // The options overload of Fragment.startActivityForResult exists from Jelly Bean
                // on, so older versions drop lastOptions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    fragment.startActivityForResult(intent, requestCode);
                }
            } else if (context instanceof Activity) {
                Activity activity = (Activity) context;
                // ActivityCompat passes lastOptions where the platform supports them.
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                // A context that is not an activity cannot start for a result, so requestCode is
                // dropped and a plain start is made.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    context.startActivity(intent, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
        }

    }

}
