/*
 * Hosts the checkout web page in a web view and mirrors its state in native UI through custom
 * "hm-app" URLs that the page loads. doUrlLoading routes "viewState" URLs to result and navigation
 * handling, "logout" to a background logout, and "context/checkout" URLs to an optional native
 * bottom bar. The bar's visibility, order sum, label and enabled state follow the query parameters
 * of those URLs. Flags set by these callbacks (purchase completed, club joined, sub pane open)
 * later decide what the back key does, whether the action bar shows and where the user is sent on
 * exit. A cookie tells the page whether the native bar is in use.
 */
package com.hm.features.store.checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMProperties;
import com.hm.app.HMWebViewFragment;
import com.hm.app.MainActivity;
import com.hm.features.myhm.MyHMFragment;
import com.hm.features.myhm.MyHMLoginButton;
import com.hm.features.store.bag.data.BagManager;
import com.hm.features.store.startpage.StartPageFragment;
import com.hm.login.LoginFragment;
import com.hm.login.LoginUtils;
import com.hm.navigation.Router;
import com.hm.text.Texts;
import com.hm.utils.BackstackUtil;
import com.hm.utils.ReducedAnimationListener;
import com.hm.utils.WebviewURLBuilder;
import com.hm.utils.dialogs.LoadingSpinnerDialog;
import com.hm.utils.dialogs.QuestionDialog;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * 
 * The HM checkout web view fragment.
 * 
 */
public class CheckoutFragment extends HMWebViewFragment {
    /**
     * Thank-you page target; with state "success" it sends the user to the login screen, marked as
     * coming from the thank-you page.
     */
    private static final String WHERE_SIGNIN = "hmbridge://thankYouPage/signIn";
    private static final String CONTEXT = "context";
    private static final String CONTEXT_CHECKOUT = "checkout";
    private static final String LOG_OUT_HOST = "logout";

    // Query to indicate if the whole normal bottom bar at the bottom of the view
    // should be shown
    private static final String PARAM_SHOW_BAR = "nativeSubmitBarEnabled";
    // Query to indicate if only the checkout button should be visible
    private static final String PARAM_SHOW_BUTTON = "nativeSubmitButtonVisible";
    // Query to indicate if the checkout button is enabled
    private static final String PARAM_BUTTON_ENABLED = "nativeSubmitButtonEnabled";
    // Query to indicate which label the checkout button has
    private static final String PARAM_BUTTOM_TEXT = "nativeSubmitButtonText";
    // Query to indicate which to show as order sum
    private static final String PARAM_ORDER_SUM = "orderSum";
    // Query to indicate if a subpane is visible
    private static final String PARAM_PANE = "pane";

    public static final String WHERE_PURCHASE_APPLY = "hmbridge://purchase/apply";
    // The purchase was completed
    private static final String WHERE_PURCHASE = "hmbridge://purchase";
    /**
     * Guest registration target; with "error" it opens ThankyouPageInfoActivity, and with
     * "success" it leads to My HM.
     */
    private static final String WHERE_GUEST = "hmbridge://register/guest";

    /**
     * Extras key set to true when login or registration is started from the thank-you flow.
     */
    public static final String IS_COMING_FROM_THANK_YOU_PAGE = "isComingFromThankYouPage";

    /**
     * Delay in milliseconds between submitting the form from the native button and hiding the bar.
     */
    private static final int HIDE_NATIVE_BOTTOM_BAR_TIMEOUT = 400;

    /**
     * Argument key; when true, the merged checkout URL property is tried first.
     */
    public static final String EXTRA_MERGED = "extra_merged";

    /**
     * Read from a property in onCreateView; when false, the bar views stay null and checkout
     * context callbacks are ignored.
     */
    private boolean mUseNativeBottomBar = false;
    private Animation mNativeBottomBarInAnimation;
    private Animation mNativeBottomBarOutAnimation;
    private View mNativeBottomBar = null;
    private TextView mTotalSumText;
    private TextView mButtonTextView;
    private View mNativeBottomBarButton = null;

    /**
     * Replaced by every viewState callback with its state and where values; finishCheckout returns
     * it with RESULT_OK, or RESULT_CANCELED when no callback has arrived.
     */
    private Bundle mResultBundle;
    private MyHMLoginButton mLogoutButton;
    private boolean mJoinedClub = false;
    /**
     * True while the page reports a nonblank pane, so the back key goes to the base fragment
     * instead of the leave dialog.
     */
    private boolean mInSubPane = false;
    /**
     * Set once a purchase or club join succeeds; it turns on the action bar and makes back go to
     * the start page.
     */
    private boolean mCheckoutComplete = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must be present; the URL, title and landscape flag are written into them
        // before super.onCreateView, so the bundle already holds them when the base fragment
        // builds its view.
        Bundle args = getArguments();

        boolean isMerged = args.getBoolean(EXTRA_MERGED, false);
        String url = null;

        if (isMerged) {
            url = HMProperties.getProperty(getActivity(), getString(R.string.property_webview_url_checkout_merged));
        }

        // Fall back to the default checkout URL
        url = url == null ? HMProperties.getProperty(getActivity(), getString(R.string.property_webview_url_checkout))
                : url;

        args.putString("com.hm.app.hmwebviewactivity.extra_url",
                WebviewURLBuilder.buildWebviewUrl(getActivity(), url, true));
        args.putString("com.hm.app.hmwebviewactivity.extra_title", Texts.get(getActivity(), "checkout.page.title"));
        args.putBoolean("com.hm.app.hmwebviewactivity.extra_landscape", true);
        // parseBoolean yields false for anything but "true" (case ignored), including a missing
        // property.
        mUseNativeBottomBar = Boolean.parseBoolean(HMProperties.getProperty(getActivity(),
                getString(R.string.property_checkout_native_bottom_bar_enabled)));

        View initialView = super.onCreateView(inflater, container, savedInstanceState);

        // Bar views are bound only after the base view exists, because they are looked up inside
        // it.
        if (mUseNativeBottomBar) {
            setupBottomBar(initialView);
        }

        // A logged in user gets a logout button
        if (LoginUtils.getCachedLoginStatus().first) {
            // Logged-in users get the logout button now; it is placed in the action bar only after
            // completion.
            setupLogoutButton();
        }

        return initialView;
    }

    @Override
    protected boolean hasActionBar() {
        // The action bar stays hidden during checkout and is shown once the purchase or club join
        // completes.
        return mCheckoutComplete ? true : false;
    }

    /**
     * Adds the information about the native bottom bar to the web page.
     */
    @Override
    protected void setAdditionalCookies() {
        // Builds {"nativeCheckoutSubmit":"enabled"} or "disabled" and URL-encodes it so the quotes
        // and braces fit in a cookie; if UTF-8 encoding throws, the raw text is kept.
        String jsonString = "{\"nativeCheckoutSubmit\":\"" + (mUseNativeBottomBar ? "enabled" : "disabled") + "\"}";
        try {
            jsonString = URLEncoder.encode(jsonString, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            // Just continue
        }
        String cookie = "webviewProperties=" + jsonString;

        String baseUrl = HMProperties.getProperty(getActivity(),
                getString(R.string.property_webview_base_url));

        CookieManager cookieManager = CookieManager.getInstance();
        // The cookie is scoped to the base web view URL, so pages under that URL can read it.
        cookieManager.setCookie(baseUrl, cookie);
    }

    /*
     * Setup the basic items in the bottom bar, no visibility is handled here, just the basics
     */
    private void setupBottomBar(View initialView) {
        mNativeBottomBar = initialView.findViewById(R.id.checkout_bottom_bar_layout);
        mTotalSumText = (TextView) mNativeBottomBar.findViewById(R.id.checkout_bottom_bar_textview_total_value);
        mButtonTextView = (TextView) mNativeBottomBar.findViewById(R.id.checkout_bottom_bar_textview_button_text);
        mNativeBottomBarButton = initialView.findViewById(R.id.checkout_bottom_bar_button);

        // The button starts disabled; only a context callback with nativeSubmitButtonEnabled=true
        // turns it on.
        disableNativeBottomBarButton(initialView);

        // Used to hi-light the button when pressed
        mNativeBottomBarButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mNativeBottomBarButton.isEnabled()) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mNativeBottomBarButton.setBackgroundResource(R.drawable.shoppingbag_bottom_bar_btn_checkout_pressed);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        mNativeBottomBarButton.setBackgroundResource(R.drawable.shoppingbag_bottom_bar_btn_checkout_normal);
                    }
                }

                // Returning false lets the click listener still receive the tap after the pressed
                // background is swapped.
                return false;
            }
        });

        mNativeBottomBarButton.setOnClickListener(new View.OnClickListener() {

            /*
             * Simulate a button click on the checkout button by firing javascript
             */
            @Override
            public void onClick(View v) {
                if (mNativeBottomBarButton.isEnabled()) {
                    // Disabling first blocks a second submit if the user taps again before the bar
                    // hides.
                    mNativeBottomBarButton.setEnabled(false);

                    mWebView.loadUrl("javascript:window.hm.appController.postFormByName('checkout')");
                    // After 400 ms the bar is set GONE without animation; a later callback that
                    // shows the bar can bring it back, because toggleBottomBar animates in only
                    // from GONE.
                    mNativeBottomBar.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mNativeBottomBar.clearAnimation();
                            mNativeBottomBar.setVisibility(View.GONE);
                        }
                    }, HIDE_NATIVE_BOTTOM_BAR_TIMEOUT);
                }
            }
        });

        mNativeBottomBarInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.general_content_in);
        mNativeBottomBarOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.general_content_out);

        // The out animation leaves the bar VISIBLE while it plays and sets it GONE only when it
        // ends.
        mNativeBottomBarOutAnimation.setAnimationListener(new ReducedAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                mNativeBottomBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Restores the normal look and re-enables the button; initialView is needed to find the arrow
     * icon, which is not kept in a field.
     */
    private void enableNativeBottomBarButton(View initialView) {

        mNativeBottomBarButton.setBackgroundResource(R.drawable.shoppingbag_bottom_bar_btn_checkout_normal);
        mButtonTextView.setTextColor(getResources().getColor(R.color.text_dark_normal));
        mButtonTextView.setShadowLayer(0.1f, 0, 1, getResources().getColor(R.color.text_shadow_light));
        ((ImageView) initialView.findViewById(R.id.checkout_bottom_bar_imageview_button_icon)).setImageResource(R.drawable.bottom_bar_btn_arrow_normal);
        mNativeBottomBarButton.setEnabled(true);
    }

    /**
     * Also called during setup, so mButtonTextView must already be bound when it runs.
     */
    private void disableNativeBottomBarButton(View initialView) {
        mNativeBottomBarButton.setEnabled(false);
        mNativeBottomBarButton.setBackgroundResource(R.drawable.shoppingbag_bottom_bar_btn_checkout_disabled);
        mButtonTextView.setTextColor(getResources().getColor(R.color.checkout_button_text_disabled));
        mButtonTextView.setShadowLayer(0.1f, 0, 1, getResources().getColor(R.color.text_shadow_light_disabled));
        ((ImageView) initialView.findViewById(R.id.checkout_bottom_bar_imageview_button_icon)).setImageResource(R.drawable.bottom_bar_btn_arrow_disabled);
    }

    private void setupLogoutButton() {
        // Inflated without a parent because it is later set as the action bar's custom view.
        mLogoutButton = (MyHMLoginButton) LayoutInflater.from(getActivity())
                .inflate(R.layout.my_hm_login_button, null);
        mLogoutButton.setLoggedIn(true);

        mLogoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK runs logOut(true), so after a successful logout finishCheckoutCompleted picks
                // My HM or the storefront; cancel does nothing.
                QuestionDialog.showQuestionDialog(getActivity(), Texts.get(getActivity(),
                        "checkout.log.out.title"),
                        Texts.get(getActivity(), "checkout.log.out.message"),
                        Texts.get(getActivity(), "general.ok"),
                        Texts.get(getActivity(), "general.cancel"), new Runnable() {

                            @Override
                            public void run() {
                                logOut(true);
                            }
                        },
                        null);
            }
        }
                );
    }

    /**
     * Shows a spinner, runs LoginUtils.logOut on a new thread, then dismisses the spinner whatever
     * the result; nothing navigates if the logout fails.
     */
    private void logOut(final boolean checkoutComplete) {
        LoadingSpinnerDialog.showLoadingSpinnerDialog(getActivity(),
                Texts.get(getActivity(), "general.loading"));

        (new Thread(new Runnable() {

            @Override
            public void run() {
                boolean success = LoginUtils.logOut(getActivity());

                LoadingSpinnerDialog.dismissProgressDialog();

                if (success) {
                    // The button passes true; the page's logout URL passes false, which instead
                    // finishes the fragment with code 1.
                    if (checkoutComplete) {
                        finishCheckoutCompleted();
                    } else {
                        ((MainActivity) getActivity()).finishFragment(1);
                    }
                }
            }
        })).start();
    }

    /**
     * Used to handle navigation callback from web view
     * 
     * @param view
     *            being used for loading the page
     * @param uri
     *            to load for the web view
     */
    @Override
    protected void doUrlLoading(WebView view, URI uri) {
        if ("hm-app".equals(uri.getScheme())) {
            String urlHost = uri.getHost();

            if ("viewState".equals(urlHost)) {
                handleViewStateCallback(uri);
            } else if (LOG_OUT_HOST.equals(urlHost)) {
                logOut(false);
            } else if (CONTEXT.equals(urlHost)) {
                handleContextCallback(uri);
            } else {
                // Other hosts are handled by the base web view fragment
                super.doUrlLoading(view, uri);
            }
        } else {
            // Just load the view url otherwise
            super.doUrlLoading(view, uri);
        }
    }

    private void handleContextCallback(URI uri) {
        String path = uri.getPath();

        // A path of "/checkout" splits into "" and "checkout", so the context name is element 1;
        // an empty path yields a single element and is ignored.
        String[] pathNodes = path.split("/");
        String context;

        if (pathNodes.length > 1) {
            context = pathNodes[1];

            // The checkout context is acted on only when the native bar is in use, since the bar
            // views are null otherwise.
            if (CONTEXT_CHECKOUT.equals(context) && mUseNativeBottomBar) {
                handleCheckoutCallback(uri);
            }
        }
    }

    private void handleCheckoutCallback(URI uri) {
        List<NameValuePair> params = URLEncodedUtils.parse(uri, "utf-8");

        // The bar, button visibility, order sum and label change only when their parameter is
        // present, while the enabled state and the pane flag are recomputed on every call.
        handleBottomBarQuery(params);
        handleShowButtonQuery(params);
        handleOrderSumText(params);
        handleButtonLabel(params);
        handleButtonEnabled(params);
        handlePaneQuery(params);
    }

    private void handlePaneQuery(List<NameValuePair> params) {
        // A missing or blank pane resets mInSubPane, so the page must report the pane in every
        // checkout callback while it is open.
        String paneName = getValue(PARAM_PANE, params, false);

        if (paneName != null && !paneName.trim().isEmpty()) {
            mInSubPane = true;
        } else {
            mInSubPane = false;
        }
    }

    private void handleBottomBarQuery(List<NameValuePair> params) {
        String showBarStr = getValue(PARAM_SHOW_BAR, params, false);

        // A missing parameter leaves the bar as it is; any value other than "true" hides it.
        if (showBarStr != null) {
            boolean showBar = Boolean.parseBoolean(showBarStr);
            toggleBottomBar(showBar);
        }
    }

    private void handleShowButtonQuery(List<NameValuePair> params) {
        String showButtonStr = getValue(PARAM_SHOW_BUTTON, params, false);

        if (showButtonStr != null) {
            boolean showButton = Boolean.parseBoolean(showButtonStr);
            toggleButtonVisibility(showButton);
        }
    }

    private void toggleButtonVisibility(boolean visible) {
        // Hiding uses INVISIBLE rather than GONE, so the button keeps its space in the bar.
        if (visible && mNativeBottomBarButton.getVisibility() != View.VISIBLE) {
            mNativeBottomBarButton.setVisibility(View.VISIBLE);
        } else if (!visible && mNativeBottomBarButton.getVisibility() == View.VISIBLE) {
            mNativeBottomBarButton.setVisibility(View.INVISIBLE);
        }
    }

    private void toggleBottomBar(boolean visible) {
        // Each branch acts only on a real change, so repeated callbacks with the same value do not
        // restart the animation.
        if (visible && mNativeBottomBar.getVisibility() == View.GONE) {
            mNativeBottomBar.startAnimation(mNativeBottomBarInAnimation);
            mNativeBottomBar.setVisibility(View.VISIBLE);
        } else if (!visible && mNativeBottomBar.getVisibility() == View.VISIBLE) {
            mNativeBottomBar.startAnimation(mNativeBottomBarOutAnimation);
        }
    }

    private void handleViewStateCallback(URI uri) {
        List<NameValuePair> params = URLEncodedUtils.parse(uri, "utf-8");

        String state = getValue("state", params, false);
        String where = getValue("where", params, false);

        // A fresh bundle replaces the previous result on every viewState callback, even when state
        // or where is null.
        mResultBundle = new Bundle();
        mResultBundle.putString("com.hm.app.hmwebviewactivity.extra_result_state", state);
        mResultBundle.putString("com.hm.app.hmwebviewactivity.extra_result_where", where);

        // Completion covers a successful purchase and a club join with any state; this test comes
        // before the generic success branch, so a completed purchase is not routed to the bag.
        if (("success".equals(state) && WHERE_PURCHASE.equals(where)) || "hmbridge://joined-club".equals(where)) {

            ((TextView) getView().findViewById(R.id.hm_webview_textview_page_title))
                    .setText(Texts.get(getActivity(), "checkout.purchase.complete"));
            showActionBar();
            mCheckoutComplete = true;

            if ("hmbridge://joined-club".equals(where)) {
                mJoinedClub = true;
                // A club join also marks the user as logged in, using the callback parameters.
                setUserLoggedIn(params);
            }

            android.support.v7.app.ActionBar.LayoutParams layoutParams = new android.support.v7.app.ActionBar.LayoutParams(
                    android.support.v7.app.ActionBar.LayoutParams.WRAP_CONTENT,
                    android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.END;
            // A guest has no logout button yet, so it is built here before being set as the custom
            // view.
            if (mLogoutButton == null) {
                setupLogoutButton();
            }
            ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(mLogoutButton, layoutParams);
            ((AppCompatActivity) mActivity).getSupportActionBar().setDisplayShowCustomEnabled(true);
            // The bag is emptied and the drawer badges are refreshed so the menu no longer counts
            // the purchased items.
            BagManager.emptyBag(getActivity());
            ((MainActivity) getActivity()).refreshNavigationDrawerBadges();
        } else if ("success".equals(state) && WHERE_SIGNIN.equals(where)) {
            Bundle extras = new Bundle();

            extras.putBoolean(IS_COMING_FROM_THANK_YOU_PAGE, true);
            extras.putInt(LoginFragment.EXTRA_LOGIN_ORIGIN, LoginFragment.ORIGIN_MY_HM);

            Router.gotoLink(getString(R.string.router_link_login), extras, getActivity());
            // Returning here skips the loyalty redirect at the end.
            return;
        } else if ("error".equals(state) && WHERE_GUEST.equals(where)) {
            Intent intent = new Intent(getActivity(), ThankyouPageInfoActivity.class);
            getActivity().startActivity(intent);
        } else if ("back".equals(state) || "success".equals(state)) {
            // For back or any other success, a backstack with StartPageFragment is built; a joined
            // club goes to loyalty, a successful guest registration to My HM, and otherwise the
            // bag opens if an activity is still attached.
            Bundle gotoBagBundle = BackstackUtil.buildBackstack(StartPageFragment.class);

            if (mJoinedClub) {
                Router.gotoLink(getString(R.string.router_link_loyalty), getActivity());
                return;
            } else if ("success".equals(state) && WHERE_GUEST.equals(where)) {
                Router.gotoLink(getString(R.string.router_link_my_hm), gotoBagBundle, getActivity());
                return;
            } else if (getActivity() != null) {
                Router.gotoLink(getString(R.string.router_link_bag), gotoBagBundle, getActivity());
                return;
            }
        }

        // After a completed checkout that joined the club, continue to the loyalty page
        if (mCheckoutComplete && mJoinedClub) {
            // Reached right after a club join in the first branch, and on later unmatched
            // callbacks once both flags are set; loyalty opens with StartPageFragment and then
            // MyHMFragment beneath it.
            Bundle destinations = BackstackUtil.buildBackstack(StartPageFragment.class, MyHMFragment.class);
            Router.gotoLink(getString(R.string.router_link_loyalty), destinations, getActivity());
        }
    }

    private void handleButtonEnabled(List<NameValuePair> params) {
        boolean enabled;
        View initialView = getView();

        // getView returns null once the view is destroyed, so callbacks that arrive late are
        // dropped.
        if (initialView == null) {
            // View has become detached already
            return;
        }

        // A missing parameter parses as false, so any checkout callback without it disables the
        // button.
        enabled = Boolean.parseBoolean(getValue(PARAM_BUTTON_ENABLED, params, false));

        if (enabled && !mNativeBottomBarButton.isEnabled()) {
            enableNativeBottomBarButton(initialView);
        } else if (!enabled && mNativeBottomBarButton.isEnabled()) {
            disableNativeBottomBarButton(initialView);
        }
    }

    private void handleButtonLabel(List<NameValuePair> params) {
        String labelText;

        labelText = getValue(PARAM_BUTTOM_TEXT, params, false);

        // A missing or empty label keeps the current text.
        if (labelText != null && !"".equals(labelText)) {
            mButtonTextView.setText(labelText);
        }

    }

    private void handleOrderSumText(List<NameValuePair> params) {
        String orderSumText = getValue(PARAM_ORDER_SUM, params, false);

        // A missing or empty sum keeps the current total.
        if (orderSumText != null && !"".equals(orderSumText)) {
            mTotalSumText.setText(orderSumText);
        }
    }

    /**
     * Hook up android back to the web view back when possible. Fall back to leaving checkout when back is not possible.
     * 
     * @return true when the back was handled by the {@link CheckoutFragment} otherwise false.
     */
    @Override
    public boolean handleBack() {
        // There is a sub pane which received the back navigation press
        if (mInSubPane) {
            // Returns the base fragment's result, which may be false.
            return super.handleBack();
        }

        // Outside a sub pane, back is always consumed here.
        if (mCheckoutComplete) {
            Router.gotoStart(getActivity());
        } else {
            showLeaveDialog();
        }

        return true;
    }

    private void showLeaveDialog() {
        // The stay button has no action and only closes the dialog; the leave button runs
        // finishCheckout.
        QuestionDialog.showQuestionDialog(getActivity(), null,
                Texts.get(getActivity(), "checkout.leave.popup.text"),
                Texts.get(getActivity(), "checkout.leave.popup.stay"),
                Texts.get(getActivity(), "checkout.leave.popup.leave"), null,
                new Runnable() {

                    @Override
                    public void run() {
                        finishCheckout();
                    }
                });
    }

    private void finishCheckout() {
        // The dialog can outlive the fragment; without an activity there is nothing to finish.
        if (getActivity() == null) {
            return;
        }

        if (mResultBundle != null) {
            ((MainActivity) getActivity()).finishFragment(Activity.RESULT_OK, mResultBundle);
        } else {
            ((MainActivity) getActivity()).finishFragment(Activity.RESULT_CANCELED);
        }

        // After finishing, a user who joined the club continues to My HM.
        if (mJoinedClub) {
            Router.gotoLink(getString(R.string.router_link_my_hm), getActivity());
        }
    }

    private void finishCheckoutCompleted() {
        // Reached only after a successful logout; a user who joined the club goes to My HM, anyone
        // else to the storefront.
        if (mJoinedClub) {
            Router.gotoLink(getString(R.string.router_link_my_hm), getActivity());
        } else {
            Router.gotoLink(getString(R.string.router_link_shop_storefront), getActivity());
        }
    }
}
