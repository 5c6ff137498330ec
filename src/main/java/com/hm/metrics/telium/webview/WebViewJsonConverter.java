/*
 * Recursive conversion from org.json values to plain Java collections. jsonToMap walks an object's
 * keys and convert decides each value by its type, calling back into jsonToMap or jsonToList for
 * nested containers to any depth.
 */
package com.hm.metrics.telium.webview;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Turns the utag data that a web page hands over into the parameter map that the native tracking
 * sends: arrays become lists, nested objects maps, other values stay as they are; JSON null
 * values are left out.
 */
public class WebViewJsonConverter {

    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = convert(json.get(key));
            // convert returns null only for JSONObject.NULL, so a key holding JSON null is left
            // out of the map rather than kept with a null value.
            if (value != null) {
                map.put(key, value);
            }
        }
        return map;
    }

    private static List<Object> jsonToList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            // Unlike the map, the list keeps null entries: [1, null] becomes a two-element list
            // whose second element is null, so the indices stay aligned.
            list.add(convert(array.get(i)));
        }
        return list;
    }

    private static Object convert(Object value) throws JSONException {
        // Compared by identity with the library's NULL sentinel, which is what org.json hands back
        // for a JSON null.
        if (value == JSONObject.NULL) {
            return null;
        } else if (value instanceof JSONObject) {
            return jsonToMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            return jsonToList((JSONArray) value);
        }
        // Strings, booleans and numbers are returned unchanged, and numbers keep whatever Number
        // type the parser chose.
        return value;
    }
}
