/*
 * Wraps one HttpURLConnection set up for a single GET or POST: the constructors pick the method,
 * and initConnection parses the URL, opens the connection and applies the method, the user agent
 * headers, redirects and the read timeout. The request itself never connects or writes mData, so
 * callers drive the exchange through getConnection and getData. reset replaces the connection with
 * a fresh one built from the same URL, method and timeout.
 */
package com.hm.scom;

import android.content.Context;
import android.content.pm.PackageManager;

import com.hm.R;
import com.hm.utils.DebugUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

/**
 * Directly makes a HTTP GET or POST request to any server.
 * 
 */
public class HttpRequest {


    //=================================================================================================================
    // STATIC

    private static final int REQUEST_TYPE_GET = 1;
	private static final int REQUEST_TYPE_POST = 2;
	/**
	 * Read timeout in milliseconds used by the constructors that take no timeout.
	 */
	private static final int REQUEST_TIME_OUT_DEFAULT = 5000;

	//=================================================================================================================
	// MEMBERS

    private final int mRequestType;
	private int mRequestTimeOut;
	private String mHost, mUrl;
	private byte[] mData;
	private boolean mIsAborted;
	/**
	 * Replaced on reset, so a reference taken from getConnection earlier then points to a
	 * disconnected connection.
	 */
	private HttpURLConnection mConnection;


    //=================================================================================================================
    // FUNCTIONALITY

    public HttpRequest(Context context, String url, int timeOut) throws MalformedURLException {
        // GET requests leave mData null, which is why getData can return null.
        mUrl = url;
        mRequestType = REQUEST_TYPE_GET;
        mRequestTimeOut = timeOut;
        initConnection(context);
    }

	public HttpRequest(Context context, String url) throws MalformedURLException {
		this(context, url, REQUEST_TIME_OUT_DEFAULT);
	}

	public HttpRequest(Context context, String url, byte[] data, int timeOut) throws MalformedURLException {
		mUrl = url;
        mRequestType = REQUEST_TYPE_POST;
		mData = data;
		mRequestTimeOut = timeOut;
		initConnection(context);
	}

	public HttpRequest(Context context, String url, byte[] data) throws MalformedURLException {
		this(context, url, data, REQUEST_TIME_OUT_DEFAULT);
	}

	private void initConnection(Context context) throws MalformedURLException {
		try {
			URL url = new URL(mUrl);
			// Kept so getHost can return it without parsing the URL again.
			mHost = url.getHost();
			// A malformed URL is passed on as the constructors declare. If opening the connection
			// fails, the request cannot be used either, so that failure is passed on too.
			mConnection = (HttpURLConnection) url.openConnection();
		} catch (MalformedURLException e) {
			throw e;
		} catch (IOException e) {
			DebugUtils.log("Got exception when creating connection");
			throw new IllegalStateException("Could not create connection for " + mUrl, e);
		}
		try {
			if (mRequestType == REQUEST_TYPE_GET) {
				mConnection.setRequestMethod("GET");
			} else if (mRequestType == REQUEST_TYPE_POST) {
				mConnection.setRequestMethod("POST");
				mConnection.setDoOutput(true);
			} else {
				// Unreachable from the constructors shown, which only set GET or POST.
				throw new RuntimeException("HttpRequest was created without request method.");
			}
		} catch (ProtocolException e) {
			// Can't happen here
		}

		String userAgent = "android/";
		try {
			// Any failure to read the version code, not only a missing package, falls back to the
			// X.X.X placeholder.
			userAgent = userAgent + context.getPackageManager().getPackageInfo("com.hm", PackageManager.GET_META_DATA).versionCode;
		} catch (Exception e) {
            userAgent = userAgent + "X.X.X";
            DebugUtils.error("Could not get the version code, ", e);
        }

		// Both headers get the same value, e.g. android/42 for version code 42.
		mConnection.addRequestProperty(context.getString(R.string.http_header_user_agent), userAgent);
		mConnection.addRequestProperty(context.getString(R.string.http_header_platform), userAgent);
		mConnection.setInstanceFollowRedirects(true);
		mConnection.setDoInput(true);
		// Only the read timeout is set; the connect timeout stays at the connection's default.
		mConnection.setReadTimeout(mRequestTimeOut);
	}

	/**
	 * HttpURLConnection rejects new request properties once connected, and headers added here are
	 * lost after reset.
	 */
	public void setHeader(String key, String value) {
		mConnection.addRequestProperty(key, value);
	}

	public HttpURLConnection getConnection() {
		return mConnection;
	}

	public String getUrl() {
		return mUrl;
	}

	/**
	 * 
	 * @return data or <code>null</code> if no data has been provided.
	 */
	public byte[] getData() {
		return mData;
	}

	protected void abort() {
		// Only sets the flag; the connection is not touched.
		mIsAborted = true;
	}

	public boolean isAborted() {
		return mIsAborted;
	}

	public void reset(Context context) {
		if (mConnection != null) {
			mConnection.disconnect();
		}
		try {
			initConnection(context);
		} catch (MalformedURLException e) {
			// The URL was already parsed when this request was made.
			throw new IllegalStateException(e);
		}
	}

	protected String getHost() {
		return mHost;
	}
}
