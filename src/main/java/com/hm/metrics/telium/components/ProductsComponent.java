/*
 * Carries product id and name lists, stored by reference as given, and copies both into a new map
 * on each getTrackingParameters call.
 */
package com.hm.metrics.telium.components;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductsComponent implements TealiumTrackableComponent {
    private static final String UDO_KEY_PRODUCT_ID = "product_id";
    private static final String UDO_KEY_PRODUCT_NAME = "product_name";

    private List<String> mProductIds;
    private List<String> mProductNames;

    @Override
    public Map<String, Object> getTrackingParameters() {
        Map<String, Object> params = new HashMap<>();
        // A list that was never set is still put as null, so both keys are always present.
        params.put(UDO_KEY_PRODUCT_ID, mProductIds);
        params.put(UDO_KEY_PRODUCT_NAME, mProductNames);
        return params;
    }

    public void setProductIds(List<String> productIds) {
        mProductIds = productIds;
    }

    public void setProductNames(List<String> productNames) {
        mProductNames = productNames;
    }
}
