/*
 * Signals that a load returned, carrying no result or error.
 */
package com.hm.features.favorites;

public interface LoadArticlesCallback {
    void onReturn();
}
