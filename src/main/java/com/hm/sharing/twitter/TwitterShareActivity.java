/*
 * Lets the user write a tweet, appends a tail made of a share link and a hashtag, signs in to
 * Twitter through an OAuth callback and posts the result. onCreate reads a ShareBundle from the
 * intent: for videos the link comes from the bundle, for articles and campaigns LoadShareUrlTask
 * fetches a short URL first. Posting is possible only once that appendix is visible, the user is
 * logged in and the remaining-character count is not negative. Before login the draft and tail are
 * saved to preferences; a launch without a bundle restores them, and onNewIntent completes the
 * token exchange.
 */
package com.hm.sharing.twitter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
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

public class TwitterShareActivity extends HMActivity implements TwitterLoginButton.TwitterLoginStateListener {

	/**
	 * Preferences file that keeps the draft text and tail across the login round trip.
	 */
	private static final String STORAGE_NAME = "twitter_prefs";

	private static final String TWEET_KEY = "tweet_key";

	private static final String TWEET_TAIL_KEY = "tweet_tail";

	private static final int TWEET_MAX_LENGTH = 140;

	/**
	 * Subtracted from the limit in place of the real tail length while the appendix is hidden, so
	 * the counter starts at 140 - 37 = 103.
	 */
	private static final int RESERVED_CHARS = 37;

	public static final String EXTRA_SHARE_BUNDLE = "extra_share_bundle";

	private Button mPostButton;

	private EditText mTweetEditText;

	private TextView mAppendixLinkText;

	private TextView mAppendixHashtagText;

	private TextView mTweetLengthCounter;

	private TwitterLoginButton mLoginButton;

	private TwitterUtils mTwitterUtils;

	private Context mContext;

	private Uri mCallbackUri;

	/**
	 * Characters left after the typed text and the tail; it goes negative when the tweet is too
	 * long.
	 */
	private int mCurrentTweetLength;

	private String mLink = "";

	private ShareBundle mShareBundle;

	private String mTweet;

	private String mTweetTail;

	/**
	 * Chooses between the tail length and RESERVED_CHARS in the counter and is one of the
	 * conditions that enable the post button.
	 */
	private boolean mIsAppendixVisible;

	public TwitterShareActivity() {
		super(-1, true);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_twitter);

		mContext = getApplicationContext();
		mTwitterUtils = new TwitterUtils(mContext);

		// Its scheme is checked in handleTwitterCallback, and its string form is passed to
		// startLogin in logIn.
		mCallbackUri = new Uri.Builder().scheme(getString(R.string.share_twitter_callback_scheme))
				.authority(getString(R.string.share_twitter_callback_host_post)).build();

		mPostButton = (Button) findViewById(R.id.share_twitter_button_post);
		mPostButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				InputMethodManager imm = (InputMethodManager) TwitterShareActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mTweetEditText.getWindowToken(), 0);
				post();
			}
		});

		findViewById(R.id.share_twitter_button_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				InputMethodManager imm = (InputMethodManager) TwitterShareActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mTweetEditText.getWindowToken(), 0);
				finish();
			}
		});

		mLoginButton = (TwitterLoginButton) findViewById(R.id.share_twitter_login_button);
		mLoginButton.setup(this);
		mLoginButton.setLoginStateListener(this);
		// Login stays disabled until showAppendix makes it clickable, so the user cannot sign in
		// before the tail is known.
		mLoginButton.setClickable(false);

		mTweet = null;

		mShareBundle = getIntent().getParcelableExtra(EXTRA_SHARE_BUNDLE);

		// Without a bundle, the draft and tail saved by logIn are read back and removed, and the
		// appendix is shown at once. The appendix views are looked up here because setupAppendix
		// is skipped.
		if (mShareBundle != null) {
			setupAppendix(mShareBundle);
		} else {
			mTweet = getSavedTweet();
			mTweetTail = getSavedTweetTail();
			mAppendixLinkText = (TextView) findViewById(R.id.share_twitter_textview_addition_link);
			mAppendixHashtagText = (TextView) findViewById(R.id.share_twitter_textview_addition_hashtag);
			showAppendix();
		}

		mTweetEditText = (EditText) findViewById(R.id.share_twitter_edittext_comment);
		mTweetEditText.setCursorVisible(false);
		mTweetEditText.setText(mTweet);

		mTweetLengthCounter = (TextView) findViewById(R.id.share_twitter_textview_comment_counter);
		mTweetEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
				// Remaining = 140 - (tail length, or 37 while hidden) - typed length; a 30-char
				// tail with 100 typed chars leaves 10.
				mCurrentTweetLength = (TWEET_MAX_LENGTH - (mIsAppendixVisible ? mTweetTail.length() : RESERVED_CHARS))
						- mTweetEditText.getText().length();
				updateCounter();
			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
			}

			@Override
			public void afterTextChanged(final Editable s) {
			}
		});

		// The initial text was set before the watcher was added, so the count is computed once
		// here, always with RESERVED_CHARS.
		mCurrentTweetLength = (TWEET_MAX_LENGTH - RESERVED_CHARS) - mTweetEditText.getText().length();
		updateCounter();
	}

	private void setupAppendix(final ShareBundle shareBundle) {

		mAppendixLinkText = (TextView) findViewById(R.id.share_twitter_textview_addition_link);
		mAppendixHashtagText = (TextView) findViewById(R.id.share_twitter_textview_addition_hashtag);

		int contentType = shareBundle.getContentType();

		// 3: video, 1: article, 2: campaign
		if (contentType == 3) {
			// Videos take the link straight from the bundle, so no network fetch is needed.
			mLink = shareBundle.getArticleLink();
			mAppendixLinkText.setText(Texts.get(mContext, "share.twitter.default.addition.link.video"));
			mTweet = HMProperties.getProperty(mContext,
					getString(R.string.property_share_video));
			// Tail is " <link> <hashtag>"; a 20-char link and a 5-char hashtag give a 27-char
			// tail.
			mTweetTail = " " + mLink + " " + getString(R.string.share_twitter_hashtag);
			showAppendix();
		} else {
			// Any non-video type starts the fetch. Types other than 1 and 2 get a null URL back,
			// so their appendix never appears.
			setupLoadingSpinner(R.id.share_twitter_imageview_spinner);
			new LoadShareUrlTask().execute(shareBundle);

			if (contentType == 1) {
				mTweet = HMProperties.getProperty(mContext,
						getString(R.string.property_share_product));
			} else if (contentType == 2) {
				mTweet = HMProperties.getProperty(mContext,
						getString(R.string.property_share_campaign));
			}

		}

		// When the property is missing, "%s" makes the tweet just the article name; replace
		// substitutes every "%s".
		if (mTweet == null) {
			mTweet = "%s";
		}
		mTweet = mTweet.replace("%s", shareBundle.getArticleName());
	}


	private void showAppendix() {
		Animation inAnimation = AnimationUtils.loadAnimation(mContext, R.anim.progress_show);
		mAppendixLinkText.setAnimation(inAnimation);
		mAppendixHashtagText.startAnimation(inAnimation);

		mAppendixLinkText.setVisibility(View.VISIBLE);
		mAppendixHashtagText.setVisibility(View.VISIBLE);

		// Together with login state and the counter, this gates the post button; enablePostButton
		// below re-evaluates it.
		mIsAppendixVisible = true;

		enablePostButton();
		mLoginButton.setClickable(true);
	}

	/**
	 * Resolves the short share URL on a background thread and returns null for an unsupported
	 * type, a reported error or no connection.
	 */
	private class LoadShareUrlTask extends AsyncTask<ShareBundle, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showLoadingSpinner();
		}

		@Override
		protected String doInBackground(final ShareBundle... params) {

			String link = null;

			ShareBundle bundle = params[0];
			int type = bundle.getContentType();

			WebService.Service service;
			if (type == 1) {
				service = WebService.Service.SHARE_URL_ARTICLE;
			} else if (type == 2) {
				service = WebService.Service.SHARE_URL_CAMPAIGN;
			} else {
				DebugUtils.log("Unsupported content type. Could not download the short share URL.");
				return link;
			}

			SuperParser superParser = SuperParserFactory.create();
			ShareUrlParser parser = new ShareUrlParser();
			
			// Blocking call on the worker thread; its return code is read by the branches below.
			int result = superParser.getData(mContext, service, parser, bundle.getShareId());

			HMError error = parser.getError();

			// 1: ok, 2: warning, 0: no connection
			if ((result == 1 || result == 2)
					&& error != null) {
				ErrorDialog.showSmartErrorDialog(TwitterShareActivity.this, error, true);
			} else if (result == 0) {
				ErrorDialog.showNoConnectionToServerPopupAndFinish(TwitterShareActivity.this);
			} else {
				if (result == 2) {
					ErrorDialog.showErrorDialog(TwitterShareActivity.this, HMWarning.getMessage(mContext), null);
				}

				link = parser.getShareUrl();
			}

			return link;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);

			// On null the spinner stays and the appendix stays hidden, so posting remains
			// disabled.
			if (result != null) {
				mLink = result;
				mTweetTail = " " + mLink + " " + getString(R.string.share_twitter_hashtag);

				mAppendixLinkText.setText("- " + mLink);

				// Recomputed with the real tail length now that the link is known.
				mCurrentTweetLength = (TWEET_MAX_LENGTH - mTweetTail.length()) - mTweetEditText.getText().length();
				updateCounter();

				hideLoadingSpinner();
				showAppendix();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mLoginButton.resetPressedState();
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);

		// Only VIEW intents are treated as the OAuth return.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			handleTwitterCallback(intent);
		}
	}

	@Override
	public void showReloadScreen(final String title) {

		final HMActivity activity = this;
		// The change is posted to the UI thread so it works whichever thread calls this.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				activity.findViewById(R.id.share_twitter_layout_content).setVisibility(View.INVISIBLE);
			}
		});

		super.showReloadScreen(title);
	}

	@Override
	protected void reload() {
		findViewById(R.id.share_twitter_layout_content).setVisibility(View.VISIBLE);
		// Repeats the short URL fetch with the same bundle after the content is shown again.
		new LoadShareUrlTask().execute(mShareBundle);
	}

	private void saveTweet() {
		SharedPreferences.Editor editor = getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(TWEET_KEY, mTweetEditText.getText().toString());
		// commit writes synchronously, so the draft is stored before login leaves this screen.
		editor.commit();
	}

	private String getSavedTweet() {
		SharedPreferences prefs = getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
		String tweet = prefs.getString(TWEET_KEY, "");
		// Read-and-remove, so a saved draft is restored at most once.
		prefs.edit().remove(TWEET_KEY).commit();
		return tweet;
	}

	private void saveTweetTail() {
		SharedPreferences.Editor editor = getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(TWEET_TAIL_KEY, mTweetTail);
		editor.commit();
	}

	private String getSavedTweetTail() {
		SharedPreferences prefs = getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
		String tail = prefs.getString(TWEET_TAIL_KEY, "");
		prefs.edit().remove(TWEET_TAIL_KEY).commit();
		return tail;
	}

	private void handleTwitterCallback(final Intent intent) {
		DebugUtils.log("Callback from Twitter received");
		final Uri uri = intent.getData();


		// Only the scheme is compared with the callback URI, not the host.
		if (uri != null && mCallbackUri.getScheme().equals(uri.getScheme())) {
			// The token exchange runs off the UI thread, and button updates are posted back with
			// runOnUiThread.
			Thread loginThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// An aborted login only refreshes the login button; no token is requested.
						if (intent.getBooleanExtra("twitter_login_aborted", false)) {
							DebugUtils.log("Twitter login aborted by user.");
							TwitterShareActivity.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									mLoginButton.setupStatus();
								}
							});
						} else {
							mTwitterUtils = new TwitterUtils(mContext);
							mTwitterUtils.getAuthToken(uri);
							TwitterShareActivity.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									mLoginButton.setupStatus();
									enablePostButton();
								}
							});

							// A completed exchange that still leaves the user logged out is routed
							// to the failure handler below.
							if(!mTwitterUtils.isLoggedIn()){
								showToast(Texts.get(mContext, "share.twitter.login.fail"));
								throw new OAuthNotAuthorizedException();
							}
						}
					} catch (OAuthException e) {
						DebugUtils.log("Twitter login failed.");
						showToast(Texts.get(mContext, "share.twitter.login.fail"));
					}
				}
			});

			loginThread.start();
		}
	}

	private void updateCounter() {
		// Red marks a tweet over the limit; enablePostButton then disables posting for the same
		// negative count.
		if (mCurrentTweetLength < 0) {
			mTweetLengthCounter.setTextColor(getResources().getColor(R.color.text_red_normal));
		} else {
			mTweetLengthCounter.setTextColor(getResources().getColor(R.color.text_dark_normal));
		}
		mTweetLengthCounter.setText(Integer.toString(mCurrentTweetLength));
		enablePostButton();
	}

	private void enablePostButton() {
		// All three must hold: the user is logged in, the count is zero or more and the appendix
		// is visible.
		boolean enableButton = mTwitterUtils.isLoggedIn() && (mCurrentTweetLength >= 0) && mIsAppendixVisible;

		mPostButton.setEnabled(enableButton);
		if (enableButton) {
			mPostButton.setShadowLayer(0.1f, 0.0f, -1.0f, getResources().getColor(R.color.text_shadow_normal));
		} else {
			mPostButton.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
		}
	}

	private void post() {
		final ProgressDialog spinner = LoadingSpinnerDialog.showLoadingSpinnerDialog(
				this, Texts.get(mContext, "share.spinner.message"));

		Thread uploadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The tail is appended after the typed text, for example "Nice" + " <link>
				// <hashtag>".
				String status = mTweetEditText.getText().toString() + mTweetTail;

				int success = mTwitterUtils.updateStatus(status);
				spinner.dismiss();

				// 1 finishes the screen, 2 and -1 show a message, and any other code shows
				// nothing.
				if (success == 1) {
					showToast(Texts.get(mContext, "share.twitter.update.ok"));
					finish();
				} else if (success == 2){
					DebugUtils.log("Twitter udate limit reached.");
					showToast(Texts.get(mContext, "share.twitter.update.limit.reached"));
				} else if (success == -1) {
					DebugUtils.log("Twitter upload failed.");
					showToast(Texts.get(mContext, "share.twitter.fail"));
				}
			}
		});

		uploadThread.start();
	}

	private void showToast(final String text) {
		// Posted to the UI thread because callers run on worker threads.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}

	@Override
	public void twitterLoginStateChanged(final boolean isLoggedIn) {
		// The flag is ignored; the state is re-read from mTwitterUtils.
		enablePostButton();
	}

	@Override
	public void logIn() {
		// Draft and tail are stored so that onCreate, when it has no bundle, can restore them
		// after login.
		saveTweet();
		saveTweetTail();

		mTwitterUtils.startLogin(this, mCallbackUri.toString());
	}
}
