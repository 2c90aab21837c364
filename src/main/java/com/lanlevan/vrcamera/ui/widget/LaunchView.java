/*
 * Fades its text from invisible to opaque over 1500 ms and then runs the given callback.
 */
package com.lanlevan.vrcamera.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The launch screen's mark: the app's name, faded in.
 */
public class LaunchView extends TextView {
    private static final long DURATION = 1500;

    public LaunchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Fades the mark in and runs end once it has been shown for the fade's time. */
    public void play(Runnable end) {
        setAlpha(0f);
        animate().alpha(1f).setDuration(DURATION);
        // The Handler uses the calling thread's Looper, so play must be called on a thread that
        // has one, and end runs there; nothing here removes the posted end.
        new Handler().postDelayed(end, DURATION);
    }
}
