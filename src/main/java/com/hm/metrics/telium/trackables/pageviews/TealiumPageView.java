/*
 * Base page view that keeps the page ID, the category and subclass fields in one shared map.
 * Subclasses write to that map and mostly merge it into their own output.
 */
package com.hm.metrics.telium.trackables.pageviews;

import com.hm.metrics.telium.trackables.TealiumTrackable;

import java.util.HashMap;
import java.util.Map;

public class TealiumPageView implements TealiumTrackable {

    private static final String UDO_KEY_PAGE_ID = "page_id";
    private static final String UDO_KEY_PAGE_CATEGORY = "page_category";

    protected Map<String, Object> mParams = new HashMap<>();

    @Override
    public Map<String, Object> getTrackingParameters() {
        // Returns the live map, so a caller sees later setter calls.
        return mParams;
    }

    public void setPageId(String pageId) {
        mParams.put(UDO_KEY_PAGE_ID, pageId);
    }

    public String getPageId(){
        return (String) mParams.get(UDO_KEY_PAGE_ID);
    }

    public void setPageCategory(String pageCategory) {
        mParams.put(UDO_KEY_PAGE_CATEGORY, pageCategory);
    }

    /**
     * Appends the extra text only when it is non-null: "Shop" with "Sale" gives "ShopSale", and
     * "Shop" with null gives "Shop".
     */
    public static String addExtraStringToTrackingParameterContent(String originalString, String extraString) {
        if (extraString != null) {
            originalString = originalString + extraString;
        }
        return originalString;
    }
}
