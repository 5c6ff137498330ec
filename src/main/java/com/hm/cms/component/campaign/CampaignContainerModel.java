/*
 * Model of a campaign container component: it reports the CampaignContainer type and holds a
 * mutable, initially empty list of child components.
 */
package com.hm.cms.component.campaign;

import com.hm.cms.component.CmsApiComponent;

import java.util.ArrayList;
import java.util.List;

public class CampaignContainerModel implements CmsApiComponent {
    private List<CmsApiComponent> content = new ArrayList<>();

    public List<CmsApiComponent> getContent() {
        return content;
    }

    @Override
    public ApiComponentType getType() {
        return ApiComponentType.CampaignContainer;
    }
}
