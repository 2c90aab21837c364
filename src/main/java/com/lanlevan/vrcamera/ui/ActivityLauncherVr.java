/*
 * Splash screen that slides two images in from beyond the top and bottom edges, and opens the main
 * screen after the same duration.
 */
package com.lanlevan.vrcamera.ui;

import android.os.Handler;
import android.widget.ImageView;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.ui.home.ActivityMain_;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 启动界面 (full screen): the top and bottom images slide in from the edges, then the main screen
 * opens.
 */
@EActivity(R.layout.activity_launcher_vr)
public class ActivityLauncherVr extends ActivityBase {
    private static final long DURATION = 1500;

    @ViewById(R.id.launcher_botton)
    ImageView bottomImage;
    @ViewById(R.id.launcher_top)
    ImageView topImage;

    @Override
    protected void initViews() {
        setTitleBarVisible(false);
        // Each image is offset by a whole screen height, e.g. -1920 and +1920 on a 1920-pixel
        // screen, then animated back to 0.
        int height = getScreenHeight();
        topImage.setTranslationY(-height);
        bottomImage.setTranslationY(height);
        topImage.animate().translationY(0).setDuration(DURATION);
        bottomImage.animate().translationY(0).setDuration(DURATION);
        // The delay equals DURATION, so the main screen opens as the slide ends. The Handler posts
        // to the main thread, where initViews runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityMain_.intentBuilder(ActivityLauncherVr.this).start();
                finish();
            }
        }, DURATION);
    }
}
