/*
 * Stand-in for the maps SDK's map style (com.google.android.gms.maps.model.MapStyleOptions):
 * loadRawResourceStyle(context, rawResource) opens the style's raw resource, which the stand-in map
 * does not draw.
 */
package com.google.android.gms.maps.model;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public final class MapStyleOptions {

    public static MapStyleOptions loadRawResourceStyle(Context context, int rawResourceId) {
        try (InputStream in = context.getResources().openRawResource(rawResourceId)) {
            // The style's content is never read or kept; the maps SDK keeps its JSON.
            return new MapStyleOptions();
        } catch (IOException e) {
            throw new IllegalArgumentException("map style not readable", e);
        }
    }
}
