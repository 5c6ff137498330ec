package com.hm.features.loyalty;

import android.content.Context;

import com.hm.R;
import com.hm.app.HMProperties;
import com.hm.login.UserInfo;

/**
 * Helper class to determine if double opt-in is required for a user
 */
public class DoubleOptInHelper {

    /**
     * Check if the user needs to confirm Fashion news email validation
     */
    public static boolean isFashionNewsDoubleOptInRequired(Context context) {
        // Both the market switch and the user's own flag must be true. If the property is missing
        // or not "true", the answer is always false.
        return isDoubleOptInMarket(context) && UserInfo.isFashionNewsDoubleOptInRequired(context);
    }

    public static boolean isClubDoubleOptInRequired(Context context) {
        return isDoubleOptInMarket(context) && UserInfo.isClubDoubleOptInRequired(context);
    }

    /**
     * Only asks for email confirmation when no club or fashion news confirmation is pending, so at
     * most one of these three prompts applies at a time.
     */
    public static boolean isChangedEmailDoubleOptInConfirmationRequired(Context context) {
        return isDoubleOptInMarket(context)
                && UserInfo.isEmailDoubleOptInConfirmationRequired(context)
                && !UserInfo.isClubDoubleOptInRequired(context)
                && !UserInfo.isFashionNewsDoubleOptInRequired(context);
    }

    public static boolean isDoubleOptInMarket(Context context){
       // Boolean.parseBoolean is true only for "true" in any case. A null or absent property reads
       // as false.
       return Boolean.parseBoolean(HMProperties.getProperty(context, context.getString(R.string.property_loyalty_doubleoptin_enabled)));
    }

}
