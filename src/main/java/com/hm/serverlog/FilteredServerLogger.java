/*
 * Wraps a ServerLogger and sends only some warnings on to it. Missing-property warnings are
 * dropped when the key is in a fixed static set. WebView URL warnings are sent only for non-null
 * URLs that lack a fixed payment-proxy substring. Every getLogger call returns a new wrapper
 * around the logger for the given class.
 */
package com.hm.serverlog;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Provides a filtered version of the server logger.
 */
public class FilteredServerLogger {
    private final ServerLogger mServerLogger;
    /**
     * The static block fills this set once per class load, and the methods below only read it.
     */
    private static Set<String> sConfigPropertyFilterSet;

    static {
        sConfigPropertyFilterSet = new HashSet<>();
        // Property keys for which a missing value is not logged.
        sConfigPropertyFilterSet.add("hmrest.serverlogging.loglevel");
        sConfigPropertyFilterSet.add("hmrest.transitionscreen.image");
        sConfigPropertyFilterSet.add("hmrest.transitionscreen.link");
        sConfigPropertyFilterSet.add("hmrest.transitionscreen.linktext");
        sConfigPropertyFilterSet.add("hmrest.transitionscreen.title");
        sConfigPropertyFilterSet.add("hmrest.transitionscreen.weblink");
    }

    private FilteredServerLogger(Class clazz) {
        mServerLogger = ServerLogger.getLogger(clazz);
    }

    public static FilteredServerLogger getLogger(Class clazz) {
        return new FilteredServerLogger(clazz);
    }

    public void logMissingHmProperty(Context context, String propertyKey) {
        // The key must match a set entry exactly, case included. A null key is never in the set,
        // so it is logged as "null".
        if (!sConfigPropertyFilterSet.contains(propertyKey)) {
            mServerLogger.warn(context, "No config property found for key " + propertyKey);
        }
    }

    public void logSuspectWebViewUrl(Context context, String url, String expectedBaseUrl) {
        // The check uses only the fixed substring. expectedBaseUrl never affects the decision and
        // only appears in the message text.
        if (url != null && !url.contains("pp.store.example/paymentproxy")) {
            mServerLogger.warn(context,
                    String.format("HMCOM-28729. Loading a suspect URL: %s. Expected the URL to be a webview with base: %s", url, expectedBaseUrl));
        }
    }
}
