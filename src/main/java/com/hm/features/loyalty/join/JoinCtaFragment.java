/*
 * Screen that offers to log in or to join the loyalty club. When the view is created it switches
 * to known-user mode if a username is stored, wires the login form and the forgot-password and
 * join buttons, and then uses the arguments to open the club at once, hide the new-customer text
 * or show the login form. Logging in runs a LoginTask that reports back through the Loginable
 * callbacks, and a success opens the club. A required password change goes through
 * ChangePasswordActivity and then a second login with the saved credentials. On resume, a success
 * reported by the join web view opens the club and finishes this fragment.
 */
package com.hm.features.loyalty.join;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMFragment;
import com.hm.app.HMProperties;
import com.hm.app.MainActivity;
import com.hm.features.loyalty.LoyaltyBanner;
import com.hm.features.store.bag.data.BagManager;
import com.hm.login.ChangePasswordActivity;
import com.hm.login.LoginResponse;
import com.hm.login.LoginTask;
import com.hm.login.LoginUtils;
import com.hm.login.LoginView;
import com.hm.login.UserInfo;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.components.LoginFragmentOrigin;
import com.hm.metrics.telium.components.conversion.ConversionComponent;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.events.conversion.LoginConversionEvent;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.navigation.Router;
import com.hm.text.Texts;
import com.hm.utils.WebviewURLBuilder;

/**
 * Fragment for login and join to loyalty club cta page.
 */
public class JoinCtaFragment extends HMFragment implements LoginTask.Loginable,
    LoginView.LoginViewContainer, TealiumPage {

  /**
   * Argument key for whether the user is already logged in; onCreateView reads it with false as
   * the default.
   */
  public static final String EXTRA_LOGGED_IN =
      "joinctafragment_extra_is_logged_in";
  public static final String EXTRA_LOYALTY_MEMBER =
      "joinctafragment_extra_is_loyalty_member";
  /**
   * Argument key that checkResult reads to decide whether the router origin is passed on when the
   * club opens after joining.
   */
  public static final String EXTRA_ROUTER_ORIGIN_ACTION_BAR =
      "joinctafragment_extra_origin_action_bar";
  private View mJoinPanel;
  private View mNewCustomerText;
  private String mJoinClubUrl;
  private String mForgotPasswordUrl;
  private LoginView mLoginView;
  private View mLoginContainer;
  private LoginTask mLoginTask;

  /**
   * Kept from the last login attempt so changePasswordAndLogIn can send the same username and
   * password together with the new password.
   */
  private String mUserName;
  private String mPassword;

  /**
   * Set by finish and read in onResume, so a fragment that has already finished does not report a
   * page view.
   */
  private boolean mFinished = false;
  /**
   * True when a username was stored at view creation; it is passed to form validation and to
   * username encoding.
   */
  private boolean mKnownUserMode = false;
  private boolean mIsMailify = false;
  /**
   * Set only when a changed password comes back, cleared on a failed login, and exposed through
   * isChangePassword.
   */
  private boolean mIsChangePassword = false;
  private String mOriginalUsername;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mFinished = false;
  }

  private void finish(int resultCode) {
    ((MainActivity) getActivity()).finishFragment(resultCode);
    mFinished = true;
  }

  private boolean isFinishing() {
    return mFinished;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    clearActionBarButtons();
    // When a view cached by an earlier onDestroyView is reused, all of the setup below is skipped
    // and the listeners and visibility set the first time stay as they were.
    View rootView = getCachedView(container);
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.loyalty_join_cta, container, false);

      mLoginContainer = rootView.findViewById(R.id.loyalty_join_cta_login_container);
      mLoginView = (LoginView) rootView.findViewById(R.id.login_layout_login);

      mLoginView.setForgotDetailsViewVisibility();
      mLoginView.setLoginButtonText(Texts.get(getContext(), "club.join.loginbutton.title"));
      mLoginView.setLoginViewContainer(this);
      mLoginView.setLoginListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          mLoginView.hideVirtualKeyboard();
          // Conversion step one is tracked only for a form that passes validation, just before the
          // login task starts.
          if (mLoginView.validateForm(mKnownUserMode, isMailify())) {
            trackLoginConversion(ConversionComponent.Step.First);
            logIn();
          }
        }
      });

      mJoinPanel = rootView.findViewById(R.id.join_panel);
      mNewCustomerText = rootView.findViewById(R.id.loyalty_join_cta_newcustomer_text);

      final TextView titleBarText =
          (TextView) rootView.findViewById(R.id.loyalty_join_cta_title_bar);
      titleBarText.setText(Texts.get(mActivity.getApplicationContext(),
          "mysite.loyaltyclub.join.club.heading"));

      // Known-user mode depends on a stored username, not on the logged-in argument.
      if (UserInfo.getUsername(mActivity) != null) {
        mKnownUserMode = true;
        setupKnownUserMode();
      }

      setupUrls();
      setupRecoverPasswordButton(rootView);
      setupJoinNowButton(rootView);
      setupLoyaltyBanner(rootView);

      boolean isUserLoggedIn = getArguments().getBoolean(EXTRA_LOGGED_IN, false);
      boolean isUserLoyaltyMember = getArguments().getBoolean(EXTRA_LOYALTY_MEMBER, false);
      // Both flags default to false, and that case shows the login form.
      setupLoginDependentViews(isUserLoggedIn, isUserLoyaltyMember);

    }

    return rootView;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 3 is the request code that onChangePasswordRequired passes to ChangePasswordActivity, so the
    // two values must match.
    if (requestCode == 3) {
      handleChangePasswordActivityResult(resultCode, data);
    }
  }

  private void setupLoyaltyBanner(View rootView) {
    LoyaltyBanner loyaltyBanner = (LoyaltyBanner) rootView.findViewById(R.id.loyalty_banner);
    loyaltyBanner.showJoinMessage(getActivity());
  }

  private void gotoLoyalty() {
    // The router origin stored under this key is passed on to the club screen; if it is absent,
    // UNKNOWN is sent instead.
    Router.Origin origin = (Router.Origin) getArguments()
        .getSerializable("com.hm.navigation.router.origin");
    if (origin == null) {
      origin = Router.Origin.UNKNOWN;
    }

    Bundle args = new Bundle();
    args.putSerializable("com.hm.navigation.router.origin", origin);

    Router.gotoLink(getString(R.string.router_link_loyalty), args, getActivity());

  }

  /**
   * @param isUserLoggedIn if user is logged in
   * @param isUserLoyaltyMember if user is loyalty member
   */
  private void setupLoginDependentViews(boolean isUserLoggedIn, boolean isUserLoyaltyMember) {
    if (isUserLoggedIn) {
      if (isUserLoyaltyMember) {
        // A logged-in member has nothing to do here: the club opens and this fragment finishes
        // with result code 2 while its view is still being created.
        gotoLoyalty();
        finish(2);
      } else {
        mNewCustomerText.setVisibility(View.GONE);
      }
    } else {
      mLoginContainer.setVisibility(View.VISIBLE);
      mLoginView.reset();
    }
  }

  @Override
  public void onDestroyView() {
    // The view is cached before the parent tears it down, and a login task that is still held is
    // cancelled with interruption allowed.
    cacheView();
    super.onDestroyView();
    if (mLoginTask != null) {
      mLoginTask.cancel(true);
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // This check runs before tracking, so a successful join finishes the fragment and the page
    // view is not reported.
    checkResult();

    if (!isFinishing()) {
      trackPageView();
    }
  }

  /**
   * When the join webview reported success, continues to the club area and finishes this
   * fragment.
   */
  private void checkResult() {
    // Reads the result that MainActivity kept from the fragment that finished most recently.
    int result = ((MainActivity) mActivity).getLastFragmentResult();

    if (result == Activity.RESULT_OK) {
      Bundle args = ((MainActivity) mActivity).getLastFragmentArgs();
      String resultState = args.getString("com.hm.app.hmwebviewactivity.extra_result_state");

      // Only RESULT_OK together with the result state "success" counts; any other state leaves
      // this screen open.
      if (resultState != null && "success".equals(resultState)) {
        // we successfully joined club

        boolean fromActionBar =
            getArguments().getBoolean(JoinCtaFragment.EXTRA_ROUTER_ORIGIN_ACTION_BAR);

        // When the screen was opened from the action bar, gotoLoyalty passes the stored router
        // origin to the club; otherwise the club link opens without arguments.
        if (fromActionBar) {
          gotoLoyalty();

        } else {

          Router.gotoLink(getString(R.string.router_link_loyalty), getActivity());
        }

        finish(2);
      }
    }
  }

  private void setupUrls() {
    // Both URLs come from app properties keyed by string resources, are read once per view setup,
    // and are used later by the two button listeners.
    mJoinClubUrl = HMProperties.getProperty(getActivity().getApplicationContext(),
        getString(R.string.property_club_webview_url_signup));
    mForgotPasswordUrl = HMProperties.getProperty(mActivity.getApplicationContext(),
        getString(R.string.property_webview_url_my_hm_reset_password));
  }

  private void setupRecoverPasswordButton(View rootView) {
    rootView.findViewById(R.id.loyalty_join_cta_layout_forgot).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Both web view buttons pass true as the third argument to the URL builder and also
            // set the landscape extra.
            String url =
                WebviewURLBuilder.buildWebviewUrl(mActivity, mForgotPasswordUrl, true);

            Bundle bundle = new Bundle();
            bundle.putString("com.hm.app.hmwebviewactivity.extra_url", url);
            bundle.putBoolean("com.hm.app.hmwebviewactivity.extra_landscape", true);

            Router.gotoLink(getString(R.string.router_link_webview), bundle, mActivity);
          }
        });
  }

  private void setupJoinNowButton(View rootView) {
    View joinNowButton = rootView.findViewById(R.id.loyalty_join_cta_button_join);

    joinNowButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        String url =
            WebviewURLBuilder.buildWebviewUrl(mActivity, mJoinClubUrl, true);

        Bundle args = new Bundle();
        args.putString("com.hm.app.hmwebviewactivity.extra_url", url);
        args.putBoolean("com.hm.app.hmwebviewactivity.extra_landscape", true);

        Router.gotoLink(getString(R.string.router_link_webview), args, mActivity);
      }
    });
  }

  private void setupKnownUserMode() {
    mLoginView.setupKnownUserMode(UserInfo.getUsername(mActivity), new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Clears the stored user info and bag id and empties the bag, then routes to the login
        // screen and finishes with RESULT_OK.
        UserInfo.clear(mActivity);
        BagManager.setBagId(mActivity, null);
        BagManager.emptyBag(mActivity);

        Router.gotoLink(JoinCtaFragment.this.getContext().getString(
            R.string.router_link_login), mActivity);

        finish(Activity.RESULT_OK);
      }
    });
  }

  private void logIn() {
    // Once the view is gone the form cannot be read, so no task is started.
    if (getView() == null) {
      return;
    }

    // The username encoding depends on known-user mode, and both values are saved in case
    // changePasswordAndLogIn needs them later.
    mUserName = mLoginView.getURLEncodedUsername(isKnownUser());
    mPassword = mLoginView.getURLEncodedPassword();
    mLoginTask = new LoginTask((MainActivity) mActivity, mLoginView, this,
        mUserName, mPassword);

    mLoginTask.execute();
  }

  private void changePasswordAndLogIn(String newPassword) {
    if (getView() == null) {
      return;
    }

    // Sends the same credentials as the last attempt, plus the new password returned by
    // ChangePasswordActivity.
    mLoginTask = new LoginTask((MainActivity) mActivity, mLoginView, this,
        mUserName, mPassword, newPassword);

    mLoginTask.execute();
  }

  private void trackPageView() {
    TealiumPageView pageView = new TealiumPageView();
    pageView.setPageCategory("MY_HM");
    pageView.setPageId("Customer Loyalty Club");
    TealiumUtil.trackPageView(pageView);
  }

  private void trackLoginConversion(ConversionComponent.Step step) {
    LoginConversionEvent loginConversionEvent = new LoginConversionEvent();
    loginConversionEvent.setOrigin(LoginFragmentOrigin.JoinHMClub);
    loginConversionEvent.setConversionStep(step);

    TealiumUtil.trackEvent(loginConversionEvent);
  }

  @Override
  public void onSuccess(LoginResponse response) {
    LoginUtils.setAsLoggedIn(getContext(), response);
    // Step two is tracked after the user is marked as logged in, and then the club opens; this
    // method does not finish the fragment.
    trackLoginConversion(ConversionComponent.Step.Second);
    gotoLoyalty();
  }

  @Override
  public void onFailure(LoginResponse response) {
    // Resets the flag so isChangePassword reports false for the next attempt.
    mIsChangePassword = false;
  }

  @Override
  public void onMailifyNeeded(LoginResponse response) {
    // Hides the join panel when the login response asks for mailify.
    mJoinPanel.setVisibility(View.GONE);
  }

  @Override
  public void onTempPassword(LoginResponse response) {
    // A temporary password is tracked as conversion step two, the same as a full success.
    trackLoginConversion(ConversionComponent.Step.Second);
  }

  @Override
  public boolean showToastUponSuccess() {
    // The toast is shown unless the arguments set "dont show merge toast" to true; if the key is
    // absent the result is true.
    return !(getArguments().getBoolean("dont show merge toast", false));
  }

  @Override
  public void scrollToTop() {
    // Not needed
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
  public void setOriginalUser(String username) {
    mOriginalUsername = username;
  }

  @Override
  public void onChangePasswordRequired() {
    ChangePasswordActivity.startActivityForResult(getContext(), this, 3);
  }

  private void handleChangePasswordActivityResult(int resultCode, Intent data) {
    // Only a RESULT_OK that carries extras retries the login; a cancelled or empty result changes
    // nothing.
    if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
      mIsChangePassword = true;
      String newPassword = data.getExtras().getString("extra_new_password");
      changePasswordAndLogIn(newPassword);
    }
  }
}
