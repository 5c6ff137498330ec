package com.hm.scom;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;

public class RedirectInterceptor implements Interceptor {

    private static final int MAX_RETRY_COUNT = 15;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());

        // Loop until we get something that is not a redirect or we have tried too many times
        int retryCount = 1;
        while (response != null && response.isRedirect() && retryCount < MAX_RETRY_COUNT) {
            retryCount++;
            // A redirect without a usable Location is returned as it is.
            String url = response.header("Location");
            HttpUrl target = url == null ? null : response.request().url().resolve(url);
            if (target == null) {
                break;
            }
            okhttp3.Request next = response.request().newBuilder().url(target).build();
            response.close();
            response = chain.proceed(next);
        }

        return response;
    }
}
