/*
 * Receives the unread OkHttp response body instead of a string, so it can parse as a stream.
 */
package com.hm.scom;

import okhttp3.ResponseBody;

public interface JsonStreamHandler {
    public abstract void handleJsonData(ResponseBody responseBody);
}
