// Stand-in for Adobe Mobile's Visitor ID service (not served by any registry): keeps the
// identifiers that were synced.
package com.adobe.mobile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Visitor {
    private static final Map<String, String> IDENTIFIERS = new ConcurrentHashMap<>();

    private Visitor() {
    }

    public static void syncIdentifiers(Map<String, String> identifiers) {
        if (identifiers != null) {
            IDENTIFIERS.putAll(identifiers);
        }
    }

    public static Map<String, String> identifiers() {
        return IDENTIFIERS;
    }
}
