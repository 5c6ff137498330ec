/*
 * Adds a campaign slide index to the page parameters, stored as an Integer rather than a string.
 */
package com.hm.metrics.telium.trackables.pageviews;

public class CampaignSlidePageView extends TealiumPageView {
    private static final String UDO_KEY_SLIDE_INDEX = "page_slide_index";

    public void setSlideIndex(int slideIndex) {
        mParams.put(UDO_KEY_SLIDE_INDEX, slideIndex);
    }

}
