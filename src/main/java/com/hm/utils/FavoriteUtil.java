package com.hm.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.hm.R;
import com.hm.navigation.NavigationParser;

public class FavoriteUtil {
    private static final String FAVORITES_PREFS_NAME = "favorites_prefs";
    private static final String KEY_FAVORITE_MERGE_NEEDED = "com.hm.merge_needed";

    /** @return Is favorite feature enabled in the app */
    public static boolean isFavoritesEnabled(Context context) {
        return NavigationParser.getNavigationItem(context.getString(R.string.router_link_favorites)) != null;
    }

    /**
     * @return String token which should be used for merge
     * request after login, null for no merge
     */
    public static String getMergeToken(Context context) {
        // A null result means no merge is pending after login.
        return getSharedPreferences(context).getString(KEY_FAVORITE_MERGE_NEEDED, null);
    }

    /**
     * Set merge token to be used when merging favorite items, this
     * is SharedPreferences.apply method
     */
    public static void setMergeToken(String uuid, Context context) {
        // Written asynchronously; passing null removes the token.
        getSharedPreferences(context).edit().putString(KEY_FAVORITE_MERGE_NEEDED, uuid).apply();
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(FAVORITES_PREFS_NAME, Context.MODE_PRIVATE);
    }

}
