package com.player.renderer;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the pano engine's GL surface view. It has no GL surface: setRenderer starts a
 * render thread that calls the renderer's onDrawFrame about fifty times a second.
 */
public class PanoPlayerSurfaceView extends View {
    private static final long FRAME_MS = 20;

    public PanoPlayerSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The render thread has a looper, as GL threads do for the plugins that make handlers on it,
     * and sleeps between frames.
     */
    public void setRenderer(final GLSurfaceView.Renderer renderer) {
        HandlerThread thread = new HandlerThread("GLThread");
        thread.setDaemon(true);
        thread.start();
        new Handler(thread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        renderer.onDrawFrame(null);
                        Thread.sleep(FRAME_MS);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
    }
}
