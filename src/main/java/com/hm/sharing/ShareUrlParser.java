package com.hm.sharing;

import com.hm.scom.BaseParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * {@link BaseParser} implementation reading a share URL.
 */
public class ShareUrlParser extends BaseParser {
    /** XML element name containing share url */
    private static final String ELEMENT_SHARE_URL = "shareUrl";
    
    // Internal variables to build answer
    private String mShareUrl = null;

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        // Nothing
    }

    /**
     * If the element occurs more than once, the last value wins; the field stays null when it is
     * absent.
     */
    @Override
    public void endElement(String localName, String collectedData) throws SAXException {
        if (ELEMENT_SHARE_URL.equals(localName)) {
            mShareUrl = collectedData;
        } 
    }

    @Override
    public void endDocument() {
        // Nothing
    }

    /**
     * Method to get the url
     * @return share url.
     */
    public String getShareUrl() {
        return mShareUrl;
    }
}
