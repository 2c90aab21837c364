/*
 * Draws a horizontal line across the padded width with tickCount evenly spaced ticks, optional
 * labels under them, and a circle on the tick at leftIndex. Touches map the x position to the
 * nearest tick: down and move only redraw the thumb, while up goes through setThumbIndices with
 * notify on, so the listener hears a drag once, when it ends. rightIndex is stored and passed to
 * the listener but is never drawn or changed by touch.
 */
package com.lanlevan.vrcamera.ui.widget.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar of evenly spaced ticks, each with an optional label, and a thumb the user drags to a
 * tick. The thumb's tick is reported as the left index; the right index stays as set.
 */
public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Labels pair with ticks by index; ticks past the array's end get no label, and extra labels
     * are ignored.
     */
    private String[] tickTexts = new String[0];
    private int tickCount = 2;
    private int leftIndex;
    private int rightIndex;
    private OnRangeBarChangeListener listener;

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public void setTickTexts(String[] texts) {
        tickTexts = texts;
        invalidate();
    }

    public void setTickCount(int count) {
        tickCount = count;
        invalidate();
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the thumbs; the listener hears it only when notify is true.
     */
    public void setThumbIndices(int left, int right, boolean notify) {
        // Only left is clamped to the tick range; right is stored as given.
        leftIndex = Math.max(0, Math.min(tickCount - 1, left));
        rightIndex = right;
        invalidate();
        if (notify && listener != null) {
            listener.onIndexChangeListener(this, leftIndex, rightIndex);
        }
    }

    private float tickX(int index) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Ticks spread over the padded width: with 300 pixels and four ticks they fall 0, 100, 200
        // and 300 pixels from the left padding. The Math.max keeps a single tick from dividing by
        // zero and puts it at the left padding.
        return getPaddingLeft() + width * index / Math.max(1, tickCount - 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The inverse of tickX, rounded to the nearest tick: with 300 pixels and four ticks, x 160
        // gives 1.6, so tick 2.
        int index = Math.round((event.getX() - getPaddingLeft()) * (tickCount - 1) / Math.max(1, width));
        index = Math.max(0, Math.min(tickCount - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                leftIndex = index;
                invalidate();
                // Returning true on down keeps the move and up events coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
                setThumbIndices(index, rightIndex, true);
                return true;
            // Other actions, cancel included, leave the thumb where the last move put it without
            // telling the listener.
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        canvas.drawLine(tickX(0), y, tickX(tickCount - 1), y, paint);
        for (int i = 0; i < tickCount; i++) {
            // Tick marks reach 6 pixels above and below the line and the thumb radius is 12, raw
            // pixels not scaled by density, unlike the text size.
            canvas.drawLine(tickX(i), y - 6, tickX(i), y + 6, paint);
            if (i < tickTexts.length) {
                canvas.drawText(tickTexts[i], tickX(i), getHeight() - 2, paint);
            }
        }
        canvas.drawCircle(tickX(leftIndex), y, 12, paint);
    }
}
