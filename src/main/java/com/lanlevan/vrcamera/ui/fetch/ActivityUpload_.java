/*
 * Activity subclass that sets the upload layout, binds the list view and offers launch intents.
 * onCreate registers it on its own view-change notifier, and setContentView then fires that
 * notifier. onViewChanged binds the field and runs afterViews and initToolbar. The nested builder
 * launches the screen from a context, a platform fragment or a support fragment.
 */
package com.lanlevan.vrcamera.ui.fetch;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanlevan.vrcamera.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityUpload_ extends ActivityUpload implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is swapped in just for init_ and super.onCreate, so the
        // registration in init_ attaches to it. The earlier notifier is restored before the layout
        // is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after super.onCreate. It triggers the view binding through the setContentView
        // override below.
        setContentView(R.layout.activity_upload);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView form notifies, so binding runs for layout ids and view objects
        // alike.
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

    public static ActivityUpload_.ActivityUploadBuilder intentBuilder(Context context) {
        return new ActivityUpload_.ActivityUploadBuilder(context);
    }

    public static ActivityUpload_.ActivityUploadBuilder intentBuilder(Fragment fragment) {
        return new ActivityUpload_.ActivityUploadBuilder(fragment);
    }

    public static ActivityUpload_.ActivityUploadBuilder intentBuilder(android.support.v4.app.Fragment supportFragment) {
        return new ActivityUpload_.ActivityUploadBuilder(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only on SDK versions below 5, the first back press calls onBackPressed. super.onKeyDown
        // still handles the key afterwards.
        if (((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK)) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The field is bound first, then afterViews runs before initToolbar. The download screen
        // calls these two in the opposite order.
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.downLoadRecyclerView));
        afterViews();
        initToolbar();
    }

    public static class ActivityUploadBuilder extends ActivityIntentBuilder<ActivityUpload_.ActivityUploadBuilder> {
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public ActivityUploadBuilder(Context context) {
            // A context-only builder leaves both fragment fields null, so startForResult uses the
            // context branches.
            super(context, ActivityUpload_.class);
        }

        public ActivityUploadBuilder(Fragment fragment) {
            super(fragment.getActivity(), ActivityUpload_.class);
            // The platform fragment's activity supplies the context, and the fragment is kept so
            // that results go back to it.
            this.fragment = fragment;
        }

        public ActivityUploadBuilder(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), ActivityUpload_.class);
            this.supportFragment = supportFragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // The support fragment takes precedence over the platform fragment, which in turn
            // takes precedence over the context.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment != null) {
                    // Launch options are passed only from API 16 (JELLY_BEAN) onwards, because the
                    // older call has no options parameter.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        // ActivityCompat handles the options bundle across API levels itself.
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // Without an activity there is nothing to receive a result, so requestCode
                        // is ignored and a plain start is used.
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
