/*
 * Draws a light grey ring, a blue arc over it for the share done, and the percentage as text in
 * the middle, all sized from the view's width. setProgress clamps the value and posts an
 * invalidate, so it can be called from a worker thread, and onDraw reads the value under the same
 * lock.
 */
package com.lanlevan.vrcamera.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills with the progress (0-100), the percentage written in its middle.
 */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void setProgress(int progress) {
        // Out-of-range values are clamped, so 150 shows as 100% and -5 as 0%.
        this.progress = Math.max(0, Math.min(100, progress));
        postInvalidate();
    }

    public synchronized int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For a 120-pixel-wide view the stroke is 10, the oval runs from 10 to 110, and the stroke
        // covers 5 to 115.
        float stroke = getWidth() / 12f;
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawOval(oval, paint);
        paint.setColor(Color.BLUE);
        // Starts at -90 degrees, the top, and sweeps clockwise; progress 25 sweeps 90 degrees.
        canvas.drawArc(oval, -90, 360f * getProgress() / 100, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(getWidth() / 5f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Lowering the baseline by a third of the text size puts the digits roughly on the
        // vertical centre.
        canvas.drawText(getProgress() + "%", getWidth() / 2f, getHeight() / 2f + paint.getTextSize() / 3, paint);
    }
}
