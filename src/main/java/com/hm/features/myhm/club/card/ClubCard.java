/*
 * Serializable holder for club card fields, read by CardItem and passed to CardDetailsFragment
 * through a Bundle. Every field, dates included, is a string that the getters return unchanged;
 * only getName combines two of them.
 */
package com.hm.features.myhm.club.card;

import java.io.Serializable;

public class ClubCard implements Serializable {

    /**
     * Auto-generated UID
     */
    private static final long serialVersionUID = 6077462818046390060L;

    /**
     * First Name
     */
    private String mFirstName;

    /**
     * Last Name
     */
    private String mLastName;

    /**
     * Card Number
     */
    private String mNumber;

    /**
     * Issue date
     */
    private String mIssueDate;

    /**
     * Expiration date
     */
    private String mExpirationDate;

    
    /* Getters / Setters
     */

    public String getName() {
        // Joins first and last name with one space; an unset part becomes the text "null", so a
        // first name X with no last name gives "X null".
        return mFirstName + " " + mLastName;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public String getNumber() {
        return mNumber;
    }

    public void setNumber(String number) {
        mNumber = number;
    }

    public String getIssueDate() {
        return mIssueDate;
    }

    public void setIssueDate(String issueDate) {
        mIssueDate = issueDate;
    }

    public String getExpirationDate() {
        return mExpirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        mExpirationDate = expirationDate;
    }

}
