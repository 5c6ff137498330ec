/*
 * Contract for a listing parser that reports the total product count and can be aborted.
 */
package com.hm.features.store.products;

/**
 * A parser of a product listing page that tells how many products the listing holds and can be
 * stopped while it runs.
 */
public interface ProductManagerParser {

    int getTotalProductsInDepartment();

    void abort();
}
