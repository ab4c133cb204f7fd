/*
 * Draws a horizontal bar by first filling the whole view with the track paint, then painting a
 * second rectangle from the left edge that covers progress/max of the width. setProgress stores
 * both values and calls invalidate, so the next onDraw repaints with them.
 */
package com.norvinor.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 横向进度条：灰色底，蓝色为已有进度
 */
public class CustomProgressBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;
    private int max = 100;

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#e1e4e8"));
        progressPaint.setColor(Color.parseColor("#5d9cec"));
    }

    public void setProgress(int progress, int max) {
        this.progress = progress;
        this.max = max;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), trackPaint);
        // A max of zero or less draws only the track, which also keeps the division below from
        // dividing by zero.
        if (max > 0) {
            // Progress is capped at max so the fill never passes the right edge. The float cast
            // keeps the share from truncating: width 300, progress 37 and max 120 give 300*37/120
            // = 92.5 px.
            canvas.drawRect(0, 0, getWidth() * Math.min(progress, max) / (float) max, getHeight(), progressPaint);
        }
    }
}
