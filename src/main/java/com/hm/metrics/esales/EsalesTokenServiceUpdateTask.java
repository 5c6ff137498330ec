/*
 * Links the esales track token to a customer by sending a JSON PUT that replaces the customer
 * reference with the given user id. Any refreshed token is then passed to a callback on the main
 * thread. The Builder gathers the context, cached token, user id and callback, and the constructor
 * fixes the tracking URL. doInBackground runs updateTokenWithUserId, and onPostExecute calls back
 * with the token, or with null on failure, a non-2xx status or a missing header.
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
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class EsalesTokenServiceUpdateTask extends AsyncTask<Void, Void, String> {

    public interface Callback {

        void onTokenReceived(String token);
    }

    public static class Builder {

        private Context mContext;

        private String mCachedToken;

        private String mUserId;

        private Callback mCallback;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setCachedToken(String cachedToken) {
            mCachedToken = cachedToken;
            return this;
        }

        public Builder setUserId(String userId) {
            mUserId = userId;
            return this;
        }

        public Builder setCallback(Callback callback) {
            mCallback = callback;
            return this;
        }

        public EsalesTokenServiceUpdateTask create() {
            return new EsalesTokenServiceUpdateTask(mContext, mCachedToken, mUserId, mCallback);
        }
    }

    private final Context mContext;

    private final String mUrl;

    /**
     * A JSON Patch-style replace operation. The quoted placeholder is swapped for the user id
     * before sending; for example, user id abc gives "value": "abc".
     */
    private static final String PUT_BODY = "{ \"op\": \"replace\", \"path\": \"/customer-ref\", \"value\": \"{{USER_ID_PLACEHOLDER}}\" }";

    private static final String USER_ID_PLACEHOLDER = "{{USER_ID_PLACEHOLDER}}";

    private final String mCachedToken;

    private final String mUserId;

    private final Callback mCallback;

    public EsalesTokenServiceUpdateTask(Context context, String cachedToken, String userId, Callback callback) {
        mContext = context.getApplicationContext();
        mCallback = callback;
        mCachedToken = cachedToken;
        mUserId = userId;
        // Uses the same service and arguments as the GET task, so the PUT goes to the URL the
        // token is fetched from.
        mUrl = WebService.Service.PRODUCTS_TRACKING_INFO.getUrl(context, null);
    }

    @Override
    protected String doInBackground(Void... params) {
        return updateTokenWithUserId();
    }

    @Override
    protected void onPostExecute(String token) {
        if (mCallback != null) {
            mCallback.onTokenReceived(token);
        }
    }

    private String updateTokenWithUserId() {
        String tokenResponse = null;
        okhttp3.Response httpResponse;
        String trackToken = mContext.getString(R.string.http_header_esales_track_token);
        try {
            // A null user id becomes an empty string, so the body carries "value": "" rather than
            // the text null.
            String putBodyWithUserId = PUT_BODY.replace(USER_ID_PLACEHOLDER, mUserId != null ? mUserId : "");

            MediaType mediaType = MediaType.parse(mContext.getString(R.string.http_header_type_json));
            // The content type comes from a string resource parsed by OkHttp. The string body is
            // encoded with that media type's charset, or UTF-8 when it names none.
            RequestBody body = RequestBody.create(mediaType, putBodyWithUserId);

            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
            requestBuilder.url(mUrl);
            requestBuilder.put(body);
            if (!TextUtils.isEmpty(mCachedToken)) {
                requestBuilder.addHeader(trackToken, mCachedToken);
            }
            requestBuilder.addHeader(mContext.getString(R.string.http_header_user_agent),
                    HttpHeaderUtil.getUserAgentHeader());
            requestBuilder.addHeader(mContext.getString(R.string.http_header_origin), HttpHeaderUtil.getOriginHeader(mContext));

            Request request = requestBuilder.build();
            OkHttpClient okHttpClient = OkHttpClientFactory.getOkHttpClient(mContext);
            Call call = okHttpClient.newCall(request);
            httpResponse = call.execute();
            int statusCode = httpResponse.code();
            // As in the GET task, a token is taken only from the track-token header of a 2xx
            // response.
            if (statusCode >= 200 && statusCode < 300) {
                tokenResponse = httpResponse.header(trackToken);
            }
            httpResponse.body().close();
        } catch (Throwable t) {
            DebugUtils.warn("Failed to put to url: " + mUrl, t);
        }
        return tokenResponse;
    }
}
