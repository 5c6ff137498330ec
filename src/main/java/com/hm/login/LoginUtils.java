package com.hm.login;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Visitor;
import com.hm.R;
import com.hm.app.HMError;
import com.hm.app.HMProperties;
import com.hm.app.HMWarning;
import com.hm.features.loyalty.ClubCardStorage;
import com.hm.features.loyalty.activevoucher.ActiveVoucherUtil;
import com.hm.features.myhm.userprofile.UserProfileJSONParser;
import com.hm.features.store.bag.data.BagManager;
import com.hm.metrics.telium.CartReactivationUtil;
import com.hm.metrics.telium.Tealium;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.events.simpleevent.AutoRegistrationEvent;
import com.hm.metrics.telium.trackables.events.simpleevent.RegistrationEvent;
import com.hm.scom.HmRequest;
import com.hm.scom.HmResponse;
import com.hm.scom.WebService;
import com.hm.utils.DebugUtils;
import com.hm.utils.SpotlightMessageUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility class dealing with the user's log in state and global user preferences.
 */
public class LoginUtils {

    private static LoginUtils sInstance;

    private static Pair<Boolean, Boolean> sCachedLoginStatus;

    private static Pair<Boolean, Boolean> sMockResponse;

    private static final String ADOBE_CAMPAIGN_ID = "AdobeCampaignID";

    /**
     * Writes the login response to the UserInfo object.
     * @param context
     * @param lr
     */
    public static void setAsLoggedIn(Context context, LoginResponse lr) {
        // A null or unsuccessful response leaves all stored state untouched.
        if (lr == null || !lr.isLoginSuccessful()) {
            return;
        }

        String bagId = lr.getBagId();
        // Without a bag id from the server, the locally stored bag id and count are left
        // unchanged.
        if (bagId != null) {
            BagManager.setBagId(context, bagId);
            BagManager.setBagTotalNumber(lr.getBagCount());
        }

        updateUserInfo(context, lr);

        String loyaltyId = lr.getLoyaltyId();
        // An empty loyalty id is stored as null, so ClubCardStorage sees a single "no card" value.
        loyaltyId = (loyaltyId == null || loyaltyId.length() == 0) ? null : loyaltyId;
        ClubCardStorage.setClubCard(context, loyaltyId);
        UserInfo.setRememberMe(context, lr.getRemembermeKey());
    }

    /**
     * Get instance of this class.
     * @return instance of this class.
     */
    public static LoginUtils getInstance() {
        // The lazy creation is not synchronized, so concurrent first calls can each create an
        // instance.
        if (sInstance == null) {
            sInstance = new LoginUtils();
        }
        return sInstance;
    }

    /**
     * Make log out request to server, and handle the local persisted data.
     * Local data is cleared regardless of the result from server.
     * @param context The activity context
     * @return true if the server, and the app, agree that the user is logged out.
     */
    public static boolean logOut(Context context) {

        if (sMockResponse != null) {
            // A mock pair is read as (isLoggedIn, halfLoggedIn), so logging out succeeds exactly
            // when the mock says the user is not logged in. No request is sent and no local data
            // is cleared in that case.
            return !sMockResponse.first;
        }

        LoginParser parser = new LoginParser();
        HmRequest request = new HmRequest.Builder(context)
                .get()
                .service(WebService.Service.LOGOUT)
                .parser(parser)
                .create();
        final HmResponse response = request.execute();

        // Local user, bag and session data is cleared before the server result is inspected, so
        // the device ends up logged out even when the request fails.
        UserInfo.clear(context);
        BagManager.setBagId(context, null);
        BagManager.emptyBag(context);

        // A failed response short-circuits before the parser result is read, so the parser
        // response is only consulted after a successful request.
        boolean isLoggedOut = response.isSuccess() && parser.getResponse().isLogoutSuccessful();
        // The cache keeps "logged in" only when the server did not confirm the logout. The
        // half-logged-in flag is always reset here.
        LoginUtils.setCachedLoginStatus(!isLoggedOut, false);

        ClubCardStorage.clearClubCard(context);

        ActiveVoucherUtil.clearActiveVoucher();

        if (isLoggedOut) {
            Tealium.Event.LOGOUT
                .withParam("event_id", "Logout")
                .withParam("event_category", "LOGOUT")
                .track();

            DebugUtils.log("HMCOM-29724: message from logout: " + parser.getResponse().getSpotlightOfferMessage());

            //Update HM+ spotlight for start page
            SpotlightMessageUtils.getInstance().setStartPageSpotlightMessage(context, parser.getResponse().getSpotlightOfferMessage());
        }

        return isLoggedOut;
    }

    /**
     * Logout a user from the server.
     * @param context The activity context
     * @return true if the server logged out the user.
     */
    public static boolean logOutFromServer(Context context) {
        // Unlike logOut, this leaves all local user, bag and club card data and the cached status
        // untouched, and it ignores the mock.
        boolean logOutFromServer = false;

        LoginParser parser = new LoginParser();
        HmRequest request = new HmRequest.Builder(context)
                .get()
                .service(WebService.Service.LOGOUT)
                .parser(parser)
                .create();
        final HmResponse response = request.execute();

        if (response.isSuccess() && parser.getResponse().isLogoutSuccessful()) {
            logOutFromServer = true;
        }
        return logOutFromServer;
    }

    /**
     * Check if the user is logged in by calling the server.
     * This call is blocking and should not be called on the main thread.
     * @param context The activity context
     * @return Pair (isLoggedIn, isGuestLoggedIn). isLoggedIn is true if the user is logged in.
     * isGuestLoggedIn is true if the user is half-logged in to mailify.
     */
    public static Pair<Boolean, Boolean> checkIsLoggedIn(Context context) {
        // While a mock is set, the server is never called and the cache is not updated.
        if (sMockResponse != null) {
            return sMockResponse;
        }

        LoginStatusParser parser = new LoginStatusParser();
        final HmRequest request = createLoginStateCheckRequest(context, parser);

        HmResponse response = request.execute();
        return handleLoginResponse(context, parser, response);
    }

    /**
     * Checks if the user is logged in by calling the server asynchron.
     * @param context The activity context.
     * @param callback The callback to call with the result.
     */
    public static void checkIsLoggedIn(final Context context, final LoginStateCallback callback) {
        final LoginStatusParser parser = new LoginStatusParser();
        final HmRequest request = createLoginStateCheckRequest(context, parser);
        // The callback runs from the request's enqueue completion. handleLoginResponse updates the
        // cache and stored user data before the callback is invoked.
        request.enqueue(response -> {
            Pair<Boolean, Boolean> isLoggedIn = handleLoginResponse(context, parser, response);
            // A null callback is allowed, and the check still updates the cached state.
            if (callback != null) {
                callback.onLoginStateCheckCompleted(isLoggedIn.first, isLoggedIn.second);
            }
        });
    }

    private static HmRequest createLoginStateCheckRequest(Context context, LoginStatusParser parser) {
        return new HmRequest.Builder(context)
                .get()
                .service(WebService.Service.LOGIN_STATE)
                .parser(parser)
                .create();
    }

    private static Pair<Boolean, Boolean> handleLoginResponse(Context context, LoginStatusParser parser, HmResponse response) {
        HMError error = response.getHMError();
        boolean isLoggedIn;
        boolean isHalfLoggedIn;

        // Error codes 2003 and 2004 clear the stored user and bag but keep the club card, unlike
        // logOut, which also clears the card.
        if (error != null && (error.getCode() == HMError.ONLINE_STORE_CLOSED
                || error.getCode() == HMError.ONLINE_STORE_PARTIALLY_CLOSED)) {
            UserInfo.clearWithOutClubCard(context);
            BagManager.setBagId(context, null);
            BagManager.emptyBag(context);
        }

        // Both flags fall back to false on any failed response, so a network error is cached as
        // logged out.
        isLoggedIn = response.isSuccess() && parser.isLoggedIn();
        isHalfLoggedIn = response.isSuccess() && parser.mIsGuestLoggedIn();

        // Login state being cached
        setCachedLoginStatus(isLoggedIn, isHalfLoggedIn);

        // The login id is kept only for a full login. It is cleared when the user is logged out
        // and also when only half logged in.
        if (!isLoggedIn || isHalfLoggedIn) {
            UserInfo.clearLoginId(context);
        }
        return new Pair<>(isLoggedIn, isHalfLoggedIn);
    }

    /**
     * Get cached login status.
     * @return Pair (isLoggedIn, halfLoggedInStatus). isLoggedIn is true if the user is logged in.
     * halfLoggedInStatus true if user is half-logged in to mailify,and full login is required
     * Always returns Pair (false, false) if no cached status exists.
     */
    public static Pair<Boolean, Boolean> getCachedLoginStatus() {
        // The mock takes precedence over any real cached status until resetMockResponse is called.
        if (sMockResponse != null) {
            return sMockResponse;
        }

        if (sCachedLoginStatus == null) {
            // A fresh pair is returned on each call when nothing is cached. The cached pair itself
            // is returned otherwise, and it is replaced rather than mutated by
            // setCachedLoginStatus.
            return new Pair<>(false, false);
        }
        return sCachedLoginStatus;
    }

    /**
     * Caches the login status.
     * @param isLoggedIn logged in status.
     * @param halfLoggedIn halfLoggedInStatus. true if user is half-logged in to mailify,and full login is required.
     */
    public static void setCachedLoginStatus(boolean isLoggedIn, boolean halfLoggedIn) {
        sCachedLoginStatus = new Pair<>(isLoggedIn, halfLoggedIn);
    }

    /**
     * Mock the login status of the app for testing purpose.
     * @param isLoggedIn logged in status.
     * @param halfLoggedIn halfLoggedInStatus. true if user is half-logged in to mailify,and full login is required.
     */
    public static void setMockResponse(boolean isLoggedIn, boolean halfLoggedIn) {
        sMockResponse = new Pair<>(isLoggedIn, halfLoggedIn);
    }

    public static void resetMockResponse() {
        sMockResponse = null;
    }

    /**
     * Checks the user's log in status and loyalty member status.
     * @param context The activity context
     * @param callbackObject the instance that will receive the response.
     */
    public static void checkLoginStatus(Context context, LoginStatusListener callbackObject) {
        new LoginStatusTask(context, callbackObject).execute();
    }

    /**
     * Updates global user info with logged in user info.
     * @param context
     * @param lr
     */
    public static void updateUserInfo(Context context, LoginResponse lr) {
        UserInfo.setUserGreeting(context, lr.getGreeting());
        UserInfo.setUsername(context, lr.getUsername());
        UserInfo.setNbrLoyaltyPoints(context, String.valueOf(lr.getPointsBalance()));
        UserInfo.setIsLoyaltyMember(context, lr.isLoyaltyMember());


        UserInfo.setLoginId(context, lr.getLoginId());
        UserInfo.setEmailDoubleOptInConfirmationRequired(context, lr.isEmailDoubleOptInConfirmationRequired());
        UserInfo.setClubDoubleOptInRequired(context, lr.isClubDoubleOptInRequired());
        UserInfo.setFashionNewsDoubleOptInRequired(context, lr.isFashionNewsDoubleOptInRequired());
        UserInfo.setLoyaltyPointsExpiring(context, lr.getPointsExpiring());
        UserInfo.setLoyaltyPointsExpiringDate(context, lr.getPointsExpiringDate());
    }

    /**
     * Track successful log in event for Adobe analytic.
     * In addition, update the visitor ID for Adobe Campaign.
     * @param context
     * @param loginResponse
     */
    public static void trackSuccessfulLogin(Context context, LoginResponse loginResponse) {
        RegistrationEvent registrationEvent = new RegistrationEvent(context);
        registrationEvent.setLoginResponse(loginResponse);

        TealiumUtil.trackEvent(registrationEvent);
        // Unlike trackSuccessfulAutoLogin, a manual login also records the "club" state with the
        // membership status.
        Analytics.trackState("club", registrationEvent.getAdobeAnalyticsMetrics(loginResponse.getLoyaltyClubMembershipStatus()));
        Analytics.trackAction(registrationEvent.getEventType(), registrationEvent.getTrackingParameters());

        // The visitor identifier is synced only when a BP id is present, under the AdobeCampaignID
        // key.
        if (loginResponse.hasBpId()) {
            Map<String, String> params = new HashMap<>();
            params.put(ADOBE_CAMPAIGN_ID, loginResponse.getBpId());
            Visitor.syncIdentifiers(params);
        }

        if (CartReactivationUtil.isCartReactivated(loginResponse)) {
            CartReactivationUtil.trackCartReactivation(context);
        }
    }

    /**
     * Track successful auto log in event for Adobe analytic.
     * In addition, update the visitor ID for Adobe Campaign.
     * @param context
     * @param loginResponse
     */
    public static void trackSuccessfulAutoLogin(Context context, LoginResponse loginResponse) {
        AutoRegistrationEvent registrationEvent = new AutoRegistrationEvent(context);
        registrationEvent.setLoginResponse(loginResponse);
        TealiumUtil.trackEvent(registrationEvent);

        Analytics.trackAction(registrationEvent.getEventType(), registrationEvent.getTrackingParameters());

        if (loginResponse.hasBpId()) {
            Map<String, String> params = new HashMap<>();
            params.put(ADOBE_CAMPAIGN_ID, loginResponse.getBpId());
            Visitor.syncIdentifiers(params);
        }

        if (CartReactivationUtil.isCartReactivated(loginResponse)) {
            CartReactivationUtil.trackCartReactivation(context);
        }
    }

    /**
     * Check if feature mailify is on or off
     *
     * @param context
     * @return true if mailify is on, false is off
     */
    public static boolean isMailifyOn(Context context) {

        String isMailifyFlagOn = HMProperties.getProperty(context,
                context.getString(R.string.property_goe_transition_mailify_username_enabled));
        // A missing property means the feature is off. Any value other than a case-insensitive
        // "true" also means off.
        return isMailifyFlagOn != null ? Boolean.valueOf(isMailifyFlagOn) : false;
    }

    /**
     * Log in the user in the background if user had remembered login information.
     * After auto log in successful, user's login info is stored in UserInfo.
     */
    public void autoLogin(Context context, AutoLoginListener callbackObject) {
        String rememberMeToken = UserInfo.getRememberMeKey(context);

        // Without a stored remember-me key no task starts, so the listener is never called.
        if (rememberMeToken != null) {
            new AutoLoginTask(context, rememberMeToken, callbackObject).execute();
        }
    }

    private static class AutoLoginTask extends AsyncTask<Void, Void, Object> {
        private final String mRememberMeToken;
        private AutoLoginListener mAutoLoginListener;
        private Context mContext;

        private AutoLoginTask(Context context, String rememberToken, AutoLoginListener callbackObject) {
            mRememberMeToken = rememberToken;
            mAutoLoginListener = callbackObject;
            mContext = context;
        }

        @Override
        protected Object doInBackground(Void... voids) {
            LoginResult loginResult = new LoginResult();

            String bagId = BagManager.getBagIdParameter(mContext);
            // When a bag id parameter exists, it is appended with a leading "&" so it can join the
            // remember-me parameter string. Otherwise an empty string fills that slot.
            String extraParam = bagId != null ? "&" + bagId : "";
            String params = mContext.getString(R.string.login_rememeberme_params, mRememberMeToken, extraParam);

            final LoginParser lparser = new LoginParser();

            HmRequest request = new HmRequest.Builder(mContext)
                    .post(params)
                    .service(WebService.Service.REMEMBERME_LOGIN)
                    .parser(lparser)
                    .create();
            final HmResponse lresponse = request.execute();

            HMError error = lresponse.getHMError();
            loginResult.httpStatus = lresponse.getStatus();
            LoginResponse lr = lparser.getResponse();

            // The spotlight message and auto-login tracking are handled before the profile
            // request, so they still happen if the profile call fails or times out.
            if (lresponse.isSuccess() && lr.isLoginSuccessful()) {

                //Update HM+ spotlight for start page
                SpotlightMessageUtils.getInstance().setStartPageSpotlightMessage(mContext, lparser.getResponse().getSpotlightOfferMessage());

                LoginUtils.trackSuccessfulAutoLogin(mContext, lr);

                final UserProfileJSONParser pparser = new UserProfileJSONParser();
                HmRequest profileRequest = new HmRequest.Builder(mContext)
                        .get()
                        .timeout(2000)
                        .service(WebService.Service.MY_PROFILE)
                        .parser(pparser)
                        .create();
                final HmResponse presponse = profileRequest.execute();
                if (presponse.isSuccess()) {

                    CustomerInfo customerInformation = pparser.getCustomerInfo();
                    lr.setIsLoyaltyMember(customerInformation.isLoyaltyClubMember());
                    // An empty balance keeps the balance from the login response. A non-numeric
                    // balance makes parseInt throw inside doInBackground.
                    if (!TextUtils.isEmpty(customerInformation.getPointsBalance())) {
                        lr.setPointsBalance(Integer.parseInt(customerInformation.getPointsBalance()));
                    }

                    loginResult.loyaltyClubMembershipPending = customerInformation.isPendingLoyaltyClubMember();
                    loginResult.isLoyaltyMember = customerInformation.isLoyaltyClubMember();
                }

                loginResult.isLoggedIn = true;
                loginResult.bagMerged = lr.wasBagMerged();
                loginResult.mergedItemCount = lr.getMergedItemCount();

                // User info is written after the profile merge, so the stored loyalty flag and
                // points reflect the profile values when the profile request succeeded.
                LoginUtils.updateUserInfo(mContext, lr);

                bagId = lr.getBagId();
                if (bagId != null) {
                    BagManager.setBagId(mContext, bagId);
                    BagManager.setBagTotalNumber(lr.getBagCount());
                }

                // A status value of 2 adds the current warning message to an otherwise successful
                // result.
                if (lresponse.getStatus() == 2) {
                    loginResult.warningMessage = HMWarning.getMessage(mContext);
                }

                return loginResult;
            }

            // Any other outcome becomes a LoginError, including a successful response whose login
            // was not successful. In that case hmError may be null.
            LoginError loginError = new LoginError();
            loginError.hmError = error;
            loginError.httpStatus = lresponse.getStatus();

            return loginError;
        }

        @Override
        protected void onPostExecute(Object object) {
            if (mAutoLoginListener != null) {
                if (object instanceof LoginResult) {
                    mAutoLoginListener.onAutoLoginSuccessful((LoginResult) object);
                } else if (object instanceof LoginError) {
                    mAutoLoginListener.onAutoLoginError((LoginError) object);
                }
                // The listener is dropped after one delivery so the task does not keep a reference
                // to it.
                mAutoLoginListener = null;
            }
        }
    }

    /**
     * Interface to retrieve the result of a background check operation.
     */
    public interface LoginStatusListener {
        void onLoginStatusResult(boolean isLoggedIn, boolean loyaltyMember, boolean membershipPending, boolean requestFailed);
    }

    /**
     * Interface to retrieve the result of a background auto log in handling.
     */
    public interface AutoLoginListener {
        void onAutoLoginSuccessful(LoginResult result);

        void onAutoLoginError(LoginError error);
    }

    public interface LoginStateCallback {
        void onLoginStateCheckCompleted(boolean loggedIn, boolean guestLoggedIn);
    }

    /**
     * Async task calling server to check log in and loyalty status.
     */
    private static class LoginStatusTask extends AsyncTask<Void, Void, StatusResult> {
        private LoginStatusListener mLoginStatusListener;
        private Context mContext;
        private final int CUSTOM_TIMEOUT = 2000;

        public LoginStatusTask(Context context, LoginStatusListener callbackObject) {
            mContext = context;
            mLoginStatusListener = callbackObject;
        }

        @Override
        protected StatusResult doInBackground(Void... params) {

            StatusResult statusResult = new StatusResult();

            final UserProfileJSONParser profileParser = new UserProfileJSONParser();
            HmRequest profileRequest = new HmRequest.Builder(mContext)
                    .get()
                    .timeout(CUSTOM_TIMEOUT)
                    .service(WebService.Service.MY_PROFILE)
                    .parser(profileParser)
                    .create();
            final HmResponse profileResponse = profileRequest.execute();

            boolean loyaltyClubMembershipPending = false;
            boolean isLoyaltyClubMember = false;
            // When the profile request fails, stored user info is left as is and both loyalty
            // flags are reported as false.
            if (profileResponse.isSuccess()) {
                CustomerInfo customerInfo = profileParser.getCustomerInfo();
                loyaltyClubMembershipPending = customerInfo.isPendingLoyaltyClubMember();
                isLoyaltyClubMember = customerInfo.isLoyaltyClubMember();
                UserInfo.setIsLoyaltyMember(mContext, isLoyaltyClubMember);
                UserInfo.setEmailDoubleOptInConfirmationRequired(mContext, customerInfo.isEmailDoubleOptInConfirmationRequired());
                UserInfo.setClubDoubleOptInRequired(mContext, customerInfo.isClubDoubleOptInConfirmationRequired());
                UserInfo.setFashionNewsDoubleOptInRequired(mContext, customerInfo.isFashionNewsDoubleOptInConfirmationRequired());
                UserInfo.setLoyaltyPointsExpiring(mContext, customerInfo.getPointsExpiring());
                UserInfo.setNbrLoyaltyPoints(mContext, customerInfo.getPointsBalance());

                RegistrationEvent registrationEvent = new RegistrationEvent(mContext);
                // A pending membership is reported to analytics as FULL, the same as an active
                // member.
                LoginResponse.LoyaltyMembershipStatus loyaltyStatus =
                        (isLoyaltyClubMember || loyaltyClubMembershipPending) ?
                        LoginResponse.LoyaltyMembershipStatus.FULL : LoginResponse.LoyaltyMembershipStatus.SUBSCRIBER;
                Analytics.trackState("club", registrationEvent.getAdobeAnalyticsMetrics(loyaltyStatus));
            }

            statusResult.membershipPending = loyaltyClubMembershipPending;
            statusResult.isLoyaltyMember = isLoyaltyClubMember;

            // The login state check runs after the profile request on the same background thread.
            // It blocks, and it also refreshes the cached login status.
            Pair<Boolean, Boolean> isLoggedIn = checkIsLoggedIn(mContext);
            statusResult.isLoggedIn = isLoggedIn.first;
            // requestFailed reflects only the profile request, where a status of 0 counts as
            // failed. It says nothing about the login state call.
            statusResult.requestFailed = profileResponse.getStatus() == 0;

            return statusResult;
        }

        @Override
        protected void onPostExecute(StatusResult result) {
            if (mLoginStatusListener != null) {
                mLoginStatusListener.onLoginStatusResult(result.isLoggedIn, result.isLoyaltyMember, result.membershipPending, result.requestFailed);
                // The listener is cleared after a single delivery, the same as in AutoLoginTask.
                mLoginStatusListener = null;
            }
        }
    }

    /**
     * Object for the log in status server call.
     */
    private static class StatusResult {
        boolean isLoggedIn = false;
        boolean isLoyaltyMember = false;
        boolean membershipPending = false;
        boolean requestFailed = false;
    }

    /**
     * Object for the auto log in server call.
     */
    public static class LoginResult {
        int httpStatus;
        boolean isLoggedIn = false;
        boolean isLoyaltyMember = false;
        boolean loyaltyClubMembershipPending = false;
        boolean bagMerged = false;
        int mergedItemCount = 0;
        String warningMessage = null;

        public int getHttpStatus() {
            return httpStatus;
        }

        public boolean isLoggedIn() {
            return isLoggedIn;
        }

        public boolean isLoyaltyMember() {
            return isLoyaltyMember;
        }

        public boolean isLoyaltyClubMembershipPending() {
            return loyaltyClubMembershipPending;
        }

        public boolean isBagMerged() {
            return bagMerged;
        }

        public int getMergedItemCount() {
            return mergedItemCount;
        }

        public String getWarningMessage() {
            return warningMessage;
        }
    }

    /**
     * Error object for the auto log in server call.
     */
    public static class LoginError {
        HMError hmError;
        int httpStatus;

        public int getHttpStatus() {
            return httpStatus;
        }

        public HMError getHmError() {
            return hmError;
        }
    }
}
