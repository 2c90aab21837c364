/*
 * Builds a tip dialog whose message is feedback_success and whose centre button only dismisses it.
 */
package com.lanlevan.vrcamera.ui.setting;

import android.content.Context;
import android.view.View;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.ui.widget.dialog.DTTipDialog;

/**
 * Tells the user the feedback was sent; its one button closes it.
 */
public class DialogAppSetting_FeedBack_Success extends DTTipDialog {

    public DialogAppSetting_FeedBack_Success(Context context) {
        super(context);
        updataMessage(R.string.feedback_success);
        // The centre button does nothing else, so any follow-up belongs to whoever shows the
        // dialog.
        setOnCenterButtonOkClicklistener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
