/*
 * Builds the settings screen from the settings layout. It has rows that open the market, distance
 * unit and license screens, a notifications checkbox backed by shared preferences, a help button
 * added to the main menu bar, and Facebook and Twitter login buttons that are hidden when the
 * locale country is "cn". onCreate wires each part once. onResume re-reads the shown values and
 * restores every row's unselected background each time the screen comes back. Twitter login is
 * started by logIn with a callback URI built during setup, and it returns through onNewIntent as a
 * VIEW intent. The token is then exchanged on a worker thread, and the button is refreshed on the
 * UI thread.
 */
package com.hm.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.features.notifications.NotificationSharedPrefs;
import com.hm.features.notifications.NotificationUtils;
import com.hm.mainmenu.MainMenuBar;
import com.hm.metrics.Metrics;
import com.hm.settings.distanceunit.DistanceUnitSelectorActivity;
import com.hm.settings.distanceunit.DistanceUnitUtils;
import com.hm.settings.licenses.LicenseOverviewActivity;
import com.hm.settings.market.MarketSelectorActivity;
import com.hm.sharing.facebook.FacebookLoginButton;
import com.hm.sharing.twitter.TwitterLoginButton;
import com.hm.sharing.twitter.TwitterUtils;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.ExtendedTouchListener;
import com.hm.utils.LocalizationFramework;

import java.util.Timer;
import java.util.TimerTask;

import oauth.signpost.exception.OAuthException;

/**
 * Activity displaying all user settings like market choice and notifications
 */
public class SettingsActivity extends HMActivity implements FacebookLoginButton.FacebookLoginStateListener,
        TwitterLoginButton.TwitterLoginStateListener {

    /**
     * The application context, not the activity, used for intents, preferences, toasts and
     * metrics. It is set in onCreate before any setup method runs, and every one of them reads it.
     */
    private Context mContext;

    /**
     * Both login buttons stay null when the social networks are hidden, so onResume and
     * onWindowFocusChanged must cope with null here.
     */
    private FacebookLoginButton mFacebookLoginButton;
    private TwitterLoginButton mTwitterLoginButton;

    /**
     * Created in setupSocialNetworks and replaced with a new instance before each token exchange
     * in handleTwitterCallback; logIn uses whichever instance is current.
     */
    private TwitterUtils mTwitterUtils;
    /**
     * Built from two string resources during setup. handleTwitterCallback compares its scheme with
     * incoming callbacks, and logIn passes its string form to startLogin.
     */
    private Uri mCallbackUri;

    private ViewGroup mMarketViewGroup;
    private TextView mMarketNameView;

    private ViewGroup mUnitViewGroup;
    private TextView mUnitNameView;

    private ViewGroup mNotificationViewGroup;
    private CheckBox mNotificationCheckBoxView;

    private ViewGroup mLicensesViewGroup;

    /**
     * Created in code rather than found in the layout, then appended to the main menu bar.
     */
    private ImageButton mInfoButton;
    /**
     * Prevent multiple starts of the info activity when button is pressed several times.
     */
    private boolean mInfoButtonClicked = false;

    public SettingsActivity() {
        // Hands the id of this layout's main menu bar to the base activity.
        super(R.id.settings_main_menu_bar, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the setup calls below, because each one finds its views
        // with findViewById.
        setContentView(R.layout.settings);

        mContext = getApplicationContext();

        // Every view that onResume dereferences is found here. For the "cn" locale,
        // setupSocialNetworks leaves the login fields null.
        setupMarketSelector();
        setupDistanceUnitSelector();
        setupNotificationsToggle();
        setupInfoButton();
        setupSocialNetworks();
        setupLicenses();
    }

    /**
     * Set up market selector.
     */
    private void setupMarketSelector() {
        // Get views from layout
        mMarketNameView = (TextView) findViewById(R.id.settings_textview_market_name);
        // The pressed background is not cleared by the click itself. onResume resets it to
        // unselected, so the row looks normal after returning from the selector.
        mMarketViewGroup = (ViewGroup) findViewById(R.id.settings_viewgroup_market);

        // Set up touch listener and appropriate background changes
        mMarketViewGroup.setOnTouchListener(new ExtendedTouchListener(
                new Runnable() {
                    @Override
                    public void run() {
                        // Pressed feedback. The middle callback is empty, so that stage changes
                        // nothing for this row.
                        mMarketViewGroup.setBackgroundResource(R.drawable.general_list_item_alt_pressed_bg);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        mMarketViewGroup.setBackgroundResource(R.drawable.general_list_item_alt_unselected_bg);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // onResume shows the newly chosen market name when the user comes back.
                        startActivity(new Intent(mContext, MarketSelectorActivity.class));
                    }
                }
        ));
    }

    /**
     * Set up distance unit selector.
     */
    private void setupDistanceUnitSelector() {
        // Get views from layout
        mUnitNameView = (TextView) findViewById(R.id.settings_textview_dist_unit_name);
        // Wired the same way as the market row, with the same pressed and unselected backgrounds,
        // but it opens the unit selector.
        mUnitViewGroup = (ViewGroup) findViewById(R.id.settings_viewgroup_dist_unit);

        // Set up touch listener and appropriate background changes
        mUnitViewGroup.setOnTouchListener(new ExtendedTouchListener(
                new Runnable() {
                    @Override
                    public void run() {
                        mUnitViewGroup.setBackgroundResource(R.drawable.general_list_item_alt_pressed_bg);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        mUnitViewGroup.setBackgroundResource(R.drawable.general_list_item_alt_unselected_bg);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // onResume re-reads the unit string, so the choice made there shows on
                        // return.
                        startActivity(new Intent(mContext, DistanceUnitSelectorActivity.class));
                    }
                }
        ));
    }

    /**
     * Set up notifications toggle.
     */
    private void setupNotificationsToggle() {
        // Get views from layout
        mNotificationCheckBoxView = (CheckBox) findViewById(R.id.settings_checkbox_notifications);
        // Unlike the other rows, this listener gets two visual callbacks. It drives the checkbox's
        // pressed state together with the row background.
        mNotificationViewGroup = (ViewGroup) findViewById(R.id.settings_viewgroup_notifications);

        // Set up touch listeners and appropriate background changes
        ExtendedTouchListener notificationsListener = new ExtendedTouchListener(
                new Runnable() {
                    @Override
                    public void run() {
                        mNotificationViewGroup.setBackgroundResource(R.drawable.general_list_item_alt_pressed_bg);
                        // Mirrors the press on the checkbox, so it highlights even when the touch
                        // lands on the row around it.
                        mNotificationCheckBoxView.setPressed(true);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        mNotificationViewGroup.setBackgroundResource(R.drawable.general_list_item_alt_unselected_bg);
                        mNotificationCheckBoxView.setPressed(false);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checkbox is flipped by hand rather than by its own click handling.
                        // setChecked then fires the change listener below, which stores and
                        // applies the value. Metrics are posted here only, so they count user taps
                        // alone.
                        boolean isChecked = mNotificationCheckBoxView.isChecked();
                        isChecked = !isChecked;
                        mNotificationCheckBoxView.setChecked(isChecked);
                        if (isChecked) {
                            // Log when notifications are turned on in the settings
                            Metrics.post(Metrics.Event.SETTINGS_NOTIFICATIONS_ON);
                        } else {
                            Metrics.post(Metrics.Event.SETTINGS_NOTIFICATIONS_OFF);
                        }
                    }
                }
        );
        // Add listeners to all parts of the notifications toggle
        mNotificationViewGroup.setOnTouchListener(notificationsListener);
        // The same listener goes on the checkbox, so a touch on the box takes the same toggle path
        // as a touch on the row.
        mNotificationCheckBoxView.setOnTouchListener(notificationsListener);
        // Fires on every setChecked call, including the one in onResume. Restoring the saved state
        // there therefore stores it again and calls enable or disable again.
        mNotificationCheckBoxView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference is written first, then notifications are switched on or off to
                // match.
                NotificationSharedPrefs.setNotificationsEnabled(mContext, isChecked);

                if (isChecked) {
                    NotificationUtils.enableNotifications(mContext);
                } else {
                    NotificationUtils.disableNotifications(mContext);
                }
            }

        });
    }

    /**
     * The help button is built in code and added to the main menu bar, not placed in the settings
     * layout.
     */
    private void setupInfoButton() {
        // Set up info button
        mInfoButton = new ImageButton(mContext);
        mInfoButton.setFocusable(false);
        // With no background, only the icon shows until a press sets the pressed drawable.
        mInfoButton.setBackgroundDrawable(null);
        mInfoButton.setImageResource(R.drawable.general_menu_icon_help);
        mInfoButton.setOnTouchListener(new ExtendedTouchListener(
                new Runnable() {
                    @Override
                    public void run() {
                        // While a launch is pending, touches leave the background alone. The
                        // pressed look then stays until the timer below clears it.
                        if (!mInfoButtonClicked) {
                            mInfoButton.setBackgroundResource(R.drawable.general_actionbar_pressed);
                        }
                    }
                },
                null,
                new Runnable() {
                    @Override
                    public void run() {
                        if (!mInfoButtonClicked) {
                            mInfoButton.setBackgroundDrawable(null);
                        }
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Will be reset in onWindowFocusChanged().
                        if (!mInfoButtonClicked) {
                            // Set before starting the activity, so a second tap that arrives
                            // before focus is lost hits the guard and starts nothing. Only
                            // onWindowFocusChanged clears it.
                            mInfoButtonClicked = true;
                            startActivity(new Intent(mContext, SettingsInfoActivity.class));

                            // Reset the button state after some time.
                            new Timer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mInfoButton.setBackgroundDrawable(null);
                                        }
                                    });
                                }
                            }, getResources().getInteger(R.integer.action_button_on_click_revert_delay));
                        }
                    }

                }));

        ((MainMenuBar) findViewById(R.id.settings_main_menu_bar)).addButton(mInfoButton);
    }

    /**
     * Set up facebook and twitter login.
     */
    private void setupSocialNetworks() {
        // The returned country code is compared with "cn" to choose between hiding and wiring the
        // social login buttons.
        String locale = LocalizationFramework.getLocaleCountry(mContext);
        // Do not show social networks buttons for China
        if (locale.equals("cn")) {
            // In this branch the title and both buttons are hidden, and all four social-network
            // fields stay null.
            findViewById(R.id.settings_textview_social_networks_title).setVisibility(View.GONE);
            findViewById(R.id.settings_facebook_login_button).setVisibility(View.GONE);
            findViewById(R.id.settings_twitter_login_button).setVisibility(View.GONE);
        } else {
            // Facebook
            mFacebookLoginButton = (FacebookLoginButton) findViewById(R.id.settings_facebook_login_button);
            // Each button is given this activity and registers it as its state listener, which
            // routes login changes to the callbacks at the end of the class.
            mFacebookLoginButton.setup(this);
            mFacebookLoginButton.setLoginStateListener(this);
            // Twitter
            mTwitterUtils = new TwitterUtils(mContext);
            // Only this URI's scheme is checked later in handleTwitterCallback. The host comes
            // from a settings-specific string resource.
            mCallbackUri = new Uri.Builder().scheme(getString(R.string.share_twitter_callback_scheme))
                    .authority(getString(R.string.share_twitter_callback_host_settings)).build();
            mTwitterLoginButton = (TwitterLoginButton) findViewById(R.id.settings_twitter_login_button);
            mTwitterLoginButton.setup(this);
            mTwitterLoginButton.setLoginStateListener(this);
        }
    }

    /**
     * Set up licenses view.
     */
    private void setupLicenses() {
        // Wired like the market and unit rows, but it opens the license overview.
        mLicensesViewGroup = (ViewGroup) findViewById(R.id.settings_viewgroup_licenses);

        // Set up touch listener and appropriate background changes
        mLicensesViewGroup.setOnTouchListener(new ExtendedTouchListener(
                new Runnable() {
                    @Override
                    public void run() {
                        mLicensesViewGroup.setBackgroundResource(R.drawable.general_list_item_alt_pressed_bg);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        mLicensesViewGroup.setBackgroundResource(R.drawable.general_list_item_alt_unselected_bg);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // onResume resets this row's background to unselected when the user
                        // returns.
                        startActivity(new Intent(mContext, LicenseOverviewActivity.class));
                    }
                }
        ));
    }

    @Override
    protected void onResume() {
        // Runs after every return from a selector, the info screen or a login. The market name,
        // unit name and checkbox are re-read from their stores here rather than once in onCreate.
        // Each row also gets its unselected background back.
        super.onResume();

        // Set initial market name
        mMarketNameView.setText(LocalizationFramework.getLocaleName(mContext));
        // Set the appropriate background
        mMarketViewGroup.setBackgroundResource(R.drawable.general_list_item_alt_unselected_bg);

        // Set initial distance unit name
        mUnitNameView.setText(DistanceUnitUtils.getDistanceUnitString(mContext));
        // Set the appropriate background
        mUnitViewGroup.setBackgroundResource(R.drawable.general_list_item_alt_unselected_bg);

        // Set initial state of notifications toggle
        mNotificationCheckBoxView.setChecked(NotificationSharedPrefs.areNotificationsEnabled(mContext));

        // When the social networks are hidden, both buttons are null. The first call then throws,
        // and the catch skips all three calls.
        try {
            mTwitterLoginButton.resetPressedState();
            mFacebookLoginButton.resetPressedState();
            // setupStatus runs for the Facebook button on every resume. The Twitter button gets it
            // only after a login callback.
            mFacebookLoginButton.setupStatus();
        } catch (NullPointerException e) {
            // Login buttons are not set up when social networks are hidden
        }

        // Set the appropriate background
        mLicensesViewGroup.setBackgroundResource(R.drawable.general_list_item_alt_unselected_bg);

        // Log page views
        Metrics.post(Metrics.Event.SETTINGS_PV);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The menu bar buttons follow focus only while an info launch is pending. They are
        // disabled as the info screen takes over and re-enabled on return, with 0 as the second
        // argument.
        super.onWindowFocusChanged(hasFocus);

        // Enable or disable the buttons of the menu bar with the window focus after the info button was clicked.
        if (mInfoButtonClicked) {
            ((MainMenuBar) findViewById(R.id.settings_main_menu_bar)).enableButtons(hasFocus, 0);
        }

        // Reset the state of the button.
        if (hasFocus) {
            // Focus coming back after the info screen closes clears the guard, so the help button
            // can start it again.
            mInfoButtonClicked = false;
        } else if (mFacebookLoginButton != null) {
            // On focus loss with no launch pending, the Facebook button's pressed look is cleared
            // if the button exists.
            mFacebookLoginButton.resetPressedState();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only VIEW intents are treated as Twitter callbacks. Any other new intent is ignored
        // here.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            handleTwitterCallback(intent);
        }
    }

    /**
     * Callback received from Twitter after authentication task is completed.
     */
    private void handleTwitterCallback(Intent intent) {
        DebugUtils.log("Callback from Twitter received");
        Uri uri = intent.getData();
        // Only the scheme is compared, not the host, so any VIEW URI with the same scheme as
        // mCallbackUri is accepted.
        if (uri != null && mCallbackUri.getScheme().equals(uri.getScheme())) {
            // Get auth token from data of web page opened during login.
            // Network access needed -> start on new thread.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Check if the the Twitter login procedure was aborted by the user.
                        if (intent.getBooleanExtra("twitter_login_aborted", false)) {
                            DebugUtils.log("Twitter login aborted by user.");
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    mTwitterLoginButton.setupStatus();
                                }
                            });
                        }
                        // Login has not been aborted
                        else {
                            // A fresh TwitterUtils is made for each exchange and kept in the
                            // field. If getAuthToken throws OAuthException, the status refresh and
                            // login check below are skipped and the catch shows the failure toast.
                            mTwitterUtils = new TwitterUtils(mContext);
                            mTwitterUtils.getAuthToken(uri);

                            // Update background state
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // The button status is refreshed whether or not the login
                                    // worked, before the check below.
                                    mTwitterLoginButton.setupStatus();
                                }
                            });
                            // Check if login was successful.
                            if (!mTwitterUtils.isLoggedIn()) {
                                // UI stuff should be done on main thread.
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The failure toast text is looked up under the
                                        // "share.twitter.login.fail" key.
                                        Toast.makeText(mContext, Texts.get(mContext, "share.twitter.login.fail"),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                // A successful login is logged with the localized Twitter name as
                                // the network label and an empty third argument.
                                Metrics.post(Metrics.Event.SETTINGS_SOCIAL_NETWORK_LOGIN,
                                        Texts.get(mContext, "share.twitter"), "");
                            }
                        }
                    } catch (OAuthException e) {
                        // On this path the Twitter button status is not refreshed; only the
                        // failure toast appears.
                        DebugUtils.log("Twitter login failed.");
                        // UI stuff should be done on main thread.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(mContext, Texts.get(mContext, "share.twitter.login.fail"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    @Override
    public void facebookLoginStateChanged(boolean logIn) {
        // Only logins are reported. A logout posts nothing.
        if (logIn) {

            Metrics.post(Metrics.Event.SETTINGS_SOCIAL_NETWORK_LOGIN, Texts.get(mContext, "share.facebook"), "");
        }
    }

    @Override
    public void twitterLoginStateChanged(boolean logIn) {
        // Not needed here.
    }

    @Override
    public void logIn() {
        // Starts Twitter login with this activity and the callback URI as a string. The result
        // comes back through onNewIntent and handleTwitterCallback.
        mTwitterUtils.startLogin(this, mCallbackUri.toString());
    }
}
