package com.hm.metrics.telium.trackables.events.cms;

import java.util.List;

/**
 * Trackable element of an image area reset interface.
 */
public interface PromotionImpInteractionTrackable extends PromotionResetTrackable {
	/**
	 * Same flag contract as PromotionInteractionTrackable, but name and id are single strings.
	 */
	void setAreaShownByUserInteraction();

	boolean isAreaShownByUserInteraction();

	String getPromotionName();

	String getPromotionId();

	List<String> getPromotionCreative();
}
