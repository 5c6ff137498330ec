/*
 * Shows the club page, whose bonus, purchase, event and card tiles are filled from a club request
 * parsed by ClubParser. An integer state drives the lifecycle. onStart sends a logged-out user to
 * login, or resets to idle after a successful return. onResume then loads when idle, repopulates
 * when loaded, or closes the page when back from login or joining without data. load runs the
 * request on a worker thread and, depending on the parser's error, starts login, opens the
 * not-member web page, shows an error, or posts view population to the UI thread.
 */
package com.hm.features.myhm.club;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.app.HMError;
import com.hm.app.HMFragment;
import com.hm.app.HMWarning;
import com.hm.app.MainActivity;
import com.hm.features.myhm.club.bonus.BonusDetailsFragment;
import com.hm.features.myhm.club.bonus.BonusItem;
import com.hm.features.myhm.club.card.CardDetailsFragment;
import com.hm.features.myhm.club.card.CardItem;
import com.hm.features.myhm.club.events.EventsItem;
import com.hm.features.myhm.club.purchases.PurchasesDetailsFragment;
import com.hm.features.myhm.club.purchases.PurchasesItem;
import com.hm.login.LoginFragment;
import com.hm.login.LoginUtils;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.navigation.Router;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;
import com.hm.utils.WebviewURLBuilder;
import com.hm.utils.dialogs.ErrorDialog;

import java.io.Serializable;

public class ClubFragment extends HMFragment implements HMActivity.OnReloadListener, TealiumPage {
    private static final String PAGE_ID = "My H&M Club";
    private static final String PAGE_CATEGORY = "MY_HM";

    /**
     * IDLE means the next onResume fetches. LOGGING_IN and JOINING mean the user was sent
     * elsewhere. LOADING means a request is running, and no onResume branch acts on it. LOADED
     * means mParser holds data to show.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOGGING_IN = 1;
    private static final int STATE_LOADING = 2;
    private static final int STATE_LOADED = 3;
    private static final int STATE_JOINING = 4;

    private int mState = STATE_IDLE;
    private BonusItem mBonusView;
    private PurchasesItem mPurchaseView;
    private EventsItem mEventsView;
    private CardItem mCardView;

    private ClubParser mParser;
    private Context mContext;
    /**
     * This is set when onStart starts login, so the onResume of the same start cycle does not see
     * STATE_LOGGING_IN and finish the page before the login screen appears.
     */
    private boolean mSkipResume = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is the one handed to the parser, the request and the URL builder
        // on the worker thread.
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        clearActionBarButtons();
        // The listener is cleared again in onDestroyView, so onReload reaches load only while this
        // view exists.
        setOnReloadListener(this);

        View rootView = inflater.inflate(R.layout.my_hm_club, container, false);

        mBonusView = (BonusItem) rootView.findViewById(R.id.my_hm_club_layout_bonus);
        mPurchaseView = (PurchasesItem) rootView.findViewById(R.id.my_hm_club_layout_purchases);
        mEventsView = (EventsItem) rootView.findViewById(R.id.my_hm_club_layout_events);
        mCardView = (CardItem) rootView.findViewById(R.id.my_hm_club_layout_card);
        // A tile shows only once the page has loaded; a tap opens its details with the parsed rows.
        mBonusView.setOnClickListener(v -> openDetails(R.string.router_link_my_hm_club_bonus, BonusDetailsFragment.EXTRA_BONUS_ROWS, mParser.getBonusRows()));
        mPurchaseView.setOnClickListener(v -> openDetails(R.string.router_link_my_hm_club_purchases, PurchasesDetailsFragment.EXTRA_PURCHASE_ROWS, mParser.getPurchaseRows()));
        mCardView.setOnClickListener(v -> openDetails(R.string.router_link_my_hm_club_card, CardDetailsFragment.EXTRA_CLUB_CARD, mParser.getClubCard()));

        setupLoadingSpinner(rootView, R.id.my_hm_club_imageview_spinner);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A RESULT_OK whose args carry the "success" result state, or a result of 2, resets the
        // state to idle so that onResume loads again.
        int result = ((MainActivity) getActivity()).getLastFragmentResult();
        Bundle args = ((MainActivity) getActivity()).getLastFragmentArgs();

        if ((result == Activity.RESULT_OK && args != null && "success".equals(args
                .getString("com.hm.app.hmwebviewactivity.extra_result_state")))
                || result == 2) {
            // Start loading again if we were logged in successfully or instructed to exit menu
            mState = STATE_IDLE;
        } else if (!LoginUtils.getCachedLoginStatus().first
                && mState != STATE_LOGGING_IN && mState != STATE_JOINING) {
            // Skip next onResume if we try to log in
            mSkipResume = true;
            goToLogin();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is consumed once, which skips exactly one resume.
        if (mSkipResume) {
            mSkipResume = false;
        } else if (mState == STATE_LOADED) {
            // In the loaded state the views are refilled from the existing parser without a new
            // request.
            populateViews();

            // Reset the pressed states on resume
            mBonusView.resetPressedState();
            mPurchaseView.resetPressedState();
            mEventsView.resetPressedState();
            mCardView.resetPressedState();

            // This sets the enabled flag shared by every club item back to true.
            ClubItem.enableItems();

            // Track page view
            trackPageView(PAGE_ID, PAGE_CATEGORY);
        } else if (mState == STATE_LOGGING_IN || mState == STATE_JOINING) {
            // Returning from login or joining without loaded data: close this page
            ((MainActivity) getActivity()).finishFragment(Activity.RESULT_CANCELED);
        } else if (mState == STATE_IDLE) {
            // An idle state starts a fetch, which covers both the first visit and a successful
            // login return that onStart reset.
            load();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        setOnReloadListener(null);
    }

    private void goToLogin() {
        // The state is set before routing, so the resume after coming back sees STATE_LOGGING_IN
        // and closes the page unless onStart has reset it.
        mState = STATE_LOGGING_IN;

        Bundle args = new Bundle();
        args.putInt(LoginFragment.EXTRA_LOGIN_ORIGIN, LoginFragment.ORIGIN_MY_HM);
        Router.gotoLink(getString(R.string.router_link_login), args, mActivity);
    }

    /**
     * The rows travel as one Serializable bundle extra under the detail page's key; the tile
     * lambdas pass the current parser's lists or card.
     */
    private void openDetails(int link, String extra, Serializable rows) {
        Bundle args = new Bundle();
        args.putSerializable(extra, rows);
        Router.gotoLink(getString(link), args, mActivity);
    }

    private void load() {
        // This is set before the thread starts, so a resume while the request runs matches no
        // branch and does not start a second load.
        mState = STATE_LOADING;

        showLoadingSpinner();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // A fresh parser is created for each load and replaces mParser, so populateViews
                // and the tile taps read the newest result.
                mParser = new ClubParser(mContext);
                HmRequest request = new HmRequest.Builder(mContext).get().service(WebService.Service.MY_HM_CLUB)
                        .parser(mParser).create();

                // execute blocks this worker thread until the response has been parsed.
                int status = request.execute().getStatus();

                // OK and WARNING both go through the parser's error checks; a WARNING also shows
                // its dialog after them, below.
                if (status == HmRequest.STATUS_OK || status == HmRequest.STATUS_WARNING) {
                    // Check for club login error, if so start login flow
                    HMError error = mParser.getError();
                    if (error != null && error.getCode() == HMError.NOT_LOGGED_IN) {
                        hideLoadingSpinner();
                        goToLogin();
                    } else if (error != null && error.getCode() == HMError.NOT_A_MEMBER) {
                        // In the JOINING state, a return from the web page without a success
                        // result closes this page in onResume; a success result makes onStart
                        // reset it to idle.
                        mState = STATE_JOINING;
                        hideLoadingSpinner();

                        // Load "not member" page
                        String url = WebviewURLBuilder.buildWebviewUrl(mContext,
                                R.string.property_webview_url_my_hm_club_not_member, true);
                        Bundle args = new Bundle();
                        args.putString("com.hm.app.hmwebviewactivity.extra_url", url);
                        args.putBoolean("com.hm.app.hmwebviewactivity.extra_landscape", true);
                        Router.gotoLink(getString(R.string.router_link_webview), args, mContext);
                    } else if (error != null) {
                        // Any other error shows a dialog, and the state stays LOADING.
                        ErrorDialog.showSmartErrorDialog(getActivity(), error, true);
                    } else {
                        // View changes are posted to the UI thread, while the state becomes LOADED
                        // on this worker thread right after posting.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                populateViews();
                                hideLoadingSpinner();
                                ClubItem.enableItems();
                            }
                        });

                        mState = STATE_LOADED;

                        // Track page view
                        trackPageView(PAGE_ID, PAGE_CATEGORY);
                    }
                } else if (status == HmRequest.STATUS_FAIL) {
                    // A failed request shows the no-connection popup through the call that
                    // finishes the page.
                    ErrorDialog.showNoConnectionToServerPopupAndFinish(getActivity());
                }

                // This runs after the branch above, so a warning response shows its dialog on top
                // of whatever that branch did.
                if (status == HmRequest.STATUS_WARNING) {
                    // Show warning dialog
                    ErrorDialog.showErrorDialog(getActivity(), HMWarning.getMessage(mActivity),
                            HMWarning.getMessage(mContext), null);
                }
            }
        }).start();
    }

    private void populateViews() {
        // The guard skips filling while no load has created a parser yet.
        if (mParser != null) {
            mBonusView.populate(mParser.getBonusRows());
            mBonusView.setVisibility(View.VISIBLE);
            mPurchaseView.populate(mParser.getPurchaseRows());
            mPurchaseView.setVisibility(View.VISIBLE);
            // The events tile is only made visible; it is given no parsed data.
            mEventsView.setVisibility(View.VISIBLE);
            mCardView.populate(mParser.getClubCard());
            mCardView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReload() {
        // A reload always starts a new request, whatever the current state is.
        load();
    }

    @Override
    public void trackPageView(String pageId, String pageCategory) {
        // Builds a page view event with the given id and category and hands it to the tracking
        // utility.
        TealiumPageView event = new TealiumPageView();
        event.setPageId(pageId);
        event.setPageCategory(pageCategory);
        TealiumUtil.trackPageView(event);
    }
}
