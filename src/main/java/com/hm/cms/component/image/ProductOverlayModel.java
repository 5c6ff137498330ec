/*
 * Supplies the label text and product list that ProductOverlay shows when it opens.
 */
package com.hm.cms.component.image;

import com.hm.features.store.products.Product;

import java.util.List;

public interface ProductOverlayModel {
    String getViewProductsText();
    List<Product> getProducts();
}
