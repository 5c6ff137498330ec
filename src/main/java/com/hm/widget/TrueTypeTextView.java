/*
 * A TextView with the same font, caps and text attributes as the radio button, plus an HMText flag
 * that shrinks the measured width of wrapped text to its widest line. In the layout editor the raw
 * attribute text is shown and no custom typeface is applied.
 */
package com.hm.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.hm.R;
import com.hm.text.Texts;
import com.hm.utils.TypefaceCache;

import java.util.Locale;

@SuppressLint("AppCompatCustomView")
public class TrueTypeTextView extends TextView {

    private boolean mCaps;
    private final boolean mWrapContentOnMultipleLines;

    public TrueTypeTextView(Context context, AttributeSet attribSet) {
        super(context, attribSet);

        TypedArray myAttributes = context.obtainStyledAttributes(attribSet,
            R.styleable.TrueTypeFont);
        String fontTypeface = myAttributes.getString(1);

        TypedArray hmTextAttr = context.obtainStyledAttributes(attribSet, R.styleable.HMText);
        String text = hmTextAttr.getString(1);

        if (text != null) {
            // In the layout editor the raw attribute value is shown, and only when no android:text
            // was given; at runtime it is resolved through Texts.get.
            if (isInEditMode()) {
                if (TextUtils.isEmpty(getText())) {
                    setText(text);
                }
            } else {
                setText(Texts.get(context, text));
            }
        }

        mWrapContentOnMultipleLines = hmTextAttr.getBoolean(2, false);

        hmTextAttr.recycle();

        // The caps flag is read only after the superclass constructor or the code above may
        // already have set text, so re-setting the current text sends it through the upper-casing
        // override.
        mCaps = myAttributes.getBoolean(0, false);
        if (mCaps) {
            setText(getText());
        }
        myAttributes.recycle();

        if (fontTypeface != null && !isInEditMode()) {
            setTypeface(TypefaceCache.getTypeface(context, fontTypeface));
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text != null && mCaps ? text.toString().toUpperCase(Locale.getDefault()) : text, type);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without the flag, wrapped text keeps the full width it was offered; with it, the width
        // is the widest line plus compound padding, e.g. lines of 120.4 and 98 px with paddings 10
        // and 12 give ceil(120.4) + 22 = 143.
        if (mWrapContentOnMultipleLines) {
            Layout layout = getLayout();
            // getLayout is null until the text has been laid out, so the superclass measurement is
            // kept then.
            if (layout != null) {
                int width = (int) Math.ceil(getMaxLineWidth(layout)) + getCompoundPaddingLeft()
                + getCompoundPaddingRight();
                setMeasuredDimension(width, getMeasuredHeight());
            }
        }
    }

    private float getMaxLineWidth(Layout layout) {
        float max_width = 0.0f;
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineWidth(i) > max_width) {
                max_width = layout.getLineWidth(i);
            }
        }
        return max_width;
    }
}
