/*
 * Shows the loyalty club screen: a list header with the club card, the point balance and two radio
 * buttons that switch the list between offers and news, plus a countdown for an active voucher.
 * When online and not pending, a navigation request supplies three paths, and its result starts
 * the customer info, offers and news downloads. Each task's result reaches refreshUI, which fills
 * the section lists and redraws. A connectivity receiver, registered between onResume and onPause,
 * rechecks login whenever the online state flips. The login callback then picks offline mode, the
 * join screen or online loading.
 */
package com.hm.features.loyalty;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMError;
import com.hm.app.HMFragment;
import com.hm.app.HMProperties;
import com.hm.features.loyalty.offer.LoyaltyOfferItem;
import com.hm.features.loyalty.offer.LoyaltyOffersParser;
import com.hm.features.loyalty.offer.RedeemOfferActivity;
import com.hm.login.LoginUtils;
import com.hm.metrics.Metrics;
import com.hm.navigation.Router;
import com.hm.scom.JsonHandler;
import com.hm.scom.SuperParser;
import com.hm.scom.SuperParserFactory;
import com.hm.scom.WebService;
import com.hm.text.Texts;
import com.hm.utils.InternetDetector;
import com.hm.utils.WebviewURLBuilder;
import com.hm.widget.ClubCardView;
import com.hm.widget.LoyaltyBanner;
import com.hm.widget.TrueTypeTextView;

import java.util.ArrayList;
import java.util.List;

public class LoyaltyFragment extends HMFragment implements CompoundButton.OnCheckedChangeListener,
        LoginUtils.LoginStatusListener {
    /**
     * Pass the boolean argument EXTRA_PENDING_MEMBERSHIP_MODE in the fragments arguments to display member ship
     * application is pending.
     */
    protected static final String EXTRA_PENDING_MEMBERSHIP_MODE = "extra_pending_membership_mode";

    /**
     * Section indexes held in mSelectedSection; updateSection treats any value other than
     * SECTION_NEWS as offers.
     */
    private static final int SECTION_OFFER = 0;
    private static final int SECTION_NEWS = 1;

    /**
     * Cached contents for each section. refreshUI replaces them from each download, updateSection
     * hands one of them to the adapter, and goOffline empties both.
     */
    private final List<LoyaltyItem> mNewsItems = new ArrayList<LoyaltyItem>();
    private final List<LoyaltyItem> mOfferItems = new ArrayList<LoyaltyItem>();

    private LoyaltyListAdapter mListAdapter;

    /**
     * Paths taken from the navigation response; while any of them is null, goOnline downloads
     * navigation again before anything else.
     */
    private String mCustomerInfoUrl;
    private String mNewsListUrl;
    private String mOfferListUrl;

    private LoyaltyCustomerInfoTask mCustomerInfoTask;
    private LoyaltyListTask mOffersListTask;
    private LoyaltyNavTask mNavTask;
    private HMTask mNewsListTask;
    private ListView mListView;
    private RadioButton mNewsButton;
    private RadioButton mOffersButton;
    private TextView mEmptyView;
    /**
     * Set when a result for that section arrives and reset when its download starts;
     * updateEmptyView changes the empty text only when the flag is set, so a list still loading
     * shows no empty message.
     */
    private boolean mReceivedOfferResult;
    private boolean mReceivedNewsResult;

    private ViewGroup mContainer;
    private View mRootView;

    private boolean mOfflineMode;
    private LoyaltyBanner mLoyaltyBanner;
    /**
     * True when the screen is wider than the min_screen_width resource; passed to both list
     * parsers.
     */
    private boolean mUseLargeImages = false;
    private int mSelectedSection = SECTION_OFFER;
    final InternetReceiver mInternetReceiver = new InternetReceiver();
    private boolean mMembershipPending = false;

    /**
     * Drives the voucher countdown ticks.
     */
    private Handler mHandler = new Handler();

    /**
     * Set in onDestroyView so that a late login status callback leaves the views that are gone
     * untouched.
     */
    private boolean mViewDestroyed;

    /**
     * Static, so it outlives any one instance of this fragment; it is set through setActiveVoucher
     * and cleared here once hasActiveVoucherExpired reports true.
     */
    private static LoyaltyOfferItem sActiveVoucher = null;
    private View mActiveVouchersView;
    private TextView mActiveVoucherTimerView;
    private View mActiveVoucherItemView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        int screenWidth = mActivity.getWindowManager().getDefaultDisplay().getWidth();
        mUseLargeImages = screenWidth > activity.getResources().getInteger(R.raw.min_screen_width);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewDestroyed = false;

        Context context = getActivity().getApplicationContext();
        // Offline state is decided at view creation; after that, InternetReceiver updates it.
        mOfflineMode = !InternetDetector.isInternetEnabled(context);

        clearActionBarButtons();

        mRootView = inflater.inflate(R.layout.loyalty, container, false);
        mContainer = container;

        setupLoadingSpinner(mRootView, R.id.loyalty_imageview_spinner);
        mLoyaltyBanner = (LoyaltyBanner) mRootView.findViewById(R.id.loyalty_loyalty_banner);

        mListView = (ListView) mRootView.findViewById(R.id.loyalty_main_list_view);
        // The header is inflated against the list for its layout params but not attached;
        // addHeaderView attaches it before setAdapter, as older ListView versions require.
        View listHeader = inflater.inflate(R.layout.loyalty_list_header, mListView, false);

        setupListHeader(container, listHeader);
        mListView.addHeaderView(listHeader);
        mListAdapter = new LoyaltyListAdapter(getActivity());
        mListView.setAdapter(mListAdapter);

        setupActiveVouchers();

        // Read before goOnline, which shows the pending panel instead of downloading when this
        // flag is set.
        if (getArguments() != null) {
            mMembershipPending = getArguments().getBoolean(EXTRA_PENDING_MEMBERSHIP_MODE, false);
        }

        if (mOfflineMode) {
            goOffline();
        } else {
            goOnline();
        }

        // Pending members get the banner in the root layout, and everyone else gets the banner
        // inside the list header.
        if (mMembershipPending) {
            if (LoginUtils.justJoinedLoyalty(mActivity)) {
                mLoyaltyBanner.showWelcomeMessage(mActivity);
                mLoyaltyBanner.setVisibility(View.VISIBLE);
            }
        } else {
            setupWelcomeBanner(container.getContext(), listHeader);
        }

        return mRootView;
    }

    private void setupActiveVouchers() {
        mActiveVouchersView = mRootView.findViewById(R.id.loyalty_active_vouchers);

        mActiveVoucherItemView = mActiveVouchersView.findViewById(R.id.loyalty_active_voucher);
        mActiveVoucherTimerView = (TextView) mActiveVouchersView.findViewById(R.id.loyalty_active_voucher_timer);

        // A tap opens the redeem screen only while the voucher is live; the pressed highlight set
        // here is reset to normal in onResume.
        mActiveVouchersView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!hasActiveVoucherExpired()) {
                    mActiveVoucherItemView.setBackgroundResource(R.color.list_item_pressed_highlight);
                    Intent intent = new Intent(mActivity.getApplicationContext(), RedeemOfferActivity.class);
                    intent.putExtra("extra_offer_item", sActiveVoucher);
                    startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.activity_pop_up_open, -1);
                }


            }
        });

        // The voucher title is filled in only here, when the view is built.
        if(!hasActiveVoucherExpired()) {
            TextView activeVoucherTitle = (TextView) mActiveVouchersView.findViewById(R.id.loyalty_active_voucher_title);
            activeVoucherTitle.setText(sActiveVoucher.getTitle());
        }


    }

     /**
      * Turns milliseconds into zero-padded minutes and seconds, dropping leftover milliseconds.
      * Example: 125900 ms gives 125 s, which is 2 minutes and 5 seconds, shown as "02:05". Minutes
      * are not capped, so 30 minutes shows as "30:00".
      */
     private String formatTimerText(long timeLeftInMillis) {
        int timeLeftInSeconds = (int)(timeLeftInMillis / 1000);
        final int minutes = timeLeftInSeconds / 60;
        final int seconds = timeLeftInSeconds % 60;
        String timerString = "";
        timerString += minutes < 10 ? "0" : "";
        timerString += minutes;
        timerString += seconds < 10 ? ":0" : ":";
        timerString += seconds;

        return timerString;
     }

    /**
     * Countdown tick that reposts itself every 200 ms until the voucher expires, then hides the
     * voucher row and clears the static voucher. onPause removes it, so the chain stops while the
     * fragment is not resumed.
     */
    private Runnable mUpdateActiveVoucherTimerTask = new Runnable() {
        @Override
        public void run() {
            if(hasActiveVoucherExpired()) {
                mActiveVouchersView.setVisibility(View.GONE);
                setActiveVoucher(null);
            } else {
                long timeNow = SystemClock.elapsedRealtime();
                long timePassed = timeNow - sActiveVoucher.getActivatedTime();
                // 1800000 ms is 30 minutes, the same window hasActiveVoucherExpired uses. Example:
                // a voucher activated 1500000 ms ago leaves 300000 ms, shown as "05:00".
                long timeRemaining = 1800000L - timePassed;
                mActiveVoucherTimerView.setText(formatTimerText(timeRemaining));

                // Below five minutes (300000 ms) the timer text and the spinner switch to red, and
                // both are set again on every tick from then on.
                if(timeRemaining < 1000 * 60 * 5) {
                    mActiveVoucherTimerView.setTextAppearance(getActivity(), R.style.TextMedium_Red);
                    ((ImageView) mActiveVouchersView.findViewById(R.id.loyalty_active_voucher_spinner)).setImageResource(R.drawable.loyalty_spinner01red);
                }

                mHandler.postDelayed(mUpdateActiveVoucherTimerTask, 200);
            }

        }
    };

 

    private void startActiveVoucherTimer() {
        // Removing first keeps a single tick chain running if this is called while a tick is
        // already posted.
        mHandler.removeCallbacks(mUpdateActiveVoucherTimerTask);
        mHandler.postDelayed(mUpdateActiveVoucherTimerTask, 100);
    }

    /**
     * Returns false only when a voucher is set, marked active and activated at most 1800000 ms ago
     * by elapsedRealtime, which keeps counting through device sleep. A null voucher counts as
     * expired.
     */
    private boolean hasActiveVoucherExpired() {
        boolean expired = true;

        if (sActiveVoucher != null && sActiveVoucher.isActive()) {
            long timeNow = SystemClock.elapsedRealtime();
            if (timeNow - sActiveVoucher.getActivatedTime() <= 1800000L) {
                expired = false;
            } 
        } 

        return expired;

    }

    /**
     * Shows the stored card and points, drops the cached lists and navigation paths, then redraws
     * the current section from the now-empty list.
     */
    private void goOffline() {
        setupClubCardAndPoints(mContainer, mRootView);
        mNewsItems.clear();
        mOfferItems.clear();
        clearNavigationURLs();
        updateSection(mSelectedSection);
    }

    private void clearNavigationURLs() {
        mCustomerInfoUrl = null;
        mNewsListUrl = null;
        mCustomerInfoUrl = null;

    }

    private void goOnline() {
        // A pending membership shows the pending panel and downloads nothing.
        View pendingView = mRootView.findViewById(R.id.loyalty_membership_pending_container);
        if (mMembershipPending) {
            pendingView.setVisibility(View.VISIBLE);
        } else {
            pendingView.setVisibility(View.GONE);
            if (shouldDownloadNavURLs()) {
                downloadLoyaltyNav();
            } else {
                downloadLoyaltyCustomerInfo(mCustomerInfoUrl);
                downloadOffersList(mOfferListUrl);
                // If the news tab is shown and news is already cached, the cached news is
                // redisplayed instead of downloaded again. Customer info and offers are fetched
                // again each time.
                if (SECTION_NEWS == mSelectedSection && !mNewsItems.isEmpty()) {
                    updateSection(mSelectedSection);
                } else {
                    downloadNewsList(mNewsListUrl);
                }
            }
        }

        // Posted on every online attempt, including the pending case.
        Metrics.post(Metrics.Event.LOYALTY_HOME);
    }

    /**
     * Any null path means no navigation result has been stored since the fragment was created or
     * since the paths were last cleared.
     */
    private boolean shouldDownloadNavURLs() {
        return mOfferListUrl == null || mNewsListUrl == null || mCustomerInfoUrl == null;
    }

    @Override
    public void onResume() {
         super.onResume();
        // The voucher row and its timer are restored on each resume, because onPause stops the
        // ticks.
        if(hasActiveVoucherExpired()) {
            mActiveVouchersView.setVisibility(View.GONE);
            setActiveVoucher(null);
        } else {
            mActiveVouchersView.setVisibility(View.VISIBLE);
            mActiveVoucherItemView.setBackgroundResource(R.color.list_item_normal);
            startActiveVoucherTimer();
        }

        // Must stay paired with unregisterReceiver in onPause, since unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        mActivity.registerReceiver(mInternetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mUpdateActiveVoucherTimerTask);
        mActivity.unregisterReceiver(mInternetReceiver);
    }

    @Override
    public void onDestroyView() {
        mViewDestroyed = true;
        super.onDestroyView();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking one radio button unchecks the other, and both buttons report the change; acting
        // only on the checked one gives a single update per switch.
        if (!isChecked) {
            return;
        }

        if (buttonView == mOffersButton) {
            updateSection(SECTION_OFFER);
        } else if (buttonView == mNewsButton) {
            updateSection(SECTION_NEWS);
        }
    }

    @Override
    public void onLoginStatusResult(boolean isLoggedIn, boolean isLoyaltyMember, boolean membershipPending,
            boolean requestFailed) {
        // The login check answers asynchronously and may arrive after the view is destroyed.
        if (mViewDestroyed) {
            return;
        }
        mMembershipPending = membershipPending;
        if (mOfflineMode) {
            goOffline();
        } else if (!isLoggedIn) {
            gotoCtaFragment(isLoggedIn, isLoyaltyMember, membershipPending);
        } else {
            goOnline();
        }
    }

    private void gotoCtaFragment(boolean isLoggedIn, boolean isLoyaltyMember, boolean memberShipPending) {
        Bundle args = new Bundle();
        args.putBoolean("joinctafragment_extra_is_logged_in", isLoggedIn);
        args.putBoolean("joinctafragment_extra_is_loyalty_member", isLoyaltyMember);
        args.putBoolean("joinctafragment_extra_membership_pending", memberShipPending);
        Router.gotoLink(getString(R.string.router_link_loyalty_joincta), args, getActivity());
    }

    private void setupClubCardAndPoints(ViewGroup container, View rootView) {
        String pointsText = buildPointsText();
        // Without a numeric balance, neither the points text nor its click handler is set up; the
        // club card is still handled.
        if (pointsText != null) {
            TrueTypeTextView clubPointsTextView = (TrueTypeTextView) rootView
                    .findViewById(R.id.loyalty_club_points_textview);
            clubPointsTextView.setText(pointsText);
            View pointsView = rootView.findViewById(R.id.loyalty_club_points_area);
            pointsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The history page path comes from app properties; an empty or missing path
                    // makes the tap do nothing.
                    String urlPath = HMProperties.getProperty(v.getContext(),
                            getString(R.string.property_loyalty_points_history_url));
                    if (!TextUtils.isEmpty(urlPath)) {
                        String url = WebviewURLBuilder.buildWebviewUrl(mActivity, urlPath, true);
                        Bundle args = new Bundle();
                        args.putString("com.hm.app.hmwebviewactivity.extra_url", url);

                        Router.gotoLink(getString(R.string.router_link_webview), args, mActivity);
                    }
                }
            });
        }
        setupClubCard(container, rootView);
    }

    private String buildPointsText() {
        String pointsText = null;
        // Stored by LoyaltyCustomerInfoParser. Integer.parseInt throws NumberFormatException for
        // null, empty or non-numeric strings, so each of these yields null here. Example: "120"
        // gives the translated label followed by ": 120 p".
        String pointsString = LoginUtils.getNbrLoyaltyPoints(getActivity());

        try {
            int nbrPoints = Integer.parseInt(pointsString);
            pointsText = Texts.get(getActivity(), "club.main.pointbalance") + ": " + nbrPoints + " p";
        } catch (NumberFormatException e) {
            // not a valid number of points, do not show points.
        }
        return pointsText;
    }

    private void setupListHeader(ViewGroup container, View rootView) {
        setupClubCardAndPoints(container, rootView);

        mNewsButton = (RadioButton) rootView.findViewById(R.id.loyalty_news_button);
        mOffersButton = (RadioButton) rootView.findViewById(R.id.loyalty_offers_button);

        // The checked state is set before the listeners are attached, so this restore does not
        // trigger updateSection.
        switch (mSelectedSection) {
        case SECTION_OFFER:
            mNewsButton.setChecked(false);
            mOffersButton.setChecked(true);
            break;
        case SECTION_NEWS:
            mNewsButton.setChecked(true);
            mOffersButton.setChecked(false);
            break;
        }

        mNewsButton.setOnCheckedChangeListener(this);
        mOffersButton.setOnCheckedChangeListener(this);

        mEmptyView = (TextView) rootView.findViewById(R.id.loyalty_main_list_empty_view);
    }

    private void setupClubCard(ViewGroup container, View rootView) {
        // A null stored card number hides the card view.
        String cardNumber = ClubCardStorage.getClubCard(container.getContext());
        if (cardNumber == null) {
            rootView.findViewById(R.id.loyalty_club_card).setVisibility(View.GONE);
        } else {
            ClubCardView clubCardView = (ClubCardView) rootView.findViewById(R.id.loyalty_club_card);
            clubCardView.setCardNumber(cardNumber);
            clubCardView.setVisibility(View.VISIBLE);
        }
    }

    private void setupWelcomeBanner(Context context, View rootView) {
        LoyaltyBanner banner = (LoyaltyBanner) rootView.findViewById(R.id.loyalty_list_header_welcome_banner);
        if (LoginUtils.justJoinedLoyalty(context)) {
            banner.showWelcomeMessage(context);
            banner.setVisibility(View.VISIBLE);
        } else {
            banner.setVisibility(View.GONE);
        }
    }

    private void downloadLoyaltyCustomerInfo(String customerInfoUrl) {
        // Any earlier customer info task is cancelled before a new one starts with the given path.
        cancelTask(mCustomerInfoTask);
        mCustomerInfoTask = new LoyaltyCustomerInfoTask();
        executeHMTask(mCustomerInfoTask, customerInfoUrl);
    }

    private void downloadLoyaltyNav() {
        cancelTask(mNavTask);
        mNavTask = new LoyaltyNavTask();
        executeHMTask(mNavTask);
    }

    private void checkLoginStatus() {
        // The answer comes back through onLoginStatusResult.
        LoginUtils.getInstance(getActivity()).checkLoginStatus(getActivity(), this);
    }

    @SuppressWarnings("boxing")
    private void refreshUI(Object result) {

        // Dispatches on the type of the result; a null result from a task with status 0 matches no
        // branch and changes nothing.
        if (result instanceof LoyaltyCustomerInfoParser) {

            setupClubCardAndPoints(mContainer, mRootView);

        } else if (result instanceof LoyaltyNavParser) {
            LoyaltyNavParser parser = (LoyaltyNavParser) result;
            mCustomerInfoUrl = parser.getCustomerInfoUrl();
            mOfferListUrl = parser.getOfferListUrl();
            mNewsListUrl = parser.getNewsListUrl();

            // Each navigation result starts all three downloads with the fresh paths.
            downloadLoyaltyCustomerInfo(mCustomerInfoUrl);
            downloadOffersList(mOfferListUrl);
            downloadNewsList(mNewsListUrl);

        } else if (result instanceof LoyaltyOffersParser) {
            mReceivedOfferResult = true;
            LoyaltyOffersParser parser = (LoyaltyOffersParser) result;

            HMError error = parser.getError();
            // A 401 from the offers request sends the user to login and leaves the cached offers
            // untouched.
            if (error != null && 401 == error.getCode()) {
                gotoLogin();
                return;
            }

            // The list is replaced wholesale, but it is redrawn only if its section is showing;
            // otherwise it appears when the user switches to it.
            mOfferItems.clear();
            mOfferItems.addAll(parser.getOffers());
            if (mSelectedSection == SECTION_OFFER) {
                updateSection(mSelectedSection);
            }
        } else if (result instanceof LoyaltyNewsParser) {
            mReceivedNewsResult = true;
            LoyaltyNewsParser parser = (LoyaltyNewsParser) result;
            mNewsItems.clear();
            mNewsItems.addAll(parser.getNews());
            if (SECTION_NEWS == mSelectedSection) {
                updateSection(mSelectedSection);
            }
        }
    }

    private void gotoLogin() {
        Bundle extras = new Bundle();
        extras.putInt("com.hm.login-LoginFragment.extra_login_origin", 2);
        Router.gotoLink(getString(R.string.router_link_login), extras, getActivity());
    }

    /**
     * Records the section, swaps the adapter's list and posts a metrics event each time, including
     * redraws after downloads.
     */
    private void updateSection(int section) {
        mSelectedSection = section;

        if (SECTION_NEWS == section) {
            Metrics.post(Metrics.Event.LOYALTY_NEWS_ALL);
            setListItems(mNewsItems);
        } else {
            Metrics.post(Metrics.Event.LOYALTY_OFFERS_ALL);
            setListItems(mOfferItems);
        }

        updateEmptyView(section);
    }

    private void updateEmptyView(int section) {
        // The empty view shows whenever the adapter is empty, but its text changes only once that
        // section's result has arrived; in offline mode the network error text is used instead.
        if (mListAdapter.isEmpty()) {
            if (SECTION_NEWS == section && mReceivedNewsResult) {
                String text;
                if (mOfflineMode) {
                    text = "club.main.networkerror";
                } else {
                    text = "club.main.news.empty";
                }
                mEmptyView.setText(Texts.get(mActivity.getApplicationContext(), text));
            } else if (section == SECTION_OFFER && mReceivedOfferResult) {
                String emptyKey = mOfflineMode ? "club.main.networkerror" : "club.main.rewards.empty";
                mEmptyView.setText(Texts.get(mActivity.getApplicationContext(), emptyKey));
            }
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    private void setListItems(List<LoyaltyItem> items) {
        mListAdapter.setItems(items);
        mListAdapter.notifyDataSetChanged();
    }

    private void downloadNewsList(String newsListUrl) {
        // Reset before the request, so the empty view keeps its earlier text until this download
        // returns.
        mReceivedNewsResult = false;
        cancelTask(mNewsListTask);
        mNewsListTask = new LoyaltyListTask();
        executeHMTask(mNewsListTask, new LoyaltyNewsParser(mUseLargeImages), newsListUrl);
    }

    private void downloadOffersList(String offerListUrl) {
        mReceivedOfferResult = false;
        cancelTask(mOffersListTask);
        mOffersListTask = new LoyaltyListTask();
        executeHMTask(mOffersListTask, new LoyaltyOffersParser(mUseLargeImages), offerListUrl);
    }

    private void cancelTask(HMTask task) {
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * Fetches a list into the parser given in params[0] from the path in params[1], and returns
     * that parser whatever the fetch status.
     */
    private class LoyaltyListTask extends HMTask {
        @Override
        protected JsonHandler doInBackground(Object... params) {
            @SuppressWarnings("boxing")
            JsonHandler parser = (JsonHandler) params[0];
            String urlPath = (String) params[1];

            SuperParser superParser = SuperParserFactory.create();
            String url = WebService.buildUrl(getActivity(), urlPath, false, true, false);
            superParser.getDataFromUrl(mActivity, url, parser, 1);

            return parser;
        }

        @Override
        protected void onPostExecute(Object result) {
            refreshUI(result);
            super.onPostExecute(result);
        }
    }

    /**
     * Requests the navigation service and shows the spinner while the request runs. A status of 0
     * returns null, so refreshUI ignores it and no list download starts.
     */
    private class LoyaltyNavTask extends HMTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingSpinner();
        }

        @SuppressWarnings("boxing")
        @Override
        protected LoyaltyNavParser doInBackground(Object... params) {
            SuperParser superParser = SuperParserFactory.create();
            LoyaltyNavParser parser = new LoyaltyNavParser();
            int status = superParser.getData(mActivity, WebService.Service.LOYALTY_NAVIGATION, parser);
            if (status == 0) {
                parser = null;
            }
            return parser;
        }

        @Override
        protected void onPostExecute(Object result) {
            refreshUI(result);
            hideLoadingSpinner();
            super.onPostExecute(result);
        }
    }

    private class LoyaltyCustomerInfoTask extends HMTask {

        @SuppressWarnings("boxing")
        @Override
        protected LoyaltyCustomerInfoParser doInBackground(Object... params) {
            SuperParser superParser = SuperParserFactory.create();
            String urlPath = (String) params[0];
            LoyaltyCustomerInfoParser parser = new LoyaltyCustomerInfoParser(getActivity().getApplicationContext());
            String url = WebService.buildUrl(getActivity(), urlPath, false, true, false);
            // A status of 0 returns null, so refreshUI does not redraw the card and points.
            int status = superParser.getDataFromUrl(mActivity, url, parser, 1);
            if (status == 0) {
                parser = null;
            }
            return parser;
        }

        @Override
        protected void onPostExecute(Object result) {
            refreshUI(result);
            super.onPostExecute(result);
        }
    }

    private class InternetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only when the connectivity state differs from mOfflineMode; a broadcast that
            // reports the same state does nothing.
            final boolean oldValue = mOfflineMode;
            boolean newValue = false;
            if (!InternetDetector.isInternetEnabled(context)) {
                newValue = true;
            } 

            if(newValue != oldValue) {
                mOfflineMode = newValue;
                // Instead of switching modes here, it rechecks login, and onLoginStatusResult then
                // calls goOffline, goOnline or the join screen.
                checkLoginStatus();
            }
        }

    }

    /**
     * Static, so callers outside this fragment can activate a voucher; a non-null voucher is
     * marked active and stamped with elapsedRealtime, which starts its 30-minute window. Passing
     * null clears it.
     */
    public static void setActiveVoucher(LoyaltyOfferItem voucher) {
        sActiveVoucher = voucher;
        if (sActiveVoucher != null) {
            sActiveVoucher.setActive(true);
            sActiveVoucher.setActivatedTime(SystemClock.elapsedRealtime());
        }
    }

    public static LoyaltyOfferItem getActiveVoucher() {
        return sActiveVoucher;
    }

}
