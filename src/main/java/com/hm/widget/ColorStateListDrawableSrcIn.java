/*
 * Behaves like its parent drawable wrapper, except that each state's color is applied with SRC_IN,
 * so the color replaces the drawable's pixels while keeping its alpha shape.
 */
package com.hm.widget;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * PorterDuff.Mode.SRC_IN version of {@link ColorStateListDrawable}
 */
public class ColorStateListDrawableSrcIn extends ColorStateListDrawable {

    public ColorStateListDrawableSrcIn(final Drawable drawable, final int enabledColor,
            final int disabledColor) {
        super(drawable, enabledColor, disabledColor);
    }

    @Override
    protected void setupColorFilter(int color) {
        super.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
