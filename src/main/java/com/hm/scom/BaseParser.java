/*
 * Base SAX handler that gathers each element's text and records the backend's errorResponse as it
 * is parsed. It then hands each closed element's trimmed text to a subclass's two-argument
 * endElement. Subclasses implement startElement, that endElement and endDocument. startDocument
 * resets the response code to not-started and clears the abort flag, and abort() sets the aborted
 * code and the flag. The error fields fill in as their closing tags arrive, so getError stays null
 * until errorResponse itself closes.
 */
package com.hm.scom;

import com.hm.app.HMError;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class BaseParser extends DefaultHandler {

    public static final int RESPONSE_DATE_NOT_SUPPORTED = -2;
    public static final int RESPONSE_LOCALE_NOT_FOUND = -1;
    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_INVALID_PARAMETER = -100;
    public static final int RESPONSE_INTERNAL_SERVER_ERROR = -200;
    /**
     * Of these codes, only PARSE_ABORTED and PARSE_NOT_STARTED are assigned within this class.
     */
    public static final int RESPONSE_PARSE_ABORTED = 998;
    public static final int RESPONSE_PARSE_NOT_STARTED = 999;

    public static final String TAG_ERROR_RESPONSE = "errorResponse";

    protected int mResponseCode = RESPONSE_PARSE_NOT_STARTED;
    protected boolean mAbortCalled = false;

    protected HMError mErrorResponse;

    private static final String TAG_ERROR_CODE = "errorCode";
    private static final String TAG_ERROR_MESSAGE = "message";

    /**
     * Collects text across all characters() calls, since SAX may split one element's text into
     * several chunks.
     */
    private StringBuffer mText = new StringBuffer();

    private int mErrorCode;
    private String mErrorMessage;

    @Override
    public void startDocument() {
        // Reset when parser starts
        mResponseCode = RESPONSE_PARSE_NOT_STARTED;
        mAbortCalled = false;
    }


    @Override
    public abstract void startElement(String namespaceURI, String localName,
                                      String qName, Attributes attrs);

    @Override
    public final void characters(char[] ch, int start, int length) {
        mText.append(ch, start, length);
    }

    @Override
    public final void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {
        // The buffer is replaced only when the trimmed text is non-empty, so whitespace between
        // tags carries over into the next element's text and is trimmed away there.
        String value = mText.toString().trim();
        if (value.length() > 0) {
            mText = new StringBuffer();
        }
        // If this closes the error response, create a HMError and store it
        if (TAG_ERROR_CODE.equals(localName)) {
            // Non-numeric errorCode text throws NumberFormatException out of the parse.
            mErrorCode = Integer.parseInt(value);
        } else if (TAG_ERROR_MESSAGE.equals(localName)) {
            mErrorMessage = value;
        } else if (TAG_ERROR_RESPONSE.equals(localName)) {
            // Uses the last errorCode and message seen; if a child tag was absent, the code stays
            // 0 (or an earlier value) and the message stays null.
            mErrorResponse = new HMError(mErrorCode, mErrorMessage);
        }
        // The subclass sees every element, the error tags included, after the error fields above
        // are updated.
        endElement(localName, value);
    }

    public abstract void endElement(String localName, String value) throws SAXException;

    @Override
    public abstract void endDocument();

    public int getResponseStatus() {
        return mResponseCode;
    }

    public synchronized void abort() {
        mResponseCode = RESPONSE_PARSE_ABORTED;
        mAbortCalled = true;
    }

    public HMError getError() {
        return mErrorResponse;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

}
