/*
 * Container model for a CMS API component that holds a list of mobile entrance teasers. getType
 * always reports it as the MobileEntrancesContainer component type, so callers can pick it out
 * among other CmsApiComponent results.
 */
package com.hm.cms.component.mobileentrance.model;

import com.hm.cms.component.CmsApiComponent;

import java.util.List;

public class MobileEntrancesContainerModel implements CmsApiComponent {

    /**
     * Kept exactly as assigned through setTeasers; it may be null until then, and toString prints
     * it as-is.
     */
    private List<MobileEntrancesTeaserModel> teasers;

    public List<MobileEntrancesTeaserModel> getTeasers() {
        return teasers;
    }

    public void setTeasers(List<MobileEntrancesTeaserModel> teasers) {
        this.teasers = teasers;
    }

    @Override
    public String toString() {
        return "MobileEntrancesContainerModel{" +
                "teasers=" + teasers +
                '}';
    }

    @Override
    public ApiComponentType getType() {
        return ApiComponentType.MobileEntrancesContainer;
    }
}
