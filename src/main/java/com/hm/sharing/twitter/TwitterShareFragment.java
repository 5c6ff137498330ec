package com.hm.sharing.twitter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.app.HMError;
import com.hm.app.HMFragment;
import com.hm.app.HMProperties;
import com.hm.app.HMWarning;
import com.hm.scom.SuperParser;
import com.hm.scom.SuperParserFactory;
import com.hm.scom.WebService;
import com.hm.sharing.ShareBundle;
import com.hm.sharing.ShareUrlParser;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.dialogs.ErrorDialog;
import com.hm.utils.dialogs.LoadingSpinnerDialog;

import oauth.signpost.exception.OAuthException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

/**
 * The share Twitter fragment.
 */
public class TwitterShareFragment extends HMFragment implements TwitterLoginButton.TwitterLoginStateListener,
		HMActivity.OnReloadListener {

	/**
	 * Key under which the caller passes a ShareBundle in the fragment arguments; without it the
	 * fragment restores a tweet saved before a login round trip instead of building one.
	 */
	public static final String EXTRA_SHARE_BUNDLE = "extra_share_bundle";

	private static final String TWEET_KEY = "tweet_key";
	private static final String TWEET_TAIL_KEY = "tweet_tail";
	private static final String STORAGE_NAME = "twitter_prefs";

	private static final int TWEET_MAX_LENGTH = 140;
	/**
	 * Characters held back for the appended link and hashtag before the real tail is known; once
	 * the short URL arrives the counter uses the actual tail length instead.
	 */
	private static final int RESERVED_CHARS = 37;

	private Uri mCallbackUri;
	private String mTweet;
	private String mTweetTail;
	private String mLink = "";

	private TwitterUtils mTwitterUtils;
	private ShareBundle mShareBundle;
	private TwitterLoginButton mLoginButton;
	private EditText mTweetEditText;
	private TextView mTweetLengthCounter;
	private TextView mAppendixLinkText;
	private TextView mAppendixHashtagText;
	private Button mPostButton;
	private int mCurrentTweetLength;
	private boolean mIsAppendixVisible;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/*
		 * Get the Twitter class that stores credentials.
		 */
		mTwitterUtils = new TwitterUtils(mActivity);

		/*
		 * Prepare callback URI.
		 */
		mCallbackUri = new Uri.Builder().scheme(getString(R.string.share_twitter_callback_scheme))
				.authority(getString(R.string.share_twitter_callback_host_post)).build();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.share_twitter, container, false);

		/*
		 * Listener for reloading the view by tapping the error message.
		 */
		setOnReloadListener(this);

		/*
		 * Button for posting the tweet.
		 */
		mPostButton = (Button) view.findViewById(R.id.share_twitter_button_post);
		mPostButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mTweetEditText.getWindowToken(), 0);
				post();
			}
		});

		/*
		 * Button for closing the share fragment.
		 */
		view.findViewById(R.id.share_twitter_button_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mTweetEditText.getWindowToken(), 0);
				finish();
			}
		});

		/*
		 * The button used for logging into Twitter.
		 */
		mLoginButton = (TwitterLoginButton) view.findViewById(R.id.share_twitter_login_button);
		mLoginButton.setup(mActivity);
		mLoginButton.setLoginStateListener(this);
		// Login stays disabled until the appendix is shown, so a login cannot save a tweet tail
		// that has not been built yet.
		mLoginButton.setClickable(false);

		// Reset so a stale tweet from an earlier view does not leak into this one; the branches
		// below fill it again.
		mTweet = null;

		/*
		 * Get the share bundle and set up the appropriate appendix texts for
		 * video or non-video shares. The selected property text will be used
		 * as initial tweet text.
		 */
		mShareBundle = getArguments().getParcelable(EXTRA_SHARE_BUNDLE);
		// A bundle means a fresh share; no bundle means the fragment is coming back from the
		// Twitter login flow and restores the saved text and tail.
		if (mShareBundle != null) {
			setupAppendix(view, mShareBundle);
		} else {

			/*
			 * Check whether there's some unsaved tweet. If there's none, the
			 * getters return empty strings.
			 */
			mTweet = getSavedTweet();
			// Reading also deletes the stored value, so a restored draft is used only once.
			mTweetTail = getSavedTweetTail();
			mAppendixLinkText = (TextView) view.findViewById(R.id.share_twitter_textview_addition_link);
			mAppendixHashtagText = (TextView) view.findViewById(R.id.share_twitter_textview_addition_hashtag);
			showAppendix();
		}

		/*
		 * Setup the tweet editing area.
		 */
		mTweetEditText = (EditText) view.findViewById(R.id.share_twitter_edittext_comment);
		mTweetEditText.setCursorVisible(false);
		mTweetEditText.setText(mTweet);

		/*
		 * Setup the tweet length counter view.
		 */
		mTweetLengthCounter = (TextView) view.findViewById(R.id.share_twitter_textview_comment_counter);
		mTweetEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Until the short URL arrives this uses the reserved estimate, e.g. 140 - 37 - 50
				// typed chars = 53. Once the tail is known, its real length is used instead.
				int tailLength = mTweetTail != null ? mTweetTail.length() : RESERVED_CHARS;
				mCurrentTweetLength = TWEET_MAX_LENGTH - tailLength - mTweetEditText.getText().length();
				updateCounter();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Initial count for text set above; setText ran before the watcher was added, so the
		// watcher did not fire for it.
		mCurrentTweetLength = TWEET_MAX_LENGTH - RESERVED_CHARS - mTweetEditText.getText().length();
		updateCounter();

		return view;
	}

	@Override
	protected boolean hasActionBar() {
		return false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the listener so the activity does not hold a fragment whose view is gone.
		setOnReloadListener(null);
	}

	@Override
	public void onStart() {
		super.onStart();

		/*
		 * Check the results for the callback URI.
		 */
		Bundle resultData = getResultData();
		// Result data carries the callback URI delivered after the login screen finishes; it is
		// checked on every start.
		if (resultData != null) {
			Parcelable result = resultData.getParcelable("extra_result_uri");
			if (result != null && result instanceof Uri) {
				boolean loginAborted = resultData.getBoolean(TwitterUtils.LOGIN_ABORTED);
				handleTwitterCallback((Uri) result, loginAborted);
			}
		}

	}

	/**
	 * Initializes and sets up the appendix views for the tweet.
	 * 
	 * @param rootView
	 *            the root view
	 * @param shareBundle
	 *            the share bundle
	 */
	private void setupAppendix(View rootView, ShareBundle shareBundle) {
		mAppendixLinkText = (TextView) rootView.findViewById(R.id.share_twitter_textview_addition_link);
		mAppendixHashtagText = (TextView) rootView.findViewById(R.id.share_twitter_textview_addition_hashtag);

		int contentType = shareBundle.getContentType();

		/*
		 * For the videos.
		 */
		if (contentType == 3) {

			/*
			 * Set appendix texts.
			 */
			mLink = shareBundle.getArticleLink();
			mAppendixLinkText.setText(Texts.get(mActivity, "share.twitter.default.addition.link.video"));
			mTweet = HMProperties.getProperty(mActivity,
					getString(R.string.property_share_video));
			// Tail begins with a space so it separates from the user's text when the two are
			// joined on posting.
			mTweetTail = " " + mLink + " " + getString(R.string.share_twitter_hashtag);
			showAppendix();
		} else {

			/*
			 * For products & campaigns load the short URL from the server.
			 * While loading the URL a spinner is displayed.
			 */
			setupLoadingSpinner(rootView, R.id.share_twitter_imageview_spinner);
			// The appendix, and with it posting and login, is only enabled once this task returns
			// a non-null URL.
			new LoadShareUrlTask().execute(shareBundle);

			if (contentType == 1) {
				mTweet = HMProperties.getProperty(mActivity, getString(R.string.property_share_product));

			} else if (contentType == 2) {
				mTweet = HMProperties.getProperty(mActivity, getString(R.string.property_share_campaign));

			}
		}

		// A missing property falls back to the bare article name as the whole tweet.
		if (mTweet == null) {
			mTweet = "%s";
		}
		// Every "%s" in the property text is replaced by the article name.
		mTweet = mTweet.replace("%s", shareBundle.getArticleName());
	}

	/**
	 * Show the appendix.
	 */
	private void showAppendix() {
		Animation inAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.progress_show);
		mAppendixLinkText.setAnimation(inAnimation);
		mAppendixHashtagText.startAnimation(inAnimation);
		mAppendixLinkText.setVisibility(View.VISIBLE);
		mAppendixHashtagText.setVisibility(View.VISIBLE);
		mIsAppendixVisible = true;

		enablePostButton();
		
		mLoginButton.setClickable(true);
	}

	@Override
	public void onResume() {
		super.onResume();

		/*
		 * Update view state.
		 */
		mLoginButton.resetPressedState();
	}

	/*
	 * OnReloadListener implementation to reload the short share URL in case of
	 * network issues.
	 * 
	 * @see com.hm.app.HMActivity.OnReloadListener#onReload()
	 */
	@Override
	public void onReload() {
		// Reloads with the bundle kept from onCreateView; the task reads its content type at once,
		// so this depends on a bundle having been passed.
		new LoadShareUrlTask().execute(mShareBundle);
	}

	/**
	 * AsyncTask for loading the short URL from the server.
	 */
	private class LoadShareUrlTask extends AsyncTask<ShareBundle, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingSpinner();
		}

		@Override
		protected String doInBackground(ShareBundle... params) {

			String shareUrl = null;
			// Only products (1) and campaigns (2) have a short-URL service; other types yield
			// null, leaving the appendix hidden.
			ShareBundle shareBundle = params[0];

			/*
			 * Make the web service call.
			 */
			WebService.Service service;
			if (shareBundle.getContentType() == 1) {
				service = WebService.Service.SHARE_URL_ARTICLE;
			} else if (shareBundle.getContentType() == 2) {
				service = WebService.Service.SHARE_URL_CAMPAIGN;
			} else {

				/*
				 * Unsupported content type.
				 */
				DebugUtils.log("Unsupported content type. Could not download the short share URL.");
				return shareUrl;
			}

			/*
			 * Parse the response and grab the URL, check for the errors or
			 * warnings.
			 */
			SuperParser sp = SuperParserFactory.create();
			ShareUrlParser parser = new ShareUrlParser();
			int result = sp.getData(mActivity, service, parser, shareBundle.getShareId());
			HMError error = parser.getError();
			// Results 1 or 2 with a parser error count as a server error, and 0 means no
			// connection. Any other case takes the URL, with 2 also showing a warning.
			if ((result == SuperParser.STATUS_OK || result == SuperParser.STATUS_WARNING) && error != null) {

				/*
				 * If the server returned an error, show an error message.
				 */
				ErrorDialog.showSmartErrorDialog(mActivity, error, true);
			} else if (result == SuperParser.STATUS_FAIL) {
				ErrorDialog.showNoConnectionToServerPopupAndFinish(mActivity);
			} else {
				if (result == SuperParser.STATUS_WARNING) {
					ErrorDialog.showErrorDialog(mActivity, "share twitter warning", HMWarning.getMessage(mActivity), null);
				}
				shareUrl = parser.getShareUrl();
			}

			return shareUrl;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result leaves the spinner up and posting disabled; a retry only happens
			// through onReload.
			if (result != null) {

				/*
				 * Update views with the short share URL.
				 */
				mLink = result;
				mTweetTail = " " + mLink + " " + getString(R.string.share_twitter_hashtag);
				mAppendixLinkText.setText("- " + mLink);
				// Here the counter uses the real tail length instead of the 37-character
				// reservation, e.g. a 30-char tail and 50 typed chars give 60.
				mCurrentTweetLength = TWEET_MAX_LENGTH - mTweetTail.length()
						- mTweetEditText.getText().length();
				updateCounter();
				hideLoadingSpinner();
				showAppendix();
			}

		}

	};

	/**
	 * Stores the tweet.
	 */
	private void saveTweet() {
		// Without a view there is no edit text to read, so nothing is saved.
		if (mActivity == null || getView() == null) {
			return;
		}
		SharedPreferences prefs = mActivity.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		e.putString(TWEET_KEY, mTweetEditText.getText().toString());
		// commit writes synchronously, so the draft is on disk before the login screen takes over.
		e.commit();
	}

	/**
	 * Retrieves the tweet if there's any saved.
	 * 
	 * @return the saved tweet if any exists or an empty string
	 */
	private String getSavedTweet() {
		if (mActivity == null) {
			return "";
		}
		SharedPreferences prefs = mActivity.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
		String tweet = prefs.getString(TWEET_KEY, "");

		// delete it then
		prefs.edit().remove(TWEET_KEY).commit();
		return tweet;
	}

	/**
	 * Stores the tweet tail.
	 */
	private void saveTweetTail() {
		if (mActivity != null) {
			SharedPreferences prefs = mActivity.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor e = prefs.edit();
			e.putString(TWEET_TAIL_KEY, mTweetTail);
			e.commit();
		}
	}

	/**
	 * Retrieves the tweet tail if there's any saved.
	 * 
	 * @return the saved tweet tail if any exists or an empty string
	 */
	private String getSavedTweetTail() {
		if (mActivity == null) {
			return "";
		}
		SharedPreferences prefs = mActivity.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
		String tweetTail = prefs.getString(TWEET_TAIL_KEY, "");

		// delete it then
		prefs.edit().remove(TWEET_TAIL_KEY).commit();
		return tweetTail;
	}

	/**
	 * Handles the callback from Twitter.
	 * 
	 * @param uri
	 *            the callback URI
	 * @param loginAborted
	 *            whether the user aborted the login
	 */
	private void handleTwitterCallback(final Uri uri, final boolean loginAborted) {

		DebugUtils.log("Callback from Twitter received");

		// Only the scheme is compared, not the host.
		if (uri != null && mCallbackUri.getScheme().equals(uri.getScheme())) {

			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {

						/*
						 * If login was aborted, don't proceed. Otherwise, try
						 * to get the authorization token from the server.
						 */
						if (loginAborted) {
							DebugUtils.log("Twitter login aborted by user.");
							// The login button is updated on the UI thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mLoginButton.setupStatus();
								}
							});
							return;
						} else {
							// A new instance rereads the stored request token that was saved
							// before the login screen ran.
							mTwitterUtils = new TwitterUtils(mActivity);
							mTwitterUtils.getAuthToken(uri);

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mLoginButton.setupStatus();
									enablePostButton();
								}
							});

							/*
							 * Authorization failed.
							 */
							if (!mTwitterUtils.isLoggedIn()) {
								showToast(Texts.get(mActivity, "share.twitter.login.fail"));
								throw new OAuthNotAuthorizedException();

							}
						}
					} catch (OAuthException e) {
						DebugUtils.log("Twitter login failed.");
						showToast(Texts.get(mActivity, "share.twitter.login.fail"));
					}
				}
			});
			thread.start();
		}
	}

	/**
	 * Updates the character count display.
	 */
	private void updateCounter() {
		// A negative count means the text is too long: it is shown in red and posting is disabled.
		if (mCurrentTweetLength < 0) {
			mTweetLengthCounter.setTextColor(getResources().getColor(R.color.text_red_normal));
		} else {
			mTweetLengthCounter.setTextColor(getResources().getColor(R.color.text_dark_normal));
		}
		mTweetLengthCounter.setText(Integer.toString(mCurrentTweetLength));

		enablePostButton();
	}

	/**
	 * Enables the post button if the length is OK and user is logged in.
	 */
	private void enablePostButton() {
		/*
		 * Toggle post button availability.
		 */
		boolean enablePost = mTwitterUtils.isLoggedIn() && mCurrentTweetLength >= 0 && mIsAppendixVisible;

		mPostButton.setEnabled(enablePost);

		if (enablePost) {
			mPostButton.setShadowLayer(0.1f, 0, -1, getResources().getColor(R.color.text_shadow_normal));
		} else {
			mPostButton.setShadowLayer(0, 0, 0, 0);
		}
	}

	/**
	 * Post the tweet. Do it in a separate non-UI thread as it involves network
	 * communication.
	 */
	private void post() {

		/*
		 * Display the progress dialog and post the tweet, wait for the result.
		 * Display an appropriate message to the user.
		 */
		LoadingSpinnerDialog.showLoadingSpinnerDialog(mActivity,
				Texts.get(mActivity, "share.spinner.message"));
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The tail is appended only here, so the edit box only ever holds the user's own
				// text.
				String tweet = mTweetEditText.getText().toString() + mTweetTail;
				int result = mTwitterUtils.updateStatus(tweet);
				// Dismissed from the worker thread before the result is handled.
				LoadingSpinnerDialog.dismissProgressDialog();
				if (result == TwitterUtils.RESPONSE_OK) {
					showToast(Texts.get(mActivity, "share.twitter.update.ok"));
					// The fragment is closed only on success; on limit or failure the user can
					// edit and retry.
					finish();
				} else if (result == TwitterUtils.RESPONSE_UPDATE_LIMIT_REACHED) {
					DebugUtils.log("Twitter udate limit reached.");
					showToast(Texts.get(mActivity, "share.twitter.update.limit.reached"));
				} else if (result == TwitterUtils.RESPONSE_FAIL) {
					DebugUtils.log("Twitter upload failed.");
					showToast(Texts.get(mActivity, "share.twitter.fail"));
				}
			}
		});

		thread.start();
	}

	/**
	 * Shows a toast with a simple message.
	 * 
	 * @param text
	 *            the message text to display
	 */
	private void showToast(final String text) {
		// Toasts are dropped once the fragment has no activity.
		if (mActivity != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/*
	 * TwitterLoginStateListener implementation.
	 * 
	 * @see
	 * com.hm.sharing.twitter.TwitterLoginButton.TwitterLoginStateListener#
	 * twitterLoginStateChanged(boolean)
	 */
	@Override
	public void twitterLoginStateChanged(boolean isLoggedIn) {
		enablePostButton();
	}

	/*
	 * TwitterLoginStateListener implementation.
	 * 
	 * @see com.hm.sharing.twitter.TwitterLoginButton.TwitterLoginStateListener
	 * #logIn()
	 */
	@Override
	public void logIn() {

		/*
		 * Save the tweet and tail in order to have it the next time.
		 */
		saveTweet();
		saveTweetTail();

		/*
		 * Start login via the Twitter website.
		 */
		if (mActivity != null) {
			mTwitterUtils.startLogin(mActivity, mCallbackUri.toString());
		}
	}
}
