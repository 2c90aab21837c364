/*
 * Draws the library CircleImageView through a canvas that is moved and scaled by the values
 * updateShaderMatrix stores, so everything the parent draws moves and scales together.
 */
package com.lanlevan.vrcamera.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * A round image with a border whose picture can be scaled and moved inside the circle.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    private float scale = 1f;
    private float dx, dy;
    private int inset;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The picture is scaled by scale to the power steps, moved by (dx, dy) and grown by inset
     * pixels on each side (a negative inset shrinks it).
     */
    public void updateShaderMatrix(float scale, int steps, float dx, float dy, int inset) {
        // For example, scale 1.1 with steps 3 gives 1.331, and steps 0 gives 1.
        this.scale = (float) Math.pow(scale, steps);
        this.inset = inset;
        this.dx = dx;
        this.dy = dy;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(dx, dy);
        // The width is held at one or more so the division below never divides by zero before
        // layout.
        float size = Math.max(1, getWidth());
        // For example, width 100, inset 10 and scale 1 give 1.2, while an inset of -60 gives -0.2,
        // which is clamped to 0, so nothing shows. The translate comes first, so dx and dy are in
        // unscaled pixels.
        float grown = Math.max(0, scale * (size + 2 * inset) / size);
        canvas.scale(grown, grown, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
