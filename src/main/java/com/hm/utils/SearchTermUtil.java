package com.hm.utils;

import java.util.Calendar;

/**
 * For now just return the new ttl for search terms
 */
public class SearchTermUtil {

    private static final int TTL = 30;

    /**
     * Returns an absolute epoch-millis expiry, not a duration: now plus TTL calendar days, so 30
     * days from the current local time.
     */
    public static Long searchTermsTimeToLive() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, TTL);
        return calendar.getTimeInMillis();
    }
}
