package com.lanlevan.vrcamera.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * A toggle button that does not change its state when tapped: the owner sets it once the action
 * it stands for has been done. A tap tells the listener the state the tap asks for.
 */
public class LazyToggleButton extends ToggleButton {

    public interface OnCheckLazyToggleButtonListener {
        void clickLazyToggleButtonListener(LazyToggleButton lazyToggleButton, boolean checked);
    }

    private OnCheckLazyToggleButtonListener listener;

    public LazyToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckLazyToggleButtonListener(OnCheckLazyToggleButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public void toggle() {
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (listener != null) {
            listener.clickLazyToggleButtonListener(this, !isChecked());
        }
        return handled;
    }
}
