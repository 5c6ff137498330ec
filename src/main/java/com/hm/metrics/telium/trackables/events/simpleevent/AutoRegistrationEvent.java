/*
 * Marks a registration event as an automatic login by setting the category "Login" and the event
 * ID "Login : Auto".
 */
package com.hm.metrics.telium.trackables.events.simpleevent;

import android.content.Context;

public class AutoRegistrationEvent extends RegistrationEvent {
    private static final String EVENT_CATEGORY = "Login";
    private static final String EVENT_ID = EVENT_CATEGORY + " : Auto";

    public AutoRegistrationEvent(Context context) {
        super(context);
        setEventCategory(EVENT_CATEGORY);
        setEventId(EVENT_ID);
    }
}
