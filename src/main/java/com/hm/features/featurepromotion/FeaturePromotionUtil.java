/*
 * Reads the feature promotions switch from the app properties.
 */
package com.hm.features.featurepromotion;

import android.content.Context;

import com.hm.R;
import com.hm.app.HMProperties;

public class FeaturePromotionUtil {

	public static boolean isFeaturePromotionEnabled(final Context context) {
		boolean enabled;
		final String isEnabled = HMProperties.getProperty(context,
		        context.getString(R.string.property_feature_promotions_enabled));
		// A missing property counts as disabled; otherwise only the text "true", in any letter
		// case, enables it.
		if (isEnabled != null) {
			enabled = Boolean.valueOf(isEnabled);
		} else {
			enabled = false;
		}
		return enabled;
	}
}
