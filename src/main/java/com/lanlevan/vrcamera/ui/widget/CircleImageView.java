package com.lanlevan.vrcamera.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A round thumbnail: the circle image view library's view.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
