// Stand-in for the Facebook SDK's Facebook session object (sign-in and sharing service, not served
// by any registry). There is no service to talk to: authorize() signs in one stand-in account at
// once, and request("me") answers that account.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class Facebook {
    public static final String TOKEN = "access_token";
    public static final String EXPIRES = "expires_in";
    public static final String USER_ID = "1000";
    public static final String USER_NAME = "Sam Standin";

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    private final String appId;
    private String accessToken;
    private long accessExpires;

    public Facebook(String appId) {
        if (appId == null) {
            throw new IllegalArgumentException("You must specify your application ID when instantiating a Facebook object.");
        }
        this.appId = appId;
    }

    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        // The activity and the permissions are ignored, and no dialog or single sign-on runs, so
        // every requested permission counts as granted.
        accessToken = "token-" + appId + "-" + USER_ID;
        accessExpires = System.currentTimeMillis() + 60L * 24 * 3600 * 1000;
        Bundle values = new Bundle();
        values.putString(TOKEN, accessToken);
        values.putString(EXPIRES, String.valueOf(60L * 24 * 3600));
        listener.onComplete(values);
    }

    public boolean isSessionValid() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }

    public String logout(Context context) {
        // This stub only clears the token and its expiry and returns "true", whereas the SDK also
        // clears web-view cookies, expires the session on the server and returns the server's
        // reply.
        accessToken = null;
        accessExpires = 0;
        return "true";
    }

    public String request(String graphPath) throws IOException {
        return request(graphPath, new Bundle(), "GET");
    }

    public String request(String graphPath, Bundle parameters, String httpMethod) throws IOException {
        if (!isSessionValid()) {
            return "{\"error\":{\"type\":\"OAuthException\",\"message\":\"An active access token must be used.\"}}";
        }
        if ("me".equals(graphPath) && "GET".equals(httpMethod)) {
            return "{\"id\":\"" + USER_ID + "\",\"name\":\"" + USER_NAME + "\"}";
        }
        return "{\"error\":{\"type\":\"GraphMethodException\",\"message\":\"Unsupported request: " + httpMethod + " " + graphPath + "\"}}";
    }
}
