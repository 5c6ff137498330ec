/*
 * Collects promotion click details; each setter wraps its one string in an immutable
 * single-element list under its own key, and a repeated call replaces the earlier value.
 */
package com.hm.metrics.telium.components;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PromotionClickComponent implements TealiumTrackableComponent {
    private static final String UDO_KEY_PROMOTION_PAGE_ID = "promotion_page_id";
    private static final String UDO_KEY_PROMOTION_PAGE_CATEGORY = "promotion_page_category";
    private static final String UDO_KEY_PROMOTION_SESSION_MARKET = "promotion_session_market";

    private final Map<String, Object> mParams = new HashMap<>();

    public void setPromotionPageId(String promotionPageId) {
        // A null id still gives a one-element list that holds null, not an absent key.
        mParams.put(UDO_KEY_PROMOTION_PAGE_ID, Collections.singletonList(promotionPageId));
    }

    public void setPromotionPageCategory(String promotionPageCategory) {
        mParams.put(UDO_KEY_PROMOTION_PAGE_CATEGORY, Collections.singletonList(promotionPageCategory));
    }

    public void setPromotionSessionMarket(String promotionSessionMarket) {
        mParams.put(UDO_KEY_PROMOTION_SESSION_MARKET, Collections.singletonList(promotionSessionMarket));
    }

    @Override
    public Map<String, Object> getTrackingParameters() {
        // Returns the internal map itself, so callers see later setter changes, and edits made to
        // it change this component's state.
        return mParams;
    }
}
