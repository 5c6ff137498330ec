/*
 * Overrides the notification-based parameters with fixed smart-banner referrer values and ignores
 * any Notification set on it; the inherited Context serves only to look up the session market.
 */
package com.hm.metrics.telium.components;

import android.content.Context;

import com.hm.metrics.telium.GlobalTrackingData;
import com.hm.utils.Toggle;

import java.util.HashMap;
import java.util.Map;

public class ReferrerComponent extends PushNotificationComponent {
    public static final String KEY_TRACK_REFERRER = "key_track_referrer";
    public static final String KEY_REFERRER_VALUE_SMARTBANNER = "SMARTBANNER";

    public ReferrerComponent(final Context context) {
        super(context);
    }

    @Override
    public Map<String, Object> getTrackingParameters() {
        final Map<String, Object> externalParams = new HashMap<>();
        if (Toggle.isEnabled(KEY_TRACK_REFERRER))  {
            externalParams.put(UDO_KEY_EXTERNAL_SOURCE, "Smart Banner");
            externalParams.put(UDO_KEY_EXTERNAL_MEDIUM, "shop.example");
            externalParams.put(UDO_KEY_EXTERNAL_CONTENT, "Open");
            externalParams.put(UDO_KEY_EXTERNAL_NAME, GlobalTrackingData.getSessionMarket(getContext()));
            // Turning off the toggle makes this one-shot: the first call after it is enabled
            // returns four keys, and later calls return an empty map until it is enabled again.
            Toggle.setEnabled(KEY_TRACK_REFERRER, false);
        }

        return externalParams;
    }

}
