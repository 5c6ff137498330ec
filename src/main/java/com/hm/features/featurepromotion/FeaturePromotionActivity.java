/*
 * Shows the feature promotions passed in through the launching intent, then records their ids as
 * promoted. onCreate sets up the close button and hands the intent's parcelable list to
 * setFeaturePromotions. That method adds one FeaturePromotionView per item to the container,
 * tracks a page view and saves the ids through FeaturePromotionStorage. FeaturePromotionTask then
 * uses the saved ids to filter those promotions out of later fetches.
 */
package com.hm.features.featurepromotion;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.serverlog.ServerLogger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FeaturePromotionActivity extends HMActivity
        implements TealiumPage {

	/**
	 * Intent key for a parcelable array list whose items must be FeaturePromotion instances,
	 * because setFeaturePromotions casts each one.
	 */
	public static final String EXTRA_FEATURE_PROMOTIONS = "feature.promotions";
	private View mFeaturePromotionsView;
	private LinearLayout mFeaturePromotionsContainerView;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feature_promotions_view);

		mFeaturePromotionsView = findViewById(R.id.feature_promotions_views);
		findViewById(R.id.feature_promotions_close)
		        .setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(final View v) {
				        finish();
				        // Passing 0 for both animations closes the screen with no transition.
				        overridePendingTransition(0, 0);
			        }
		        });

		mFeaturePromotionsContainerView = (LinearLayout) findViewById(R.id.feature_promotions_views_container);

		setFeaturePromotions(getIntent().<Parcelable> getParcelableArrayListExtra(
		        EXTRA_FEATURE_PROMOTIONS));

	}

	public void trackPageView() {
		TealiumPageView pageView = new TealiumPageView();
		pageView.setPageCategory("INFO");
		pageView.setPageId("Feature promotions");
		TealiumUtil.trackPageView(pageView);
	}

	private void setFeaturePromotions(final List<Parcelable> featurePromotions) {
		// A missing or empty list is logged as an error and the activity closes at once, so no
		// page view is tracked and nothing is stored.
		if ((featurePromotions == null) || featurePromotions.isEmpty()) {
			ServerLogger
			        .getLogger(getClass())
			        .error(this,
			                "HMCOM-35621: Feature promotion activity started without any feature promotions");
			finish();
			return;
		}

		trackPageView();

		mFeaturePromotionsContainerView.removeAllViews();
		LayoutInflater layoutInflater = getLayoutInflater();

		// Collects ids as a set, so a promotion that appears twice in the list is stored once.
		Set<String> shownFeaturePromotions = new HashSet<>();
		for (Parcelable parcelable : featurePromotions) {
			FeaturePromotion featurePromotion = (FeaturePromotion) parcelable;
			// Inflating with attachToRoot false gives the row layout params from the container
			// without adding it; addView below then adds it exactly once.
			FeaturePromotionView featurePromotionView = (FeaturePromotionView) layoutInflater
			        .inflate(R.layout.feature_promotion_view,
			                mFeaturePromotionsContainerView, false);
			featurePromotionView.setFeaturePromotion(featurePromotion);
			mFeaturePromotionsContainerView.addView(featurePromotionView);
			shownFeaturePromotions.add(featurePromotion.getId());
		}

		// Saving these ids makes FeaturePromotionTask skip the same promotions on later fetches.
		FeaturePromotionStorage.saveFeaturePromotionAsPromoted(this,
		        shownFeaturePromotions);

		// The outer view is made visible only after every row has been added.
		mFeaturePromotionsView.setVisibility(View.VISIBLE);
	}
}
