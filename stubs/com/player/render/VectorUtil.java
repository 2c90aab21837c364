package com.player.render;

/**
 * Stand-in for the pano engine's vector maths: a point on the unit sphere from its longitude and
 * latitude in radians.
 */
public class VectorUtil {
    public static float[] sphericalToCartesian(float[] lonLat) {
        double lon = lonLat[0];
        double lat = lonLat[1];
        return new float[] {(float) (Math.cos(lat) * Math.cos(lon)), (float) Math.sin(lat),
                (float) (Math.cos(lat) * Math.sin(lon))};
    }
}
