/*
 * Null-tolerant helpers for testing collections and strings, each returning a plain boolean.
 */
package com.hm.utils;

import android.text.TextUtils;

import java.util.Collection;
import java.util.List;

public class CollectionUtil {

    public static boolean isEmpty(Collection collection){
        return collection == null || collection.isEmpty();
    }

    /**
     * Stops at the first null or empty string; with no arguments the loop never runs and the
     * result is false.
     */
    public static boolean isAnyStringNullOrEmpty(final String... values) {
        boolean anyStringInvalid = false;
        for (String value : values) {
            if(TextUtils.isEmpty(value)){
                anyStringInvalid = true;
                break;
            }
        }
        return anyStringInvalid;
    }

    /**
     * Null entries are skipped, and a null soughtFor never matches because equalsIgnoreCase
     * returns false for null; a null list throws.
     */
    public static boolean containsIgnoreCase(List<String> list , String soughtFor) {
        for (String current : list) {
            if (current != null && current.equalsIgnoreCase(soughtFor)) {
                return true;
            }
        }
        return false;
    }
}
