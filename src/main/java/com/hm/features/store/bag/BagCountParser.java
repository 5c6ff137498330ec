/*
 * Reads a badge count and a spotlight offer message from parsed markup as each element ends. The
 * start-element and end-of-document callbacks do nothing, and the getters return whatever was last
 * read.
 */
package com.hm.features.store.bag;

import com.hm.scom.BaseParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BagCountParser extends BaseParser {

	private int mCount;
	private static final String BADGE_COUNT = "badgeCount";
	private String mSpotlightOfferMessage;
	private static final String SPOTLIGHT_OFFER_MESSAGE = "spotlightOfferMessage";

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {

	}

	@Override
	public void endElement(String uri, String localName) throws SAXException {
		// The first argument is matched as the tag name and the second is taken as its value. A
		// non-numeric count is dropped, which leaves mCount at its prior value (0 if it was never
		// set).
		if (BADGE_COUNT.equals(uri)) {
			try {
				mCount = Integer.parseInt(localName);
			} catch (NumberFormatException ignored) {

			}
		} else if( SPOTLIGHT_OFFER_MESSAGE.equals(uri) ) {
			mSpotlightOfferMessage = localName;
		}
	}

	@Override
	public void endDocument() {

	}

	public int getCount() {
		return mCount;
	}

	public String getSpotlightOfferMessage() {
		return mSpotlightOfferMessage;
	}
}
