/*
 * Builds a horizontal row of three TextViews in code: the label, a badge that stays hidden until
 * first given text, and a value that takes all remaining width and sits right-aligned. The XML
 * constructor copies android:text from the layout into the label; the other texts come only
 * through the setters.
 */
package com.lanlevan.vrcamera.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A settings row: a label on the left (android:text in the layout), a badge, and a value on the
 * right.
 */
public class SetMenuView extends LinearLayout {

    private final TextView leftText, badgeText, rightText;

    public SetMenuView(Context context) {
        // Passing null attrs skips the android:text lookup, so the label starts empty.
        this(context, null);
    }

    public SetMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        leftText = new TextView(context);
        badgeText = new TextView(context);
        rightText = new TextView(context);
        badgeText.setVisibility(View.GONE);
        rightText.setGravity(Gravity.RIGHT);
        addView(leftText);
        addView(badgeText);
        // Width 0 with weight 1 gives the value all the width the label and badge leave, so its
        // right gravity pushes the text to the row's end.
        addView(rightText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        if (attrs != null) {
            // Index 0 of the returned array is android.R.attr.text, the only attribute asked for;
            // the array must be recycled after use.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            leftText.setText(a.getText(0));
            a.recycle();
        }
    }

    public void setLeftTvInfo(int resId) {
        leftText.setText(resId);
    }

    public void setRightTvInfo(String info) {
        rightText.setText(info);
    }

    /**
     * Shows a badge with the given text next to the label.
     */
    public void refushBadgeViewInfo(int resId) {
        badgeText.setText(resId);
        // Nothing in this class hides the badge again, so once shown it stays for the view's life.
        badgeText.setVisibility(View.VISIBLE);
    }
}
