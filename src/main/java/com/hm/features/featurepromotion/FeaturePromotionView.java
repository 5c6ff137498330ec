/*
 * Displays a single feature promotion as a row with a title, body text and image. onFinishInflate
 * looks up the child views, so setFeaturePromotion works only on an inflated instance, as
 * FeaturePromotionActivity uses it. Each part is hidden when its value is empty.
 */
package com.hm.features.featurepromotion;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.images.ImageLoader;
import com.hm.images.ResizableImageView;
import com.hm.utils.json.UrlUtil;

public class FeaturePromotionView extends LinearLayout {

	private TextView mFeaturePromotionTextTextView;
	private TextView mFeaturePromotionTitleTextView;
	private ResizableImageView mFeaturePromotionImageView;

	public FeaturePromotionView(final Context context) {
		super(context);
	}

	public FeaturePromotionView(final Context context, final AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mFeaturePromotionTextTextView = (TextView) findViewById(R.id.feature_promotion_text);
		mFeaturePromotionTitleTextView = (TextView) findViewById(R.id.feature_promotion_title);
		mFeaturePromotionImageView = (ResizableImageView) findViewById(R.id.feature_promotion_image);
	}

	/**
	 * Uses GONE so an empty part takes no space. A null or empty string hides the view, and any
	 * other value shows it.
	 */
	private void setVisibility(final String s, final View view) {
		if (TextUtils.isEmpty(s)) {
			view.setVisibility(GONE);
		} else {
			view.setVisibility(VISIBLE);
		}
	}

	public void setFeaturePromotion(final FeaturePromotion featurePromotion) {
		mFeaturePromotionTitleTextView.setText(featurePromotion.getTitle());
		setVisibility(featurePromotion.getTitle(), mFeaturePromotionTitleTextView);
		mFeaturePromotionTextTextView.setText(featurePromotion.getText());
		setVisibility(featurePromotion.getText(), mFeaturePromotionTextTextView);
		String imageLink = featurePromotion.getImageLink();
		// The image is requested only for a non-empty link, which is first turned into a full
		// image URL. An empty link triggers no load.
		if (!TextUtils.isEmpty(imageLink)) {
			String imageUrl = new UrlUtil().createImageUrl(getContext(), imageLink);
			ImageLoader.getInstance(getContext()).load(imageUrl)
			        .into(mFeaturePromotionImageView);
		}
		// Visibility is set on every bind, so a reused row that showed an image hides it when the
		// new link is empty.
		setVisibility(imageLink, mFeaturePromotionImageView);
	}
}
