/*
 * Generic findViewById wrappers that cast to whatever view type the caller assigns.
 */
package com.lanlevan.vrcamera.libs;

import android.app.Activity;
import android.view.View;

/**
 * findViewById typed by the caller's variable.
 */
public class ViewFinder {
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View view, int id) {
        // The cast is unchecked, so a wrong type fails with ClassCastException at the caller's
        // assignment; a missing id yields null.
        return (T) view.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }
}
