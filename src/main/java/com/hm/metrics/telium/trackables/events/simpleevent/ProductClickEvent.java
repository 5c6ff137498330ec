/*
 * Collects the details of a product click into one map under fixed keys. Each setter overwrites
 * its own key, and tracking reads the map.
 */
package com.hm.metrics.telium.trackables.events.simpleevent;

import com.hm.metrics.telium.components.TealiumTrackableComponent;

import java.util.HashMap;
import java.util.Map;

public class ProductClickEvent implements TealiumTrackableComponent {

    public static final String KEY_PRODUCT_LIST_NAME = "product_list_name";
    public static final String KEY_PRODUCT_ID = "product_id";
    public static final String KEY_PRODUCT_NAME = "product_name";
    public static final String KEY_PRODUCT_POSITION = "product_position";
    /**
     * A key is missing until its setter runs. A setter called with null stores null under its key.
     */
    private final Map<String, Object> mParams = new HashMap<>();

    public void setProductListName(String productListName) {
        mParams.put(KEY_PRODUCT_LIST_NAME, productListName);
    }

    public void setProductId(String productId) {
        mParams.put(KEY_PRODUCT_ID, productId);
    }

    public void setProductName(String productName) {
        mParams.put(KEY_PRODUCT_NAME, productName);
    }

    public void setProductPosition(String productPosition) {
        mParams.put(KEY_PRODUCT_POSITION, productPosition);
    }

    @Override
    public Map<String, Object> getTrackingParameters() {
        // Returns the live map, not a copy, so later setter calls change a map that a caller
        // already holds.
        return mParams;
    }
}
