/*
 * Both public methods go through split, which cuts the string at every literal entry separator and
 * then each entry at its first key-value separator, trimming both sides. The names map then
 * replaces each value with its translation where one exists. The ids map is returned exactly as
 * split built it.
 */
package com.hm.features.hmgallery.Utils;

import android.content.Context;
import android.text.TextUtils;

import com.hm.text.Texts;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the gallery's category properties, strings of "key=value" entries such as
 * "women=gallery.women,men=gallery.men", into maps that keep the entries' order.
 */
public final class HMGalleryUtils {

    private HMGalleryUtils() {
    }

    /**
     * Category keys to display names; a name is a text key, shown translated when a translation
     * exists.
     */
    public static Map<String, String> convertCategoriesToMap(Context context, String categories,
            String entrySeparator, String keyValueSeparator) {
        Map<String, String> names = split(categories, entrySeparator, keyValueSeparator);
        for (Map.Entry<String, String> entry : names.entrySet()) {
            String translated = Texts.get(context, entry.getValue());
            // An empty translation keeps the text key as the display name.
            if (!TextUtils.isEmpty(translated)) {
                // Changing a value through its entry is allowed while iterating, because the map's
                // structure does not change.
                entry.setValue(translated);
            }
        }
        return names;
    }

    /** Category keys to the gallery's unique ids. */
    public static Map<String, String> convertUniqueIdsToMap(String uniqueIds, String entrySeparator,
            String keyValueSeparator) {
        return split(uniqueIds, entrySeparator, keyValueSeparator);
    }

    /** An entry without the key-value separator is skipped. */
    private static Map<String, String> split(String value, String entrySeparator, String keyValueSeparator) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        // The entry separator is quoted, so characters such as "|" or "." match literally rather
        // than as regex syntax.
        for (String entry : TextUtils.split(value, java.util.regex.Pattern.quote(entrySeparator))) {
            // Only the first key-value separator splits the entry, so "a=b=c" gives key "a" and
            // value "b=c". A separator at index 0, which would mean an empty key, is skipped like
            // a missing one. A duplicate key keeps its first position in the order but takes the
            // last value.
            int separator = entry.indexOf(keyValueSeparator);
            if (separator > 0) {
                map.put(entry.substring(0, separator).trim(),
                        entry.substring(separator + keyValueSeparator.length()).trim());
            }
        }
        return map;
    }
}
