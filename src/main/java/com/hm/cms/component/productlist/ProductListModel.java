/*
 * Holds a product-list API component: category strings, plus the message, hint and link texts used
 * when a listing has no hits. No field is assigned inside this class, so each getter returns
 * whatever the field holds, which is null by default.
 */
package com.hm.cms.component.productlist;

import com.hm.cms.component.CmsApiComponent;

public class ProductListModel implements CmsApiComponent {

    private String categories;
    private String newArrivalsCategory;
    private String departmentCategory;
    private String noHitsMessage;
    private String noHitsHint;
    private String departmentLinkText;
    private String newArrivalsLinkText;

    @Override
    public ApiComponentType getType() {
        return ApiComponentType.ProductListModel;
    }

    public String getCategories() {
        return categories;
    }

    public String getNewArrivalsCategory() {
        return newArrivalsCategory;
    }

    public String getDepartmentCategory() {
        return departmentCategory;
    }

    public String getNoHitsMessage() {
        return noHitsMessage;
    }

    public String getNoHitsHint() {
        return noHitsHint;
    }

    public String getDepartmentLinkText() {
        return departmentLinkText;
    }

    public String getNewArrivalsLinkText() {
        return newArrivalsLinkText;
    }
}
