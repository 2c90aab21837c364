package com.player.render;

/**
 * Stand-in for the pano engine's render-thread task: queued on PanoPlayer.events and run before
 * the next frame.
 */
public abstract class GLTask {
    public abstract void run();
}
