/*
 * Shows a full article in a WebView, either from a Teaser passed in the arguments or from a teaser
 * fetched on a background thread using a link tail. Clicked links go through a custom
 * WebViewClient that routes them by scheme and host: hm-app links open an external link, play a
 * YouTube video or report a Tealium call; hmbridge links go to the Router; any other link loads in
 * the same WebView. A WebChromeClient swaps the article container for a fullscreen container while
 * the page shows a custom video view, and swaps back when it ends. The mCancelled flag, set in
 * onDestroy, stops the background teaser load from touching the UI once the fragment is destroyed.
 */
package com.hm.features.inspiration.life.article;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMFragment;
import com.hm.app.HMProperties;
import com.hm.app.HmWebViewClient;
import com.hm.app.MainActivity;
import com.hm.features.inspiration.life.teaser.Teaser;
import com.hm.features.inspiration.life.teaser.TeaserParser;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.webview.TealiumWebViewCallbackHandler;
import com.hm.navigation.Router;
import com.hm.scom.HmRequest;
import com.hm.utils.DebugUtils;
import com.hm.utils.LegalUtil;
import com.hm.utils.VideoUtil;
import com.hm.utils.WebviewURLBuilder;
import com.hm.utils.dialogs.ErrorDialog;

import java.net.URI;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Class for displaying the content of a full article
 */
public class ArticleFragment extends HMFragment implements TealiumPage {
    /**
     * Argument key for a Serializable Teaser; when it is absent, onCreateView falls back to the
     * "extra_link_tail" string argument.
     */
    public static final String EXTRA_TEASER = "extra_teaser";

    /**
     * Null until it is read from the arguments, or until loadTeaser's worker thread assigns the
     * parsed result.
     */
    private Teaser mTeaser;

    /**
     * Non-null exactly while a custom video view is attached to the fullscreen container;
     * onShowCustomView checks it to refuse a second view.
     */
    private View mWebChromeClientVideoView;
    private RelativeLayout mArticleContainerView;
    private ViewGroup mFullscreenVideoContainerView;
    /**
     * Kept so that onHideCustomView can tell the WebView its custom view was dismissed.
     */
    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    // Scheme used to detect the external clicks of the webview which should be handled by the application.
    private static final String SCHEME_ACTION = "hm-app";
    // Scheme used to detect the in app clicks of the webview which should be handled by the application.
    private static final String SCHEME_IN_APP = "hmbridge";
    // Host used to detect external clickable urls.
    private static final String HOST_EXTERNAL_URI = "external";
    // Host used to detect youtube links.
    private static final String HOST_YOUTUBE_VIDEO = "youtube";
    // Host used to detect tealium links.
    private static final String TEALIUM_HOST = "tealium";
    private static final String PARAM_URI = "uri";
    private static final String PARAM_ID = "id";

    /**
     * Set on the UI thread in onDestroy and read by the teaser-loading thread and its posted
     * runnable, so that results arriving late are dropped.
     */
    private boolean mCancelled = false;

    /**
     * Assigned only in loadWebViewContent, so it stays null if no content was loaded; onPause and
     * onResume check for that.
     */
    private WebView mWebView;

    // This webview client handles any url loading.
    private final WebViewClient mWebViewClient = new HmWebViewClient() {
        // Every intercepted URL is routed by doUrlLoading rather than loaded directly.
        @Override
        public void overrideUrlLoading(final WebView view, final URI uri) {
            doUrlLoading(view, uri);
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);

            // Copied locally and checked, so a page finishing with no activity attached does
            // nothing.
            Activity activity = mActivity;
            if (activity == null) {
                return;
            }

            // Hide loading spinner and show webview content
            hideLoadingSpinner();

            // The WebView is looked up through the activity and revealed only after the spinner is
            // hidden.
            View articleWebview = activity.findViewById(R.id.life_article_webview);
            if (articleWebview != null) {
                articleWebview.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Without arguments there is no teaser or link tail to show, so no view is created.
        Bundle arguments = getArguments();
        if (arguments == null) {
            // Cannot launch fragment without providing a teaser as argument.
            return null;
        }

        // Initialize article fragment layout.
        View rootView = inflater.inflate(R.layout.life_article, container, false);
        LegalUtil.showOrHideLegalDisclaimer(getContext(), rootView, R.id.legal_disclaimer);

        mTeaser = (Teaser) arguments.getSerializable(EXTRA_TEASER);

        // A link tail starts an asynchronous fetch, so mTeaser is still null for the rest of this
        // call and the title and content are filled in later by loadTeaser.
        if (mTeaser == null) {
            // Check if a link tail was passed instead.
            String teaserUrlTail = arguments.getString("extra_link_tail");

            if (teaserUrlTail == null) {
                // The fragment is closed with RESULT_CANCELED through the hosting activity, which
                // is cast to MainActivity, and null is returned.
                DebugUtils.warn("Trying to launch the ArticleFragment without passing a " +
                        "Teaser as Intent extra.");
                // Close this fragment which was opened with incomplete information.

                ((MainActivity) this.getActivity()).finishFragment(Activity.RESULT_CANCELED);
                return null;
            }

            loadTeaser(rootView, teaserUrlTail);
        }

        clearActionBarButtons();

        // Runs for both paths; the runnable posted by loadTeaser sets it up again on the same
        // rootView before loading content.
        setupLoadingSpinner(rootView, R.id.life_article_imageview_spinner);

        // As long as the Teaser object has not been found, do not create article content.
        if (mTeaser != null) {
            setPageTitle(rootView, mTeaser.getHeadline());
            loadWebViewContent(rootView, mTeaser.getPath());
        }

        // Stored for FullscreenVideoWebChromeClient, which toggles these two containers when a
        // video goes fullscreen.
        mArticleContainerView = (RelativeLayout) rootView.findViewById(R.id.life_article_container);
        mFullscreenVideoContainerView = (ViewGroup) rootView.findViewById(R.id.life_article_fullscreen_video_container);

        return rootView;
    }

    @Override
    public void onPause() {
        // Pausing and resuming the WebView together with the fragment keeps its page activity in
        // step with the fragment's lifecycle.
        if (mWebView != null) {
            mWebView.onPause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        // Read by the loadTeaser thread and its UI runnable.
        mCancelled = true;
        super.onDestroy();
    }

    /**
     * Load a teaser from a teaser url tail.
     * @param rootView root view
     * @param teaserUrlTail teaser url tail
     */
    private void loadTeaser(final View rootView, final String teaserUrlTail) {
        // The request's execute call blocks, so the whole fetch and parse runs on a separate
        // thread.
        Thread loadTeaserThread = new Thread(new Runnable() {
            @Override
            public void run() {
                TeaserParser teaserParser = new TeaserParser();
                HmRequest request = new HmRequest.Builder(mActivity).get()
                        .url(buildTeaserUrl(teaserUrlTail))
                        .parser(teaserParser).create();

                int status = request.execute().getStatus();
                // Checked after the blocking request, so a fragment destroyed meanwhile gets
                // neither a dialog nor a UI update.
                if (mCancelled) {
                    return;
                }

                if (status == HmRequest.STATUS_OK) {
                    // Any count other than one, including an empty list, is shown as a general
                    // error.
                    List<Teaser> teasers = teaserParser.getTeasers();

                    // Expect precisely one teaser to be loaded.
                    if (teasers.size() != 1) {
                        ErrorDialog.showGeneralErrorDialog(mActivity, true);
                        return;
                    }

                    // Load the teaser data into the rest of the article fragment data.
                    mTeaser = teasers.get(0);

                    // mTeaser was assigned on the worker thread; view work is posted to the UI
                    // thread, and mCancelled is checked again because the fragment can be
                    // destroyed between posting and running.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mCancelled) {
                                return;
                            }
                            setupLoadingSpinner(rootView, R.id.life_article_imageview_spinner);
                            setPageTitle(rootView, mTeaser.getHeadline());
                            loadWebViewContent(rootView, mTeaser.getPath());
                        }
                    });
                } else {
                    // Any non-OK status shows the same general error dialog as a wrong teaser
                    // count.
                    ErrorDialog.showGeneralErrorDialog(mActivity, true);
                }
            }

        });

        loadTeaserThread.start();
    }

    /**
     * Joins the life hostname property and the tail with exactly one slash at the join point when
     * the hostname has no trailing slash: "host" with "a/b" or "/a/b" both give "host/a/b".
     */
    private String buildTeaserUrl(final String teaserUrlTail) {
        StringBuilder articleUrl = new StringBuilder();

        String hostname = HMProperties.getProperty(mActivity,
                getString(R.string.property_life_hostname));

        articleUrl.append(hostname);
        if (!teaserUrlTail.startsWith("/")) {
            articleUrl.append("/");
        }
        articleUrl.append(teaserUrlTail);

        return articleUrl.toString();
    }

    /**
     * The view must contain the page title TextView; findViewById returning null would make
     * setText throw.
     */
    private void setPageTitle(final View view, final String title) {
        TextView pageTitle = (TextView) view.findViewById(R.id.life_article_pagetitle);
        pageTitle.setText(title);
    }

    /**
     * JavaScript is enabled and both clients are installed before loadUrl, so the first page load
     * is already intercepted and tracked.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebViewContent(final View view, final String teaserPath) {
        mWebView = (WebView) view.findViewById(R.id.life_article_webview);
        mWebView.setWebChromeClient(new FullscreenVideoWebChromeClient());

        // Let the fragment decide how urls are loaded.
        mWebView.setWebViewClient(mWebViewClient);

        // Enable JavaScript
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Show loading spinner until rendering of the web view is finished
        showLoadingSpinner();

        // The teaser path is turned into the full page URL by WebviewURLBuilder before loading.
        String url = WebviewURLBuilder.buildWebviewUrl(mActivity, teaserPath, false);
        mWebView.loadUrl(url);
    }

    private void doUrlLoading(final WebView view, final URI uri) {
        String url = uri.toString();
        String host = uri.getHost();
        if (SCHEME_ACTION.equals(uri.getScheme())) {
            if (HOST_EXTERNAL_URI.equals(host)) {
                // Opening an external link should not stay in the webview.
                handleExternalLink(uri);
            } else if (HOST_YOUTUBE_VIDEO.equals(host)) {
                playYoutubeVideo(uri);
            } else if (TEALIUM_HOST.equals(host)) {
                // Report a Tealium tracking call.
                handleTealiumCallback(uri);
            } else {
                DebugUtils.warn("WebView received unsupported host: " + host);
            }
        } else if (SCHEME_IN_APP.equals(uri.getScheme())) {
            // in app origin links should be routed in-app
            Router.gotoLink(url, mActivity);
        } else {
            // Any other link should stay in the webview.
            view.loadUrl(url);
        }
    }

    private void handleTealiumCallback(final URI uri) {
        TealiumWebViewCallbackHandler.handleWebViewTealiumCallback(uri);
    }

    /**
     * Reads the uri query parameter decoded as UTF-8; if it is absent, getValue returns null and
     * that null is passed to the Router, and parse failures surfacing as IllegalArgumentException
     * are logged.
     */
    private void handleExternalLink(final URI uri) {
        try {
            String utf8 = "UTF-8";
            List<NameValuePair> params = URLEncodedUtils.parse(uri, utf8);
            String linkUri = getValue(PARAM_URI, params);
            Router.gotoLink(linkUri, mActivity, false);
        } catch (IllegalArgumentException e) {
            DebugUtils.error("Uri could not be parsed for external link: "
                    + uri.toString(), e);
        }
    }

    /**
     * Reads the id query parameter as UTF-8; if it is absent, null is passed as the video id.
     */
    private void playYoutubeVideo(final URI uri) {
        String utf8 = "UTF-8";
        List<NameValuePair> params = URLEncodedUtils.parse(uri, utf8);
        String youtubeId = getValue(PARAM_ID, params);
        VideoUtil.playYouTubeVideoWithId(getActivity(), youtubeId);
    }

    /**
     * Linear search in which the first pair with a matching name wins when keys repeat; returns
     * null when the key is absent.
     */
    private String getValue(final String key, final List<NameValuePair> params) {
        for (NameValuePair nvp : params) {
            if (key.equals(nvp.getName())) {
                return nvp.getValue();
            }
        }
        return null;
    }

    /**
     * Fullscreen here only hides the action bar; the view swap itself happens in the chrome
     * client.
     */
    private void enterFullscreen() {
        hideActionBar();
    }

    private void exitFullscreen() {
        showActionBar();
    }

    /**
     * Shows at most one custom view at a time by hiding the article container, adding the view to
     * the fullscreen container, and keeping the callback for later dismissal.
     */
    private class FullscreenVideoWebChromeClient extends WebChromeClient {

        private FrameLayout.LayoutParams mLayoutParams;

        FullscreenVideoWebChromeClient() {
            // MATCH_PARENT in both directions makes the video view fill the fullscreen container.
            mLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }

        @Override
        public void onShowCustomView(final View view, final WebChromeClient.CustomViewCallback callback) {

            // A request that arrives while a view is already shown is dismissed at once through
            // its own callback.
            if (mWebChromeClientVideoView != null) {
                callback.onCustomViewHidden();
            } else {
                mArticleContainerView.setVisibility(View.GONE);

                mFullscreenVideoContainerView.setVisibility(View.VISIBLE);
                view.setLayoutParams(mLayoutParams);
                mWebChromeClientVideoView = view;
                mFullscreenVideoContainerView.addView(mWebChromeClientVideoView);

                mCustomViewCallback = callback;

                enterFullscreen();
            }
        }

        @Override
        public void onHideCustomView() {
            // Does nothing unless a view is shown, so repeated hide calls are harmless; the views
            // are restored first, then the stored callback is notified and cleared.
            if (mWebChromeClientVideoView != null) {
                mArticleContainerView.setVisibility(View.VISIBLE);

                mFullscreenVideoContainerView.setVisibility(View.GONE);
                mFullscreenVideoContainerView.removeView(mWebChromeClientVideoView);

                mWebChromeClientVideoView = null;
                mCustomViewCallback.onCustomViewHidden();
                mCustomViewCallback = null;

                exitFullscreen();
            }
        }
    }
}
