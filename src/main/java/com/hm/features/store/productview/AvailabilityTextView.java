/*
 * Text view that shows an availability line with the first occurrence of a given substring set in
 * bold.
 */
package com.hm.features.store.productview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

import com.hm.utils.CustomTypefaceSpan;

@SuppressLint("AppCompatCustomView")
public class AvailabilityTextView extends TextView {

    private CustomTypefaceSpan bold;

    public AvailabilityTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bold = new CustomTypefaceSpan(context, CustomTypefaceSpan.TYPEFACE_BOLD);
    }

    public void setAvailability(String availabilityText, String highlightedText) {
        final SpannableString itemSize = new SpannableString(availabilityText);

        // A missing highlight gives startPos -1, and an empty one gives startPos equal to endPos;
        // both are skipped. For "Size M in stock" with "M", the span covers positions 5 to 6.
        int startPos = availabilityText.indexOf(highlightedText);
        int endPos = startPos + highlightedText.length();

        if (startPos >= 0 && startPos != endPos) {
            itemSize.setSpan(bold, startPos, endPos, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        setText(itemSize);
    }

}
