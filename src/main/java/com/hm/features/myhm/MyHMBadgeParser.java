/*
 * Parses a document of mySiteLink entries, each holding a link and a badge value, and copies
 * changed badge counts onto the matching MyHMItem in the list passed to the constructor. The items
 * are changed in place, so anything else holding that list sees the new badges. The listener fires
 * at the end of the document only if at least one badge actually changed, and it must be set
 * before parsing starts to be called.
 */
package com.hm.features.myhm;

import com.hm.scom.BaseParser;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class MyHMBadgeParser extends BaseParser {

    private static final String MY_SITE_ELEMENT = "mySiteLink";
    private static final String LINK = "link";
    private static final String BADGE = "badge";

    /**
     * Cleared in startDocument so each parse reports only its own changes.
     */
    private boolean mUpdated;

    private ArrayList<MyHMItem> mItems;
    private int mBadgeCount;
    private String mLink;
    private OnParsingDoneListener mListener;

    public interface OnParsingDoneListener {
        void parsingDone();
    }

    public MyHMBadgeParser(ArrayList<MyHMItem> items) {
        mItems = items;
    }

    @Override
    public void startDocument() {
        super.startDocument();
        mUpdated = false;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (MY_SITE_ELEMENT.equals(localName)) {
            mLink = null;
            // -1 means "no badge read yet"; an entry missing its link or badge is skipped. A badge
            // value of -1 in the data is skipped as well.
            mBadgeCount = -1;
        }
    }

    @Override
    public void endElement(String localName, String elementValue) {
        if (MY_SITE_ELEMENT.equals(localName)) {
            // Finished reading enabled item, update badge for it if needed:
            if (null != mLink && -1 != mBadgeCount) {
                // Find the item this read badge value corresponds to (by link):
                for (MyHMItem item : mItems) {
                    // Only the first item whose link matches is considered, because of the break
                    // below; a later item with the same link keeps its old badge.
                    if (mLink.equals(item.getLink())) {
                        // If it's a change, update it and set updated flag:
                        if (mBadgeCount != item.getBadge()) {
                            item.setBadge(mBadgeCount);
                            mUpdated = true;
                        }

                        break;
                    }
                }
            }
        } else if (LINK.equals(localName)) {
            mLink = elementValue;
        } else if (BADGE.equals(localName)) {
            // Integer.parseInt throws NumberFormatException for empty or non-numeric text, and
            // that exception is not caught here.
            mBadgeCount = Integer.parseInt(elementValue);
        }
    }

    @Override
    public void endDocument() {
        if (mUpdated && mListener != null) {
            // Example: two entries, one whose badge goes from 0 to 2 and one unchanged, set
            // mUpdated once and produce a single callback; if neither changes, there is no
            // callback.
            mListener.parsingDone();
        }
    }

    public void setParsingDoneListener(OnParsingDoneListener listener) {
        mListener = listener;
    }

}
