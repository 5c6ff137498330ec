/*
 * An EditText that loads its font, text and hint from custom attributes and shows the cursor only
 * while the user is editing. A touch shows the cursor, and the Done action or the back key hides
 * it. A TextAppearanceSpan, created once per view, styles the selected range. It follows each
 * selection change and is removed when the selection collapses, on cut and copy, after a
 * successful paste, and on focus loss. The back key also notifies an optional
 * OnKeyboardCloseListener.
 */
package com.hm.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.hm.R;
import com.hm.text.Texts;
import com.hm.utils.TypefaceCache;

@SuppressLint("AppCompatCustomView")
public class TrueTypeEditText extends EditText {

    private OnKeyboardCloseListener mOnKeyboardCloseListener;
    /**
     * A single span instance is reused: calling setSpan again with the same object moves it, so at
     * most one highlight exists.
     */
    private TextAppearanceSpan highlight;


    public TrueTypeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray trueTypeFont = context.obtainStyledAttributes(attrs, R.styleable.TrueTypeFont);
        String trueTypeFontFile = trueTypeFont.getString(1);
        trueTypeFont.recycle();

        TypedArray textResource = context.obtainStyledAttributes(attrs, R.styleable.HMText);
        String textKey = textResource.getString(1);
        // In the HMText styleable, index 0 is read as the hint key and index 1 as the text key.
        String hintKey = textResource.getString(0);

        if (textKey != null) {
            setText(Texts.get(context, textKey));
        }
        if (hintKey != null) {
            setHint(Texts.get(context, hintKey));
        }
        textResource.recycle();

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setCursorVisible(true);
                // Returning false lets EditText still handle the touch, so focus and cursor
                // placement behave normally.
                return false;
            }
        });

        setTextAppearance(context, R.style.EditTextUnselected);
        highlight = new TextAppearanceSpan(context, R.style.EditTextSelected);

        // The typeface is set after setTextAppearance so that the style applied there cannot
        // replace the custom font.
        if (trueTypeFontFile != null) {
            setTypeface(TypefaceCache.getTypeface(context, trueTypeFontFile));
        }
    }

    @Override
    public void onEditorAction(int actionCode) {
        super.onEditorAction(actionCode);
        if (actionCode == EditorInfo.IME_ACTION_DONE) {
            setCursorVisible(false);
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The back key is seen here before the input method handles it. super still runs, so
        // normal back handling continues after the cursor is hidden and the listener is told.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            this.setCursorVisible(false);
            notifyOnKeyboardCloseListener();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface OnKeyboardCloseListener {
        public void onKeyboardClose();
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        Spannable spannable = getText();
        int min = Math.min(selStart, selEnd);
        int max = Math.max(selStart, selEnd);

        if (min == max) {
            spannable.removeSpan(highlight);
        } else {
            // setSpan rejects negative offsets, so a negative start is raised to 0.
            if (min < 0) {
                min = 0;
            }
            spannable.setSpan(highlight, min, max, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The highlight is removed before a cut or copy so that the clipboard text does not carry
        // the selection styling.
        if (id == android.R.id.cut || id == android.R.id.copy) {
            getText().removeSpan(highlight);
        }

        boolean result = super.onTextContextMenuItem(id);

        // After a paste that succeeded, any remaining highlight is cleared so the inserted text is
        // not shown as selected.
        if (result && id == android.R.id.paste) {
            getText().removeSpan(highlight);
        }
        return result;
    }

    public void setOnKeyboardCloseListener(final OnKeyboardCloseListener listener) {
        this.mOnKeyboardCloseListener = listener;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (!focused) {
            getText().removeSpan(highlight);
        }
    }

    private void notifyOnKeyboardCloseListener() {
        if (mOnKeyboardCloseListener != null) {
            mOnKeyboardCloseListener.onKeyboardClose();
        }
    }
}
