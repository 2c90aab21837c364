package com.lanlevan.vrcamera.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * A toggle that does not change its state on a click by itself: the screen sets it, or, when a
 * lazy listener is set, the click toggles it and tells the listener the new state.
 */
public class LazyToggleButton extends CompoundButton {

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
        if (listener != null) {
            super.toggle();
            listener.clickLazyToggleButtonListener(this, isChecked());
        }
    }
}
