/*
 * A TextView that shortens its text by hand when it needs more lines than getMaxLines allows. It
 * replaces the tail with a configurable ellipsis string instead of the platform ellipsize, which
 * the constructor switches off. The full text is kept in mText. Each onMeasure restores the full
 * text if something else is showing, measures, and when there are too many lines sets a shortened
 * copy and measures again. mEllipsizing marks that shortened setText so it does not overwrite
 * mText and the nested measure does not restore it.
 */
package com.hm.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.hm.R;
import com.hm.text.Texts;
import com.hm.utils.TypefaceCache;

@SuppressLint("AppCompatCustomView")
public class TrueTypeEllipsisTextView extends TrueTypeTextView {

    private SpannableStringBuilder mStringBuilder = new SpannableStringBuilder();
    private CharSequence mText;
    private String mEllipsisString;
    private boolean mEllipsizing;

    public TrueTypeEllipsisTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(null);

        TypedArray trueTypeFontAttributes = context.obtainStyledAttributes(attrs, R.styleable.TrueTypeFont);
        String trueTypeFontFile = trueTypeFontAttributes.getString(1);
        trueTypeFontAttributes.recycle();

        TypedArray textResourceAttributes = context.obtainStyledAttributes(attrs, R.styleable.HMText);
        String text = textResourceAttributes.getString(1);
        textResourceAttributes.recycle();

        TypedArray ellipsisAttributes = context.obtainStyledAttributes(attrs, R.styleable.TrueTypeEllipsisTextView);
        String ellipsis = ellipsisAttributes.getString(0);
        ellipsisAttributes.recycle();

        if (text != null) {
            setText(Texts.get(context, text));
        }

        // An ellipsis string is always set, which onMeasure relies on when it reads the string's
        // length.
        if (ellipsis != null) {
            setEllipsisString(Texts.get(context, ellipsis));
        } else {
            setEllipsisString(context.getString(R.string.ellipsis));
        }

        if (trueTypeFontFile != null) {
            setTypeface(TypefaceCache.getTypeface(context, trueTypeFontFile));
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        // Keeps the full text so it can be restored once it fits again; the shortened text set in
        // onMeasure is not stored.
        if (!mEllipsizing) {
            mText = text;
        }
    }

    public void setEllipsisString(String ellipsis) {
        mEllipsisString = ellipsis;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // If a shortened copy is showing, the full text is put back first so each outer measure
        // starts from the whole text.
        if (!mEllipsizing && !TextUtils.equals(getText(), mText)) {
            setText(mText);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Layout layout = getLayout();
        if (layout != null) {
            if (layout.getLineCount() > getMaxLines()) {
                CharSequence text = getText();
                // Text of one character, or text no longer than the ellipsis, is shown as it is
                // even when it overflows.
                if (!TextUtils.isEmpty(text) && text.length() > 1 && text.length() > mEllipsisString.length()) {
                    if (mStringBuilder.length() > 0) {
                        mStringBuilder.clear();
                    }
                    mStringBuilder.append(text);
                    // Replaces the last (ellipsis length + 1) characters with the ellipsis, so the
                    // text shrinks by one character per pass. For example, 20 characters and a
                    // 3-character ellipsis replace indexes 16 to 19, leaving 19 characters.
                    mStringBuilder.replace(text.length() - 1 - mEllipsisString.length(), text.length(), mEllipsisString);

                    mEllipsizing = true;
                    setText(mStringBuilder);
                    // The nested measure re-enters onMeasure with mEllipsizing set, so it skips
                    // the restore and, if the lines still overflow, shortens again. This repeats
                    // one character at a time until the text fits or becomes too short to shorten.
                    measure(widthMeasureSpec, heightMeasureSpec);
                    mEllipsizing = false;
                }
            } else if (!mEllipsizing) {
                // Once the text fits, the full text is set back, so a view that grows shows all of
                // it again.
                setText(mText);
            }
        }
    }
}
