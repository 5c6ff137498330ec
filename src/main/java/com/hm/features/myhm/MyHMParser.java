/*
 * Collects My HM menu entries from a streamed XML document. Each mySiteLink element opens a new
 * item, its child elements fill in fields as they end, and the closing mySiteLink appends the item
 * to the list. A separate mySiteClosed flag and message are also captured, and getClosedMessage
 * exposes the message only while that flag is true. getMyHMItems returns the parser's own list.
 */
package com.hm.features.myhm;

import com.hm.scom.BaseParser;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class MyHMParser extends BaseParser {

    private static final String MY_SITE_ELEMENT = "mySiteLink";
    private static final String NAME = "name";
    private static final String LINK = "link";
    private static final String ENABLED = "enabled";
    private static final String SECURE = "secure";
    private static final String BADGE = "badge";
    private static final String MY_SITE_CLOSED = "mySiteClosed";
    private static final String MESSAGE = "message";

    private MyHMItem mItem;
    private final ArrayList<MyHMItem> mItems = new ArrayList<MyHMItem>();
    private boolean mClosed = false;
    private String mClosedMessage = null;


    @Override
    public void startDocument() {
        // Only the item list is cleared; the closed flag and message keep whatever the previous
        // document set.
        mItems.clear();
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
        if (MY_SITE_ELEMENT.equals(localName)) {
            mItem = new MyHMItem();
        }
    }

    @Override
    public void endDocument() {

    }

    /**
     * Child elements are matched by name alone, so each setter applies to whichever item the most
     * recent mySiteLink opened.
     */
    @Override
    public void endElement(final String element, final String text) {
        if (MY_SITE_ELEMENT.equals(element)) {
            if (mItem != null) {
                mItems.add(mItem);
                mItem = null;
            }
        } else if (NAME.equals(element)) {
            mItem.setName(text);
        } else if (LINK.equals(element)) {
            mItem.setLink(text);
        } else if (ENABLED.equals(element)) {
            // Boolean.parseBoolean yields true only for the text "true" in any letter case; any
            // other text, including null, gives false.
            mItem.setEnabled(Boolean.parseBoolean(text));
        } else if (SECURE.equals(element)) {
            mItem.setSecure(Boolean.parseBoolean(text));
        } else if (BADGE.equals(element)) {
            // The badge text must be a decimal integer, for example "3" gives a badge of 3.
            mItem.setBadge(Integer.parseInt(text));
        } else if (MY_SITE_CLOSED.equals(element)) {
            mClosed = Boolean.parseBoolean(text);
        } else if (MESSAGE.equals(element)) {
            mClosedMessage = text;
        }
    }

    /**
     * Returns the closed status text
     *
     * @return The closed status text, or null if not closed
     */
    public String getClosedMessage() {
        // Both values are needed: with mySiteClosed false and a message "x", this returns null.
        return mClosed ? mClosedMessage : null;
    }

    /**
     * Returns the HM item list
     *
     * @return A ArrayList of items to add to the My HM menu
     */
    public ArrayList<MyHMItem> getMyHMItems() {
        return mItems;
    }

}
