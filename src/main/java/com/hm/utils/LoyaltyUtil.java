/*
 * Trims and parses the points string: " 250 " gives 250, while "12.5" or a value past
 * Integer.MAX_VALUE gives 0.
 */
package com.hm.utils;

/**
 * Conversions for the club's loyalty values, which the app keeps as the strings the server sent.
 */
public class LoyaltyUtil {

	/** A points string as a number; nothing stored, or no number, counts as 0 points. */
	public static int pointsToInt(String points) {
		if (points == null) {
			return 0;
		}
		try {
			return Integer.parseInt(points.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
