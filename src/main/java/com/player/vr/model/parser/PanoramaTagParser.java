package com.player.vr.model.parser;

/**
 * Calibration text of panorama (device 4001) images, in the same lens groups as SphereTagParser, one lens.
 */
public class PanoramaTagParser extends SphereTagParser {
}
