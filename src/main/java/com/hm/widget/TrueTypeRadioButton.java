/*
 * A RadioButton that reads an optional font name and caps flag from the TrueTypeFont attributes
 * and optional text from the HMText attributes. The HMText text is resolved through Texts.get, and
 * every later setText call is upper-cased while the caps flag is on.
 */
package com.hm.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hm.R;
import com.hm.text.Texts;
import com.hm.utils.TypefaceCache;

import java.util.Locale;

@SuppressLint("AppCompatCustomView")
public class TrueTypeRadioButton extends RadioButton {

    private boolean mCaps;

    public TrueTypeRadioButton(Context context, AttributeSet attribSet) {
        super(context, attribSet);

        TypedArray myAttributes = context.obtainStyledAttributes(attribSet, R.styleable.TrueTypeFont);
        String fontTypeface = myAttributes.getString(1);
        // Read before the HMText text is set below, so that text already passes through the
        // upper-casing override.
        mCaps = myAttributes.getBoolean(0, false);
        myAttributes.recycle();

        TypedArray hmTextAttr = context.obtainStyledAttributes(attribSet, R.styleable.HMText);
        String text = hmTextAttr.getString(1);
        if (text != null) {
            setText(Texts.get(context, text));
        }
        hmTextAttr.recycle();

        if (fontTypeface != null) {
            setTypeface(TypefaceCache.getTypeface(context, fontTypeface));
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Null text passes through unchanged; otherwise toString drops any spans before the text
        // is upper-cased with the default locale.
        super.setText(text != null && mCaps ? text.toString().toUpperCase(Locale.getDefault()) : text, type);
    }
}
