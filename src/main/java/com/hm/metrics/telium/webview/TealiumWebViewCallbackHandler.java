/*
 * Turns a URI from a web view callback into an analytics tracking call. The URI path is
 * URL-decoded as UTF-8 and parsed as a JSON object. Its "event_type" string picks between an event
 * and a page view, and its "utag_data" object is attached to the matching trackable before it goes
 * to TealiumUtil. Empty paths, missing fields, unknown types and parse or decode failures end in a
 * silent return or a logged warning; none of them throws to the caller.
 */
package com.hm.metrics.telium.webview;

import android.text.TextUtils;

import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.events.WebViewEvent;
import com.hm.metrics.telium.trackables.pageviews.WebViewPageView;
import com.hm.utils.DebugUtils;
import com.hm.utils.json.JSONUtils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class TealiumWebViewCallbackHandler {

    public static final String EVENT_TYPE_EVENT = "event";
    public static final String EVENT_TYPE_PAGE_VIEW = "page_view";
    public static final String KEY_UTAG_DATA = "utag_data";
    public static final String KEY_EVENT_TYPE = "event_type";

    public static final String UTF_8 = "UTF-8";

    public static void handleWebViewTealiumCallback(final URI link) {
        // Only the path carries the payload; the scheme, host and query of the link play no part.
        final String jsonString = link.getPath();

        if (TextUtils.isEmpty(jsonString)) {
            return;
        }

        try {
            // The slash that separates the path from the host is stripped first, so the decoded
            // text starts at the JSON's opening brace, e.g. "/{...}" becomes "{...}".
            final JSONObject tealiumObject = new JSONObject(
                    URLDecoder.decode(jsonString.startsWith("/") ? jsonString.substring(1) : jsonString,
                            UTF_8));

            final JSONUtils jsonUtils = new JSONUtils();

            final String eventType = jsonUtils.getString(tealiumObject, KEY_EVENT_TYPE);
            final JSONObject utagData = jsonUtils.getJSONObject(tealiumObject, KEY_UTAG_DATA);

            // If either lookup yields null, the payload is dropped without a warning, unlike the
            // unknown-type case below.
            if (eventType == null || utagData == null) {
                return;
            }

            // Matching is exact and case-sensitive, so a value such as "Event" or "PAGE_VIEW"
            // falls through to the warning branch.
            switch (eventType) {
                case EVENT_TYPE_EVENT:
                    final WebViewEvent event = new WebViewEvent();
                    event.setUtagData(utagData);
                    TealiumUtil.trackEvent(event);
                    break;
                case EVENT_TYPE_PAGE_VIEW:
                    final WebViewPageView pageView = new WebViewPageView();
                    pageView.setUtagData(utagData);
                    TealiumUtil.trackPageView(pageView);
                    break;
                default:
                    DebugUtils.warn("Unknown Tealium event type: " + eventType + " from webview callback");
                    break;
            }
        } catch (JSONException e) {
            DebugUtils.warn("Failed to parse tealium json object", e);
        } catch (UnsupportedEncodingException e) {
            DebugUtils.warn("Failed to decode url-encoded tealium json object", e);
        }
    }
}
