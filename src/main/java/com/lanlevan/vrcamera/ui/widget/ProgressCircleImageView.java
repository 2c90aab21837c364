/*
 * Draws the ImageView's image and then one circle over it, centred in the view, using the colour,
 * stroke width and fill style held in fields that the setters change. The setters only store their
 * values and do not invalidate, so a new value shows at the next redraw. Until setCricleColor is
 * called the colour is 0, which is fully transparent, so nothing visible is drawn over the image.
 */
package com.lanlevan.vrcamera.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image with a ring drawn round it in the circle colour, roundWidth wide.
 */
public class ProgressCircleImageView extends ImageView {

    public enum STYLE {
        STROKE, FILL
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int cricleColor, cricleProgressColor, textColor;
    private float roundWidth, textSize;
    private STYLE style = STYLE.STROKE;

    public ProgressCircleImageView(Context context) {
        super(context);
    }

    public ProgressCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCricleColor(int color) {
        cricleColor = color;
    }

    public void setCricleProgressColor(int color) {
        cricleProgressColor = color;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setRoundWidth(float width) {
        roundWidth = width;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setProgressStyle(STYLE style) {
        this.style = style;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first so the circle lands on top of it.
        super.onDraw(canvas);
        paint.setColor(cricleColor);
        paint.setStrokeWidth(roundWidth);
        paint.setStyle(style == STYLE.STROKE ? Paint.Style.STROKE : Paint.Style.FILL);
        // The stroke is centred on the circle's path, so half the stroke width comes off the
        // radius to keep it inside the view; a 100 by 80 view with roundWidth 10 gets radius 35,
        // and the stroke's outer edge reaches 40.
        float radius = Math.min(getWidth(), getHeight()) / 2f - roundWidth / 2;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
