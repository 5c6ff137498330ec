/*
 * Fetches the current esales track token with a background GET and hands it to an optional
 * callback on the main thread. A Builder gathers the context, any cached token and the callback,
 * and the constructor resolves the URL at once. doInBackground then runs requestToken off the main
 * thread, and onPostExecute delivers the result. The result is null when the request throws, when
 * the status is not 2xx, or when the header is absent.
 */
package com.hm.metrics.esales;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.hm.R;
import com.hm.scom.HttpHeaderUtil;
import com.hm.scom.OkHttpClientFactory;
import com.hm.scom.WebService;
import com.hm.utils.DebugUtils;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class EsalesTokenServiceGetTask extends AsyncTask<Void, Void, String> {

    public interface Callback {

        void onTokenReceived(String token);
    }

    public static class Builder {

        private Context mContext;

        private String mCachedToken;

        private Callback mCallback;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setCachedToken(String cachedToken) {
            mCachedToken = cachedToken;
            return this;
        }

        public Builder setCallback(Callback callback) {
            mCallback = callback;
            return this;
        }

        public EsalesTokenServiceGetTask create() {
            return new EsalesTokenServiceGetTask(mContext, mCachedToken, mCallback);
        }
    }

    private final Context mContext;

    private final String mUrl;

    private final String mCachedToken;

    private final Callback mCallback;

    public EsalesTokenServiceGetTask(Context context, String cachedToken, Callback callback) {
        // Keeps only the application context, so a running task does not hold a reference to an
        // activity.
        mContext = context.getApplicationContext();
        mCachedToken = cachedToken;
        mCallback = callback;
        mUrl = WebService.Service.PRODUCTS_TRACKING_INFO.getUrl(context, null);
    }

    @Override
    protected String doInBackground(Void... params) {
        return requestToken();
    }

    @Override
    protected void onPostExecute(String token) {
        if (mCallback != null) {
            mCallback.onTokenReceived(token);
        }
    }

    private String requestToken() {
        String tokenResponse = null;
        String trackToken = mContext.getString(R.string.http_header_esales_track_token);
        Response httpResponse;
        try {
            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
            requestBuilder.get();
            requestBuilder.url(mUrl);
            // The cached token goes in the same header the server uses to return a token. When
            // nothing has been stored yet, the token is empty and the header is left out.
            if (!TextUtils.isEmpty(mCachedToken)) {
                requestBuilder.addHeader(trackToken, mCachedToken);
            }
            requestBuilder.addHeader(mContext.getString(R.string.http_header_user_agent),
                    HttpHeaderUtil.getUserAgentHeader());
            requestBuilder.addHeader(mContext.getString(R.string.http_header_origin), HttpHeaderUtil.getOriginHeader(mContext));

            okhttp3.Request request = requestBuilder.build();
            OkHttpClient okHttpClient = OkHttpClientFactory.getOkHttpClient(mContext);
            Call call = okHttpClient.newCall(request);
            httpResponse = call.execute();
            int statusCode = httpResponse.code();
            // Only a 2xx status is read for a token; for example, a 304 or 500 leaves the result
            // null even if the header is present.
            if (statusCode >= 200 && statusCode < 300) {
                tokenResponse = httpResponse.header(trackToken);
            }
            httpResponse.body().close();
        } catch (Throwable t) {
            DebugUtils.warn("Failed to get url: " + mUrl, t);
        }
        return tokenResponse;
    }
}
