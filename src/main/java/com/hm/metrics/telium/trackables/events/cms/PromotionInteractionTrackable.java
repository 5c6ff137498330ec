/*
 * Model contract read by PromotionAreaVisibleEvent, which checks isAreaShownByUserInteraction to
 * choose the click event type.
 */
package com.hm.metrics.telium.trackables.events.cms;

import java.util.List;

/**
 * Interface for promotion interaction events.
 */
public interface PromotionInteractionTrackable extends PromotionResetTrackable {
	void setAreaShownByUserInteraction();

	boolean isAreaShownByUserInteraction();

	List<String> getPromotionName();

	List<String> getPromotionCreative();

	List<String> getPromotionId();
}
