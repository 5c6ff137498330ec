/*
 * Size list entry carrying the URL that SizeAdapter opens in a webview.
 */
package com.hm.features.favorites;

public class SizeGuide implements SizeType{

    private String mUrl;

    public SizeGuide(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
