/*
 * Shows two buttons, share file and cancel, in DTDialog's white column. Both listener setters
 * return the dialog for chaining, and neither button closes the dialog on its own; the listeners
 * decide what happens.
 */
package com.lanlevan.vrcamera.ui.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanlevan.vrcamera.R;

/**
 * Offers to share the file, or cancel.
 */
public class DTShareDialog extends DTDialog {

    private final Button shareButton, cancelButton;

    public DTShareDialog(Context context) {
        super(context);
        LinearLayout layout = setColumn();
        shareButton = new Button(context);
        shareButton.setText(R.string.dialog_share_file);
        cancelButton = new Button(context);
        cancelButton.setText(R.string.dialog_cancel);
        // Share sits above cancel because views are added in this order.
        layout.addView(shareButton);
        layout.addView(cancelButton);
    }

    public DTShareDialog setShareFileClickListener(View.OnClickListener listener) {
        shareButton.setOnClickListener(listener);
        return this;
    }

    public DTShareDialog setOnCancelClickListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
        return this;
    }
}
