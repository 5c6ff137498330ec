/*
 * Lazily builds one shared OkHttpClient and keeps it in a static field. The getter is
 * synchronized, so concurrent first calls create it once, and later calls ignore their Context.
 * The client does not follow redirects itself, leaving them to RedirectInterceptor, which runs
 * before RetryInterceptor. It caches responses on disk and keeps cookies in memory through
 * NonPersistentCookieJar.
 */
package com.hm.scom;

import android.content.Context;

import java.io.File;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class OkHttpClientFactory {

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes of on-disk response cache.
     */
    public static final int CACHE_SIZE = 10*1024*1024;
    /**
     * Milliseconds; it is applied only to connecting, not to reads or writes.
     */
    private static final int REQUEST_TIME_OUT_DEFAULT = 5000;

    private static OkHttpClient sOkHttpClient;

    private OkHttpClientFactory() {
    }

    public static synchronized OkHttpClient getOkHttpClient(Context context) {
        if (sOkHttpClient == null) {
            File cacheDirectory = new File(context.getCacheDir(), "okHttpResponseCache");
            Cache cache = new Cache(cacheDirectory, CACHE_SIZE);

            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            // Application interceptors run in the order added, so each request RedirectInterceptor
            // issues passes through RetryInterceptor.
            sOkHttpClient = builder
                    .addInterceptor(new RedirectInterceptor())
                    .addInterceptor(new RetryInterceptor())
                    .followRedirects(false)
                    .connectTimeout(REQUEST_TIME_OUT_DEFAULT, TimeUnit.MILLISECONDS)
                    .retryOnConnectionFailure(true)
                    .cache(cache)
                    .cookieJar(new NonPersistentCookieJar())
                    .build();
        }
        return sOkHttpClient;
    }

    /**
     * Lives as long as the shared client, so cookies are lost when the process ends.
     */
    static final class NonPersistentCookieJar implements CookieJar {
        // In-memory cookie store keyed by the parsed HttpCookie
        private final Map<HttpCookie, Cookie> cookieStore = new HashMap<>();

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            synchronized (cookieStore) {
                for (Cookie cookie : cookies) {
                    // Each cookie is turned into its string form and parsed back as an HttpCookie.
                    // HttpCookie equality uses name, domain and path, so a new cookie with the
                    // same three values replaces the stored one.
                    List<HttpCookie> httpCookies = HttpCookie.parse(cookie.toString());
                    if (httpCookies != null && !httpCookies.isEmpty()) {
                        // Only parse one cookie
                        HttpCookie httpCookie = httpCookies.get(0);
                        cookieStore.put(httpCookie, cookie);
                    }
                }
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> cookies = new ArrayList<>();
            // Only stored, unexpired cookies that match the url's host, path and scheme are sent.
            if (url != null) {
                synchronized (cookieStore) {
                    Iterator<Map.Entry<HttpCookie, Cookie>> iterator = cookieStore.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Cookie cookie = iterator.next().getValue();
                        // expiresAt is in epoch milliseconds, which is the same unit as
                        // currentTimeMillis.
                        if(cookie.expiresAt() < System.currentTimeMillis()) {
                            iterator.remove();
                        } else if (cookie.matches(url)) {
                            cookies.add(cookie);
                        }
                    }
                }
            }
            return cookies;
        }
    }

}
