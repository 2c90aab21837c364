/*
 * Overrides only lensCount, so the inherited parse requires and fills two nine-number lens groups.
 */
package com.player.vr.model.parser;

/**
 * Calibration text of twin-lens (device 2002) images, in the same lens groups as SphereTagParser, two lenses.
 */
public class DetuTwinsTagParser extends SphereTagParser {
    @Override
    protected int lensCount() {
        return 2;
    }
}
