/*
 * Extends Dialog directly rather than DTDialog, so it keeps the platform's default window
 * background and size. It stacks a spinner over a text line that stays empty until setMessage is
 * called.
 */
package com.lanlevan.vrcamera.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner shown while a request runs, with an optional line of text.
 */
public class DTProgressDialog extends Dialog {

    private final TextView messageView;

    public DTProgressDialog(Context context) {
        super(context);
        // Must come before setContentView, since a window feature cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // A ProgressBar made with only a context uses the default style, an indeterminate spinner.
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        layout.addView(messageView);
        setContentView(layout);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }
}
