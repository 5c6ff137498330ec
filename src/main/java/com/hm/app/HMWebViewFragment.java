/*
 * Hosts a web page inside MainActivity. The start URL comes from the fragment arguments: either a
 * full URL, or a push path appended to the configured base URL. Before loading, the app's HTTP
 * cookies and session values are copied into the WebView cookie store. Navigation from the page
 * goes through the WebViewClient into doUrlLoading, which dispatches by scheme: hm-app links
 * become native callbacks chosen by host, hmbridge links go to the Router, tel and mailto open
 * other apps, and other URLs load in the WebView after a domain check. A delayed loading spinner
 * and a page-driven web spinner with an input blocker share the screen, and a viewState callback
 * ends the flow by handing state and where back to MainActivity through finishFragment.
 */
package com.hm.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.hm.R;
import com.hm.features.store.bag.data.BagManager;
import com.hm.login.GreetingParser;
import com.hm.login.LoginFragment;
import com.hm.login.UserInfo;
import com.hm.metrics.esales.EsalesTrackTokenUtil;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.webview.TealiumWebViewCallbackHandler;
import com.hm.navigation.Router;
import com.hm.preview.PreviewUtils;
import com.hm.scom.HmRequest;
import com.hm.scom.OkHttpClientFactory;
import com.hm.scom.WebService;
import com.hm.serverlog.FilteredServerLogger;
import com.hm.settings.market.ChangeMarketParser;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.InternetDetector;
import com.hm.utils.LocalizationFramework;
import com.hm.utils.MarketChangeUtil;
import com.hm.utils.ReducedAnimationListener;
import com.hm.utils.SessionUtils;
import com.hm.utils.WebviewURLBuilder;
import com.hm.utils.dialogs.ErrorDialog;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Shows an embedded WebView.<br>
 * <br>
 * This WebView can communicate with the application and through that functionality several callbacks are supported. These are hidden within links as link protocol "hm-app".<br>
 * <br>
 * Supported hosts are: <br>
 * - viewState: Processed for example at the end of checkout flow.
 * <ul>
 * <li>state: Returned state. E.g., "error" or "success".</li>
 * <li>where: The view that is to be shown</li>
 * <li>message: Used when state is "error"</li>
 * </ul>
 * - info: Background info / help. E.g., "hm-app://info?url=/webview-test2?where=at_the_beginning".<br>
 * <ul>
 * <li>url: Webview relative URL</li>
 * </ul>
 * - help: Contact customer service. E.g., "hm-app://help?url=/customer-service".<br>
 * <ul>
 * <li>url: Webview relative URL</li>
 * </ul>
 * - hideInfoAndHelp: Hide the customer service and info button.
 * <ul>
 * </ul>
 * - tealium: Process a tealium callback. E.g., "hm-app://tealium?page=page_path&parameter=value"
 * <ul>
 * <li>Flattened key value pairs of all parameters of the tealium callback.</li>
 * </ul>
 * - login: Request to processed using the native app.<br>
 * Has no parameters.<br>
 * - changeCountry: Requests a change of the user's market: "hm-app://changeCountry?newLocale=en_AE".<br>
 * <ul>
 * <li>newLocale: Country to change to</li>
 * </ul>
 * - external: Requests that an external application should open the URI.<br>
 * <ul>
 * <li>uri: An external URI to be handled.</li>
 * </ul>
 */
public class HMWebViewFragment extends HMFragment implements TealiumPage
{
	/**
	 * Query parameter names that getValue reads from decoded hm-app callback URIs.
	 */
	private static final String URL_PARAM = "url";
	private static final String URI_PARAM = "uri";
	protected static final String STATE_PARAM = "state";
	protected static final String WHERE_PARAM = "where";
	protected static final String MESSAGE_PARAM = "message";
	private static final String LOCALE_PARAM = "newLocale";
	protected static final String BAGID_PARAM = "bagId";
	/**
	 * Charset passed to URLEncodedUtils.parse when decoding callback query strings.
	 */
	protected static final String HM_ENCODING = "utf-8";

	/**
	 * Value of the where parameter that marks a club join; setUserLoggedIn and
	 * checkIfUserHasJoinedClub compare against it exactly.
	 */
	protected static final String VALUE_JOINED_CLUB = "hmbridge://joined-club";
	/**
	 * Compared case-insensitively with the state parameter of a loading callback, so "SHOW" also
	 * shows the web spinner.
	 */
	private static final String VALUE_SHOW = "show";

	private static final String STATE_SUCCESS = "success";
	private static final String STATE_ERROR = "error";

	/**
	 * Hosts of hm-app URIs, matched exactly and case-sensitively in doHmAppLoading; the info and
	 * help hosts also key the mIcons map.
	 */
	private static final String INFO_HOST = "info";
	private static final String HELP_HOST = "help";
	private static final String HIDE_INFO_AND_HELP_HOST = "hideInfoAndHelp";
	protected static final String VIEW_STATE_HOST = "viewState";
	protected static final String TEALIUM_HOST = "tealium";
	private static final String LOGIN_HOST = "login";
	private static final String CHANGE_MARKET_HOST = "changeCountry";
	private static final String EXTERNAL_HOST = "external";
	private static final String LOADING_STATE_HOST = "loading";
	private static final String FORM_SUBMITTED_HOST = "formSubmitted";

	/**
	 * Schemes that doUrlLoading handles natively instead of loading them in the WebView.
	 */
	protected static final String HM_SCHEME = "hm-app";
	protected static final String HM_BRIDGE_SCHEME = "hmbridge";

	/**
	 * Index of the ViewSwitcher child shown until a page finishes; onPageFinished advances past it
	 * only while it is displayed.
	 */
	private static final int VIEW_SWITCHER_PAGE_SPINNER = 0;

	/**
	 * Click result if close button or backsteps were pressed.
	 */
	public static final String CANCEL = "cancel";

	/**
	 * Click result if a successful operation was performed.
	 */
	public static final String SUCCESS = "success";

	/**
	 * Click result if an erroneous operation was performed.
	 */
	public static final String ERROR = "error";

	/**
	 * Click result if an back was clicked.
	 */
	public static final String BACK = "back";

	/**
	 * Set this if you want to manually select the titles of the webview client
	 */
	public static final String EXTRA_TITLE = "com.hm.app.hmwebviewactivity.extra_title";

	/**
	 * Show the main action menu (defaults to true)
	 */
	public static final String EXTRA_SHOW_ACTION_BAR = "com.hm.app.hmwebviewactivity.extra_show_main_menu";

	/**
	 * Back result state will be stored as String to this key.
	 */
	public static final String EXTRA_RESULT_STATE = "com.hm.app.hmwebviewactivity.extra_result_state";

	/**
	 * Back result where will be stored as String to this key.
	 */
	public static final String EXTRA_RESULT_WHERE = "com.hm.app.hmwebviewactivity.extra_result_where";

	/**
	 * The start URL is stored as String to this key.
	 */
	public static final String EXTRA_URL = "com.hm.app.hmwebviewactivity.extra_url";

	/**
	 * If this extra is set to true, landscape is allowed
	 */
	public static final String EXTRA_LANDSCAPE = "com.hm.app.hmwebviewactivity.extra_landscape";

	/**
	 * The webview displays a progress indicator for 60 seconds.
	 */
	public static final int WEB_SPINNER_HIDE_DELAY = 60 * 1000;

	/**
	 * Request code for the popdown activity; onActivityResult checks it to deselect the popdown
	 * button.
	 */
	private static final int INFO_HELP_REQUEST = 21;

	/**
	 * Whether the popup button has just been pressed and no other button should be accepted
	 */
	private boolean mPopdownButtonClicked = false;

	protected TextView mTitleView;
	protected ImageButton mPopdownButton;

	/**
	 * Filled in setupPopdownButton with the help and info hosts; handlePopDownCallback uses it
	 * both as an allow-list and as the icon source.
	 */
	private HashMap<String, Integer> mIcons;

	protected WebView mWebView;

	private ViewSwitcher mViewSwitcher;
	private ImageView mLoadingSpinner;

	private RelativeLayout mNoInternetContainer;

	/**
	 * The pending JavaScript alert or confirm result. An older pending result is cancelled before
	 * a new dialog opens, and onDestroy cancels whatever remains, so the page script is not left
	 * waiting for an answer.
	 */
	private JsResult mCurrentJsResult;

	/**
	 * Cleared when EXTRA_TITLE is given, so onPageFinished does not overwrite the fixed title with
	 * each page title.
	 */
	private boolean mUsePageTitles = true;

	/**
	 * Defaults to true. Besides hasActionBar, it gates the info, help and hideInfoAndHelp
	 * callbacks, which do nothing while it is false.
	 */
	private boolean mShowActionBar = true;

	/**
	 * Overlay made clickable while the web spinner shows, so touches are taken by it instead of by
	 * the page.
	 */
	private View mWebBlocker;
	private ImageView mWebSpinner;
	private Animation mProgressShowAnimation;
	private Animation mWebSpinnerShowAnimation;
	private Animation mProgressHideAnimation;
	private Animation mWebSpinnerHideAnimation;
	/**
	 * One timer is shared by all calls. Each showWebSpinner(true) that starts the show animation
	 * schedules one hide task, and that task is kept in mWebSpinnerHideTimerTask so the next call
	 * can cancel it.
	 */
	private final Timer mWebSpinnerHideTimer = new Timer();
	private TimerTask mWebSpinnerHideTimerTask;
	/**
	 * Scheduled once in onCreateView and cancelled in onPageFinished; a cancelled Timer accepts no
	 * new tasks, so the delayed spinner only covers the wait for the first finished page.
	 */
	private Timer mLoadingSpinnerTimer;

	/**
	 * Read from the arguments and passed back unchanged in finishActivity's result bundle.
	 */
	private boolean mFromThankYouPage = false;
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		// Setup below runs only when getCachedView gives no view; a returned cached view comes
		// back as is, with its WebView and timers from the earlier inflate.
		View cachedView = getCachedView(container);

		if (cachedView == null)
		{
			cachedView = inflater.inflate(R.layout.hm_webview, container, false);

			final Bundle intendBundle = getArguments();

			String url;
			// A non-empty push link tail takes precedence over EXTRA_URL; a null or empty tail
			// falls back to EXTRA_URL.
			final String pushPathAndQuery = intendBundle.getString("extra_link_tail");

			if (pushPathAndQuery == null || pushPathAndQuery.length() == 0)
			{
				url = intendBundle.getString(com.hm.app.HMWebViewFragment.EXTRA_URL);

				if (url == null)
				{
					// Without a start URL the fragment asks MainActivity to close it with
					// RESULT_CANCELED and returns the inflated view without configuring it.
					DebugUtils.warn("HMWebViewActivity.onCreate: Activity called without EXTRA_URL");
					((MainActivity) getActivity()).finishFragment(Activity.RESULT_CANCELED);
					return cachedView;
				}
			}
			else
			{
				// Keeps the tail from its first slash, dropping whatever precedes it. For example,
				// "abc/shop?x=1" becomes "/shop?x=1" and is appended to the base URL; a tail with
				// no slash is appended whole.
				int firstSlash = pushPathAndQuery.indexOf("/");
				String pushUrl = pushPathAndQuery;

				if (firstSlash != -1)
				{
					pushUrl = pushPathAndQuery.substring(firstSlash);
				}
				url = getWebViewBaseUrl() + pushUrl;
			}

			mViewSwitcher = (ViewSwitcher) cachedView.findViewById(R.id.hm_webview_viewswitcher);
			setupLoadingSpinners(cachedView);

			mShowActionBar = intendBundle.getBoolean(HMWebViewFragment.EXTRA_SHOW_ACTION_BAR, true);
			
			mFromThankYouPage = intendBundle.getBoolean("isComingFromThankYouPage", false);

			// Reads no arguments itself, but creates the action bar button that the info and help
			// callbacks later configure.
			setupPopdownButton();

			// Determine if potentially landscape layout is allowed
			if (!intendBundle.getBoolean(EXTRA_LANDSCAPE, false))
			{
				// Without EXTRA_LANDSCAPE set to true, the hosting activity is locked to portrait.
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			mTitleView = ((TextView) cachedView.findViewById(R.id.hm_webview_textview_page_title));

			// Only the key's presence is checked, so even a null title value disables per-page
			// titles.
			if (intendBundle.containsKey(EXTRA_TITLE))
			{
				mUsePageTitles = false;
				mTitleView.setText(intendBundle.getString(EXTRA_TITLE));
			}

			// Cookies are copied before loadUrl below, so the first request already carries them.
			setCookies(url);

			mWebView = (WebView) cachedView.findViewById(R.id.hm_webview_webview);

			WebSettings webSettings = mWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			// Lets page scripts call window.open without a user gesture.
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setDomStorageEnabled(true);
			mWebView.setWebViewClient(mWebViewClient);
			mWebView.setWebChromeClient(mWebChromeClient);
			mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

			// With the preview no-cache option, both the app cache and the HTTP cache are
			// bypassed, so every load fetches from the network.
			if(PreviewUtils.isDontCacheEnabled(getContext())) {
				webSettings.setAppCacheEnabled(false);
				webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			}

			mWebView.requestFocus(View.FOCUS_DOWN);
			// Requests focus for the WebView on touch down and up when it lacks focus. Returning
			// false lets the WebView still process the touch itself.
			mWebView.setOnTouchListener((view, motionEvent) -> {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!view.hasFocus()) {
                            view.requestFocus();
                        }
                        break;
                }
                return false;
            });

			mWebBlocker = cachedView.findViewById(R.id.hm_webview_layout_blocker);

			// If the spinner is delayed then handle it using a timer
			mLoadingSpinnerTimer = new Timer();
			// run executes on the timer thread; showLoadingSpinner moves the view work onto the UI
			// thread.
			mLoadingSpinnerTimer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					showLoadingSpinner(true);
				}
			}, getResources().getInteger(R.integer.loading_spinner_delay));

			// On recreation, the history saved in onSaveInstanceState is restored instead of
			// loading the start URL again.
			if (savedInstanceState == null)
			{
				mWebView.loadUrl(url);
			}
			else
			{
				mWebView.restoreState(savedInstanceState);
			}

			mNoInternetContainer = (RelativeLayout) cachedView.findViewById(R.id.hm_webview_no_connection_container);
		}

		return cachedView;
	}

	private String getWebViewBaseUrl()
	{
		// The scheme string followed by the configured host property. setCookies and validate use
		// the same property without the scheme as the cookie domain and the expected host.
		return getString(R.string.webview_scheme) + HMProperties.getProperty(getActivity(), getString(R.string.property_webview_base_url));
	}

	@Override
	protected boolean hasActionBar()
	{
		return mShowActionBar;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Reacts to the result left by the last finished fragment. Result 2 re-copies cookies for
		// the base URL and goes back one page, result 3 closes this fragment as cancelled, and any
		// other value is ignored.
		final MainActivity activity = (MainActivity) getActivity();
		final int lastFragmentResult = activity.getLastFragmentResult();
		if (lastFragmentResult == 2)
		{
			final String baseUrl = getWebViewBaseUrl();
			setCookies(baseUrl);
			mWebView.goBack();
		}
		else if (lastFragmentResult == 3)
		{
			((MainActivity) getActivity()).finishFragment(Activity.RESULT_CANCELED);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Re-enables the popdown button, which stays locked after a click until the fragment
		// resumes from the popdown activity.
		mPopdownButtonClicked = false;
	}

	/**
	 * Navigates only when where equals the joined-club marker. It opens the loyalty link if the
	 * loyalty property is exactly "true", and the router_link_my_hm link otherwise; any other
	 * where value does nothing.
	 */
	private void checkIfUserHasJoinedClub(final List<NameValuePair> queryParams)
	{
		String where = getValue(WHERE_PARAM, queryParams, false);
		String propety = HMProperties.getProperty(getContext(), getString(R.string.property_loyalty_enabled));
		boolean loyalityEnabled = "true".equals(propety);
		if (VALUE_JOINED_CLUB.equals(where))
		{
			if(loyalityEnabled)
			{
				Router.gotoLink(getString(R.string.router_link_loyalty), getActivity());
			}
			else
			{
				Router.gotoLink(getString(R.string.router_link_my_hm),getActivity());
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (mWebView != null)
		{
			// saveState stores the back and forward list that restoreState reads back in
			// onCreateView.
			mWebView.saveState(outState);
		}
	}

	/**
	 * Both spinners share one frame animation drawable resource and the same show and hide
	 * animations, loaded separately for each. The hide listeners stop the frame animation when
	 * fading ends, and only the web spinner's listener also makes its view invisible.
	 */
	private void setupLoadingSpinners(final View cachedView)
	{
		mProgressShowAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.progress_show);
		mProgressHideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.progress_hide);
		mProgressHideAnimation.setAnimationListener(new ReducedAnimationListener()
		{
			@Override
			public void onAnimationEnd(final Animation animation)
			{

				((AnimationDrawable) mLoadingSpinner.getDrawable()).stop();
			}
		});
		mLoadingSpinner = (ImageView) cachedView.findViewById(R.id.hm_webview_imageview_spinner);
		mLoadingSpinner.setImageResource(R.drawable.general_spinner);

		mWebSpinner = (ImageView) cachedView.findViewById(R.id.hm_webview_imageview_html_spinner);
		mWebSpinnerShowAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.progress_show);
		mWebSpinnerHideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.progress_hide);
		mWebSpinnerHideAnimation.setAnimationListener(new ReducedAnimationListener()
		{
			@Override
			public void onAnimationEnd(final Animation animation)
			{
				((AnimationDrawable) mWebSpinner.getDrawable()).stop();
				mWebSpinner.setVisibility(View.INVISIBLE);
			}
		});
		mWebSpinner.setImageResource(R.drawable.general_spinner);
	}

	/**
	 * Wrapped in runOnUiThread because the delayed timer in onCreateView calls this from a
	 * background thread.
	 */
	private void showLoadingSpinner(final boolean show)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (show)
				{
					mLoadingSpinner.setVisibility(View.VISIBLE);
					// Starting the frame animation is posted to the view's queue, so it runs after
					// the visibility change above.
					mLoadingSpinner.post(new Runnable()
					{
						@Override
						public void run()
						{
							((AnimationDrawable) mLoadingSpinner.getDrawable()).start();
						}
					});

					// Skips restarting the fade-in when the show animation is already attached, so
					// repeated show calls do not flicker.
					if (mLoadingSpinner.getAnimation() != mProgressShowAnimation)
					{
						mLoadingSpinner.startAnimation(mProgressShowAnimation);
					}
				}
				else
				{
					// The hide animation plays only when the spinner is visible, so a hide before
					// any show does nothing.
					if (mLoadingSpinner.getVisibility() == View.VISIBLE)
					{
						mLoadingSpinner.startAnimation(mProgressHideAnimation);
					}
				}
			}
		});
	}

	/**
	 * Handle the result from a pushed info/help webview popdown.
	 * Reset the popdown button to normal, if triggered by it.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{

		// Only the popdown request resets the button; the result code and data are ignored.
		if (requestCode == INFO_HELP_REQUEST)
		{
			mPopdownButton.setSelected(false);
		}
	}

	/**
	 * Show a spinner typically related to web page execution, blocking user input while it is shown.
	 */
	private void showWebSpinner(final boolean show)
	{
		// The blocker is released and any pending auto-hide is cancelled first. Only the show
		// branch below makes the blocker clickable again, and it schedules a new auto-hide only
		// when the show animation is not already running.
		mWebBlocker.setClickable(false);

		if (mWebSpinnerHideTimerTask != null)
		{
			mWebSpinnerHideTimerTask.cancel();
			mWebSpinnerHideTimerTask = null;
		}

		runOnUiThread(() -> {
            if (show)
            {
                mWebSpinner.setVisibility(View.VISIBLE);
                mWebBlocker.setClickable(true);
                mWebSpinner.post(() -> ((AnimationDrawable) mWebSpinner.getDrawable()).start());
                if (mWebSpinner.getAnimation() != mWebSpinnerShowAnimation)
                {
                    mWebSpinner.startAnimation(mWebSpinnerShowAnimation);
                    // After WEB_SPINNER_HIDE_DELAY (60,000 ms), the task calls
                    // showWebSpinner(false) from the timer thread. This hides a spinner that the
                    // page never switched off.
                    mWebSpinnerHideTimerTask = new TimerTask() {
                        @Override
                        public void run() {
                            showWebSpinner(false);
                        }
                    };
                    mWebSpinnerHideTimer.schedule(mWebSpinnerHideTimerTask, WEB_SPINNER_HIDE_DELAY);
                }
            }
            else
            {
                if (mWebSpinner.getVisibility() == View.VISIBLE)
                {
                    mWebSpinner.startAnimation(mWebSpinnerHideAnimation);
                }
            }
        });
	}

	/**
	 * Acts only when url contains the configured base host, so URLs elsewhere get no cookies. All
	 * cookies are stored under that host: the OkHttp jar's cookies for url, then the esales token,
	 * the akavpau value, the session id, the locale, the auth id and any subclass cookies.
	 */
	private void setCookies(final String url)
	{
		String domain = HMProperties.getProperty(getActivity(), getString(R.string.property_webview_base_url));
		if (url.contains(domain))
		{
			// createInstance must have run before CookieSyncManager.getInstance().sync() at the
			// end.
			CookieSyncManager.createInstance(getActivity());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);

			// Takes the cookies that the app's OkHttp cookie jar would send for this URL. toString
			// gives the name=value form with attributes, which setCookie accepts.
			List<Cookie> cooks = OkHttpClientFactory.getOkHttpClient(getActivity()).cookieJar().loadForRequest(HttpUrl.parse(url));
			for (Cookie c : cooks)
			{
				String cookie = c.toString();
				cookieManager.setCookie(domain, cookie);
			}
			String token = EsalesTrackTokenUtil.getInstance(getActivity()).getToken();
			if(token != null)
			{
				// The token value is wrapped in double quotes, giving name="token".
				cookieManager.setCookie(domain,getString(R.string.http_header_esales_track_token) + "=\"" + token + "\"");
			}
			// Passed as returned by UserInfo; unlike the other cookies here, no name prefix is
			// added.
			cookieManager.setCookie(domain, UserInfo.getAkavpau_(getActivity()));
			cookieManager.setCookie(domain, getString(R.string.http_header_session_id) + "=\"" + SessionUtils.getSessionId(getActivity()) + "\"");
			cookieManager.setCookie(domain, getString(R.string.webview_cookie_locale) + "=" + LocalizationFramework.getLocale(getActivity()));

			final String hmsAuth = UserInfo.getHMSAuth(getActivity());
			if (hmsAuth != null)
			{
				cookieManager.setCookie(domain, getString(R.string.http_header_auth_id) + "=\"" + hmsAuth + "\"");
			}

			// The subclass hook runs before sync, so its cookies are flushed together with these.
			setAdditionalCookies();

			CookieSyncManager.getInstance().sync();
		}
	}

	/**
	 * Empty implementation for classes overriding this to set their own additional cookies
	 */
	protected void setAdditionalCookies()
	{
	}

	private void setupPopdownButton()
	{
		// The button is placed as the action bar's custom view and stays hidden until a help or
		// info callback supplies a URL and an icon.
		mPopdownButton = new ImageButton(getActivity());
		setActionBarButton(mPopdownButton);

		showPopdownButton(false);

		mIcons = new HashMap<String, Integer>();
		mIcons.put(HELP_HOST, R.drawable.general_menu_icon_help);
		mIcons.put(INFO_HOST, R.drawable.general_menu_icon_info);
	}

	private void updatePopdownButton(final String pushUrl, final int iconRes)
	{
		// The absolute URL is built once, when the callback arrives, and captured by the click
		// handler below.
		final String url = WebviewURLBuilder.buildWebviewUrl(getActivity(), pushUrl, true);

		mPopdownButton.setImageResource(iconRes);
		mPopdownButton.setOnClickListener(view -> {
            // The clicked flag allows one launch of HMPopdownWebViewActivity until onResume clears
            // it, so double taps do not open two popdowns.
            if (!mPopdownButtonClicked)
            {
                mPopdownButtonClicked = true;
                final Intent infoHelpIntent = new Intent(getActivity(), HMPopdownWebViewActivity.class);
                infoHelpIntent.putExtra("com.hm.app.hmpopdownwebviewactivity.extra_url", url);
                infoHelpIntent.putExtra("com.hm.app.hmpopdownwebviewactivity.extra_icon_normal_resource_id", iconRes);
                infoHelpIntent.putExtra("EXTRA_SKIP_CLOSE_BUTTON", true);
                startActivityForResult(infoHelpIntent, INFO_HELP_REQUEST);
            }
        });
	}

	/**
	 * Toggles the custom action bar view, which holds the popdown button. Showing also forces the
	 * action bar visible; hiding leaves the bar itself as it is.
	 */
	private void showPopdownButton(final boolean show)
	{
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(show);
		if (show)
		{
			((AppCompatActivity) getActivity()).getSupportActionBar().show();
		}
	}

	private final WebViewClient mWebViewClient = new HmWebViewClient()
	{
		@Override
		public void onPageFinished(final WebView view, final String url)
		{
			super.onPageFinished(view, url);

			// With a fixed EXTRA_TITLE this is skipped, otherwise every finished page replaces the
			// title.
			if (mUsePageTitles)
			{
				mTitleView.setText(view.getTitle());
			}

			// Cancelling the timer stops a spinner that has not appeared yet; if it already fired,
			// the hide call below removes it.
			mLoadingSpinnerTimer.cancel();
			showLoadingSpinner(false);

			// Only the first finished page flips the switcher from its spinner child to the
			// content; later pages leave it as it is.
			if (mViewSwitcher.getDisplayedChild() == VIEW_SWITCHER_PAGE_SPINNER)
			{
				mViewSwitcher.showNext();
			}
		}

		@Override
		public void overrideUrlLoading(final WebView view, final URI uri)
		{
			// hm-app callbacks are taken only from pages on the web view's own host
			if (!HM_SCHEME.equals(uri.getScheme()) || isOwnPage(view))
			{
				doUrlLoading(view, uri);
			}
		}

		@Override
		public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error)
		{
			super.onReceivedError(view, request, error);

			// Errors that arrive after the fragment is detached are ignored.
			if (getActivity() != null)
			{
				// Only lost connectivity shows the no-connection view and stops both spinners;
				// other errors leave the WebView's own rendering.
				if (!InternetDetector.isInternetEnabled(getActivity()))
				{
					// Show the no-connection view for this page
					mNoInternetContainer.setVisibility(View.VISIBLE);

					showLoadingSpinner(false);
					showWebSpinner(false);
				}
			}
		}
	};

	private final WebChromeClient mWebChromeClient = new WebChromeClient()
	{
		@Override
		public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result)
		{
			// Only one dialog result is tracked at a time. A still-pending earlier one is
			// cancelled so its page script continues.
			if (mCurrentJsResult != null)
			{
				mCurrentJsResult.cancel();
				mCurrentJsResult = null;
			}

			// While the fragment is being removed, the alert is cancelled at once instead of
			// showing a dialog on a leaving screen.
			if (isRemoving())
			{
				result.cancel();
			}
			else
			{

				mCurrentJsResult = result;

				// Not cancelable, so OK is the only way out and the result is always confirmed
				// through it.
				new AlertDialog.Builder(getActivity()).setTitle(Texts.get(getActivity(), "general.alert")).setMessage(message)
						.setPositiveButton(Texts.get(getActivity(), "general.ok"), (dialog, which) -> {
                            mCurrentJsResult = null;
                            result.confirm();
                        }).setCancelable(false).create().show();
			}
			return true;
		}

		@Override
		public boolean onJsConfirm(final WebView view, final String url, final String message, final JsResult result)
		{
			if (mCurrentJsResult != null)
			{
				mCurrentJsResult.cancel();
				mCurrentJsResult = null;
			}

			if (isRemoving())
			{
				result.cancel();
			}
			else
			{
				mCurrentJsResult = result;

				// OK confirms; the cancel button or dismissal cancels. The page's confirm()
				// therefore gets true only from OK.
				new AlertDialog.Builder(getActivity()).setTitle(Texts.get(getActivity(), "general.confirm")).setMessage(message)
						.setPositiveButton(R.string.general_ok, (dialog, which) -> {
                            mCurrentJsResult = null;
                            result.confirm();
                        })

						.setNegativeButton(Texts.get(getActivity(), "general.cancel"), (dialog, which) -> {
                            mCurrentJsResult = null;
                            result.cancel();
                        }).setOnCancelListener(dialog -> {
                            mCurrentJsResult = null;
                            result.cancel();
                        }).create().show();
			}

			return true;
		}

		@Override
		public boolean onConsoleMessage(final ConsoleMessage pConsoleMessage)
		{
			// Routes page console output to DebugUtils by level, with message, line and source.
			// Returning true marks the message as handled.
			String msg = pConsoleMessage.message() + " at line " + pConsoleMessage.lineNumber() + " of " + pConsoleMessage.sourceId();
			switch (pConsoleMessage.messageLevel())
			{
			case ERROR:
				DebugUtils.error(msg, null);
				break;
			case WARNING:
				DebugUtils.warn(msg);
				break;
			default:
				DebugUtils.log(msg);
				break;
			}

			return true;
		}
	};

	protected void doUrlLoading(final WebView webView, final URI requestUri)
	{
		// Dispatch is by scheme. A tel or mailto URI can have a null host, but that host is only
		// used in the hm-app branch.
		String url = requestUri.toString();
		String host = requestUri.getHost();

		if (HM_SCHEME.equals(requestUri.getScheme()))
		{
			doHmAppLoading(requestUri, host);
		}
		else if (HM_BRIDGE_SCHEME.equals(requestUri.getScheme()))
		{
			doHmBridgeLoading(requestUri.toString());
		}
		else if ("tel".equals(requestUri.getScheme()))
		{
			doTelLoading(requestUri);
		}
		else if ("mailto".equals(requestUri.getScheme()))
		{
			doMailtoLoading(url);
		}
		else
		{
			// A URL that fails the domain check is dropped without loading. Each accepted load
			// hides the popdown button, so a page must send info or help again to show it.
			if (!validate(url))
			{
				return;
			}

			webView.loadUrl(url);
			showPopdownButton(false);
		}
	}

	private void doHmBridgeLoading(final String uri)
	{
		Router.gotoLink(uri, getActivity());
	}

	private void doMailtoLoading(final String url)
	{
		final MailTo mailTo = MailTo.parse(url);

		// mailto links are sent as ACTION_SEND with text/plain, filling recipient, subject, cc and
		// body from the parsed link. Recipient is given as an array and cc as a plain string.
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mailTo.getTo() });
		intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
		intent.putExtra(Intent.EXTRA_CC, mailTo.getCc());
		intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());

		try
		{
			startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			// Shown when no installed app can handle the send intent.
			ErrorDialog.showErrorDialogPopup(getActivity(), "error no app", Texts.get(getActivity(), "error.no.app"), null);
		}
	}

	private void doTelLoading(final URI requestUri)
	{
		// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
		final Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse(requestUri.toString()));
		try
		{
			startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			ErrorDialog.showErrorDialogPopup(getActivity(), "error no app", Texts.get(getActivity(), "error.no.app"), null);
		}
	}

	private void doHmAppLoading(final URI requestUri, final String host)
	{
		if (VIEW_STATE_HOST.equals(host))
		{
			handleViewStateCallback(requestUri);
		}
		else if (INFO_HOST.equals(host) || HELP_HOST.equals(host))
		{
			handlePopDownCallback(requestUri);
		}
		else if (HIDE_INFO_AND_HELP_HOST.equals(host))
		{
			handleHidePopDownCallback();
		}
		else if (TEALIUM_HOST.equals(host))
		{
			handleTealiumCallback(requestUri);
		}
		else if (LOGIN_HOST.equals(host))
		{
			handleLoginCallback();
		}
		else if (CHANGE_MARKET_HOST.equals(host))
		{
			changeMarket(requestUri);
		}
		else if (EXTERNAL_HOST.equals(host))
		{
			handleExternal(requestUri);
		}
		else if (LOADING_STATE_HOST.equals(host))
		{
			handleLoadingState(requestUri);
		}
		else if (FORM_SUBMITTED_HOST.equals(host))
		{
			handleFormSubmitted();
		}
		else
		{
			// Unknown hosts are only logged, and nothing else changes.
			DebugUtils.log("WebView received unsupported host: " + host);
		}
	}

	private boolean validate(String url)
	{
		// While the fragment is not added, every URL passes.
		if (isAdded())
		{
			String domain = HMProperties.getProperty(getActivity(), getString(R.string.property_webview_base_url));
			// Rejects a non-empty URL that contains ".hm.com" but not the configured host, and
			// reports it to the server log. Any other URL, including an empty one, passes.
			if ((!TextUtils.isEmpty(url)) && url.contains(".hm.com") && !url.contains(domain))
			{
				FilteredServerLogger.getLogger(getClass()).logSuspectWebViewUrl(getActivity(), url, domain);

				return false;
			}
		}
		return true;
	}

	private boolean isOwnPage(final WebView view)
	{
		// Compares the authority (host and port) of the page now shown with that of the base URL.
		// It is false when the WebView has no URL yet.
		return view.getUrl() != null && TextUtils.equals(Uri.parse(view.getUrl()).getAuthority(),
				Uri.parse(WebviewURLBuilder.buildWebviewBaseUrl(view.getContext(), false)).getAuthority());
	}

	/**
	 * Handle types of callbacks such as tealium callbacks.
	 */
	protected void handleTealiumCallback(final URI requestUri)
	{
		// Subclasses can override this hook; the default hands the whole URI to
		// TealiumWebViewCallbackHandler.
		TealiumWebViewCallbackHandler.handleWebViewTealiumCallback(requestUri);
	}

	private void handleLoginCallback()
	{
		final Bundle arguments = new Bundle();
		// Login is opened with the checkout origin, passed as a bundle argument.
		arguments.putInt(LoginFragment.EXTRA_LOGIN_ORIGIN, LoginFragment.ORIGIN_CHECKOUT);
		Router.gotoLink(getString(R.string.router_link_login), arguments, mActivity);
	}

	private void changeMarket(final URI requestUri)
	{
		// With a newLocale value, the market change runs on a new thread because it makes a
		// blocking request; without one, the market selector link is opened instead.
		final List<NameValuePair> params = URLEncodedUtils.parse(requestUri, HM_ENCODING);
		final String newLocale = getValue(LOCALE_PARAM, params, false);
		if (newLocale != null)
		{
			Thread thread = new Thread(() -> {
                ChangeMarketParser parser = new ChangeMarketParser(newLocale);
                boolean success = new HmRequest.Builder(getActivity()).get().service(WebService.Service.MARKET_SELECTOR).parser(parser)
                        .create().execute().isSuccess();

                HMError error = parser.getError();
                if (!success)
                {
                    ErrorDialog.showNoConnectionToServerPopupAndFinish(getActivity());
                }
                else if (error == null && parser.getCountryName() != null)
                {
                    // The locale is split by fixed positions: for "sv_SE", substring(3) gives "SE"
                    // and substring(0, 2) gives "sv". This assumes a language_COUNTRY form of at
                    // least four characters.
                    LocalizationFramework.storeLocale(getActivity(), newLocale, parser.getCountryName(), newLocale.substring(3),
                            newLocale.substring(0, 2));
                    // The market change handling runs only when runAfterLocaleChanged returns 1.
                    if (LifeCycleTasks.runAfterLocaleChanged(getActivity(), true) == 1)
                    {
                        MarketChangeUtil.handleMarketChange(getActivity());
                    }
                }
                else
                {
                    ErrorDialog.showSmartErrorDialog(getActivity(), error, true);
                }
            });
			thread.start();
		}
		else
		{
			Router.gotoLink(getString(R.string.router_link_market_selector), getActivity());
		}
	}

	private void handleExternal(final URI requestUri)
	{
		final List<NameValuePair> params = URLEncodedUtils.parse(requestUri, HM_ENCODING);
		// The target is the decoded uri parameter, which is null when the callback omits it.
		final String url = getValue(URI_PARAM, params, false);

		Router.gotoLink(url, getActivity(), false);
	}

	private void handleLoadingState(final URI requestUri)
	{
		final List<NameValuePair> params = URLEncodedUtils.parse(requestUri, HM_ENCODING);
		final String show = getValue(STATE_PARAM, params, false);
		// Any state other than "show" in any case, including a missing state, hides the web
		// spinner.
		if (VALUE_SHOW.equalsIgnoreCase(show))
		{
			showWebSpinner(true);
		}
		else
		{
			showWebSpinner(false);
		}
	}

	private void handleFormSubmitted()
	{
		// Clearing history means back cannot return into the submitted form. handleBack then
		// closes the fragment from the current page.
		mWebView.clearHistory();
	}

	private void handleViewStateCallback(final URI requestUri)
	{
		// A success state stores login data, closes the fragment and then runs the club check on
		// the UI thread. An error state shows the message before closing, and any other or missing
		// state just closes.
		final List<NameValuePair> params = URLEncodedUtils.parse(requestUri, HM_ENCODING);
		final String state = getValue(STATE_PARAM, params, false);

		if (STATE_SUCCESS.equals(state))
		{
			setUserLoggedIn(params);

			finishActivity(params);

			runOnUiThread(() -> checkIfUserHasJoinedClub(params));
		}
		else if (STATE_ERROR.equals(state))
		{
			showErrorMessage(params);
		}
		else
		{
			finishActivity(params);
		}
	}

	protected void setUserLoggedIn(final List<NameValuePair> params)
	{
		// A bagId parameter, when present, is stored through BagManager before the cookies are
		// read.
		String bagid = getValue(BAGID_PARAM, params, false);

		if (bagid != null)
		{
			BagManager.setBagId(getActivity(), bagid);
		}

		final String where = getValue(WHERE_PARAM, params, false);
		if (VALUE_JOINED_CLUB.equals(where))
		{
			UserInfo.setHasAppliedForLoyalty(getActivity());
			UserInfo.setJustJoinedLoyalty(getActivity());
		}

		CookieManager cookieManager = CookieManager.getInstance();
		// Reads back the cookies the page's login set for the base URL and copies the auth id and
		// akavpau values into UserInfo.
		String cookies = cookieManager.getCookie(WebviewURLBuilder.buildWebviewBaseUrl(getActivity(), true));

		String loginId = null;
		String akavpau = null;

		// getCookie returns pairs joined by "; ", so each entry is one name=value pair.
		for (String cookieRaw : cookies.split("; "))
		{
			// The auth entry is matched by containment and the akavpau entry by prefix. A value
			// such as name="abc" yields abc with its quotes stripped, while an entry with more
			// than one "=" is skipped because its split has more than two parts.
			if (cookieRaw.contains(getString(R.string.http_header_auth_id)))
			{
				String[] cookieSplit = cookieRaw.split("=");
				if (cookieSplit.length == 2)
				{
					loginId = cookieSplit[1].replace("\"", "");
				}
			}
			else if (cookieRaw.startsWith(getString(R.string.http_header_akavpau)))
			{
				String[] cookieSplit = cookieRaw.split("=");
				if (cookieSplit.length == 2)
				{
					akavpau = cookieSplit[1].replace("\"", "");
				}
			}
		}
		if (loginId != null)
		{
			UserInfo.setHMSAuth(getActivity(), loginId);
		}
		if (akavpau != null)
		{
			UserInfo.setAkavpau_(getActivity(), akavpau);
		}

		// The profile refresh makes a blocking request, so it runs on its own thread.
		new Thread(() -> reloadGreetingAndDoubleOptInFlags()).start();
	}

	protected void reloadGreetingAndDoubleOptInFlags()
	{
		// The stored greeting, username, login id and double opt-in flags are updated only when
		// the request succeeds and the parser reports no error; otherwise the previous values
		// stay.
		GreetingParser parser = new GreetingParser();
		boolean success = new HmRequest.Builder(getActivity()).get().service(WebService.Service.MY_PROFILE)
				.parser(parser).create().execute().isSuccess();

		if (success && parser.getError() == null)
		{
			UserInfo.setUserGreeting(getActivity(), parser.getGreeting());
			UserInfo.setUsername(getActivity(), parser.getUsername());
			UserInfo.setLoginId(getActivity(), parser.getLoginId());
			UserInfo.setEmailDoubleOptInConfirmationRequired(getActivity(), parser.isEmailDoubleOptInConfirmationRequired());
			UserInfo.setClubDoubleOptInRequired(getActivity(), parser.isClubDoubleOptInRequired());
			UserInfo.setFashionNewsDoubleOptInRequired(getActivity(), parser.isFashionNewsDoubleOptInRequired());
		}
	}

	private void finishActivity(final List<NameValuePair> params)
	{
		// Returns state and where, either of which may be null, with RESULT_OK and the
		// thank-you-page flag to MainActivity.
		Bundle b = new Bundle();
		b.putString(HMWebViewFragment.EXTRA_RESULT_STATE, getValue(STATE_PARAM, params, false));
		b.putString(HMWebViewFragment.EXTRA_RESULT_WHERE, getValue(WHERE_PARAM, params, false));
		b.putBoolean("isComingFromThankYouPage", mFromThankYouPage);
		((MainActivity) getActivity()).finishFragment(Activity.RESULT_OK, b);
	}

	private void showErrorMessage(final List<NameValuePair> params)
	{
		final String message = getValue(MESSAGE_PARAM, params, false);
		// A null or empty message closes at once; otherwise the fragment closes after the user
		// dismisses the error dialog.
		if (message == null || "".equals(message))
		{
			finishActivity(params);
		}
		else
		{
			ErrorDialog.showErrorDialog(getActivity(), null, message, new Runnable()
			{
				@Override
				public void run()
				{
					finishActivity(params);
				}
			});
		}
	}

	private void handlePopDownCallback(final URI requestUri)
	{
		// Ignored when the action bar is hidden. The url parameter is relative, and
		// updatePopdownButton makes it absolute.
		if (mShowActionBar)
		{
			final String host = requestUri.getHost();

			final List<NameValuePair> params = URLEncodedUtils.parse(requestUri, HM_ENCODING);
			final String url = getValue(URL_PARAM, params, false);

			if (mIcons.containsKey(host))
			{
				updatePopdownButton(url, mIcons.get(host));
				showPopdownButton(true);
			}
		}
	}

	private void handleHidePopDownCallback()
	{
		if (mShowActionBar)
		{
			showPopdownButton(false);
		}
	}

	protected String getValue(final String key, final List<NameValuePair> params, final boolean remove)
	{
		// Returns the value of the first pair whose name matches, or null if none does. With
		// remove set, that pair is removed, and the method returns right away so the loop never
		// continues over the changed list.
		for (NameValuePair param : params)
		{
			if (key.equals(param.getName()))
			{
				String res = param.getValue();
				if (remove)
				{
					params.remove(param);
				}
				return res;
			}
		}

		return null;
	}

	@Override
	public void onDestroy()
	{
		// A still-pending JavaScript dialog result is cancelled and loading is stopped before the
		// base teardown.
		if (mCurrentJsResult != null)
		{
			mCurrentJsResult.cancel();
		}
		if (mWebView != null)
		{
			mWebView.stopLoading();
		}

		super.onDestroy();
	}

	@Override
	public void onDestroyView()
	{
		// Only an exact HMWebViewFragment hands its view to cacheView, which getCachedView can
		// return on the next onCreateView.
		if ((this.getClass()).equals(HMWebViewFragment.class))
		{
			cacheView(); // do not cache this if it is a subclass
		}

		super.onDestroyView();
	}

	@Override
	public boolean handleBack()
	{
		// Returns true after going back one page and hiding the popdown button. Otherwise it calls
		// onCloseWindow, which the anonymous chrome client does not override, and returns false so
		// the caller handles back.
		if (mWebView.canGoBack())
		{
			mWebView.goBack();
			this.showPopdownButton(false);
			return true;
		}
		else
		{
			mWebChromeClient.onCloseWindow(mWebView);
			return false;
		}
	}
}
