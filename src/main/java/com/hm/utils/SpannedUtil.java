/*
 * Turns strings into styled text: HTML markup rendered into a TextView, or plain text wrapped in a
 * serif CustomTypefaceSpan.
 */
package com.hm.utils;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.TextView;

public class SpannedUtil {
    public static void setHtmlText(final TextView textView, final String htmlString) {
        // A null or empty string leaves the TextView's current text unchanged.
        if (!TextUtils.isEmpty(htmlString)) {
            // From API 24 the one-argument fromHtml is deprecated; FROM_HTML_MODE_LEGACY keeps its
            // rendering.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textView.setText(Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY));
            } else {
                textView.setText(Html.fromHtml(htmlString));
            }
        }
    }


    /**
     * Applies a custom typeface span to the whole text.
     */
    public static SpannableStringBuilder formatText(final Context context, final String text) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        // Null text yields an empty builder rather than an exception.
        if (text != null) {
            SpannableString spannableStringPart = new SpannableString(text);

            // The span covers 0..length and is exclusive at both ends, so text appended to the
            // builder later does not take on the typeface.
            spannableStringPart.setSpan(new CustomTypefaceSpan(context, CustomTypefaceSpan.TYPEFACE_REGULAR_SERIF), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append(spannableStringPart);
        }

        return spannableStringBuilder;
    }

}
