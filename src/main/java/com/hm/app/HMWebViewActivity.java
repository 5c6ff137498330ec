package com.hm.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.hm.R;
import com.hm.anim.ExpandCollapseAnimation;
import com.hm.features.store.bag.data.BagManager;
import com.hm.login.GreetingParser;
import com.hm.login.LoginActivity;
import com.hm.login.LoginUtils;
import com.hm.mainmenu.MainMenuBar;
import com.hm.metrics.Metrics;
import com.hm.preview.PreviewUtils;
import com.hm.scom.SuperParser;
import com.hm.scom.SuperParserFactory;
import com.hm.scom.WebService;
import com.hm.settings.market.ChangeMarketParser;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.ExtendedTouchListener;
import com.hm.utils.LocalizationFramework;
import com.hm.utils.ReducedAnimationListener;
import com.hm.utils.SessionUtils;
import com.hm.utils.WebviewURLBuilder;
import com.hm.utils.dialogs.ErrorDialog;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Activity for in app web views.
 * <ul>
 * <li>Is able to provide pop-down information (info and help).</li>
 * <li>Is able to provide screen blocker and spinning wheel.</li>
 * </ul>
 */
public class HMWebViewActivity extends HMActivity {

	/** The title to use. If this extra is not given, then the HTML title inside the webpage is used. */
	public static final String EXTRA_TITLE = "com.hm.app.hmwebviewactivity.extra_title";
	/** The URL to open. This should include the base url (@see {@link R.string#property_webview_base_url}). Required. */
	public static final String EXTRA_URL = "com.hm.app.hmwebviewactivity.extra_url";
	/** Display via landscape. Defaults to false. */
	public static final String EXTRA_LANDSCAPE = "com.hm.app.hmwebviewactivity.extra_landscape";
	/** If the main menu shouldn't be visible, false should be passed to this extra. Defaults to true. */
	public static final String EXTRA_SHOW_MAIN_MENU = "com.hm.app.hmwebviewactivity.extra_show_main_menu";
	/** If a certain menu item inside the main menu is to be selected, the index is to be passed here, starting at 0. */
	public static final String EXTRA_SELECTED_MAIN_MENU_INDEX = "com.hm.app.hmwebviewactivity.extra_selected_main_menu_index";
	/** The result extra containing the success or error callback. Will be one of {@link #SUCCESS}, {@link #BACK} and {@link #ERROR}. */
	public static final String EXTRA_RESULT_STATE = "com.hm.app.hmwebviewactivity.extra_result_state";
	/** The result extra containing the "where" parameter of the callback. Might be null. */
	public static final String EXTRA_RESULT_WHERE = "com.hm.app.hmwebviewactivity.extra_result_where";

	/** A successful request response string. */
	public static final String SUCCESS = "success";
	/** A back request response string. */
	public static final String BACK = "back";
	/** An error request response string. */
	public static final String ERROR = "error";

	private static final int DELETE_COOKIES_SLEEP_DELAY = 100;
	private static final int VIEW_SWITCHER_PAGE_SPINNER = 0;
	private static final int LOGIN_REQUEST_CODE = 1;
	/** Period in milliseconds after which a shown web spinner is hidden automatically. */
	public static final int WEB_SPINNER_HIDE_DELAY = 60000;

	// HTML used params
	protected static final String HM_ENCODING = "utf-8";
	protected static final String HM_LINK_SCHEME = "hmbridge";
	protected static final String HM_SCHEME = "hm-app";
	protected static final String MESSAGE_PARAM = "message";
	protected static final String STATE_PARAM = "state";
	protected static final String BAGID_PARAM = "bagId";
	protected static final String WHERE_PARAM = "where";
	private static final String URL_PARAM = "url";
	private static final String URI_PARAM = "uri";
	private static final String LOCALE_PARAM = "newLocale";
	private static final String VALUE_SHOW = "show";

	// Hosts of URLs with HM_SCHEME (e.g. hm-app://xyz)
	protected static final String VIEW_STATE_HOST = "viewState";
	private static final String METRICS_HOST = "metrics";
	private static final String HIDE_INFO_AND_HELP_HOST = "hideInfoAndHelp";
	private static final String INFO_HOST = "info";
	private static final String HELP_HOST = "help";
	private static final String EXTERNAL_HOST = "external";
	private static final String LOGIN_HOST = "login";
	private static final String CHANGE_MARKET_HOST = "changeCountry";
	private static final String LOADING_STATE_HOST = "loading";
	private static final String FORM_SUBMITTED_HOST = "formSubmitted";

	private static final String STATE_SUCCESS = "success";
	private static final String STATE_ERROR = "error";

	private boolean mUsePageTitles = true;

	private boolean mShowMainMenu = true;
	private ViewSwitcher mViewSwitcher;
	private ImageView mLoadingSpinner;
	private ImageView mWebSpinner;
	private View mWebBlocker;
	private final Timer mLoadingSpinnerTimer = new Timer();
	private final Timer mWebSpinnerHideTimer = new Timer();
	private TimerTask mWebSpinnerHideTimerTask;

	private Animation mProgressShowAnimation;
	private Animation mProgressHideAnimation;
	private Animation mWebSpinnerShowAnimation;
	private Animation mWebSpinnerHideAnimation;

	private boolean mMainMenuBarButtonClicked = false;

	/** Context for further calls. */
	protected Context mContext;
	/** The WebView containing the web page. */
	protected WebView mWebView;
	/** Title to show inside the activity view. */
	protected TextView mTitleView;
	/** Content for the title bar extra button near the main menu bar. */
	protected ImageButton mPopdownButton;
	/** The main menu bar. */
	protected MainMenuBar mMainMenuBar;
	private View mMainMenuBarPlaceholder;
	/** A map that gives the ID of the icon for a popdowns. */
	private HashMap<String, Integer> mIcons;
	/**
	 * The current {@link JsResult} to indicate the user's choice on a JavaScript dialog. Set on an alert or confirm.
	 * Cleared when the user has answered.
	 */
	private JsResult mCurrentJsResult;

	/** Constructor customizing the super one. */
	public HMWebViewActivity() {
		super(R.id.hm_webview_main_menu_bar, false);
	}

	// Initialization

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		mContext = getApplicationContext();

		Intent receivedIntent = getIntent();

		// Obtain url parameter
		String url;
		String linkTail = receivedIntent.getStringExtra("extra_link_tail");
		if (linkTail != null && linkTail.length() != 0) {

			int firstDotIndex = linkTail.indexOf("/");
			if (firstDotIndex != -1) {
				linkTail = linkTail.substring(firstDotIndex);
			}
			url = getString(R.string.webview_scheme) + HMProperties.getProperty(mContext, getString(R.string.property_webview_base_url)) + linkTail;
		} else {
			url = receivedIntent.getStringExtra(EXTRA_URL);
			if (url == null) {
				DebugUtils.warn("HMWebViewActivity.onCreate: Activity called without EXTRA_URL");
				finish();
				return;
			}
		}

		setContentView(R.layout.hm_webview);

		mViewSwitcher = (ViewSwitcher) findViewById(R.id.hm_webview_viewswitcher);

		// Set up spinners
		setupLoadingSpinners();

		// Set up inherited main menu bar
		mMainMenuBar = (MainMenuBar) findViewById(mMainMenuBarId);
		mMainMenuBarPlaceholder = findViewById(R.id.hm_webview_main_menu_bar_placeholder);
		showMainMenu(receivedIntent.getBooleanExtra(EXTRA_SHOW_MAIN_MENU, true));
		setupPopdownButton();
		if(receivedIntent.hasExtra(EXTRA_SELECTED_MAIN_MENU_INDEX)) {
			mMainMenuBar.setSelectedMenuItem(receivedIntent.getIntExtra(EXTRA_SELECTED_MAIN_MENU_INDEX, -1));
		}

		// Set landscape if needed
		if (!receivedIntent.getBooleanExtra(EXTRA_LANDSCAPE, false)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Show title
		mTitleView = (TextView) findViewById(R.id.hm_webview_textview_page_title);
		if (receivedIntent.hasExtra(EXTRA_TITLE)) {
			mUsePageTitles = false;
			mTitleView.setText(receivedIntent.getStringExtra(EXTRA_TITLE));
		}

		// Set cookies
		setCookies(url);

		// Set up the WebView
		mWebView = (WebView) findViewById(R.id.hm_webview_webview);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDomStorageEnabled(true);
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(mWebChromeClient);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.requestFocus(View.FOCUS_DOWN);
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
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

		mWebBlocker = findViewById(R.id.hm_webview_layout_blocker);

		// Schedule loading spinner wheel
		mLoadingSpinnerTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				showLoadingSpinner(true);
			}
		}, getResources().getInteger(R.integer.loading_spinner_delay));

		// Load the URL provided by the Intent
		if (bundle == null) {
			mWebView.loadUrl(url);
		} else {
			mWebView.restoreState(bundle);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mWebView != null) {
			mWebView.saveState(outState);
		}
	}

	// Life cycle

	/** Initialize loading spinners. */
	private void setupLoadingSpinners() {
		mProgressShowAnimation = AnimationUtils.loadAnimation(this, R.anim.progress_show);
		mProgressHideAnimation = AnimationUtils.loadAnimation(this, R.anim.progress_hide);
		mProgressHideAnimation.setAnimationListener(new ReducedAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				((AnimationDrawable) mLoadingSpinner.getDrawable()).stop();
			}
		});

		mLoadingSpinner = (ImageView) findViewById(R.id.hm_webview_imageview_spinner);
		mLoadingSpinner.setImageResource(R.drawable.general_spinner);

		mWebSpinner = (ImageView) findViewById(R.id.hm_webview_imageview_html_spinner);
		mWebSpinnerShowAnimation = AnimationUtils.loadAnimation(this, R.anim.progress_show);
		mWebSpinnerHideAnimation = AnimationUtils.loadAnimation(this, R.anim.progress_hide);
		mWebSpinnerHideAnimation.setAnimationListener(new ReducedAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				((AnimationDrawable) mWebSpinner.getDrawable()).stop();
				mWebSpinner.setVisibility(View.INVISIBLE);
			}
		});
		mWebSpinner.setImageResource(R.drawable.general_spinner);
	}

	/**
	 * Shows/hides the loading progress spinner, shown by the delayed loading timer and hidden when the
	 * {@link WebView} has finished loading the page.
	 */
	private void showLoadingSpinner(final boolean show) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (show) {
					mLoadingSpinner.setVisibility(View.VISIBLE);
					mLoadingSpinner.post(new Runnable() {
						@Override
						public void run() {
							((AnimationDrawable) mLoadingSpinner.getDrawable()).start();
						}
					});
					if (mLoadingSpinner.getAnimation() != mProgressShowAnimation) {
						mLoadingSpinner.startAnimation(mProgressShowAnimation);
					}
				} else {
					if (mLoadingSpinner.getVisibility() == View.VISIBLE) {
						mLoadingSpinner.startAnimation(mProgressHideAnimation);
					}
				}
			}
		});
	}

	/** Shows/hides web spinner. */
	private void showWebSpinner(final boolean show) {
		mWebBlocker.setClickable(false);
		if (mWebSpinnerHideTimerTask != null) {
			mWebSpinnerHideTimerTask.cancel();
			mWebSpinnerHideTimerTask = null;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (show) {
					mWebSpinner.setVisibility(View.VISIBLE);
					mWebBlocker.setClickable(true);
					mWebSpinner.post(new Runnable() {
						@Override
						public void run() {
							((AnimationDrawable) mWebSpinner.getDrawable()).start();
						}
					});
					if (mWebSpinner.getAnimation() != mWebSpinnerShowAnimation) {
						mWebSpinner.startAnimation(mWebSpinnerShowAnimation);

						mWebSpinnerHideTimerTask = new TimerTask() {
							@Override
							public void run() {
								showWebSpinner(false);
							}
						};
						mWebSpinnerHideTimer.schedule(mWebSpinnerHideTimerTask, WEB_SPINNER_HIDE_DELAY);
					}
				} else {
					if (mWebSpinner.getVisibility() == View.VISIBLE) {
						mWebSpinner.startAnimation(mWebSpinnerHideAnimation);
					}
				}
			}
		});
	}

	// Web page setup

	/** Sets the session, locale, login and JSESSIONID (WebPreview) cookies. **/
	private void setCookies(String url) {
		String webBase = HMProperties.getProperty(mContext, getString(R.string.property_webview_base_url));

		if (isWebBaseUrl(url, webBase)) {
			CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(mContext);
			CookieManager cookieManager = CookieManager.getInstance();
			// Enable cookies.
			cookieManager.setAcceptCookie(true);

			boolean cookiesRemoved = false;
			// Clear old cookies.
			while (!cookiesRemoved) {
				cookieManager.removeAllCookie();
				try {
					// Take a break, otherwise without sleep the next
					// getCookies()
					// won't return null, but the cookies.
					// Webkit cookie operations are performed asynchronously.
					Thread.sleep(DELETE_COOKIES_SLEEP_DELAY);
				} catch (Exception ex) {
					ErrorDialog.showErrorDialog(this, Texts.get(mContext, "general.something.wrong"), new Runnable() {
						@Override
						public void run() {
							finish();
						}
					});
				}
				if (cookieManager.getCookie(webBase) == null) {
					cookiesRemoved = true;
				}
			}

			// Set session cookie.
			cookieManager.setCookie(webBase, getString(R.string.http_header_session_id) + "=\""
					+ SessionUtils.getSessionId(mContext) + "\"");

			// Set the locale cookie.
			cookieManager.setCookie(webBase, getString(R.string.webview_cookie_locale) + "="
					+ LocalizationFramework.getLocale(mContext));

			// Set the authentication cookie.
			String authId = LoginUtils.getHMSAuth(mContext);
			if (authId != null) {
				cookieManager.setCookie(webBase, getString(R.string.http_header_auth_id) + "=\"" + authId + "\"");
			}

			// Set the JSESSIONID cookie for WebPreview tool
			String webPreviewId = PreviewUtils.getWebviewJSessionId(mContext);
			if (webPreviewId != null) {
				cookieManager.setCookie(webBase, getString(R.string.http_header_jsessionid) + "=\"" + webPreviewId
						+ "\"");
			}

			// Set additional cookies
			setAdditionalCookies();

			// Sync cookies.
			cookieSyncManager.sync();
		}
	}

	/** Returns whether the URL (with or without scheme) begins with the web base, ending on a URL boundary. */
	private static boolean isWebBaseUrl(String url, String webBase) {
		if (url == null || webBase == null || webBase.length() == 0) {
			return false;
		}
		String rest = url;
		int schemeEnd = url.indexOf("://");
		if (schemeEnd != -1 && url.indexOf('/') > schemeEnd) {
			rest = url.substring(schemeEnd + 3);
		}
		if (!rest.regionMatches(true, 0, webBase, 0, webBase.length())) {
			return false;
		}
		if (rest.length() == webBase.length() || webBase.endsWith("/")) {
			return true;
		}
		char next = rest.charAt(webBase.length());
		return next == '/' || next == '?' || next == '#' || next == ':';
	}

	/** Used to set additional cookies for the web page. */
	protected void setAdditionalCookies() {
		// Intentionally blank
	}

	/** Shows or hides the menu bar. */
	protected void showMainMenu(boolean showMainMenu) {
		mShowMainMenu = showMainMenu;
		int mainMenuBarHeight = getResources().getDimensionPixelSize(R.dimen.main_menu_bar_height);
		if (mShowMainMenu) {
			mMainMenuBar.setVisibility(View.VISIBLE);
			ExpandCollapseAnimation mainMenuIn = new ExpandCollapseAnimation(mMainMenuBarPlaceholder, 0,
					mainMenuBarHeight);
			mainMenuIn.setDuration(0);
			mMainMenuBarPlaceholder.startAnimation(mainMenuIn);
		} else {
			mMainMenuBar.setVisibility(View.GONE);
			ExpandCollapseAnimation mainMenuOut = new ExpandCollapseAnimation(mMainMenuBarPlaceholder,
					mainMenuBarHeight, 0);
			mainMenuOut.setDuration(0);
			mMainMenuBarPlaceholder.startAnimation(mainMenuOut);
		}
	}

	// Popdown Button Businesslogic

	/** Sets up the popdown extra in the title bar, Info by default and hiding. */
	private void setupPopdownButton() {
		// Initialize items
		mPopdownButton = new ImageButton(mContext);
		mPopdownButton.setBackgroundDrawable(null);
		mPopdownButton.setFocusable(false);

		mMainMenuBar.addButton(mPopdownButton);

		showPopdownButton(false);

		// Menu icons
		mIcons = new HashMap<String, Integer>();
		mIcons.put(HELP_HOST, R.drawable.general_menu_icon_help);
		mIcons.put(INFO_HOST, R.drawable.general_menu_icon_info);
	}

	/** Sets parameters for the popdown icon. */
	private void updatePopdownButton(String url, final int normalResourceId) {
		final String webviewUrl = WebviewURLBuilder.buildWebviewUrl(mContext, url, true);
		mPopdownButton.setImageResource(normalResourceId);
		mPopdownButton.setOnTouchListener(new ExtendedTouchListener(new Runnable() {
			@Override
			public void run() {
				if (!mMainMenuBarButtonClicked) {
					mPopdownButton.setBackgroundResource(R.drawable.general_actionbar_pressed);
				}
			}
		}, null, new Runnable() {
			@Override
			public void run() {
				if (!mMainMenuBarButtonClicked) {
					mPopdownButton.setBackgroundDrawable(null);
				}
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v0) {
				if (!mMainMenuBarButtonClicked) {
					mMainMenuBarButtonClicked = true;

					Intent i = new Intent(mContext, HMPopdownWebViewActivity.class);
					i.putExtra("com.hm.app.hmpopdownwebviewactivity.extra_url", webviewUrl);
					i.putExtra("com.hm.app.hmpopdownwebviewactivity.extra_icon_normal_resource_id", normalResourceId);
					startActivity(i);

					new java.util.Timer().schedule(new TimerTask() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mPopdownButton.setBackgroundDrawable(null);
								}
							});
						}
					}, getResources().getInteger(R.integer.action_button_on_click_revert_delay));
				}
			}
		}));
	}

	/** Showing or hiding the popdown button. */
	private void showPopdownButton(boolean show) {
		mPopdownButton.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	// URL Callback Businesslogic

	/** Handles a URL the WebView is about to load: phone, mail, app callback, bridge or plain web links. */
	protected void overrideUrlLoading(WebView view, String url) {
		if (url.startsWith("tel:")) {
			// Telephone link
			Intent i = new Intent(Intent.ACTION_DIAL);
			i.setData(Uri.parse(url));
			try {
				startActivity(i);
			} catch (ActivityNotFoundException e) {
				ErrorDialog.showErrorDialogPopup(this, Texts.get(mContext, "error.no.app"), null);
			}
		} else if (url.startsWith("mailto:")) {
			// Mailing app link
			MailTo mt = MailTo.parse(url);
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { mt.getTo() });
			i.putExtra(android.content.Intent.EXTRA_SUBJECT, mt.getSubject());
			i.putExtra(android.content.Intent.EXTRA_CC, mt.getCc());
			i.putExtra(android.content.Intent.EXTRA_TEXT, mt.getBody());
			try {
				startActivity(i);
			} catch (ActivityNotFoundException e) {
				ErrorDialog.showErrorDialogPopup(this, Texts.get(mContext, "error.no.app"), null);
			}
		} else {
			// Normal WebView link
			try {
				URI uri = URI.create(url);
				String host = uri.getHost();
				if (HM_SCHEME.equals(uri.getScheme())) {
					if (VIEW_STATE_HOST.equals(host)) {
						handleViewStateCallback(uri);
					} else if (INFO_HOST.equals(host) || HELP_HOST.equals(host)) {
						handlePopDownCallback(uri);
					} else if (HIDE_INFO_AND_HELP_HOST.equals(host)) {
						handleHidePopDownCallback();
					} else if (METRICS_HOST.equals(host)) {
						handleMetricsCallback(uri);
					} else if (LOGIN_HOST.equals(host)) {
						handleLoginCallback();
					} else if (CHANGE_MARKET_HOST.equals(host)) {
						changeMarket(uri);
					} else if (EXTERNAL_HOST.equals(host)) {
						handleExternal(uri);
					} else if (LOADING_STATE_HOST.equals(host)) {
						handleLoadingState(uri);
					} else if (FORM_SUBMITTED_HOST.equals(host)) {
						handleFormSubmitted();
					} else {
						// URL scheme is not recognized, so maybe other action is needed?
						DebugUtils.log("WebView received unsupported host: " + host);
					}
				} else if (HM_LINK_SCHEME.equals(uri.getScheme())) {
					Router.gotoLink(url, mContext);
				} else {
					// Time to open the URL itself.
					view.loadUrl(url);
					showPopdownButton(false);
				}
			} catch (Exception ex) {
				// Url string is malformed.
				DebugUtils.log("Problem with the URL sent from the server: " + url);
			}
		}
	}

	private void handleLoginCallback() {
		Intent intent = new Intent(mContext, LoginActivity.class);
		intent.putExtra("com.hm.login-loginactivity.extra_login_origin", 0);
		startActivityForResult(intent, LOGIN_REQUEST_CODE);
	}

	private void changeMarket(URI uri) {
		List<NameValuePair> pairs = URLEncodedUtils.parse(uri, HM_ENCODING);
		final String newLocale = getValue(LOCALE_PARAM, pairs, false);
		if (newLocale != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					ChangeMarketParser getMarket = new ChangeMarketParser(newLocale);
					SuperParser superParser = SuperParserFactory.create();
					int result = superParser.getData(mContext, WebService.Service.MARKET_SELECTOR, getMarket);
					HMError error = getMarket.getError();
					if (result == 0) {
						// no connection
						ErrorDialog.showNoConnectionToServerPopupAndFinish(HMWebViewActivity.this);
					} else if (error == null && getMarket.getCountryName() != null) {
						LocalizationFramework.storeLocale(mContext, newLocale, getMarket.getCountryName(), newLocale.substring(3), newLocale.substring(0, 2));
						LifeCycleTasks.runAfterLocaleChanged(HMWebViewActivity.this, true);
						Router.gotoLink(getString(R.string.router_link_shop_storefront), mContext);
						finish();
					} else {
						ErrorDialog.showSmartErrorDialog(HMWebViewActivity.this, error, true);
					}
				}
			}).start();
		} else {
			Router.gotoLink(getString(R.string.router_link_shop_storefront), mContext);
			Router.gotoLink(getString(R.string.router_link_market_selector), mContext);
			finish();
		}
	}

	private void handleExternal(URI uri) {
		List<NameValuePair> pairs = URLEncodedUtils.parse(uri, HM_ENCODING);
		String externalUri = getValue(URI_PARAM, pairs, false);
		Router.gotoLink(externalUri, mContext, false);
	}

	private void handleLoadingState(URI uri) {
		List<NameValuePair> pairs = URLEncodedUtils.parse(uri, HM_ENCODING);
		String state = getValue(STATE_PARAM, pairs, false);
		if (VALUE_SHOW.equalsIgnoreCase(state)) {
			showWebSpinner(true);
		} else {
			showWebSpinner(false);
		}
	}

	private void handleFormSubmitted() {
		mWebView.clearHistory();
	}

	/**
	 * Called if URL is in the form of hm-app://viewState?state=&lt;state&gt;.
	 * 
	 * @param uri
	 *            That URL.
	 */
	private void handleViewStateCallback(URI uri) {
		final List<NameValuePair> pairs = URLEncodedUtils.parse(uri, HM_ENCODING);
		String state = getValue(STATE_PARAM, pairs, false);
		if (STATE_SUCCESS.equals(state)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					setUserLoggedIn(pairs);
				}
			}).start();
		} else if (STATE_ERROR.equals(state)) {
			showErrorMessage(pairs);
		} else {
			// BACK, return or something else
			finishActivity(pairs);
		}
	}

	private void setUserLoggedIn(List<NameValuePair> pairs) {
		String bagId = getValue(BAGID_PARAM, pairs, false);
		if (bagId != null) {
			BagManager.setBagId(mContext, bagId);
		}

		CookieManager cookieManager = CookieManager.getInstance();
		String cookieStrings = cookieManager.getCookie(WebviewURLBuilder.buildWebviewBaseUrl(mContext, true));
		String hmsauth = null;
		for (String oneCookieString : cookieStrings.split("; ")) {
			if (oneCookieString.contains(getString(R.string.http_header_auth_id))) {
				// Get hmsauth value =>
				// <hmsauth_name>="<hmsauth_value>" (with quotes)
				hmsauth = oneCookieString.split("=")[1].replace("\"", "");
			}
		}
		if (hmsauth != null) {
			LoginUtils.setHMSAuth(mContext, hmsauth);
		}

		GreetingParser parser = new GreetingParser();
		SuperParser superParser = SuperParserFactory.create();
		int result = superParser.getData(mContext, WebService.Service.MY_PROFILE, parser);
		if (result == 1 && parser.getError() == null) {
			LoginUtils.setUserGreeting(mContext, parser.getGreeting());
			LoginUtils.setUsername(mContext, parser.getUsername());
		}

		finishActivity(pairs);
	}

	private void finishActivity(List<NameValuePair> pairs) {
		Intent i = new Intent();
		i.putExtra(EXTRA_RESULT_STATE, getValue(STATE_PARAM, pairs, false));
		i.putExtra(EXTRA_RESULT_WHERE, getValue(WHERE_PARAM, pairs, false));
		setResult(RESULT_OK, i);
		finish();
	}

	private void showErrorMessage(final List<NameValuePair> pairs) {
		final String message = getValue(MESSAGE_PARAM, pairs, false);
		if (message == null || "".equals(message)) {
			finishActivity(pairs);
		} else {
			ErrorDialog.showErrorDialog(this, message, new Runnable() {
				@Override
				public void run() {
					finishActivity(pairs);
				}
			});
		}
	}

	/**
	 * Called if URL is in the form of hm-app://&lt;type&gt;?url=&lt;url&gt;. &lt;type&gt; must be in the mIcons, otherwise
	 * nothing happens. The popdown button is shown with the icon of &lt;type&gt;; clicking it opens the
	 * {@link HMPopdownWebViewActivity} with the webview url built from &lt;url&gt;.
	 * 
	 * @param uri
	 *            That URL.
	 */
	private void handlePopDownCallback(URI uri) {
		if (mShowMainMenu) {
			String type = uri.getHost();
			List<NameValuePair> pairs = URLEncodedUtils.parse(uri, HM_ENCODING);
			String url = getValue(URL_PARAM, pairs, false);
			if (mIcons.containsKey(type)) {
				updatePopdownButton(url, mIcons.get(type));
				showPopdownButton(true);
			}
		}
	}

	/**
	 * Called if URL is in the form of hm-app://hideInfoAndHelp. Stops showing Info or Help pop-down button.
	 */
	private void handleHidePopDownCallback() {
		if (mShowMainMenu) {
			showPopdownButton(false);
		}
	}

	/**
	 * Posts a metric taken from the URL's query and path.
	 * 
	 * @param uri
	 *            That URL.
	 */
	private void handleMetricsCallback(URI uri) {
		try {
			Metrics.post(uri.getRawQuery(), uri.getPath().substring(1));
		} catch (Exception e) {
			DebugUtils.log("Webview tracking failed: " + uri);
		}
	}

	/**
	 * Seeks <code>name</code> in in the <code>pairs</code> and returns it value.
	 * 
	 * @param name
	 *            Name to look for.
	 * @param pairs
	 *            {@link NameValuePair}s to search the <code>name</code> in.
	 * @param remove
	 *            True to remove found {@link NameValuePair} from the <code>pairs</code>.
	 * @return The value found under <code>name</code> or null if search was unsuccessful.
	 */
	protected String getValue(String name, List<NameValuePair> pairs, boolean remove) {
		String value = null;
		for (NameValuePair pair : pairs) {
			if (name.equals(pair.getName())) {
				value = pair.getValue();
				if (remove) {
					pairs.remove(pair);
				}
				break;
			}
		}
		return value;
	}

	// Form Event Handling and Logic of the Activity

	@Override
	protected void onDestroy() {
		if (null != mCurrentJsResult) {
			mCurrentJsResult.cancel();
		}
		if (mWebView != null) {
			mWebView.stopLoading();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (!mMainMenuBar.closeMainMenu()) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				showPopdownButton(false);
			} else {
				mWebChromeClient.onCloseWindow(mWebView);
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (mMainMenuBarButtonClicked) {
			((MainMenuBar) findViewById(R.id.hm_webview_main_menu_bar)).enableButtons(hasFocus, 0);
		}

		if (hasFocus) {
			mMainMenuBarButtonClicked = false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == LOGIN_REQUEST_CODE) {
			if (resultCode == 1) {
				setCookies(HMProperties.getProperty(mContext, getString(R.string.property_webview_base_url)));
				mWebView.goBack();
			} else {
				finish();
			}
		}
	}

	// WebView setup

	/**
	 * Extend {@link WebViewClient} for loading progress and interception of URLs. All URLs are passed to
	 * {@link #overrideUrlLoading(WebView, String)}.
	 */
	private final WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			if (mUsePageTitles) {
				mTitleView.setText(view.getTitle());
			}
			mLoadingSpinnerTimer.cancel();
			showLoadingSpinner(false);
			if (mViewSwitcher.getDisplayedChild() == VIEW_SWITCHER_PAGE_SPINNER) {
				mViewSwitcher.showNext();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// hm-app callbacks are taken only from pages under the web view base URL
			if (!url.startsWith(HM_SCHEME + ":") || isWebBaseUrl(view.getUrl(), HMProperties.getProperty(mContext, getString(R.string.property_webview_base_url)))) {
				overrideUrlLoading(view, url);
			}
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			boolean proceed = PreviewUtils.getSetting(mContext, "com.hm.preview.EXTRA_BACKEND") != null;
			if (proceed) {
				// Proceed only when a preview backend is configured.
				handler.proceed();
			} else {
				handler.cancel();
			}
		}
	};

	/**
	 * Extends WebChromeClient to show JavaScript alert() and confirm() calls as dialog boxes and to forward console
	 * messages to the log.
	 */
	private final WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// Cancel old message to avoid blocking WebCore
			if (mCurrentJsResult != null) {
				mCurrentJsResult.cancel();
				mCurrentJsResult = null;
			}
			if (isFinishing()) {
				result.cancel();
			} else {
				mCurrentJsResult = result;
				new AlertDialog.Builder(HMWebViewActivity.this).setTitle(Texts.get(getApplicationContext(), "general.alert")).setMessage(message).setPositiveButton(Texts.get(mContext, "general.ok"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mCurrentJsResult = null;
						result.confirm();
					}
				}).setCancelable(false).create().show();
			}
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			// Cancel old message to avoid blocking WebCore
			if (mCurrentJsResult != null) {
				mCurrentJsResult.cancel();
				mCurrentJsResult = null;
			}
			if (isFinishing()) {
				result.cancel();
			} else {
				mCurrentJsResult = result;
				new AlertDialog.Builder(HMWebViewActivity.this).setTitle(Texts.get(mContext, "general.confirm")).setMessage(message).setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mCurrentJsResult = null;
						result.confirm();
					}
				}).setNegativeButton(Texts.get(getApplicationContext(), "general.cancel"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mCurrentJsResult = null;
						result.cancel();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						mCurrentJsResult = null;
						result.cancel();
					}
				}).create().show();
			}
			return true;
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage cm) {
			String string = cm.message() + " at line " + cm.lineNumber() + " of " + cm.sourceId();
			switch (cm.messageLevel()) {
			case ERROR:
				DebugUtils.error(string, null);
				break;
			case WARNING:
				DebugUtils.warn(string);
				break;
			default:
				DebugUtils.log(string);
				break;
			}
			return true;
		}
	};
}
