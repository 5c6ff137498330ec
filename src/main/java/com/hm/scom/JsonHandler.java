/*
 * Receives a whole response body as a string for parsing.
 */
package com.hm.scom;

import org.json.JSONException;

public interface JsonHandler {
    public abstract void handleJsonData(String data) throws JSONException;
}
