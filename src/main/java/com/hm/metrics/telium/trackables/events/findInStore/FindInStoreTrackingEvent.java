/*
 * Builds the parameter map for one find-in-store analytics event. The constructor stores the
 * product, castor id, event type and event id. The optional setters write variant, label, search
 * term and store ids straight into one shared map. getTrackingParameters adds the fixed fields to
 * that same map and returns it. Because both paths fill the same map, setters may be called before
 * or after getTrackingParameters, and a later call to it rewrites only the fixed keys.
 */
package com.hm.metrics.telium.trackables.events.findInStore;

import com.hm.features.store.products.Product;
import com.hm.features.storelocator.api.model.Store;
import com.hm.metrics.telium.trackables.events.TealiumEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindInStoreTrackingEvent extends TealiumEvent {

    public static final String KEY_EVENT_CATEGORY = "event_category";
    public static final String KEY_EVENT_TYPE = "event_type";
    public static final String KEY_EVENT_ID = "event_id";
    public static final String KEY_EVENT_LABEL = "event_label";
    public static final String KEY_PRODUCT_ID = "product_id";
    public static final String KEY_PRODUCT_ARTICLE_ID = "product_article_id";
    public static final String KEY_PRODUCT_VARIANT_ID = "product_variant_id";
    public static final String KEY_STORE_SEARCH_TERM = "store_search_term";
    public static final String KEY_STORE_ID = "store_id";
    public static final String KEY_PRODUCT_CASTOR_ID = "castor_id";

    /**
     * Mutable map written by both the setters and getTrackingParameters; it is package-visible
     * rather than private.
     */
    Map<String, Object> mParams;
    private Product mProduct;
    private String mCastorId;
    private String mEventType;
    private String mEventId;

    public FindInStoreTrackingEvent(final Product product, final String castorId, final String eventType, final String eventId) {
        mParams = new HashMap<>();
        mProduct = product;
        mCastorId = castorId;
        mEventType = eventType;
        mEventId = eventId;
    }

    /**
     * Re-puts the fixed keys on every call and returns the map itself, not a copy, so optional
     * entries set earlier stay in it. The product must be non-null because its codes are read
     * here.
     */
    @Override
    public Map<String, Object> getTrackingParameters() {
        mParams.put(KEY_EVENT_CATEGORY, "Store");
        mParams.put(KEY_PRODUCT_ID, mProduct.getProductCode());
        mParams.put(KEY_PRODUCT_ARTICLE_ID, mProduct.getArticleCode());
        mParams.put(KEY_PRODUCT_CASTOR_ID, mCastorId);
        mParams.put(KEY_EVENT_TYPE, mEventType);
        mParams.put(KEY_EVENT_ID, mEventId);

        return mParams;
    }

    /**
     * A null variant code leaves product_variant_id unset, or keeps whatever value it already had.
     */
    public void setVariantCode(final String variantCode) {
        if (variantCode != null) {
            mParams.put(KEY_PRODUCT_VARIANT_ID, variantCode);
        }
    }

    public void setEventLabelAndVariantId(final String eventLabel, final String variantCode) {
        mParams.put(KEY_EVENT_LABEL, eventLabel);
        if (variantCode != null) {
            mParams.put(KEY_PRODUCT_VARIANT_ID, variantCode);
        }
    }

    public void setSearchForStoresParameters(final String variantCode, final String searchTerm,
                                             final List<Store> stores) {
        if (variantCode != null) {
            mParams.put(KEY_PRODUCT_VARIANT_ID, variantCode);
        }
        // The search term is stored even when null, since HashMap accepts null values.
        mParams.put(KEY_STORE_SEARCH_TERM, searchTerm);
        mParams.put(KEY_STORE_ID, createStoreIdsList(stores));
    }

    /**
     * Joins store ids with " | " and no trailing separator: stores with ids A, B and C give "A | B
     * | C", and one store gives just its id. An empty list gives an empty string, and a null list
     * throws at stores.size().
     */
    private String createStoreIdsList(final List<Store> stores) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < stores.size(); i++) {
            result.append(stores.get(i).getStoreId());
            if (i != stores.size() - 1) {
                result.append(" | ");
            }
        }
        return result.toString();
    }
}
