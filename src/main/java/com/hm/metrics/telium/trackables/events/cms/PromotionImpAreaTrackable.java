package com.hm.metrics.telium.trackables.events.cms;

import java.util.List;

/**
 * Items of such a tracakble will be send by promotion_imp_area_visible event.
 */
public interface PromotionImpAreaTrackable extends PromotionResetTrackable {
	void setAreaVisibleTracked();

	boolean isAreaVisibleTracked();

	/**
	 * Name and id are single strings here, while creatives and imp names are lists.
	 */
	String getPromotionName();

	String getPromotionId();

	List<String> getPromotionCreative();

	List<String> getImpNames();

}
