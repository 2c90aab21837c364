/*
 * Adds no behaviour to Switch; its two constructors let it be built in code or from a layout.
 */
package com.lanlevan.vrcamera.ui.widget.swichbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * An on/off switch of a settings row.
 */
public class SwitchButton extends Switch {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
