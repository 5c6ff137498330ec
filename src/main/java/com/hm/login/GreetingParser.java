/*
 * Pulls a greeting, user name, login id and three double opt-in flags out of a greeting response.
 * It relies on BaseParser calling endElement with each closing tag and its text; startElement and
 * endDocument do nothing, so attributes are ignored. Each recognised tag overwrites its field, so
 * a repeated tag keeps its last value, and tags never seen leave strings null and flags false.
 */
package com.hm.login;

import com.hm.scom.BaseParser;

import org.xml.sax.Attributes;

/**
 * Simple parser for the greeting response
 *
 *
 */
public class GreetingParser extends BaseParser {

    private static final String GREETING = "greeting";
    private static final String USERNAME = "userName";
    private static final String CLUB_DOUBLE_OPT_IN_REQUIRED = "clubDoubleOptInConfirmationRequired";
    private static final String FASHION_NEWS_DOUBLE_OPT_IN_REQUIRED = "fashionNewsDoubleOptInConfirmationRequired";
    private static final String EMAIL_DOUBLE_OPT_IN_CONFIRMATION_REQUIRED = "emailDoubleOptInConfirmationRequired";
    private static final String LOGIN_ID = "loginId";

    private String mGreeting;
    private String mUsername;
    private boolean mEmailDoubleOptInConfirmationRequired;
    private boolean mClubDoubleOptInRequired;
    private boolean mFashionNewsDoubleOptInRequired;
    private String mLoginId;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {

        // Empty
    }

    @Override
    public void endElement(String tag, String element) {

        // Constants are compared first, so a null tag just matches nothing.
        if (GREETING.equals(tag)) {

            mGreeting = element;
        } else if (USERNAME.equals(tag)) {

            mUsername = element;
        } else if (CLUB_DOUBLE_OPT_IN_REQUIRED.equals(tag)) {

            // parseBoolean yields true only for "true" in any letter case; "1", "yes", empty or
            // null give false.
            mClubDoubleOptInRequired = Boolean.parseBoolean(element);
        } else if (FASHION_NEWS_DOUBLE_OPT_IN_REQUIRED.equals(tag)) {

            mFashionNewsDoubleOptInRequired = Boolean.parseBoolean(element);
        } else if (EMAIL_DOUBLE_OPT_IN_CONFIRMATION_REQUIRED.equals(tag)) {

            mEmailDoubleOptInConfirmationRequired = Boolean.parseBoolean(element);
        } else if (LOGIN_ID.equals(tag)) {

            mLoginId = element;
        }
    }

    @Override
    public void endDocument() { }

    /**
     * Read the getters after parsing; before that they return null or false.
     */
    public String getGreeting() { return mGreeting; }

    public String getUsername() { return mUsername; }

    public boolean isEmailDoubleOptInConfirmationRequired() { return mEmailDoubleOptInConfirmationRequired; }

    public boolean isClubDoubleOptInRequired() { return mClubDoubleOptInRequired; }

    public boolean isFashionNewsDoubleOptInRequired() { return mFashionNewsDoubleOptInRequired; }

    public String getLoginId() { return mLoginId; }
}
