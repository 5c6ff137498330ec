/*
 * Builds one OkHttp request at construction time and runs it later, either blocking through
 * execute or asynchronously through enqueue, passing the raw response to an
 * AbstractResponseHandler that turns it into an HmResponse. The constructor picks the body media
 * type and, by HTTP method and service type, the session, auth, notified, tracking-token and
 * accept headers, then applies custom headers last and may force a network fetch. Each run derives
 * a client from OkHttpClientFactory with an optional connect timeout and adds shared singleton
 * interceptors. cancel raises a flag that is checked after the call returns and again before any
 * callback, so a cancelled request yields a failure result or no callback.
 */
package com.hm.scom;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import com.hm.R;
import com.hm.app.HMError;
import com.hm.login.UserInfo;
import com.hm.metrics.esales.EsalesTrackTokenUtil;
import com.hm.preview.PreviewUtils;
import com.hm.utils.CollectionUtil;
import com.hm.utils.DebugUtils;
import com.hm.utils.PRAUtils;
import com.hm.utils.SessionUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Abstract class for HM specific server calls using the network communication
 * library within the SCOM communication interface.
 */
abstract class AbstractHmRequest {

    /**
     * Used for string resources, the main looper and the client factory for the whole life of the
     * request.
     */
    private final Context mContext;
    private final AbstractResponseHandler mResponseHandler;
    private final int mTimeout;
    private final String mUrl;
    private String mContentType;
    private Collection<Pair<String, String>> mCustomHeaders;
    /**
     * Built once in the constructor and never changed; each execute or enqueue makes a new Call
     * from it.
     */
    private Request mOkHttpRequest;
    /**
     * Set by execute or enqueue; cancel reaches the network only if this is already set, otherwise
     * it just raises the flag.
     */
    private Call mOkHttpCall;
    /**
     * A request cancelled before execute still goes over the network, but its result is replaced
     * by a failure response.
     */
    private boolean mCanceled;
    /**
     * When true, the online status interceptor is left off the client.
     */
    private boolean mIgnoreWarning;

    /**
     * Constructor for the network communication library as described above.
     *
     * @param context         The context of the application
     * @param url             The uri for the URL to be used for the call to the SCOM interface
     * @param method          The HTTP method to be used for the call
     * @param responseHandler The handler that is used to treat the response
     *                        from the SCOM interface server in a specific way
     * @param type            The type of body used for the call
     * @param input           The bytes for the body for the communication
     * @param accept          The extension for the accept header
     * @param timeout         The timeout to be set to the connection (in ms)
     * @param ignoreWarning    Whether or not to ignore warning thrown on connection troubles
     * @param customHeaders   set of custom headers that will be added to the call, can be null.
     * @param contentType     The content type of the body for the request, can be null.
     */
    AbstractHmRequest(final Context context, final String url,
                      final String method, final AbstractResponseHandler responseHandler, final int type,
                      final String accept, final byte[] input, final int timeout,
                      boolean ignoreWarning, String contentType, Collection<Pair<String, String>> customHeaders) {
        mContext = context;
        mUrl = url;
        mResponseHandler = responseHandler;
        mTimeout = timeout;
        mIgnoreWarning = ignoreWarning;
        mContentType = contentType;
        mCustomHeaders = customHeaders;

        // The request is fully built here, so only the client choice happens per run; headers
        // cannot change after construction.
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        RequestBody body = null;


        /**
         * - if the method is POST or PUT : fill the body using the input
         * - Else - no body involved !
         */
        if (method.equals("POST") || method.equals("PUT")) {

            MediaType mediaType;

            // An explicit content type wins; otherwise loyalty calls use the form media type and
            // others fill the accept template with the extension, e.g. accept "json" goes into
            // http_header_accept_value, or the default value when accept is empty.
            if (TextUtils.isEmpty(mContentType)) {
                // type 4: form-urlencoded body
                if (type == WebService.SERVICE_TYPE_LOYALTY) {
                    mediaType = MediaType.parse(mContext.getString(R.string.http_header_type_urlencodedform));

                } else if (!TextUtils.isEmpty(accept)) {
                    mediaType = MediaType.parse(mContext.getString(R.string.http_header_accept_value, accept));

                } else {
                    mediaType = MediaType.parse(mContext.getString(R.string.http_header_accept_value_default));
                }
            } else {
                mediaType = MediaType.parse(mContentType);
            }

            // A null input becomes an empty body, because OkHttp requires a non-null body for POST
            // and PUT.
            if (input == null) {
                body = RequestBody.create(mediaType, new byte[0]);

            } else {
                body = RequestBody.create(mediaType, input);
            }
        }
        // For every other method body is still null, which OkHttp requires for GET.
        requestBuilder.method(method, body);

        // addHeader appends, while the later helpers use header(), which replaces any existing
        // value of the same name.
        addUserAgentAndOriginHeaders(requestBuilder);

        if (PreviewUtils.isAddPragmaRequestHeaderToggledOn(mContext)) {
            addAkamaiDebugHeader(requestBuilder);
        }

        // GET requests of normal, V2 and loyalty types get session, notified, tracking-token and
        // auth headers; any other type, such as external, gets none of them.
        if (method.equals("GET")) {
            if (type == WebService.SERVICE_TYPE_NORMAL || type == WebService.SERVICE_TYPE_V2 || type == WebService.SERVICE_TYPE_LOYALTY) {

                addSessionHeader(context, requestBuilder);
                addPRAHeaders(context, requestBuilder);
                addEsalesTrackTokenHeader(context, requestBuilder);
                addAuthHeader(context, requestBuilder);
            }
        } else {
            // Non-GET header sets differ by type: normal adds accept, session, notified and
            // tracking token; loyalty adds the JSON accept and session; V2 adds accept, session
            // and auth. Any other type matches no case and adds nothing here.
            switch (type) {
                case WebService.SERVICE_TYPE_NORMAL:
                    addAcceptHeader(context, accept, requestBuilder);
                    addSessionHeader(context, requestBuilder);
                    addPRAHeaders(context, requestBuilder);
                    addEsalesTrackTokenHeader(context, requestBuilder);
                    break;
                case WebService.SERVICE_TYPE_LOYALTY:
                    addAcceptJsonHeader(requestBuilder);
                    addSessionHeader(context, requestBuilder);
                    if (mUrl.startsWith("https://")) {
                        addAuthHeader(context, requestBuilder);
                    }
                    break;
                case WebService.SERVICE_TYPE_V2:
                    addAcceptHeader(context, accept, requestBuilder);
                    addSessionHeader(context, requestBuilder);
                    addAuthHeader(context, requestBuilder);
                    break;

            }
        }
        // type 0: no content type
        if ((mResponseHandler instanceof XMLResponseHandler) && (type != WebService.SERVICE_TYPE_EXTERNAL)) {
            // The Accept header is set again from the kind of handler, replacing any value chosen
            // above: XML handlers get the extension-based value and JSON handlers get
            // application/json, while external calls keep what was set earlier.
            addAcceptHeader(context, accept, requestBuilder);
        } else if (mResponseHandler instanceof JsonResponseHandler && (type != WebService.SERVICE_TYPE_EXTERNAL)) {
            addAcceptJsonHeader(requestBuilder);
        }
        // Custom headers are applied last, so one with the same name overrides any header set
        // above, including user agent and origin.
        if (!CollectionUtil.isEmpty(mCustomHeaders)) {
            addCustomHeaders(requestBuilder);
        }

        // The preview no-cache setting, or any URL ending in "property", forces a network fetch
        // and bypasses the HTTP cache.
        if (PreviewUtils.isDontCacheEnabled(mContext) || mUrl.endsWith("property")) {
            requestBuilder.cacheControl(CacheControl.FORCE_NETWORK);
        }

        mOkHttpRequest = requestBuilder.build();
    }

    /**
     * Raises the flag before cancelling the in-flight call; that call then fails with an
     * IOException, which execute turns into a failure response without logging.
     */
    public final void cancel() {
        mCanceled = true;
        if (mOkHttpCall != null) {
            mOkHttpCall.cancel();
        }
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    /**
     * The execution method for the call defined in the base constructor
     *
     * @return The hm response for the call
     */
    public HmResponse execute() {

        // Runs the request on the calling thread; each exception path returns result 0 with code
        // -1 and no error, and the body is closed in finally whenever a response was received.
        Response okHttpResponse = null;
        HmResponse hmResponse;
        try {
            // A new client and Call are made on each run, replacing mOkHttpCall, so cancel always
            // targets the most recent call.
            mOkHttpCall = getOkHttpClient().newCall(mOkHttpRequest);
            okHttpResponse = mOkHttpCall.execute();
            if (!isCanceled()) {
                hmResponse = handleResponse(okHttpResponse);
            } else {
                // Cancelled while the network call ran: the response is dropped unread and a
                // failure result is returned instead.
                hmResponse = new HmResponse(0, -1, null);
            }
        } catch (IOException e) {
            hmResponse = new HmResponse(0, -1, null);
            // IO errors of a cancelled request are expected, so only those of live requests are
            // logged.
            if (!isCanceled()) {
                DebugUtils.error("Got IO exception when executing request using URI " + mUrl, e);
            }
        } catch (IllegalStateException e) {
            hmResponse = new HmResponse(0, -1, null);
            DebugUtils.error("Got illegal state exception when executing request using URI " + mUrl, e);
        } catch (IllegalArgumentException e) {
            hmResponse = new HmResponse(0, -1, null);
            DebugUtils.error("Got illegal argument exception when executing request using URI " + mUrl, e);
        } finally {
            if (okHttpResponse != null) {
                okHttpResponse.body().close();
            }
        }
        return hmResponse;
    }

    /**
     * Runs the request on OkHttp's threads; a result reaches the callback on the main thread
     * through deliverHmResponseToCallback, and nothing is delivered once the request is cancelled.
     */
    public void enqueue(final Callback callback) {
        mOkHttpCall = getOkHttpClient().newCall(mOkHttpRequest);
        mOkHttpCall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!isCanceled()) {
                    HmResponse hmResponse = new HmResponse(0, -1, null);
                    deliverHmResponseToCallback(hmResponse, callback);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!isCanceled()) {
                    HmResponse hmResponse = handleResponse(response);
                    deliverHmResponseToCallback(hmResponse, callback);
                }
                // Closed even for a cancelled request so the connection is released.
                response.body().close();
            }
        });
    }

    /**
     * With a null callback the response has still been handled, including any online-store-closed
     * notice, but nobody is told.
     */
    private void deliverHmResponseToCallback(final HmResponse hmResponse, final Callback callback) {
        if (callback == null) {
            return;
        }

        // A new Handler on the main looper is made for each delivery, so callback.onResponse
        // always runs on the main thread.
        Handler handler = new Handler(mContext.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                // A request cancelled while its result was on its way to the main thread is not
                // delivered.
                if (!isCanceled()) {
                    callback.onResponse(hmResponse);
                }
            }
        });
    }

    private void addUserAgentAndOriginHeaders(Request.Builder requestBuilder) {
        requestBuilder.addHeader(mContext.getString(R.string.http_header_user_agent), HttpHeaderUtil.getUserAgentHeader());
        requestBuilder.addHeader(mContext.getString(R.string.http_header_origin), HttpHeaderUtil.getOriginHeader(mContext));
    }

    private void addAkamaiDebugHeader(Request.Builder requestBuilder) {
        requestBuilder.addHeader(mContext.getString(R.string.http_header_pragma),
                TextUtils.join(",", mContext.getResources().getStringArray(R.array.request_pragma_headers)));
    }

    /**
     * Derives the client for one run: a positive mTimeout overrides only the connect timeout of
     * the factory client, e.g. 5000 gives a five-second connect timeout, while zero or negative
     * keeps the factory settings. The site error interceptor is then always added, the online
     * status interceptor unless warnings are ignored, and the debug interceptor when the preview
     * toggle is on.
     */
    private OkHttpClient getOkHttpClient() {
        OkHttpClient okHttpClient;
        if (mTimeout > 0) {
            OkHttpClient.Builder okBuilder = OkHttpClientFactory.getOkHttpClient(mContext).newBuilder();
            okBuilder.connectTimeout(mTimeout, TimeUnit.MILLISECONDS);
            okHttpClient = okBuilder.build();
        } else {
            okHttpClient = OkHttpClientFactory.getOkHttpClient(mContext);
        }

        okHttpClient = decorateWithSiteErrorInterceptor(okHttpClient);
        if (!mIgnoreWarning) {
            okHttpClient = decorateWithOnlineStatusInterceptor(okHttpClient);
        }

        if (PreviewUtils.isAddPragmaRequestHeaderToggledOn(mContext)) {
            okHttpClient = decorateWithAkamaiDebugInterceptor(okHttpClient);
        }
        return okHttpClient;
    }

    private OkHttpClient decorateWithAkamaiDebugInterceptor(OkHttpClient okHttpClient) {
        AkamaiDebugInterceptor akamaiDebugInterceptor = AkamaiDebugInterceptor.getInstance(
                mContext.getResources().getStringArray(R.array.response_pragma_headers));
        if (!okHttpClient.interceptors().contains(akamaiDebugInterceptor)) {
            okHttpClient = okHttpClient.newBuilder().addNetworkInterceptor(akamaiDebugInterceptor).build();
        }
        return okHttpClient;
    }

    /**
     * The interceptor is a shared singleton; each time it is added its listener is replaced with
     * one bound to this client and context, so the last request to add it decides where site
     * errors go. If the client already has it, the listener is left unchanged.
     */
    private OkHttpClient decorateWithSiteErrorInterceptor(OkHttpClient okHttpClient) {
        SiteErrorInterceptor interceptor = SiteErrorInterceptor.getInstance();
        if (okHttpClient.interceptors().contains(interceptor)) {
            // Interceptor already there, skip
            return okHttpClient;
        }

        interceptor.setOnSiteErrorListener(new SiteErrorHandler(okHttpClient, mContext));
        okHttpClient = okHttpClient.newBuilder().addInterceptor(interceptor).build();
        return okHttpClient;
    }

    /**
     * Same pattern as the site error interceptor: one shared instance, its listener reset on each
     * add, and skipped when the client already holds it.
     */
    private OkHttpClient decorateWithOnlineStatusInterceptor(OkHttpClient okHttpClient) {
        OnlineStatusInterceptor interceptor = OnlineStatusInterceptor.getInstance();
        if (okHttpClient.interceptors().contains(interceptor)) {
            // Interceptor already there, skip
            return okHttpClient;
        }

        interceptor.setOnOnlineStatusListener(new OnlineStatusHandler(okHttpClient, mContext));
        okHttpClient = okHttpClient.newBuilder().addInterceptor(interceptor).build();
        return okHttpClient;
    }

    /**
     * Delegates parsing to the response handler; if the parsed error says the online store is
     * closed, an OnlineStatusHandler built on the plain factory client is told with the error
     * message, and the response is returned unchanged.
     */
    private HmResponse handleResponse(Response response) {
        HmResponse hmResponse = mResponseHandler.handleResponse(response);
        HMError hmError = hmResponse.getHMError();
        if (hmError != null && hmError.getCode() == HMError.ONLINE_STORE_CLOSED) {
            OkHttpClient okHttpClient = OkHttpClientFactory.getOkHttpClient(mContext);
            OnlineStatusHandler onlineStatusHandler = new OnlineStatusHandler(okHttpClient, mContext);
            onlineStatusHandler.onCompletelyClosed(hmError.getMessage());
        }
        return hmResponse;
    }

    /**
     * Uses header(), so it replaces any earlier Accept value; an empty but non-null accept is
     * still put into the template.
     */
    private void addAcceptHeader(final Context context, final String accept, Request.Builder requestBuilder) {
        // Sets the accept header, using the given extension if present
        if (accept != null) {
            requestBuilder.header(context.getString(R.string.http_header_accept_name), context.getString(R.string.http_header_accept_value, accept));
        } else {
            requestBuilder.header(context.getString(R.string.http_header_accept_name), context.getString(R.string.http_header_accept_value_default));
        }
    }

    /**
     * Pairs are applied in iteration order with header(), so a later pair with the same name wins
     * over an earlier one.
     */
    private void addCustomHeaders(Request.Builder requestBuilder) {

        for (Pair<String, String> customHeaderPair : mCustomHeaders) {
            requestBuilder.header(customHeaderPair.first, customHeaderPair.second);
        }
    }

    /**
     * The header is skipped when the stored session id is null or empty.
     */
    private void addSessionHeader(Context context, Request.Builder requestBuilder) {
        String sessionId = SessionUtils.getSessionId(context);
        if (sessionId != null && sessionId.length() != 0) {
            requestBuilder.header(context.getString(R.string.http_header_session_id), sessionId);
        }
    }

    /**
     * Only a null value skips the header; an empty auth value is still sent.
     */
    private void addAuthHeader(Context context, Request.Builder requestBuilder) {
        String userAcId = UserInfo.getHMSAuth(context);
        if (userAcId != null) {
            requestBuilder.header(context.getString(R.string.http_header_auth_id), userAcId);
        }
    }

    /**
     * The two notified headers are independent; each is added only when its stored value is
     * non-null.
     */
    private void addPRAHeaders(Context context, Request.Builder requestBuilder) {
        String customerNotified = PRAUtils.getHMCustomerNotified(context);
        if (customerNotified != null) {
            requestBuilder.header(context.getString(R.string.http_header_hmcustomernotified), customerNotified);
        }

        String marketNotified = PRAUtils.getHMMarketNotified(context);
        if (marketNotified != null) {
            requestBuilder.header(context.getString(R.string.http_header_hmmarketnotified), marketNotified);
        }
    }

    /**
     * A null or empty token leaves the header off.
     */
    private void addEsalesTrackTokenHeader(Context context, Request.Builder requestBuilder) {
        final String token = EsalesTrackTokenUtil.getInstance(context).getToken();
        if (!TextUtils.isEmpty(token)) {
            requestBuilder.header(context.getString(R.string.http_header_esales_track_token), token);
        }
    }

    /**
     * Hard-coded name and value rather than resource strings; replaces any existing Accept header.
     */
    private void addAcceptJsonHeader(Request.Builder requestBuilder) {
        requestBuilder.header("Accept", "application/json");
    }

}
