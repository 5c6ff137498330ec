/*
 * Stores one virtual category name under product_virtual_category in a map that
 * getTrackingParameters returns directly.
 */
package com.hm.metrics.telium.components;

import java.util.HashMap;
import java.util.Map;

public class VirtualCategoryComponent implements TealiumTrackableComponent {

    private final static String UDO_KEY_VIRTUAL_CATEGORY = "product_virtual_category";
    private final Map<String, Object> mParams = new HashMap<>();

    public void setVirtualCategory(VirtualCategory virtualCategory) {
        // Null is ignored, so an earlier category stays in place instead of being cleared.
        if (virtualCategory == null) {
            return;
        }
        mParams.put(UDO_KEY_VIRTUAL_CATEGORY, virtualCategory.getCategoryName());
    }

    @Override
    public Map<String, Object> getTrackingParameters() {
        return mParams;
    }
}
