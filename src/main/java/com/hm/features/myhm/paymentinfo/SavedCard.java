/*
 * Holds one saved payment card: its type, number, expiry date, a billing address and a set of
 * strings for available credit cards. The card fields have protected accessors, so only
 * same-package code or subclasses can read or change them. The billing address and the card set
 * are public. The address is built from five strings in one call and can't be changed afterwards.
 */
package com.hm.features.myhm.paymentinfo;

import java.util.HashSet;
import java.util.Set;

public class SavedCard {

    private String mCardType;
    private String mCardNumber;
    private String mExpiryDate;
    private BillingAddress mBillingAddress;
    /**
     * Starts as an empty set, so the getter returns a non-null set until the setter is called.
     */
    private Set<String> mAvailableCreditCards = new HashSet<String>();

    /**
     * Immutable value object: every field is final and is set only in the constructor.
     */
    public static class BillingAddress{
        private final String mAddress1;
        private final String mState;
        private final String mZipCode;
        private final String mCity;
        private final String mAddress2;

        /**
         * Parameters come in the order address1, address2, city, state, zipCode, which differs
         * from the field order above, so callers must follow this signature.
         */
        public BillingAddress(final String address1,final String address2,final String city, final String state, final String zipCode){
            mAddress1 = address1;
            mState = state;
            mZipCode = zipCode;
            mCity = city;
            mAddress2 = address2;
        }

        public String getAddress1(){
            return mAddress1;
        }
        public String getState(){
            return mState;
        }
        public String getZipCode(){
            return mZipCode;
        }
        public String getCity(){
            return mCity;
        }
        public String getAddress2(){
            return mAddress2;
        }
    }

    public BillingAddress getBillingAddress(){
        return mBillingAddress;
    }

    /**
     * Each call replaces any earlier address with a new object. Before the first call,
     * getBillingAddress returns null.
     */
    public void setBillingAddress(final String address1,final String address2,final String city, final String state, final String zipCode){
        mBillingAddress = new BillingAddress(address1,address2,city, state, zipCode);
    }

    protected String getCardType() {
        return mCardType;
    }

    protected void setCardType(String cardType) {
        this.mCardType = cardType;
    }

    protected String getCardNumber() {
        return mCardNumber;
    }

    protected void setCardNumber(String cardNumber) {
        this.mCardNumber = cardNumber;
    }

    protected void setExpiryDate(String expiryDate) {
        this.mExpiryDate = expiryDate;
    }

    protected String getExpiryDate() {
        return mExpiryDate;
    }

    /**
     * Stores the given set reference itself, replacing the default empty set.
     */
    public void setAvailableCreditCards(Set<String> availableCreditCards) {
        this.mAvailableCreditCards = availableCreditCards;
    }

    public Set<String> getAvailableCreditCards() {
        return mAvailableCreditCards;
    }
}
