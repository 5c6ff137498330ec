/*
 * Builds the analytics parameters for an inbox item from a push notification. setNotification and
 * setEventType are called first. getTrackingParameters then merges the push component's parameters
 * and the notification's two ids into one map that is kept between calls.
 */
package com.hm.metrics.telium.trackables.events.inbox;

import android.content.Context;

import com.hm.features.notifications.Notification;
import com.hm.metrics.telium.components.PushNotificationComponent;
import com.hm.metrics.telium.trackables.events.TealiumEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents an Inbox item event
 */
public class InboxItemEvent extends TealiumEvent {

    public static final String UDO_KEY_EVENT_TYPE = "event_type";
    public static final String UDO_KEY_DID = "push_delivery_id";
    public static final String UDO_KEY_MID = "push_broadlog_id";

    Map<String, Object> mParams;
    private PushNotificationComponent mPushNotificationComponent;

    public InboxItemEvent(Context context) {
        super();
        mParams = new HashMap<>();
        mPushNotificationComponent = new PushNotificationComponent(context);
    }

    /**
     * Puts the ids last, so they replace any same-named key from the component. The notification
     * is dereferenced without a null check. The same map is returned on each call, so entries from
     * earlier calls remain.
     */
    @Override
    public Map<String, Object> getTrackingParameters() {
        Map<String, Object> ids = new HashMap<>();
        ids.put(UDO_KEY_DID, mPushNotificationComponent.getNotification().getDId());
        ids.put(UDO_KEY_MID, mPushNotificationComponent.getNotification().getMId());

        mParams.putAll(mPushNotificationComponent.getTrackingParameters());
        mParams.putAll(ids);
        return mParams;
    }

    /**
     * Sets the notification.
     *
     * @see PushNotificationComponent#setNotification(Notification)
     */
    public void setNotification(final Notification notification) {
        mPushNotificationComponent.setNotification(notification);
    }

    /**
     * Written straight into the kept map, so it survives later getTrackingParameters calls unless
     * the component supplies the same key.
     */
    public void setEventType(final String eventType) {
        mParams.put(UDO_KEY_EVENT_TYPE, eventType);
    }
}
