package com.hm.metrics.telium.trackables.events.shopevents;

import com.hm.metrics.telium.components.CartCountComponent;
import com.hm.metrics.telium.components.Shop5Component;
import com.hm.metrics.telium.components.simpleevent.EventComponent;
import com.hm.metrics.telium.trackables.events.TealiumEvent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This event is triggered each time the user reduces the quantity of a product in the shopping bag.
 *
 * @see CartCountComponent
 */
public class ReduceItemQuantityBagEvent extends TealiumEvent {

    /**
     * The type, category and id are identical to RemoveItemFromBagEvent; only the quantity value
     * tells a reduce from a full removal.
     */
    private static final String EVENT_TYPE = "remove_from_bag";
    private static final String EVENT_CATEGORY = "Shopping bag";
    private static final String EVENT_ID = "Remove item from shopping bag";

    private static final String UDO_KEY_EVENT_PRODUCT_QUANTITY = "event_product_quantity";

    private final EventComponent mEvent;
    private final CartCountComponent mCartCountComponent;
    private Shop5Component mShop5Component;

    /**
     * Use this constructor through the {@link Builder}.
     *
     * @param shop5Component the shop5 component containing shop5 values.
     * @param cartCount      the number of items in the shopping bag.
     */
    ReduceItemQuantityBagEvent(final Shop5Component shop5Component, final int cartCount) {
        // Package-private constructor; callers use the Builder.
        mEvent = new EventComponent();
        mCartCountComponent = new CartCountComponent();
        mShop5Component = shop5Component;

        mEvent.setEventType(EVENT_TYPE);
        mEvent.setEventCategory(EVENT_CATEGORY);
        mEvent.setEventId(EVENT_ID);

        // The count is stored as passed, with no range check.
        mCartCountComponent.setCartCount(cartCount);
    }

    @Override
    public Map<String, Object> getTrackingParameters() {
        final Map<String, Object> params = new HashMap<>();
        // A reduction always reports a quantity of one.
        params.put(UDO_KEY_EVENT_PRODUCT_QUANTITY, Collections.singletonList("1"));

        //sets simple event parameters
        params.putAll(mEvent.getTrackingParameters());

        //sets cart count
        params.putAll(mCartCountComponent.getTrackingParameters());

        //sets SHOP5 values
        if (mShop5Component != null) {
            // Merged last, so the shop5 values win on duplicate keys.
            params.putAll(mShop5Component.getTrackingParameters());
        }

        return params;
    }

    /**
     * Builder to create instances of {@link ReduceItemQuantityBagEvent}.
     */
    public static class Builder {

        private Shop5Component mShop5Component;
        private int mCartCount;

        public Builder setShop5Component(final Shop5Component shop5Component) {
            mShop5Component = shop5Component;

            return this;
        }

        public Builder setCartCount(final int cartCount) {
            mCartCount = cartCount;

            return this;
        }

        /**
         * An unset cart count is sent as 0, and an unset shop5 component is skipped.
         */
        public ReduceItemQuantityBagEvent create() {
            return new ReduceItemQuantityBagEvent(mShop5Component, mCartCount);
        }
    }

}
