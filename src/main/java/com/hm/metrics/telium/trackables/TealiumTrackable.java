package com.hm.metrics.telium.trackables;

import java.util.Map;

/**
 * Something that collects data for "Tracking calls" (event, page etc.) via a
 * TealiumTracker.
 */
public interface TealiumTrackable {

	/**
	 * Each call builds or exposes the key/value pairs that one tracking call sends.
	 */
	Map<String, Object> getTrackingParameters();
}
