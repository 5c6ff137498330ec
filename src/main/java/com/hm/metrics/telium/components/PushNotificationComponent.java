/*
 * Turns the meta fields of an attached Notification into external_* tracking parameters, building
 * a new map on each call. With no notification set, the map is empty. The stored Context is not
 * read in this class; the package-private getContext gives it to code in the same package, such as
 * ReferrerComponent.
 */
package com.hm.metrics.telium.components;

import android.content.Context;

import com.hm.features.notifications.Notification;

import java.util.HashMap;
import java.util.Map;

public class PushNotificationComponent implements TealiumTrackableComponent {
    public static final String UDO_KEY_EXTERNAL_SOURCE = "external_source";
    public static final String UDO_KEY_EXTERNAL_MEDIUM = "external_medium";
    public static final String UDO_KEY_EXTERNAL_CONTENT = "external_content";
    public static final String UDO_KEY_EXTERNAL_NAME = "external_name";
    public static final String UDO_KEY_EXTERNAL_TERM = "external_term";

    private Context mContext;
    private Notification mNotification;

    public PushNotificationComponent(final Context context) {
        mContext = context;
    }

    Context getContext() {
        return mContext;
    }

    @Override
    public Map<String, Object> getTrackingParameters() {
        final Map<String, Object> externalParams = new HashMap<>();

        // With no notification, none of the external keys are sent; with one, all five are put
        // even when a meta value is null.
        if(mNotification != null){
            externalParams.put(UDO_KEY_EXTERNAL_SOURCE, mNotification.getMetaSource());
            externalParams.put(UDO_KEY_EXTERNAL_MEDIUM, mNotification.getMetaMedium());
            externalParams.put(UDO_KEY_EXTERNAL_CONTENT, mNotification.getMetaContent());
            externalParams.put(UDO_KEY_EXTERNAL_NAME, mNotification.getMetaName());
            externalParams.put(UDO_KEY_EXTERNAL_TERM, mNotification.getMetaTerm());
        }

        return externalParams;
    }

    /**
     * Passing null clears the notification, so later calls return an empty map.
     */
    public void setNotification(Notification notification) {
        mNotification = notification;
    }

    public Notification getNotification() {
        return mNotification;
    }
}
