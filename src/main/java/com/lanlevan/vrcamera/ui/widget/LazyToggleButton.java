/*
 * Keeps the checked state under the screen's control: toggle flips it only when a lazy listener is
 * set, and setChecked keeps the label in step with the state.
 */
package com.lanlevan.vrcamera.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * A toggle that does not change its state on a click by itself: the screen sets it, or, when a
 * lazy listener is set, the click toggles it and tells the listener the new state. Like a
 * ToggleButton, it shows the layout's textOn or textOff for its state, when the layout gives them.
 */
public class LazyToggleButton extends CompoundButton {

    public interface OnCheckLazyToggleButtonListener {
        void clickLazyToggleButtonListener(LazyToggleButton lazyToggleButton, boolean checked);
    }

    private OnCheckLazyToggleButtonListener listener;
    private CharSequence textOn, textOff;

    public LazyToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textOn, android.R.attr.textOff});
        textOn = a.getText(0);
        textOff = a.getText(1);
        a.recycle();
        // Reapplies the current state now that textOn and textOff have been read, so the label
        // matches the starting state.
        setChecked(isChecked());
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // A null label for the state leaves the current text as it is, so a layout without textOn
        // or textOff keeps its own text.
        if ((checked ? textOn : textOff) != null) {
            setText(checked ? textOn : textOff);
        }
    }

    public void setOnCheckLazyToggleButtonListener(OnCheckLazyToggleButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public void toggle() {
        // Clicks reach toggle. With no listener the state stays; with one, for example, unchecked
        // becomes checked and the listener gets true. setChecked called from code does not call
        // the listener.
        if (listener != null) {
            super.toggle();
            listener.clickLazyToggleButtonListener(this, isChecked());
        }
    }
}
