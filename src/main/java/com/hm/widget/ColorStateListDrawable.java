/*
 * A one-layer LayerDrawable that multiplies its drawable by a colour chosen from the view state:
 * the second colour while pressed, focused or selected, the first otherwise. onStateChange picks
 * the colour and setupColorFilter applies it. isStateful returning true is what makes the view
 * pass state changes in.
 */
package com.hm.widget;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Wraps a drawable and tints it with one colour normally and another while it is pressed,
 * focused or selected (the "disabled" colour of the callers is the pressed-state colour).
 */
public class ColorStateListDrawable extends LayerDrawable {

    private final int mEnabledColor;
    private final int mDisabledColor;

    public ColorStateListDrawable(final Drawable drawable, final int enabledColor, final int disabledColor) {
        // The wrapped drawable becomes the only layer.
        super(new Drawable[]{drawable});
        mEnabledColor = enabledColor;
        mDisabledColor = disabledColor;
        // The filter is applied at once so the drawable is tinted before any state change arrives.
        setupColorFilter(enabledColor);
    }

    @Override
    protected boolean onStateChange(final int[] states) {
        boolean pressed = false;
        // Any one of the three states is enough to choose the second colour.
        for (int state : states) {
            if (state == android.R.attr.state_pressed || state == android.R.attr.state_focused
                    || state == android.R.attr.state_selected) {
                pressed = true;
            }
        }
        setupColorFilter(pressed ? mDisabledColor : mEnabledColor);
        invalidateSelf();
        return super.onStateChange(states);
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    /**
     * Tints with the colour; subclasses choose another blending mode.
     */
    protected void setupColorFilter(final int color) {
        // MULTIPLY keeps the drawable's shading and darkens it by the colour, so a white pixel
        // takes exactly the given colour.
        super.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }
}
