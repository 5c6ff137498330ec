/*
 * Builds one promotion visibility event from a PromotionAreaTrackable model. The constructor fills
 * the event and promotion components once, and getTrackingParameters merges their maps into a
 * fresh map on each call. The event type tells whether the area became visible through user
 * interaction.
 */
package com.hm.metrics.telium.trackables.events.cms;

import com.hm.metrics.telium.components.PromotionPositionComponent;
import com.hm.metrics.telium.components.simpleevent.EventComponent;
import com.hm.metrics.telium.trackables.events.TealiumEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Trackable event with cms data of a specific cms area, that can be scrolled
 * past, etc..
 */
public class PromotionAreaVisibleEvent extends TealiumEvent {


	private static final String EVENT_TYPE_AREA_VISIBLE = "area visible";
	private static final String EVENT_TYPE_AREA_VISIBLE_CLICK = "area visible click";
	private static final String EVENT_CATEGORY = "Internal Promotions";
	private static final String EVENT_ID = "view";

	private EventComponent mEventComponent = new EventComponent();
	/**
	 * The fully qualified name selects the PromotionComponent of the components package, not the
	 * same-named class in this package.
	 */
	private com.hm.metrics.telium.components.PromotionComponent mPromotionComponent = new com.hm.metrics.telium.components.PromotionComponent();
	private PromotionPositionComponent mPromotionPositionComponent = new PromotionPositionComponent();

	/**
	 * If the area visible has been caused by an interaction
	 *
	 * @param model
	 */
	public PromotionAreaVisibleEvent(final PromotionAreaTrackable model) {
		mEventComponent.setEventType(EVENT_TYPE_AREA_VISIBLE);
		// The click type overwrites the default only when the model also implements
		// PromotionInteractionTrackable and reports a user interaction; otherwise the type stays
		// "area visible".
		if (model instanceof PromotionInteractionTrackable) {
			if (((PromotionInteractionTrackable) model).isAreaShownByUserInteraction()) {
				mEventComponent.setEventType(EVENT_TYPE_AREA_VISIBLE_CLICK);
			}
		}
		mEventComponent.setEventCategory(EVENT_CATEGORY);
		mEventComponent.setEventId(EVENT_ID);

		// Null lists are skipped, so their keys are absent from the event rather than mapped to
		// null.
		if (model.getPromotionName() != null) {
			mPromotionComponent.setPromotionName(model.getPromotionName());
		}
		if (model.getPromotionCreative() != null) {
			mPromotionComponent.setPromotionCreative(model.getPromotionCreative());
		}
		if (model.getPromotionId() != null) {
			mPromotionComponent.setPromotionId(model.getPromotionId());
		}
	}

	@Override
	public Map<String, Object> getTrackingParameters() {
		// Built anew on each call; with putAll order, a later component's value wins on a shared
		// key.
		Map<String, Object> allParams = new HashMap<>();
		allParams.putAll(mEventComponent.getTrackingParameters());
		allParams.putAll(mPromotionComponent.getTrackingParameters());

		final Map<String, Object> positionParams = mPromotionPositionComponent.getTrackingParameters();
		// With no position data, the params from createEmptyParams are merged in instead.
		if (positionParams.isEmpty()) {
			allParams.putAll(PromotionPositionComponent.createEmptyParams());
		} else {
			allParams.putAll(positionParams);
		}

		return allParams;
	}
}
