/*
 * Replaces all page parameters with the map converted from the web page's tracking JSON. If the
 * conversion fails, it logs a warning and keeps the previous map.
 */
package com.hm.metrics.telium.trackables.pageviews;

import com.hm.metrics.telium.webview.WebViewJsonConverter;
import com.hm.utils.DebugUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewPageView extends TealiumPageView {

    public void setUtagData(JSONObject utagJsonData) {
        try {
            mParams = WebViewJsonConverter.jsonToMap(utagJsonData);
        } catch (JSONException e) {
            DebugUtils.warn("Failed to convert utag jsondata to map", e);
        }
    }
}
