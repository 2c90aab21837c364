/*
 * Mutable record for one lens: its circle as whole pixels, and yaw, pitch and roll as floats.
 */
package com.player.vr.model;

/**
 * One lens's image circle in pixels and its orientation in degrees.
 */
public class LensCircle {
    public int centerX;
    public int centerY;
    public int radius;
    public float yaw;
    public float pitch;
    public float roll;
}
