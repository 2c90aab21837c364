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

import org.androidannotations.api.b_2;
import org.androidannotations.api.f.b;
import org.androidannotations.api.f.c;

/**
 * Activity class for the register screen. Start it through the builder methods below.
 */
public final class ActivityRegister_ extends ActivityRegister implements org.androidannotations.api.f.a, org.androidannotations.api.f.b {


    private final c stateHelper = new c();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initAnnotations runs before super.onCreate. The earlier value from c.a is restored
        // afterwards, and only then is the layout set.
        c previousState = c.a(stateHelper);
        initAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        c.a(previousState);
        setContentView(R.layout.activity_register);
    }

    private void initAnnotations(Bundle savedInstanceState) {
        c.a((b) this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload passes this on only after super has set the content.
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
        // A first back press (repeat count 0) goes to onBackPressed when the b_2.a() check passes.
        // super still receives the event.
        if ((b_2.a() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void a(org.androidannotations.api.f.a hasViews) {
        // No fields are bound here, because ActivityRegister looks its views up itself in
        // initViews.
        initBaseViews();
        afterViews();
    }

    public static class ActivityRegisterIntentBuilder extends org.androidannotations.api.a.a<ActivityRegisterIntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public ActivityRegisterIntentBuilder(Context context) {
            super(context, ActivityRegister_.class);
        }

        public ActivityRegisterIntentBuilder(Fragment fragment) {
            // Uses the fragment's host activity as the context and keeps the fragment so that a
            // result is delivered to it.
            super(fragment.getActivity(), ActivityRegister_.class);
            this.fragment = fragment;
        }

        public ActivityRegisterIntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityRegister_.class);
            supportFragment = fragment;
        }

        @Override
        public void a(int requestCode) {
            // Dispatch order is support fragment, platform fragment, Activity context, then plain
            // Context. The three-argument overloads exist only from JELLY_BEAN.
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
                // A plain Context cannot return a result, so requestCode is not used on this path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    b.startActivity(c, a);
                } else {
                    b.startActivity(c);
                }
            }
        }

    }

}
