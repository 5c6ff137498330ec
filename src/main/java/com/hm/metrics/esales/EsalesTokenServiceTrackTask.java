/*
 * Reports a clicked ticket id to the esales tracking service with a fire-and-forget POST on a
 * background thread. The Builder gathers the context, the cached track token and the ticket id.
 * The constructor places the ticket id into the click URL. doInBackground sends the request and
 * ignores the response, so callers learn nothing about whether it succeeded.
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

class EsalesTokenServiceTrackTask extends AsyncTask<Void, Void, Void> {

    public static class Builder {

        private Context mContext;

        private String mCachedToken;

        private String mTicketId;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setCachedToken(String cachedToken) {
            mCachedToken = cachedToken;
            return this;
        }

        public Builder setTicketId(String ticketId) {
            mTicketId = ticketId;
            return this;
        }

        public EsalesTokenServiceTrackTask create() {
            return new EsalesTokenServiceTrackTask(mContext, mCachedToken, mTicketId);
        }
    }

    private final Context mContext;

    private final String mUrl;

    private final String mCachedToken;

    public EsalesTokenServiceTrackTask(Context context, String cachedToken, String ticketId) {
        mContext = context.getApplicationContext();
        mCachedToken = cachedToken;
        // The ticket id is the only URL argument of the click service, and the body is empty, so
        // the id is carried by the URL alone.
        mUrl = WebService.Service.PRODUCTS_TRACKING_INFO_CLICK.getUrl(context, new String[]{ticketId});
    }

    @Override
    protected Void doInBackground(Void... params) {
        trackTicketId();
        return null;
    }

    private void trackTicketId() {
        Response httpResponse;
        String trackToken = mContext.getString(R.string.http_header_esales_track_token);
        try {
            // An empty byte array gives a zero-length JSON body, because an OkHttp POST needs a
            // body object even when there is nothing to send.
            final byte[] content = new byte[]{};

            MediaType mediaType = MediaType.parse(mContext.getString(R.string.http_header_type_json));
            RequestBody body = RequestBody.create(mediaType, content);

            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
            requestBuilder.url(mUrl);
            requestBuilder.post(body);
            // As in the other esales tasks, the cached token goes in the track-token header only
            // when it is non-empty.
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
            httpResponse.code();
            httpResponse.body().close();
        } catch (Throwable t) {
            DebugUtils.warn("Failed to post to url: " + mUrl, t);
        }
    }
}
