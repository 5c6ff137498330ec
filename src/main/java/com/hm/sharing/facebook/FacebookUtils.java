/*
 * Every call rebuilds a Facebook object from the token and expiry in application-wide preferences,
 * so no session object is shared. Login saves the token and tells the caller's dialog listener. It
 * then fetches the user's name with the "me" request on a new thread, stores it and passes it to
 * the request listener. Logout ends the SDK session and clears the whole file, saved name
 * included.
 */
package com.hm.sharing.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.hm.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The Facebook session of the app: login and logout. The access token and its expiry are kept in
 * private preferences, so the session outlives the screen that opened it.
 */
public class FacebookUtils {

    static final String PREFS_NAME = "facebook_session";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_EXPIRES = "access_expires";
    /**
     * Package-private so that FacebookUser reads the name from the same file.
     */
    static final String KEY_NAME = "full_name";

    /** The permissions that the sign-in asks for. */
    private static final String[] PERMISSIONS = {"publish_stream"};

    static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static Facebook restore(Context context) {
        Facebook facebook = new Facebook(context.getString(R.string.facebook_app_id));
        SharedPreferences prefs = getPrefs(context);
        facebook.setAccessToken(prefs.getString(KEY_TOKEN, null));
        facebook.setAccessExpires(prefs.getLong(KEY_EXPIRES, 0));
        return facebook;
    }

    public static boolean isConnected(Context context) {
        return restore(context).isSessionValid();
    }

    public static void logOut(Context context) {
        restore(context).logout(context);
        getPrefs(context).edit().clear().apply();
    }

    /**
     * Signs in through the Facebook dialog. On success the session is stored, the user's name is
     * fetched and requestListener gets it; failures reach both listeners.
     */
    public static void loginFromActivty(final Activity activity, final Facebook.DialogListener dialogListener,
            final FacebookRequestListener requestListener) {
        final Context context = activity.getApplicationContext();
        final Facebook facebook = new Facebook(context.getString(R.string.facebook_app_id));
        facebook.authorize(activity, PERMISSIONS, new Facebook.DialogListener() {
            @Override
            public void onComplete(Bundle values) {
                // The token is saved before the caller hears of success, so isConnected called
                // inside dialogListener.onComplete already sees it.
                getPrefs(context).edit()
                        .putString(KEY_TOKEN, facebook.getAccessToken())
                        .putLong(KEY_EXPIRES, facebook.getAccessExpires())
                        .apply();
                dialogListener.onComplete(values);
                // The name request is network I/O, so it runs on a new thread, and requestListener
                // is called on that thread rather than the main thread.
                new Thread(() -> fetchUserName(context, facebook, requestListener)).start();
            }

            @Override
            public void onFacebookError(FacebookError e) {
                // Each failure reaches both listeners. The request listener gets ERROR_FACEBOOK
                // for SDK errors and ERROR_OTHER for dialog errors and for a cancel, which has no
                // exception and so passes null.
                dialogListener.onFacebookError(e);
                requestListener.onFail(FacebookRequestListener.ERROR_FACEBOOK, e);
            }

            @Override
            public void onError(DialogError e) {
                dialogListener.onError(e);
                requestListener.onFail(FacebookRequestListener.ERROR_OTHER, e);
            }

            @Override
            public void onCancel() {
                dialogListener.onCancel();
                requestListener.onFail(FacebookRequestListener.ERROR_OTHER, null);
            }
        });
    }

    /**
     * A body with an "error" object gives ERROR_FACEBOOK with its message; one that isn't JSON or
     * lacks "name" gives ERROR_PARSE; a failed request gives ERROR_OTHER. Only a found name is
     * stored.
     */
    private static void fetchUserName(Context context, Facebook facebook, FacebookRequestListener listener) {
        try {
            JSONObject me = new JSONObject(facebook.request("me"));
            if (me.has("error")) {
                listener.onFail(FacebookRequestListener.ERROR_FACEBOOK, new FacebookError(me.getJSONObject("error").optString("message")));
                return;
            }
            String name = me.getString("name");
            getPrefs(context).edit().putString(KEY_NAME, name).apply();
            listener.onSuccess(name);
        } catch (JSONException e) {
            listener.onFail(FacebookRequestListener.ERROR_PARSE, e);
        } catch (IOException e) {
            listener.onFail(FacebookRequestListener.ERROR_OTHER, e);
        }
    }
}
