/*
 * Displays a header as "bold - regular", styling each part with its own typeface span. Both spans
 * are created once per view and reused on every call.
 */
package com.hm.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.TextView;

import com.hm.utils.CustomTypefaceSpan;

@SuppressLint("AppCompatCustomView")
public class PageHeaderTextView extends TextView {
    
    private CustomTypefaceSpan regular;
    private CustomTypefaceSpan bold;


    public PageHeaderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.regular = new CustomTypefaceSpan(context, CustomTypefaceSpan.TYPEFACE_REGULAR);
        this.bold = new CustomTypefaceSpan(context, CustomTypefaceSpan.TYPEFACE_BOLD);
    }


    public void setText(String bitForBold, String regularBit) {
        // Nulls become empty strings so that the separator and the span offsets still line up.
        bitForBold = bitForBold == null ? "" : bitForBold;
        regularBit = regularBit == null ? "" : regularBit;

        SpannableString spannableString = new SpannableString(bitForBold + " - " + regularBit);

        spannableString.setSpan(this.bold, 0, bitForBold.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // The regular span starts one character past the bold text, so the space right after the
        // bold part stays unstyled. For example, "Sale" and "Men" give "Sale - Men": bold covers 0
        // to 4 and regular covers 5 to 10, which is "- Men".
        spannableString.setSpan(this.regular, bitForBold.length() + 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        
        setText(spannableString);
    }
    

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if(changed)
            super.onLayout(changed, left, top, right, bottom);
    }

}
