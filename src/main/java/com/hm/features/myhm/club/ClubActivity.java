/*
 * Runs the club screen as a small state machine kept in mState. onCreate sends a user with no
 * cached login to the login screen, and onResume uses the state to load, to refresh the item
 * views, or to close the screen. load fetches the club data on a background thread. The result
 * either fills the four item views on the UI thread, goes back to login, opens a web page for
 * non-members, or shows error dialogs. onActivityResult runs before onResume and sets the state to
 * idle after a successful login or join, so the next onResume starts a fresh load.
 */
package com.hm.features.myhm.club;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.app.HMError;
import com.hm.app.HMWarning;
import com.hm.app.HMWebViewActivity;
import com.hm.features.myhm.club.bonus.BonusItem;
import com.hm.features.myhm.club.card.CardItem;
import com.hm.features.myhm.club.events.EventsItem;
import com.hm.features.myhm.club.purchases.PurchasesItem;
import com.hm.login.LoginActivity;
import com.hm.login.LoginUtils;
import com.hm.metrics.Metrics;
import com.hm.scom.SuperParser;
import com.hm.scom.SuperParserFactory;
import com.hm.scom.WebService;
import com.hm.utils.WebviewURLBuilder;
import com.hm.utils.dialogs.ErrorDialog;

/**
 * Activity for the HM Club screen.
 * 
 *
 */
public class ClubActivity
        extends HMActivity
{
    /**
     * States of the screen: onResume branches on them, while goToLogin, load, onActivityResult and
     * showReloadScreen set them.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOGGING_IN = 1;
    private static final int STATE_LOADING = 2;
    private static final int STATE_LOADED = 3;
    private static final int STATE_RELOAD = 4;
    private static final int STATE_JOINING = 5;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int REQUEST_CODE_NOT_A_MEMBER = 42;
    private static final int REQUEST_CODE_LOGIN = 43;

    private Context mContext;
    private BonusItem mBonusView;
    private PurchasesItem mPurchaseView;
    private EventsItem mEventsView;
    private CardItem mCardView;
    private int mState = STATE_IDLE;
    /**
     * Set when onCreate has already opened the login screen; without it, the STATE_LOGGING_IN set
     * by goToLogin would make the onResume right after creation finish the activity.
     */
    private boolean mSkipResume = false;

    public ClubActivity()
    {
        super(R.id.my_hm_club_main_menu_bar, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ClubItem.enableItems();
        setContentView(R.layout.my_hm_club);
        mContext = getApplicationContext();

        mBonusView = (BonusItem) findViewById(R.id.my_hm_club_layout_bonus);
        mPurchaseView = (PurchasesItem) findViewById(R.id.my_hm_club_layout_purchases);
        mEventsView = (EventsItem) findViewById(R.id.my_hm_club_layout_events);
        mCardView = (CardItem) findViewById(R.id.my_hm_club_layout_card);
        setupLoadingSpinner(R.id.my_hm_club_imageview_spinner);

        // With no cached login, nothing loads here; the load happens after onActivityResult
        // reports a successful login and onResume sees STATE_IDLE.
        if (!LoginUtils.getCachedLoginStatus().first)
        {
            mSkipResume = true;
            goToLogin();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (mSkipResume)
        {
            mSkipResume = false;
        }
        else if (mState == STATE_LOADED)
        {
            // Coming back to a loaded screen only clears the pressed look of the four items and
            // re-enables them, without fetching again.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mBonusView.resetPressedState();
                    mPurchaseView.resetPressedState();
                    mEventsView.resetPressedState();
                    mCardView.resetPressedState();
                    ClubItem.enableItems();
                }
            });
            // track page view
            Metrics.post(Metrics.Event.HM_CLUB_PV);

        }
        else if ((mState == STATE_LOGGING_IN) || (mState == STATE_JOINING))
        {
            // Still logging in or joining at this point means onActivityResult saw no success, so
            // the screen closes instead of loading.
            finish();
        }
        else if (mState == STATE_IDLE)
        {
            // Idle covers both a first start by a logged-in user and a return after a successful
            // login or join.
            load();
        }
    }

    private void goToLogin()
    {
        mState = STATE_LOGGING_IN;
        Intent i = new Intent(mContext, LoginActivity.class);
        i.putExtra("com.hm.login-loginactivity.extra_login_origin", 2);
        startActivityForResult(i, REQUEST_CODE_LOGIN);
    }

    private void load()
    {
        mState = STATE_LOADING;
        showLoadingSpinner();

        // The fetch runs off the UI thread; the dialog helpers and the login call are made from
        // this worker thread, and only the view updates are posted to the UI thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                SuperParser superParser = SuperParserFactory.create();
                final ClubParser parser = new ClubParser(mContext);

                // Result 1 or 2 means the parser holds either data or an error, and 0 means no
                // connection.
                int result = superParser.getData(mContext, WebService.Service.MY_HM_CLUB, parser);

                if (result == 1 || result == 2)
                {
                    HMError error = parser.getError();
                    // Error code 1004 goes back to login, 1005 opens the not-a-member page, and
                    // any other error shows a dialog.
                    if (error != null && error.getCode() == 1004)
                    {
                        hideLoadingSpinner();
                        goToLogin();
                    }
                    else if (error != null && error.getCode() == 1005)
                    {
                        // STATE_JOINING makes onResume close the screen unless the web page
                        // returns success.
                        mState = STATE_JOINING;
                        hideLoadingSpinner();

                        Intent i = new Intent(mContext, HMWebViewActivity.class);
                        String url =
                            WebviewURLBuilder.buildWebviewUrl(mContext,
                                R.string.property_webview_url_my_hm_club_not_member, true);
                        i.putExtra("com.hm.app.hmwebviewactivity.extra_url", url);
                        i.putExtra("com.hm.app.hmwebviewactivity.extra_selected_main_menu_index",
                            getResources().getInteger(R.raw.main_menu_index_my_hm));
                        i.putExtra("com.hm.app.hmwebviewactivity.extra_landscape", true);
                        startActivityForResult(i, REQUEST_CODE_NOT_A_MEMBER);
                    }
                    else if (error != null)
                    {
                        ErrorDialog.showSmartErrorDialog(ClubActivity.this, error, true);
                    }
                    else
                    {
                        // Views may only be changed on the UI thread, so the parsed rows are
                        // applied in a posted runnable.
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                mBonusView.populate(parser.getBonusRows());
                                mBonusView.setVisibility(View.VISIBLE);
                                mPurchaseView.populate(parser.getPurchaseRows());
                                mPurchaseView.setVisibility(View.VISIBLE);
                                mEventsView.setVisibility(View.VISIBLE);
                                mCardView.populate(parser.getClubCard());
                                mCardView.setVisibility(View.VISIBLE);
                                hideLoadingSpinner();
                            }
                        });
                        mState = STATE_LOADED;
                        // track page view
                        Metrics.post(Metrics.Event.HM_CLUB_PV);
                    }
                }
                else if (result == 0)
                {
                    ErrorDialog.showNoConnectionToServerPopupAndFinish(ClubActivity.this);
                }

                // Checked apart from the branches above, so with result 2 the warning dialog is
                // shown in addition to the data or the error.
                if (result == 2)
                {
                    ErrorDialog.showErrorDialog(ClubActivity.this, HMWarning.getMessage(mContext), null);
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCodeComeFrom, int resultCode, Intent data)
    {
        // && binds tighter than ||, so two cases pass: login returned result code 1, or the
        // not-a-member page returned RESULT_OK with result state "success".
        if (requestCodeComeFrom == REQUEST_CODE_LOGIN && resultCode == 1
            || requestCodeComeFrom == REQUEST_CODE_NOT_A_MEMBER && resultCode == RESULT_OK
            && data.getStringExtra("com.hm.app.hmwebviewactivity.extra_result_state").equals("success"))
        {
            mState = STATE_IDLE;
        }
    }

    @Override
    public void showReloadScreen(String message)
    {
        // In STATE_RELOAD, onResume does nothing, and reload restarts the fetch through load.
        mState = STATE_RELOAD;
        super.showReloadScreen(message);
    }

    @Override
    protected void reload()
    {
        load();
    }
}
