/*
 * Reads a login status reply through BaseParser element callbacks. It keeps only the text of the
 * status and guest elements, as two booleans that stay false until those elements are seen.
 */
package com.hm.login;

import com.hm.scom.BaseParser;

import org.xml.sax.Attributes;

public class LoginStatusParser extends BaseParser {
	private static final String STATUS = "status";
	private static final String GUEST = "guest";
	private boolean mIsLoggedIn;
	private boolean mIsGuestLoggedIn;

	@Override
	public void endElement(String tag, String value) {
		if (STATUS.equals(tag)) {
			mIsLoggedIn = Boolean.parseBoolean(value);
		} else if (GUEST.equals(tag)) {
			mIsGuestLoggedIn = Boolean.parseBoolean(value);
		}
	}

	public boolean isLoggedIn() {
		return mIsLoggedIn;
	}
	
	public boolean mIsGuestLoggedIn() {
		return mIsGuestLoggedIn;
	}

	@Override
	public void endDocument() {

	}

	@Override
	public void startElement(String uri, String localName, String tag, Attributes atts) {
	}

}
