/*
 * An empty CMS component: it holds no data and only reports its fixed component type, so the page
 * knows where to place the navigation.
 */
package com.hm.cms.component.productnavigation;

import com.hm.cms.component.CmsApiComponent;

/**
 * Marks the place of the department navigation on a CMS page ("productNavigation"); its buttons
 * come from the page's refinement, not from the component.
 */
public class ProductNavigation implements CmsApiComponent {

    @Override
    public ApiComponentType getType() {
        return ApiComponentType.ProductNavigation;
    }
}
