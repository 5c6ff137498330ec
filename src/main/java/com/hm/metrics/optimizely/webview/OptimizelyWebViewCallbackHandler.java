/*
 * Reads revenue that a web page reports through a callback URI, whose path carries a URL-encoded
 * JSON object, and forwards it to OptimizelyUtil.trackRevenue in hundredths. Malformed JSON or an
 * unsupported encoding is only logged as a warning, and nothing is tracked. A JSON object without
 * a revenue key is ignored.
 */
package com.hm.metrics.optimizely.webview;

import android.text.TextUtils;

import com.hm.metrics.optimizely.OptimizelyUtil;
import com.hm.utils.DebugUtils;
import com.hm.utils.json.JSONUtils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class OptimizelyWebViewCallbackHandler {

    public static final String KEY_REVENUE = "revenue";
    public static final String UTF_8 = "UTF-8";

    public static void handleWebViewOptimizelyCallback(URI uri) {
        String optimizelyData = uri.getPath();
        // ensure that we have some data in callback uri path
        if (TextUtils.isEmpty(optimizelyData)) {
            return;
        }
        // get rid of slash prefix before url-encoded string
        if (optimizelyData.startsWith("/")) {
            optimizelyData = optimizelyData.substring(1);
        }
        try {
            optimizelyData = URLDecoder.decode(optimizelyData, UTF_8);
            JSONObject data = new JSONObject(optimizelyData);
            JSONUtils jsonUtils = new JSONUtils();
            if (data.has(KEY_REVENUE)) {
                double eventRevenue = jsonUtils.getJSONDouble(data, KEY_REVENUE, 0);
                // Scales to hundredths and truncates toward zero with the int cast, e.g. 12.345
                // gives about 1234.5, which becomes 1234.
                int optimizelyRevenue = (int) (eventRevenue * 100d);
                OptimizelyUtil.trackRevenue(optimizelyRevenue);
            }
        } catch (JSONException e) {
            DebugUtils.warn("Failed to parse optimizely json object", e);
        } catch (UnsupportedEncodingException e) {
            DebugUtils.warn("Failed to decode url-encoded optimizely json object", e);
        }
    }

}
