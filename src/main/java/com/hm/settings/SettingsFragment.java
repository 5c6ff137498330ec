/*
 * Builds the settings rows in onCreateView, wiring each to a router link, a checkbox or a login
 * button, and refreshes their values in onResume so changes made on the opened screens show on
 * return. The social buttons and the Twitter helper are set up only outside the cn locale, so
 * those fields stay null there and onStart and onResume test for them. A Twitter login is a round
 * trip: logIn starts it with a callback URI built from string resources, and onStart reads the
 * returned callback from the result data. handleTwitterCallback then trades that callback for a
 * token on a worker thread.
 */
package com.hm.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.hm.R;
import com.hm.app.HMFragment;
import com.hm.features.notifications.NotificationSharedPrefs;
import com.hm.features.notifications.NotificationUtils;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.navigation.Router;
import com.hm.settings.distanceunit.DistanceUnitUtils;
import com.hm.sharing.facebook.FacebookLoginButton;
import com.hm.sharing.twitter.TwitterLoginButton;
import com.hm.sharing.twitter.TwitterLoginFragment;
import com.hm.sharing.twitter.TwitterUtils;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.LocalizationFramework;

import oauth.signpost.exception.OAuthException;

/**
 * The settings screen (router link settings): market, distance unit, notifications, the social
 * network logins and the licences. Market, distance unit and licences open their own screens
 * through the router; the Twitter login comes back as this fragment's result data.
 */
public class SettingsFragment extends HMFragment implements TealiumPage, FacebookLoginButton.FacebookLoginStateListener,
        TwitterLoginButton.TwitterLoginStateListener {

    /**
     * Null whenever the locale country is cn; onResume uses it to tell that both social buttons
     * exist.
     */
    private FacebookLoginButton mFacebookLoginButton;
    private TwitterLoginButton mTwitterLoginButton;
    /**
     * Created in onCreateView and later replaced by the instance that finished the token exchange
     * in handleTwitterCallback.
     */
    private TwitterUtils mTwitterUtils;
    /**
     * Scheme and host come from resources; onStart compares only the scheme of the returned URI
     * with this one.
     */
    private Uri mCallbackUri;

    private ViewGroup mMarketViewGroup;
    private TextView mMarketNameView;
    private ViewGroup mUnitViewGroup;
    private TextView mUnitNameView;
    private CheckBox mNotificationCheckBoxView;
    private ViewGroup mLicensesViewGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings, container, false);

        mMarketNameView = (TextView) view.findViewById(R.id.settings_textview_market_name);
        mMarketViewGroup = (ViewGroup) view.findViewById(R.id.settings_viewgroup_market);
        mMarketViewGroup.setOnClickListener(v -> Router.gotoLink(getString(R.string.router_link_market_selector), mActivity));

        mUnitNameView = (TextView) view.findViewById(R.id.settings_textview_dist_unit_name);
        mUnitViewGroup = (ViewGroup) view.findViewById(R.id.settings_viewgroup_dist_unit);
        mUnitViewGroup.setOnClickListener(v -> Router.gotoLink(getString(R.string.router_link_distance_unit_selector), mActivity));

        mNotificationCheckBoxView = (CheckBox) view.findViewById(R.id.settings_checkbox_notifications);
        // Tapping anywhere on the row toggles the checkbox, which then runs the listener below.
        view.findViewById(R.id.settings_viewgroup_notifications).setOnClickListener(v -> mNotificationCheckBoxView.toggle());
        mNotificationCheckBoxView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a change is stored and applied; onResume sets the stored state.
                if (isChecked == NotificationSharedPrefs.areNotificationsEnabled(mActivity)) {
                    return;
                }
                // The preference is written before notifications are enabled or disabled, so the
                // stored state already matches when NotificationUtils runs.
                NotificationSharedPrefs.setNotificationsEnabled(mActivity, isChecked);
                if (isChecked) {
                    NotificationUtils.enableNotifications(mActivity);
                } else {
                    NotificationUtils.disableNotifications(mActivity);
                }
            }
        });

        // No social networks in China, as on the old settings screen.
        if ("cn".equals(LocalizationFramework.getLocaleCountry(mActivity))) {
            view.findViewById(R.id.settings_textview_social_networks_title).setVisibility(View.GONE);
            view.findViewById(R.id.settings_facebook_login_button).setVisibility(View.GONE);
            view.findViewById(R.id.settings_twitter_login_button).setVisibility(View.GONE);
        } else {
            mFacebookLoginButton = (FacebookLoginButton) view.findViewById(R.id.settings_facebook_login_button);
            mFacebookLoginButton.setup(mActivity);
            mFacebookLoginButton.setLoginStateListener(this);
            mTwitterUtils = new TwitterUtils(mActivity);
            mCallbackUri = new Uri.Builder().scheme(getString(R.string.share_twitter_callback_scheme))
                    .authority(getString(R.string.share_twitter_callback_host_settings)).build();
            mTwitterLoginButton = (TwitterLoginButton) view.findViewById(R.id.settings_twitter_login_button);
            mTwitterLoginButton.setup(mActivity);
            mTwitterLoginButton.setLoginStateListener(this);
        }

        mLicensesViewGroup = (ViewGroup) view.findViewById(R.id.settings_viewgroup_licenses);
        mLicensesViewGroup.setOnClickListener(v -> Router.gotoLink(getString(R.string.router_link_licences), mActivity));

        // Built in code and handed to setActionBarButton; unlike the rows, it opens
        // SettingsInfoActivity directly, not through the router.
        ImageButton infoButton = new ImageButton(mActivity);
        infoButton.setImageResource(R.drawable.general_menu_icon_help);
        infoButton.setOnClickListener(v -> startActivity(new Intent(mActivity, SettingsInfoActivity.class)));
        setActionBarButton(infoButton);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The Twitter login screen hands its callback back as result data.
        Bundle resultData = getResultData();
        // A null mTwitterUtils means the cn layout, where there is no Twitter button to update.
        if (resultData != null && mTwitterUtils != null) {
            Parcelable result = resultData.getParcelable(TwitterLoginFragment.EXTRA_RESULT_URI);
            boolean aborted = resultData.getBoolean(TwitterUtils.LOGIN_ABORTED);
            // Checked first, so an abort skips the callback even when a URI is present, and only
            // the button's status is set up again.
            if (aborted) {
                DebugUtils.log("Twitter login aborted by user.");
                mTwitterLoginButton.setupStatus();
            } else if (result instanceof Uri && mCallbackUri.getScheme().equals(((Uri) result).getScheme())) {
                handleTwitterCallback((Uri) result);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume, so returning from the market or unit selector shows the new value.
        mMarketNameView.setText(LocalizationFramework.getLocaleName(mActivity));
        mUnitNameView.setText(DistanceUnitUtils.getDistanceUnitString(mActivity));
        // setChecked fires the checkbox listener, but the value equals the stored one, so the
        // listener returns at once and nothing is applied again.
        mNotificationCheckBoxView.setChecked(NotificationSharedPrefs.areNotificationsEnabled(mActivity));
        // One check covers both buttons because they are always created together.
        if (mFacebookLoginButton != null) {
            mTwitterLoginButton.resetPressedState();
            mFacebookLoginButton.resetPressedState();
            mFacebookLoginButton.setupStatus();
        }
        // Tracked on every resume, including returns from the screens this one opens.
        trackPageView();
    }

    public void trackPageView() {
        // The page category and page id are fixed strings.
        TealiumPageView pageView = new TealiumPageView();
        pageView.setPageCategory("MY_HM");
        pageView.setPageId("Settings");
        TealiumUtil.trackPageView(pageView);
    }

    /** Exchanges the callback's verifier for the access token, off the UI thread. */
    private void handleTwitterCallback(final Uri uri) {
        new Thread(() -> {
            try {
                // A fresh TwitterUtils is used and is stored in mTwitterUtils only after
                // getAuthToken returns without throwing.
                TwitterUtils twitterUtils = new TwitterUtils(mActivity);
                twitterUtils.getAuthToken(uri);
                mTwitterUtils = twitterUtils;
                // View updates go back to the UI thread. An exchange that completes but leaves the
                // user logged out shows the same failure toast as an exception.
                runOnUiThread(() -> {
                    mTwitterLoginButton.setupStatus();
                    if (!twitterUtils.isLoggedIn()) {
                        Toast.makeText(mActivity, Texts.get(mActivity, "share.twitter.login.fail"), Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (OAuthException e) {
                DebugUtils.log("Twitter login failed.");
                runOnUiThread(() -> {
                    mTwitterLoginButton.setupStatus();
                    Toast.makeText(mActivity, Texts.get(mActivity, "share.twitter.login.fail"), Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }

    @Override
    public void facebookLoginStateChanged(boolean loggedIn) {
    }

    @Override
    public void twitterLoginStateChanged(boolean loggedIn) {
    }

    /**
     * Called from the Twitter button through its listener interface. It passes the callback URI as
     * a string, and the answer later comes back through onStart's result data.
     */
    @Override
    public void logIn() {
        mTwitterUtils.startLogin(mActivity, mCallbackUri.toString());
    }
}
