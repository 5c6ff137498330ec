/*
 * Tracks a promotion's position as a one-element list, with the int boxed as an Integer.
 */
package com.hm.metrics.telium.components;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PromotionPositionComponent implements TealiumTrackableComponent {

    private final static String UDO_KEY_PROMOTION_POSITION = "promotion_position";
    private final Map<String, Object> mParams = new HashMap<>();

    public void setPosition(int position) {
        mParams.put(UDO_KEY_PROMOTION_POSITION, Collections.singletonList(position));
    }

    @Override
    public Map<String, Object> getTrackingParameters() {
        return mParams;
    }

    /**
     * Builds a new map whose position key holds a list with one empty string; it does not read or
     * change any instance's state.
     */
    public static Map<String, Object> createEmptyParams() {
        final Map<String, Object> params = new HashMap<>();
        params.put(UDO_KEY_PROMOTION_POSITION, Collections.singletonList(""));

        return params;
    }
}
