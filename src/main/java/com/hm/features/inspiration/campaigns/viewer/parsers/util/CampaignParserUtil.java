/*
 * Parses numeric strings that may carry a "%" or "px" unit, returning a fallback value instead of
 * throwing when parsing fails.
 */
package com.hm.features.inspiration.campaigns.viewer.parsers.util;

import android.text.TextUtils;

import com.hm.utils.DebugUtils;

public class CampaignParserUtil {

    /**
     * Removes every "%" wherever it appears, then parses a double, so "12.5%" gives 12.5. Null or
     * unparsable text such as "abc" gives 0.
     */
    public double parsePercentage(String str) {
        double result = 0;
        if (str != null) {
            str = str.replace("%","");
            try {
                result = Double.parseDouble(str);
            } catch (NumberFormatException e) {
                // leave the value zero
            }
        }
        return result;
    }

    /**
     * "24px" gives 24. The caller's default is returned for null or empty input, for "px" alone
     * (empty after stripping), and for non-integers such as "1.5px". A parse failure is also
     * logged.
     */
    public int parsePixels(String str, int def) {
        int result = def;
        if (!TextUtils.isEmpty(str)) {
            str = str.replace("px","");
            if (!TextUtils.isEmpty(str)) {
                try {
                    result = Integer.valueOf(str);
                } catch (final NumberFormatException e) {
                    DebugUtils.error(e.getMessage(), e);
                }
            }
        }
        return result;
    }
}
