/*
 * Behaves as a plain RadioButton; with only the (Context, AttributeSet) constructor, it can be
 * built from a layout but not from code with a Context alone.
 */
package com.lanlevan.vrcamera.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A radio button of the preview's menus.
 */
public class CenterRadioButton extends RadioButton {

    public CenterRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
