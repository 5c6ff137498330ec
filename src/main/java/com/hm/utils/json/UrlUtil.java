/*
 * Builds and parses URLs. createImageUrl turns a possibly relative image path into an absolute URL
 * with spaces escaped. parseURI converts a string to java.net.URI and logs any failure both
 * locally and to the server log. cleanUrl rebuilds an Android Uri without a chosen set of query
 * parameters.
 */
package com.hm.utils.json;

import android.content.Context;
import android.net.Uri;

import com.hm.preview.PreviewUtils;
import com.hm.serverlog.ServerLogger;
import com.hm.utils.DebugUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

public class UrlUtil {

    public String createImageUrl(Context context, String imageUrl) {
        String result = null;
        if (imageUrl != null) {
            StringBuilder builder = new StringBuilder();
            imageUrl = imageUrl.trim();
            // Anything not starting with "http" (so both http and https pass unchanged) is
            // prefixed with whatever PreviewUtils.getScheme returns, with no separator added.
            if (!imageUrl.startsWith("http")) {
                builder.append(PreviewUtils.getScheme(context));
            }
            builder.append(imageUrl);
            String url = builder.toString();
            // Only the spaces inside the trimmed value are escaped, as %20; all other characters
            // are left as they are.
            url = url.replaceAll(" ", "%20");
            result = url;
        }
        return result;
    }

    public URI parseURI(Context context, String url) {
        // Returns null after logging a syntax error, so callers must check the result.
        URI uri = null;

        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            DebugUtils.error(String.format("Problem with the URL %s from the server.", new Object[]{url}), e);
            ServerLogger.getLogger(getClass()).error(context,
                    String.format("Fatal problem with the URL %s from the server.",
                            new Object[]{url}));
        }
        return uri;
    }

    public static String cleanUrl(String url, List<String> parametersToIgnore) {
        Uri.Builder cleanUriBuilder = new Uri.Builder();
        Uri uri = Uri.parse(url);

        cleanUriBuilder.scheme(uri.getScheme()).authority(uri.getAuthority()).path(uri.getPath()).fragment(uri.getFragment());

        // Each query parameter name is visited once. For a repeated name, getQueryParameter
        // returns only its first value, and that value is re-encoded by appendQueryParameter.
        for (String parameterName : uri.getQueryParameterNames()) {
            if (parametersToIgnore.contains(parameterName)) {
                continue;
            }
            cleanUriBuilder.appendQueryParameter(parameterName, uri.getQueryParameter(parameterName));
        }

        return cleanUriBuilder.build().toString();
    }
}
