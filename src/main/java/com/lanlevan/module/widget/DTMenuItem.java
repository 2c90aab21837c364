/*
 * Shows an icon that also paints its content description as a caption, centred along the bottom
 * edge. setIcon with a word id sets both the image and the caption text. onDraw paints the caption
 * after the image, so the caption sits on top. The caption's look is set once for all instances of
 * the paint.
 */
package com.lanlevan.module.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An icon button of the title bar; its word (the content description) is written over the icon.
 */
public class DTMenuItem extends ImageView {
    private final Paint wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    {
        wordPaint.setColor(Color.WHITE);
        // The dark shadow keeps the white text visible on light parts of the icon.
        wordPaint.setShadowLayer(2, 0, 0, Color.BLACK);
        wordPaint.setTextAlign(Paint.Align.CENTER);
        wordPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public DTMenuItem(Context context) {
        super(context);
    }

    public DTMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIcon(int resId) {
        setImageResource(resId);
    }

    public void setIcon(int resId, int wordId) {
        setIcon(resId);
        setContentDescription(getResources().getText(wordId));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getContentDescription() != null) {
            // The baseline sits descent() above the bottom edge, so descenders stay inside the
            // view. x is the view's middle because the paint aligns text to CENTER.
            canvas.drawText(getContentDescription().toString(), getWidth() / 2f, getHeight() - wordPaint.descent(), wordPaint);
        }
    }
}
