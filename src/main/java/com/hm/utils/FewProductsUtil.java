package com.hm.utils;

import android.text.TextUtils;

public class FewProductsUtil {
    /**
     * Checks if the stock matching is low
     * 
     * @param stockMatching the value of the stock matching
     * @return true if the matching is LOW, otherwise false
     */
    public static boolean isMatchingLow(final String stockMatching) {
        // Matches "LOW" in any letter case; null or empty gives false.
        return !TextUtils.isEmpty(stockMatching) && stockMatching.equalsIgnoreCase("LOW");
    }
}
