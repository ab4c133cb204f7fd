/*
 * Darkens the background while pressed by applying a translucent black color filter whenever the
 * drawable state changes, and removes the filter once the button is no longer pressed.
 */
package com.norvinor.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 按下时背景变暗的按钮
 */
public class ColorPressChangeButton extends Button {
    /**
     * Alpha 80 out of 255, roughly 31 percent black.
     */
    private static final int PRESSED_SHADE = Color.argb(80, 0, 0, 0);

    public ColorPressChangeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable background = getBackground();
        // Without a background there is nothing to tint.
        if (background != null) {
            if (isPressed()) {
                // SRC_ATOP paints the shade only over the background's existing pixels, which
                // keeps its shape and transparent corners.
                background.setColorFilter(PRESSED_SHADE, PorterDuff.Mode.SRC_ATOP);
            } else {
                background.clearColorFilter();
            }
        }
    }
}
