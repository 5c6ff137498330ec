/*
 * Stores caller-supplied lists of promotion names, ids and creatives and returns the same backing
 * map, so a key appears only after its setter has run.
 */
package com.hm.metrics.telium.components;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PromotionComponent implements TealiumTrackableComponent {

    public static final String UDO_KEY_PROMOTION_NAME = "promotion_name";
    public static final String UDO_KEY_PROMOTION_ID = "promotion_id";
    public static final String UDO_KEY_PROMOTION_CREATIVE = "promotion_creative";

    private final Map<String, Object> mTrackingParameters = new HashMap<>();

    /**
     * The list is kept by reference; changes the caller makes to it afterwards show up in the
     * tracking parameters.
     */
    public void setPromotionName(List<String> promotionNames) {
        mTrackingParameters.put(UDO_KEY_PROMOTION_NAME, promotionNames);
    }

    public void setPromotionId(List<String> promotionIds) {
        mTrackingParameters.put(UDO_KEY_PROMOTION_ID, promotionIds);
    }

    public void setPromotionCreative(List<String> promotionCreatives) {
        mTrackingParameters.put(UDO_KEY_PROMOTION_CREATIVE, promotionCreatives);
    }

    @Override
    public Map<String, Object> getTrackingParameters() {
        return mTrackingParameters;
    }
}
