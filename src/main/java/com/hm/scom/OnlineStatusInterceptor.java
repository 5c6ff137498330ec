/*
 * OkHttp interceptor, shared as one lazily created instance. It checks each response for closure
 * and warning headers and notifies the single registered listener. The response itself is returned
 * unchanged.
 */
package com.hm.scom;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

class OnlineStatusInterceptor implements Interceptor {
    private static OnlineStatusInterceptor sInstance;
    private OnOnlineStatusListener mOnOnlineStatusListener;

    private OnlineStatusInterceptor() {
    }

    /**
     * Replaces any earlier listener; with none set, status headers are ignored.
     */
    public void setOnOnlineStatusListener(OnOnlineStatusListener listener) {
        mOnOnlineStatusListener = listener;
    }

    public static OnlineStatusInterceptor getInstance() {
        if (sInstance == null) {
            sInstance = new OnlineStatusInterceptor();
        }
        return sInstance;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());

        // Closure is checked before warnings, and both callbacks can fire for the same response.
        // The callbacks run on the thread that executes this call.
        if (OnlineStatusUtil.isOnlineStausClosedCompletely(response) && mOnOnlineStatusListener != null) {
            String message = OnlineStatusUtil.getOnlineStatusMessage(response);
            mOnOnlineStatusListener.onCompletelyClosed(message);
        }

        if(OnlineStatusUtil.isWarningPresent(response) && mOnOnlineStatusListener != null) {
            String title = OnlineStatusUtil.getWarningTitle(response);
            String message = OnlineStatusUtil.getWarningMessage(response);
            String id = OnlineStatusUtil.getWarningId(response);
            mOnOnlineStatusListener.onWarningPresent(id, title, message);
        }

        return response;
    }

    /**
     * Receives the raw header values, which OnlineStatusHandler URL-decodes.
     */
    public interface OnOnlineStatusListener {
        void onCompletelyClosed(String message);

        void onWarningPresent(String id, String title, String message);
    }
}
