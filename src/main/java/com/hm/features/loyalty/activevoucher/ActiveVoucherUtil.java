/*
 * Keeps a single process-wide active voucher in a static field. activateVoucher replaces it and
 * clearActiveVoucher drops it. getVoucherExpirationTimeMillis reads the validity window from a
 * backend property, and ActiveVoucher uses that window for its countdown.
 */
package com.hm.features.loyalty.activevoucher;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.hm.R;
import com.hm.app.HMProperties;
import com.hm.features.loyalty.offer.LoyaltyOfferItem;
import com.hm.utils.DebugUtils;

import java.util.Locale;

public class ActiveVoucherUtil {

	private static ActiveVoucher sActiveVoucher;

	public static ActiveVoucher getActiveVoucher() {
		return sActiveVoucher;
	}

	public static void clearActiveVoucher() {
		if (sActiveVoucher != null) {
			// Detaching the offer item makes any view still holding the old instance see it as
			// expired, because hasExpired returns true for a null item.
			sActiveVoucher.setLoyaltyOfferItem(null);
		}

		sActiveVoucher = null;
	}

	public static void activateVoucher(LoyaltyOfferItem offerItem) {
		sActiveVoucher = new ActiveVoucher();
		sActiveVoucher.setLoyaltyOfferItem(offerItem);
		sActiveVoucher.setActivatedInBackend(true);

		// With a null item the activated time stays 0. hasExpired already reports such a voucher
		// as expired.
		if (offerItem != null) {
			sActiveVoucher.setActivatedTime(SystemClock.elapsedRealtime());
		}
	}

	public static long getVoucherExpirationTimeMillis(Context c) {
		// Use 30 minutes as default timeout if backend property is missing
		long timeoutSeconds = 1800;

		String propertyEndtimeInSeconds = HMProperties.getProperty(c, c.getString(R.string.property_loyalty_voucher_expirationtime_inseconds));
		if (TextUtils.isEmpty(propertyEndtimeInSeconds)) {
			DebugUtils.warn(String.format(Locale.US, "Property %s is missing from backend. Using default %d seconds", c
					.getString(R.string.property_loyalty_voucher_expirationtime_inseconds), timeoutSeconds));
		} else {
			// The property is in seconds; for example "90" becomes 90000 ms below. A non-numeric
			// value makes parseLong throw NumberFormatException.
			timeoutSeconds = Long.parseLong(propertyEndtimeInSeconds);
		}

		return timeoutSeconds * 1000;
	}
}
