/*
 * Reads the name that FacebookUtils stored under KEY_NAME in its session preferences after login;
 * logout clears it.
 */
package com.hm.sharing.facebook;

import android.content.Context;

/**
 * The signed-in Facebook user, as stored at login.
 */
public class FacebookUser {

    /** The user's name, or an empty string before it is known. */
    public static String getFullName(Context context) {
        return FacebookUtils.getPrefs(context).getString(FacebookUtils.KEY_NAME, "");
    }
}
