/*
 * FindInStoreActivity implements this. It turns the four store events and onNoStoresReturned into
 * tracking calls tagged with the variant code, and it turns the first updateProductImage call into
 * the automatic nearby search.
 */
package com.hm.features.findinstore;

import com.hm.features.storelocator.StoreLocatorView;

/**
 * The find-in-store screen as its view model and the store list see it: a store locator view that
 * also shows the product looked for and reports what the user does with the stores found.
 */
public interface FindInStoreView extends StoreLocatorView {

    void updateProductImage(String primaryImageUrl, String secondaryImageUrl);

    void onStorePageOpened(String storeId);

    void onDirectionsOpened(String storeId);

    void onStoreExpanded(String storeId);

    void onBuyOnlineClicked();

    void resetSelectedSize();

    /**
     * True when the product is sold without sizes (one size only).
     */
    boolean isProductSizeNoSize();

    void onNoStoresReturned(String message);
}
