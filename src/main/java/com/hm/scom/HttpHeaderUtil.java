package com.hm.scom;

import android.content.Context;

import com.hm.R;
import com.hm.login.UserInfo;
import com.hm.preview.PreviewUtils;
import com.hm.utils.DebugUtils;
import com.hm.utils.PRAUtils;
import com.hm.utils.SessionUtils;

import java.util.HashSet;
import java.util.Set;

import okhttp3.Response;

/**
 * Copies session-related headers and the akavpau cookie of a response into app storage.
 */
public class HttpHeaderUtil {

    /**
     * Store the known HM headers and the akavpau cookie of a response
     *
     * @param context the context to store data in
     * @param response the response whose headers and cookies to look for
     */
    public static void updateStoredHmHeaders(Context context, Response response) {
        // Each header is stored on its own; failures are ignored
        //
        // First off: the HMSID
        try {
            String hmSessionId = response.header(context.getString(R.string.http_header_session_id));
            // An empty HMSID is not stored, unlike the other headers, which are stored even when
            // empty.
            if (hmSessionId != null && hmSessionId.length() != 0) {
                SessionUtils.storeSessionId(context, hmSessionId);
                DebugUtils.log("Stored the HMSID");
            }
        } catch (Exception e) {
        }

        // The HM auth header
        try {
            String hmAuth = response.header(context.getString(R.string.http_header_auth_id));
            if (hmAuth != null) {
                UserInfo.setHMSAuth(context, hmAuth);
                DebugUtils.log("Stored the HMSAUTH");
            }
        } catch (Exception e) {
        }

        // The HMCUSTOMERNOTIFIED header
        try {
            String hmCustomerNotified = response.header(context.getString(R.string.http_header_hmcustomernotified));
            if (hmCustomerNotified != null) {
                PRAUtils.setHMCustomerNotified(context, hmCustomerNotified);
                DebugUtils.log("Stored the HMCUSTOMERNOTIFIED: " + hmCustomerNotified);
            }
        } catch (Exception e) {
        }

        // The HMMARKETNOTIFIED header
        try {
            String hmMarketNotified = response.header(context.getString(R.string.http_header_hmmarketnotified));
            if (hmMarketNotified != null) {
                PRAUtils.setHMMarketNotified(context, hmMarketNotified);
                DebugUtils.log("Stored the HMMARKETNOTIFIED: " + hmMarketNotified);
            }
        } catch (Exception e) {
        }

        // Finally we cycle through all the set-cookies to look for AKAVPAU
        String akavpau = null;
        try {
            Set<String> setCookies = new HashSet<>();
            if (!response.headers("Set-Cookie").isEmpty()) {
                for (String cookie : response.headers("Set-Cookie")) {
                    setCookies.add(cookie);
                }
            }
            if (setCookies != null) {
                for (String setCookie : setCookies) {
                    // A cookie line can hold several "; " separated parts; only the part starting
                    // with the akavpau name is kept, with its name prefix.
                    if (setCookie.startsWith(context.getString(R.string.http_header_akavpau))) {
                        String[] akaCookieValArray = setCookie.split("; ");
                        for (String akaCookieVal : akaCookieValArray) {
                            if (akaCookieVal.startsWith(context.getString(R.string.http_header_akavpau))) {
                                // If several cookies match, the last one iterated wins, and
                                // HashSet order is unspecified.
                                akavpau = akaCookieVal;
                            }
                        }
                    }
                }
            }
            if (akavpau != null) {
                UserInfo.setAkavpau_(context, akavpau);
                DebugUtils.log("Stored the akavpau_: " + akavpau);
            }
        } catch (Exception e) {
        }
    }

    /**
     * A preview backend has "api" replaced by "android" in every occurrence, then "/370" appended;
     * with no override the default origin is used.
     */
    public static String getOriginHeader(Context context) {
        String defaultHeader = "https://android.shop.example";
        String newEndpoint = PreviewUtils.getSetting(context, "com.hm.preview.EXTRA_BACKEND");

        //See if we have a custom endpoint set by preview
        if (newEndpoint != null && !newEndpoint.equals("https://api.shop.example")) {
            return newEndpoint.replace("api", "android") + "/370";
        } else {
            return defaultHeader + "/370";
        }
    }

    public static String getUserAgentHeader() {
        return "android/370";
    }
}
