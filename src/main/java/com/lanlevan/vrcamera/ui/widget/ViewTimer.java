/*
 * Extends Chronometer with a way to count from now, to read elapsed time, and to restore the
 * padding captured when it was created.
 */
package com.lanlevan.vrcamera.ui.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Chronometer;

/**
 * The recording timer: a chronometer that tells how long it has run and can go back to the
 * padding its layout gave it.
 */
public class ViewTimer extends Chronometer {

    private final int paddingLeft, paddingTop, paddingRight, paddingBottom;

    public ViewTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read after the super constructor has applied the layout attributes, so these are the
        // padding the XML gave; resetPadding returns to them after other code has changed it.
        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();
    }

    /**
     * Counts from now.
     */
    public void init() {
        // Only moves the base; whether the display ticks still depends on Chronometer's start and
        // stop.
        setBase(SystemClock.elapsedRealtime());
    }

    /**
     * Milliseconds since the base.
     */
    public long getCurrentTime() {
        // Uses the same clock as the base, so a base set 5000 ms ago returns 5000, and time spent
        // asleep counts.
        return SystemClock.elapsedRealtime() - getBase();
    }

    public void resetPadding() {
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }
}
