/*
 * Builds one flat tracking map from one of three inputs: a product, a promotion area with its
 * call-to-action target, or a promotion impression area. Every constructor creates all five parts
 * and then fills only the parts that its input relates to. getTrackingParameters merges every
 * part, in a fixed order, into a new map.
 */
package com.hm.metrics.telium.trackables.events.simpleevent;

import com.hm.cmscomponent.tealium.TrackableCtaModel;
import com.hm.features.store.products.Product;
import com.hm.metrics.telium.components.PromotionClickComponent;
import com.hm.metrics.telium.components.simpleevent.EventComponent;
import com.hm.metrics.telium.trackables.events.TealiumEvent;
import com.hm.metrics.telium.trackables.events.cms.PromotionAreaTrackable;
import com.hm.metrics.telium.trackables.events.cms.PromotionComponent;
import com.hm.metrics.telium.trackables.events.cms.PromotionImpAreaTrackable;
import com.hm.metrics.telium.trackables.events.cms.PromotionImpComponents;

import java.util.HashMap;
import java.util.Map;

public class PromotionClickEvent extends TealiumEvent {
    /**
     * Both promotion constructors use this event type. The product constructor uses the lower-case
     * product click type instead.
     */
    private static final String EVENT_TYPE = "PROMOTIONCLICK";
    private static final String EVENT_TYPE_PRODUCT_CLICK = "product_click";

    /**
     * Every constructor creates all five parts, so getTrackingParameters can merge them without
     * null checks.
     */
    private final EventComponent mEventComponent;
    private final PromotionComponent mPromotionComponent;
    private final PromotionImpComponents mPromotionImpComponents;
    private final PromotionClickComponent mPromotionClickComponent;
    private final ProductClickEvent mProductClickEvent;

    /**
     * Arrival change
     */
    public PromotionClickEvent(Product product) {
        mEventComponent = new EventComponent();
        mPromotionComponent = new PromotionComponent();
        mPromotionImpComponents = new PromotionImpComponents();
        mPromotionClickComponent = new PromotionClickComponent();
        mProductClickEvent = new ProductClickEvent();

        // Product data goes only into the product click part and the event type, so the promotion
        // parts stay unset.
        setComponents(product);
    }

    /**
     * Promotion area component click
     */
    public PromotionClickEvent(PromotionAreaTrackable promotionAreaTrackable, TrackableCtaModel trackableCtaModel) {
        mEventComponent = new EventComponent();
        mPromotionComponent = new PromotionComponent();
        mPromotionImpComponents = new PromotionImpComponents();
        mPromotionClickComponent = new PromotionClickComponent();
        mProductClickEvent = new ProductClickEvent();

        // Each promotion and target field is copied only when it is non-null, so a missing value
        // leaves its key unset. Both arguments must be non-null, or the getter calls throw
        // NullPointerException.
        mEventComponent.setEventType(EVENT_TYPE);
        if (promotionAreaTrackable.getPromotionName() != null) {
            mPromotionComponent.setPromotionName(promotionAreaTrackable.getPromotionName());
        }
        if (promotionAreaTrackable.getPromotionCreative() != null) {
            mPromotionComponent.setPromotionCreative(promotionAreaTrackable.getPromotionCreative());
        }
        if (promotionAreaTrackable.getPromotionId() != null) {
            mPromotionComponent.setPromotionId(promotionAreaTrackable.getPromotionId());
        }
        if (trackableCtaModel.getTargetPageId() != null) {
            mPromotionClickComponent.setPromotionPageId(trackableCtaModel.getTargetPageId());
        }
        if (trackableCtaModel.getTargetPageCategory() != null) {
            mPromotionClickComponent.setPromotionPageCategory(trackableCtaModel.getTargetPageCategory());
        }
        if (trackableCtaModel.getCountry() != null) {
            mPromotionClickComponent.setPromotionSessionMarket(trackableCtaModel.getCountry());
        }
    }

    /**
     * Promotion area component impression
     */
    public PromotionClickEvent(PromotionImpAreaTrackable promotionImpAreaTrackable) {
        mEventComponent = new EventComponent();
        mPromotionComponent = new PromotionComponent();
        mPromotionImpComponents = new PromotionImpComponents();
        mPromotionClickComponent = new PromotionClickComponent();
        mProductClickEvent = new ProductClickEvent();

        // Impressions reuse the promotion click event type but record only the name and ID, with
        // no creative and no target page data.
        setPromotionImpComponents(promotionImpAreaTrackable);
    }

    private void setComponents(Product product) {
        // The product name and code are stored even when null. The list name and position written
        // below are fixed values that do not come from the product.
        mEventComponent.setEventType(EVENT_TYPE_PRODUCT_CLICK);
        mProductClickEvent.setProductName(product.getName());
        mProductClickEvent.setProductId(product.getProductCode());
        //TODO: parse parent category from product. Example "New Arrivals"
        mProductClickEvent.setProductListName("New Arrivals");
        //TODO: add position calculation from main activity
        mProductClickEvent.setProductPosition("1");
    }

    /**
     * Applies the same null-guarded copying as the promotion area constructor, limited to the name
     * and ID.
     */
    private void setPromotionImpComponents(PromotionImpAreaTrackable promotionImpAreaTrackable) {
        mEventComponent.setEventType(EVENT_TYPE);

        if (promotionImpAreaTrackable.getPromotionName() != null) {
            mPromotionComponent.setPromotionName(promotionImpAreaTrackable.getPromotionName());
        }
        if (promotionImpAreaTrackable.getPromotionId() != null) {
            mPromotionComponent.setPromotionId(promotionImpAreaTrackable.getPromotionId());
        }
    }

    @Override
    public Map<String, Object> getTrackingParameters() {
        // Builds a fresh map on each call, so a caller can change it without touching the parts.
        // If two parts share a key, the part merged later wins, so the promotion click part has
        // the final say.
        Map<String, Object> params = new HashMap<>();
        params.putAll(mEventComponent.getTrackingParameters());
        params.putAll(mPromotionComponent.getTrackingParameters());
        params.putAll(mProductClickEvent.getTrackingParameters());
        params.putAll(mPromotionImpComponents.getTrackingParameters());
        params.putAll(mPromotionClickComponent.getTrackingParameters());
        return params;
    }
}
