/*
 * Static string helpers: null and ampersand cleanup, comma joining, URL encoding with %20 for
 * spaces, newline joining and case-insensitive bold highlighting of a query.
 */
package com.hm.utils;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class StringUtil {

    public static String replaceNull(String text) {
        // Null becomes ""; otherwise every '&' is removed, e.g. "H&M" becomes "HM".
        return text == null ? "" : replaceAmpersand(text);
    }

    public static String replaceAmpersand(String text) {
        return text.contains("&") ? text.replaceAll("&", "") : text;
    }

    public static String parameterListToString(Collection<String> parameterCollection) {
        // Mutates the caller's collection: every empty string is removed before joining, so ["a",
        // "", "b"] gives "a,b".
        parameterCollection.removeAll(Arrays.asList(""));
        return TextUtils.join(",", parameterCollection);
    }

    public static String encodeValue(String value) {
        String encoded = null;
        try {
            if (!TextUtils.isEmpty(value)) {
                encoded = URLEncoder.encode(value, "UTF-8");
                // URLEncoder form-encodes a space as '+', while a literal '+' becomes "%2B". The
                // swap therefore touches only spaces: "a b+c" becomes "a%20b%2Bc".
                if (encoded.contains("+")) {
                    encoded = encoded.replace("+", "%20");
                }
            }
            else {
                // Null or empty input encodes "" and returns "".
                encoded = URLEncoder.encode(replaceNull(value), "UTF-8");
            }
        }
        catch (UnsupportedEncodingException e) {
            // On this exception the method returns null.
            e.printStackTrace();
        }

        return encoded;
    }

    public static String listToMultilineString(List<String> stringList) {
        StringBuilder builder = new StringBuilder();
        if (stringList != null) {
            for (String subString : stringList) {
                // The separator is only added before the second and later elements, so there is no
                // trailing newline; a null list gives "".
                if (builder.length() > 0) {
                    builder.append("\n");
                }
                builder.append(subString);
            }
        }
        return builder.toString();
    }

    /**
     * @param destination The string to highlight
     * @param query       The string to highlight for
     * @return The first substring matching query (case insensitive) will be bold typed
     */
    public static Spannable highlightText(final String destination, final String query) {
        SpannableStringBuilder spannableResult = new SpannableStringBuilder(destination == null ? "" : destination);

        if (!TextUtils.isEmpty(destination) && !TextUtils.isEmpty(query)) {
            // Both strings are lowercased so the match ignores case. For example, "Blue Jeans"
            // with "jeans" finds index 5 and bolds 5..10 in the original text.
            String destinationLowerCase = destination.toLowerCase();
            String queryLowerCase = query.toLowerCase();

            int indexOfText = destinationLowerCase.indexOf(queryLowerCase);
            if (indexOfText >= 0) {
                spannableResult.setSpan(new StyleSpan(Typeface.BOLD), indexOfText, indexOfText + queryLowerCase.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return spannableResult;
    }

}
