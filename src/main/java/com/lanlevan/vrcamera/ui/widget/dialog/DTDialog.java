/*
 * Wraps an android.app.Dialog with no title bar and applies a window gravity and a share of the
 * screen width each time it is shown. Subclasses either call setColumn to get a white vertical
 * LinearLayout as the content and add their views to it, or pass their own view to setView; the
 * caller then sets listeners and calls show and dismiss.
 */
package com.lanlevan.vrcamera.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * Base of the app's dialogs. It holds a plain Dialog rather than being one, because its
 * subclasses' chained setTitle returns the dialog itself.
 */
public class DTDialog {

    private final Context context;
    private final Dialog dialog;
    /**
     * gravity and widthPercentage are applied only inside show, so changes made while the dialog
     * is open take effect at the next show.
     */
    private int gravity = Gravity.CENTER;
    private float widthPercentage = 0.8F;

    public DTDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        // Must come before any content is set, since a window feature cannot be requested once
        // content exists.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Starts with the given layout as its content; setView replaces it.
     */
    public DTDialog(Context context, int layoutId) {
        this(context);
        // Content set here is replaced if setColumn or setView runs later.
        dialog.setContentView(layoutId);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Makes a white column the content; the subclass adds its views to it.
     */
    protected LinearLayout setColumn() {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setBackgroundColor(0xFFFFFFFF);
        setView(column);
        return column;
    }

    public void setView(View view) {
        dialog.setContentView(view);
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setWidthPercentage(float widthPercentage) {
        this.widthPercentage = widthPercentage;
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background leaves only the content's own background visible,
            // such as the white column.
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = gravity;
            // The width is a share of the screen width in pixels: a 1080-pixel-wide screen with
            // the default 0.8 gives 864 pixels.
            params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * widthPercentage);
            window.setAttributes(params);
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
