/*
 * Converts dp to pixels with the system display density.
 */
package com.lanlevan.vrcamera.libs;

import android.content.res.Resources;

public class DisplayUtils {
    /**
     * Density-independent pixels to pixels on this screen, rounded.
     */
    public static int dpToPx(float dp) {
        // At density 1.5, 3dp gives 4.5, which rounds to 5.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
