/*
 * A button that reads a font file name and a text key from custom XML attributes. It loads the
 * font through TypefaceCache and the label through Texts. The label lookup is skipped in the
 * layout editor.
 */
package com.hm.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.hm.R;
import com.hm.text.Texts;
import com.hm.utils.TypefaceCache;

@SuppressLint("AppCompatCustomView")
public class TrueTypeButton extends Button {
    public TrueTypeButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The catch covers a button with no background, in which case dithering is simply skipped.
        try {
            //noinspection ConstantConditions
            getBackground().setDither(true);
        } catch (NullPointerException e) {
            // Ignored.
        }

        TypedArray trueTypeFont = context.obtainStyledAttributes(attrs, R.styleable.TrueTypeFont);
        // Attributes are read by their position in the styleable array, so these indexes must
        // match its declared order.
        String trueTypeFontFile = trueTypeFont.getString(1);
        trueTypeFont.recycle();

        TypedArray textResource = context.obtainStyledAttributes(attrs, R.styleable.HMText);
        String textKey = textResource.getString(1);

        if (textKey != null) {
            if (!isInEditMode()) {
                setText(Texts.get(context, textKey));
            }
        }
        textResource.recycle();

        if (trueTypeFontFile != null) {
            setTypeface(TypefaceCache.getTypeface(context, trueTypeFontFile));
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // An alpha of 89 out of 255 draws the disabled background at roughly 35% opacity; enabling
        // restores full opacity.
        getBackground().setAlpha(enabled ? 255 : 89);
    }
}
