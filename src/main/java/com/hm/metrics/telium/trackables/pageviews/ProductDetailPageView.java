/*
 * Combines the base page fields and the product campaign ID with an optional product part and a
 * virtual category part, producing one map for a product detail page.
 */
package com.hm.metrics.telium.trackables.pageviews;

import com.hm.metrics.telium.components.ProductComponent;
import com.hm.metrics.telium.components.VirtualCategory;
import com.hm.metrics.telium.components.VirtualCategoryComponent;

import java.util.HashMap;
import java.util.Map;

public class ProductDetailPageView extends TealiumPageView {

    private static final String UDO_KEY_PRODUCT_CAMPAIGN_ID = "product_campaign_id";

    /**
     * Optional: it is left out of the output while null.
     */
    private ProductComponent productComponent;
    private final VirtualCategoryComponent mVirtualCategoryComponent = new VirtualCategoryComponent();

    public void setProductCampaignId(String productCampaignId) {
        mParams.put(UDO_KEY_PRODUCT_CAMPAIGN_ID, productCampaignId);
    }

    public void setProductComponent(ProductComponent productComponent) {
        this.productComponent = productComponent;
    }

    public void setVirtualCategory(VirtualCategory virtualCategory) {
        mVirtualCategoryComponent.setVirtualCategory(virtualCategory);
    }

    @Override
    public Map<String, Object> getTrackingParameters() {
        // Builds a new map on each call: own parameters first, then the product part, then the
        // virtual category part, so later parts overwrite shared keys. The virtual category part
        // is always merged.
        Map<String, Object> params = new HashMap<>();

        params.putAll(mParams);
        if (productComponent != null) {
            params.putAll(productComponent.getTrackingParameters());
        }
        params.putAll(mVirtualCategoryComponent.getTrackingParameters());
        return params;

    }

}
