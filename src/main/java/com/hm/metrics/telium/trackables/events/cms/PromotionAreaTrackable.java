package com.hm.metrics.telium.trackables.events.cms;

import java.util.List;

/**
 * Items of such a trackable will be send by promotion_area_visible event.
 */
public interface PromotionAreaTrackable extends PromotionResetTrackable {
	/**
	 * Flag pair lets callers send the area-visible event only once per area until it is reset.
	 */
	void setAreaVisibleTracked();

	boolean isAreaVisibleTracked();

	/**
	 * Name, creative and id lists are passed on unchanged as list values.
	 */
	List<String> getPromotionName();

	List<String> getPromotionCreative();

	List<String> getPromotionId();
}
