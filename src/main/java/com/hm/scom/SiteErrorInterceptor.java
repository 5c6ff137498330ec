/*
 * Lets each response through unchanged while checking its status header for a queue, failover or
 * site-closed signal, and forwards any signal to one registered listener. A single shared instance
 * is created lazily, so the listener set on it applies to every client that adds it. Without a
 * listener, a signal is only logged.
 */
package com.hm.scom;

import com.hm.utils.DebugUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class SiteErrorInterceptor implements Interceptor {

    private static SiteErrorInterceptor sInstance;
    private OnSiteErrorListener mOnSiteErrorListener;

    private SiteErrorInterceptor() {}

    public void setOnSiteErrorListener(OnSiteErrorListener listener) {
        mOnSiteErrorListener = listener;
    }

    public static SiteErrorInterceptor getInstance() {
        if (sInstance == null) {
            sInstance = new SiteErrorInterceptor();
        }
        return sInstance;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        boolean isQueue = SiteErrorUtil.isQueueSign(response);
        boolean isSiteClosed = SiteErrorUtil.isSiteClosed(response);
        boolean isFailover = SiteErrorUtil.isFailover(response);
        // The three header values are distinct, so at most one of these callbacks runs for a given
        // response.
        if (isQueue && mOnSiteErrorListener != null) {
            mOnSiteErrorListener.onQueueSign();
        }
        if (isFailover && mOnSiteErrorListener != null) {
            mOnSiteErrorListener.onFailover();
        }
        if (isSiteClosed && mOnSiteErrorListener != null) {
            mOnSiteErrorListener.onSiteClosed();
        }

        if (isQueue || isFailover || isSiteClosed) {
            DebugUtils.log("Request " + request.url() + ", QUEUED " + isQueue + ", CLOSED "
                    + isSiteClosed + ", FAILOVER " + isFailover);
        }

        // The response is returned even when a signal fired, so callers still see the original
        // status and body.
        return response;
    }

    public interface OnSiteErrorListener {
        public void onQueueSign();
        public void onSiteClosed();
        public void onFailover();
    }
}
