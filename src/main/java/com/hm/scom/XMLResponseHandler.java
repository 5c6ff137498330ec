/*
 * Adapts a SAX parser to the response-handler base class. The response body is streamed into the
 * given parser, and error state is both stored on and read from that same parser object. The URI
 * passed in is used here only in error log messages.
 */
package com.hm.scom;

import android.content.Context;

import com.hm.app.HMError;
import com.hm.utils.DebugUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import okhttp3.Response;

import org.xml.sax.SAXException;

public class XMLResponseHandler extends AbstractResponseHandler {
    private final BaseParser mXmlHandler;
    private final Context mContext;
    private final String mUri;
    private final boolean mIgnoreWarning;

    XMLResponseHandler(Context context, BaseParser xmlHandler, String uri, boolean ignoreWarning) {
        super(context);
        mContext = context;
        mXmlHandler = xmlHandler;
        mUri = uri;
        mIgnoreWarning = ignoreWarning;
    }

    /**
     * Writes straight into the parser's error field, so a later getErrorResponse sees it through
     * the parser's getError.
     */
    @Override
    protected void setErrorResponse(HMError hmError) {
        mXmlHandler.mErrorResponse = hmError;
    }

    @Override
    protected HMError getErrorResponse() {
        return mXmlHandler.getError();
    }

    /**
     * Parses the response body with the xml handler; returns 1 when parsed, 0 when there was no data or parsing failed.
     */
    @Override
    protected int processContent(Response response) throws IOException {
        if (response == null) {
            return 0;
        }

        InputStream is = response.body().byteStream();
        if (is == null) {
            return 0;
        }

        // A fresh factory and parser are created for each response while the handler is reused as
        // given. Parse, configuration and factory failures are logged and reported as 0; any other
        // IOException from reading the stream propagates to the caller.
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            sp.parse(is, mXmlHandler);
        } catch (SAXException e) {
            DebugUtils.error("Got SAX exception when parsing response from " + mUri, e);
            return 0;
        } catch (ParserConfigurationException e) {
            DebugUtils.error("Got parser configuration exception when parsing response from " + mUri, e);
            return 0;
        } catch (FactoryConfigurationError e) {
            DebugUtils.error("Got factory configuration error when creating SAX parser", e);
            return 0;
        }

        return 1;
    }
}
