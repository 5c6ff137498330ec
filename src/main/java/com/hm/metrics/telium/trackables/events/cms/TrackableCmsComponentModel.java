package com.hm.metrics.telium.trackables.events.cms;

import java.util.List;

/*
 * Model of what a cms part hast as tracked data.
 */
public interface TrackableCmsComponentModel {

	/**
	 * Unlike the trackable interfaces, the visible flag here takes an explicit value, so it can
	 * also be cleared.
	 */
	void setAreaVisibleTracked(boolean visible);

	boolean isAreaVisibleTracked();

	boolean isAreaShownByUserInteraction();

	List<String> getPromotionName();

	List<String> getPromotionCreative();

	List<String> getPromotionId();

}
