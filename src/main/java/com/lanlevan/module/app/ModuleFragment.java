/*
 * Base for the app's fragments. It records the context it is attached to and offers hooks that
 * ActivityWithTitleBar calls on back presses. Title calls reach the host only when an activity is
 * attached, and title-bar calls only when that host has a bar.
 */
package com.lanlevan.module.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;

import com.lanlevan.module.widget.DTMenuItem;

/**
 * Base fragment: keeps its host, and passes title-bar calls to a host with a title bar.
 */
public class ModuleFragment extends Fragment {

    /**
     * hostActivity and activity hold the same object, as do hostContext and context; all of them
     * are set again on each attach.
     */
    protected Activity hostActivity;
    protected Context hostContext;
    protected Activity activity;
    protected Context context;
    protected Context appContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostContext = context;
        this.context = context;
        appContext = context.getApplicationContext();
        // A host context that is not an Activity leaves both activity fields null, so the title
        // calls below do nothing.
        if (context instanceof Activity) {
            hostActivity = (Activity) context;
            activity = hostActivity;
        }
    }

    /**
     * Called by the host on a back press; true when the fragment has handled it.
     */
    protected boolean onBackPressed() {
        // Only asked while the fragment is visible; returning true stops the activity's own back
        // handling.
        return false;
    }

    /**
     * Whether the fragment shows the title bar's menu item; it may set the item's icon.
     */
    protected boolean onMenuItemSelected(DTMenuItem menuItem) {
        return false;
    }

    /**
     * The title bar's menu item was tapped; true when handled.
     */
    protected boolean onMenuItemClicked(DTMenuItem menuItem) {
        return false;
    }

    protected boolean isBusy() {
        return false;
    }

    public boolean isLandscape() {
        // Reads the current configuration on each call; getResources throws if the fragment is not
        // attached.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public int getScreenWidth() {
        // Width in pixels of the current display metrics, read on each call.
        return getResources().getDisplayMetrics().widthPixels;
    }

    public void setTitleText(int resId) {
        if (hostActivity != null) {
            hostActivity.setTitle(resId);
        }
    }

    public void setTitleBarVisible(boolean visible) {
        if (hostActivity instanceof ActivityWithTitleBar) {
            ((ActivityWithTitleBar) hostActivity).setTitleBarVisible(visible);
        }
    }
}
