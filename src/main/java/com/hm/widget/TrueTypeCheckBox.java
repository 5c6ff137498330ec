/*
 * A CheckBox that takes its font file and text key from the same custom attributes as the other
 * TrueType widgets. Unlike TrueTypeButton, it resolves the text key even in the layout editor.
 * Once inflation finishes, it replaces its left padding with a fixed dimension so the text sits
 * clear of the box.
 */
package com.hm.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.hm.R;
import com.hm.text.Texts;
import com.hm.utils.TypefaceCache;

@SuppressLint("AppCompatCustomView")
public class TrueTypeCheckBox extends CheckBox {

    /**
     * Guards the padding change so it is applied at most once per instance.
     */
    private boolean mAddExtraPadding = true;

    public TrueTypeCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray trueTypeFont = context.obtainStyledAttributes(attrs, R.styleable.TrueTypeFont);
        String trueTypeFontFile = trueTypeFont.getString(1);
        trueTypeFont.recycle();

        TypedArray textResource = context.obtainStyledAttributes(attrs, R.styleable.HMText);
        String textKey = textResource.getString(1);

        if (textKey != null) {
            setText(Texts.get(context, textKey));
        }
        textResource.recycle();

        if (trueTypeFontFile != null) {
            setTypeface(TypefaceCache.getTypeface(context, trueTypeFontFile));
        }
    }

    /**
     * Adds left padding between the checkbox image and the text, once.
     * <p />
     * {@inheritDoc}
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (mAddExtraPadding) {
            // The left padding is overwritten rather than added to; top, right and bottom keep
            // their current values.
            setPadding(
                getResources().getDimensionPixelSize(R.dimen.general_checkbox_padding_left),
                getPaddingTop(), getPaddingRight(), getPaddingBottom()
            );
            mAddExtraPadding = false;
        }
    }
}
