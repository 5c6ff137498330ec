package com.hm.metrics.telium;

import android.content.Context;

import com.hm.features.notifications.NotificationSharedPrefs;
import com.hm.login.UserInfo;
import com.hm.utils.LocalizationFramework;
import com.hm.utils.LocationUtil;
import com.hm.utils.PermissionsUtil;
import com.hm.utils.TimeUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The Global Tracking Data are the UDOs that we want to track with every page view.
 */
public class GlobalTrackingData {

    /**
     * Public so other classes can read the visitor id out of a payload.
     */
    public static final String UDO_KEY_VISITOR_ID = "visitor_id"; //Name is important!
    private static final String UDO_KEY_LIFE_CYCLE_SESSION_MARKET = "session_market_lifecycle"; //Name is important!
    private static final String UDO_KEY_LIFE_CYCLE_SESSION_LOCALE = "session_locale_lifecycle"; //Name is important!
    private static final String UDO_KEY_LIFE_CYCLE_USER_GMT_OFFSET = "user_gmt_offset_lifecycle"; //Name is important!
    private static final String UDO_KEY_LIFE_CYCLE_PUSH_ACCEPT_STATUS = "push_accept_status_lifecycle"; //Name is important!
    private static final String UDO_KEY_LIFE_CYCLE_GEO_ACCEPT_STATUS = "geo_accept_status_lifecycle"; //Name is important!
    private static final String UDO_KEY_SESSION_MARKET = "session_market"; //Name is important!
    private static final String UDO_KEY_SESSION_LOCALE = "session_locale"; //Name is important!
    private static final String UDO_KEY_SESSION_PLATFORM = "session_platform";
    private static final String UDO_KEY_SESSION_TOUCHPOINT = "session_touchpoint";
    private static final String UDO_KEY_GEO_ACCEPT_STATUS = "geo_accept_status";
    private static final String UDO_KEY_USER_GMT_OFFSET = "user_gmt_offset";
    private static final String UDO_KEY_PUSH_ACCEPT_STATUS = "push_accept_status";
    /**
     * Used when locale or country cannot be resolved, so both fields are always present in the
     * map.
     */
    private static final String FALLBACK_LOCALE = "_";


    /**
     * Get the current global tracking data
     *
     * @param context a context
     * @return The global tracking data that should be tracked
     */
    public static Map<String, Object> getDataAsMap(Context context) {
        // A new map on every call, so callers may change it freely.
        Map<String, Object> map = new HashMap<>();
        map.put(UDO_KEY_SESSION_MARKET, getSessionMarket(context));
        map.put(UDO_KEY_SESSION_LOCALE, getSessionLocale(context));
        map.put(UDO_KEY_SESSION_PLATFORM, "JOSHUA");
        map.put(UDO_KEY_SESSION_TOUCHPOINT, "ANDROID");
        map.put(UDO_KEY_GEO_ACCEPT_STATUS, getLocationStatus(context));
        map.put(UDO_KEY_USER_GMT_OFFSET, TimeUtils.getCurrentTimezoneOffset());
        map.put(UDO_KEY_PUSH_ACCEPT_STATUS, NotificationSharedPrefs.getPushAcceptStatus(context));
        // add UDO for visitor id
        // we only want to add visitor_id if the user id is not null
        String loginId = UserInfo.getLoginId(context);
        // With no login id the visitor_id key is left out entirely, not sent as null.
        if (loginId != null) {
            map.put(UDO_KEY_VISITOR_ID, loginId);
        }

        return map;
    }

    /**
     * Same values as getDataAsMap, but market, locale, offset, geo and push are stored under the
     * lifecycle key names; platform, touchpoint and visitor_id keep their plain keys.
     */
    public static Map<String, Object> getLifeCycleDataAsMap(final Context context) {
        Map<String, Object> map = new HashMap<>();
        map.put(UDO_KEY_LIFE_CYCLE_SESSION_MARKET, getSessionMarket(context));
        map.put(UDO_KEY_LIFE_CYCLE_SESSION_LOCALE, getSessionLocale(context));
        map.put(UDO_KEY_SESSION_PLATFORM, "JOSHUA");
        map.put(UDO_KEY_SESSION_TOUCHPOINT, "ANDROID");
        map.put(UDO_KEY_LIFE_CYCLE_GEO_ACCEPT_STATUS, getLocationStatus(context));
        map.put(UDO_KEY_LIFE_CYCLE_USER_GMT_OFFSET, TimeUtils.getCurrentTimezoneOffset());
        map.put(UDO_KEY_LIFE_CYCLE_PUSH_ACCEPT_STATUS, NotificationSharedPrefs.getPushAcceptStatus(context));

        String loginId = UserInfo.getLoginId(context);
        if (loginId != null) {
            map.put(UDO_KEY_VISITOR_ID, loginId);
        }

        return map;
    }


    public static String getSessionLocale(Context context) {
        String localeGlobal = LocalizationFramework.getLocale(context);
        // A null locale becomes "_", never null.
        localeGlobal = localeGlobal == null ? FALLBACK_LOCALE : localeGlobal;
        return localeGlobal;
    }

    public static String getSessionMarket(Context context) {
        String countryGlobal = FALLBACK_LOCALE;
        try {
            // Any failure, including a null country, leaves the fallback in place. The country is
            // upper-cased with a fixed locale so the result does not depend on the device
            // language, for example "se" becomes "SE".
            countryGlobal = LocalizationFramework.getLocaleCountry(context).toUpperCase(Locale.US);
        } catch (Exception e) {
            // Do nothing, country global should stay on the fallback value
        }
        return countryGlobal;
    }

    public static String getLocationStatus(Context context) {
        // "YES" only when location services are on and the app holds the location permission;
        // otherwise "NO".
        return LocationUtil.isLocationEnabled(context) && PermissionsUtil.hasLocationPermission(context) ? "YES" : "NO";
    }
}
