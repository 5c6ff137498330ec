package com.hm.metrics.telium.trackables.events;

import com.hm.metrics.telium.webview.WebViewJsonConverter;
import com.hm.utils.DebugUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event created on JavaScript side of webview page and is notified to native
 * counter part.
 */
public class WebViewEvent extends TealiumEvent {
	/**
	 * Stays null until setUtagData converts successfully, so getTrackingParameters can return
	 * null.
	 */
	private Map<String, Object> mParams;

	@Override
	public Map<String, Object> getTrackingParameters() {
		return mParams;
	}

	/**
	 * Set utag data
	 * @param data JSONObject containing key/values
	 */
	public void setUtagData(JSONObject data) {
		try {
			// On a conversion failure the warning is logged and the previous map is kept
			// unchanged.
			mParams = WebViewJsonConverter.jsonToMap(data);
		} catch (JSONException e) {
			DebugUtils.warn("Failed to convert utag jsondata to map", e);
		}
	}
}
