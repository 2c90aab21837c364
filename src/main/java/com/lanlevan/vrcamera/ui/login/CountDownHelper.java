/*
 * Schedules a Runnable that posts itself again on a main-looper Handler; start replaces any
 * countdown already running, and cancel stops it.
 */
package com.lanlevan.vrcamera.ui.login;

import android.content.Context;
import android.os.Handler;

/**
 * Counts down on the main thread: start(count, interval) tells the listener count, then one less
 * after each interval, down to 0, where it stops.
 */
public class CountDownHelper {

    public interface OnTickListener {
        void onTick(int count);
    }

    private final Handler handler;
    private final OnTickListener listener;
    private Runnable tick;

    public CountDownHelper(Context context, OnTickListener listener) {
        this.handler = new Handler(context.getMainLooper());
        this.listener = listener;
    }

    public void start(final int count, final long interval) {
        cancel();
        tick = new Runnable() {
            private int left = count;

            @Override
            public void run() {
                listener.onTick(left);
                // Post-decrement: start(3, 1000) ticks 3 at once, then 2, 1 and 0 a second apart,
                // and posts nothing after 0.
                if (left-- > 0) {
                    handler.postDelayed(this, interval);
                }
            }
        };
        // The first tick runs at once on the caller's thread, before start returns.
        tick.run();
    }

    public void cancel() {
        if (tick != null) {
            handler.removeCallbacks(tick);
            tick = null;
        }
    }
}
