/*
 * Builds a white column through DTDialog's setColumn holding a title and three buttons, labelled
 * from string resources, for 3K, 2K and cancel. Each listener setter returns the dialog so calls
 * can be chained. A click runs only the listener given and nothing here closes the dialog, so
 * listeners call dismiss themselves.
 */
package com.lanlevan.vrcamera.ui.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlevan.vrcamera.R;

/**
 * A choice between a 3K and a 2K output, or cancel.
 */
public class DTChoiseListDialog extends DTDialog {

    private final TextView titleView;
    private final Button threeKButton, twoKButton, cancelButton;

    public DTChoiseListDialog(Context context) {
        super(context);
        // setColumn has already made the column the dialog's content, so views added below appear
        // in order from top to bottom.
        LinearLayout layout = setColumn();
        titleView = new TextView(context);
        threeKButton = new Button(context);
        threeKButton.setText(R.string.dialog_3k);
        twoKButton = new Button(context);
        twoKButton.setText(R.string.dialog_2k);
        cancelButton = new Button(context);
        cancelButton.setText(R.string.dialog_cancel);
        layout.addView(titleView);
        layout.addView(threeKButton);
        layout.addView(twoKButton);
        layout.addView(cancelButton);
    }

    /**
     * Returns void, unlike the listener setters, so it cannot sit inside a chain.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public DTChoiseListDialog setOnThreeKClickListener(View.OnClickListener listener) {
        threeKButton.setOnClickListener(listener);
        return this;
    }

    public DTChoiseListDialog setOnTwoKClickListener(View.OnClickListener listener) {
        twoKButton.setOnClickListener(listener);
        return this;
    }

    public DTChoiseListDialog setOnCancelClickListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
        return this;
    }
}
