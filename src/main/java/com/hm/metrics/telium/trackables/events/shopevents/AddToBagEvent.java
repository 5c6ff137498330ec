/*
 * Assembles the parameter map for an add-to-bag analytics event. Callers go through the Builder,
 * because the constructor is package-private. The constructor fixes the event type and id, takes
 * the event category from the origin's label and records the cart count. getTrackingParameters
 * then merges a fixed quantity, the event fields, the cart count and the optional Shop5 values
 * into a fresh map on each call.
 */
package com.hm.metrics.telium.trackables.events.shopevents;

import com.hm.metrics.telium.components.CartCountComponent;
import com.hm.metrics.telium.components.Shop5Component;
import com.hm.metrics.telium.components.simpleevent.EventComponent;
import com.hm.metrics.telium.trackables.events.TealiumEvent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This class represents an add to bag event
 *
 * @see CartCountComponent
 */
public class AddToBagEvent extends TealiumEvent {

    private static final String EVENT_TYPE = "add_to_bag";
    private static final String EVENT_ID = "Add item to shopping bag";

    private static final String UDO_KEY_EVENT_PRODUCT_QUANTITY = "event_product_quantity";

    private final EventComponent mEvent;
    private final CartCountComponent mCartCountComponent;
    private Shop5Component mShop5Component;

    /**
     * The origin must be non-null because its label is read here, so a Builder on which setOrigin
     * was never called fails in create().
     */
    AddToBagEvent(final Shop5Component shop5Component, final AddToBagOrigin origin,
                  final int cartCount) {
        super();

        mEvent = new EventComponent();
        mCartCountComponent = new CartCountComponent();

        mShop5Component = shop5Component;

        mEvent.setEventType(EVENT_TYPE);
        // The origin's label becomes the category; for example, Pdp gives "PDP" and ShoppingBag
        // gives "Shopping Bag".
        mEvent.setEventCategory(origin.toString());
        mEvent.setEventId(EVENT_ID);

        mCartCountComponent.setCartCount(cartCount);
    }

    @Override
    public Map<String, Object> getTrackingParameters() {
        // Later putAll calls overwrite earlier keys, so on a clash the Shop5 values win over the
        // cart count, and the cart count wins over the event fields.
        final Map<String, Object> params = new HashMap<>();
        // The quantity is always a one-element list holding "1", whatever the cart count.
        params.put(UDO_KEY_EVENT_PRODUCT_QUANTITY, Collections.singletonList("1"));

        //sets simple event parameters
        params.putAll(mEvent.getTrackingParameters());

        //sets cart count
        params.putAll(mCartCountComponent.getTrackingParameters());

        //sets SHOP5 values
        if (mShop5Component != null) {
            // Shop5 values are optional; a null component just leaves them out.
            params.putAll(mShop5Component.getTrackingParameters());
        }

        return params;
    }

    /**
     * Enumerates the possible origins of the add to bag event.
     */
    public enum AddToBagOrigin {
        ShoppingBag("Shopping Bag"), Pdp("PDP");

        private final String mOrigin;

        AddToBagOrigin(final String origin) {
            mOrigin = origin;
        }

        @Override
        public String toString() {
            return mOrigin;
        }
    }

    /**
     * Builder for AddToBagEvents.
     */
    public static class Builder {

        private Shop5Component mShop5Component;
        private AddToBagOrigin mOrigin;
        /**
         * Stays 0 if setCartCount is never called.
         */
        private int mCartCount;

        public Builder setShop5Component(final Shop5Component shop5Component) {
            mShop5Component = shop5Component;

            return this;
        }

        public Builder setOrigin(final AddToBagOrigin origin) {
            mOrigin = origin;

            return this;
        }

        public Builder setCartCount(final int cartCount) {
            mCartCount = cartCount;

            return this;
        }

        public AddToBagEvent create() {
            return new AddToBagEvent(mShop5Component, mOrigin, mCartCount);
        }
    }
}
