package com.hm.scom;

import android.content.Context;

import com.hm.R;
import com.hm.app.HMError;
import com.hm.app.HMWarning;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.LocalizationFramework;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.xml.sax.SAXException;

/**
 * Wrapper for the parsers to talk with the server.
 */
public class SuperParser extends HttpWrapper {

    /** The get was unsuccessful. */
    public final static int STATUS_FAIL = 0;

    /** The get was successful. */
    public final static int STATUS_OK = 1;

    /** The get was successful. But there was a warning for the client. */
    public final static int STATUS_WARNING = 2;

    /** Header field for the global warning identifier. */
    private static final String HEADER_WARNING_ID = "x-warning-id";

    /** Header field for the global warning header. */
    private static final String HEADER_WARNING_HEADER = "x-warning-header";

    /** Header field for the global warning body. */
    private static final String HEADER_WARNING_BODY = "x-warning-body";

    /**
     * Performs an HTTP GET request to the given destination URL and performs a SAX parsing of
     * the output, using the given {@link BaseParser} as parser.
     * 
     * @param context the context this application is running in
     * @param service the service object representing the service to use
     * @param xmlParser the specific XML parser object used to interpret the incoming data
     * @param placeholders optional placeholders to substitute in the URL
     * @return one of {@link #STATUS_FAIL}, {@link #STATUS_OK} or {@link #STATUS_WARNING}
     */
    public int getData(Context context, WebService.Service service, BaseParser xmlParser,
        Object... placeholders) {
        String url = service.getUrl(context, placeholders);
        // The warning flag comes from the service, so services marked to ignore warnings never
        // report STATUS_WARNING.
        Integer result = getData(context, url,
            new XMLResponseHandler(context, xmlParser, url, service.shouldIgnoreWarning()),
            service.getServiceType(), service.getVersion());
        // A null result from the HTTP layer counts as a failure, so callers always get one of the
        // three status constants.
        int status = result == null ? STATUS_FAIL : result.intValue();
        return status;
    }

    /**
     * Performs an HTTP GET request to the given destination URL and performs a JSON parsing of the
     * output, using the given {@link JsonHandler} as parser.
     * 
     * @param context the context this application is running in
     * @param service the service object representing the service to use
     * @param jsonHandler the specific {@link JsonHandler} object used to interpret the incoming data
     * @param placeholders optional placeholders to substitute in the URL
     * @return one of {@link #STATUS_FAIL}, {@link #STATUS_OK} or {@link #STATUS_WARNING}
     */
    public int getData(Context context, WebService.Service service, JsonHandler jsonHandler,
        Object... placeholders) {
        String url = service.getUrl(context, placeholders);
        Integer result = getData(context, url, new JsonResponseHandler(context,
            jsonHandler, url), service.getServiceType(), service.getVersion());
        int status = result == null ? STATUS_FAIL : result.intValue();
        return status;
    }

    /**
     * Performs an HTTP GET request to the given full URL and performs a SAX parsing of the output,
     * using the given {@link BaseParser} as parser. The destination URL must be a full URL.
     * 
     * @param context the context this application is running in
     * @param destinationUrl the URL to contact
     * @param xmlParser the specific XML parser object used to interpret the incoming data
     * @return one of {@link #STATUS_FAIL}, {@link #STATUS_OK} or {@link #STATUS_WARNING}
     */
    public int getDataFromUrl(Context context, String destinationUrl, BaseParser xmlParser) {
        // Raw URLs carry no service, so warnings are never ignored here and service type 0 and a
        // null version are passed.
        Integer result = getData(context, destinationUrl, new XMLResponseHandler(context,
            xmlParser, destinationUrl, false), 0, null);
        int status = result == null ? STATUS_FAIL : result.intValue();
        return status;
    }

    /**
     * Performs an HTTP GET request to the given full URL and performs a JSON parsing of the output,
     * using the given {@link JsonHandler} as parser. The destination URL must be a full URL.
     * 
     * @param context the context this application is running in
     * @param destinationUrl the URL to contact
     * @param jsonHandler the specific {@link JsonHandler} object used to interpret the incoming data
     * @return one of {@link #STATUS_FAIL}, {@link #STATUS_OK} or {@link #STATUS_WARNING}
     */
    public int getDataFromUrl(Context context, String destinationUrl,
            JsonHandler jsonHandler) {
        // Delegates with service type 0, the same default the XML variant uses.
        int status = getDataFromUrl(context, destinationUrl, jsonHandler, 0);
        return status;
    }
    
    /**
     * Performs an HTTP GET request to the given full URL and performs a JSON parsing of the output,
     * using the given {@link JsonHandler} as parser. The destination URL must be a full URL.
     * 
     * @param context the context this application is running in
     * @param destinationUrl the URL to contact
     * @param jsonHandler the specific {@link JsonHandler} object used to interpret the incoming data
     * @param serviceType the service type to use
     * @return one of {@link #STATUS_FAIL}, {@link #STATUS_OK} or {@link #STATUS_WARNING}
     */
    public int getDataFromUrl(Context context, String destinationUrl,
            JsonHandler jsonHandler, int serviceType) {
        // No version is sent for raw URLs; only the service type is given.
        Integer result = getData(context, destinationUrl, new JsonResponseHandler(context,
            jsonHandler, destinationUrl), serviceType, null);
        int status = result == null ? STATUS_FAIL : result.intValue();
        return status;
    }

    /**
     * Performs an HTTP POST request to the given destination URL and performs a SAX parsing of the
     * output, using the given {@link BaseParser} <param>responseParser</param> as parser.
     * 
     * @param context the context this application is running in
     * @param service the service object representing the service to use
     * @param data the byte array holding the data to post
     * @param responseParser the specific XML parser object used to interpret the incoming data
     * @param placeholders optional placeholders to substitute in the URL
     * @return one of {@link #STATUS_FAIL}, {@link #STATUS_OK} or {@link #STATUS_WARNING}
     */
    public int postData(Context context, WebService.Service service, byte[] data, BaseParser responseParser,
            Object... placeholders) {
        String url = service.getUrl(context, placeholders);
        Integer result = postData(context, url, data,
            new XMLResponseHandler(context, responseParser, url, service.shouldIgnoreWarning()),
            service.getServiceType(), service.getVersion());
        int status = result == null ? STATUS_FAIL : result.intValue();
        return status;
    }

    /**
     * Performs an HTTP POST request to the given destination URL and performs a JSON parsing of the
     * output, using the given {@link JsonHandler} <param>responseParser</param> as parser.
     * 
     * @param context the context this application is running in
     * @param service the service object representing the service to use
     * @param data the byte array holding the data to post
     * @param responseParser the specific {@link JsonHandler} object used to interpret the incoming data
     * @param placeholders optional placeholders to substitute in the URL
     * @return one of {@link #STATUS_FAIL}, {@link #STATUS_OK} or {@link #STATUS_WARNING}
     */
    public int postData(Context context, WebService.Service service, byte[] data, JsonHandler responseParser,
            Object... placeholders) {
        String url = service.getUrl(context, placeholders);
        // Unlike the XML path, the JSON handler never checks warning headers, so this call returns
        // only STATUS_FAIL or STATUS_OK.
        AbstractResponseHandler<Integer> handler = new JsonResponseHandler(context, responseParser,
            url);
        Integer result = postData(context, url, data, handler, service.getServiceType(),
            service.getVersion());
        int status = result == null ? STATUS_FAIL : result.intValue();
        return status;
    }

    /**
     * Simple implementation of {@link AbstractResponseHandler}
     */
    static class XMLResponseHandler extends AbstractResponseHandler<Integer> {
        
        /**
         * Handler for XML responses: checks the status header first, then SAX-parses the body and
         * looks for a new global warning.
         */
        private final Context mContext;
        private final BaseParser mXmlHandler;
        private final String mUri;
        private final boolean mIgnoreWarning;
        
        private XMLResponseHandler(Context context, BaseParser xmlHandler, String uri,
                boolean ignoreWarning) {
            super(context);
            mContext = context;
            mXmlHandler = xmlHandler;
            mUri = uri;
            mIgnoreWarning = ignoreWarning;
        }

        @Override
        protected Integer processContent(Map<String, List<String>> headers, InputStream inputStream)
                throws IOException {
            // Stays STATUS_FAIL when the stream is null or parsing throws; IOException is not
            // caught and propagates to the caller.
            int result = STATUS_FAIL;
            if (inputStream != null) {
                try {
                    // The header name is read from a resource, and the lookup is an exact map key
                    // match, so the name's case must match what the HTTP layer stores.
                    final List<String> hmHeader = headers.get(mContext.getString(R.string.hm_status_header));
                    // the first known status header value decides the result without parsing
                    if (hmHeader != null) {
                        for (String headerValue : hmHeader) {
                            // A "wr" status clears cookies and reports a signing error through the
                            // parser, yet returns STATUS_OK so callers read the error from the
                            // parser rather than the status.
                            if ("wr".equals(headerValue)) {
                                clearCookies();
                                String signingMsg = Texts.get(mContext,
                                        LocalizationFramework.isTransactional(mContext)
                                                ? "error.queue.sign" : "error.queue.sign.ntx");
                                mXmlHandler.mErrorResponse = new HMError(5200, signingMsg);
                                return SuperParser.STATUS_OK;
                            } else if ("failover".equals(headerValue)) {
                                // On "failover" the body is not parsed at all.
                                return STATUS_FAIL;
                            } else if ("site-closed".equals(headerValue)) {
                                // A closed site is also reported as STATUS_OK, with code 5100 on
                                // the parser's error response.
                                mXmlHandler.mErrorResponse = new HMError(5100,
                                    Texts.get(mContext, "error.site.closed"));
                                return SuperParser.STATUS_OK;
                            }
                        }
                    }
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    // external entities are not needed in responses; ignore parsers without support
                    try {
                        // Each feature is set on its own, but if the first throws, the second is
                        // skipped; parsing goes ahead either way.
                        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (ParserConfigurationException | SAXException ignored) {
                    }
                    // Parsing fills mXmlHandler in place; callers read the result from the parser
                    // object they passed in.
                    factory.newSAXParser().parse(inputStream, mXmlHandler);
                    result = SuperParser.STATUS_OK;
                    // The warning check runs only after a successful parse, so a body that fails
                    // to parse never yields STATUS_WARNING.
                    if (checkForWarning(mContext, headers)) {
                        // global warning
                        result = SuperParser.STATUS_WARNING;
                    }
                } catch (SAXException e) {
                    DebugUtils.error("Got SAX exception when parsing response from " + mUri, e);
                } catch (ParserConfigurationException e) {
                    DebugUtils.error("Got parser configuration exception when parsing response from " + mUri,
                            e);
                } catch (FactoryConfigurationError e) {
                    DebugUtils.error("Got factory configuration error when creating SAX parser", e);
                }
            }
            return result;
        }

        /**
         * Returns true only for a warning id that differs from the stored one, and saves it as it
         * does so, so the same warning is reported just once.
         */
        private boolean checkForWarning(Context c, Map<String, List<String>> headers) {
            try {
                if (!mIgnoreWarning && (headers.containsKey(HEADER_WARNING_ID))) { // &&
                                                                                   // included
                                                                                   // in
                                                                                   // response...
                    if (!headers.get(HEADER_WARNING_ID).get(0).equals(HMWarning.getId(c))) { // &&
                                                                                             // the
                                                                                             // warning
                                                                                             // id
                                                                                             // is
                                                                                             // different
                                                                                             // from
                                                                                             // the
                                                                                             // one
                                                                                             // stored...
                        HMWarning.saveWarning(c, headers.get(HEADER_WARNING_ID).get(0),
                                headers.get(HEADER_WARNING_HEADER).get(0),
                                headers.get(HEADER_WARNING_BODY).get(0));
                        // Any missing header or empty list throws inside this block and is turned
                        // into false by the catch below.
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                // If anything goes wrong, don't throw, just return false in order not to display
                // the warning.
                return false;
            }
        }
    }
    
    /**
     * Simple implementation of {@link AbstractResponseHandler}
     */
    private static class JsonResponseHandler extends AbstractResponseHandler<Integer> {
        
        /**
         * Handler for JSON responses: reads the whole body into a string and passes it to the
         * JsonHandler.
         */
        private final JsonHandler mJsonHandler;
        private final String mUrl;
        
        private JsonResponseHandler(Context context, JsonHandler jsonHandler, String url) {
            super(context);
            mJsonHandler = jsonHandler;
            mUrl = url;
        }
        
        @Override
        protected Integer processContent(Map<String, List<String>> headers, InputStream inputStream)
                throws IOException {
            // 0 and 1 here are the values of STATUS_FAIL and STATUS_OK.
            int result = 0;
            if (inputStream != null) {
                StringBuilder sb = new StringBuilder();
                // No charset is given, so the platform default charset decodes the body.
                Reader reader = new InputStreamReader(inputStream);
                int charsRead;
                char[] buffer = new char[1024];
                // Reads in 1024-char chunks until end of stream; an empty body hands an empty
                // string to the handler.
                while ((charsRead = reader.read(buffer)) != -1) {
                    sb.append(buffer, 0, charsRead);
                }
                String content = sb.toString();
                try {
                    mJsonHandler.handleJsonData(content);
                    // A JSONException leaves the result at 0, so the caller sees a failure.
                    result = 1;
                } catch (JSONException e) {
                    DebugUtils.error("Got JSON exception when parsing response from " + mUrl, e);
                }
            }
            return result;
        }
    }
    
}
