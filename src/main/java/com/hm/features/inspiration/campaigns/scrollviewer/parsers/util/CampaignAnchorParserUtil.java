/*
 * Converts position strings from campaign JSON into HorizontalAnchor and VerticalAnchor values
 * using exact, case-sensitive matches, with "center" valid on both axes.
 */
package com.hm.features.inspiration.campaigns.scrollviewer.parsers.util;

import com.hm.features.inspiration.campaigns.scrollviewer.model.overlay.base.HorizontalAnchor;
import com.hm.features.inspiration.campaigns.scrollviewer.model.overlay.base.VerticalAnchor;

public class CampaignAnchorParserUtil {

	private static final String ANCHOR_RIGHT = "right";

	private static final String ANCHOR_LEFT = "left";

	private static final String ANCHOR_BOTTOM = "bottom";

	private static final String ANCHOR_TOP = "top";

	private static final String ANCHOR_CENTER = "center";

	public CampaignAnchorParserUtil() {
	}

	/**
	 * Parse the horizontal position, defaulting to left.
	 * 
	 * @param anchor
	 *            the anchor string
	 */
	public HorizontalAnchor parseHorizontalAnchor(String anchor) {
		// Unknown non-null strings such as "Left" or "middle" become LEFT. A null anchor is not
		// covered by the default, because switching on a null String throws NullPointerException.
		switch (anchor) {
		case ANCHOR_LEFT:
			return HorizontalAnchor.LEFT;
		case ANCHOR_CENTER:
			return HorizontalAnchor.CENTER;
		case ANCHOR_RIGHT:
			return HorizontalAnchor.RIGHT;
		default:
			return HorizontalAnchor.LEFT;
		}
	}

	/**
	 * Parse the vertical position, defaulting to top.
	 * 
	 * @param anchor
	 *            the anchor string
	 */
	public VerticalAnchor parseVerticalAnchor(String anchor) {
		// The same rule applies vertically: "bottom" gives BOTTOM, and anything unrecognised gives
		// TOP.
		switch (anchor) {
		case ANCHOR_TOP:
			return VerticalAnchor.TOP;
		case ANCHOR_CENTER:
			return VerticalAnchor.CENTER;
		case ANCHOR_BOTTOM:
			return VerticalAnchor.BOTTOM;
		default:
			return VerticalAnchor.TOP;
		}
	}

}
