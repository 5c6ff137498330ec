package com.hm.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.hm.preview.PreviewUtils;
import com.hm.scom.OkHttpClientFactory;
import com.hm.scom.OnlineStatusHandler;
import com.hm.scom.OnlineStatusUtil;
import com.hm.scom.SiteErrorHandler;
import com.hm.scom.SiteErrorUtil;
import com.hm.utils.BuildConfigUtil;
import com.hm.utils.DebugUtils;
import com.hm.utils.json.UrlUtil;

import java.net.URI;
import java.util.Locale;

/**
 * 	WebViewClient that handles site error links and passes all other
 * 	URL loading on to subclasses.
 */
public abstract class HmWebViewClient extends WebViewClient {

	private static final String SITE_ERROR = "site_error";

	/**
	 * Set in each onPageStarted, so the toast's duration is measured from the latest start.
	 */
	private long mStartTimeMillis;

	@Override
	public void onPageStarted(WebView aView, String aUrl, Bitmap aBitmap) {
		mStartTimeMillis = System.currentTimeMillis();
		super.onPageStarted(aView, aUrl, aBitmap);
	}

	@Override
	public void onPageFinished(WebView aView, String aUrl) {
		super.onPageFinished(aView, aUrl);
		if (!BuildConfigUtil.isReleaseBuildType()) {
			Context l_context = aView.getContext();
			if (l_context != null && PreviewUtils.isShowIfWebview(l_context)) {
				// For example, a start at 1000 ms and a finish at 1450 ms shows 450 millis.
				Toast.makeText(l_context, String.format(Locale.US, "Finished loading WebView from %s in %d millis", aUrl, (System.currentTimeMillis() - mStartTimeMillis)), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView aWebView, String aUrl) {

		DebugUtils.log("doUrlLoading for url: " + aUrl);
		// An unparseable URL gives null, and that navigation is dropped without any handling.
		URI uri = new UrlUtil().parseURI(aWebView.getContext(),aUrl);
		if (uri != null) {

			if("hm-app".equals(uri.getScheme()) && SITE_ERROR.equals(uri.getHost())) {
				handleSiteError(aWebView.getContext(), aUrl);
			}
			else {
				overrideUrlLoading(aWebView, uri);
			}
		}
		// Always true, so the WebView never follows a link on its own; a subclass must call
		// loadUrl to show a page in place.
		return true;
	}

	/**
	 * Handle the url that is loaded
	 *
	 * @param view
	 * @param aURI
	 */
	public abstract void overrideUrlLoading(WebView view, URI aURI);

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// An SSL error is accepted only when a preview backend is configured; otherwise the load
		// is cancelled.
		if (PreviewUtils.getSetting(view.getContext(), "com.hm.preview.EXTRA_BACKEND") != null) {
			handler.proceed();
		} else {
			handler.cancel();
		}
	}

	private void handleSiteError(Context aContext, String aUrl) {
		SiteErrorHandler siteErrorHandler = new SiteErrorHandler(OkHttpClientFactory.getOkHttpClient(aContext), aContext);
		OnlineStatusHandler onlineStatusHandler = new OnlineStatusHandler(OkHttpClientFactory.getOkHttpClient(aContext), aContext);

		// Checks run in this order and the first match wins; an unmatched URL is only logged.
		if (SiteErrorUtil.isQueueSign(aUrl)) {
			siteErrorHandler.onQueueSign();
		} else if (SiteErrorUtil.isFailover(aUrl)) {
			siteErrorHandler.onFailover();
		} else if (SiteErrorUtil.isSiteClosed(aUrl)) {
			siteErrorHandler.onSiteClosed();
		} else if (OnlineStatusUtil.isCompletelyClosed(aUrl)) {
			String onlineStatusMsg = OnlineStatusUtil.getOnlineStatusMessage(aUrl);
			onlineStatusHandler.onCompletelyClosed(onlineStatusMsg);
		} else {
			DebugUtils.log(String.format("Check the src attribute(%s) set for the site error iframe.", aUrl));
		}
	}

}
