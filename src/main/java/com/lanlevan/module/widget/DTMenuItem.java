package com.lanlevan.module.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An icon button of the title bar.
 */
public class DTMenuItem extends ImageView {

    public DTMenuItem(Context context) {
        super(context);
    }

    public DTMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIcon(int resId) {
        setImageResource(resId);
    }
}
