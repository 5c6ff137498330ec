package com.hm.metrics.telium.trackables.events.shopevents;

import com.hm.metrics.telium.components.CartCountComponent;
import com.hm.metrics.telium.components.Shop5Component;
import com.hm.metrics.telium.components.simpleevent.EventComponent;
import com.hm.metrics.telium.trackables.events.TealiumEvent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This event is triggered each time the user removes a product from the shopping bag.
 *
 * @see CartCountComponent
 */
public class RemoveItemFromBagEvent extends TealiumEvent {

    private static final String EVENT_TYPE = "remove_from_bag";
    private static final String EVENT_CATEGORY = "Shopping bag";
    private static final String EVENT_ID = "Remove item from shopping bag";

    private static final String UDO_KEY_EVENT_PRODUCT_QUANTITY = "event_product_quantity";

    /**
     * Unlike ReduceItemQuantityBagEvent, the reported quantity is whatever the caller passes.
     */
    private int mVariantQuantity;
    private final EventComponent mEvent;
    private final CartCountComponent mCartCountComponent;
    private Shop5Component mShop5Component;

    /**
     * Use this constructor through the {@link Builder}.
     *
     * @param shop5Component  the shop5 component containing shop5 values.
     * @param variantQuantity the variant's quantity being removed.
     * @param cartCount       the number of items in the shopping bag.
     */
    RemoveItemFromBagEvent(final Shop5Component shop5Component, final int variantQuantity, final int cartCount) {
        // Overwritten by the variantQuantity argument a few lines below.
        mVariantQuantity = 1;
        mEvent = new EventComponent();
        mCartCountComponent = new CartCountComponent();
        mShop5Component = shop5Component;
        mVariantQuantity = variantQuantity;

        mEvent.setEventType(EVENT_TYPE);
        mEvent.setEventCategory(EVENT_CATEGORY);
        mEvent.setEventId(EVENT_ID);

        mCartCountComponent.setCartCount(cartCount);
    }

    @Override
    public Map<String, Object> getTrackingParameters() {
        final Map<String, Object> params = new HashMap<>();
        // Sent as a string inside a one-element list, e.g. a quantity of 3 becomes ["3"].
        params.put(UDO_KEY_EVENT_PRODUCT_QUANTITY, Collections.singletonList(String.valueOf(mVariantQuantity)));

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
     * Builder to create instances of {@link RemoveItemFromBagEvent}.
     */
    public static class Builder {

        private Shop5Component mShop5Component;
        private int mCartCount;
        private int mVariantQuantity;

        public Builder setShop5Component(final Shop5Component shop5Component) {
            mShop5Component = shop5Component;

            return this;
        }

        public Builder setCartCount(final int cartCount) {
            mCartCount = cartCount;

            return this;
        }

        public Builder setVariantQuantity(final int variantQuantity) {
            mVariantQuantity = variantQuantity;

            return this;
        }

        /**
         * Any quantity or count that was never set is passed as 0, so a full removal with no
         * quantity set reports "0".
         */
        public  RemoveItemFromBagEvent create() {
            return new RemoveItemFromBagEvent(mShop5Component, mVariantQuantity, mCartCount);
        }
    }
}
