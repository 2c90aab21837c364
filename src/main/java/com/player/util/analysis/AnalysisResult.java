/*
 * Plain mutable holder for one detected circle, with a float centre and radius.
 */
package com.player.util.analysis;

/**
 * A lens circle found in an image, in pixels.
 */
public class AnalysisResult {
    public float centerX;
    public float centerY;
    public float radius;
}
