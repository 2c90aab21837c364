/*
 * Turns underscore-separated calibration text into lens circles on an ImageConfig. Every part is
 * parsed as a float first, then each lens's group is copied into image.points in order, and
 * circles are created as needed. Subclasses change only lensCount, which both the length check and
 * the copy loop read.
 */
package com.player.vr.model.parser;

import com.player.vr.model.ImageConfig;
import com.player.vr.model.LensCircle;

import java.text.ParseException;

/**
 * Reads calibration text "5_cx_cy_r_w_h_fov_yaw_pitch_roll": after the leading tag, one group of
 * nine numbers per lens (circle centre and radius, the width and height they were measured on,
 * field of view, yaw, pitch and roll). The groups fill the image's lens circles in order, the
 * measured size becomes the original size and the first group's field of view the image's.
 */
public class SphereTagParser {

    /** How many lens groups the text must hold. */
    protected int lensCount() {
        return 1;
    }

    public boolean parse(ImageConfig image, String data) throws ParseException {
        if (data == null || data.isEmpty()) {
            throw new ParseException("empty calibration", 0);
        }
        String[] parts = data.trim().split("_");
        // One lens needs at least 10 parts and two lenses need 19; extra parts are allowed, but
        // they must still parse as numbers.
        if (parts.length < 1 + 9 * lensCount()) {
            throw new ParseException(data, 0);
        }
        float[] values = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                values[i] = Float.parseFloat(parts[i]);
            } catch (NumberFormatException e) {
                // The offset is the index of the part that failed, not a character position.
                throw new ParseException(data, i);
            }
        }
        for (int lens = 0; lens < lensCount(); lens++) {
            int at = 1 + lens * 9;
            // Circles are added one index at a time, so the list never has gaps; existing circles
            // are overwritten, and any beyond lensCount keep their values.
            if (image.points.size() <= lens) {
                image.points.add(new LensCircle());
            }
            LensCircle circle = image.points.get(lens);
            // The casts truncate toward zero, so 30.9 becomes 30.
            circle.centerX = (int) values[at];
            circle.centerY = (int) values[at + 1];
            circle.radius = (int) values[at + 2];
            circle.yaw = values[at + 6];
            circle.pitch = values[at + 7];
            circle.roll = values[at + 8];
        }
        // Size and field of view come from the first group only, whatever later groups hold.
        image.originalWidth = (int) values[4];
        image.originalHeight = (int) values[5];
        image.fov = values[6];
        return true;
    }
}
