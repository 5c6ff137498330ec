package com.hm.metrics.telium.trackables.events.shopevents;

import com.hm.metrics.telium.components.Shop5Component;
import com.hm.metrics.telium.components.simpleevent.EventComponent;
import com.hm.metrics.telium.trackables.events.TealiumEvent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This event is triggered each time the user changes the variant of a product in the shopping bag which contains
 * a size change.
 *
 * This event also contains details of the currently selected size.
 */
public class ChangeSizeBagEvent extends TealiumEvent {

    /**
     * The type and id values differ from ChangeColourBagEvent, while the category is the same.
     */
    private static final String EVENT_TYPE = "change_size";
    private static final String EVENT_CATEGORY = "Shopping bag";
    private static final String EVENT_ID = "Change size";

    private static final String UDO_KEY_EVENT_PRODUCT_SIZE_CODE = "event_product_size_code";

    private final EventComponent mEvent;
    private Shop5Component mShop5Component;
    private String mSize;

    /**
     * Creates instances of {@link ChangeSizeBagEvent}.
     *
     * @param shop5Component the shop5 component containing shop5 values.
     * @param sizeCode       the currently selected size.
     */
    public ChangeSizeBagEvent(final Shop5Component shop5Component, final String sizeCode) {
        mEvent = new EventComponent();
        mShop5Component = shop5Component;
        mSize = sizeCode;

        mEvent.setEventType(EVENT_TYPE);
        mEvent.setEventCategory(EVENT_CATEGORY);
        mEvent.setEventId(EVENT_ID);
    }

    @Override
    public Map<String, Object> getTrackingParameters() {
        final Map<String, Object> params = new HashMap<>();
        // The size is wrapped in a one-element list; a null size is sent as a list holding null.
        params.put(UDO_KEY_EVENT_PRODUCT_SIZE_CODE, Collections.singletonList(mSize));

        //sets simple event parameters
        params.putAll(mEvent.getTrackingParameters());

        //sets SHOP5 values
        if (mShop5Component != null) {
            // Merged last, so the shop5 values win on duplicate keys.
            params.putAll(mShop5Component.getTrackingParameters());
        }
        return params;
    }

}
