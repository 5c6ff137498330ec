/*
 * Turns a login response into the customer fields of a registration tracking event. These are
 * merged with the event type/category/ID part and with app-wide global data. The constructor fixes
 * the event type, and callers or subclasses then set the category and ID. setLoginResponse must be
 * called before getTrackingParameters, which reads the response on every call. Yes/no flags are
 * written as "Y" or "N", and the loyalty status becomes a code string.
 */
package com.hm.metrics.telium.trackables.events.simpleevent;

import android.content.Context;

import com.hm.login.LoginResponse;
import com.hm.metrics.telium.GlobalTrackingData;
import com.hm.metrics.telium.components.simpleevent.EventComponent;
import com.hm.metrics.telium.trackables.events.TealiumEvent;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RegistrationEvent extends TealiumEvent {

    public static final String UDO_KEY_CUSTOMER_BPID = "customer_bpid";

    private static final String EVENT_TYPE = "REGISTRATION";
    private static final String UDO_KEY_CUSTOMER_ID = "customer_id";
    private static final String UDO_KEY_CUSTOMER_CITY = "customer_city";
    private static final String UDO_KEY_CUSTOMER_STATE = "customer_state";
    private static final String UDO_KEY_CUSTOMER_ZIP = "customer_zip";
    private static final String UDO_KEY_CUSTOMER_COUNTRY = "customer_country";
    private static final String UDO_KEY_CUSTOMER_CATALOGUE = "customer_catalogue";
    private static final String UDO_KEY_CUSTOMER_CHILDREN_COUNT = "customer_children_count";
    private static final String UDO_KEY_CUSTOMER_CHILDREN_BIRTHS = "customer_children_births";
    private static final String UDO_KEY_CUSTOMER_FASHION_NEWS = "customer_fashion_news";
    private static final String UDO_KEY_CUSTOMER_HAS_CHILDREN = "customer_has_children";
    private static final String UDO_KEY_CUSTOMER_IS_CLUB_MEMBER = "customer_is_club_member";
    private static final String UDO_KEY_CUSTOMER_EMAIL = "customer_email";
    private static final String UDO_KEY_CUSTOMER_LOYALTY_LEVEL = "customer_loyalty_level";

    private static final String NO = "N";
    private static final String YES = "Y";

    private final EventComponent mEventComponent;
    /**
     * Null until setLoginResponse runs. getTrackingParameters dereferences it without a check, so
     * calling that first throws NullPointerException.
     */
    private LoginResponse mLoginResponse;
    private Context mContext;

    public RegistrationEvent(Context context) {
        this.mEventComponent = new EventComponent();
        mEventComponent.setEventType(EVENT_TYPE);
        // The context is used only to fetch global tracking data when the parameters are built.
        this.mContext = context;
    }

    public String getEventType() {
        return mEventComponent.getEventType();
    }

    public void setEventCategory(String eventCategory) {
        mEventComponent.setEventCategory(eventCategory);
    }

    public void setEventId(String eventId) {
        mEventComponent.setEventId(eventId);
    }

    @Override
    public Map<String, Object> getTrackingParameters() {
        // Customer fields go in first, then the event part, then global data. Each later putAll
        // overwrites any key that an earlier step set.
        Map<String, Object> params = new HashMap<>();

        //UDO
        params.put(UDO_KEY_CUSTOMER_ID, mLoginResponse.getCustomerId());
        params.put(UDO_KEY_CUSTOMER_CITY, mLoginResponse.getCity());
        params.put(UDO_KEY_CUSTOMER_STATE, mLoginResponse.getRegion());
        params.put(UDO_KEY_CUSTOMER_ZIP, mLoginResponse.getPostalCode());
        params.put(UDO_KEY_CUSTOMER_COUNTRY, mLoginResponse.getCustomerCountryIsoCode());
        params.put(UDO_KEY_CUSTOMER_CATALOGUE, mLoginResponse.isCataloguePermitted() ? YES : NO);
        // Numbers and arrays are stored as strings. A count of 2 becomes "2", birth years {2010,
        // 2014} become "[2010, 2014]", and a null array becomes "null".
        params.put(UDO_KEY_CUSTOMER_CHILDREN_COUNT, String.valueOf(mLoginResponse.getChildrenCount()));
        params.put(UDO_KEY_CUSTOMER_CHILDREN_BIRTHS, Arrays.toString(mLoginResponse.getChildrenBirthYears()));
        params.put(UDO_KEY_CUSTOMER_FASHION_NEWS, mLoginResponse.isNewsletterSubscriber() ? YES : NO);
        params.put(UDO_KEY_CUSTOMER_HAS_CHILDREN, mLoginResponse.hasChildren() ? YES : NO);
        params.put(UDO_KEY_CUSTOMER_IS_CLUB_MEMBER, mLoginResponse.isClubMember() ? YES : NO);
        params.put(UDO_KEY_CUSTOMER_EMAIL, mLoginResponse.getEmail());

        params.put(UDO_KEY_CUSTOMER_LOYALTY_LEVEL, getMetricsLoyaltyLevel(mLoginResponse.getLoyaltyClubMembershipStatus()));

        // The BP ID key is added only when the response reports having one, so otherwise the key
        // is absent rather than null.
        if (mLoginResponse.hasBpId()) {
            params.put(UDO_KEY_CUSTOMER_BPID, mLoginResponse.getBpId());
        }

        //COMPONENTS
        params.putAll(mEventComponent.getTrackingParameters());

        //GLOBAL
        params.putAll(GlobalTrackingData.getDataAsMap(mContext));
        return params;
    }

    public void setLoginResponse(LoginResponse loginResponse) {
        this.mLoginResponse = loginResponse;
    }

    /**
     * Maps the loyalty status to a code: FULL gives "1", INITIAL gives "2", and null or any other
     * value gives "0".
     */
    private String getMetricsLoyaltyLevel(LoginResponse.LoyaltyMembershipStatus loyaltyStatus) {
        String metricsLoyaltyLevel = "0";
        if (loyaltyStatus != null) {
            switch (loyaltyStatus) {
                case FULL:
                    metricsLoyaltyLevel = "1";
                    break;
                case INITIAL:
                    metricsLoyaltyLevel = "2";
                    break;
            }
        }
        return metricsLoyaltyLevel;
    }

    /**
     * Gives the same loyalty code as a one-entry immutable map, which needs no login response or
     * context.
     */
    public Map<String, Object> getAdobeAnalyticsMetrics(LoginResponse.LoyaltyMembershipStatus status) {
        return Collections.<String, Object>singletonMap(UDO_KEY_CUSTOMER_LOYALTY_LEVEL, getMetricsLoyaltyLevel(status));
    }
}
