package com.hm.features.loyalty.offer;

/**
 * Util class that provides information about the type of Offer
 */
public class LoyaltyOfferTypeHelper {

    /**
     * Returns true if the offer should be opened in a native view.
     *
     * @param offer the offer to check
     * @return true if the offer should be opened in a native view, false otherwise.
     */
    public static boolean shouldBeOpenedInNativeView(LoyaltyOfferItem offer) {
        // Only voucher offers use the native view; a null offer, an event or an unknown type
        // returns false.
        return null != offer && offer.isOfferParentTypeVoucher();
    }
}
