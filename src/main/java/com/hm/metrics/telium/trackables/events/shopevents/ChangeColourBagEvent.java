package com.hm.metrics.telium.trackables.events.shopevents;

import com.hm.metrics.telium.components.Shop5Component;
import com.hm.metrics.telium.components.simpleevent.EventComponent;
import com.hm.metrics.telium.trackables.events.TealiumEvent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This event is triggered each time the user changes the variant of a product in the shopping bag which contains
 * a colour change.
 */
public class ChangeColourBagEvent extends TealiumEvent {

    /**
     * The category is fixed at "Shopping bag", as in the other bag change events.
     */
    private static final String EVENT_TYPE = "change_color";
    private static final String EVENT_CATEGORY = "Shopping bag";
    private static final String EVENT_ID = "Change color";

    private static final String UDO_KEY_EVENT_PRODUCT_COLOR_CODE = "event_product_color_code";
    private static final String UDO_KEY_EVENT_PRODUCT_COLOR_LETTER = "event_product_color_letter";
    private static final String UDO_KEY_EVENT_PRODUCT_PRICE = "event_product_price";

    private final EventComponent mEvent;
    private Shop5Component mShop5Component;
    private String mColourLetter;
    private String mColourCode;
    private String mPrice;

    /**
     * Creates instances of {@link ChangeColourBagEvent}.
     *
     * @param shop5Component the shop5 component containing shop5 values.
     * @param colourLetter   the selected colour's letter.
     * @param colourCode     the selected colour's code.
     * @param price          the calculated variant price.
     */
    public ChangeColourBagEvent(final Shop5Component shop5Component, final String colourLetter,
                                final String colourCode, final String price) {
        // The values are stored as given; null strings end up as single-element lists holding
        // null.
        mEvent = new EventComponent();
        mShop5Component = shop5Component;
        mColourLetter = colourLetter;
        mColourCode = colourCode;
        mPrice = price;

        mEvent.setEventType(EVENT_TYPE);
        mEvent.setEventCategory(EVENT_CATEGORY);
        mEvent.setEventId(EVENT_ID);
    }

    @Override
    public Map<String, Object> getTrackingParameters() {
        final Map<String, Object> params = new HashMap<>();
        // Each value is wrapped in a one-element list, the same shape the other bag events use for
        // product values.
        params.put(UDO_KEY_EVENT_PRODUCT_COLOR_LETTER, Collections.singletonList(mColourLetter));
        params.put(UDO_KEY_EVENT_PRODUCT_COLOR_CODE, Collections.singletonList(mColourCode));
        params.put(UDO_KEY_EVENT_PRODUCT_PRICE, Collections.singletonList(mPrice));

        //sets simple event parameters
        params.putAll(mEvent.getTrackingParameters());

        //sets SHOP5 values
        if (mShop5Component != null) {
            // The shop5 values are merged last and replace any earlier key with the same name.
            params.putAll(mShop5Component.getTrackingParameters());
        }
        return params;
    }


}
