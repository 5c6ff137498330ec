/*
 * Builds tracking parameters for a single product. The id and name are each wrapped in a
 * one-element list and held by an inner ProductsComponent, while categories and UGC flags pile up
 * in lists on every setter call. getTrackingParameters merges the inner component's keys with
 * category, view type and the UGC flags, when there are any, into a new map.
 */
package com.hm.metrics.telium.components;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductComponent implements TealiumTrackableComponent {
    private static final String UDO_KEY_PRODUCT_VIEW_TYPE = "product_view_type";
    private static final String UDO_KEY_PRODUCT_CATEGORY = "product_category";
    private static final String UDO_KEY_PRODUCT_UGC = "product_ugc";

    private ProductsComponent mProductsComponent = new ProductsComponent();
    private List<String> mProductCategories = new ArrayList<>();
    private List<String> mProductHasUgcs = new ArrayList<>();
    private String mProductViewType;

    @Override
    public Map<String, Object> getTrackingParameters() {
        Map<String, Object> params = new HashMap<>();
        params.putAll(mProductsComponent.getTrackingParameters());
        params.put(UDO_KEY_PRODUCT_CATEGORY, mProductCategories);
        params.put(UDO_KEY_PRODUCT_VIEW_TYPE, mProductViewType);

        // While no flag has been added, the UGC key is left out of the map, not sent as an empty
        // list.
        if (!mProductHasUgcs.isEmpty()) {
            params.put(UDO_KEY_PRODUCT_UGC, mProductHasUgcs);
        }
        return params;
    }

    public void setProductId(String productId) {
        List<String> ids = new ArrayList<>();
        ids.add(productId);
        mProductsComponent.setProductIds(ids);
    }

    public void setProductName(String productName) {
        List<String> names = new ArrayList<>();
        names.add(productName);
        mProductsComponent.setProductNames(names);
    }

    /**
     * Appends instead of replacing, so two calls give a two-element category list.
     */
    public void setProductCategory(String productCategory) {
        mProductCategories.add(productCategory);
    }

    public void setProductViewType(String type) {
        mProductViewType = type;
    }

    /**
     * A null flag is skipped; true is stored as "TRUE" and false as "FALSE".
     */
    public void setProductHasUgcs(Boolean hasUgc) {
        if(hasUgc!=null)
            mProductHasUgcs.add(Boolean.toString(hasUgc).toUpperCase());
    }
}
