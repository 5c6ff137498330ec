/*
 * Merges the base page parameters with an optional Shop5Component part into one tracking map.
 */
package com.hm.metrics.telium.trackables.pageviews;

import com.hm.metrics.telium.components.Shop5Component;

import java.util.HashMap;
import java.util.Map;

public class Shop5PageView extends TealiumPageView {

    private Shop5Component shop5Component;

    public void setShop5Component(Shop5Component shop5Component) {
        this.shop5Component = shop5Component;
    }

    @Override
    public Map<String, Object> getTrackingParameters() {
        // Builds a fresh map per call. The component overwrites page keys that it shares and is
        // skipped when null.
        Map<String, Object> params = new HashMap<>();

        params.putAll(mParams);
        if (shop5Component != null) {
            params.putAll(shop5Component.getTrackingParameters());
        }
        return params;
    }

}
