package com.hm.scom;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Class encapsulating a HTTP response. This is used internally to only expose
 * limited functionality to the outside world.
 *
 */
class HttpResponse {


    //=================================================================================================================
    // MEMBERS

    private final HttpURLConnection mConnection;
    private InputStream mInputStream;


    //=================================================================================================================
    // FUNCTIONALITY

 	public HttpResponse(HttpURLConnection connection) {
 		mConnection = connection;
 	}

	/**
	 * @return status code of this response, or -1 if it could not be read
	 * @throws IOException if a network error occurred
	 */
 	protected int getResponseCode() throws IOException {
 		// -1 is never a valid HTTP status, so callers can tell an unreadable response from a real
 		// code.
 		int responseCode = -1;
 		try {
 			responseCode = mConnection.getResponseCode();
 		} catch (NullPointerException e) {
            // Is thrown sometimes by the HttpUrlConnection code; -1 is returned then
        } catch (IndexOutOfBoundsException e) {
            // Is thrown sometimes by the HttpUrlConnection code; -1 is returned then
 		}
 		return responseCode;
 	}

 	/**
	 * @return status message of this response
	 * @throws IOException if a network error occurred
	 */
 	protected String getResponseMessage() throws IOException {
 		return mConnection.getResponseMessage();
 	}

 	/**
 	 * Returns the header field with the given <code>key</code>
 	 * @param key to retrieve header field for
 	 * @return the header field to the given <code>key</code> in this response
 	 */
 	protected String getHeader(String key) {
 		return mConnection.getHeaderField(key);
 	}

 	/**
	 * @return InputStream of this response
	 * @throws IOException if a network error occurred
	 */
 	protected InputStream getContent() throws IOException {
        InputStream inputStream = mConnection.getInputStream();
        if (mConnection.getContentEncoding() != null) {
            // The match is exact and case sensitive, so values such as "GZIP" or "x-gzip" are
            // returned undecompressed.
            if ("gzip".equals(mConnection.getContentEncoding())) {
                // The stream may already be a GZIPInputStream; wrapping it again
                // would gunzip the content twice.
                if (!(inputStream instanceof GZIPInputStream)) {
                    mInputStream = new GZIPInputStream(inputStream);
                } else {
                    mInputStream = inputStream;
                }
            } else {
                mInputStream = inputStream;
            }
        } else {
            mInputStream = inputStream;
        }
        // The stream is kept so closeConnection can close the outermost wrapper, which also closes
        // the raw stream under it.
        return mInputStream;
 	}

 	/**
	 * Returns <i>all</i> header fields of this response.
	 * @return all header fields in this response, or <code>null</code> if they could not be read
	 */
 	protected Map<String, List<String>> getAllHeaders() {
 		Map<String, List<String>> headers = null;
 		try {
 			// Headers are read lazily, so this may block on the network; the keys can include null
 			// for the status line.
 			headers = mConnection.getHeaderFields();
 		} catch (NullPointerException e) {
            // Is thrown sometimes by the HttpUrlConnection code; null is returned then
 		} catch (IndexOutOfBoundsException e) {
            // Is thrown sometimes by the HttpUrlConnection code; null is returned then
 		}
 		return headers;
 	}

 	/**
	 * Closes and disconnects the HTTP connection.
	 * @throws IOException if closing the input stream fails
	 */
 	protected void closeConnection() throws IOException {
 		// getContent may never have been called, in which case only the connection is released.
 		if (mInputStream != null) {
 			mInputStream.close();
 		}
        mConnection.disconnect();
 	}

    /**
     * @return the error stream of the underlying connection
     */
 	protected InputStream getErrorStream() {
 	    // Returns null when the server sent no error body or the request succeeded, so callers
 	    // must check before reading.
 	    return mConnection.getErrorStream();
 	}

}
