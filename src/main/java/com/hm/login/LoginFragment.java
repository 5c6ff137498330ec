/*
 * Shows a login screen that first tries a silent sign-in with a stored remember-me key on a
 * background task, then falls back to a username and password form submitted through LoginTask,
 * with web view links for registration, guest checkout and password recovery. onCreateView builds
 * the view only when no cached view exists: it sets copy and visibility from the origin argument
 * and the guest-checkout property, fills the URLs, wires the listeners and starts the auto-login.
 * LoginTask reports back through the Loginable callbacks, which track conversion steps and switch
 * which containers are visible. A required password change goes out to ChangePasswordActivity with
 * request code 3 and comes back through onActivityResult, which logs in again with the stored
 * credentials plus the new password. Results leave through MainActivity.finishFragment.
 */
package com.hm.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hm.R;
import com.hm.app.HMError;
import com.hm.app.HMFragment;
import com.hm.app.HMProperties;
import com.hm.app.MainActivity;
import com.hm.features.loyalty.ClubCardStorage;
import com.hm.features.store.bag.data.BagManager;
import com.hm.metrics.esales.EsalesTrackTokenUtil;
import com.hm.metrics.telium.Tealium;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.components.LoginFragmentOrigin;
import com.hm.metrics.telium.components.conversion.ConversionComponent;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.events.conversion.LoginConversionEvent;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.navigation.Router;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.LocalizationFramework;
import com.hm.utils.SpotlightMessageUtils;
import com.hm.utils.WebviewURLBuilder;
import com.hm.utils.dialogs.LoadingSpinnerDialog;
import com.hm.widget.TrueTypeTextView;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * Serves as the Loginable callback target for LoginTask and the container for LoginView.
 * AutoLoginTask's background step writes mAutoLoginResult; the other fields are set from lifecycle
 * methods, click listeners and callbacks.
 */
public class LoginFragment extends HMFragment implements LoginTask.Loginable, LoginView.LoginViewContainer, TealiumPage {

    /**
     * Argument flag read by showToastUponSuccess. When it is true, a successful auto-login stores
     * its bag flags without showing the bag restored or merged toast.
     */
    public static final String EXTRA_DONT_SHOW_MERGE_TOAST = "dont show merge toast";
    /**
     * Allowed values for EXTRA_LOGIN_ORIGIN. A missing key counts as ORIGIN_CHECKOUT in both
     * setupTrackingOrigin and setupGuestCheckOutBtnVisibility.
     */
    public final static int ORIGIN_CHECKOUT = 0;
    public final static int ORIGIN_BAG = 1;
    public final static int ORIGIN_MY_HM = 2;

    /**
     * Boolean keys in the Bundle passed to finish after auto-login. Restored is set when the local
     * bag was empty before the server merged items into it, and merged is set otherwise.
     */
    public static final String DATA_KEY_WAS_BAG_MERGED = "bag_merged";
    public static final String DATA_KEY_WAS_BAG_RESTORED = "bag_restored";

    // should supply an integer for origin, one of the ORIGIN_ constants
    public final static String EXTRA_LOGIN_ORIGIN = "com.hm.login-LoginFragment.extra_login_origin";
    /**
     * Optional overrides for the property URLs. setupUrls applies them only when both this extra
     * and the guest extra are present.
     */
    public final static String EXTRA_REGISTRATION_URL = "com.hm.login.LoginFragment.extra_registration_url";
    public final static String EXTRA_GUEST_REGISTRATION_URL = "com.hm.login.LoginFragment.extra_guest_registration_url";
    /**
     * Fixed values for trackClickEvents. CHECKOUT is the event category, CUSTOMER_ACTION is the
     * event id, and GUEST, LOGIN or REGISTER serves as both label and customer type.
     */
    private static final String CHECKOUT = "Checkout";
    private static final String GUEST = "Guest";
    private static final String LOGIN = "Login";
    private static final String REGISTER = "Register";
    private static final String CUSTOMER_ACTION = "Customer action";

    /**
     * True when a stored username exists at view creation. It is passed to validateForm and to
     * username encoding, and isKnownUser returns it.
     */
    private boolean mKnownUserMode = false;
    /**
     * Only finish(int) sets this flag. Once it is set, onResume skips page tracking.
     */
    private boolean mFinished = false;
    /**
     * URL-encoded credentials kept from the last logIn so changePasswordAndLogIn can send them
     * again with the new password.
     */
    private String mPassword;
    private String mUserName;
    /**
     * Blocks a second help activity from double taps until onResume clears it.
     */
    private boolean mInfoButtonClicked = false;
    private LoginTask mLoginTask;
    private String mRegistrationUrl;
    private LoginView mLoginView;
    private TrueTypeTextView mCheckOutAsGuestButton;
    private TextView mCheckOutRegisterHeading;
    private TrueTypeTextView mRegisterButton;
    private View mForgotPasswordContainer;
    private LoginFragmentOrigin mOrigin;
    private boolean mIsComingFrmThankYouPage;
    private String mGuestCheckOutRegistrationUrl;
    private TrueTypeTextView mGuestCheckoutTitle;
    private ImageView mPaymentCardsViewForGuestCheckOut;
    private ImageView mPaymentCardsViewForNormalCheckOut;
    private String mForgotPasswordUrl;
    private boolean mIsGuestCheckOutEnabled;
    /**
     * Bag flags built by autoLogin and passed to finish by AutoLoginTask.
     */
    private Bundle mAutoLoginResult;

    /**
     * Stored and returned through setOriginalUser and getOriginalUsername for whoever calls them
     * through the Loginable interface.
     */
    private String mOriginalUsername;
    /**
     * Set through setIsMailify. When true, showContainers hides the register and guest buttons,
     * and the flag is passed to validateForm.
     */
    private boolean mIsMailify = false;
    /**
     * True from the moment a change-password result arrives until a login fails, so
     * isChangePassword can report the re-login in progress.
     */
    private boolean mIsChangePassword = false;

    /**
     * doInBackground runs autoLogin and, on success, finishes with status 2 and mAutoLoginResult.
     * onPostExecute resets the login view only when the attempt failed, which includes the case
     * where no remember-me key exists.
     */
    private class AutoLoginTask extends HMTask {

        @Override
        protected Boolean doInBackground(Object... params) {
            boolean isAutoLoginSuccessful;
            if (autoLogin()) {
                finish(2, mAutoLoginResult);
                isAutoLoginSuccessful = true;
            } else {
                isAutoLoginSuccessful = false;
            }
            return isAutoLoginSuccessful;
        }

        @Override
        protected void onPostExecute(Object isAutoLoginSuccessful) {
            // The Boolean returned by doInBackground comes back here typed as Object.
            if (!(Boolean) isAutoLoginSuccessful) {
                mLoginView.reset();
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A new instance starts unfinished, so onResume tracks its page view.
        mFinished = false;
    }

    /**
     * Asks MainActivity to finish with the status and marks this fragment finished so later
     * resumes skip tracking.
     */
    private void finish(int status) {
        ((MainActivity) getActivity()).finishFragment(status);
        mFinished = true;
    }

    /**
     * Forwards result data along with the status. Unlike finish(int), this overload leaves
     * mFinished unchanged.
     */
    private void finish(int status, Bundle data) {
        ((MainActivity) getActivity()).finishFragment(status, data);
    }

    private boolean isFinishing() {
        return mFinished;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle arguments) {
        // When getCachedView returns a view, the whole setup block below is skipped and the view
        // is returned as it was, with its listeners and visibility intact.
        View v = getCachedView(container);
        if (v == null) {
            v = inflater.inflate(R.layout.login, container, false);

            // Read first because both the copy toggle and setupGuestCheckOutBtnVisibility depend
            // on it.
            mIsGuestCheckOutEnabled = HMProperties.getBooleanProperty(getActivity(), getString(R.string.guest_checkout_enabled));

            mLoginView = (LoginView) v.findViewById(R.id.login_layout_login);
            mLoginView.setLoginButtonText(Texts.get(getContext(), "my.hm.log.in"));
            // The underline span covers the whole forgot-details text, from index 0 to its length.
            SpannableString content = new SpannableString(Texts.get(getContext(), "login.forgot.details.link.text"));
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            mLoginView.setForgotPasswordText(content);
            mLoginView.setLoginViewContainer(this);

            mCheckOutRegisterHeading = (TextView) v.findViewById(R.id.login_textview_new_customer_checkout_title);
            mRegisterButton = (TrueTypeTextView) v.findViewById(R.id.login_register_title);
            mCheckOutAsGuestButton = (TrueTypeTextView) v.findViewById(R.id.login_checkout_as_guest_title);
            mPaymentCardsViewForNormalCheckOut = (ImageView) v.findViewById(R.id.normal_checkout_payment_cards_image_view);
            mPaymentCardsViewForGuestCheckOut = (ImageView) v.findViewById(R.id.guest_checkout_payment_cards_image_view);
            mGuestCheckoutTitle = (TrueTypeTextView) v.findViewById(R.id.login_textview_guest_checkout_heading);
            mForgotPasswordContainer = v.findViewById(R.id.login_layout_forgot);

            // Runs only after the heading and register views have been looked up, since it sets
            // their text.
            toggleTitleAndRegisterCopyKeys(mIsGuestCheckOutEnabled);

            setTitle(v);

            // A stored username switches LoginView to known-user mode, which shows that name
            // together with a switch-user action.
            if (UserInfo.getUsername(mActivity) != null) {
                mKnownUserMode = true;
                setupKnownUserMode();
            }

            // When the second value of the cached login status is true, the guest button is hidden
            // here. For the checkout origin, setupGuestCheckOutBtnVisibility checks the same value
            // again.
            if (LoginUtils.getCachedLoginStatus().second) {
                mCheckOutAsGuestButton.setVisibility(View.GONE);
            }

            if (getArguments() != null) {
                // handleBack sends the user to the start page when this argument is true.
                mIsComingFrmThankYouPage = getArguments().getBoolean("isComingFromThankYouPage");
            }

            addInfoButton();

            // Sets mOrigin before onResume tracks the page view and before any conversion event,
            // since both read it.
            setupTrackingOrigin();
            setupGuestCheckOutBtnVisibility();

            // Started only after mLoginView is set up, because autoLogin clears its password on
            // the UI thread and onPostExecute may reset it.
            executeHMTask(new AutoLoginTask());

            // Tracks the click, hides the keyboard, and validates with the known-user and mailify
            // flags. Only a valid form records conversion step First and calls logIn.
            mLoginView.setLoginListener(v1 -> {
                trackClickEvents(LOGIN);
                mLoginView.hideVirtualKeyboard();
                if (mLoginView.validateForm(mKnownUserMode, isMailify())) {
                    trackLoginConversion(ConversionComponent.Step.First);
                    logIn();
                }
            });

            mRegisterButton.setOnClickListener(v12 -> {

                trackClickEvents(REGISTER);

                // mRegistrationUrl is filled by setupUrls further down, but it is read at click
                // time, so the later call still applies.
                String url = WebviewURLBuilder.buildWebviewUrl(mActivity, mRegistrationUrl, true);

                Bundle gotoArguments = new Bundle();
                gotoArguments.putString("com.hm.app.hmwebviewactivity.extra_url", url);
                gotoArguments.putString("com.hm.app.hmwebviewactivity.extra_title", Texts.get(mActivity, "register.new.user.page.title"));
                gotoArguments.putBoolean("com.hm.app.hmwebviewactivity.extra_landscape", true);

                Router.gotoLink(getString(R.string.router_link_webview), gotoArguments, mActivity);

            });

            // Fills the registration, guest and reset-password URLs that the click listeners read.
            setupUrls();
            setupRecoverPasswordLink(v);

            mCheckOutAsGuestButton.setOnClickListener(v13 -> {

                trackClickEvents(GUEST);

                String url = WebviewURLBuilder.buildWebviewUrl(mActivity, mGuestCheckOutRegistrationUrl, true);

                Bundle gotoArguments = new Bundle();
                gotoArguments.putString("com.hm.app.hmwebviewactivity.extra_url", url);
                gotoArguments.putString("com.hm.app.hmwebviewactivity.extra_title", Texts.get(mActivity, "guest.checkout.guestdetails.heading"));
                gotoArguments.putBoolean("com.hm.app.hmwebviewactivity.extra_landscape", true);

                Router.gotoLink(getString(R.string.router_link_webview), gotoArguments, mActivity);

            });
        }

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 is the one passed to ChangePasswordActivity in onChangePasswordRequired.
        if (requestCode == 3) {
            handleChangePasswordActivityResult(resultCode, data);
        }
    }

    /**
     * With guest checkout enabled, the register button reads as continue-as-customer under a
     * new-customer headline; otherwise it shows plain register copy.
     */
    private void toggleTitleAndRegisterCopyKeys(boolean isGuestCheckOutEnabled) {
        if (isGuestCheckOutEnabled) {
            mCheckOutRegisterHeading.setText(Texts.get(getContext(), "mobile.checkout.new.customer.headline"));
            mRegisterButton.setText(Texts.get(getContext(), "guest.checkout.continue.as.customer"));
        } else {
            mCheckOutRegisterHeading.setText(Texts.get(getContext(), "checkout.customer.register.heading"));
            mRegisterButton.setText(Texts.get(getContext(), "registration.customer.register"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A web view that reported success can finish the fragment here, and the isFinishing check
        // then skips tracking.
        checkResult();
        if (!isFinishing()) {
            mInfoButtonClicked = false;
            trackPageView();
        }
    }

    private void checkResult() {
        // Only RESULT_OK with a result state equal to "success" finishes with status 2. Any other
        // state leaves the screen open.
        if (((MainActivity) mActivity).getLastFragmentResult() == Activity.RESULT_OK) {
            Bundle args = ((MainActivity) mActivity).getLastFragmentArgs();
            if (args != null) {
                String result = args.getString("com.hm.app.hmwebviewactivity.extra_result_state");
                if (result != null && "success".equals(result)) {
                    finish(2);
                }
            }
        }
    }

    /**
     * Returns false without any request when no remember-me key is stored. Otherwise it clears the
     * password field and shows a spinner on the UI thread, then posts the key and bag id
     * synchronously. Only a full success updates user info, spotlight message, club card, bag and
     * tracking before returning true. The spinner is dismissed on both the normal and the
     * exception path.
     */
    private boolean autoLogin() {
        boolean autoLoginSuccess = false;
        String rememberMeKey = UserInfo.getRememberMeKey(mActivity);
        if (rememberMeKey != null) {
            runOnUiThread(() -> {
                mLoginView.clearPasswordText();
                LoadingSpinnerDialog.showLoadingSpinnerDialog(mActivity, Texts.get(mActivity, "general.loading"));
            });
            try {
                LoginParser parser = new LoginParser();
                String bagId = BagManager.getBagIdParameter(mActivity);
                // The bag id is appended with a leading "&" only when one exists; otherwise an
                // empty string fills that slot of the format resource.
                String params = getString(R.string.login_rememeberme_params, rememberMeKey, bagId != null ? "&" + bagId : "");
                int requestStatus = new HmRequest.Builder(mActivity).post(params).service(WebService.Service.REMEMBERME_LOGIN)
                        .parser(parser).create().execute().getStatus();
                HMError error = parser.getError();
                LoginResponse response = parser.getResponse();
                // Because of short-circuiting, the response is queried only after the status is OK
                // and the parser reported no error.
                if (requestStatus == HmRequest.STATUS_OK && error == null && response.isLoginSuccessful()) {
                    final boolean showToast = showToastUponSuccess();
                    // The count is read before the bag id from the response is stored, so it
                    // reflects the local bag. For example, 0 items plus a merge means restored,
                    // and 3 items plus a merge means merged.
                    int bagItemCount = BagManager.getNumProductsInBag(mActivity);
                    Bundle data = new Bundle();
                    if (response.wasBagMerged()) {
                        if (bagItemCount == 0) {
                            data.putBoolean(DATA_KEY_WAS_BAG_RESTORED, true);
                            if (showToast) {
                                showToast(Texts.get(mActivity, "bag.restored.toast", response.getMergedItemCount()));
                            }
                        } else {
                            data.putBoolean(DATA_KEY_WAS_BAG_MERGED, true);
                            if (showToast) {
                                showToast(Texts.get(mActivity, "bag.merged.list"));
                            }
                        }
                    }
                    DebugUtils.log("HMCOM-29724: message from rememberme: " + response.getSpotlightOfferMessage());
                    SpotlightMessageUtils.getInstance().setStartPageSpotlightMessage(mActivity, response.getSpotlightOfferMessage());
                    mAutoLoginResult = data;
                    LoginUtils.updateUserInfo(mActivity, response);
                    String loyaltyId = response.getLoyaltyId();
                    // An empty loyalty id is turned into null, so "" and a missing id are stored
                    // the same way.
                    loyaltyId = ((loyaltyId == null) || loyaltyId.length() == 0) ? null : loyaltyId;
                    ClubCardStorage.setClubCard(getActivity().getApplicationContext(), loyaltyId);
                    String bagIdFromResponse = response.getBagId();
                    // The bag id and count change only when the response carries a bag id;
                    // otherwise the local bag values stay.
                    if (bagIdFromResponse != null) {
                        BagManager.setBagId(mActivity, bagIdFromResponse);
                        BagManager.setBagTotalNumber(response.getBagCount());
                    }
                    trackSuccessfulAutoLogin(response);
                    autoLoginSuccess = true;
                }
                // Reached after both successful and unsuccessful responses. A NullPointerException
                // while dismissing in the exception path is ignored.
                LoadingSpinnerDialog.dismissProgressDialog();
            } catch (Exception e) {
                DebugUtils.error("Caught exception during login.", e);
                try {
                    LoadingSpinnerDialog.dismissProgressDialog();
                } catch (NullPointerException e1) {
                    // ignore
                }
            }
        }
        return autoLoginSuccess;
    }

    /**
     * Starts from the property URLs and replaces both only when both argument overrides exist. It
     * then swaps the token placeholder in each URL for the URL-encoded bag id, or for an empty
     * string when there is no bag, so a bag id of "a b" becomes "a+b".
     */
    private void setupUrls() {
        mRegistrationUrl = HMProperties.getProperty(mActivity, getString(R.string.property_webview_url_my_hm_register));
        mGuestCheckOutRegistrationUrl = HMProperties.getProperty(mActivity, getString(R.string.hmrest_app_webview_checkout_guest_register));
        Bundle args = getArguments();
        String extraRegistrationUrl = args.getString(EXTRA_REGISTRATION_URL);
        String extraGuestRegistrationUrl = args.getString(EXTRA_GUEST_REGISTRATION_URL);

        if (extraRegistrationUrl != null && extraGuestRegistrationUrl != null) {
            mRegistrationUrl = extraRegistrationUrl;
            mGuestCheckOutRegistrationUrl = extraGuestRegistrationUrl;
        }

        try {
            String bagId = BagManager.getBagId(mActivity);
            if (bagId == null) bagId = "";
            mRegistrationUrl = mRegistrationUrl.replace(getString(R.string.webview_url_param_value_token), URLEncoder.encode(bagId, "UTF-8"));
            mGuestCheckOutRegistrationUrl = mGuestCheckOutRegistrationUrl.replace(getString(R.string.webview_url_param_value_token), URLEncoder.encode(bagId, "UTF-8"));

        } catch (Exception e) {
            // ignore
        }

        mForgotPasswordUrl = HMProperties.getProperty(mActivity, getString(R.string.property_webview_url_my_hm_reset_password));
    }

    /**
     * The switch-user action clears stored user info, the bag id and the bag contents, opens a
     * fresh login link, and finishes this screen with RESULT_OK.
     */
    private void setupKnownUserMode() {
        mLoginView.setupKnownUserMode(UserInfo.getUsername(mActivity), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo.clear(mActivity);
                BagManager.setBagId(mActivity, null);
                BagManager.emptyBag(mActivity);
                Router.gotoLink(getContext().getString(R.string.router_link_login), mActivity);
                finish(Activity.RESULT_OK);
            }
        });
    }

    private void setTitle(View v) {
        TextView titleView = (TextView) v.findViewById(R.id.login_title_bar);
        // Chooses the known-user title key when mKnownUserMode is already set, otherwise the
        // generic log-in key, and upper-cases the text in the default locale.
        String titleCode = mKnownUserMode ? "login.page.title.known.user" : "my.hm.log.in";
        titleView.setText(Texts.get(mActivity, titleCode).toUpperCase(Locale.getDefault()));
    }

    /**
     * Places a help button in the action bar. A tap opens LoginInfoActivity at most once until
     * onResume, and the selected state is cleared after the configured delay.
     */
    private void addInfoButton() {
        final ImageButton button = new ImageButton(mActivity);
        button.setImageResource(R.drawable.general_menu_icon_help);
        button.setOnClickListener(v -> {
            if (!mInfoButtonClicked) {
                mInfoButtonClicked = true;
                startActivity(new Intent(mActivity, LoginInfoActivity.class));
                button.postDelayed(() -> button.setSelected(false), getResources().getInteger(R.integer.action_button_on_click_revert_delay));
            }
        });
        setActionBarButton(button);
    }

    /**
     * Uses the same web view route as register, but passes no title.
     */
    private void setupRecoverPasswordLink(View v) {
        View forgotPasswordButton = v.findViewById(R.id.login_layout_forgot);
        forgotPasswordButton.setOnClickListener(v1 -> {
            String url = WebviewURLBuilder.buildWebviewUrl(mActivity, mForgotPasswordUrl, true);

            Bundle gotoArguments = new Bundle();
            gotoArguments.putString("com.hm.app.hmwebviewactivity.extra_url", url);
            gotoArguments.putBoolean("com.hm.app.hmwebviewactivity.extra_landscape", true);

            Router.gotoLink(getString(R.string.router_link_webview), gotoArguments, mActivity);

        });
    }

    /**
     * The checkout origin with guest checkout enabled shows the guest button unless the cached
     * status's second value is true. For country "de", compared without case, it also shows the
     * payment card images, the guest title and the payment card layout. Register is shown for the
     * three known origins, and an unknown origin value changes nothing here.
     */
    private void setupGuestCheckOutBtnVisibility() {
        final Bundle arguments = getArguments();
        switch (arguments.getInt(EXTRA_LOGIN_ORIGIN, ORIGIN_CHECKOUT)) {
            case ORIGIN_CHECKOUT:
                if (mIsGuestCheckOutEnabled) {
                    if (LoginUtils.getCachedLoginStatus().second) {
                        mCheckOutAsGuestButton.setVisibility(View.GONE);
                    } else {
                        if (LocalizationFramework.getLocaleCountry(mActivity).equalsIgnoreCase("de")) {
                            mLoginView.showPaymentCardLayout();
                            mPaymentCardsViewForNormalCheckOut.setVisibility(View.VISIBLE);
                            mPaymentCardsViewForGuestCheckOut.setVisibility(View.VISIBLE);
                            mGuestCheckoutTitle.setVisibility(View.VISIBLE);
                        }
                        mCheckOutAsGuestButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    mCheckOutAsGuestButton.setVisibility(View.GONE);
                }

                mRegisterButton.setVisibility(View.VISIBLE);
                break;
            case ORIGIN_BAG:
                mRegisterButton.setVisibility(View.VISIBLE);
                mCheckOutAsGuestButton.setVisibility(View.GONE);
                break;
            case ORIGIN_MY_HM:
                mRegisterButton.setVisibility(View.VISIBLE);
                mCheckOutAsGuestButton.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Maps the origin argument to the tracking enum, falling back to Checkout for a missing key or
     * an unknown value.
     */
    private void setupTrackingOrigin() {
        LoginFragmentOrigin origin;
        switch (getArguments().getInt(EXTRA_LOGIN_ORIGIN, ORIGIN_CHECKOUT)) {
            case ORIGIN_CHECKOUT:
                origin = LoginFragmentOrigin.Checkout;
                break;
            case ORIGIN_BAG:
                origin = LoginFragmentOrigin.ShoppingBag;
                break;
            case ORIGIN_MY_HM:
                origin = LoginFragmentOrigin.MyHm;
                break;
            default:
                origin = LoginFragmentOrigin.Checkout;
                break;
        }
        mOrigin = origin;
    }

    /*
        Does nothing when the fragment has no view.
     */
    private void logIn() {
        View view = getView();
        if (view == null) return;

        // Kept in fields so a later password change can resend the same username and password.
        mUserName = mLoginView.getURLEncodedUsername(isKnownUser());
        mPassword = mLoginView.getURLEncodedPassword();
        mLoginTask = new LoginTask((MainActivity) mActivity, mLoginView, this, mUserName, mPassword);
        mLoginTask.execute();
    }

    /**
     * Re-logs in with the stored mUserName and mPassword plus the new password, and, like logIn,
     * does nothing without a view.
     */
    private void changePasswordAndLogIn(String newPassword) {
        View view = getView();
        if (view == null) return;

        mLoginTask = new LoginTask((MainActivity) mActivity, mLoginView, this, mUserName, mPassword, newPassword);
        mLoginTask.execute();
    }

    /**
     * In mailify mode it hides register and guest and shows the forgot container only on request.
     * Otherwise it reapplies the origin-based guest visibility and shows both register and forgot.
     */
    private void showContainers(boolean showForgotContainer) {
        if (mIsMailify) {
            mRegisterButton.setVisibility(View.GONE);
            mCheckOutAsGuestButton.setVisibility(View.GONE);
            if (!showForgotContainer) {
                mForgotPasswordContainer.setVisibility(View.GONE);
            } else {
                mForgotPasswordContainer.setVisibility(View.VISIBLE);
            }
        } else {
            setupGuestCheckOutBtnVisibility();
            mRegisterButton.setVisibility(View.VISIBLE);
            mForgotPasswordContainer.setVisibility(View.VISIBLE);
        }
    }

    private void showToast(String text) {
        // Posted to the UI thread because autoLogin calls this from AutoLoginTask's background
        // step.
        runOnUiThread(() -> Toast.makeText(mActivity, text, Toast.LENGTH_LONG).show());
    }

    /**
     * A null origin is tracked as an unknown page. Otherwise the page id is "Login : " joined with
     * the origin name, and the category maps Checkout, ShoppingBag and MyHm to their upper-case
     * labels.
     */
    private void trackPageView() {
        String category = null;
        if (mOrigin == null) {
            TealiumUtil.trackUnknown(this);
        } else {
            switch (mOrigin) {
                case Checkout:
                    category = "CHECKOUT";
                    break;
                case ShoppingBag:
                    category = "SHOPPING_BAG";
                    break;
                case MyHm:
                    category = "MY_HM";
                    break;
            }
            TealiumPageView pageView = new TealiumPageView();
            pageView.setPageId(TealiumPageView.addExtraStringToTrackingParameterContent("Login : ", mOrigin.toString()));
            pageView.setPageCategory(category);
            TealiumUtil.trackPageView(pageView);
        }
    }

    /**
     * Step First is sent when a valid form is submitted, and step Second from onSuccess and
     * onTempPassword.
     */
    private void trackLoginConversion(ConversionComponent.Step step) {
        LoginConversionEvent loginEvent = new LoginConversionEvent();
        loginEvent.setConversionStep(step);
        loginEvent.setOrigin(mOrigin);
        TealiumUtil.trackEvent(loginEvent);
    }

    private void trackSuccessfulAutoLogin(LoginResponse response) {
        LoginUtils.trackSuccessfulAutoLogin(mActivity, response);
        // Also attaches the login id to the e-sales tracking token.
        EsalesTrackTokenUtil.getInstance(mActivity).patchTokenWithCustomer(response.getLoginId());
    }

    public boolean getIsComingFromThankYouPage() {
        return mIsComingFrmThankYouPage;
    }

    @Override
    public void onSuccess(LoginResponse response) {
        // Marks the user as logged in and records the second conversion step. This callback itself
        // does not finish the fragment.
        LoginUtils.setAsLoggedIn(getContext(), response);
        trackLoginConversion(ConversionComponent.Step.Second);
    }

    @Override
    public void onFailure(LoginResponse response) {
        // Clears the change-password flag so the next attempt counts as a normal login, and shows
        // the forgot container again.
        mIsChangePassword = false;
        showContainers(true);
    }

    @Override
    public void onMailifyNeeded(LoginResponse response) {
        // Mailify mode hides the forgot container along with register and guest, provided
        // mIsMailify is already true.
        showContainers(false);
    }

    @Override
    public void onTempPassword(LoginResponse response) {
        trackLoginConversion(ConversionComponent.Step.Second);
    }

    @Override
    public boolean showToastUponSuccess() {
        // When the argument is missing it defaults to false, so toasts are shown.
        return !getArguments().getBoolean(EXTRA_DONT_SHOW_MERGE_TOAST, false);
    }

    @Override
    public boolean isMailify() {
        return mIsMailify;
    }

    @Override
    public boolean isChangePassword() {
        return mIsChangePassword;
    }

    @Override
    public void setIsMailify(boolean isMailify) {
        mIsMailify = isMailify;
    }

    @Override
    public boolean isKnownUser() {
        return mKnownUserMode;
    }

    @Override
    public String getOriginalUsername() {
        return mOriginalUsername;
    }

    @Override
    public void setOriginalUser(String originalUsername) {
        this.mOriginalUsername = originalUsername;
    }

    @Override
    public void onChangePasswordRequired() {
        // The result returns through onActivityResult, which matches request code 3.
        ChangePasswordActivity.startActivityForResult(getContext(), this, 3);
    }

    @Override
    public void scrollToTop() {
        // Needs the fragment's view, since it looks up the scroll view through getView.
        getView().findViewById(R.id.login_scrollview).scrollTo(0, 0);
    }

    @Override
    public void onDestroyView() {
        // Caches the view so the next onCreateView returns it and skips setup, and cancels any
        // running LoginTask.
        cacheView();
        super.onDestroyView();
        if (mLoginTask != null) {
            mLoginTask.cancel(true);
        }
    }

    private void trackClickEvents(String customerType) {
        // The event category is always CHECKOUT, while the customer type supplies both the label
        // and the customer_type value.
        Tealium.Event.LOGIN
                .withParam("event_category", CHECKOUT)
                .withParam("event_id", CUSTOMER_ACTION)
                .withParam("event_label", customerType)
                .withParam("customer_type", customerType)
                .track();
    }


    @Override
    protected boolean handleBack() {
        // Coming from the thank-you page, back opens the start link and reports the event as
        // handled.
        if (mIsComingFrmThankYouPage) {
            Router.gotoLink(getString(R.string.router_link_start), this.mActivity);
            return true;
        }
        return super.handleBack();
    }

    private void handleChangePasswordActivityResult(int resultCode, Intent intent) {
        // Only an OK result with extras triggers the re-login. The change-password flag is set
        // before the new LoginTask starts, so isChangePassword reports true while it runs.
        if (resultCode == Activity.RESULT_OK && intent != null && intent.getExtras() != null) {
            mIsChangePassword = true;
            String newPassword = intent.getExtras().getString("extra_new_password");
            changePasswordAndLogIn(newPassword);
        }
    }
}
