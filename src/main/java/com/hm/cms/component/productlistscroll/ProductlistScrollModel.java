/*
 * API component that carries a campaign id and its article codes. The article list starts as an
 * empty list rather than null.
 */
package com.hm.cms.component.productlistscroll;

import com.hm.cms.component.CmsApiComponent;

import java.util.ArrayList;
import java.util.List;

public class ProductlistScrollModel implements CmsApiComponent {

    private String campaignId;
    private List<String> articleCodes= new ArrayList<>();

    public List<String> getArticles() {
        return articleCodes;
    }
    public String getCampaignId() {
        return campaignId;
    }

    @Override
    public ApiComponentType getType() {
        return ApiComponentType.CampaignProductList;
    }

}
