package com.player.gl;

/**
 * Stand-in for the pano engine's GL frame buffer: only its size.
 */
public class FrameBuffer {
    public int width;
    public int height;
}
