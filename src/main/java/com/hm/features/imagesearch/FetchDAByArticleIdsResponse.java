/*
 * Callback that receives, as a single list, the products found for a set of article ids.
 */
package com.hm.features.imagesearch;

import com.hm.features.store.products.Product;

import java.util.List;

public interface FetchDAByArticleIdsResponse {
    void articlesResult(List<Product> results);
}
