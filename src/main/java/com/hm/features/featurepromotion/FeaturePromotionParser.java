/*
 * Turns the feature promotion service's JSON response into FeaturePromotion objects, which
 * FeaturePromotionTask reads after a successful request. handleJsonData walks the "features" array
 * and reads title, desc, code and the nested presentation url for each entry. Only entries that
 * isComplete accepts are appended to the list returned by getFeaturePromotions.
 */
package com.hm.features.featurepromotion;

import android.text.TextUtils;

import com.hm.scom.JsonHandler;
import com.hm.utils.json.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeaturePromotionParser implements JsonHandler {

	private final JSONUtils mJSONUtils = new JSONUtils();
	private final List<FeaturePromotion> mFeaturePromotions = new ArrayList<>();

	@Override
	public void handleJsonData(final String response)
	        throws JSONException {
		JSONObject data = new JSONObject(response);
		JSONArray features = mJSONUtils.getJSONArray(data, "features");
		for (int idx = 0; idx < features.length(); idx++) {
			JSONObject feature = mJSONUtils.getJSONObject(features, idx);
			String title = mJSONUtils.getString(feature, "title");
			String text = mJSONUtils.getString(feature, "desc");
			String id = mJSONUtils.getString(feature, "code");
			// Stays null when an entry has no presentation object, so isComplete then depends on
			// title and text alone.
			String imageLink = null;
			JSONObject presentation = mJSONUtils.getJSONObject(feature, "presentation");
			if (presentation != null) {
				imageLink = mJSONUtils.getString(presentation, "url");
			}
			if (isComplete(title, text, imageLink)) {
				FeaturePromotion featurePromotion = new FeaturePromotion();
				featurePromotion.setTitle(title);
				featurePromotion.setText(text);
				featurePromotion.setImageLink(imageLink);
				featurePromotion.setId(id);
				mFeaturePromotions.add(featurePromotion);
			}
		}
	}

	/**
	 * True when at least one of title, text or image link is non-empty, so an entry with only a
	 * title passes and one with all three null or empty is dropped. The id is not checked.
	 */
	private boolean isComplete(final String title, final String text,
	        final String imageLink) {
		return !TextUtils.isEmpty(title) || !TextUtils.isEmpty(text)
		        || !TextUtils.isEmpty(imageLink);
	}

	public List<FeaturePromotion> getFeaturePromotions() {
		// Returns the field itself, so callers share and can change the parser's list.
		return mFeaturePromotions;
	}
}
