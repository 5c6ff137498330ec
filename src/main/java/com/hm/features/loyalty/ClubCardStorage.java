package com.hm.features.loyalty;

import android.content.Context;
import android.content.SharedPreferences;

public class ClubCardStorage {

    private static final String STORAGE = "club_card_storage";
    private static final String KEY_CARD_NUMBER = "card_number";

    /**
     * Process-wide cache of the stored number. Null means "not loaded yet" as well as "no card",
     * so with no card saved every read goes back to preferences.
     */
    private static String sCardNumber;

   /**
    * Uses the application context so the preferences lookup never holds on to an activity.
    */
   private static SharedPreferences getStorage(Context context) {
       return context.getApplicationContext().getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
   }

    /**
     * Stores the club card number in shared preferences and internally
     * @param context the Context.
     * @param cardNumber the club card number.
     */
    public static void setClubCard(Context context, String cardNumber) {
        sCardNumber = cardNumber;
        // apply() writes asynchronously, but the cached field is already set, so reads in this
        // process see the new value at once.
        getStorage(context).edit().putString(KEY_CARD_NUMBER, cardNumber).apply();
    }

    /**
     * Fetches the card number from shared preferences or returns null.
     * The value is also internally stored.
     * @param context the Context.
     * @return the club card number or null.
     */
    public static String getClubCard(Context context) {
        if (sCardNumber == null) {
            // Only loaded on a cache miss. A value written by another process after the first read
            // is not picked up.
            sCardNumber = getStorage(context).getString(KEY_CARD_NUMBER, null);
        }
        return sCardNumber;
    }

    /**
     * Deletes any internally stored card numbers and in shared preferences.
     * @param context the Context.
     */
    public static void clearClubCard(Context context) {
        sCardNumber = null;
        getStorage(context).edit().remove(KEY_CARD_NUMBER).apply();
    }
}
