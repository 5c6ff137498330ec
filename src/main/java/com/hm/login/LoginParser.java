/*
 * Builds a LoginResponse from a login XML reply as a SAX-style handler. startDocument creates a
 * fresh response, and startElement only raises flags on entering a country or locale entry
 * element. endElement maps each element's text to a response setter and uses those flags to read
 * locale and country fields. Child birth years are gathered in a list and copied into the response
 * by getResponse, which should be called after parsing finishes.
 */
package com.hm.login;

import android.text.TextUtils;

import com.hm.scom.BaseParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xml.sax.Attributes;

public class LoginParser extends BaseParser {

	private static final String POINTS_BALANCE = "pointsBalance";
	private static final String CUSTOMER_LOYALTY_ID = "customerLoyaltyId";
	private static final String BIRTH_YEAR = "birthYear";
	private static final String POSTAL_CODE = "postalCode";
	private static final String CITY = "city";
	private static final String EMAIL = "email";
	private static final String GENDER = "gender";
	private static final String MESSAGE = "message";
	private static final String LOGIN_STATE = "state";
	private static final String CODE = "code";
	private static final String NEWS_LETTER_STATUS = "fashionNewsletterSubscription";
	private static final String LOCALE_NAME = "name";
	private static final String LOCALE_CODE = "locale";
	private static final String COUNTRY_ISO_CODE = "isoCode";
	private static final String COUNTRY_DEFAULT_NAME = "defaultName";
	private static final String LOCALE_TAG = "entry";
	private static final String SPOTLIGHT_OFFER_MESSAGE = "spotlightOfferMessage";

	private static final String USERNAME = "userName";
	private static final String CHILDREN_COUNT = "childrenCount";
	private static final String HAS_CHILDREN = "hasChildren";
	private static final String CHILD_BIRTHYEAR = "childrenBirthYears";
	private static final String GREETING = "greeting";
	private static final String REMEMBERME = "rememberme";
	private static final String MERGED = "merged";
	private static final String TEMP_PASSWORD_TOKEN = "token";
	private static final String BAG_COUNT = "newCount";
	private static final String BAG_ID = "shoppingBagId";
	private static final String CUSTOMER_ID = "customerId";
	private static final String LOGIN_ID = "loginId";
	private static final String MAILIFY_NEEDED = "mailifyNeeded";

	private static final String BP_ID = "bpId";
	private static final String CLUB_MEMBER = "clubMember";
	private static final String PENDING_LOYALTY_CLUB_MEMBER = "pendingLoyaltyClubMember";
	private static final String LOYALTY_CLUB_MEMBERSHIP_STATUS = "loyaltyClubMembershipStatus";
	private static final String LOYALTY_CLUB_MEMBERSHIP_STATUS_FULL = "FULL";
	private static final String LOYALTY_CLUB_MEMBERSHIP_STATUS_SUBSCRIBER = "SUBSCRIBER";
	private static final String LOYALTY_CLUB_MEMBERSHIP_STATUS_INITIAL = "INITIAL";
	private static final String CLUB_DOUBLE_OPT_IN_REQUIRED = "clubDoubleOptInConfirmationRequired";
	private static final String CATALOGUE_PERMITTED = "cataloguePermitted";
	private static final String FASHION_NEWS_DOUBLE_OPT_IN_REQUIRED = "fashionNewsDoubleOptInConfirmationRequired";
	private static final String EMAIL_DOUBLE_OPT_IN_CONFIRMATION_REQUIRED = "emailDoubleOptInConfirmationRequired";
	private static final String MAILIFY_USERNAME_INFO_TEXT = "mailifyUsernameInfoText";
	private static final String MAILIFY_USERNAME_SUGGESTION = "mailifyUsernameSuggestion";
	private static final String MAILIFYTOKEN = "mailifyToken";
    private static final String POINTS_EXPIRING = "expirationPoints";
    private static final String POINTS_EXPIRING_DATE = "pointsExpirationDateTime";


	private static final String COUNTRY = "country";
	private static final String REGION = "region";

	/**
	 * Null until startDocument; replaced for each parsed document.
	 */
	private LoginResponse mResponse;

	private boolean mIsInCountryTag;
	/**
	 * Set on an opening entry tag and cleared on its closing tag inside a country, so name, locale
	 * and code are read as locale fields only between them.
	 */
	private boolean mIsInLocaleTag;

	private String mLocaleName;
	private String mLocaleCode;
	/**
	 * Buffers for the entry being read; they are not reset between entries, so an entry lacking a
	 * field reuses the previous entry's value.
	 */
	private String mLanguageCode;

	/**
	 * Never cleared, so every childrenBirthYears element seen by this instance ends up in the
	 * array that getResponse sets.
	 */
	private List<String> mChildBirthYears = new ArrayList<String>();

	@Override
	public void startDocument() {
		super.startDocument();
		mResponse = new LoginResponse();
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) {

		// Signalize that country tag starts
		if (COUNTRY.equals(localName)) {
			mIsInCountryTag = true;
		} else if (LOCALE_TAG.equals(localName)) {
			mIsInLocaleTag = true;
		}
	}

	@Override
	public void endElement(String localName, String value) {
		// The names checked before the country branch (state, message, mailifyUsernameInfoText,
		// country, region) are matched at any depth, including inside a country. All names after
		// that branch are matched only outside a country.
		if (LOGIN_STATE.equals(localName)) {
			mResponse.setLoginState(value);
		} else if (MESSAGE.equals(localName)) {
			mResponse.setMessage(value);
		} else if (MAILIFY_USERNAME_INFO_TEXT.equals(localName)) {
			mResponse.setInfo(value);
		}

		else if (COUNTRY.equals(localName)) {
			mIsInCountryTag = false;
		} else if (REGION.equals(localName)) {
			mResponse.setRegion(value);
		} else if (mIsInCountryTag) {
			if (mIsInLocaleTag) {
				if (LOCALE_NAME.equals(localName)) {
					mLocaleName = value;
				} else if (LOCALE_CODE.equals(localName)) {
					mLocaleCode = value;
				} else if (LOCALE_TAG.equals(localName)) {
					// Fires on the closing entry tag, after its child elements have ended, so the
					// buffered name, locale and code belong to that entry.
					mResponse.addLocale(mLocaleName, mLocaleCode, mLanguageCode);
					mIsInLocaleTag = false;
				} else if (CODE.equals(localName)) {
					mLanguageCode = value;
				}

			} else if (COUNTRY_DEFAULT_NAME.equals(localName)) {
				mResponse.setLoginCountryDefaultName(value);
			} else if (CODE.equals(localName)) {
				mResponse.setLoginCountryCode(value);
			} else if (COUNTRY_ISO_CODE.equals(localName)) {
				mResponse.setCustomerCountryIsoCode(value);
			}
		}

		else if (REMEMBERME.equals(localName)) {
			mResponse.setRemembermeKey(value);
		} else if (MAILIFYTOKEN.equals(localName)) {
			mResponse.setMailifyToken(value);
		} else if (TEMP_PASSWORD_TOKEN.equals(localName)) {
			mResponse.setTempPasswordToken(value);
		} else if (BAG_ID.equals(localName)) {
			mResponse.setBagId(value);
		} else if (BAG_COUNT.equals(localName)) {
			// Integer.parseInt throws NumberFormatException on empty or non-numeric text, and here
			// it is not caught, unlike birthYear below.
			mResponse.setBagCount(Integer.parseInt(value));
		} else if (GREETING.equals(localName)) {
			mResponse.setGreeting(value);
		} else if (EMAIL.equals(localName)) {
			mResponse.setEmail(value);
		} else if (USERNAME.equals(localName)) {
			mResponse.setUsername(value);
		} else if (MERGED.equals(localName)) {
			mResponse.setMergeStatus(Integer.parseInt(value));
		} else if (CITY.equals(localName)) {
			mResponse.setCity(value);
		} else if (POSTAL_CODE.equals(localName)) {
			mResponse.setPostalCode(value);
		} else if (GENDER.equals(localName)) {
			mResponse.setGender(value);
		} else if (BIRTH_YEAR.equals(localName)) {
			try {
				int year = Integer.parseInt(value);
				// Age is the current calendar year minus the birth year, so 1990 with a current
				// year of 2020 gives "30". Unparsable text leaves the age unset.
				int now = Calendar.getInstance().get(Calendar.YEAR);
				mResponse.setAge(Integer.toString(now - year));
			} catch (NumberFormatException e) {
                /* Ignore the Exception */
			}
		} else if (NEWS_LETTER_STATUS.equals(localName)) {
			mResponse.setNewsletterStatus(value);
		} else if (CHILD_BIRTHYEAR.equals(localName)) {
			mChildBirthYears.add(value);
		} else if (HAS_CHILDREN.equals(localName)) {
			mResponse.setHasChildren(Boolean.parseBoolean(value));
		} else if (CHILDREN_COUNT.equals(localName)) {
			mResponse.setChildrenCount(Integer.parseInt(value));
		} else if (CATALOGUE_PERMITTED.equals(localName)) {
			mResponse.setCataloguePermitted(Boolean.parseBoolean(value));
		} else if (CUSTOMER_ID.equals(localName)) {
			mResponse.setCustomerId(value);
		} else if (LOGIN_ID.equals(localName)) {
			mResponse.setLoginId(value);
		} else if (POINTS_BALANCE.equals(localName)) {
			mResponse.setPointsBalance(Integer.parseInt(value));
		} else if (CUSTOMER_LOYALTY_ID.equals(localName)) {
			mResponse.setLoyaltyId(value);
		} else if (BP_ID.equals(localName)) {
			mResponse.setBpId(value);
		} else if (CLUB_MEMBER.equals(localName)) {
			mResponse.setIsClubMember(Boolean.parseBoolean(value));
		} else if (PENDING_LOYALTY_CLUB_MEMBER.equals(localName)) {
			mResponse.setIsLoyaltyMembershipPending(Boolean.parseBoolean(value));
		} else if (LOYALTY_CLUB_MEMBERSHIP_STATUS.equals(localName)) {
			// The match is exact and case-sensitive: only "FULL" marks a loyalty member. Any value
			// outside the three known ones gives a false member flag and a null status.
			boolean isFull = value.equals(LOYALTY_CLUB_MEMBERSHIP_STATUS_FULL);
			mResponse.setIsLoyaltyMember(isFull);
			LoginResponse.LoyaltyMembershipStatus status = parseLoyaltyMembershipStatus(value);
			mResponse.setLoyaltyClubMembershipStatus(status);
		} else if (CLUB_DOUBLE_OPT_IN_REQUIRED.equals(localName)) {
			mResponse.setClubDoubleOptInRequired(Boolean.parseBoolean(value));
		} else if (FASHION_NEWS_DOUBLE_OPT_IN_REQUIRED.equals(localName)) {
			mResponse.setFashionNewsDoubleOptInRequired(Boolean.parseBoolean(value));
		} else if (MAILIFY_NEEDED.equals(localName)) {
			mResponse.setIsMailifyNeeded(Boolean.parseBoolean(value));
		} else if (EMAIL_DOUBLE_OPT_IN_CONFIRMATION_REQUIRED.equals(localName)) {
			mResponse.setEmailDoubleOptInConfirmationRequired(Boolean.parseBoolean(value));
		} else if (MAILIFY_USERNAME_SUGGESTION.equals(localName)) {
			mResponse.setMailifyUsernameSuggestion(value);
		} else if (SPOTLIGHT_OFFER_MESSAGE.equals(localName)) {
			mResponse.setSpotlightOfferMessage(value);
        } else if (POINTS_EXPIRING.equals(localName)) {
            // A blank value or the literal text null (in any case) is stored as a Java null
            // instead of a string.
            value = isEmpty(value) ? null : value;
            mResponse.setPointsExpiring(value);
        } else if (POINTS_EXPIRING_DATE.equals(localName)) {
            value = isEmpty(value) ? null : value;
            mResponse.setPointsExpiringDate(value);
        }
	}

    @Override
	public void endDocument() {
		// Nothing to do
	}

	/**
	 * Maps the three case-sensitive status strings to their enum values; any other string returns
	 * null.
	 */
	public LoginResponse.LoyaltyMembershipStatus parseLoyaltyMembershipStatus(String loyaltyMembershipStatus) {
		LoginResponse.LoyaltyMembershipStatus parsedStatus;
		switch (loyaltyMembershipStatus) {
		case LOYALTY_CLUB_MEMBERSHIP_STATUS_FULL:
			parsedStatus = LoginResponse.LoyaltyMembershipStatus.FULL;
			break;
		case LOYALTY_CLUB_MEMBERSHIP_STATUS_SUBSCRIBER:
			parsedStatus = LoginResponse.LoyaltyMembershipStatus.SUBSCRIBER;
			break;
		case LOYALTY_CLUB_MEMBERSHIP_STATUS_INITIAL:
			parsedStatus = LoginResponse.LoyaltyMembershipStatus.INITIAL;
			break;
		default:
			parsedStatus = null;
			break;
		}
		return parsedStatus;
	}

    private static boolean isEmpty(final String value) {
        return TextUtils.isEmpty(value) || value.equalsIgnoreCase("null");
    }

	/**
	 * Before any document is parsed, this returns a new empty response and the birth-year list is
	 * not applied. Otherwise each call copies the current list into a fresh array on the same
	 * response.
	 */
	public LoginResponse getResponse() {
		if (mResponse == null) {
			return new LoginResponse();
		}
		mResponse.setChildrenBirthYears(mChildBirthYears.toArray(new String[mChildBirthYears.size()]));
		return mResponse;
	}
}
