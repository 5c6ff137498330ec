/*
 * Fetches feature promotions from the web service and passes on those not yet shown. The
 * constructor builds a GET request bound to a FeaturePromotionParser, and enqueue sends it with
 * this object as the response callback. onResponse filters the parsed list through
 * FeaturePromotionStorage before calling the caller's Callback. abort cancels the pending request.
 */
package com.hm.features.featurepromotion;

import android.content.Context;

import com.hm.scom.HmRequest;
import com.hm.scom.HmResponse;
import com.hm.scom.WebService;

import java.util.ArrayList;
import java.util.List;

public class FeaturePromotionTask implements com.hm.scom.Callback {

	private final FeaturePromotionParser parser = new FeaturePromotionParser();
	private Context mContext;
	private final HmRequest mHmRequest;
	private final Callback mCallback;

	public FeaturePromotionTask(final Context context, final Callback callback) {
		mContext = context;
		mCallback = callback;
		mHmRequest = new HmRequest.Builder(context).get()
		        .service(WebService.Service.FEATURE_PROMOTION).parser(parser).create();
	}

	public void enqueue() {
		mHmRequest.enqueue(this);
	}

	public void abort() {
		mHmRequest.cancel();
	}

	@Override
	public void onResponse(final HmResponse response) {
		// On a failed response the list stays empty, so the callback still runs, with an empty
		// list.
		List<FeaturePromotion> featurePromotions = new ArrayList<>();
		if (response.isSuccess()) {
			List<FeaturePromotion> remoteFeaturePromotions = parser.getFeaturePromotions();
			featurePromotions = remoteFeaturePromotions;
		}

		mCallback.onCompleted(FeaturePromotionStorage
		        .excludeAlreadyPromotedFeaturePromotions(mContext, featurePromotions));
	}

	/**
	 * Receives the promotions left after filtering; the list may be empty but is never null.
	 */
	public interface Callback {
		void onCompleted(List<FeaturePromotion> featurePromotions);
	}
}
