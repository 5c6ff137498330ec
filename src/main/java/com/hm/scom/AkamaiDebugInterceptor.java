package com.hm.scom;

import com.hm.utils.DebugUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * This requests interceptor is for use with debug preferences for all requests
 * the configured header list for response pragmas will be logged in debug.
 */
public class AkamaiDebugInterceptor implements Interceptor {

    /**
     * One shared instance; the header list from the first getInstance call is kept and later
     * arrays are ignored.
     */
    private static AkamaiDebugInterceptor sInstance;
    private String[] mPragmaHeaders;

    private AkamaiDebugInterceptor(String[] pragmaHeaders) {
        mPragmaHeaders = pragmaHeaders;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);

        DebugUtils.log("Akamai debug cache details for url: " + request.url().toString());
        for (String pragmaHeader : mPragmaHeaders) {
            DebugUtils.log(String.format("Akamai debug %s=%s", pragmaHeader, response.header(pragmaHeader)));
        }

        return response;
    }

    public static AkamaiDebugInterceptor getInstance(String[] pragmaHeaders) {
        // Not synchronized, so concurrent first calls may create two instances.
        if (sInstance == null) {
            sInstance = new AkamaiDebugInterceptor(pragmaHeaders);
        }
        return sInstance;
    }
}
