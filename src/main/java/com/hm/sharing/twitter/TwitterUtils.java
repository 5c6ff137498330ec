package com.hm.sharing.twitter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.hm.R;
import com.hm.navigation.Router;
import com.hm.utils.DebugUtils;
import com.hm.utils.SecurePreferences;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Utility class for Twitter actions such as authorization and posting to
 * Twitter.
 */
public class TwitterUtils {

	private static final String TWITTER_REQUEST_TOKEN_URL = "https://api.twitter.com/oauth/request_token";
	private static final String TWITTER_ACCESS_TOKEN_URL = "https://api.twitter.com/oauth/access_token";
	private static final String TWITTER_AUTHORIZE_URL = "https://api.twitter.com/oauth/authorize";

	private static final String REQ_SECRET = "req_secret";
	private static final String REQ_TOKEN = "req_token";
	private static final String AUTH_SECRET = "auth_secret";
	private static final String AUTH_TOKEN = "auth_token";
	private static final String SCREEN_NAME = "screen_name";

	/**
	 * App-level result codes, separate from HTTP status codes.
	 */
	public static final int RESPONSE_OK = 1;
	public static final int RESPONSE_FAIL = -1;
	public static final int RESPONSE_UPDATE_LIMIT_REACHED = 2;

	/**
	 * Bundle key for the flag telling the fragment the user backed out of login.
	 */
	public static final String LOGIN_ABORTED = "twitter_login_aborted";

	private static final String TWITTER = "twitter_credentials_v2";
	private static final byte[] sTwitterTokens = { 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0,
			0x0, 0x0, 0x0 };

	private CommonsHttpOAuthConsumer mConsumer;
	private OAuthProvider mProvider;
	private SecurePreferences mSharedPrefs;
	private Context mContext;

	public TwitterUtils(Context context) {

		/*
		 * Instantiate with the activity context.
		 */
		mContext = context;

		/*
		 * Use a SecurePreferences storage for Twitter credentials instead of
		 * the standard SharedPreferences.
		 */
		mSharedPrefs = new SecurePreferences(mContext, TWITTER, new String(sTwitterTokens), true);

		/*
		 * Instantiate the consumer using the API keys.
		 */
		mConsumer = new CommonsHttpOAuthConsumer(mContext.getString(R.string.share_twitter_consumer_key),
				mContext.getString(R.string.share_twitter_consumer_secret));

		/*
		 * Instantiate the provider using the API URLs (settings; the TWITTER_* constants name the
		 * service's public ones). Set the auth type as
		 * OAuth 1.0a.
		 */
		mProvider = new CommonsHttpOAuthProvider(mContext.getString(R.string.share_twitter_request_token_url),
				mContext.getString(R.string.share_twitter_access_token_url),
				mContext.getString(R.string.share_twitter_authorize_url));
		// OAuth 1.0a makes the provider send the verifier taken from the callback when retrieving
		// the access token.
		mProvider.setOAuth10a(true);
	}

	/**
	 * Clear credentials (delete them from shared prefs).
	 */
	public void clearCredentials() {
		mSharedPrefs.clear();
	}

	/**
	 * Checks whether user is logged in with his Twitter account.
	 * 
	 * @return true if user is logged in with the Twitter account
	 */
	public boolean isLoggedIn() {
		String token = mSharedPrefs.getString(AUTH_TOKEN);
		String secret = mSharedPrefs.getString(AUTH_SECRET);
		// Both token and secret must be present; the screen name plays no part.
		return token != null && secret != null;
	}

	/**
	 * Start the Twitter login process.
	 * 
	 * @param activity
	 *            the activity to start from
	 * @param callbackUri
	 *            the URI to return to with the token
	 */
	public void startLogin(Activity activity, String callbackUri) {
		Bundle b = new Bundle();
		b.putString("extra_callback_uri", callbackUri);
		Router.gotoLink(activity.getString(R.string.router_link_twitter_login), b, activity);
	}

	/**
	 * Retrieves a request token and sets the request token info.
	 * 
	 * @param callbackUri
	 *            the URI to return to with the token
	 * @return the authorization URI to display to the user
	 */
	public String getRequestToken(String callbackUri) {
		try {

			/*
			 * Get the request token and set request info.
			 */
			String url = mProvider.retrieveRequestToken(mConsumer, callbackUri);
			// The request token pair is stored because the access-token step runs on a new
			// instance after the browser round trip.
			setRequestInfo(mConsumer.getToken(), mConsumer.getTokenSecret());

			return url;
		} catch (OAuthException e) {
			DebugUtils.error("Error getting Twitter request token.", e);
			return null;
		}
	}

	/**
	 * Set the request token and secret.
	 * 
	 * @param requestToken
	 *            the request token
	 * @param requestSecret
	 *            the request secret
	 */
	private void setRequestInfo(String requestToken, String requestSecret) {
		mSharedPrefs.put(REQ_TOKEN, requestToken);
		mSharedPrefs.put(REQ_SECRET, requestSecret);
	}

	/**
	 * Obtain the authorization token from the Twitter server.
	 * 
	 * @param uri
	 *            the final callback URI
	 * @throws OAuthException
	 *             if the approval was unsuccessful
	 */
	public void getAuthToken(Uri uri) throws OAuthException {

		try {

			/*
			 * Get the request credentials form the shared preferences.
			 */
			String requestToken = mSharedPrefs.getString(REQ_TOKEN);
			String requestSecret = mSharedPrefs.getString(REQ_SECRET);
			// Restores the request token on this fresh consumer; without it the verifier exchange
			// would fail.
			mConsumer.setTokenWithSecret(requestToken, requestSecret);

			/*
			 * Get the OAuth verifier from the URI.
			 */
			String oauth_verifier = uri.getQueryParameter(oauth.signpost.OAuth.OAUTH_VERIFIER);
			mProvider.retrieveAccessToken(mConsumer, oauth_verifier);

			/*
			 * Get authorization token and secret, set them in the shared preps.
			 */
			String token = mConsumer.getToken();
			String secret = mConsumer.getTokenSecret();
			// Stored before the screen name fetch, so a failed fetch still leaves the user logged
			// in.
			setAuthInfo(token, secret);

			// Download the screen name.
			dlScreenName();

		} catch (OAuthException e) {

			/*
			 * Either get token call failed or approve call.
			 */
			DebugUtils.error("Error getting Twitter auth token.", e);
			throw e;
		}
	}

	/**
	 * Set the authorization token and secret into shared preferences.
	 * 
	 * @param token
	 *            the authorization token
	 * @param secret
	 *            the authorization secret
	 */
	private void setAuthInfo(String token, String secret) {
		mSharedPrefs.put(AUTH_TOKEN, token);
		mSharedPrefs.put(AUTH_SECRET, secret);
	}

	/**
	 * Retrieve and store the Twitter screen name.
	 */
	private void dlScreenName() {

		try {

			// Get the screen name.
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(mContext.getString(R.string.share_twitter_verify_credentials));
			// Signed with the access token that retrieveAccessToken placed in the consumer.
			mConsumer.sign(get);

			// Set tokens in the consumer if not present.
			if (mConsumer.getToken() == null || mConsumer.getTokenSecret() == null) {
				mConsumer.setTokenWithSecret(mSharedPrefs.getString(AUTH_TOKEN), mSharedPrefs.getString(AUTH_SECRET));
			}
			HttpResponse response = client.execute(get);
			int responseCode = response.getStatusLine().getStatusCode();
			DebugUtils.log("Twitter screen name response status code: " + responseCode);
			switch (responseCode) {
			// Any status other than 200 is ignored and leaves the screen name unset.
			case 200:
				InputStream is = response.getEntity().getContent();

				// Read response data into buffer
				StringBuilder responseStrBuilder = new StringBuilder();
				BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String inputStr;
				while ((inputStr = streamReader.readLine()) != null)
					responseStrBuilder.append(inputStr);

				// Use org.json to parse the response
				JSONObject jsonRoot = new JSONObject(responseStrBuilder.toString());
				is.close();
				mSharedPrefs.put(SCREEN_NAME, jsonRoot.getString("screen_name"));
			}
		} catch (Exception e) {
			// Every failure here is only logged, so login never fails because of the screen name.
			DebugUtils.error("Error getting Twitter screen name.", e);

		}

	}

	/**
	 * Retrieve the screen name after the login.
	 * 
	 * @return the screen name
	 */
	public String getScreenName() {
		String name = mSharedPrefs.getString(SCREEN_NAME);
		// Callers get an empty string rather than null when no name is stored.
		if (name == null) {
			name = "";
		}
		return name;
	}

	/**
	 * Upload the status to Twitter.
	 * 
	 * @param msg
	 *            the message to upload (sent form-encoded as UTF-8)
	 * 
	 * @return RESPONSE_OK, RESPONSE_UPDATE_LIMIT_REACHED or RESPONSE_FAIL
	 */
	public int updateStatus(String msg) {

		int responseCode;

		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(mContext.getString(R.string.share_twitter_twitter_upload_url));
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("status", msg));

		try {
			post.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			// Turns off Expect: 100-continue, so the body goes with the request instead of waiting
			// for a server reply.
			post.getParams().setBooleanParameter("http.protocol.expect-continue", false);

			// Set tokens in the consumer if not present.
			if (mConsumer.getToken() == null || mConsumer.getTokenSecret() == null) {
				mConsumer.setTokenWithSecret(mSharedPrefs.getString(AUTH_TOKEN), mSharedPrefs.getString(AUTH_SECRET));
			}
			mConsumer.sign(post);

			HttpResponse response = client.execute(post);

			responseCode = response.getStatusLine().getStatusCode();
			String reason = response.getStatusLine().getReasonPhrase();
			// The body is consumed to release the connection; only the status is used.
			response.getEntity().consumeContent();
			DebugUtils.log("Twitter response code: " + responseCode + "\n" + reason);

			if (responseCode == 200) {

				responseCode = RESPONSE_OK;
			} else if (responseCode == 403) {

				responseCode = RESPONSE_UPDATE_LIMIT_REACHED;
			} else {
				responseCode = RESPONSE_FAIL;
			}

		} catch (Exception e) {
			DebugUtils.error("Error uploading to Twitter.", e);
			responseCode = RESPONSE_FAIL;
		}

		return responseCode;

	}

	/**
	 * Sets all the user credentials.
	 * 
	 * @param requestToken
	 *            the request token
	 * @param requestSecret
	 *            the request secret
	 * @param authToken
	 *            the authorization token
	 * @param authSecret
	 *            the authorization secret
	 * @param screenName
	 *            the screen name
	 */
	public void storeCredentials(String requestToken, String requestSecret, String authToken, String authSecret,
			String screenName) {

		// Writes all stored values at once, e.g. to restore a session from outside the OAuth flow.
		setRequestInfo(requestToken, requestSecret);
		setAuthInfo(authToken, authSecret);
		mSharedPrefs.put(SCREEN_NAME, screenName);

	}

}
