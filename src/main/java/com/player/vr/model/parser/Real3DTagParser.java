/*
 * Two-lens variant: the inherited parse checks for at least 19 parts and fills two circles.
 */
package com.player.vr.model.parser;

/**
 * Calibration text of Real3D (device 2005) images, in the same lens groups as SphereTagParser, two lenses.
 */
public class Real3DTagParser extends SphereTagParser {
    @Override
    protected int lensCount() {
        return 2;
    }
}
