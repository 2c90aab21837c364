/*
 * Shows a centred dialog that cannot be cancelled, built from the share-tip layout, whose title,
 * body text and OK handler callers fill in after construction through setters that write straight
 * to the inflated views.
 */
package com.lanlevan.vrcamera.ui.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanlevan.vrcamera.R;

public class DTShareTipDialog extends DTDialog {

    private Button okBtn;
    private TextView titleTextView, contentTextView;

    public DTShareTipDialog(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        View view = View.inflate(context, R.layout.dialog_share_tip, null);
        titleTextView = (TextView) view.findViewById(R.id.title);
        contentTextView = (TextView) view.findViewById(R.id.content);
        okBtn = (Button) view.findViewById(R.id.bt_ok);
        setView(view);
        setCancelable(false);
    }

    /**
     * No handler is attached in the constructor, so the OK button does nothing until this is
     * called.
     */
    public void setOnOkClickListener(View.OnClickListener listener) {
        okBtn.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setContent(String content) {
        contentTextView.setText(content);
    }
}
