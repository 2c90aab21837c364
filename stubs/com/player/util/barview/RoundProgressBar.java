package com.player.util.barview;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the pano engine's ring progress view; it keeps its settings and draws nothing.
 */
public class RoundProgressBar extends View {
    private int circleColor;
    private float textSize;
    private float roundWidth;
    private int max = 100;
    private int progress;

    public RoundProgressBar(Context context) {
        super(context);
    }

    public void setCricleColor(int color) {
        circleColor = color;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setRoundWidth(float width) {
        roundWidth = width;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
