/*
 * Extends DTPopupWindow with placement next to an anchor: it measures the content, lines up the
 * right edges, and puts the popup below the anchor when the gravity is BOTTOM and above it for any
 * other value.
 */
package com.lanlevan.vrcamera.ui.widget.popopwindow;

import android.view.Gravity;
import android.view.View;

/**
 * A popup shown next to a title-bar item, on the side its gravity names.
 */
public class PopWindowDirection extends DTPopupWindow {

    private int popGravity = Gravity.BOTTOM;

    public PopWindowDirection(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public void setPopGravity(int gravity) {
        popGravity = gravity;
    }

    /**
     * Shows the popup under (BOTTOM) or over the anchor, right edges aligned.
     */
    public void showAtLocation(View parent, View anchor) {
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // The measured size drives placement, not the width and height given to the constructor.
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Right edges align: an anchor at x 900 and 100 wide, with content 300 wide, gives x 700.
        int x = location[0] + anchor.getWidth() - getContentView().getMeasuredWidth();
        int y = popGravity == Gravity.BOTTOM ? location[1] + anchor.getHeight()
                : location[1] - getContentView().getMeasuredHeight();
        // Negative positions are clamped to 0, so a popup that would start past the left or top
        // edge is shifted onto the window.
        showAtLocation(parent, Gravity.LEFT | Gravity.TOP, Math.max(0, x), Math.max(0, y));
    }
}
