/*
 * Subclass of ActivityVideoPlayer that wires its views and click handlers by hand and builds the
 * Intents that launch it. onCreate makes its own OnViewChangedNotifier current while
 * super.onCreate runs, then loads activity_video_player. Each setContentView override forwards to
 * that notifier, which calls onViewChanged to look up the twelve views, attach the mode and
 * settings click listeners, and then run initViews and afterViews. The static intent factories
 * return an IntentBuilder that remembers a Context, a platform Fragment or a support Fragment, and
 * startForResult launches through whichever one was given.
 */
package com.lanlevan.vrcamera.ui.browser;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanlevan.module.panoplayer.DTPanoPlayerSurfaceView;
import com.lanlevan.vrcamera.ui.widget.LazyToggleButton;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityVideoPlayer_ extends ActivityVideoPlayer
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds this activity's own view listener; the setContentView overrides fire it directly, so
     * onViewChanged runs once per content change.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Making viewNotifier current means the listener registered on the next line, and any
        // registered during super.onCreate, attach to it rather than to an outer notifier; the
        // previous notifier is put back right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the old notifier is restored, but still reaches onViewChanged because the
        // overrides below call viewNotifier directly.
        setContentView(com.lanlevan.vrcamera.R.layout.activity_video_player);
    }

    private void registerViewListener(Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // Notifying only after the layout is installed lets findViewById in onViewChanged see the
        // new views.
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        viewNotifier.notifyViewChanged(this);
    }

    /**
     * Entry points for launching this activity; the Fragment variants make startForResult deliver
     * the result to that fragment instead of to its activity.
     */
    public static IntentBuilder intent(Context context)
    {
        return new IntentBuilder(context);
    }

    public static IntentBuilder intent(Fragment fragment)
    {
        return new IntentBuilder(fragment);
    }

    public static IntentBuilder intent(android.support.v4.app.Fragment fragment)
    {
        return new IntentBuilder(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Below API 5 the framework does not call onBackPressed, so BACK is routed to
        // it by hand. Requiring a repeat count of 0 means holding the key fires it once.
        if(SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
            onBackPressed();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews finder)
    {
        // Each lookup yields null if the current layout has no such id; of these fields, only the
        // two buttons are checked before a listener is attached.
        modeButton = (ImageButton)finder.findViewById(com.lanlevan.vrcamera.R.id.ib_mode);
        anchorView = (TextView)finder.findViewById(com.lanlevan.vrcamera.R.id.tv_panel_anchor);
        seekBar = (SeekBar)finder.findViewById(com.lanlevan.vrcamera.R.id.sb_seek);
        currentTimeView = (TextView)finder.findViewById(com.lanlevan.vrcamera.R.id.tv_currrent_time);
        totalTimeView = (TextView)finder.findViewById(com.lanlevan.vrcamera.R.id.tv_total_time);
        playToggle = (LazyToggleButton)finder.findViewById(com.lanlevan.vrcamera.R.id.tb_play);
        playerView = (DTPanoPlayerSurfaceView)finder.findViewById(com.lanlevan.vrcamera.R.id.ppsv_video);
        controlPanel = (LinearLayout)finder.findViewById(com.lanlevan.vrcamera.R.id.ll_panel);
        loadingLogo = (LinearLayout)finder.findViewById(com.lanlevan.vrcamera.R.id.logo_loading);
        settingsButton = (ImageButton)finder.findViewById(com.lanlevan.vrcamera.R.id.ib_settings);
        loadingImage = (ImageView)finder.findViewById(com.lanlevan.vrcamera.R.id.iv_loading);
        bottomPanel = (LinearLayout)finder.findViewById(com.lanlevan.vrcamera.R.id.ll_bottom);
        if(modeButton != null)
            modeButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    ActivityVideoPlayer_.this.onModeButtonClicked();
                }
            });
        if(settingsButton != null)
            settingsButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    ActivityVideoPlayer_.this.showVideoSettings();
                }
            });
        // Reached only after every field above is assigned, so initViews and afterViews can use
        // the views, always in this order.
        initViews();
        afterViews();
    }

    public static class IntentBuilder extends ActivityIntentBuilder<IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        @Override
        public void startForResult(int requestCode)
        {
            // Launch priority is support fragment, then platform fragment, then an Activity
            // context through ActivityCompat, and last a plain startActivity that carries no
            // request code, so a non-Activity context gets no result back. The lastOptions bundle
            // is passed only on Jelly Bean or later in the fragment and plain-context branches.
            if(supportFragment != null)
                supportFragment.startActivityForResult(intent, requestCode);
            else
            if(fragment != null)
            {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                else
                    fragment.startActivityForResult(intent, requestCode);
            } else
            if(context instanceof Activity)
                ActivityCompat.startActivityForResult((Activity)context, intent, requestCode, lastOptions);
            else
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                context.startActivity(intent, lastOptions);
            else
                context.startActivity(intent);
        }

        public IntentBuilder(Context context)
        {
            super(context, ActivityVideoPlayer_.class);
        }

        public IntentBuilder(Fragment fragment)
        {
            // The fragment's activity becomes the Context, so the fragment must already be
            // attached when the builder is made.
            super(fragment.getActivity(), ActivityVideoPlayer_.class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment supportFragment)
        {
            super(supportFragment.getActivity(), ActivityVideoPlayer_.class);
            this.supportFragment = supportFragment;
        }
    }

}
