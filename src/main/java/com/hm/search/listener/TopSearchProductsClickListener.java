/*
 * Callback for a click on a product, which receives that product.
 */
package com.hm.search.listener;

import com.hm.features.store.products.Product;

public interface TopSearchProductsClickListener {

    void onItemClick(Product mProduct);
}
