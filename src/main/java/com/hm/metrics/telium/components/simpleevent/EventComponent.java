/*
 * Stores event fields in a map keyed by the public KEY_ constants and exposes that same map as its
 * tracking parameters.
 */
package com.hm.metrics.telium.components.simpleevent;

import com.hm.metrics.telium.components.TealiumTrackableComponent;

import java.util.HashMap;
import java.util.Map;

/**
 * Simple event component of mainly three strings.
 */
public class EventComponent implements TealiumTrackableComponent {

	public static final String KEY_CUSTOMER_TYPE = "customer_type";
	public static final String KEY_EVENT_TYPE = "event_type";
	public static final String KEY_EVENT_ID = "event_id";
	public static final String KEY_EVENT_LABEL = "event_label";
	public static final String KEY_EVENT_CATEGORY = "event_category";

	/**
	 * Shared with callers through getTrackingParameters; HashMap accepts null, so a setter given
	 * null stores a null entry under its key.
	 */
	private final Map<String, Object> mParams = new HashMap<>();

	/**
	 * @param customerType
	 */
	public void setCustomerType(final String customerType) {
		mParams.put(KEY_CUSTOMER_TYPE, customerType);
	}

	/**
	 * @param eventType
	 */
	public void setEventType(final String eventType) {
		mParams.put(KEY_EVENT_TYPE, eventType);
	}

	public String getEventType() {
		// Returns null until setEventType is called; the cast holds because within this class only
		// setEventType writes this key.
		return (String) mParams.get(KEY_EVENT_TYPE);
	}

	/**
	 * @param eventId
	 */
	public void setEventId(final String eventId) {
		mParams.put(KEY_EVENT_ID, eventId);
	}

	/**
	 * @param eventCategory
	 */
	public void setEventCategory(final String eventCategory) {
		mParams.put(KEY_EVENT_CATEGORY, eventCategory);
	}


	@Override
	public Map<String, Object> getTrackingParameters() {
		return mParams;
	}
}
