/*
 * Builds an image-area impression event from a PromotionImpAreaTrackable model and a list name.
 * The constructor fills an event component with a fixed type, category and id, a
 * PromotionComponent with the single name and id, and PromotionImpComponents with per-creative
 * lists. getTrackingParameters merges the three maps into a fresh one on each call.
 */
package com.hm.metrics.telium.trackables.events.cms;

import com.hm.metrics.telium.components.simpleevent.EventComponent;
import com.hm.metrics.telium.trackables.events.TealiumEvent;
import com.hm.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * When an img areas becomes shown
 */
public class PromotionImpAreaVisibleEvent extends TealiumEvent {

    private static final String EVENT_TYPE_AREA_VISIBLE = "INTERNAL_PROD_VIEWS";
    private static final String EVENT_CATEGORY = "Internal Promotions";
    private static final String EVENT_ID = "view";

    private EventComponent mEventComponent = new EventComponent();
    private PromotionComponent mPromotionComponent = new PromotionComponent();
    private PromotionImpComponents mPromotionImpComponents = new PromotionImpComponents();

    /**
     * @param model
     */
    public PromotionImpAreaVisibleEvent(final PromotionImpAreaTrackable model, final String listName) {
        mEventComponent.setEventType(EVENT_TYPE_AREA_VISIBLE);
        mEventComponent.setEventCategory(EVENT_CATEGORY);
        mEventComponent.setEventId(EVENT_ID);

        if (model.getPromotionName() != null) {
            mPromotionComponent.setPromotionName(model.getPromotionName());
        }
        if (model.getPromotionId() != null) {
            mPromotionComponent.setPromotionId(model.getPromotionId());
        }
        if (model.getPromotionCreative() != null) {
            mPromotionImpComponents.setImpId(model.getPromotionCreative());
            // One copy of listName per creative, so this list lines up with imp_id; three
            // creatives and list name L give [L, L, L].
            mPromotionImpComponents.setImpListName(Collections.nCopies(model.getPromotionCreative().size(), listName));
        }
        if (model.getPromotionCreative() != null) {
            final List<String> creatives = model.getPromotionCreative();

            List<String> positions = new ArrayList<>();
            // Positions are 1-based strings in creative order: three creatives give ["1", "2",
            // "3"], and an empty creative list gives an empty position list.
            if (!CollectionUtil.isEmpty(creatives)) {
                int i = 0;
                for (String creative : creatives) {
                    positions.add(String.valueOf(++i));
                }
            }
            mPromotionImpComponents.setImpPosition(positions);
        }

        // Image names are taken as given, independent of the creative list.
        if (model.getImpNames() != null) {
            mPromotionImpComponents.setImpName(model.getImpNames());
        }
    }

    @Override
    public Map<String, Object> getTrackingParameters() {
        final Map<String, Object> allParams = new HashMap<>();
        // On a key shared by components, putAll order lets the later map win.
        allParams.putAll(mEventComponent.getTrackingParameters());
        allParams.putAll(mPromotionComponent.getTrackingParameters());
        allParams.putAll(mPromotionImpComponents.getTrackingParameters());
        return allParams;
    }
}
