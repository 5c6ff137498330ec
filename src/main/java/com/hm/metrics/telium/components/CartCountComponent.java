/*
 * Holds the cart item count under cart_count and returns the same map on each call, so later
 * setCartCount calls overwrite the value.
 */
package com.hm.metrics.telium.components;

import java.util.HashMap;
import java.util.Map;

public class CartCountComponent implements TealiumTrackableComponent {
    private static final String UDO_KEY_CART_COUNT = "cart_count";

    private final Map<String, Object> mParams = new HashMap<>();

    public void setCartCount(int cartCount) {
        mParams.put(UDO_KEY_CART_COUNT, cartCount);
    }

    @Override
    public Map<String, Object> getTrackingParameters() {
        return mParams;
    }
}
