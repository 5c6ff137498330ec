/*
 * Caches one Typeface per asset path for the app's lifetime, so repeated lookups reuse the loaded
 * font.
 */
package com.hm.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public final class TypefaceCache {
    private static final HashMap<String, Typeface> sTypefaceMap = new HashMap<>(3);

    /**
     * Synchronized so concurrent callers cannot both load one path. A failed load is not cached
     * and is retried on the next call.
     */
    public static final synchronized Typeface getTypeface(final Context context, final String assetPath) {
        Typeface typeface = sTypefaceMap.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            if (typeface == null) {
                DebugUtils.log("Bad asset path " + assetPath);
            }
            else {
                sTypefaceMap.put(assetPath, typeface);
            }
        }
        return typeface;
    }
}
