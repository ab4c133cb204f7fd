/*
 * Draws an outline rectangle in the current text color over the normal text rendering, redrawn on
 * every pass.
 */
package com.norvinor.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 带边框的文本，边框用文字的颜色
 */
public class BorderTextView extends TextView {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BorderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        // 2 dp converted with the screen density; density 3 gives a 6 px stroke.
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The color is read on each draw, so the border follows text color changes such as a
        // pressed-state color list.
        borderPaint.setColor(getCurrentTextColor());
        // A stroke is centered on its path, so insetting by half keeps it inside the view: a 6 px
        // stroke gives a rectangle from 3 to width minus 3.
        float inset = borderPaint.getStrokeWidth() / 2;
        canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, borderPaint);
    }
}
