/*
 * Remembers the ids of feature promotions already shown, in a private SharedPreferences file, so
 * they are not offered again. FeaturePromotionActivity adds ids after displaying promotions, and
 * FeaturePromotionTask filters fetched promotions against the stored set.
 */
package com.hm.features.featurepromotion;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FeaturePromotionStorage {

	private static final String STORAGE = "feature_promotion_storage";
	private static final String SHOWN_PROMOTIONS = "promotions";

	private static SharedPreferences getStorage(final Context context) {
		return context.getApplicationContext().getSharedPreferences(STORAGE,
		        Context.MODE_PRIVATE);
	}

	public static void saveFeaturePromotionAsPromoted(final Context context,
	        final Set<String> featurePromotions) {
		final SharedPreferences storage = getStorage(context);
		// The set returned by getStringSet must not be modified, so it is copied before merging.
		// New ids are added to those already stored, never replacing them.
		final Set<String> remoteFeatureIds = new HashSet<>(storage.getStringSet(
		        SHOWN_PROMOTIONS, new HashSet<String>()));
		remoteFeatureIds.addAll(featurePromotions);
		// apply writes to disk asynchronously, but later reads from the same preferences see the
		// new set at once.
		storage.edit().putStringSet(SHOWN_PROMOTIONS, remoteFeatureIds).apply();
	}

	public static List<FeaturePromotion> excludeAlreadyPromotedFeaturePromotions(
	        final Context context, final List<FeaturePromotion> featurePromotions) {
		final List<FeaturePromotion> excludedAlreadyPromoted = new ArrayList<>();
		final Set<String> alreadyPromotedFeatures = getStorage(context).getStringSet(
		        SHOWN_PROMOTIONS, new HashSet<String>());
		for (FeaturePromotion featurePromotion : featurePromotions) {
			// Keeps a promotion only when its id is not stored, in input order; an empty store
			// keeps every promotion.
			if (!alreadyPromotedFeatures.contains(featurePromotion.getId())) {
				excludedAlreadyPromoted.add(featurePromotion);
			}
		}
		return excludedAlreadyPromoted;
	}
}
