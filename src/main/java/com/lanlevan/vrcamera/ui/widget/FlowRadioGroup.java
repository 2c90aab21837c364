/*
 * Wraps a listener of its own type in a RadioGroup listener that passes this group instead of a
 * plain RadioGroup.
 */
package com.lanlevan.vrcamera.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * A radio group whose listener is told of the group by its own type.
 */
public class FlowRadioGroup extends RadioGroup {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(FlowRadioGroup group, int checkedId);
    }

    public FlowRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        // This overloads RadioGroup's setter rather than overriding it; both store into the same
        // single slot, so either call replaces the other's listener, and null clears it.
        super.setOnCheckedChangeListener(listener == null ? null : new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                listener.onCheckedChanged(FlowRadioGroup.this, checkedId);
            }
        });
    }
}
