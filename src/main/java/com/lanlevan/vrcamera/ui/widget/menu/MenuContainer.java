/*
 * Lays itself over another view by adding itself to the window's android.R.id.content frame, with
 * margins equal to the target's offset inside that frame. showTargetView first removes it from any
 * parent, so calling it again just moves the bar; hide and isShowing both rest on whether it
 * currently has a parent.
 */
package com.lanlevan.vrcamera.ui.widget.menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * A bar laid over a target view: showTargetView puts it in the window's content, at the
 * target's place and size; hide takes it away.
 */
public class MenuContainer extends RelativeLayout {

    public MenuContainer(Context context) {
        super(context);
    }

    public void showTargetView(View target) {
        // A view that already has a parent cannot be added again, so it is detached first.
        hide();
        ViewGroup content = (ViewGroup) target.getRootView().findViewById(android.R.id.content);
        int[] window = new int[2], origin = new int[2];
        target.getLocationInWindow(window);
        content.getLocationInWindow(origin);
        // A target not laid out yet has width or height 0, so the bar then spans the frame's width
        // and wraps its height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(target.getWidth() > 0 ? target.getWidth() : FrameLayout.LayoutParams.MATCH_PARENT,
                target.getHeight() > 0 ? target.getHeight() : FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = window[0] - origin[0];
        // Both points are in window coordinates, so the difference is the target's place within
        // the content frame: a target at y 300 and content at y 75 give a top margin of 225.
        params.topMargin = window[1] - origin[1];
        content.addView(this, params);
    }

    public void hide() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public boolean isShowing() {
        return getParent() != null;
    }
}
