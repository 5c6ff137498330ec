/*
 * Parses campaign style strings: percentages to doubles, alignment names to TextAlignment, and
 * pixel strings to ints, each with its own fallback.
 */
package com.hm.features.inspiration.campaigns.scrollviewer.parsers.util;

import android.text.TextUtils;

import com.hm.features.inspiration.campaigns.scrollviewer.model.TextAlignment;
import com.hm.utils.DebugUtils;

public class CampaignParserUtil {

	public double parsePercentage(String text) {
		if (text != null) {
			// Only the percent sign is stripped, so "12.5%" gives 12.5, while "abc" or null give
			// 0.
			text = text.replace("%", "");

			try {
				return Double.parseDouble(text);
			}
			catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * Convert a text alignment string to a {@link TextAlignment}.
	 */
	public TextAlignment parseTextAlignment(String text) {
		switch (text) {
		case "left":
			return TextAlignment.LEFT;
		case "center":
			return TextAlignment.CENTER;
		case "right":
			return TextAlignment.RIGHT;
		default:
			return TextAlignment.LEFT;
		}
	}

	/**
	 * Convert a pixel string to an int, falling back to the given default.
	 */
	public int parsePixels(String text, int defaultPixels) {
		int pixels = defaultPixels;

		if (!TextUtils.isEmpty(text)) {
			// "24px" gives 24. "px" becomes empty and keeps the default, and "2.5px" fails
			// Integer.valueOf, is logged, and keeps the default.
			String pixelsText = text.replace("px", "");

			if (!TextUtils.isEmpty(pixelsText)) {
				try {
					pixels = Integer.valueOf(pixelsText);
				}
				catch (NumberFormatException e) {
					DebugUtils.error(e.getMessage(), e);
				}
			}
		}

		return pixels;
	}
}
