/*
 * Stores two optional spotlight messages, one for the bag and one for the start page, as strings
 * under separate keys of one private SharedPreferences file. The public getters and setters pick
 * the key and share one private read/write pair. The show methods report whether a non-empty
 * message is stored.
 */
package com.hm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SpotlightMessageUtils {
    /**
     * Eagerly created singleton; the private constructor keeps getInstance the only access.
     */
    private static final SpotlightMessageUtils INSTANCE = new SpotlightMessageUtils();

    private SpotlightMessageUtils() {
    }

    private static final String SHARED_PREFS_NAME = "spotlight_message_setting";
    private static final String SPOTLIGHT_MESSAGE_ID_BAG = "spotlightMessageIdBag";
    private static final String SPOTLIGHT_MESSAGE_ID_START_PAGE = "spotlightMessageIdStartPage";

    public static SpotlightMessageUtils getInstance() {
        return INSTANCE;
    }

    public void setBagSpotlightMessage(Context context, String message) {
        setSpotlightMessage(context, SPOTLIGHT_MESSAGE_ID_BAG, message);
    }

    public void setStartPageSpotlightMessage(Context context, String message) {
        setSpotlightMessage(context, SPOTLIGHT_MESSAGE_ID_START_PAGE, message);
    }

    public String getBagSpotlightMessage(Context context) {
        return getSpotlightMessage(context, SPOTLIGHT_MESSAGE_ID_BAG);
    }

    public String getStartPageSpotlightMessage(Context context) {
        return getSpotlightMessage(context, SPOTLIGHT_MESSAGE_ID_START_PAGE);
    }

    public boolean showBagSpotlightMessage(Context context) {
        String spotlightMessage = getBagSpotlightMessage(context);
        // False both when nothing is stored (null) and when an empty string was stored.
        return !TextUtils.isEmpty(spotlightMessage);
    }

    public boolean showStartPageSpotlightMessage(Context context) {
        String spotlightMessage = getStartPageSpotlightMessage(context);
        return !TextUtils.isEmpty(spotlightMessage);
    }

    private void setSpotlightMessage(Context context, String key, String message) {
        SharedPreferences settings = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Passing a null message removes the key, because putString with null acts as remove.
        editor.putString(key, message);
        DebugUtils.log("HMCOM-29724: set spotlight message to "+ message);
        // apply() updates the in-memory preferences at once, so an immediate get sees the value
        // before the disk write finishes.
        editor.apply();
    }

    private String getSpotlightMessage(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(key, null);
    }
}
