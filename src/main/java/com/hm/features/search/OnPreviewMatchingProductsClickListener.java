/*
 * Callback for a click on one product in the search preview's matching-products list.
 */
package com.hm.features.search;

import com.hm.features.store.products.Product;

public interface OnPreviewMatchingProductsClickListener {
    void onItemClick(Product products);
}
