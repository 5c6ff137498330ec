/*
 * Turns a user profile XML response, fed through the SAX-style callbacks of BaseParser, into an
 * ordered list of display rows: section title rows and localized label/value rows. startDocument
 * creates the list and its first title, so it must run before any element callback. startElement
 * adds section headers when a section opens, and endElement adds label/value rows when a field
 * closes, so rows appear in document order. Children, subscription and loyalty values go to fields
 * instead of rows, and the greeting is handed to UserInfo; callers read all results through the
 * getters once parsing ends.
 */
package com.hm.features.myhm.userprofile;

import android.content.Context;

import com.hm.R;
import com.hm.login.UserInfo;
import com.hm.scom.BaseParser;
import com.hm.text.Texts;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UserProfileParser extends BaseParser {

    private Context mContext;
    private ArrayList<UserDetailsAbstractRow> mRows;
    private boolean mHasChildren;
    private int mChildCount;
    /**
     * Null until the first childrenBirthYears element; each later one is joined with ", ", so
     * "2010" then "2013" gives "2010, 2013".
     */
    private StringBuilder mBirthYears;
    private String mSubscriptionMessage;
    private boolean mLoyaltyClubMember;
    /**
     * Must be set by an earlier identityProtected element; it decides whether
     * identityProtectedMessage produces a row.
     */
    private boolean mProtectedIdentity;

    private boolean mPendingLoyaltyClubMember;

    /**
     * Compared with equals in endElement, so the match is exact and case-sensitive.
     */
    private static final String LOYALTY_CLUB_MEMBERSHIP_STATUS_FULL = "FULL";

    // user details parsing elements
    private static final String USER_NAME = "userName";
    private static final String TITLE = "title";
    private static final String FIRST_NAME = "firstName";
    private static final String LAST_NAME = "lastName";
    private static final String BIRTH_YEAR = "birthYear";
    private static final String EMAIL = "email";
    private static final String MOBILE = "mobile";
    private static final String PHONE_NUMBER = "phoneNumber";
    private static final String WORK_PHONE_NUMBER = "workPhoneNumber";
    // user address parsing elements
    private static final String ADDRESS = "address";
    private static final String CARE_OF = "careOf";
    private static final String STREET = "street";
    private static final String BUSINESS_NAME = "businessName";
    private static final String POSTAL_CODE = "postalCode";
    private static final String REGION = "region";
    private static final String CITY = "city";
    /**
     * The local name "name" is matched in both callbacks, so every element with that name first
     * adds the "more details" header and then a country row, wherever it appears.
     */
    private static final String COUNTRY_NAME = "name";
    private static final String GENDER = "gender";
    private static final String PERSONAL_ID = "personalId";
    private static final String CLUB_NUMBER = "clubNumber";
    // children parsing elements
    private static final String HAS_CHILDREN = "hasChildren";
    private static final String CHILDREN_COUNT = "childrenCount";
    private static final String CHILDREN_BIRTH_YEARS = "childrenBirthYears";
    // shipping address parsing elements
    private static final String ADDITIONAL_ADDRESS = "additionalAddress";
    private static final String SUBSCRIPTION_MESSAGE = "subscriptionMessage";
    private static final String IDENTITY_PROTECTED = "identityProtected";
    private static final String IDENTITY_PROTECTED_MESSAGE = "identityProtectedMessage";
    private static final String GREETING = "greeting";

    private static final String PENDING_LOYALTY_CLUB_MEMBER = "pendingLoyaltyClubMember";
    private static final String LOYALTY_CLUB_MEMBERSHIP_STATUS = "loyaltyClubMembershipStatus";



    public UserProfileParser(final Context context) {
        mContext = context;
    }

    @Override
    public void startDocument() {
        super.startDocument();

        // The list is rebuilt per document, and its first row is always the details title, even if
        // the response has no matching elements.
        mRows = new ArrayList<UserDetailsAbstractRow>();
        mRows.add(new UserDetailsTitleRow(Texts.get(mContext, "my.profile.my.details.title")));
    }

    @Override
    public void startElement(final String namespaceURI, final String localName, final String qName,
                             final Attributes atts) {
        // Headers are added when the section opens, before any of its fields close in endElement,
        // so each header comes before its section's rows.
        if (ADDRESS.equals(localName)) {
            mRows.add(new UserDetailsTitleRow(Texts.get(mContext, "my.profile.home.address.title")));
        } else if (ADDITIONAL_ADDRESS.equals(localName)) {
            mRows.add(new UserDetailsTitleRow(Texts.get(mContext,
                    "my.profile.alternative.shipping.address.title")));
        } else if (COUNTRY_NAME.equals(localName)) {
            mRows.add(new UserDetailsTitleRow(Texts.get(mContext, "my.profile.more.details.title")));
        }
    }

    @Override
    public void endElement(final String localName, final String currentValue) throws SAXException {
        // Gets the element's local name and its collected text; the first matching branch wins and
        // unknown names are ignored, so the order of branches sets no priority beyond that.
        if (USER_NAME.equals(localName)) {
            mRows.add(new UserDetailsRow(Texts.get(mContext, "my.profile.username.title"),
                    currentValue));
        } else if (TITLE.equals(localName)) {
            mRows.add(new UserDetailsRow(Texts.get(mContext, "my.profile.title.title"),
                    currentValue));
        } else if (FIRST_NAME.equals(localName)) {
            mRows.add(new UserDetailsRow(Texts.get(mContext, "my.profile.first.name.title"),
                    currentValue));
        } else if (LAST_NAME.equals(localName)) {
            mRows.add(new UserDetailsRow(Texts.get(mContext, "my.profile.last.name.title"),
                    currentValue));
        } else if (BIRTH_YEAR.equals(localName)) {
            mRows.add(new UserDetailsRow(Texts.get(mContext, "my.profile.birth.year.title"),
                    currentValue));
        } else if (EMAIL.equals(localName)) {
            mRows.add(new UserDetailsRow(Texts.get(mContext, "my.profile.email.title"),
                    currentValue));
        } else if (MOBILE.equals(localName)) {
            mRows.add(new UserDetailsRow(Texts.get(mContext, "my.profile.mobile.title"),
                    currentValue));
        } else if (PHONE_NUMBER.equals(localName)) {
            mRows.add(new UserDetailsRow(Texts.get(mContext, "my.profile.phone.number.title"),
                    currentValue));
        } else if (WORK_PHONE_NUMBER.equals(localName)) {
            mRows.add(new UserDetailsRow(Texts.get(mContext, "my.profile.work.phone.number.title"),
                    currentValue));
        } else if (CARE_OF.equals(localName)) {
            mRows.add(new UserDetailsRow(Texts.get(mContext, "my.profile.care.of.title"),
                    currentValue));
        } else if (STREET.equals(localName)) {
            mRows.add(new UserDetailsRow(Texts.get(mContext, "my.profile.street.title"),
                    currentValue));
        } else if (BUSINESS_NAME.equals(localName)) {
            mRows.add(new UserDetailsRow(Texts.get(mContext, "my.profile.address.2"), currentValue));
        } else if (POSTAL_CODE.equals(localName)) {
            mRows.add(new UserDetailsRow(Texts.get(mContext, "my.profile.postal.code.title"),
                    currentValue));
        } else if (REGION.equals(localName)) {
            mRows.add(new UserDetailsRow(Texts.get(mContext, "my.profile.region.title"),
                    currentValue));
        } else if (CITY.equals(localName)) {
            mRows.add(new UserDetailsRow(Texts.get(mContext, "my.profile.city.title"), currentValue));
        } else if (COUNTRY_NAME.equals(localName)) {
            mRows.add(new UserDetailsRow(Texts.get(mContext, "my.profile.country.title"),
                    currentValue));
        } else if (GENDER.equals(localName)) {
            // Any value that does not equal the gender_male string, ignoring case, is shown with
            // the female text, including an empty value.
            String gender = currentValue.equalsIgnoreCase(mContext
                    .getString(R.string.gender_male)) ? Texts.get(
                    mContext, "my.profile.gender.value.male") : Texts.get(mContext,
                    "my.profile.gender.value.female");
            mRows.add(new UserDetailsRow(Texts.get(mContext, "my.profile.gender.title"),
                    gender));
        } else if (PERSONAL_ID.equals(localName)) {
            mRows.add(new UserDetailsRow(Texts.get(mContext, "my.profile.personal.id.title"),
                    currentValue));
        } else if (CLUB_NUMBER.equals(localName)) {
            mRows.add(new UserDetailsRow(Texts.get(mContext, "my.profile.club.number.title"),
                    currentValue));
        } else if (HAS_CHILDREN.equals(localName)) {
            // parseBoolean yields true only for "true" in any case; null or any other text gives
            // false.
            mHasChildren = Boolean.parseBoolean(currentValue);
        } else if (CHILDREN_COUNT.equals(localName) && currentValue != null) {
            mChildCount = Integer.parseInt(currentValue);
        } else if (CHILDREN_BIRTH_YEARS.equals(localName)) {
            // The first year starts the builder without a separator, so no leading ", " appears.
            if (mBirthYears == null) {
                mBirthYears = new StringBuilder();
                mBirthYears.append(currentValue);
            } else {
                mBirthYears.append(", ");
                mBirthYears.append(currentValue);
            }
        } else if (SUBSCRIPTION_MESSAGE.equals(localName)) {
            mSubscriptionMessage = currentValue;
        } else if (IDENTITY_PROTECTED.equals(localName)) {
            mProtectedIdentity = Boolean.parseBoolean(currentValue);
        } else if (IDENTITY_PROTECTED_MESSAGE.equals(localName) && mProtectedIdentity) {
            mRows.add(new UserDetailsRow("", currentValue));
        } else if (GREETING.equals(localName))  {
            // Stored through UserInfo with the context instead of being added as a row.
            UserInfo.setUserGreeting(mContext, currentValue);
        } else if (PENDING_LOYALTY_CLUB_MEMBER.equals(localName)) {
            // Kept apart from the membership status, so a user can be pending and not FULL, or the
            // reverse.
            mPendingLoyaltyClubMember = Boolean.parseBoolean(currentValue);
        } else if (LOYALTY_CLUB_MEMBERSHIP_STATUS.equals(localName)) {
            // Only the exact text "FULL" counts as a member; any other status gives false.
            mLoyaltyClubMember = currentValue.equals(LOYALTY_CLUB_MEMBERSHIP_STATUS_FULL);
        }
    }

    /**
     * Does nothing; the results stay in the fields for the getters.
     */
    @Override
    public void endDocument() {
    }

    /**
     * Returns the list itself, so changes made by the caller show up in later calls.
     */
    protected ArrayList<UserDetailsAbstractRow> getUserDetailsRows() {
        return mRows;
    }

    /**
     * False unless a hasChildren element held "true".
     */
    protected boolean hasChildren() {
        return mHasChildren;
    }

    protected int getChildCount() {
        return mChildCount;
    }

    /**
     * Null when no childrenBirthYears element was seen, not an empty string.
     */
    protected String getChildBirthYearsAsString() {
        return mBirthYears == null ? null : mBirthYears.toString();
    }

    /**
     * Null when the response had no subscriptionMessage element.
     */
    protected String getSubscriptionMessage() {
        return mSubscriptionMessage;
    }

    public boolean isPendingLoyaltyMember() {
        return mPendingLoyaltyClubMember;
    }

    public boolean isLoyaltyMember() {
        return mLoyaltyClubMember;
    }
}
