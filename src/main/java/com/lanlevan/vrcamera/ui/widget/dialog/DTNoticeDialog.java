/*
 * Shows a line of text above one button labelled from R.string.dialog_ok, in the white column
 * DTDialog provides. The button does nothing until a listener is set, and nothing here dismisses
 * the dialog.
 */
package com.lanlevan.vrcamera.ui.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlevan.vrcamera.R;

/**
 * A notice with one button.
 */
public class DTNoticeDialog extends DTDialog {

    private final TextView textView;
    private final Button button;

    public DTNoticeDialog(Context context) {
        super(context);
        LinearLayout layout = setColumn();
        textView = new TextView(context);
        button = new Button(context);
        button.setText(R.string.dialog_ok);
        layout.addView(textView);
        layout.addView(button);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * Replaces any previous listener; the listener decides whether to dismiss.
     */
    public void setButtonClickListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }
}
