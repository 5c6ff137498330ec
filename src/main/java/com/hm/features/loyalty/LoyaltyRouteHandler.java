/*
 * Decides where a club route leads. Offline members go straight to the club screen; otherwise
 * LoginUtils is asked for the login status, an auto-login is tried when the user is logged out but
 * has a remember-me key, and the result routes to the club screen, a landing webview, a signup
 * webview or a join call-to-action screen. The static flag sPendingRouting blocks new routing
 * while a status request is pending, and is cleared when a result is handled or the user cancels
 * the loading spinner. The spinner is delayed one second and skipped for splash routes. Instance
 * fields keep context, origin and arguments between handle and the asynchronous callbacks.
 */
package com.hm.features.loyalty;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.hm.R;
import com.hm.app.HMProperties;
import com.hm.app.MainActivity;
import com.hm.features.loyalty.clubarea.LoyaltyFragment;
import com.hm.login.LoginUtils;
import com.hm.login.UserInfo;
import com.hm.navigation.Router;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.InternetDetector;
import com.hm.utils.WebviewURLBuilder;
import com.hm.utils.dialogs.ErrorDialog;
import com.hm.utils.dialogs.LoadingSpinnerDialog;

public class LoyaltyRouteHandler implements Router.RouteHandler, LoginUtils.LoginStatusListener, LoginUtils.AutoLoginListener {

    /**
     * Static, so it is shared by all handler instances: set in handle, cleared in
     * routeBasedOnStatus or by cancelling the spinner.
     */
    private static boolean sPendingRouting = false;

    private Context mContext;
    private Router.Origin mRouteOrigin;
    private Bundle mArgs;
    private boolean mNavDrawer;
    private LoyaltyRouteProgress mProgress;

    @Override
    public void handle(Context ctx, String link, Bundle args, boolean onTop) {
        // A second route request while one is pending is dropped, not queued.
        if (sPendingRouting) {
            return;
        }
        mContext = ctx;
        mRouteOrigin = getRouteOrigin(args, link);
        mArgs = args;
        mNavDrawer = onTop;
        // Offline members skip the status check and the pending flag and open the club screen
        // without pending-membership mode.
        if (isOffline(ctx) && UserInfo.isLoyaltyMember(ctx)) {
            gotoLoyalty(false);
            return;
        }
        sPendingRouting = true;
        // Splash routes get no spinner, so mProgress stays null for them.
        if (mRouteOrigin != Router.Origin.SPLASH) {
            mProgress = new LoyaltyRouteProgress(mContext, new LoyaltyProgressCallbacks() {
                @Override
                public void cancelRouting() {
                    sPendingRouting = false;
                }
            });
        }
        // If the status callback runs before this returns, routeBasedOnStatus has already stopped
        // and cleared mProgress, so the null check below keeps a spinner from starting afterwards.
        LoginUtils.checkLoginStatus(ctx, this);

        if (mProgress != null) {
            mProgress.start();
        }
    }

    /**
     * An origin query parameter in the link wins; for "...?origin=x" the result is
     * Router.Origin.fromString("x"). The bundle origin is only read when the link is empty, so a
     * non-empty link without the parameter gives UNKNOWN.
     */
    private Router.Origin getRouteOrigin(Bundle args, String link) {
        Router.Origin routeOrigin = Router.Origin.UNKNOWN;
        if (!TextUtils.isEmpty(link)) {
            UrlQuerySanitizer querySanitizer = new UrlQuerySanitizer(link);
            String queryOrigin = querySanitizer.getValue("origin");
            if (!TextUtils.isEmpty(queryOrigin)) {
                routeOrigin = Router.Origin.fromString(queryOrigin);
            }
        } else if (args != null && args.getSerializable("com.hm.navigation.router.origin") != null) {
            routeOrigin = (Router.Origin) args.getSerializable("com.hm.navigation.router.origin");
        }
        DebugUtils.log("routeOrigin: " + routeOrigin);

        return routeOrigin;
    }

    @Override
    public void onLoginStatusResult(boolean loggedIn, boolean loyaltyMember, boolean loyaltyClubMembershipPending, boolean connectionError) {
        // Auto-login is tried only for a logged-out user with a stored remember-me key and no
        // connection error; its result arrives through onAutoLoginSuccessful or onAutoLoginError.
        String rememberMeKey = UserInfo.getRememberMeKey(mContext);
        if (!loggedIn && rememberMeKey != null && !connectionError) {
            LoginUtils.getInstance().autoLogin(mContext, this);
        } else {
            routeBasedOnStatus(loggedIn, loyaltyMember, loyaltyClubMembershipPending, connectionError);
        }
    }

    /**
     * The spinner is stopped first so it never outlives the request; if routing was cancelled
     * meanwhile the flag is already false and no navigation happens.
     */
    private void routeBasedOnStatus(boolean loggedIn, boolean loyaltyMember, boolean loyaltyClubMembershipPending, boolean connectionError) {
        if (mProgress != null) {
            mProgress.stop();
            mProgress = null;
        }
        if (!sPendingRouting) {
            return;
        }
        sPendingRouting = false;
        if (loyaltyMember || loyaltyClubMembershipPending) {
            // All good let's go :)
            DebugUtils.log("LRH: gotoLoyalty user is LoyaltyMember or soon to become a club member");
            // Pending-membership mode is only requested when membership is pending and the status
            // came without a connection error.
            gotoLoyalty(!connectionError && loyaltyClubMembershipPending);
        } else if (shouldGotoClubLandingPage(loyaltyMember, loyaltyClubMembershipPending)) {
            DebugUtils.log("LRH: gotoLandingPage user isnt a LoyaltyMember, we don't originate from the landing page nor myhm");
            gotoClubLandingPage();
        } else if (shouldGotoClubSignup(loggedIn, loyaltyMember, loyaltyClubMembershipPending)) {
            DebugUtils.log("LRH: gotoClubSignup user is logged in and isnt a LoyaltyMember nor soon to become a club member");
            gotoClubSignup();
        } else if (shouldGotoCtaFragment(loggedIn, loyaltyMember, loyaltyClubMembershipPending)) {
            DebugUtils.log("LRH: gotoCtaFragment user is not logged or isnt a LoyaltyMember nor soon to become a club member");
            gotoCtaFragment(loggedIn, loyaltyMember);
        } else {
            gotoLoyalty(loyaltyClubMembershipPending);
        }
    }


    /**
     * A non-member goes to the club landing page when routed from the
     * action bar, the splash screen or an app deeplink.
     */
    private boolean shouldGotoClubLandingPage(boolean loyaltyMember, boolean pendingMembership) {
        return isValidOrigin() && !loyaltyMember && !pendingMembership;
    }

    /**
     * Opens the club landing page in a webview for a non-member.
     */
    private void gotoClubLandingPage() {
        // The landing page address comes from HMProperties and is turned into a webview URL,
        // opened with landscape allowed.
        String clubLandingWebPage = HMProperties.getProperty(mContext.getApplicationContext(), mContext.getString(R.string.property_club_landing_page));
        String landingUrl = WebviewURLBuilder.buildWebviewUrl(mContext, clubLandingWebPage, true);
        Bundle args = new Bundle();
        args.putString("com.hm.app.hmwebviewactivity.extra_url", landingUrl);
        args.putBoolean("com.hm.app.hmwebviewactivity.extra_landscape", true);
        Router.gotoLink(mContext.getString(R.string.router_link_webview), args, mContext);
    }

    private boolean shouldGotoClubSignup(boolean loggedIn, boolean loyaltyMember, boolean pendingMembership) {
        return !loyaltyMember && !pendingMembership && loggedIn;
    }

    private boolean isValidOrigin() {
        return mRouteOrigin == Router.Origin.ACTION_BAR ||
                mRouteOrigin == Router.Origin.SPLASH ||
                mRouteOrigin == Router.Origin.APP_DEEPLINK;
    }

    private boolean shouldGotoCtaFragment(boolean loggedIn, boolean loyaltyMember, boolean pendingMembership) {
        return (!loyaltyMember && !pendingMembership) || !loggedIn;
    }

    private void gotoClubSignup() {
        String club_signup_url = HMProperties.getProperty(mContext.getApplicationContext(), mContext.getString(R.string.property_club_webview_url_signup));
        String signupUrl = WebviewURLBuilder.buildWebviewUrl(mContext, club_signup_url, true);
        Bundle args = new Bundle();
        args.putString("com.hm.app.hmwebviewactivity.extra_url", signupUrl);
        args.putBoolean("com.hm.app.hmwebviewactivity.extra_landscape", true);
        Router.gotoLink(mContext.getString(R.string.router_link_webview), args, mContext);
    }

    /**
     * Passes login and member state, the origin and the drawer flag; the action-bar flag is only
     * added when true.
     */
    private void gotoCtaFragment(boolean loggedIn, boolean loyaltyMember) {
        Bundle args = new Bundle();
        args.putBoolean("joinctafragment_extra_is_logged_in", loggedIn);
        args.putBoolean("joinctafragment_extra_is_loyalty_member", loyaltyMember);
        if(mRouteOrigin == Router.Origin.ACTION_BAR) {
            args.putBoolean("joinctafragment_extra_origin_action_bar", true);
        }
        args.putSerializable("com.hm.navigation.router.origin", mRouteOrigin);
        args.putBoolean("extra_nav_drawer", mNavDrawer);
        Router.gotoLink(mContext.getString(R.string.router_link_loyalty_joincta), args, mContext);
    }

    /**
     * The incoming arguments are copied first, so the fragment, pending and drawer extras added
     * after them override any same keys. NEW_TASK lets a non-Activity context start the activity,
     * and CLEAR_TOP with SINGLE_TOP lets an existing MainActivity be reused rather than stacked.
     */
    private void gotoLoyalty(boolean pendingMembership) {
        Intent intent = new Intent(mContext, MainActivity.class);

        if(mArgs != null) {
            intent.putExtras(mArgs);
        }

        intent.putExtra("extra_fragment", LoyaltyFragment.class);
        if (pendingMembership) {
            intent.putExtra("extra_pending_membership_mode", true);
        }
        intent.putExtra("extra_nav_drawer", mNavDrawer);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mContext.startActivity(intent);
    }

    private boolean isOffline(Context ctx) {
        return !InternetDetector.isInternetEnabled(ctx);
    }

    @Override
    public void onAutoLoginSuccessful(LoginUtils.LoginResult result) {
        // A warning is shown but routing still continues.
        if (!TextUtils.isEmpty(result.getWarningMessage())) {
            ErrorDialog.showBasicErrorDialog(mContext, result.getWarningMessage());
        }
        routeBasedOnStatus(result.isLoggedIn(), result.isLoyaltyMember(), result.isLoyaltyClubMembershipPending(), false);
    }

    @Override
    public void onAutoLoginError(LoginUtils.LoginError loginError) {
        // A failed auto-login routes as logged out, takes membership from stored UserInfo, and an
        // HTTP status of 0 is passed on as a connection error.
        routeBasedOnStatus(false, UserInfo.isLoyaltyMember(mContext), false, loginError.getHttpStatus() == 0);
    }

    /**
     * Delays the spinner by 1000 ms; when stop comes first the pending runnable is removed and no
     * dialog ever appears.
     */
    private class LoyaltyRouteProgress {

        private Runnable rShowDialog = new Runnable() {
            @Override
            public void run() {
                // Cancelling the dialog clears the pending flag, so routeBasedOnStatus later
                // returns without navigating and new routes are accepted again.
                DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mCallback != null && mHandler != null) {
                            mCallback.cancelRouting();
                            mHandler.removeCallbacks(rShowDialog);
                        }
                    }
                };
                LoadingSpinnerDialog.showLoadingSpinnerDialog(mContext, Texts.get(mContext, "general.loading"), onCancelListener);
            }
        };

        private ProgressDialog mDialog;
        private LoyaltyProgressCallbacks mCallback;
        private Context mContext;
        private Handler mHandler;

        public LoyaltyRouteProgress(Context ctx, LoyaltyProgressCallbacks progressCallback) {
            // The no-argument Handler binds to the calling thread's Looper, so this must be
            // created on a thread that has one.
            mHandler = new Handler();
            mCallback = progressCallback;
            mContext = ctx;
        }

        public void start() {
            mHandler.postDelayed(rShowDialog, 1000);
        }

        public void stop() {
            // Dismisses any shown spinner and removes the delayed runnable, covering both shown
            // and not-yet-shown cases.
            LoadingSpinnerDialog.dismissProgressDialog();
            mHandler.removeCallbacks(rShowDialog);
        }
    }

    /**
     * Lets the progress helper clear the outer routing state without knowing the handler.
     */
    private interface LoyaltyProgressCallbacks {
        void cancelRouting();
    }
}
