/*
 * Retries an HTTP call that fails with a socket timeout or socket error, but only for GET
 * requests; every other method gets a single attempt. Other IO exceptions pass straight through.
 * When the last attempt fails, the recorded socket exception is rethrown.
 */
package com.hm.scom;

import com.hm.utils.DebugUtils;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {

    /**
     * Total attempts for a GET, counting the first, so at most one retry.
     */
    private static final int MAX_TRIES = 2;

    @Override
    public Response intercept(Chain chain) throws IOException {
        boolean isGet = chain.request().method().equals("GET");
        int i = 0;
        Response response = null;
        IOException exception = null;
        // only GET requests are retried after a socket error
        while (i == 0 || (i < MAX_TRIES && isGet)) {
            if (i > 0) {
                DebugUtils.log("Retrying http request after timeout");
            }
            try {
                response = chain.proceed(chain.request());
                break;
            } catch (SocketTimeoutException | SocketException e) {
                exception = e;
            }
            i++;
        }
        if (response != null) {
            return response;
        } else if (exception != null) {
            throw exception;
        } else {
            return null;
        }
    }
}
