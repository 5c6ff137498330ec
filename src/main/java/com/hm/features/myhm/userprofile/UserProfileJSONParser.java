/*
 * Parses a customer profile JSON response into a CustomerInfo, which callers fetch afterwards with
 * getCustomerInfo. handleJsonData reads the top-level scalar fields itself and passes the nested
 * address, additionalAddress, country and loyalty objects to private helpers. Every helper writes
 * into the same mCustomerInfo field. That field is replaced with a fresh object at the start of
 * each parse, so the helpers only make sense when called from inside handleJsonData. What a
 * missing top-level key yields depends on JSONUtils; the helpers themselves only check for a
 * missing nested object.
 */
package com.hm.features.myhm.userprofile;

import android.text.TextUtils;

import com.hm.login.CustomerInfo;
import com.hm.scom.JsonHandler;
import com.hm.utils.json.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileJSONParser implements JsonHandler {
    private static final String BIRTH_YEAR = "birthYear";

    private static final String EMAIL = "email";

    private static final String MOBILE = "mobile";

    private static final String PHONE_NUMBER = "phoneNumber";

    private static final String WORK_PHONE_NUMBER = "workPhoneNumber";

    private static final String ADDRESS = "address";

    private static final String COUNTRY = "country";

    private static final String LOYALTY = "loyalty";

    private static final String GENDER = "gender";

    private static final String PERSONAL_ID = "personalId";

    private static final String CLUB_NUMBER = "clubNumber";

    private static final String IDENTITY_PROTECTED = "identityProtected";

    private static final String SUBSCRIPTION_MESSAGE = "subscriptionMessage";

    private static final String GREETING = "greeting";

    private static final String ADDITIONAL_ADDRESS = "additionalAddress";

    private static final String ADDRESS_CHANGEABLE = "addressChangeable";

    private static final String LOYALTY_ID = "customerLoyaltyId";

    private static final String BP_ID = "bpId";

    private static final String PENDING_LOYALTY_CLUB_MEMBER = "pendingLoyaltyClubMember";

    private static final String NEWSLETTER_SUBSCRIPTION = "fashionNewsletterSubscription";

    private static final String LOYALTY_CLUB_MEMBERSHIP_STATUS = "loyaltyClubMembershipStatus";

    /**
     * Compared case-sensitively in parseLoyalty; only this exact value marks the customer as a
     * full club member.
     */
    private static final String LOYALTY_CLUB_MEMBERSHIP_STATUS_FULL = "FULL";

    private static final String EMAIL_DOUBLE_OPT_IN_CONFIRMATION_REQUIRED = "emailDoubleOptInConfirmationRequired";

    private static final String CLUB_DOUBLE_OPT_IN_REQUIRED = "clubDoubleOptInConfirmationRequired";

    private static final String FASHION_NEWS_DOUBLE_OPT_IN_REQUIRED = "fashionNewsDoubleOptInConfirmationRequired";

    private static final String POINTS_EXPIRING = "expirationPoints";

    private static final String POINTS_BALANCE = "pointsBalance";

    private static final String IDENTITY_PROTECTED_MESSAGE = "identityProtectedMessage";

    /**
     * Keys from STREET down to CITY are looked up inside both the address and the
     * additionalAddress objects, so changing one of them changes both parsers.
     */
    private static final String STREET = "street";

    private static final String CARE_OF = "careOf";

    private static final String BUSINESS_NAME = "businessName";

    private static final String POSTAL_CODE = "postalCode";

    private static final String REGION = "region";

    private static final String CITY = "city";

    /**
     * Looked up only inside the nested country object, so this generic key does not collide with
     * any top-level key.
     */
    private static final String COUNTRY_NAME = "name";

    private static final String COUNTRY_ISO = "isoCode";

    private static final String HAS_CHILDREN = "hasChildren";

    private static final String CHILDREN_COUNT = "childrenCount";

    private static final String CHILDREN_BIRTH_YEARS = "childrenBirthYears";

    private static final String TITLE = "title";

    private static final String FIRST_NAME = "firstName";

    private static final String LAST_NAME = "lastName";

    private static final String USER_NAME = "userName";

    /**
     * Result of the latest parse: handleJsonData and its helpers write it, and getCustomerInfo
     * reads it.
     */
    private CustomerInfo mCustomerInfo;

    private JSONUtils mJsonUtils = new JSONUtils();

    @Override
    public void handleJsonData(String result) throws JSONException {
        // Assigned before the JSON is parsed. If the JSONObject constructor on the next line
        // throws for malformed input, getCustomerInfo then returns this new, empty CustomerInfo
        // rather than the previous result.
        mCustomerInfo = new CustomerInfo();
        JSONObject dataJSONObject = new JSONObject(result);

        boolean identityProtected = mJsonUtils.getBoolean(dataJSONObject, IDENTITY_PROTECTED);
        mCustomerInfo.setIdentityProtected(identityProtected);

        String identityProtectedMessage = mJsonUtils.getString(dataJSONObject, IDENTITY_PROTECTED_MESSAGE);
        mCustomerInfo.setIdentityProtectedMessage(identityProtectedMessage);

        String userName = mJsonUtils.getString(dataJSONObject, USER_NAME);
        mCustomerInfo.setUserName(userName);

        String title = mJsonUtils.getString(dataJSONObject, TITLE);
        mCustomerInfo.setTitle(title);

        String firstName = mJsonUtils.getString(dataJSONObject, FIRST_NAME);
        mCustomerInfo.setFirstName(firstName);

        String lastName = mJsonUtils.getString(dataJSONObject, LAST_NAME);
        mCustomerInfo.setLastName(lastName);

        String birthYear = mJsonUtils.getString(dataJSONObject, BIRTH_YEAR);
        mCustomerInfo.setBirthYear(birthYear);

        String email = mJsonUtils.getString(dataJSONObject, EMAIL);
        mCustomerInfo.setEmail(email);

        String mobile = mJsonUtils.getString(dataJSONObject, MOBILE);
        mCustomerInfo.setMobile(mobile);

        String phoneNumber = mJsonUtils.getString(dataJSONObject, PHONE_NUMBER);
        mCustomerInfo.setPhoneNumber(phoneNumber);

        String workPhoneNumber = mJsonUtils.getString(dataJSONObject, WORK_PHONE_NUMBER);
        mCustomerInfo.setWorkPhoneNumber(workPhoneNumber);

        // Each nested object goes through a helper that writes into mCustomerInfo. These four
        // helpers set disjoint fields, so their relative order does not change the result.
        JSONObject addressJSONObject = mJsonUtils.getJSONObject(dataJSONObject, ADDRESS);
        parseAddress(addressJSONObject);

        // The same additionalAddress key is read again as a plain string further down. Both
        // readings are kept: this one fills the structured *Additional fields, and the later one
        // feeds setAdditionalAddress.
        JSONObject additionalAddressJSONObject = mJsonUtils.getJSONObject(dataJSONObject, ADDITIONAL_ADDRESS);
        parseAdditionalAddress(additionalAddressJSONObject);

        JSONObject countryJSONObject = mJsonUtils.getJSONObject(dataJSONObject, COUNTRY);
        parseCountry(countryJSONObject);

        JSONObject loyaltyJSONObject = mJsonUtils.getJSONObject(dataJSONObject, LOYALTY);
        parseLoyalty(loyaltyJSONObject);

        String gender = mJsonUtils.getString(dataJSONObject, GENDER);
        mCustomerInfo.setGender(gender);

        String personalId = mJsonUtils.getString(dataJSONObject, PERSONAL_ID);
        mCustomerInfo.setPersonalId(personalId);

        String clubNumber = mJsonUtils.getString(dataJSONObject, CLUB_NUMBER);
        mCustomerInfo.setClubNumber(clubNumber);

        boolean hasChildren = mJsonUtils.getBoolean(dataJSONObject, HAS_CHILDREN);
        mCustomerInfo.setHasChildren(hasChildren);

        // The count is stored as read; it is not checked against the number of birth years parsed
        // below.
        int childrenCount = mJsonUtils.getInt(dataJSONObject, CHILDREN_COUNT);
        mCustomerInfo.setChildrenCount(childrenCount);

        // Birth years may come as an array or as a single string value
        List<String> childrenBirthYearList = new ArrayList<String>();
        // A non-empty array wins, so ["2010","2014"] gives a two-element list. An absent or empty
        // array falls through to reading the key as a plain string: "2012" gives ["2012"], and an
        // empty string leaves the list empty.
        JSONArray childrenBirthYearsJsonArray = mJsonUtils.getJSONArray(dataJSONObject, CHILDREN_BIRTH_YEARS);
        if (childrenBirthYearsJsonArray != null && childrenBirthYearsJsonArray.length() > 0) {
            childrenBirthYearList = mJsonUtils.getStringArray(childrenBirthYearsJsonArray);
        } else {
            String childrenBirthYearStr = mJsonUtils.getString(dataJSONObject, CHILDREN_BIRTH_YEARS);
            if (!TextUtils.isEmpty(childrenBirthYearStr)) {
                childrenBirthYearList.add(childrenBirthYearStr);
            }
        }
        // Never null here; at worst the empty list created above is stored.
        mCustomerInfo.setChildrenBirthYears(childrenBirthYearList);

        String subscriptionMessage = mJsonUtils.getString(dataJSONObject, SUBSCRIPTION_MESSAGE);
        mCustomerInfo.setSubscriptionMessage(subscriptionMessage);

        String greeting = mJsonUtils.getString(dataJSONObject, GREETING);
        mCustomerInfo.setGreeting(greeting);

        String additionalAddress = mJsonUtils.getString(dataJSONObject, ADDITIONAL_ADDRESS);
        mCustomerInfo.setAdditionalAddress(additionalAddress);

        boolean addressChangeable = mJsonUtils.getBoolean(dataJSONObject, ADDRESS_CHANGEABLE);
        mCustomerInfo.setAddressChangeable(addressChangeable);

        boolean fashionNewsLetter = mJsonUtils.getBoolean(dataJSONObject, NEWSLETTER_SUBSCRIPTION);
        mCustomerInfo.setFashionNewsLetterSubscription(fashionNewsLetter);
    }

    /**
     * Returns without touching mCustomerInfo when the loyalty object is absent, so no loyalty
     * setter runs and those fields keep whatever a new CustomerInfo starts with.
     */
    private void parseLoyalty(JSONObject loyaltyJSONObject) {
        if (loyaltyJSONObject == null) {
            return;
        }

        String pointsBalance = mJsonUtils.getString(loyaltyJSONObject, POINTS_BALANCE);
        mCustomerInfo.setPointsBalance(pointsBalance);

        String customerLoyaltyId = mJsonUtils.getString(loyaltyJSONObject, LOYALTY_ID);
        mCustomerInfo.setCustomerLoyaltyId(customerLoyaltyId);

        String bpId = mJsonUtils.getString(loyaltyJSONObject, BP_ID);
        mCustomerInfo.setBpId(bpId);

        // Stored as sent. It is not reconciled with the status-based club member flag set just
        // below.
        boolean pendingLoyaltyClubMember = mJsonUtils.getBoolean(loyaltyJSONObject, PENDING_LOYALTY_CLUB_MEMBER);
        mCustomerInfo.setPendingLoyaltyClubMember(pendingLoyaltyClubMember);

        String loyaltyClubMembershipStatus = mJsonUtils.getString(loyaltyJSONObject, LOYALTY_CLUB_MEMBERSHIP_STATUS);
        mCustomerInfo.setLoyaltyClubMembershipStatus(loyaltyClubMembershipStatus);
        // Calling equals on the constant also handles a null status. Any value other than exactly
        // "FULL", including null or a lower-case "full", sets the member flag to false.
        if (LOYALTY_CLUB_MEMBERSHIP_STATUS_FULL.equals(loyaltyClubMembershipStatus)) {
            mCustomerInfo.setLoyaltyClubMember(true);
        } else {
            mCustomerInfo.setLoyaltyClubMember(false);
        }

        boolean emailDoubleOptInConfirmationRequired = mJsonUtils.getBoolean(loyaltyJSONObject,
                EMAIL_DOUBLE_OPT_IN_CONFIRMATION_REQUIRED);
        mCustomerInfo.setEmailDoubleOptInConfirmationRequired(emailDoubleOptInConfirmationRequired);

        boolean clubDoubleOptInConfirmationRequired = mJsonUtils.getBoolean(loyaltyJSONObject,
                CLUB_DOUBLE_OPT_IN_REQUIRED);
        mCustomerInfo.setClubDoubleOptInConfirmationRequired(clubDoubleOptInConfirmationRequired);

        boolean fashionNewsDoubleOptInConfirmationRequired = mJsonUtils.getBoolean(loyaltyJSONObject,
                FASHION_NEWS_DOUBLE_OPT_IN_REQUIRED);
        mCustomerInfo.setFashionNewsDoubleOptInConfirmationRequired(fashionNewsDoubleOptInConfirmationRequired);

        String pointsExpiring = mJsonUtils.getString(loyaltyJSONObject, POINTS_EXPIRING);
        mCustomerInfo.setPointsExpiring(pointsExpiring);
    }

    /**
     * Unlike parseAddress, the flag here depends only on whether the object exists. An
     * additionalAddress object whose fields are all empty still sets hasAdditionalAddress to true.
     */
    private void parseAdditionalAddress(JSONObject additionalAddressJSONObject) {
        if (additionalAddressJSONObject == null) {
            mCustomerInfo.setHasAdditionalAddress(false);
            return;
        } else {
            mCustomerInfo.setHasAdditionalAddress(true);
        }

        String careOf = mJsonUtils.getString(additionalAddressJSONObject, CARE_OF);
        mCustomerInfo.setCareOfAdditional(careOf);

        String street = mJsonUtils.getString(additionalAddressJSONObject, STREET);
        mCustomerInfo.setStreetAdditional(street);

        String businessName = mJsonUtils.getString(additionalAddressJSONObject, BUSINESS_NAME);
        mCustomerInfo.setBusinessNameAdditional(businessName);

        String postalCode = mJsonUtils.getString(additionalAddressJSONObject, POSTAL_CODE);
        mCustomerInfo.setPostalCodeAdditional(postalCode);

        String region = mJsonUtils.getString(additionalAddressJSONObject, REGION);
        mCustomerInfo.setRegionAdditional(region);

        String city = mJsonUtils.getString(additionalAddressJSONObject, CITY);
        mCustomerInfo.setCityAdditional(city);

    }

    /**
     * A missing country object leaves the country name and ISO code setters uncalled.
     */
    private void parseCountry(JSONObject countryJSONObject) {
        if (countryJSONObject == null) {
            return;
        }

        String name = mJsonUtils.getString(countryJSONObject, COUNTRY_NAME);
        mCustomerInfo.setCountryName(name);

        String isoCode = mJsonUtils.getString(countryJSONObject, COUNTRY_ISO);
        mCustomerInfo.setIsoCode(isoCode);
    }

    /**
     * When the address object is missing, this returns before setHasAddress is called at all.
     */
    private void parseAddress(JSONObject addressJSONObject) {
        if (addressJSONObject == null) {
            return;
        }

        String careOf = mJsonUtils.getString(addressJSONObject, CARE_OF);
        mCustomerInfo.setCareOf(careOf);

        String street = mJsonUtils.getString(addressJSONObject, STREET);
        mCustomerInfo.setStreet(street);

        String businessName = mJsonUtils.getString(addressJSONObject, BUSINESS_NAME);
        mCustomerInfo.setBusinessName(businessName);

        String postalCode = mJsonUtils.getString(addressJSONObject, POSTAL_CODE);
        mCustomerInfo.setPostalCode(postalCode);

        String region = mJsonUtils.getString(addressJSONObject, REGION);
        mCustomerInfo.setRegion(region);

        String city = mJsonUtils.getString(addressJSONObject, CITY);
        mCustomerInfo.setCity(city);

        // hasAddress is true when at least one of the six fields is non-empty. TextUtils.isEmpty
        // treats both null and "" as empty, so an address holding only a city still counts.
        if (TextUtils.isEmpty(careOf) && TextUtils.isEmpty(street) && TextUtils.isEmpty(businessName)
                && TextUtils.isEmpty(postalCode) && TextUtils.isEmpty(region) && TextUtils.isEmpty(city)) {
            mCustomerInfo.setHasAddress(false);
        } else {
            mCustomerInfo.setHasAddress(true);
        }

    }

    /**
     * Returns null before the first handleJsonData call; after each call it returns the object
     * built by that call.
     */
    public CustomerInfo getCustomerInfo() {
        return mCustomerInfo;
    }
}
