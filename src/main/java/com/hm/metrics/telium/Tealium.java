package com.hm.metrics.telium;

import com.hm.metrics.telium.trackables.events.TealiumEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tealium {

    /**
     * Calling Tealium events in the app is done in a compact form. It looks
     * like this:
     * <ul>
     * <li>Event.EVENT_NAME.track();</li>
     * <li>Event.EVENT_NAME.withParam("key", VALUE).track();</li>
     * </ul>
     * The entries that we want to track with any given event have to be added
     * in this enum. Multiple params can be added to each by chaining them to
     * the event with .withParam(key, value). The displayed
     * examples will lead to the following content being tracked:
     * <ul>
     * <li>event_type:EVENT-TYPE</li>
     * <li>event_type:EVENT-TYPE</li>
     * <li>EVENT-KEY:EVENT-VALUE</li>
     * </ul>
     */
    public enum Event {
        CLICK_DOWNLOAD_APP("click_download_app"),

        CLICK_OPEN_MOBILE_VERSION("click_open_mobile_version"),

        CLICK_ON_SOCIAL("click_on_social"),

        SORTING_CHANGED("sorting_changed"),

        FILTER_CHANGED("filter_changed"),

        PDP_FULL_SCREEN("product_detail_full_screen"),

        DELETED_ITEM_FROM_ORDER("deleted_item_from_order"),

        ADD_TO_BAG_WITHOUT_SIZE("add_to_bag_without_size"),

        APP_LAUNCH_EVENT("APP_LAUNCH_EVENT"),

        MARKET_SELECTED("change_market"),

        CART_REACTIVATION("cart_reactivation"),

        LOGOUT("logout"),

        CHANGED_NR_ITEMS("changed_nr_items"),

        IMAGE_SWAP("image_swap"),

        SOLD_OUT("sold_out"),

        CUSTOMER_SERVICE_LINKS("CUSTOMER_SERVICE_SEARCH_LINK"),

        LOGIN("CHECKOUT_LOGIN"),

        UGC_OVERLAY_PRODUCT_CLICK("product_click"),

        PDP_UGC_OVERLAY_VIEW("INTERNAL_PROD_VIEWS"),

        OVERLAY("OVERLAY_VIEW"),

        GET_THE_LOOK("open_get_the_look"),

        CLICK_REMOVE_FROM_FAVOURITES("remove_from_favorites"),

        CLICK_ADD_TO_FAVOURITES("add_to_favorites");

        private String mEventType;

        /**
         * Enum constants are single shared instances, so these params belong to the event type,
         * not to one call. Values set stay only until the next track() of the same constant, which
         * sends and then clears them.
         */
        private final Map<String, Object> mParams = new HashMap<>();

        Event(String eventType) {
            mEventType = eventType;

        }

        /**
         * Get the Event type of given Event
         */
        private String getEventType() {
            return mEventType;
        }

        /**
         * Returns the same constant so calls can be chained; this changes shared state.
         */
        public Event withParam(String parameterName, String parameterValue) {
            mParams.put(parameterName, parameterValue);
            return this;
        }

        public Event withParam(String parameterName, int parameterValue) {
            // Ints are stored as strings, so 3 is tracked as "3".
            mParams.put(parameterName, String.valueOf(parameterValue));
            return this;
        }

        public Event withParam(String parameterName, List<String> parameterValue) {
            mParams.put(parameterName, parameterValue);
            return this;
        }

        /**
         * Track this event. This will result in an actual entry in the Tealium
         * Suite.
         */
        public void track() {
            // Written last, so a param named "event_type" is always replaced by the enum's own
            // type.
            mParams.put("event_type", getEventType());
            final Map<String, Object> params = new HashMap<>(mParams);
            mParams.clear();
            TealiumUtil.trackEvent(new TealiumEvent() {
                @Override
                public Map<String, Object> getTrackingParameters() {
                    // Hands over a copy taken for this call, so debug keys that trackEvent adds
                    // do not stay on the constant.
                    return params;
                }
            });

        }

    }
}
