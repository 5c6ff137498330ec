/*
 * Turns find-in-store user actions into analytics events. A helper is created with a product and a
 * castor id. Each track method builds a new FindInStoreTrackingEvent from a fixed event type and
 * event id pair, fills the optional label, variant or search fields, and passes it to
 * TealiumUtil.trackEvent. The two button methods take the product as an argument, while every
 * other method uses the product given to the constructor. Nothing in the helper changes after
 * construction, so the track methods can be called in any order.
 */
package com.hm.metrics.telium.trackables.events.findInStore;

import com.hm.features.store.products.Product;
import com.hm.features.storelocator.api.model.Store;
import com.hm.metrics.telium.TealiumUtil;

import java.util.List;

public class FindInStoreTrackingHelper {

    /**
     * Values sent under event_type. SEARCH_FOR_STORES is used by both search methods, which differ
     * only in their event id.
     */
    public static final String EVENT_TYPE_FIND_IN_STORE_ENABLED = "FIND_IN_STORE_ENABLED";
    public static final String EVENT_TYPE_CLICK_FIND_IN_STORE = "CLICK_FIND_IN_STORE";
    public static final String EVENT_TYPE_ERROR_MESSAGES = "ERROR_MESSAGES_SEARCH_STORES";
    public static final String EVENT_TYPE_CLICK_ON_BUY_NOW = "CLICK_ON_BUY_NOW";
    public static final String EVENT_TYPE_STORE_EXPANDED = "STORE_EXPANDED";
    public static final String EVENT_TYPE_CLICK_ON_STORE_PAGE = "CLICK_ON_STORE_PAGE";
    public static final String EVENT_TYPE_CLICK_ON_DIRECTIONS = "CLICK_ON_DIRECTIONS";
    public static final String EVENT_TYPE_SEARCH_FOR_STORES = "SEARCH_FOR_STORES";
    public static final String EVENT_TYPE_CLICK_ON_CUSTOMER_SERVICE =
            "CLICK_ON_CUSTOMER_SERVICE";
    /**
     * Values sent under event_id. The button-status event uses none of these and sends the
     * availability flag instead.
     */
    public static final String EVENT_ID_FIND_IN_STORE = "Find in store";
    public static final String EVENT_ID_ERROR_MESSAGES = "Error messages";
    public static final String EVENT_ID_CLICK_ON_BUY_NOW = "Click on buy now";
    public static final String EVENT_ID_STORE_INFO = "Store info";
    public static final String EVENT_ID_STORE_PAGE = "Store Page";
    public static final String EVENT_ID_DIRECTIONS = "Directions";
    public static final String EVENT_ID_SEARCH_STORES = "Search Stores";
    public static final String EVENT_ID_SEARCH_OTHER_SIZES = "Search other sizes";
    public static final String EVENT_ID_CUSTOMER_SERVICE = "Customer service";
    private Product mProduct;
    private String mCastorId;

    public FindInStoreTrackingHelper(final Product product, final String castorId) {
        mProduct = product;
        mCastorId = castorId;
    }

    /**
     * Sends nothing when the product or its current article is null. The event id is the in-store
     * availability in upper case, so an available article gives "TRUE" and an unavailable one
     * gives "FALSE".
     */
    public void trackFindInStoreButtonStatus(final Product product) {
        if ((product != null) && (product.getCurrentArticle() != null)) {
            Boolean isFindInStoreEnabled = product.getCurrentArticle().isAvailableInStore();
            FindInStoreTrackingEvent findInStoreEvent =
                    new FindInStoreTrackingEvent(product, mCastorId, EVENT_TYPE_FIND_IN_STORE_ENABLED,
                            isFindInStoreEnabled.toString().toUpperCase());

            TealiumUtil.trackEvent(findInStoreEvent);
        }
    }

    /**
     * Uses the product passed in rather than the one held by the helper. A null variant code
     * leaves product_variant_id out of the event.
     */
    public void trackFindInStoreButtonClick(final Product product, final String variantCode) {
        FindInStoreTrackingEvent findInStoreEvent =
                new FindInStoreTrackingEvent(product, mCastorId, EVENT_TYPE_CLICK_FIND_IN_STORE,
                        EVENT_ID_FIND_IN_STORE);
        findInStoreEvent.setVariantCode(variantCode);

        TealiumUtil.trackEvent(findInStoreEvent);
    }

    /**
     * The label is stored even if null, while the variant id is added only when it is non-null.
     */
    public void trackErrorMessage(final String eventLabel, final String variantCode) {
        FindInStoreTrackingEvent errorMessagesEvent =
                new FindInStoreTrackingEvent(mProduct, mCastorId, EVENT_TYPE_ERROR_MESSAGES,
                        EVENT_ID_ERROR_MESSAGES);
        errorMessagesEvent.setEventLabelAndVariantId(eventLabel, variantCode);

        TealiumUtil.trackEvent(errorMessagesEvent);
    }

    /**
     * No label is sent for this event, and a null variant code leaves product_variant_id out.
     */
    public void trackBuyOnlineClickEvent(final String variantCode) {
        FindInStoreTrackingEvent buyOnlineEvent =
                new FindInStoreTrackingEvent(mProduct, mCastorId, EVENT_TYPE_CLICK_ON_BUY_NOW,
                        EVENT_ID_CLICK_ON_BUY_NOW);
        buyOnlineEvent.setVariantCode(variantCode);

        TealiumUtil.trackEvent(buyOnlineEvent);
    }

    /**
     * The store-expanded, store-page, directions and customer-service methods share this shape:
     * the same label and variant handling, with only the event type and id changing.
     */
    public void trackStoreExpanded(final String eventLabel, final String variantCode) {
        FindInStoreTrackingEvent storeInfoEvent =
                new FindInStoreTrackingEvent(mProduct, mCastorId, EVENT_TYPE_STORE_EXPANDED,
                        EVENT_ID_STORE_INFO);
        storeInfoEvent.setEventLabelAndVariantId(eventLabel, variantCode);

        TealiumUtil.trackEvent(storeInfoEvent);
    }

    public void trackStorePageOpened(final String eventLabel, final String variantCode) {
        FindInStoreTrackingEvent storePageEvent =
                new FindInStoreTrackingEvent(mProduct, mCastorId, EVENT_TYPE_CLICK_ON_STORE_PAGE,
                        EVENT_ID_STORE_PAGE);
        storePageEvent.setEventLabelAndVariantId(eventLabel, variantCode);

        TealiumUtil.trackEvent(storePageEvent);
    }

    public void trackDirectionsOpened(final String eventLabel, final String variantCode) {
        FindInStoreTrackingEvent directionsEvent =
                new FindInStoreTrackingEvent(mProduct, mCastorId, EVENT_TYPE_CLICK_ON_DIRECTIONS,
                        EVENT_ID_DIRECTIONS);
        directionsEvent.setEventLabelAndVariantId(eventLabel, variantCode);

        TealiumUtil.trackEvent(directionsEvent);
    }

    /**
     * The store list must be non-null, because every store's id is joined into the store_id value.
     * For example, stores A and B give "A | B".
     */
    public void trackSuccessfulSearchResultSearchStores(final List<Store> stores,
                                                        final String variantCode,
                                                        final String searchTerm) {
        FindInStoreTrackingEvent successfulSearchResultEvent =
                new FindInStoreTrackingEvent(mProduct, mCastorId, FindInStoreTrackingHelper.EVENT_TYPE_SEARCH_FOR_STORES,
                        FindInStoreTrackingHelper.EVENT_ID_SEARCH_STORES);
        successfulSearchResultEvent.setSearchForStoresParameters(variantCode, searchTerm, stores);

        TealiumUtil.trackEvent(successfulSearchResultEvent);
    }

    /**
     * Sends the same type and parameters as the store search above. Only the "Search other sizes"
     * event id separates the two in the sent data.
     */
    public void trackSuccessfulSearchResultOtherSizes(final List<Store> stores,
                                                      final String variantCode,
                                                      final String searchTerm) {
        FindInStoreTrackingEvent successfulSearchResultEvent =
                new FindInStoreTrackingEvent(mProduct, mCastorId,
                        FindInStoreTrackingHelper.EVENT_TYPE_SEARCH_FOR_STORES,
                        FindInStoreTrackingHelper.EVENT_ID_SEARCH_OTHER_SIZES);
        successfulSearchResultEvent.setSearchForStoresParameters(variantCode, searchTerm, stores);

        TealiumUtil.trackEvent(successfulSearchResultEvent);
    }

    public void trackCustomerServiceClicked(final String eventLabel, final String variantCode) {
        FindInStoreTrackingEvent customerServiceEvent =
                new FindInStoreTrackingEvent(mProduct, mCastorId,
                        EVENT_TYPE_CLICK_ON_CUSTOMER_SERVICE, EVENT_ID_CUSTOMER_SERVICE);
        customerServiceEvent.setEventLabelAndVariantId(eventLabel, variantCode);

        TealiumUtil.trackEvent(customerServiceEvent);
    }
}
