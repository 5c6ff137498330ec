package com.hm.metrics.telium.trackables.events.cms;

/**
 * Simply contains flags for within trackable scope data to reset for tracking.
 */
public interface PromotionResetTrackable {
	/**
	 * Clears the tracked flags so the area's events can be sent again.
	 */
	void resetTrackable();
}
