package com.hm.features.inspiration.life.article;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.app.HMProperties;
import com.hm.app.Router;
import com.hm.features.inspiration.life.teaser.Teaser;
import com.hm.features.inspiration.life.teaser.TeaserParser;
import com.hm.preview.PreviewUtils;
import com.hm.scom.SuperParser;
import com.hm.scom.SuperParserFactory;
import com.hm.utils.DebugUtils;
import com.hm.utils.WebviewURLBuilder;
import com.hm.utils.dialogs.ErrorDialog;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * The Activity to show an article.
 * 
 */
public class ArticleActivity extends HMActivity {

    public static final String EXTRA_TEASER = "extra_teaser";

    private Teaser mTeaser;
    private Context mContext;

    /**
     * Set in onDestroy and read by the teaser loader thread, so results that arrive after the
     * activity is gone are dropped.
     */
    private boolean mCancelled = false;

    // Hosts of the action links sent from the WebView content
    private static final String HOST_EXTERNAL_URI = "external";
    private static final String HOST_YOUTUBE_VIDEO = "youtube";

    /**
     * Links with the hm-app scheme trigger native actions chosen by host, and hmbridge links go to
     * in-app routing; every other link is loaded inside the WebView.
     */
    private static final String SCHEME_ACTION = "hm-app";
    private static final String SCHEME_IN_APP = "hmbridge";

    private static final String PARAM_URI = "uri";
    private static final String PARAM_ID = "id";

    private final WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hide loading spinner
            hideLoadingSpinner();

            findViewById(R.id.life_article_webview).setVisibility(View.VISIBLE);
        }
        
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Certificate errors are only accepted when a preview backend is configured.
            if (PreviewUtils.getSetting(mContext, "com.hm.preview.EXTRA_BACKEND") != null) {
                handler.proceed();
            } else {
                handler.cancel();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            overrideUrlLoading(view, url);
            // Returning true keeps the WebView from loading on its own; overrideUrlLoading loads
            // plain links explicitly.
            return true;
        }

    };

    public ArticleActivity() {
        super(R.id.life_article_main_menu_bar, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();

        setContentView(R.layout.life_article);

        // Get the data
        mTeaser = (Teaser) getIntent().getSerializableExtra(EXTRA_TEASER);
        
        // The activity opens either from a passed Teaser or from a link tail, from which the
        // teaser is fetched first; with neither it finishes at once.
        if (mTeaser == null) {
            if (getIntent().hasExtra("extra_link_tail")) {
                loadTeaser(getIntent().getStringExtra("extra_link_tail"));
            } else {
                // We don't have the data to create the activity (unexpected). Abort.
                DebugUtils.warn("Trying to launch the ArticleActivity without passing a Teaser as Intent extra.");
                finish();
                return;
            }
        } else {
            setupLoadingSpinner(R.id.life_article_imageview_spinner);
            setPageTitle(mTeaser.getHeadline());
            loadWebViewContent(mTeaser.getPath());
        }

    }

    @Override
    protected void onDestroy() {
        mCancelled = true;
        super.onDestroy();
    }

    /**
     * Makes a request for the teaser data for the given URL.
     * 
     * @param teaserUrl The URL for the teaser data request.
     */
    private void loadTeaser(final String teaserUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SuperParser sp = SuperParserFactory.create();
                final TeaserParser parser = new TeaserParser(mContext, 0);
                // Network call on a background thread; the result code 1 is the only one accepted
                // as success.
                final int result = sp.getDataFromUrl(mContext, buildTeaserUrl(teaserUrl), parser);

                if (!mCancelled) {
                    if (result == 1) {
                        final ArrayList<Teaser> teasers = parser.getTeasers();
                        // Exactly one teaser is expected; an empty or multi-entry result is
                        // treated as an error.
                        if (teasers.size() != 1) {
                            // Unexpected result.
                            ErrorDialog.showGeneralErrorDialog(ArticleActivity.this, true);
                        } else {
                            mTeaser = teasers.get(0);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again on the UI thread, since the activity can be
                                    // destroyed between the post and its run.
                                    if (!mCancelled) {
                                        setupLoadingSpinner(R.id.life_article_imageview_spinner);
                                        setPageTitle(mTeaser.getHeadline());
                                        loadWebViewContent(mTeaser.getPath());
                                    }
                                }
                            });
                        }
                    } else {
                        // Error during communication.
                        ErrorDialog.showGeneralErrorDialog(ArticleActivity.this, true);
                    }
                }
            }
        }).start();
    }

    /**
     * Constructs a proper teaser request URL for the given path.
     * 
     * @param teaserPath The path part for the request URL.
     * @return The URL.
     */
    private String buildTeaserUrl(String teaserPath) {
        StringBuilder url = new StringBuilder();
        url.append(HMProperties.getProperty(mContext, getString(R.string.property_life_hostname)));
        // Ensures exactly one slash between host and path when the path lacks one; for host "h"
        // and path "a/b" the URL is "h/a/b". A leading slash on the host's end is not checked.
        if (!teaserPath.startsWith("/")) {
            url.append("/");
        }
        url.append(teaserPath);
        return url.toString();
    }

    private void setPageTitle(String title) {
        ((TextView) findViewById(R.id.life_article_pagetitle)).setText(title);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebViewContent(String contentUrl) {
        WebView webview = (WebView) findViewById(R.id.life_article_webview);

        WebSettings webSetting = webview.getSettings();
        // JavaScript is on so that page content can send hm-app and hmbridge action links back to
        // the app.
        webSetting.setJavaScriptEnabled(true);

        webview.setWebViewClient(mWebViewClient);
        webview.setWebChromeClient(new WebChromeClient());

        showLoadingSpinner();

        // Load web content from the backend
        final String url = WebviewURLBuilder.buildWebviewUrl(mContext, contentUrl, false);
        webview.loadUrl(url);
    }

    /**
     * Overrides the webview logic to figure out the desired action.
     * 
     * @param view The webview.
     * @param url The url to override.
     */
    private void overrideUrlLoading(WebView view, String url) {
        try {
            // URI.create throws on malformed input; the catch below only logs, and the WebView
            // then shows nothing new.
            final URI uri = URI.create(url);
            final String host = uri.getHost();
            if (SCHEME_ACTION.equals(uri.getScheme())) {
                if (HOST_EXTERNAL_URI.equals(host)) {
                    handleExternalLink(uri);
                } else if (HOST_YOUTUBE_VIDEO.equals(host)) {
                    playYoutubeVideo(uri);
                } else {
                    DebugUtils.log("WebView received unsupported host: " + host);
                }
            } else if (SCHEME_IN_APP.equals(uri.getScheme())) {
                Router.gotoLink(url, mContext);
            } else {
                view.loadUrl(url);
            }
        } catch (Exception e) {
            DebugUtils.log("Problem with the URL sent from the server: " + url);
        }
    }

    /**
     * Handles a request received from the webview to open a external web
     * address outside of this app.
     * 
     * @param uri The request URL.
     */
    private void handleExternalLink(URI uri) {
        // The value of the "uri" query parameter is the address opened outside the app; if the
        // parameter is missing, null is passed on.
        final String externalUri = getValue(PARAM_URI, URLEncodedUtils.parse(uri, "UTF-8"));
        Router.gotoLink(externalUri, mContext, false);
    }

    /**
     * Handles a request received from the webview to play a embedded youtube
     * video.
     * 
     * @param uri The request URL.
     */
    private void playYoutubeVideo(URI uri) {
        final String videoId = getValue(PARAM_ID, URLEncodedUtils.parse(uri, "UTF-8"));
        final String youtubeUrl = getString(R.string.youtube_play_video_url, videoId);

        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(youtubeUrl));
            // Needed because the URL may be handled by a separate app; if no app can handle it,
            // the exception is logged only.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            DebugUtils.error("Could not play embedded YouTube video.", e);
        }
    }

    /**
     * Returns the value for a given key.
     * 
     * @param key The key.
     * @param list A key-value list to look into.
     * @return The value string.
     */
    private String getValue(String key, List<NameValuePair> list) {
        String value = null;
        // The first matching key wins; later duplicates are ignored, and null is returned when the
        // key is absent.
        for (NameValuePair nVPair : list) {
            if (key.equals(nVPair.getName())) {
                value = nVPair.getValue();
                break;
            }
        }
        return value;
    }

}
