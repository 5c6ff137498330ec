package com.hm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.hm.R;
import com.hm.text.Texts;
import com.hm.utils.TypefaceCache;

/**
 * Class for toggle buttons with fonts.
 *
 */
public class TrueTypeToggleButton extends ToggleButton {

    public TrueTypeToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Font asset file name, null if none (no look-up, default)
        TypedArray truetypeArray = context.obtainStyledAttributes(attrs,
                R.styleable.TrueTypeFont);
        // Index 0 is the first attribute of the TrueTypeFont styleable; the array is recycled
        // before any lookup, so only the name string is kept.
        String fontAssetName = truetypeArray.getString(0);
        truetypeArray.recycle();

        // Look up text id from style or xml
        TypedArray textArray = context.obtainStyledAttributes(attrs, R.styleable.HMText);
        // A null text id leaves whatever text the superclass constructor set from the xml
        // untouched.
        String textId = textArray.getString(0);
        if (textId != null) {
            setText(Texts.get(context, textId));
        }
        textArray.recycle();

        // Look up font based on asset name, null == default
        if (fontAssetName != null) {
            // Fonts come from TypefaceCache so each asset is loaded once and shared across
            // buttons.
            Typeface typeface = TypefaceCache.getTypeface(context, fontAssetName);
            setTypeface(typeface);
        }
    }
}
