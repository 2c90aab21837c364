/*
 * Same parse as its parent, except that two lens groups are required and copied.
 */
package com.player.vr.model.parser;

/**
 * Calibration text of Insta360 (device 2004) images, in the same lens groups as SphereTagParser, two lenses.
 */
public class Insta360TagParser extends SphereTagParser {
    @Override
    protected int lensCount() {
        return 2;
    }
}
