/*
 * Stand-in for the maps SDK's map style (com.google.android.gms.maps.model.MapStyleOptions):
 * loadRawResourceStyle(context, rawResource) reads the style's JSON from the raw resource.
 */
package com.google.android.gms.maps.model;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class MapStyleOptions {

    private final String mJson;

    public MapStyleOptions(String json) {
        mJson = json;
    }

    public static MapStyleOptions loadRawResourceStyle(Context context, int rawResourceId) {
        try (InputStream in = context.getResources().openRawResource(rawResourceId)) {
            byte[] data = new byte[in.available()];
            int read = in.read(data);
            return new MapStyleOptions(new String(data, 0, Math.max(read, 0), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalArgumentException("map style not readable", e);
        }
    }

    public String getJson() {
        return mJson;
    }
}
