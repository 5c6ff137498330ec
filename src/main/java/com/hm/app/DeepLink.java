/*
 * Formats product and product-listing web URLs by substituting ids and a raw query string into
 * fixed templates, inserting them without URL encoding.
 */
package com.hm.app;

/**
 * For providing deeplinks in String format
 */
public class DeepLink {

    public static String forProduct(final String productId, String articleId) {
        return String.format("http://www.shop.example/product/%s?article=%s",
                productId, articleId);
    }

    public static String forProductListing(String queryString) {
        return String.format("http://www.shop.example/products/?%s", queryString);
    }
}
