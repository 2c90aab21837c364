/*
 * Splash screen that hides the title bar, plays the launch view and then moves to the main screen.
 */
package com.lanlevan.vrcamera.ui;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.ui.home.ActivityMain_;
import com.lanlevan.vrcamera.ui.widget.LaunchView;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 启动界面: shows the launch mark, then the main screen.
 */
@EActivity(R.layout.activity_launcher)
public class ActivityLauncher extends ActivityBase {
    @ViewById(R.id.launchView)
    LaunchView launchView;

    @Override
    protected void initViews() {
        setTitleBarVisible(false);
        launchView.play(new Runnable() {
            @Override
            public void run() {
                // Finishing after starting the main screen removes the launcher from the back
                // stack, so Back does not return here.
                ActivityMain_.intentBuilder(ActivityLauncher.this).start();
                finish();
            }
        });
    }
}
