/*
 * Runs a Twitter login inside a WebView. On create, a worker thread asks TwitterUtils for a
 * request-token URL built from the callback URI in the launching intent, then loads that URL on
 * the UI thread. The WebView client checks each loaded resource. The first one starting with the
 * callback scheme stops loading, and routeIntent forwards that URI to the share or settings screen
 * chosen by its host, with a flag saying whether the login was aborted. A hardware back press
 * builds the same kind of intent from the extra URI, marked as aborted.
 */
package com.hm.sharing.twitter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.settings.SettingsFragment;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;

public class TwitterLoginActivity extends HMActivity {
	private Context mContext;
	
	private ViewSwitcher mViewSwitcher;
	/**
	 * Index of the spinner child in the view switcher. onPageFinished flips only while this page
	 * shows, so later page loads don't make showNext wrap back to the spinner.
	 */
	private static final int VIEW_SWITCHER_PAGE_SPINNER = 0;
	private TwitterUtils mTwitterUtils;

	public static final String EXTRA_CALLBACK_URI = "extra_callback_uri";
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_twitter_login);

		mContext = getApplicationContext();

		// The token request runs on a worker thread, and only WebView setup and the toast are
		// posted back to the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mViewSwitcher = (ViewSwitcher) findViewById(R.id.share_twitter_login_viewswitcher);
				mTwitterUtils = new TwitterUtils(mContext);
				try {
					// The URL returned for this callback URI is the login page to load. Any
					// exception here lands in the catch below.
					final String url = mTwitterUtils.getRequestToken(getIntent().getStringExtra(EXTRA_CALLBACK_URI));
					final WebView webview = (WebView) findViewById(R.id.share_twitter_login_webview);
					TwitterLoginActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							webview.getSettings().setJavaScriptEnabled(true);
							webview.setWebViewClient(new TwitterWebViewClient());
							webview.loadUrl(url);
						}
					});
				} catch (Exception e) {
					DebugUtils.log("Twitter handshake failed.");

					TwitterLoginActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, Texts.get(mContext, "share.twitter.req.token.fail"), Toast.LENGTH_SHORT).show();
						}
					});

					// Runs right after the toast is posted, so the toast shows while the activity
					// closes.
					finish();
				}
			}
		}).start();
	}

	private class TwitterWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			if (mViewSwitcher.getDisplayedChild() == VIEW_SWITCHER_PAGE_SPINNER) {
				mViewSwitcher.showNext();

				// Make focus travel to WebView so that keypad enter event is 
				// triggered for submitting user name and pass.
				WebView webView = (WebView) findViewById(R.id.share_twitter_login_webview);
				webView.requestFocus(View.FOCUS_DOWN);
				// On touch down or up, the WebView takes focus if it lacks it. Returning false
				// leaves the touch to the WebView's own handling.
				webView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					@SuppressLint("ClickableViewAccessibility")
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_UP:
							if (!v.hasFocus()) {
								v.requestFocus();
							}
							break;
						}
						return false;
					}
				});
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			// A resource URL that starts with the callback scheme string means the login page has
			// redirected to the callback. Loading is halted and the cache cleared before the URI
			// is routed.
			if (url.startsWith(getString(R.string.share_twitter_callback_scheme))) { // callback URL
				view.stopLoading();
				view.clearCache(true);
				routeIntent(Uri.parse(url)); // In case of login callback
			}
		}
	}

	private void routeIntent(Uri uri) {
		Intent i = new Intent(Intent.ACTION_VIEW, uri);

		// The scheme must match exactly. The host then picks the target: the post host goes to
		// TwitterShareFragment and the settings host to SettingsFragment. An unknown host logs and
		// returns before finish, so this activity stays open.
		if (uri != null && getString(R.string.share_twitter_callback_scheme).equals(uri.getScheme())) {
			String host = uri.getHost();
			if (host.equals(getString(R.string.share_twitter_callback_host_post))) {
				i.setClass(getApplicationContext(), TwitterShareFragment.class);
			} else if (host.equals(getString(R.string.share_twitter_callback_host_settings))) {
				i.setClass(getApplicationContext(), SettingsFragment.class);
			} else {
				DebugUtils.log("Didn't recognize the host \"" + host + "\"");
				return;
			}

			// REORDER_TO_FRONT brings an existing instance of the target forward, and SINGLE_TOP
			// delivers the intent to it when it is already on top.
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);

			try {
				// Let's notify the receiving fragment if the login was aborted
				final boolean aborted = uri.getQuery().startsWith(getString(R.string.share_twitter_abort_login_url_query));
				i.putExtra("twitter_login_aborted", aborted);
			} catch (Exception e) {}

			DebugUtils.log("Re-routing Twitter response intent.");
			startActivity(i);
		} else {
			DebugUtils.log("Received unknown Twitter response");
		}

		// Reached both after routing and when the scheme does not match.
		finish();
	}

	@Override
	public void onBackPressed() {
		String uriFromExtra = getIntent().getStringExtra(EXTRA_CALLBACK_URI);
		Uri uri = Uri.parse(uriFromExtra);
		Intent i = new Intent(Intent.ACTION_VIEW, uri);

		// Matches by substring anywhere in the raw extra, not by the parsed host. With no match,
		// the default back behavior runs instead.
		if (uriFromExtra.contains(getString(R.string.share_twitter_callback_host_post))) {
			i.setClass(getApplicationContext(), TwitterShareFragment.class);
		} else if (uriFromExtra.contains(getString(R.string.share_twitter_callback_host_settings))) {
			i.setClass(getApplicationContext(), SettingsFragment.class);
		} else {
			DebugUtils.log("Didn't recognize the host \"" + uriFromExtra + "\"");
			super.onBackPressed();
			return;
		}

		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Let's notify the receiving Activity that the login was aborted
		i.putExtra("twitter_login_aborted", true);

		DebugUtils.log("Re-routing Twitter response intent on HW back.");
		startActivity(i);
	}
}
