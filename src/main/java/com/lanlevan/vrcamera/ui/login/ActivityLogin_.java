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

import org.androidannotations.api.b_2;
import org.androidannotations.api.f.b;
import org.androidannotations.api.f.c;

/**
 * Activity class with the login fields and the button wired. Start it through the builder methods
 * below.
 */
public final class ActivityLogin_ extends ActivityLogin implements org.androidannotations.api.f.a, org.androidannotations.api.f.b {


    private final c stateHelper = new c();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initAnnotations runs before super.onCreate. The earlier value from c.a is restored once
        // base creation is done, and only then is the layout set.
        c previousState = c.a(stateHelper);
        initAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        c.a(previousState);
        setContentView(R.layout.activity_login);
    }

    private void initAnnotations(Bundle savedInstanceState) {
        c.a((b) this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload passes this on only after super has set the content, so the
        // new layout is in place first.
        this.stateHelper.a((org.androidannotations.api.f.a) this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        stateHelper.a((org.androidannotations.api.f.a) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        stateHelper.a((org.androidannotations.api.f.a) this);
    }

    public static ActivityLoginIntentBuilder builder(Context context) {
        return new ActivityLoginIntentBuilder(context);
    }

    public static ActivityLoginIntentBuilder builder(android.app.Fragment fragment) {
        return new ActivityLoginIntentBuilder(fragment);
    }

    public static ActivityLoginIntentBuilder builder(android.support.v4.app.Fragment fragment) {
        return new ActivityLoginIntentBuilder(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press (repeat count 0) goes to onBackPressed when the b_2.a() check passes.
        // The event still reaches super in every case.
        if ((b_2.a() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void a(org.androidannotations.api.f.a hasViews) {
        passwordInput = (EditText) hasViews.findViewById(R.id.et_pwd);
        accountInput = (EditText) hasViews.findViewById(R.id.et_account);
        View view_loginButton = hasViews.findViewById(R.id.bt_login);
        // If the layout lacks bt_login, no click handler is set and onLoginClick is never called.
        if (view_loginButton != null) {
            view_loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityLogin_.this.onLoginClick();
                }
            });
        }
        // initBaseViews runs before afterViews, and both run after the two input fields are bound.
        initBaseViews();
        afterViews();
    }

    public static class ActivityLoginIntentBuilder extends org.androidannotations.api.a.a<ActivityLoginIntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public ActivityLoginIntentBuilder(Context context) {
            super(context, ActivityLogin_.class);
        }

        public ActivityLoginIntentBuilder(Fragment fragment) {
            // The fragment's host activity is used as the context. The fragment itself is kept so
            // that a result comes back to it rather than to the activity.
            super(fragment.getActivity(), ActivityLogin_.class);
            this.fragment = fragment;
        }

        public ActivityLoginIntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityLogin_.class);
            supportFragment = fragment;
        }

        @Override
        public void a(int requestCode) {
            // Dispatch order is support fragment, then platform fragment, then Activity context.
            // The overloads taking a third argument exist only from JELLY_BEAN.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(c, requestCode);
            } else if (fragment != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    fragment.startActivityForResult(c, requestCode, a);
                } else {
                    fragment.startActivityForResult(c, requestCode);
                }
            } else if (b instanceof Activity) {
                Activity activity = (Activity) b;
                ActivityCompat.startActivityForResult(activity, c, requestCode, a);
            } else {
                // A plain Context cannot receive results, so requestCode is dropped on this path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    b.startActivity(c, a);
                } else {
                    b.startActivity(c);
                }
            }
        }

    }

}
