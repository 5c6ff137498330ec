package com.hm.metrics.telium.trackables.events.cms;

import com.hm.metrics.telium.components.TealiumTrackableComponent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Generic cms cta data component
 */
public class PromotionComponent implements TealiumTrackableComponent {

	private static final String UDO_KEY_PROMOTION_NAME = "promotion_name";
	private static final String UDO_KEY_PROMOTION_ID = "promotion_id";
	private static final String UDO_KEY_PROMOTION_CREATIVE = "promotion_creative";

	/**
	 * Each key holds either a single String or a List, depending on which overload was called
	 * last.
	 */
	private final Map<String, Object> mParams = new HashMap<>();

	public void setPromotionName(final String promotionName) {
		mParams.put(UDO_KEY_PROMOTION_NAME, promotionName);
	}

	public void setPromotionId(final String promotionId) {
		mParams.put(UDO_KEY_PROMOTION_ID, promotionId);
	}

	/**
	 * promotion name can be an array, but only when it is in one to one
	 * relation with promotion_id
	 *
	 * @param promotionName
	 */
	public void setPromotionName(final List<String> promotionName) {
		// Name and id lists must line up entry by entry, so the same index refers to one
		// promotion.
		mParams.put(UDO_KEY_PROMOTION_NAME, promotionName);
	}

	/**
	 * promotion id can be an array, but only when it is in one to one
	 * relation with promotion_name
	 *
	 * @param promotionId
	 */
	public void setPromotionId(final List<String> promotionId) {
		mParams.put(UDO_KEY_PROMOTION_ID, promotionId);
	}

	public void setPromotionCreative(final List<String> promotionCreative) {
		// Creatives are only stored as a list; there is no single-string overload.
		mParams.put(UDO_KEY_PROMOTION_CREATIVE, promotionCreative);
	}

	@Override
	public Map<String, Object> getTrackingParameters() {
		return mParams;
	}
}
