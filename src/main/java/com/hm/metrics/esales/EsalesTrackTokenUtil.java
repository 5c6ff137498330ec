/*
 * Keeps one process-wide esales track token, both in memory and in private shared preferences, and
 * starts the background tasks that fetch it, link it and use it. refreshToken fetches a token,
 * stores it, and links it to the customer when a login id exists. The patch methods link the token
 * to a given user id, and trackTicketId reports a click. Each request carries the token that is
 * current when it starts, and each non-null token that comes back replaces the stored one.
 */
package com.hm.metrics.esales;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.hm.login.UserInfo;

public class EsalesTrackTokenUtil {

    private static final String PREFS_NAME = "esales_track_token_prefs";

    private static final String KEY_ESALES_TRACK_TOKEN = "key_esales_track_token";

    private final Context mContext;

    /**
     * The single shared instance, created lazily by getInstance from the first context passed in.
     */
    private static EsalesTrackTokenUtil sInstance;

    /**
     * In-memory copy of the stored token, which stays null until it is first read or written.
     */
    private String sEsalesTrackToken;

    EsalesTrackTokenUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public static EsalesTrackTokenUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EsalesTrackTokenUtil(context);
        }
        return sInstance;
    }

    private SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void refreshToken() {
        EsalesTokenServiceGetTask.Builder builder = new EsalesTokenServiceGetTask.Builder(mContext);
        builder.setCachedToken(getToken());
        builder.setCallback(new EsalesTokenServiceGetTask.Callback() {

            @Override
            public void onTokenReceived(String token) {
                if (token != null) {
                    updateToken(token);
                    // The fresh token is stored first, so the follow-up patch request picks up the
                    // new token through getToken.
                    if (!TextUtils.isEmpty(UserInfo.getLoginId(mContext))) {
                        patchTokenWithCustomer(UserInfo.getLoginId(mContext));
                    }
                }
            }
        });
        EsalesTokenServiceGetTask getTokenTask = builder.create();
        // The thread pool executor lets these tasks run in parallel instead of queuing behind
        // other AsyncTasks on the default serial executor.
        getTokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void patchTokenWithCustomer(String userId) {
        EsalesTokenServiceUpdateTask.Builder builder = new EsalesTokenServiceUpdateTask.Builder(mContext);
        builder.setCachedToken(getToken());
        builder.setUserId(userId);
        builder.setCallback(new EsalesTokenServiceUpdateTask.Callback() {

            @Override
            public void onTokenReceived(String token) {
                if (token != null) {
                    updateToken(token);
                }
            }
        });
        EsalesTokenServiceUpdateTask getTokenTask = builder.create();
        getTokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void patchTokenWithCustomer(String userId, EsalesTokenServiceUpdateTask.Callback callback) {
        EsalesTokenServiceUpdateTask.Builder builder = new EsalesTokenServiceUpdateTask.Builder(mContext);
        builder.setCachedToken(getToken());
        builder.setUserId(userId);
        builder.setCallback(new EsalesTokenServiceUpdateTask.Callback() {

            @Override
            public void onTokenReceived(String token) {
                // A null token neither updates storage nor reaches the caller's callback, so the
                // caller hears only about successes.
                if (token != null) {
                    updateToken(token);
                    callback.onTokenReceived(token);
                }

            }
        });
        EsalesTokenServiceUpdateTask getTokenTask = builder.create();
        getTokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void trackTicketId(String ticketId) {
        EsalesTokenServiceTrackTask.Builder builder = new EsalesTokenServiceTrackTask.Builder(mContext);
        builder.setCachedToken(getToken());
        builder.setTicketId(ticketId);
        EsalesTokenServiceTrackTask getTokenTask = builder.create();
        getTokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public synchronized String getToken() {
        // When no token is stored, getString returns null and the preferences are read again on
        // every call. Both accessors are synchronized on this instance, so cache reads and writes
        // do not interleave.
        if (sEsalesTrackToken == null) {
            sEsalesTrackToken = getSharedPreferences().getString(KEY_ESALES_TRACK_TOKEN, null);
        }
        return sEsalesTrackToken;
    }

    private synchronized void updateToken(String token) {
        sEsalesTrackToken = token;
        // The memory copy is set first, so getToken returns the new value at once while apply
        // writes to disk asynchronously.
        getSharedPreferences().edit().putString(KEY_ESALES_TRACK_TOKEN, token).apply();
    }
}
