/*
 * Creates a focusable PopupWindow with a transparent background that closes on an outside touch,
 * and adds a one-argument way to show it centred.
 */
package com.lanlevan.vrcamera.ui.widget.popopwindow;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A focusable popup over the screen; a touch outside it closes it.
 */
public class DTPopupWindow extends PopupWindow {

    public DTPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height, true);
        // On older platform releases a PopupWindow dismisses on an outside touch only when it has
        // a background, so a transparent one is set.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    /**
     * Shows the popup in the middle of the window that holds the anchor.
     */
    public void showAtLocation(View anchor) {
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
