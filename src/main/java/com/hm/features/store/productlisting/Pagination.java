/*
 * Holds a page number and a product count fixed at construction; being Serializable lets it travel
 * inside the Serializable SearchResult.
 */
package com.hm.features.store.productlisting;

import java.io.Serializable;

public class Pagination implements Serializable {
    private int mPage;
    private int mProductCount;

    public Pagination(int page, int productCount) {
        mPage = page;
        mProductCount = productCount;
    }

    public int getPage() {
        return mPage;
    }

    public int getProductCount() {
        return mProductCount;
    }
}
