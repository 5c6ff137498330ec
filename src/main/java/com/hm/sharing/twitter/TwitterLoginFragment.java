/*
 * Gives a fragment version of the WebView login. A worker thread sets up the spinner, fetches the
 * request-token URL for the EXTRA_CALLBACK_URI argument, and loads it on the UI thread. The result
 * is handed to finish as a Bundle rather than started as another screen. That Bundle holds the
 * callback URI under EXTRA_RESULT_URI plus an aborted flag, or, on back, only the aborted flag set
 * to true. Guards on the view, activity and attachment let the thread and WebView callbacks do
 * nothing once the fragment lacks them.
 */
package com.hm.sharing.twitter;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.hm.R;
import com.hm.app.HMFragment;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;

public class TwitterLoginFragment extends HMFragment {
	private ViewSwitcher mViewSwitcher;
	private static final int VIEW_SWITCHER_PAGE_SPINNER = 0;
	private TwitterUtils mTwitterUtils;

	public static final String EXTRA_CALLBACK_URI = "extra_callback_uri";
	public static final String EXTRA_RESULT_URI = "extra_result_uri";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.share_twitter_login, container, false);
		
		new Thread(new Runnable() {
			@SuppressLint("SetJavaScriptEnabled")
			@Override
			public void run() {
				// When either is missing at the moment the thread runs, nothing is loaded and the
				// spinner is never shown.
				if (mActivity == null || getView() == null) {
					return;
				}
				
				mViewSwitcher = (ViewSwitcher) getView().findViewById(R.id.share_twitter_login_viewswitcher);
				setupLoadingSpinner(view, R.id.share_twitter_login_imageview_spinner);
				showLoadingSpinner();
				mTwitterUtils = new TwitterUtils(mActivity);
				try {
					// The callback URI comes from the fragment arguments; an exception leads to
					// the toast and finish below.
					final String url = mTwitterUtils.getRequestToken(getArguments().getString(EXTRA_CALLBACK_URI));
					final WebView webview = (WebView) getView().findViewById(R.id.share_twitter_login_webview);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (webview != null) {
								webview.getSettings().setJavaScriptEnabled(true);
								webview.setWebViewClient(new TwitterWebViewClient());
								webview.loadUrl(url);
							}
						}
					});
				} catch (Exception e) {
					DebugUtils.log("Twitter handshake failed.");

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mActivity, Texts.get(mActivity, "share.twitter.req.token.fail"), Toast.LENGTH_SHORT).show();
						}
					});

					finish();
				}
			}
		}).start();
		
		return view;
	}
	
	@Override
	protected boolean hasActionBar() {
		return false;
	}

	private class TwitterWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			// Every finished page hides the spinner, but only the first one flips the switcher.
			hideLoadingSpinner();
			
			// getView is checked first because the fragment may have lost its view by the time the
			// page finishes.
			if (getView() != null && mViewSwitcher.getDisplayedChild() == VIEW_SWITCHER_PAGE_SPINNER) {
				mViewSwitcher.showNext();

				// Make focus travel to WebView so that keypad enter event is 
				// triggered for submitting user name and pass.
				WebView webView = (WebView) getView().findViewById(R.id.share_twitter_login_webview);
				webView.requestFocus(View.FOCUS_DOWN);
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
			// Attachment is checked before getString, which needs the fragment attached to an
			// activity.
			if (getActivity() != null && isAdded() && url.startsWith(getString(R.string.share_twitter_callback_scheme))) { // callback URL
				view.stopLoading();
				view.clearCache(true);
				routeIntent(Uri.parse(url)); // In case of login callback
			}
		}
	}

	private void routeIntent(Uri uri) {
		Bundle data = new Bundle();
		// The URI goes into the result even when its scheme does not match; then the aborted flag
		// is simply absent.
		data.putParcelable(EXTRA_RESULT_URI, uri);

		if (uri != null && getString(R.string.share_twitter_callback_scheme).equals(uri.getScheme())) {
			// Let's notify the receiving fragment if the login was aborted
			try {
				// For example, a query starting with the abort-query string stores true. A null
				// query throws, is swallowed, and leaves the flag out.
				data.putBoolean("twitter_login_aborted", uri.getQuery().startsWith(getString(R.string.share_twitter_abort_login_url_query)));	
			} catch (Exception e) {}
			
			DebugUtils.log("Re-routing Twitter response intent.");
		} else {
			DebugUtils.log("Received unknown Twitter response");
		}

		finish(data);
	}

	@Override
	public boolean handleBack() {
		DebugUtils.log("Re-routing Twitter response intent on HW back.");

		Bundle data = new Bundle();
		// No result URI is included, only the aborted flag; the method then reports the back press
		// as handled.
		data.putBoolean("twitter_login_aborted", true);

		finish(data);
		return true;
	}
}
