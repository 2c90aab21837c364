/*
 * Builds a message dialog about 260 dp wide that offers either an OK/cancel pair of buttons or a
 * single centred OK button. Setting a positive or negative listener hides the centred button, and
 * setting the centred listener hides the pair. Every setter returns the dialog so calls can be
 * chained. Both title setters return without changing anything.
 */
package com.lanlevan.vrcamera.ui.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.libs.DisplayUtils;
import com.lanlevan.vrcamera.libs.ViewFinder;

public class DTTipDialog extends DTDialog {

    private TextView tv_message;
    private Button bt_ok, bt_cancel, bt_centerOk;
    private LinearLayout ll_chooseBtn;

    public DTTipDialog(Context context) {
        super(context, R.layout.dialog_tip);
        View view = View.inflate(context, R.layout.dialog_tip, null);
        tv_message = ViewFinder.findView(view, R.id.message);
        bt_ok = ViewFinder.findView(view, R.id.bt_ok);
        bt_cancel = ViewFinder.findView(view, R.id.bt_cancel);
        bt_centerOk = ViewFinder.findView(view, R.id.tv_centerOk);
        ll_chooseBtn = ViewFinder.findView(view, R.id.ll_chooseBtn);
        // Turns the fixed 260 dp width into a fraction of the screen width in pixels; if 260 dp
        // comes to 780 px on a 1080-pixel-wide screen, the fraction is about 0.72.
        setWidthPercentage((float) DisplayUtils.dpToPx(260.0F) / context.getResources().getDisplayMetrics().widthPixels);
        setView(view);
    }

    public DTTipDialog updataMessage(String message) {
        tv_message.setText(message);
        return this;
    }

    public DTTipDialog updataMessage(int strId) {
        tv_message.setText(strId);
        return this;
    }

    public DTTipDialog setTitle(int strId) {
        return this;
    }

    public DTTipDialog setTitle(String title) {
        return this;
    }

    /**
     * The centred button is hidden even when the listener is null, so calling this after
     * setOnCenterButtonOkClicklistener leaves both button groups hidden.
     */
    public DTTipDialog setOnPositiveClickListener(View.OnClickListener onClickLister) {

        bt_centerOk.setVisibility(View.GONE);

        if (onClickLister != null) {
            bt_ok.setOnClickListener(onClickLister);
        }
        return this;
    }

    /**
     * The label is set before delegating, so it changes even when the listener is null.
     */
    public DTTipDialog setOnPositiveClickListener(String text, View.OnClickListener onClickLister) {
        bt_ok.setText(text);
        return setOnPositiveClickListener(onClickLister);
    }

    /**
     * Resolves the resource id to a string and then takes the same path as the text overload.
     */
    public DTTipDialog setOnPositiveClickListener(int id, View.OnClickListener onClickLister) {
        return setOnPositiveClickListener(getContext().getResources().getString(id), onClickLister);
    }

    public DTTipDialog setOnNegativeClickListener(View.OnClickListener onClickLister) {
        bt_centerOk.setVisibility(View.GONE);
        if (onClickLister != null) {
            bt_cancel.setOnClickListener(onClickLister);
        }
        return this;
    }

    public DTTipDialog setOnNegativeClickListener(String text, View.OnClickListener onClickLister) {
        bt_cancel.setText(text);
        return setOnNegativeClickListener(onClickLister);
    }

    public DTTipDialog setOnNegativeClickListener(int id, View.OnClickListener onClickLister) {
        return setOnNegativeClickListener(getContext().getResources().getString(id), onClickLister);
    }

    /**
     * Hides the whole paired-button row; combining this with a positive or negative setter in
     * either order leaves no buttons visible.
     */
    public DTTipDialog setOnCenterButtonOkClicklistener(View.OnClickListener onClickLisenter) {
        ll_chooseBtn.setVisibility(View.GONE);
        if (onClickLisenter != null) {
            bt_centerOk.setOnClickListener(onClickLisenter);
        }
        return this;
    }

}
