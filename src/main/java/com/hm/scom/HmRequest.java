/*
 * Builds request objects. The Builder collects either a URL or a service, a method, an optional
 * body and content type, a parser, a timeout and headers. create() checks them, resolves the URL,
 * wraps the parser in a JSON or XML response handler, and passes everything to the
 * AbstractHmRequest constructor.
 */
package com.hm.scom;

import android.content.Context;
import android.util.Pair;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

/**
 * An immutable request for usage when communicating with ECOM
 */
public class HmRequest extends AbstractHmRequest {

    /**
     * Status codes returned by response handlers; HmResponse.isSuccess counts only OK and WARNING
     * as success.
     */
    public static final int STATUS_FAIL = 0;
    public static final int STATUS_OK = 1;
    public static final int STATUS_WARNING = 2;
    public static final int STATUS_SITE_ERROR = 3;

    public static class Builder {
        /**
         * Sentinel so create() can tell an unset service type apart from an explicit 0.
         */
        private static final int SERVICE_TYPE_NOT_SET = -1;
        private JsonHandler mJsonParser;
        private BaseParser mXmlParser;
        private Context mContext;
        private int mTimeout;
        private int mServiceType;
        private String mMethod;
        private Object[] mServiceArguments;
        private WebService.Service mService;
        private String mUrl;
        private byte[] mBody;
        private String mContentType;
        /**
         * A set, so adding an equal header pair twice keeps one copy, and insertion order is not
         * kept.
         */
        private Collection<Pair<String, String>> mCustomHeaders = new HashSet<>();

        public Builder(Context context) {
            mContext = context;
            // The timeout is left at 0 unless timeout() is called.
            mServiceType = SERVICE_TYPE_NOT_SET;
        }

        public Builder url(String url) {
            mUrl = url;
            return this;
        }

        public Builder service(WebService.Service service) {
            mService = service;
            return this;
        }

        /**
         * These arguments go to the service's getUrl in create(); create() rejects them if no
         * service is set.
         */
        public Builder serviceArguments(Object... arguments) {
            mServiceArguments = arguments;
            return this;
        }

        public Builder customHeader(Pair<String, String> header){
            mCustomHeaders.add(header);
            return this;
        }

        /**
         * An explicit type here overrides the one the service reports.
         */
        public Builder serviceType(int serviceType) {
            mServiceType = serviceType;
            return this;
        }

        public Builder method(String method) {
            mMethod = method;
            return this;
        }

        public Builder get() {
            return method("GET");
        }

        public Builder delete() {
            return method("DELETE");
        }

        /**
         * Uses String.getBytes(), i.e. the platform default charset, and leaves any content type
         * set earlier unchanged.
         */
        public Builder post(String body) {
            return post(body.getBytes());
        }

        /**
         * Stores the content type first, then delegates, so the same byte conversion applies.
         */
        public Builder post(String body, String contentType) {
            mContentType = contentType;
            return post(body.getBytes());
        }

        /**
         * Every POST and PUT overload ends up in a byte[] overload that sets the body and the
         * method together.
         */
        public Builder post(byte[] body) {
            mBody = body;
            return method("POST");
        }

        public Builder put(String body) {
            return put(body.getBytes());
        }

        public Builder put(String body, String contentType) {
            mContentType = contentType;
            return put(body.getBytes());
        }

        public Builder put(byte[] body) {
            mBody = body;
            return method("PUT");
        }

        /**
         * Both parser kinds may be set; create() then uses the JSON one and ignores this one.
         */
        public Builder parser(BaseParser xmlParser) {
            this.mXmlParser = xmlParser;
            return this;
        }

        public Builder parser(JsonHandler jsonHandler) {
            mJsonParser = jsonHandler;
            return this;
        }

        public Builder timeout(int timeout) {
            mTimeout = timeout;
            return this;
        }

        /**
         * The checks run in this order, so a builder with neither a method nor a URL fails on the
         * method first.
         */
        public HmRequest create() {
            if (mMethod == null) {
                throw new IllegalStateException(
                        "You must specify the request method. e.g. by calling get() method(String)");
            }
            if (mUrl == null && mService == null) {
                throw new IllegalStateException("No url or service is provided");
            }
            if (mUrl != null && mService != null) {
                throw new IllegalStateException("Both url and service cannot be set. Choose one of them");
            }
            if (mServiceArguments != null && mService == null) {
                throw new IllegalStateException("serviceArguments cannot be used without a service");
            }
            if (mJsonParser == null && mXmlParser == null) {
                throw new IllegalStateException("You must provide a parser");
            }
            // Exactly one of URL and service is set at this point; a service builds its URL from
            // the stored arguments, which may be null.
            String url = mUrl != null ? mUrl : mService.getUrl(mContext, mServiceArguments);
            AbstractResponseHandler handler = null;
            // The JSON handler takes precedence; XML is used only when no JsonHandler was given.
            if (mJsonParser != null) {
                handler = new JsonResponseHandler(mContext, mJsonParser, url);
            } else if (mXmlParser != null) {
                // A plain URL request has no service to ask, so its XML handler never ignores
                // warnings.
                if (mService != null) {
                    // The service decides whether warnings are ignored
                    handler = new XMLResponseHandler(mContext, mXmlParser, url,
                            mService.shouldIgnoreWarning());
                } else {
                    handler = new XMLResponseHandler(mContext, mXmlParser, url, false);
                }
            }
            // Resolution example: with serviceType(5) the type is 5; if it is unset and the
            // service reports 3, it is 3; with only a URL, it is 0.
            int serviceType = mServiceType != SERVICE_TYPE_NOT_SET
                    ? mServiceType
                    : mService != null ? mService.getServiceType() : 0;
            // Version and the ignore-warning flag come only from a service; URL requests get null
            // and false.
            String version = mService != null ? mService.getVersion() : null;
            boolean isIgnoreWarning = mService != null && mService.shouldIgnoreWarning();
            return new HmRequest(mContext, url, mMethod, handler, serviceType, version, mBody,
                    mTimeout, isIgnoreWarning, mContentType, mCustomHeaders);
        }

        /**
         * Lists only the routing fields; body, parsers, context and headers are left out.
         */
        @Override
        public String toString() {
            return "Builder{" +
                    "mTimeout=" + mTimeout +
                    ", mServiceType=" + mServiceType +
                    ", mMethod='" + mMethod + '\'' +
                    ", mServiceArguments=" + Arrays.toString(mServiceArguments) +
                    ", mService=" + mService +
                    ", mUrl='" + mUrl + '\'' +
                    '}';
        }
    }

    HmRequest(Context context, String url, String method, AbstractResponseHandler handler,
            int serviceType, String version, byte[] body, int timeout, boolean ignoreWarning,
            String contentType, Collection<Pair<String, String>> customHeaders) {
        super(context, url, method, handler, serviceType, version, body, timeout, ignoreWarning,
                contentType, customHeaders);
    }
}
