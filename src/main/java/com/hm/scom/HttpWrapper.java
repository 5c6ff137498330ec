/*
 * Sends HTTP requests to the app's web services and turns the responses into typed results through
 * pluggable handlers. getData and postData each build a fresh HttpRequest in mCurrentRequest, add
 * headers chosen by service type, and pass it to sendRequest. sendRequest adds stored cookies,
 * sends the body, saves Set-Cookie values, maps redirect statuses to a Redirect throwable and
 * gives other statuses to an AbstractResponseHandler. That handler stores session, auth and
 * notification headers before processContent parses the body. Cookies live in one static map
 * shared by every instance, while abort() clears the current request so the retry loop and
 * sendRequest stop.
 */
package com.hm.scom;

import android.content.Context;

import com.hm.R;
import com.hm.login.UserInfo;
import com.hm.preview.PreviewUtils;
import com.hm.utils.DebugUtils;
import com.hm.utils.PRAUtils;
import com.hm.utils.SessionUtils;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses call getData or postData; each call replaces mCurrentRequest, so an instance tracks
 * only its latest request, and the header helpers must run after that request is created.
 */
public abstract class HttpWrapper {
    private static final String POST = "POST";
    /**
     * Bounds the passes in getData's loop, counting both socket-error retries and passes where the
     * request was already null or aborted.
     */
    private static final int MAX_TRIES = 5;
    /**
     * Static, so cookies received by any instance are sent by all of them; the outer key is the
     * request host, the inner map goes from cookie name to value.
     */
    private static Map<String, Map<String, String>> sCookies = new HashMap<String, Map<String, String>>();

    /**
     * Only values above zero reach HttpRequest; zero or -1 select the constructor that takes no
     * timeout.
     */
    protected int mTimeout = -1;

    /**
     * Volatile so that a null written by abort() on another thread is seen by a thread running
     * getData or sendRequest.
     */
    protected volatile HttpRequest mCurrentRequest = null;

    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    public void resetTimeout() {
        mTimeout = -1;
    }

    /**
     * Returns the handler's result, or null on a malformed URL, after retries run out, or after an
     * abort.
     */
    protected <T> T getData(Context context, String url, AbstractResponseHandler<T> responseHandler, int serviceType,
            String serviceVersion) {
        T result = null;
        DebugUtils.log("Loading url: " + url);
        try {
            if (mTimeout > 0) {
                mCurrentRequest = new HttpRequest(context, url, mTimeout);
            } else {
                mCurrentRequest = new HttpRequest(context, url);
            }
        } catch (MalformedURLException e1) {
            DebugUtils.error("Invalid URL for getting data", e1);
            return result;
        }
        // SERVICE_TYPE_EXTERNAL and any other unlisted type get no extra headers here.
        switch (serviceType) {
        case WebService.SERVICE_TYPE_NORMAL:
        case WebService.SERVICE_TYPE_LOYALTY:
        case WebService.SERVICE_TYPE_STORE_LOCATOR:
            addSessionHeader(context);
            addEncodingHeader(context);
            addJSessionHeader(context);
            addPRAHeaders(context);
            // The auth header goes only on https URLs.
            if (url.startsWith("https://")) {
                addAuthHeader(context);
            }
            break;
        case WebService.SERVICE_TYPE_LIFE:
            addDateHeader(context);
            break;
        default:
            break;
        }
        // The versioned Accept header is added only when the handler parses XML and the service is
        // not external.
        if (responseHandler instanceof SuperParser.XMLResponseHandler && serviceType != WebService.SERVICE_TYPE_EXTERNAL) {
            addAcceptHeader(context, serviceVersion);
        }

        // Try getting the data and retry if we get a socket error
        int numTries = 0;
        // A null or aborted request takes the path that counts a try without sleeping, so the loop
        // ends after five quick passes. Five socket exceptions in a row sleep 200 ms each; on the
        // sixth pass numTries is 5, so the warning is logged and the result stays null.
        while (true) {
            if (numTries < MAX_TRIES) {
                try {
                    if (mCurrentRequest != null && !mCurrentRequest.isAborted()) {
                        result = sendRequest(context, responseHandler);
                        break;
                    }
                    numTries++;
                    continue;
                } catch (Redirect redirect) {
                    // Each redirect starts a nested getData call with a new request, fresh headers
                    // and its own retry count.
                    result = getData(context, redirect.getUrl(), responseHandler, serviceType, serviceVersion);
                    break;
                } catch (SocketException e) {
                    DebugUtils.log("Caught socket exception, will try again.");

                    // Only retry while the request has not been aborted
                    if (mCurrentRequest != null && !mCurrentRequest.isAborted()) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException ie) {
                        }
                        numTries++;
                        continue;
                    }
                }
            }
            // Reached both when tries run out and when a socket exception arrives after the
            // request was aborted.
            DebugUtils.warn("Caught too many socket exceptions, giving up.");
            break;
        }

        return result;
    }

    /**
     * Unlike getData, this sends once with no retry loop; a socket exception or timeout yields
     * null.
     */
    protected <T> T postData(
            Context context, String url, byte[] data, AbstractResponseHandler<T> responseHandler, int serviceType, String serviceVersion) {
        T result = null;
        try {
            if (mTimeout > 0) {
                mCurrentRequest = new HttpRequest(context, url, data, mTimeout);
            } else {
                mCurrentRequest = new HttpRequest(context, url, data);
            }
        } catch (MalformedURLException e1) {
            DebugUtils.error("Invalid URL for posting data", e1);
            return result;
        }
        // Content-Type is formatted from the same resource string as the versioned Accept value.
        if (serviceVersion != null) {
            addVersionContentHeader(context, serviceVersion);
        }
        switch (serviceType) {
        case WebService.SERVICE_TYPE_NORMAL:
            // With a null serviceVersion this falls back to the default Accept value. Loyalty
            // posts fall to the default case and get no headers beyond Content-Type.
            addAcceptHeader(context, serviceVersion);
            addSessionHeader(context);
            addEncodingHeader(context);
            addJSessionHeader(context);
            addPRAHeaders(context);
            break;
        case WebService.SERVICE_TYPE_LIFE:
            addDateHeader(context);
            break;
        case WebService.SERVICE_TYPE_STORE_LOCATOR:
            addAcceptJsonHeader(context);
            addFormContentTypeHeader(context);
            addSessionHeader(context);
            if (url.startsWith("https://")) {
                addAuthHeader(context);
            }
            break;
        default:
            break;
        }
        try {
            result = sendRequest(context, responseHandler);
        } catch (Redirect redirect) {
            // The redirect target is fetched through getData, which builds a request without a
            // body and uses the GET header set for the service type.
            result = getData(context, redirect.getUrl(), responseHandler, serviceType, serviceVersion);
        } catch (SocketException e) {
            DebugUtils.warn("Got socket exception when posting, giving up");
        }
        return result;
    }

    protected final <T> T sendRequest(Context context, AbstractResponseHandler<T> responseHandler)
            throws SocketException, Redirect {
        // Works on a local copy because abort() may null the field at any time.
        HttpRequest request = mCurrentRequest;
        if (request == null || request.isAborted()) {
            return null;
        }

        T result = null;
        OutputStream out = null;

        try {
            // Add cookies for the specific host
            Map<String, String> cookies = sCookies.get(request.getHost());
            if (cookies != null) {
                // Each stored cookie is set through its own setHeader call named "Cookie".
                for (String name : cookies.keySet()) {
                    request.setHeader("Cookie", name + "=" + cookies.get(name));
                }
            }

            HttpURLConnection urlConnection = request.getConnection();
            urlConnection.connect();

            byte[] postData = request.getData();
            // The body is written only for a POST with at least one byte of data.
            if (postData != null && POST.equals(urlConnection.getRequestMethod()) && postData.length > 0) {
                out = new BufferedOutputStream(urlConnection.getOutputStream());
                out.write(postData);
                out.flush();
            }

            HttpResponse response = new HttpResponse(urlConnection);

            Map<String, String> cookieJar = sCookies.get(request.getHost());
            // Save the cookies, if any
            Map<String, List<String>> hMap = response.getAllHeaders();
            if (hMap != null) {
                List<String> types = hMap.get("Set-Cookie");
                if (types != null) {
                    for (String type : types) {
                        // Keep only the key=value part before the first ';'
                        int attributesStart = type.indexOf(';');
                        String cookieFull = attributesStart >= 0 ? type.substring(0, attributesStart) : type;
                        // The split point is searched in the key=value part. A cookie without
                        // '=' there is skipped.
                        int splitPoint = cookieFull.indexOf("=");
                        if (splitPoint < 0) {
                            continue;
                        }
                        String cookieKey = cookieFull.substring(0, splitPoint);
                        String cookieValue = cookieFull.substring(splitPoint + 1);
                        // The host's map is created lazily on the first cookie, so hosts that
                        // never send cookies have no entry.
                        if (cookieJar == null) {
                            cookieJar = new HashMap<String, String>();
                            sCookies.put(request.getHost(), cookieJar);
                        }
                        cookieJar.put(cookieKey, cookieValue);
                    }
                }
            }

            // Status 500 and -1 return null without calling the handler, so session and auth
            // headers from those responses are not stored. Status 302 and 304 both become a
            // Redirect using the Location header, and every other code, including 4xx, goes to the
            // handler.
            switch (response.getResponseCode()) {
            case 500:
                return null; // Nothing to do here
            case 302:
            case 304:
                String newUrl = response.getHeader("Location");
                urlConnection.disconnect();
                throw new Redirect(newUrl);
            case -1: // No response code available
                return null;
            default:
                result = responseHandler.handleResponse(response);
                urlConnection.disconnect();
                // Clearing the field after success leaves a later abort() nothing to act on.
                mCurrentRequest = null;
            }

        } catch (SocketException e) {
            throw e;
        } catch (SocketTimeoutException ste) {
            request.reset(context);
            throw new SocketException("Caught socket timeout, retrowing as socket exception (" + request.getUrl()
                    + ")");
        } catch (IOException e) {
            // The log is skipped when the field is null, as after abort() or success. These errors
            // leave the result null.
            if (mCurrentRequest != null) {
                DebugUtils.error("Got IO exception when executing request using URI " + request.getUrl().toString(), e);
            }
        } catch (IllegalStateException e) {
            DebugUtils.error("Got illegal state exception when executing request using URI " + request.getUrl(),
                    e);
        } catch (IllegalArgumentException e) {
            DebugUtils.error("Got illegal argument exception when executing request using URI "
                    + request.getUrl(), e);
        } finally {
            // Only the request body stream is closed here; the response streams are closed by the
            // handler.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }

        return result;
    }

    /**
     * Drops the cookies of every host for all instances.
     */
    public static void clearCookies() {
        sCookies.clear();
    }

    /**
     * Adds the preview date header only when a preview date setting is present.
     */
    private void addDateHeader(Context c) {
        String date = PreviewUtils.getSetting(c, "com.hm.preview.EXTRA_DATE");
        if (date != null) {
            DebugUtils.log("Preview date set to: " + date);
            HttpRequest request = mCurrentRequest;
            if (request != null) {
                request.setHeader(c.getString(R.string.preview_mode_date_header), date);
            }
        }
    }

    private void addAcceptHeader(Context context, String serviceVersion) {
        if (mCurrentRequest != null) {
            if (serviceVersion != null) {
                mCurrentRequest.setHeader(
                        context.getString(R.string.http_header_accept_name),
                        context.getString(R.string.http_header_accept_value, serviceVersion));
            } else {
                mCurrentRequest.setHeader(
                        context.getString(R.string.http_header_accept_name),
                        context.getString(R.string.http_header_accept_value_default));
            }
        }
    }

    private void addSessionHeader(Context c) {
        if (mCurrentRequest != null) {
            String hmsid = SessionUtils.getSessionId(c);
            // An empty session id counts as missing, so no header is sent.
            if (hmsid != null && hmsid.length() != 0) {
                mCurrentRequest.setHeader(c.getString(R.string.http_header_session_id), hmsid);
            }
        }
    }
    
    /**
     * Unlike the session id, an empty auth value is still sent; only null is skipped.
     */
    private void addAuthHeader(Context c) {
        if (mCurrentRequest != null) {
            String hmsauth = UserInfo.getHMSAuth(c);
            if (hmsauth != null) {
                mCurrentRequest.setHeader(c.getString(R.string.http_header_auth_id), hmsauth);
            }
        }
    }

    private void addEncodingHeader(Context c) {
        if (mCurrentRequest != null) {
            mCurrentRequest.setHeader(
                    c.getString(R.string.http_header_encoding),
                    c.getString(R.string.http_header_encoding_value));
        }
    }

    /**
     * Sets the session id as a "Cookie" header built from the resource name and the stored value.
     */
    private void addJSessionHeader(Context c) {
        String jsessionid = PreviewUtils.getApiJSessionId(c);
        if (jsessionid != null && mCurrentRequest != null) {
            mCurrentRequest.setHeader("Cookie",
                    c.getString(R.string.http_header_jsessionid) + "=" + jsessionid);
        }
    }

    /**
     * The two notification headers are independent; each is sent only when its stored value is not
     * null.
     */
    private void addPRAHeaders(Context c) {
        String hmcustomernotified = PRAUtils.getHMCustomerNotified(c);
        if (hmcustomernotified != null && mCurrentRequest != null) {
            mCurrentRequest.setHeader(c.getString(R.string.http_header_hmcustomernotified), hmcustomernotified);
        }
        String hmmarketnotified = PRAUtils.getHMMarketNotified(c);
        if (hmmarketnotified != null && mCurrentRequest != null) {
            mCurrentRequest.setHeader(c.getString(R.string.http_header_hmmarketnotified), hmmarketnotified);
        }
    }

    private void addVersionContentHeader(Context c, String version) {
        if (mCurrentRequest != null) {
            mCurrentRequest.setHeader("Content-Type",
                    c.getString(R.string.http_header_accept_value, version));
        }
    }
    
    /**
     * Used only for store locator posts, where it replaces the Content-Type from
     * addVersionContentHeader when a version was given.
     */
    private void addFormContentTypeHeader(Context c) {
        if (mCurrentRequest != null) {
            mCurrentRequest.setHeader("Content-Type", c.getString(R.string.http_header_type_urlencodedform));
        }
    }
    
    private void addAcceptJsonHeader(Context c) {
        if (mCurrentRequest != null) {
            mCurrentRequest.setHeader("Accept", "application/json");
        }
    }

    /**
     * Reads and clears the field before aborting, so sendRequest and getData's loop see null and
     * stop, whichever thread they run on.
     */
    public final void abort() {
        HttpRequest request = mCurrentRequest;
        mCurrentRequest = null;
        if (request != null) {
            request.abort();
        }
    }

    /**
     * Handles a non-redirect response: stores identity headers through the given context, then
     * passes the body stream to processContent.
     */
    public static abstract class AbstractResponseHandler<T> {
        private final Context mContext;

        public AbstractResponseHandler(Context context) {
            mContext = context;
        }

        /**
         * Each header is read in its own try block so a failure storing one does not stop the
         * others from being stored or the body from being read.
         */
        public final T handleResponse(HttpResponse response) throws IOException {
            int statusCode = response.getResponseCode();
            String responseMsg = response.getResponseMessage();
            String status = Integer.toString(statusCode) + " " + responseMsg;
            DebugUtils.log("Connection response code: ", status);
            try {
                String hmsid = response.getHeader(mContext.getString(R.string.http_header_session_id));
                // As in the request, an empty session id is ignored here while other headers are
                // stored unless null.
                if (hmsid != null && hmsid.length() != 0) {
                    SessionUtils.storeSessionId(mContext, hmsid);
                    DebugUtils.log("Stored the HMSID");
                }
            } catch (Exception e) {
            }
            try {
                String hmsAuth = response.getHeader(mContext.getString(R.string.http_header_auth_id));
                if (hmsAuth != null) {
                    UserInfo.setHMSAuth(mContext, hmsAuth);
                    DebugUtils.log("Stored the HMSAUTH");
                }
            } catch (Exception e) {
            }
            try {
                String hmCustomerNotified = response.getHeader(mContext.getString(R.string.http_header_hmcustomernotified));
                if (hmCustomerNotified != null) {
                    PRAUtils.setHMCustomerNotified(mContext, hmCustomerNotified);
                    DebugUtils.log("Stored the HMCUSTOMERNOTIFIED: " + hmCustomerNotified);
                }
            } catch (Exception e) {
            }
            try {
                String hmMarketNotified = response.getHeader(mContext.getString(R.string.http_header_hmmarketnotified));
                if (hmMarketNotified != null) {
                    PRAUtils.setHMMarketNotified(mContext, hmMarketNotified);
                    DebugUtils.log("Stored the HMMARKETNOTIFIED: " + hmMarketNotified);
                }
            } catch (Exception e) {
            }

            // If getContent fails, the error stream is used; processContent gets null when both
            // are null.
            InputStream in = null;
            try {
                in = response.getContent();
            } catch (IOException e1) {
                // Fall back to the error stream below
            }
            InputStream errorStream = response.getErrorStream();

            T content = null;
            try {
                content = processContent(response.getAllHeaders(), in != null ? in : errorStream);
            } catch (IllegalStateException e) {
                DebugUtils.error("Got illegal state exception when retrieving content from response", e);
            } catch (SocketException e) {
                throw e;
            } catch (IOException e) {
                DebugUtils.error("Got IO exception when retrieving content from response", e);
            } finally {
                // Closes the connection and both streams whatever happened, ignoring close
                // failures.
                try {
                    response.closeConnection();
                } catch (IOException e) {
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
                if (errorStream != null) {
                    try {
                        errorStream.close();
                    } catch (IOException e) {
                    }
                }
            }
            return content;
        }

        /**
         * Gets all response headers and the body or error stream, which may be null, and returns
         * the parsed result.
         */
        protected abstract T processContent(Map<String, List<String>> headers, InputStream content) throws IOException;
    }

    public class Response {
        private int mStatusCode;
        private int mHttpResponseCode;

        public int getStatus() {
            return mStatusCode;
        }

        /**
         * Gets the HTTP response code of the response associated with this object.
         */
        public int getHttpResponseCode() {
            return mHttpResponseCode;
        }
    }

    /**
     * Used as control flow: sendRequest throws it for 302 and 304, and getData or postData catches
     * it and follows the URL. Extending Throwable keeps it out of catch blocks for Exception.
     */
    private class Redirect extends Throwable {
        private static final long serialVersionUID = 8220344009012687531L;
        private final String mUrl;

        public Redirect(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }
    }
}
