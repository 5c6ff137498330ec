/*
 * SAX handler that builds a SavedCard from the payments XML, reacting only in endElement by
 * element name and text content. Card brand, number and expiry go straight onto the card. Address
 * parts are buffered in fields until billingAddress closes, so they must close before it. Brand
 * codes gather in a set that is handed to the card when availableCreditCards closes. getSavedCard
 * returns that single card instance, which stays unfilled if no known elements appear.
 */
package com.hm.features.myhm.paymentinfo;

import com.hm.scom.BaseParser;

import java.util.HashSet;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PaymentInfoParser extends BaseParser {

    private static final String BILLING_ADDRESS = "billingAddress";
	private static final String CARD_BRAND = "cardBrand";
	private static final String CARD_NO = "cardNo";
	private static final String EXPIRY_DATE = "expiryDate";
	private static final String STREET = "street";
	private static final String REGION = "region";
	private static final String POSTAL_CODE = "postalCode";
	private static final String CITY = "city";
    private static final String BUSINESS_NAME = "businessName";
    private static final String AVAILABLE_CREDIT_CARDS = "availableCreditCards";
    private static final String AVAILABLE_CREDIT_CARD = "availableCreditCard";

	/**
	 * Buffer for address parts: street fills mAddress1, businessName fills mAddress2, region fills
	 * mState, postalCode fills mZipCode.
	 */
	private String mAddress1;
	private String mAddress2;
	private String mCity;
	private String mState;
	private String mZipCode;

    private SavedCard mCard = new SavedCard();
    private final Set<String> mAvailableCreditCards = new HashSet<String>();

    /**
     * All work happens on closing tags, when the element text is complete.
     */
    @Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
	}

	@Override
	public void endElement(String localName, String content) throws SAXException {
		if (BILLING_ADDRESS.equals(localName)) {
            // Runs only when a billingAddress element closes. Parts that were not seen are passed
            // as null.
            mCard.setBillingAddress(mAddress1, mAddress2, mCity, mState, mZipCode);
        } else if(CARD_BRAND.equals(localName)) {
            mCard.setCardType(content);
        } else if(CARD_NO.equals(localName)) {
            mCard.setCardNumber(content);
        } else if (EXPIRY_DATE.equals(localName)) {
            mCard.setExpiryDate(content);
        } else if (STREET.equals(localName)) {
            mAddress1 = content;
        } else if (REGION.equals(localName)) {
            mState = content;
        } else if (POSTAL_CODE.equals(localName)) {
            mZipCode = content;
        } else if (CITY.equals(localName)) {
            mCity = content;
        } else if (BUSINESS_NAME.equals(localName)) {
            mAddress2 = content;
        } else if (AVAILABLE_CREDIT_CARD.equals(localName)) {
            // The set drops repeated brand codes. The same set object is given to the card, so a
            // code added later also shows up there.
            mAvailableCreditCards.add(content);
        } else if (AVAILABLE_CREDIT_CARDS.equals(localName)){
            mCard.setAvailableCreditCards(mAvailableCreditCards);
        }
	}

	@Override
	public void endDocument() {
	}

    /**
     * Meant to be read after parsing ends, since fields fill in as elements close.
     */
    protected SavedCard getSavedCard(){
        return mCard;
    };

}
