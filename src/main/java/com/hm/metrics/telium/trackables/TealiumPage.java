package com.hm.metrics.telium.trackables;

/**
 * Interface for trackable page
 */
public interface TealiumPage {

    /**
     * Sends the page's page view under the given id and category; pages that track their view
     * from their own callbacks override it.
     */
    default void trackPageView(String pageId, String pageCategory) {
    }
}
