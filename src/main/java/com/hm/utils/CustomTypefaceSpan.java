/*
 * A TypefaceSpan that replaces the paint's typeface with one of three app fonts when text is both
 * measured and drawn. The constructor picks the font by style constant and loads it through
 * TypefaceCache using a string resource name.
 */
package com.hm.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

import com.hm.R;

public class CustomTypefaceSpan extends TypefaceSpan {

    public final static int TYPEFACE_REGULAR = 1;
    public final static int TYPEFACE_BOLD = 2;
    public final static int TYPEFACE_REGULAR_SERIF = 3;

    private Typeface mTypeface;

    public CustomTypefaceSpan(Context context, int typefaceStyle) {
        // The family name handed to the superclass is never read here, since both update methods
        // overwrite the paint's typeface directly.
        super("HM Ampersand"); // The font family will not be used, we specify a custom typeface though

        // A style outside the three constants matches no case, so mTypeface stays null and a null
        // typeface is set on the paint.
        switch (typefaceStyle) {
        case TYPEFACE_REGULAR:
            mTypeface = TypefaceCache.getTypeface(context, context.getString(R.string.font_regular));
            break;
        case TYPEFACE_BOLD:
            mTypeface = TypefaceCache.getTypeface(context, context.getString(R.string.font_bold));
            break;
        case TYPEFACE_REGULAR_SERIF:
            mTypeface = TypefaceCache.getTypeface(context, context.getString(R.string.font_serif_regular));
            break;
        }
    }
    
    /**
     * Drawing and measuring apply the same typeface so measured widths match the drawn glyphs.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        applyCustomTypeFace(ds);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyCustomTypeFace(paint);
    }

    private void applyCustomTypeFace(Paint paint) {
        paint.setTypeface(mTypeface);
    }
}
