/*
 * Samples the bitmap on a grid, marks every sample whose mean of red, green and blue is above
 * THRESHOLD, and takes the bounding box of those samples: its centre becomes the circle's centre
 * and half its longer side the radius. When no sample passes, the centre and radius are copied
 * from the first entry of config.points.
 */
package com.player.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.player.util.analysis.AnalysisResult;
import com.player.vr.model.ImageConfig;

/**
 * Finds a fisheye image's lens circle: the bounding box of the pixels brighter than the dark
 * surround gives the centre and radius. An image with no bright pixel keeps the estimate in the
 * config's first circle.
 */
public class ImageAnalyzer {
    private static final int THRESHOLD = 40;

    public AnalysisResult analyze(Bitmap bitmap, ImageConfig config) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Gives about 512 samples along the longer side: a 2048 by 1024 bitmap gets step 4, and
        // images up to 1023 pixels on their longer side are read at every pixel.
        int step = Math.max(1, Math.max(width, height) / 512);
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y += step) {
            for (int x = 0; x < width; x += step) {
                int c = bitmap.getPixel(x, y);
                // Integer mean: (50, 40, 35) gives 41, which passes, while (40, 40, 42) gives 40,
                // which does not.
                if ((Color.red(c) + Color.green(c) + Color.blue(c)) / 3 > THRESHOLD) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        AnalysisResult result = new AnalysisResult();
        // right stays -1 only when no sample passed.
        if (right < 0) {
            result.centerX = config.points.get(0).centerX;
            result.centerY = config.points.get(0).centerY;
            result.radius = config.points.get(0).radius;
        } else {
            result.centerX = (left + right) / 2f;
            result.centerY = (top + bottom) / 2f;
            // Samples from 100 to 899 across and 50 to 849 down give centre (499.5, 449.5) and
            // radius 399.5; the edges are found only to within one step.
            result.radius = Math.max(right - left, bottom - top) / 2f;
        }
        return result;
    }
}
