/*
 * Holds one customer's profile, primary and additional address, loyalty-club and subscription data
 * as a plain mutable bean. Each field is read and written through a matching accessor with no
 * checks or conversions, so values come back exactly as stored. Strings and the children list
 * start null, booleans false and the child count 0 until set. Related values, such as the child
 * count, the birth-year list and the hasChildren flag, are separate fields that nothing here keeps
 * consistent, so callers must set each one themselves.
 */
package com.hm.login;

import java.util.List;

/**
 * Representing customer data under one structure. Contains customer related data, data related to customer's address and
 * data related to customer's additional address.
 *
 */
public class CustomerInfo {

    /**
     * Identifiers are kept as separate strings; none is derived from another, so each must be set
     * on its own.
     */
    private String mBpId;
    private String mCustomerId;
    private String mCustomerLoyaltyId;
    private String mUserName;
    private String mLoginId;
    /**
     * mName is stored independently of mFirstName and mLastName; setting the parts does not fill
     * it.
     */
    private String mTitle;
    private String mFirstName;
    private String mLastName;
    private String mEmail;
    private String mMobile;
    private String mName;
    private String mPersonalId;
    /**
     * Work number, regular number and mMobile are three unrelated fields.
     */
    private String mWorkPhoneNumber;
    private String mPhoneNumber;
    private String mGender;
    /**
     * Points values are kept as text, not numbers, so callers must parse them before any
     * arithmetic.
     */
    private String mPointsBalance;
    private String mPointsExpiring;
    /**
     * Primary address lines; mIsoCode and mCountryName have no counterpart in the additional
     * address below.
     */
    private String mCareOf;
    private String mStreet;
    private String mPostalCode;
    private String mBusinessName;
    private String mCity;
    private String mIsoCode;
    private String mRegion;
    private String mCountryName;
    /**
     * mAdditionalAddress is a single string held apart from the split additional fields that
     * follow and from mHasAdditionalAddress.
     */
    private String mAdditionalAddress;
    private String mCareOfAdditional;
    private String mStreetAdditional;
    private String mPostalCodeAdditional;
    private String mBusinessNameAdditional;
    private String mCityAdditional;
    private String mRegionAdditional;
    /**
     * Membership status is free text, independent of the mClubMember and mLoyaltyClubMember flags.
     */
    private String mLoyaltyClubMembershipStatus;
    private String mClubNumber;
    /**
     * Birth years are strings, and the list is stored as the very reference passed in.
     */
    private List<String> mChildrenBirthYears;
    private String mBirthYear;
    /**
     * Message texts are stored as given, with no formatting applied here.
     */
    private String mGreeting;
    private String mSubscriptionMessage;
    private String mIdentityProtectedMessage;
    /**
     * All flags default to false, so an unset flag reads as false.
     */
    private boolean mHasAddress;
    private boolean mEmailInvalidated;
    private boolean mAddressInvalidated;
    /**
     * mClubMember and mLoyaltyClubMember are two separate flags; setting one leaves the other
     * untouched.
     */
    private boolean mClubMember;
    private boolean mCataloguePermitted;
    private boolean mHasAdditionalAddress;
    private boolean mLoyaltyClubMember;
    private boolean mPendingLoyaltyClubMember;
    private boolean mHasChildren;
    private boolean mAddressChangeable;
    /**
     * Three independent double opt-in flags, one each for email, club and fashion news.
     */
    private boolean mEmailDoubleOptInConfirmationRequired;
    private boolean mClubDoubleOptInConfirmationRequired;
    private boolean mFashionNewsDoubleOptInConfirmationRequired;
    private boolean mFashionNewsLetterSubscription;
    private boolean mIdentityProtected;
    /**
     * Defaults to 0 and is not tied to the size of mChildrenBirthYears.
     */
    private int mChildrenCount;

    /**
     * Accessors below only assign or return their field, with no validation; an unset String
     * getter returns null.
     */
    public boolean isAddressInvalidated() {
        return mAddressInvalidated;
    }

    public void setAddressInvalidated(boolean addressInvalidated) {
        mAddressInvalidated = addressInvalidated;
    }

    /**
     * The message and mIdentityProtected are set separately; neither setter touches the other.
     */
    public String getIdentityProtectedMessage() {
        return mIdentityProtectedMessage;
    }

    public void setIdentityProtectedMessage(String identityProtectedMessage) {
        mIdentityProtectedMessage = identityProtectedMessage;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public String getWorkPhoneNumber() {
        return mWorkPhoneNumber;
    }

    public void setWorkPhoneNumber(String workPhoneNumber) {
        mWorkPhoneNumber = workPhoneNumber;
    }

    public String getRegion() {
        return mRegion;
    }

    /**
     * mRegion belongs to the primary address; the additional address uses mRegionAdditional.
     */
    public void setRegion(String region) {
        mRegion = region;
    }

    public String getGender() {
        return mGender;
    }

    public void setGender(String gender) {
        mGender = gender;
    }

    /**
     * Returns the stored list itself, so changes a caller makes show through this object.
     */
    public List<String> getChildrenBirthYears() {
        return mChildrenBirthYears;
    }

    /**
     * Keeps the caller's list by reference; later changes to that list are visible here, and null
     * is accepted.
     */
    public void setChildrenBirthYears(List<String> childrenBirthYears) {
        mChildrenBirthYears = childrenBirthYears;
    }

    public String getAdditionalAddress() {
        return mAdditionalAddress;
    }

    public void setAdditionalAddress(String additionalAddress) {
        mAdditionalAddress = additionalAddress;
    }

    public boolean isLoyaltyClubMember() {
        return mLoyaltyClubMember;
    }

    public void setLoyaltyClubMember(boolean loyaltyClubMember) {
        mLoyaltyClubMember = loyaltyClubMember;
    }

    public boolean isPendingLoyaltyClubMember() {
        return mPendingLoyaltyClubMember;
    }

    public void setPendingLoyaltyClubMember(boolean pendingLoyaltyClubMember) {
        mPendingLoyaltyClubMember = pendingLoyaltyClubMember;
    }

    public boolean isEmailDoubleOptInConfirmationRequired() {
        return mEmailDoubleOptInConfirmationRequired;
    }

    public void setEmailDoubleOptInConfirmationRequired(boolean emailDoubleOptInConfirmationRequired) {
        mEmailDoubleOptInConfirmationRequired = emailDoubleOptInConfirmationRequired;
    }

    public boolean isClubDoubleOptInConfirmationRequired() {
        return mClubDoubleOptInConfirmationRequired;
    }

    public void setClubDoubleOptInConfirmationRequired(boolean clubDoubleOptInConfirmationRequired) {
        mClubDoubleOptInConfirmationRequired = clubDoubleOptInConfirmationRequired;
    }

    public boolean isFashionNewsDoubleOptInConfirmationRequired() {
        return mFashionNewsDoubleOptInConfirmationRequired;
    }

    public void setFashionNewsDoubleOptInConfirmationRequired(boolean fashionNewsDoubleOptInConfirmationRequired) {
        mFashionNewsDoubleOptInConfirmationRequired = fashionNewsDoubleOptInConfirmationRequired;
    }

    public boolean isEmailInvalidated() {
        return mEmailInvalidated;
    }

    public void setEmailInvalidated(boolean emailInvalidated) {
        mEmailInvalidated = emailInvalidated;
    }

    public boolean isIdentityProtected() {
        return mIdentityProtected;
    }

    public void setIdentityProtected(boolean identityProtected) {
        mIdentityProtected = identityProtected;
    }

    /**
     * mUserName is distinct from mLoginId and mName; each has its own setter.
     */
    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    /**
     * Email text is stored without format checks; mEmailInvalidated is a separate flag that this
     * setter does not change.
     */
    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getMobile() {
        return mMobile;
    }

    public void setMobile(String mobile) {
        mMobile = mobile;
    }

    public String getCareOf() {
        return mCareOf;
    }

    public void setCareOf(String careOf) {
        mCareOf = careOf;
    }

    /**
     * Setting any primary address field leaves mHasAddress unchanged.
     */
    public String getStreet() {
        return mStreet;
    }

    public void setStreet(String street) {
        mStreet = street;
    }

    public String getPostalCode() {
        return mPostalCode;
    }

    public void setPostalCode(String postalCode) {
        mPostalCode = postalCode;
    }

    public String getBusinessName() {
        return mBusinessName;
    }

    public void setBusinessName(String businessName) {
        mBusinessName = businessName;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    /**
     * Additional-address setters likewise leave mHasAdditionalAddress and mAdditionalAddress
     * untouched.
     */
    public String getCareOfAdditional() {
        return mCareOfAdditional;
    }

    public void setCareOfAdditional(String careOfAdditional) {
        mCareOfAdditional = careOfAdditional;
    }

    public String getStreetAdditional() {
        return mStreetAdditional;
    }

    public void setStreetAdditional(String streetAdditional) {
        mStreetAdditional = streetAdditional;
    }

    public String getPostalCodeAdditional() {
        return mPostalCodeAdditional;
    }

    public void setPostalCodeAdditional(String postalCodeAdditional) {
        mPostalCodeAdditional = postalCodeAdditional;
    }

    public String getBusinessNameAdditional() {
        return mBusinessNameAdditional;
    }

    public void setBusinessNameAdditional(String businessNameAdditional) {
        mBusinessNameAdditional = businessNameAdditional;
    }

    public String getCityAdditional() {
        return mCityAdditional;
    }

    public void setCityAdditional(String cityAdditional) {
        mCityAdditional = cityAdditional;
    }

    public String getRegionAdditional() {
        return mRegionAdditional;
    }

    public void setRegionAdditional(String regionAdditional) {
        mRegionAdditional = regionAdditional;
    }

    /**
     * Stored as given; no case or length rule is applied to the code.
     */
    public String getIsoCode() {
        return mIsoCode;
    }

    public void setIsoCode(String isoCode) {
        mIsoCode = isoCode;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPersonalId() {
        return mPersonalId;
    }

    public void setPersonalId(String personalId) {
        mPersonalId = personalId;
    }

    /**
     * Independent of mClubNumber, so a number may be set while this flag reads false.
     */
    public boolean isClubMember() {
        return mClubMember;
    }

    public void setClubMember(boolean clubMember) {
        mClubMember = clubMember;
    }

    public String getClubNumber() {
        return mClubNumber;
    }

    public void setClubNumber(String clubNumber) {
        mClubNumber = clubNumber;
    }

    /**
     * Uses a has prefix instead of is, so JavaBeans introspection does not see it as a boolean
     * property getter; the same holds for hasAdditionalAddress and hasAddress.
     */
    public boolean hasChildren() {
        return mHasChildren;
    }

    public void setHasChildren(boolean hasChildren) {
        mHasChildren = hasChildren;
    }

    /**
     * Independent of hasChildren: a count of 2 with the flag false is stored as is.
     */
    public int getChildrenCount() {
        return mChildrenCount;
    }

    public void setChildrenCount(int childrenCount) {
        mChildrenCount = childrenCount;
    }

    public String getSubscriptionMessage() {
        return mSubscriptionMessage;
    }

    public void setSubscriptionMessage(String subscriptionMessage) {
        mSubscriptionMessage = subscriptionMessage;
    }

    public String getGreeting() {
        return mGreeting;
    }

    public void setGreeting(String greeting) {
        mGreeting = greeting;
    }

    public boolean isCataloguePermitted() {
        return mCataloguePermitted;
    }

    public void setCataloguePermitted(boolean cataloguePermitted) {
        mCataloguePermitted = cataloguePermitted;
    }

    public String getCustomerId() {
        return mCustomerId;
    }

    public void setCustomerId(String customerId) {
        mCustomerId = customerId;
    }

    public String getLoginId() {
        return mLoginId;
    }

    public void setLoginId(String loginId) {
        mLoginId = loginId;
    }

    /**
     * The subscription flag is separate from mSubscriptionMessage; setting one does not change the
     * other.
     */
    public boolean isFashionNewsLetterSubscription() {
        return mFashionNewsLetterSubscription;
    }

    public void setFashionNewsLetterSubscription(boolean fashionNewsLetterSubscription) {
        mFashionNewsLetterSubscription = fashionNewsLetterSubscription;
    }

    /**
     * Only a stored flag; nothing here blocks the address setters when it is false.
     */
    public boolean isAddressChangeable() {
        return mAddressChangeable;
    }

    public void setAddressChangeable(boolean addressChangeable) {
        mAddressChangeable = addressChangeable;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Birth year is text, so no range or format check happens.
     */
    public void setBirthYear(String birthYear) {
        mBirthYear = birthYear;
    }

    public String getBirthYear() {
        return mBirthYear;
    }

    public void setCountryName(String countryName) {
        mCountryName = countryName;
    }

    public String getCountryName() {
        return mCountryName;
    }

    /**
     * Stores the status string exactly as passed, with no mapping to the membership flags.
     */
    public void setLoyaltyClubMembershipStatus(String customerLoyaltyClubMembershipStatus) {
        mLoyaltyClubMembershipStatus = customerLoyaltyClubMembershipStatus;
    }

    public String getLoyaltyClubMembershipStatus() {
        return mLoyaltyClubMembershipStatus;
    }

    public void setHasAdditionalAddress(boolean hasAdditionalAddress) {
        mHasAdditionalAddress = hasAdditionalAddress;
    }

    public boolean hasAdditionalAddress() {
        return mHasAdditionalAddress;
    }

    /**
     * Points balance is stored as text; no numeric check is made.
     */
    public void setPointsBalance(String pointsBalance) {
        mPointsBalance = pointsBalance;
    }

    public String getPointsBalance() {
        return mPointsBalance;
    }

    public void setCustomerLoyaltyId(String customerLoyaltyId) {
        mCustomerLoyaltyId = customerLoyaltyId;
    }

    public String getCustomerLoyaltyId() {
        return mCustomerLoyaltyId;
    }

    public void setBpId(String bpId) {
        mBpId = bpId;
    }

    public String getBpId() {
        return mBpId;
    }

    /**
     * A flag set by callers; it is not computed from whether the address fields are non-null.
     */
    public void setHasAddress(boolean hasAddress) {
        mHasAddress = hasAddress;
    }

    public boolean hasAddress() {
        return mHasAddress;
    }

    /**
     * Stored as text like the balance, and null until set.
     */
    public void setPointsExpiring(String pointsExpiring) {
        mPointsExpiring = pointsExpiring;
    }

    public String getPointsExpiring() {
        return mPointsExpiring;
    }


}
