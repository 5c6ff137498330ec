package com.hm.features.store.checkout;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMProperties;
import com.hm.app.HMWebViewActivity;
import com.hm.features.myhm.MyHMLoginButton;
import com.hm.features.store.bag.data.BagManager;
import com.hm.features.store.storefront.StoreFrontActivity;
import com.hm.login.LoginUtils;
import com.hm.mainmenu.MainMenuBar;
import com.hm.metrics.Metrics;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.ExtendedTouchListener;
import com.hm.utils.ReducedAnimationListener;
import com.hm.utils.WebviewURLBuilder;
import com.hm.utils.dialogs.LoadingSpinnerDialog;
import com.hm.utils.dialogs.QuestionDialog;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class CheckoutActivity extends HMWebViewActivity {
	
	/**
	 * Delay in milliseconds between submitting the form from the native button and hiding the bar.
	 */
	private static final int HIDE_NATIVE_BOTTOM_BAR_TIMEOUT = 400;
	
	public static final String EXTRA_MERGED = "extra_merged";
	private static final String LOG_OUT_HOST = "logout";
	private static final String WHERE_PURCHASE = "hmbridge://purchase";
	public static final String WHERE_PURCHASE_APPLY = "hmbridge://purchase/apply";
	private static final String NATIVE_BOTTOM_BAR_SHOW_HIDE_HOST = "nativeBar";
	private static final String NATIVE_BOTTOM_BAR_ENABLE_DISABLE_BUTTON_HOST = "nativeBarButton";
	private static final String NATIVE_BOTTOM_BAR_SET_DATA_HOST = "nativeBarData";
	private static final String SHOW_PARAM = "show";
	private static final String ENABLE_PARAM = "enabled";
	private static final String SUM_PARAM = "sum";
	private static final String BUTTON_LABEL_PARAM = "buttonText";
	
	/**
	 * Mirrors the last showMainMenu argument. While false, back asks before leaving; while true,
	 * back goes to the store front.
	 */
	private boolean mCheckoutComplete = false;
	/**
	 * Built from the latest viewState callback. finishCheckout returns it with RESULT_OK, or
	 * returns RESULT_CANCELED if no callback has arrived.
	 */
	private Intent mResultIntent;
	
	/**
	 * Result code set when a logout requested by the page succeeds before the purchase is
	 * complete.
	 */
	public static final int RESULT_LOG_IN_AS_NEW_USER = 1;
	
	/**
	 * When false, every bottom bar method does nothing, and the bar's views and animations stay
	 * null.
	 */
	private boolean mUseNativeBottomBar = false;
	private View mNativeBottomBar = null;
	private Animation mNativeBottomBarInAnimation;
	private Animation mNativeBottomBarOutAnimation;
	private View mNativeBottomBarButton = null;
	
	private MyHMLoginButton mLogoutButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = getApplicationContext();
		
		String urlPath = null;
		// The merged URL is used only when EXTRA_MERGED is true and its property exists; otherwise
		// the regular checkout URL is used.
		boolean isMergedCheckout = getIntent().getBooleanExtra(EXTRA_MERGED, false);
		if (isMergedCheckout) {
			urlPath = HMProperties.getProperty(mContext, getString(R.string.property_webview_url_checkout_merged));
		}
		if (urlPath == null) {
			urlPath = HMProperties.getProperty(mContext, getString(R.string.property_webview_url_checkout));
		}
		String url = WebviewURLBuilder.buildWebviewUrl(mContext, urlPath, true);
		getIntent().putExtra("com.hm.app.hmwebviewactivity.extra_url", url);
		
		getIntent().putExtra("com.hm.app.hmwebviewactivity.extra_title", Texts.get(getApplicationContext(), "checkout.page.title"));
		
		getIntent().putExtra("com.hm.app.hmwebviewactivity.extra_landscape", true);
		
		// A missing property or any text other than "true" parses to false. The value is read
		// before super.onCreate, and setAdditionalCookies depends on it.
		mUseNativeBottomBar = Boolean.parseBoolean(HMProperties.getProperty(mContext, getString(R.string.property_checkout_native_bottom_bar_enabled)));
		
		super.onCreate(savedInstanceState);
		
		// Runs after super.onCreate because it looks up views by id.
		setupBottomBar();
		
		MainMenuBar mainMenuBar = (MainMenuBar) findViewById(R.id.hm_webview_main_menu_bar);
		mainMenuBar.setSelectedMenuItem(getResources().getInteger(R.raw.main_menu_index_bag));
		
		setupLogoutButton();
		// Passing false also clears mCheckoutComplete, so an early back press asks for
		// confirmation.
		showMainMenu(false);
	}
	
	@Override
	protected void setAdditionalCookies() {
		// With the bar enabled, the cookie is webviewProperties={"nativeNavbar":"enabled"} in
		// URL-encoded form, set for the base web view URL.
		String nativeBottomBarEnabledForCookie = "disabled";
		if (mUseNativeBottomBar) {
			nativeBottomBarEnabledForCookie = "enabled";
		}
		
		String cookieJsonData = "{\"nativeNavbar\":\"" + nativeBottomBarEnabledForCookie + "\"}";
		try {
			cookieJsonData = URLEncoder.encode(cookieJsonData, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			// If the system does not support UTF-8, we can't do anything
		}
		
		String cookie = "webviewProperties=" + cookieJsonData;
		
		String cookieUrl = HMProperties.getProperty(mContext, getString(R.string.property_webview_base_url));

		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setCookie(cookieUrl, cookie);
	}
	
	private void setupBottomBar() {
		if (mUseNativeBottomBar) {
			mNativeBottomBar = findViewById(R.id.checkout_bottom_bar_layout);
			mNativeBottomBar.setVisibility(View.VISIBLE);
			mNativeBottomBarButton = findViewById(R.id.checkout_bottom_bar_button);

			// The button stays disabled until the page enables it
			disableNativeBottomBarButton();
			
			mNativeBottomBarButton.setOnTouchListener(new ExtendedTouchListener(new Runnable() {
				public void run() {
					// The pressed and normal backgrounds change only while the button is enabled,
					// so touches do not overwrite the disabled look.
					if (mNativeBottomBarButton.isEnabled()) {
						mNativeBottomBarButton.setBackgroundResource(R.drawable.shoppingbag_bottom_bar_btn_checkout_pressed);
					}
				}
			}, new Runnable() {
				public void run() {
					if (mNativeBottomBarButton.isEnabled()) {
						mNativeBottomBarButton.setBackgroundResource(R.drawable.shoppingbag_bottom_bar_btn_checkout_normal);
					}
				}
			}, new View.OnClickListener() {
				public void onClick(View view) {
					if (mNativeBottomBarButton.isEnabled()) {
						// The button is disabled first, so repeated taps cannot post the form
						// again before the bar hides.
						disableNativeBottomBarButton();
						
						mWebView.loadUrl("javascript:window.hm.appController.postFormByName('checkout')");
						
						// After 400 ms, the bar is hidden through the same show=false path the
						// page uses. If building the URI fails, the bar is hidden at once without
						// animation.
						mNativeBottomBar.postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									showBottomBar(new URI("hm-app://nativeBar?show=false"));
								} catch (URISyntaxException ex) {
									mNativeBottomBar.clearAnimation();
									mNativeBottomBar.setVisibility(View.GONE);
								}
							}
						}, HIDE_NATIVE_BOTTOM_BAR_TIMEOUT);
					}
				}
			}));
			
			mNativeBottomBarInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.general_content_in);
			mNativeBottomBarOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.general_content_out);
			// The bar is set to GONE only when the out animation ends, so it stays visible while
			// sliding out.
			mNativeBottomBarOutAnimation.setAnimationListener(new ReducedAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					mNativeBottomBar.setVisibility(View.GONE);
				}
			});
		}
	}
	
	private void enableNativeBottomBarButton() {
		if (mUseNativeBottomBar) {
			mNativeBottomBarButton.setBackgroundResource(R.drawable.shoppingbag_bottom_bar_btn_checkout_normal);
			
			((TextView)findViewById(R.id.checkout_bottom_bar_textview_button_text)).setTextColor(getResources().getColor(R.color.text_dark_normal));
			((TextView)findViewById(R.id.checkout_bottom_bar_textview_button_text)).setShadowLayer(0.1f, 0, 1, getResources().getColor(R.color.text_shadow_light));
			
			((ImageView)findViewById(R.id.checkout_bottom_bar_imageview_button_icon)).setImageResource(R.drawable.bottom_bar_btn_arrow_normal);
			
			// The enabled flag is set after the visuals here, while disableNativeBottomBarButton
			// clears it before changing them.
			mNativeBottomBarButton.setEnabled(true);
		}
	}
	
	private void disableNativeBottomBarButton() {
		if (mUseNativeBottomBar) {
			mNativeBottomBarButton.setEnabled(false);
			mNativeBottomBarButton.setBackgroundResource(R.drawable.shoppingbag_bottom_bar_btn_checkout_disabled);
			
			((TextView)findViewById(R.id.checkout_bottom_bar_textview_button_text)).setTextColor(getResources().getColor(R.color.checkout_button_text_disabled));
			((TextView)findViewById(R.id.checkout_bottom_bar_textview_button_text)).setShadowLayer(0.1f, 0, 1, getResources().getColor(R.color.text_shadow_light_disabled));
			
			((ImageView)findViewById(R.id.checkout_bottom_bar_imageview_button_icon)).setImageResource(R.drawable.bottom_bar_btn_arrow_disabled);
		}
	}
	
	private void setupLogoutButton() {
		// Inflated without a parent. It is added to the menu bar only after a successful purchase
		// in handleViewStateCallback.
		mLogoutButton = (MyHMLoginButton) LayoutInflater.from(mContext).inflate(R.layout.my_hm_login_button, null);
		mLogoutButton.setLoggedIn(true);
		mLogoutButton.setOnTouchListener(new ExtendedTouchListener(new Runnable() {
			public void run() {
				mLogoutButton.showPressed();
			}
		}, null,
		new Runnable() {
			public void run() {
				mLogoutButton.showReleased();
			}
		},
		new View.OnClickListener() {
			public void onClick(View view) {
				// Confirming logs out as a completed checkout. Cancelling only restores the
				// released look of the button.
				QuestionDialog.showQuestionDialog(CheckoutActivity.this, Texts.get(mContext, "checkout.log.out.title"), Texts.get(mContext, "checkout.log.out.message"), Texts.get(mContext, "general.ok"), Texts.get(mContext, "general.cancel"), new Runnable() {
					public void run() {
						logOut(true);
					}
				}, new Runnable() {
					public void run() {
						mLogoutButton.showReleased();
					}
				});
			}
		}));
	}
	
	/**
	 * Shows a spinner and calls LoginUtils.logOut on a new thread. On success, a completed
	 * checkout posts a metric and returns to the store front; otherwise it sets
	 * RESULT_LOG_IN_AS_NEW_USER and finishes. On failure, it only resets the button look, and UI
	 * updates to the button go through runOnUiThread.
	 */
	private void logOut(final boolean checkoutComplete) {
		final ProgressDialog spinner = LoadingSpinnerDialog.showLoadingSpinnerDialog(this, Texts.get(getApplicationContext(), "general.loading"));
		Thread logoutThread = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean loggedOut = LoginUtils.logOut(mContext);
				spinner.dismiss();
				if (loggedOut) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mLogoutButton.showReleased();
						}
					});
					if (checkoutComplete) {
						Metrics.post(Metrics.Event.LOGOUT_PURCHASE_COMPLETE);
						finishCheckoutCompleted();
					} else {
						setResult(RESULT_LOG_IN_AS_NEW_USER);
						finish();
					}
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mLogoutButton.showReleased();
						}
					});
				}
			}
		});
		logoutThread.start();
	}
	
	@Override
	protected void overrideUrlLoading(WebView webview, String url) {
		URI uri;
		try {
			// A URL that URI.create rejects is logged and dropped without being passed on.
			uri = URI.create(url);
		} catch (Exception ex) {
			DebugUtils.warn("Could not build a URI of: " + url);
			return;
		}
		if ("hm-app".equals(uri.getScheme())) {
			if ("viewState".equals(uri.getHost())) {
				handleViewStateCallback(uri);
			} else if (LOG_OUT_HOST.equals(uri.getHost())) {
				logOut(false);
			} else if (NATIVE_BOTTOM_BAR_SHOW_HIDE_HOST.equals(uri.getHost())) {
				showBottomBar(uri);
			} else if (NATIVE_BOTTOM_BAR_ENABLE_DISABLE_BUTTON_HOST.equals(uri.getHost())) {
				enableBottomBarButton(uri);
			} else if (NATIVE_BOTTOM_BAR_SET_DATA_HOST.equals(uri.getHost())) {
				updateBottomBarData(uri);
			} else {
				super.overrideUrlLoading(webview, url);
			}
		} else {
			super.overrideUrlLoading(webview, url);
		}
	}
	
	private void handleViewStateCallback(URI uri) {
		List<NameValuePair> params = URLEncodedUtils.parse(uri, "utf-8");
		String result = getValue("state", params, false);
		String where = getValue("where", params, false);
		
		mResultIntent = new Intent();
		mResultIntent.putExtra("com.hm.app.hmwebviewactivity.extra_result_state", result);
		mResultIntent.putExtra("com.hm.app.hmwebviewactivity.extra_result_where", where);
		
		if ("success".equals(result) && WHERE_PURCHASE.equals(where)) {
			TextView pageTitle = ((TextView)findViewById(R.id.hm_webview_textview_page_title));
			pageTitle.setText(Texts.get(getApplicationContext(), "checkout.purchase.complete"));
			showMainMenu(true);
			mMainMenuBar.removeView(mPopdownButton);
			mMainMenuBar.addButton(mLogoutButton, true);
			BagManager.emptyBag(mContext);
		} else if ("back".equals(result) || "success".equals(result)) {
			setResult(RESULT_OK, mResultIntent);
			finish();
		}
	}
	
	private void showBottomBar(URI uri) {
		if (mUseNativeBottomBar) {
			List<NameValuePair> params = URLEncodedUtils.parse(uri, "utf-8");
			boolean show = Boolean.parseBoolean(getValue(SHOW_PARAM, params, false));
			// The visibility checks make repeated show or hide requests do nothing. A show sets
			// VISIBLE at once, while a hide waits for the out animation listener.
			if (show && mNativeBottomBar.getVisibility() == View.GONE) {
				mNativeBottomBar.startAnimation(mNativeBottomBarInAnimation);
				mNativeBottomBar.setVisibility(View.VISIBLE);
			} else if (!show && mNativeBottomBar.getVisibility() == View.VISIBLE) {
				mNativeBottomBar.startAnimation(mNativeBottomBarOutAnimation);
			}
		}
	}
	
	private void enableBottomBarButton(URI uri) {
		if (mUseNativeBottomBar) {
			List<NameValuePair> params = URLEncodedUtils.parse(uri, "utf-8");
			// A missing enabled parameter parses as false and disables the button.
			boolean enable = Boolean.parseBoolean(getValue(ENABLE_PARAM, params, false));
			if (enable && !mNativeBottomBarButton.isEnabled()) {
				enableNativeBottomBarButton();
			} else if (!enable && mNativeBottomBarButton.isEnabled()) {
				disableNativeBottomBarButton();
			}
		}
	}
	
	private void updateBottomBarData(URI uri) {
		if (mUseNativeBottomBar) {
			List<NameValuePair> params = URLEncodedUtils.parse(uri, "utf-8");
			
			String totalValue = getValue(SUM_PARAM, params, false);
			// A missing or empty value keeps the current text, so the page can update the sum and
			// the button label independently.
			if (!(totalValue == null || "".equals(totalValue))) {
				((TextView)findViewById(R.id.checkout_bottom_bar_textview_total_value)).setText(totalValue);
			}
			
			String buttonLabel = getValue(BUTTON_LABEL_PARAM, params, false);
			if (!(buttonLabel == null || "".equals(buttonLabel))) {
				((TextView)findViewById(R.id.checkout_bottom_bar_textview_button_text)).setText(buttonLabel);
			}
		}
	}
	
	@Override
	protected void showMainMenu(boolean showMenuButton) {
		super.showMainMenu(showMenuButton);
		// Only the purchase-success path passes true, which makes back skip the leave prompt.
		mCheckoutComplete = showMenuButton;
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open main menu. Only when nothing was closed does checkout handling
		// run. In the dialog, "stay" has no action and "leave" finishes the checkout.
		boolean mainMenuClosedByBackPress = mMainMenuBar.closeMainMenu();
		if (!mainMenuClosedByBackPress) {
			if (!mCheckoutComplete) {
				QuestionDialog.showQuestionDialog(this, null, Texts.get(getApplicationContext(), "checkout.leave.popup.text"), Texts.get(getApplicationContext(), "checkout.leave.popup.stay"), Texts.get(getApplicationContext(), "checkout.leave.popup.leave"), null, new Runnable() {
					public void run() {
						finishCheckout();
					}
				});
			} else {
				finishCheckoutCompleted();
			}
		}
	}
	
	private void finishCheckout() {
		if (mResultIntent != null) {
			setResult(RESULT_OK, mResultIntent);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
	
	private void finishCheckoutCompleted() {
		// CLEAR_TOP brings back an existing store front and clears the activities above it in the
		// task.
		Intent intent = new Intent(CheckoutActivity.this.mContext, StoreFrontActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
