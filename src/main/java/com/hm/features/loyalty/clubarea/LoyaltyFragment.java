/*
 * Shows the loyalty club start screen: a list whose header holds the greeting, points, club card
 * and two radio buttons, and whose rows are either offers or news. When the view is created, a
 * display mode is chosen from the double opt-in state and a pending-membership argument, and the
 * screen then goes offline or online. Going online first fetches navigation URLs; that result,
 * arriving in refreshUI through the task's onPostExecute, starts the customer info, offers and
 * news downloads, each of which comes back to refreshUI as well. A connectivity receiver,
 * registered only between onResume and onPause, calls for a new login check whenever the online
 * state flips. Pending members are polled on a Handler, and an active voucher is hidden on the
 * same Handler once its remaining time has run out.
 */
package com.hm.features.loyalty.clubarea;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMError;
import com.hm.app.HMFragment;
import com.hm.app.HMProperties;
import com.hm.features.loyalty.ClubCardStorage;
import com.hm.features.loyalty.DoubleOptInHelper;
import com.hm.features.loyalty.LoyaltyBanner;
import com.hm.features.loyalty.LoyaltyItem;
import com.hm.features.loyalty.activevoucher.ActiveVoucher;
import com.hm.features.loyalty.activevoucher.ActiveVoucherUtil;
import com.hm.features.loyalty.activevoucher.ActiveVoucherView;
import com.hm.features.loyalty.event.EventDetailsParser;
import com.hm.features.loyalty.offer.LoyaltyOfferItem;
import com.hm.features.loyalty.offer.LoyaltyOffersParser;
import com.hm.features.loyalty.offer.RedeemOfferActivity;
import com.hm.features.myhm.userprofile.UserProfileJSONParser;
import com.hm.login.LoginFragment;
import com.hm.login.LoginUtils;
import com.hm.login.UserInfo;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.navigation.Router;
import com.hm.preview.PreviewUtils;
import com.hm.scom.HmRequest;
import com.hm.scom.HmResponse;
import com.hm.scom.JsonHandler;
import com.hm.scom.WebService;
import com.hm.text.Texts;
import com.hm.utils.InternetDetector;
import com.hm.utils.SpannedUtil;
import com.hm.utils.WebviewURLBuilder;
import com.hm.widget.ClubCardView;
import com.hm.widget.TrueTypeTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the check-change listener for both section radio buttons, as the callback for
 * LoginUtils.checkLoginStatus, and as a trackable page.
 */
public class LoyaltyFragment extends HMFragment implements CompoundButton.OnCheckedChangeListener,
        LoginUtils.LoginStatusListener, TealiumPage {
    /**
     * When this argument is true, the fragment starts in MembershipPending, unless a double opt-in
     * market needs club opt-in or email confirmation first.
     */
    public static final String EXTRA_PENDING_MEMBERSHIP_MODE = "extra_pending_membership_mode";
    /**
     * Attempts are numbered from 1, so at most three profile requests are made; a request for
     * attempt 4 shows the failed feedback instead.
     */
    private static final int MAX_POLL_ATTEMPTS = 3;
    /**
     * Delay in milliseconds before each poll request, the first one included.
     */
    private static final int POLL_RETRY_INTERVAL = 3000;

    /**
     * Also the values of mSelectedSection; updateSection treats any value other than SECTION_NEWS
     * as offers.
     */
    private static final int SECTION_OFFER = 0;
    private static final int SECTION_NEWS = 1;

    /**
     * Last fetched items for each section, kept so that switching sections redraws without a new
     * request; goOffline empties both.
     */
    private final List<LoyaltyItem> mNewsItems = new ArrayList<>();
    private final List<LoyaltyOfferItem> mOfferItems = new ArrayList<>();

    /**
     * Set in onAttach and passed to the news and offer parsers.
     */
    private boolean mUseLargeImages = false;

    private View mRootView;

    /**
     * Only MembershipPending and ClubDoubleOptInRequired show the blocking overlay; in those modes
     * applyDisplayMode starts no downloads.
     */
    private enum DisplayMode {
        EmailConfirmationRequired, MembershipPending, ClubDoubleOptInRequired, Normal
    }

    private DisplayMode mDisplayMode;

    private HMTask mNewsListTask;

    private ListView mListView;
    private TextView mEmptyView;

    private RadioButton mNewsButton;
    private RadioButton mOffersButton;

    private LoyaltyOfferListTask mOffersListTask;
    private LoyaltyListAdapter mListAdapter;

    /**
     * Kept on the fragment, so a recreated view restores the same radio button in setupListHeader.
     */
    private int mSelectedSection = SECTION_OFFER;

    /**
     * Tell "not loaded yet" apart from "loaded but empty"; each is cleared when its download
     * starts and set when its result reaches refreshUI, and updateEmptyView only writes the empty
     * text once it is set.
     */
    private boolean mReceivedOfferResult;
    private boolean mReceivedNewsResult;

    /**
     * Registered in onResume and unregistered in onPause, so the register and unregister calls
     * stay paired.
     */
    final InternetReceiver mInternetReceiver = new InternetReceiver();
    private boolean mOfflineMode;
    private ViewGroup mContainer;
    private LoyaltyCustomerInfoTask mCustomerInfoTask;

    private LoyaltyNavTask mNavTask;
    private LoyaltyBanner mMessageOverlayLoyaltyBanner;
    private MessageOverlayView mMessageOverlayView;

    private View mActiveVouchersView;

    /**
     * Null means the navigation URLs must be fetched before any other download; goOffline clears
     * it so that coming back online refetches them.
     */
    private NavigationUrls mNavigationUrls;
    private boolean mBookingsEnabled;

    private View mPendingPollStatus;
    private PollingRunnable mPollingRunnable;
    private View mPendingFailedFeedback;
    /**
     * Checked by the asynchronous login and poll callbacks so that they stop touching views after
     * onDestroyView.
     */
    private boolean mViewDestroyed;
    private EventDetailsTask mEventDetailsTask;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment; the
     * poll and voucher-expiry runnables run there.
     */
    private Handler mHandler = new Handler();

    /**
     * A single instance, so that onPause can remove exactly this pending callback with
     * removeCallbacks.
     */
    private ExpireVoucherRunnable mExpireVoucherRunnable = new ExpireVoucherRunnable();

    private ActiveVoucherView mActiveVoucherItemView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mActivity is read only after super.onAttach; large images are used when the display
        // width in pixels is strictly greater than the min_screen_width integer resource.
        mUseLargeImages = mActivity.getWindowManager().getDefaultDisplay().getWidth() > activity.getResources()
                .getInteger(R.integer.min_screen_width);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Boolean.parseBoolean gives false for null or for any text other than "true" in any case,
        // so a missing property leaves bookings to the preview toggle alone.
        boolean isBookingsEnabled = Boolean.parseBoolean(HMProperties.getProperty(getActivity(),
                getString(R.string.property_loyalty_booking_enabled)));
        boolean bookingsToggledOn = PreviewUtils.isEventsToggledOn(getActivity());
        mBookingsEnabled = isBookingsEnabled || bookingsToggledOn;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset on every view creation so that callbacks act again for the new view.
        mViewDestroyed = false;
        // Initial state only; InternetReceiver keeps the field up to date afterwards.
        mOfflineMode = !InternetDetector.isInternetEnabled(getActivity().getApplicationContext());
        clearActionBarButtons();
        mRootView = inflater.inflate(R.layout.loyalty, container, false);
        mContainer = container;
        setupLoadingSpinner(mRootView, R.id.loyalty_imageview_spinner);
        mPendingPollStatus = mRootView.findViewById(R.id.pending_poll_status);
        mPendingFailedFeedback = mRootView.findViewById(R.id.still_pending_feedback);

        mMessageOverlayLoyaltyBanner = (LoyaltyBanner) mRootView.findViewById(R.id.loyalty_overlay_loyalty_banner);
        mMessageOverlayView = (MessageOverlayView) mRootView.findViewById(R.id.loyalty_message_overlay_container);
        mListView = (ListView) mRootView.findViewById(R.id.loyalty_main_list_view);
        // Inflated with the list as parent only for its layout params, then added as a list
        // header, so the card, points and section buttons scroll together with the rows.
        View headerView = inflater.inflate(R.layout.loyalty_list_header, mListView, false);
        setupListHeader(container, headerView);
        mListView.addHeaderView(headerView);
        // The adapter must exist before goOffline or goOnline, because updateSection reads and
        // fills it.
        mListAdapter = new LoyaltyListAdapter(getActivity(), mBookingsEnabled);
        mListView.setAdapter(mListAdapter);

        setupActiveVouchers();

        Bundle arguments = getArguments();
        // Without arguments the fragment is treated as not pending.
        boolean pendingMembershipMode = arguments != null ? arguments.getBoolean(EXTRA_PENDING_MEMBERSHIP_MODE, false) : false;
        // The mode must be set before goOffline or goOnline and before setupWelcomeBanner, since
        // all of them read mDisplayMode.
        updateDisplayMode(pendingMembershipMode);

        // Hidden first; applyDisplayMode shows it again only for the overlay modes, and the
        // offline path leaves it hidden even when membership is pending.
        mMessageOverlayView.setVisibility(View.GONE);
        if (mOfflineMode) {
            goOffline();
        } else {
            goOnline();
        }

        // Polling starts whenever the mode is MembershipPending, whether the screen is offline or
        // online.
        if (mDisplayMode == DisplayMode.MembershipPending) {
            pollLoyaltyMember(1);
        }

        setupWelcomeBanner(container.getContext(), headerView);

        return mRootView;
    }

    /**
     * Binds the item view to the stored voucher; a tap opens the redeem screen only while that
     * voucher exists and has not expired, and otherwise does nothing.
     */
    private void setupActiveVouchers() {
        mActiveVoucherItemView = (ActiveVoucherView) mRootView.findViewById(R.id.loyalty_active_voucher_item_view);
        mActiveVoucherItemView.setActiveVoucher(ActiveVoucherUtil.getActiveVoucher());

        mActiveVouchersView = mRootView.findViewById(R.id.loyalty_active_vouchers);
        mActiveVouchersView.setOnClickListener((view) -> {
            ActiveVoucher activeVoucher = ActiveVoucherUtil.getActiveVoucher();
            if (activeVoucher == null || activeVoucher.hasExpired(getActivity())) {
                return;
            }
            Intent redeemOfferActivityIntent = new Intent(mActivity.getApplicationContext(),
                    RedeemOfferActivity.class);
            redeemOfferActivityIntent.putExtra("extra_activated_voucher", activeVoucher);
            startActivity(redeemOfferActivityIntent);
            mActivity.overridePendingTransition(R.anim.activity_pop_up_open, -1);
        });
    }

    /**
     * In double opt-in markets the order of precedence is club opt-in, then email confirmation,
     * then pending, then normal; other markets look at the pending flag alone. Example: a double
     * opt-in market where club opt-in is required and pendingMembershipMode is true gives
     * ClubDoubleOptInRequired.
     */
    private void updateDisplayMode(boolean pendingMembershipMode) {
        if (DoubleOptInHelper.isDoubleOptInMarket(mActivity)) {
            if (DoubleOptInHelper.isClubDoubleOptInRequired(mActivity)) {
                mDisplayMode = DisplayMode.ClubDoubleOptInRequired;
            } else if (DoubleOptInHelper.isChangedEmailDoubleOptInConfirmationRequired(mActivity)) {
                mDisplayMode = DisplayMode.EmailConfirmationRequired;
            } else if (pendingMembershipMode) {
                mDisplayMode = DisplayMode.MembershipPending;
            } else {
                mDisplayMode = DisplayMode.Normal;
            }
        } else {
            if (pendingMembershipMode) {
                mDisplayMode = DisplayMode.MembershipPending;
            } else {
                mDisplayMode = DisplayMode.Normal;
            }
        }
    }

    /**
     * Rebuilds the header from locally stored user data, empties both lists and drops the
     * navigation URLs, then redraws the current section so that its empty view shows the network
     * error text.
     */
    private void goOffline() {
        setupClubCardAndPoints(mContainer, mRootView);

        mNewsItems.clear();
        mOfferItems.clear();
        clearNavigationURLs();
        updateSection(mSelectedSection);
    }

    private void clearNavigationURLs() {
        mNavigationUrls = null;
    }

    private void goOnline() {
        // False makes applyDisplayMode hide the overlay at once instead of fading it.
        boolean waitForUserToClickGoButton = false;
        applyDisplayMode(waitForUserToClickGoButton);
    }

    /**
     * Overlay modes stop here without downloading anything. Otherwise the overlay goes away, and
     * either the navigation URLs are fetched, whose result starts the other downloads in
     * refreshUI, or the cached URLs are used directly.
     */
    private void applyDisplayMode(boolean animateRemovalOfMessageOverlay) {
        boolean showMessageOverlay = (mDisplayMode == DisplayMode.MembershipPending)
                || (mDisplayMode == DisplayMode.ClubDoubleOptInRequired);
        if (showMessageOverlay) {
            mMessageOverlayView.setVisibility(View.VISIBLE);
            if (mDisplayMode == DisplayMode.ClubDoubleOptInRequired) {
                mMessageOverlayView.showClubDoubleOptInRequiredText();
                mMessageOverlayView
                        .setDoubleOptInRetryButtonOnClickListener(view -> checkLoginStatus());
            } else if (mDisplayMode == DisplayMode.MembershipPending) {
                mMessageOverlayView.showMembershipPendingText();
            }
        } else {
            if (animateRemovalOfMessageOverlay) {
                fadeOutOverlay();
            } else {
               mMessageOverlayView.setVisibility(View.GONE);
            }
            if (mDisplayMode == DisplayMode.EmailConfirmationRequired) {
                mMessageOverlayLoyaltyBanner.showEmailDoubleOptInConfirmationRequired(getActivity());
            }

            if (shouldDownloadNavURLs()) {
                downloadLoyaltyNav();
            } else {
                downloadLoyaltyCustomerInfo();
                downloadOffersList();
                // News already in memory while news is showing is only redrawn; in every other
                // case news is fetched again. Offers are always fetched again.
                if (SECTION_NEWS == mSelectedSection && !mNewsItems.isEmpty()) {
                    updateSection(mSelectedSection);
                } else {
                    downloadNewsList();
                }
            }
        }
    }

    private void fadeOutOverlay() {
        // Fades to alpha 0 over 1000 ms and sets the view to GONE only when the animation ends.
        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(mMessageOverlayView, "alpha", 0.f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mMessageOverlayView.setVisibility(View.GONE);
            }
        });
        alphaAnimation.start();
    }

    private boolean shouldDownloadNavURLs() {
        return mNavigationUrls == null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // An expired or missing voucher hides its section. Otherwise the section is shown, its
        // timer runs, and the expiry is scheduled for the remaining time.
        ActiveVoucher activeVoucher = ActiveVoucherUtil.getActiveVoucher();
        if (activeVoucher == null || activeVoucher.hasExpired(getActivity())) {
            handleVoucherExpired();
        } else {
            mActiveVouchersView.setVisibility(View.VISIBLE);
            mActiveVoucherItemView.startActiveVoucherTimer();

            long remainingTimeMillis = activeVoucher.getRemainingTimeMillis(getActivity());
            // Example: with 90000 ms left, handleVoucherExpired runs 90 seconds later unless
            // onPause removes the callback first; the next onResume reschedules it with the new
            // remaining time.
            mHandler.postDelayed(mExpireVoucherRunnable, remainingTimeMillis);
        }

        // The receiver acts only when the online state differs from mOfflineMode, so a broadcast
        // that repeats the current state does nothing.
        mActivity.registerReceiver(mInternetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        trackPageView();
    }

    /**
     * Trace: attempt 1 is posted at 3000 ms; each still-pending answer posts the next attempt
     * after another 3000 ms; asking for attempt 4 hides the status view and shows the failed
     * feedback.
     */
    private void pollLoyaltyMember(int attempt) {
        if (attempt > MAX_POLL_ATTEMPTS) {
            mPendingPollStatus.setVisibility(View.INVISIBLE);
            mPendingFailedFeedback.setVisibility(View.VISIBLE);
        } else {
            mPollingRunnable = new PollingRunnable(attempt);
            mHandler.postDelayed(mPollingRunnable, POLL_RETRY_INTERVAL);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the work of onResume; the expiry callback is removed so that it cannot fire while
        // paused, and it is posted again on resume.
        mActiveVoucherItemView.stopActiveVoucherTimer();
        mActivity.unregisterReceiver(mInternetReceiver);
        mHandler.removeCallbacks(mExpireVoucherRunnable);
    }

    @Override
    public void onDestroyView() {
        mViewDestroyed = true;
        // Removes a poll that has not started yet; a request already in flight is stopped by the
        // mViewDestroyed check in its callback.
        if (mPollingRunnable != null) {
            mHandler.removeCallbacks(mPollingRunnable);
        }
        super.onDestroyView();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Switching sections fires this for the button being unchecked too, and only the checked
        // button updates the list, so each switch redraws once.
        if (isChecked) {
            if (buttonView == mOffersButton) {
                updateSection(SECTION_OFFER);
            } else if (buttonView == mNewsButton) {
                updateSection(SECTION_NEWS);
            }
        }
    }

    @Override
    public void onLoginStatusResult(boolean isLoggedIn, boolean isLoyaltyMember, boolean isPendingMember,
                                    boolean showLoyaltyCtaScreen) {
        // Status checks can finish after the view is gone; ignoring them then avoids updating
        // views that no longer exist.
        if (mViewDestroyed) {
            return;
        }
        // Recomputed from the server's pending flag, so a member who is no longer pending leaves
        // the overlay modes.
        updateDisplayMode(isPendingMember);

        if (mOfflineMode) {
            goOffline();
        } else if (!isLoggedIn) {
            // A logged-out user is sent to the join call-to-action screen instead of this one.
            gotoCtaFragment(isLoggedIn, isLoyaltyMember);
        } else {
            goOnline();
        }
    }

    private void gotoCtaFragment(boolean isLoggedIn, boolean isLoyaltyMember) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("joinctafragment_extra_is_logged_in", isLoggedIn);
        bundle.putBoolean("joinctafragment_extra_is_loyalty_member", isLoyaltyMember);
        Router.gotoLink(getString(R.string.router_link_loyalty_joincta), bundle, getActivity());
    }

    /**
     * Called at setup, when going offline and after customer info arrives; every part reads
     * locally stored user info or properties, so a refresh picks up newly stored values.
     */
    private void setupClubCardAndPoints(ViewGroup container, View headerView) {
        setupGreeting(headerView);
        setupPoints(headerView);
        setupReadMore(headerView);
        setupPointsHistory(headerView);
        setupClubCard(container, headerView);
    }

    private void setupPoints(View headerView) {
        TrueTypeTextView textView = (TrueTypeTextView) headerView.findViewById(R.id.loyalty_club_points_textview);
        // Example: stored points "250" become "250p" and are formatted by SpannedUtil; with no
        // stored points, or when formatting gives null, the text view keeps its previous text.
        String descriptionText = buildPointsText();
        if (descriptionText != null) {
            SpannableStringBuilder text = SpannedUtil.formatText(getContext(), descriptionText);
            if (text != null) {
                textView.setText(text);
            }
        }

        // The info icon appears only when more than zero points are expiring.
        if (UserInfo.getLoyaltyPointsExpiring(getContext()) > 0) {
            headerView.findViewById(R.id.loyalty_info_icon).setVisibility(View.VISIBLE);
        } else {
            headerView.findViewById(R.id.loyalty_info_icon).setVisibility(View.GONE);
        }
    }

    private void setupGreeting(View headerView) {
        String greeting = UserInfo.getUserGreeting(getActivity());
        // An empty greeting leaves the text view as it was.
        if (!TextUtils.isEmpty(greeting)) {
            TrueTypeTextView greetingTextView = (TrueTypeTextView) headerView.findViewById(R.id.loyalty_club_greeting_textview);
            greetingTextView.setText(Texts.get(mActivity, "general.greeting.text", greeting));
        }
    }

    private void setupReadMore(View headerView) {
        View readMore = headerView.findViewById(R.id.loyalty_club_readmore_textview);
        String url = HMProperties.getProperty(getActivity(), getString(R.string.property_club_info_page));
        // A missing or empty info-page property hides the read-more link.
        if (!TextUtils.isEmpty(url)) {
            readMore.setVisibility(View.VISIBLE);
            readMore.setOnClickListener((view) -> Router.gotoLink(url, mActivity));
        } else {
            readMore.setVisibility(View.GONE);
        }
    }

    private void setupPointsHistory(View headerView) {
        View pointsHistoryView = headerView.findViewById(R.id.loyalty_club_history);
        String url = HMProperties.getProperty(getContext(),
                getString(R.string.property_loyalty_points_history_url));
        if (!TextUtils.isEmpty(url)) {
            pointsHistoryView.setVisibility(View.VISIBLE);
            pointsHistoryView.setOnClickListener((view) -> {
                // The URL is rewritten by WebviewURLBuilder on each tap and handed to the webview
                // route through the extra_url argument.
                String modifiedWebViewUrl = WebviewURLBuilder.buildWebviewUrl(mActivity, url, true);
                Bundle arguments = new Bundle();
                arguments.putString("com.hm.app.hmwebviewactivity.extra_url", modifiedWebViewUrl);
                Router.gotoLink(getString(R.string.router_link_webview), arguments, mActivity);
            });
        } else {
            pointsHistoryView.setVisibility(View.GONE);
        }
    }

    private void handleVoucherExpired() {
        // Clearing the stored voucher also makes the click handler and the next onResume treat it
        // as missing.
        if (mActiveVouchersView != null) {
            mActiveVouchersView.setVisibility(View.GONE);
        }
        ActiveVoucherUtil.clearActiveVoucher();
    }

    private String buildPointsText() {
        String nbrLoyaltyPoints = UserInfo.getNbrLoyaltyPoints(getActivity());

        if (!TextUtils.isEmpty(nbrLoyaltyPoints)) {
            return nbrLoyaltyPoints + "p";
        }
        return null;
    }

    private void setupListHeader(ViewGroup container, View headerView) {
        setupClubCardAndPoints(container, headerView);

        mNewsButton = (RadioButton) headerView.findViewById(R.id.loyalty_news_button);
        mOffersButton = (RadioButton) headerView.findViewById(R.id.loyalty_offers_button);
        // Restores the saved section before the listeners are attached below, so setting the
        // checked state here does not call updateSection.
        switch (mSelectedSection) {
        case SECTION_NEWS:
            mNewsButton.setChecked(true);
            mOffersButton.setChecked(false);
            break;
        case SECTION_OFFER:
            mNewsButton.setChecked(false);
            mOffersButton.setChecked(true);
            break;
        }
        mNewsButton.setOnCheckedChangeListener(this);
        mOffersButton.setOnCheckedChangeListener(this);

        mEmptyView = (TextView) headerView.findViewById(R.id.loyalty_main_list_empty_view);
    }

    private void setupClubCard(ViewGroup container, View headerView) {
        String clubCard = ClubCardStorage.getClubCard(container.getContext());
        // A null card number from storage hides the card view.
        if (clubCard == null) {
            headerView.findViewById(R.id.loyalty_club_card).setVisibility(View.GONE);
        } else {
            ClubCardView clubCardView = (ClubCardView) headerView.findViewById(R.id.loyalty_club_card);
            clubCardView.setCardNumber(clubCard);
            clubCardView.setVisibility(View.VISIBLE);
        }
    }

    private void setupWelcomeBanner(Context context, View headerView) {
        View bannerContainer = headerView.findViewById(R.id.loyalty_banner_container);
        LoyaltyBanner banner = (LoyaltyBanner) bannerContainer.findViewById(R.id.loyalty_banner);
        // The email confirmation banner takes precedence over the welcome message; with neither,
        // the whole container is hidden.
        if (mDisplayMode == DisplayMode.EmailConfirmationRequired) {
            banner.showEmailDoubleOptInConfirmationRequired(context);
            bannerContainer.setVisibility(View.VISIBLE);
        } else if (UserInfo.justJoinedLoyalty(context)) {
            banner.showWelcomeMessage(context);
            bannerContainer.setVisibility(View.VISIBLE);
        } else {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Needs mNavigationUrls to be non-null; it is only called after navigation URLs arrive or when
     * they are still cached. The previous task is cancelled so that an older result cannot
     * overwrite a newer one.
     */
    private void downloadLoyaltyCustomerInfo() {
        cancelTask(mCustomerInfoTask);
        mCustomerInfoTask = new LoyaltyCustomerInfoTask();
        executeHMTask(mCustomerInfoTask, mNavigationUrls.getCustomerInfoUrl());
    }

    private void downloadLoyaltyNav() {
        cancelTask(mNavTask);
        mNavTask = new LoyaltyNavTask();
        executeHMTask(mNavTask);
    }

    /**
     * Runs on a copy of the offer list, so later clearing of mOfferItems does not disturb the
     * loop; the item objects are shared, so the details land on the rows the adapter shows.
     * Nothing runs when the booking URL is empty.
     */
    private void downloadEventDetailsForOffers() {
        cancelTask(mEventDetailsTask);
        if (!TextUtils.isEmpty(mNavigationUrls.getEventBookingInfoUrl())) {
            mEventDetailsTask = new EventDetailsTask(new ArrayList<>(mOfferItems), mNavigationUrls);
            executeHMTask(mEventDetailsTask);
        }
    }

    private void checkLoginStatus() {
        LoginUtils.checkLoginStatus(getActivity(), this);
    }

    /**
     * Dispatches on the type of the result; a null result, which the navigation and customer-info
     * tasks return on failure, matches no branch and changes nothing.
     */
    private void refreshUI(Object result) {
        if (result instanceof LoyaltyCustomerInfoParser) {
            setupClubCardAndPoints(mContainer, mRootView);
        } else if (result instanceof LoyaltyNavParser) {
            mNavigationUrls = ((LoyaltyNavParser) result).getNavigationUrls();
            downloadLoyaltyCustomerInfo();
            downloadOffersList();
            downloadNewsList();
        } else if (result instanceof LoyaltyOffersParser) {
            mReceivedOfferResult = true;
            LoyaltyOffersParser offersParser = (LoyaltyOffersParser) result;
            HMError error = offersParser.getError();
            // A 401 error sends the user to login and returns before the stored offers are
            // replaced or event details are fetched.
            if (error != null && 401 == error.getCode()) {
                gotoLogin();
                return;
            }
            mOfferItems.clear();
            List<LoyaltyOfferItem> loyaltyOfferItemList = offersParser.getOffers();
            mOfferItems.addAll(loyaltyOfferItemList);

            // The offers are always stored, but they are drawn only when their section is the one
            // showing; otherwise they appear on the next switch.
            if (mSelectedSection == SECTION_OFFER) {
                updateSection(mSelectedSection);
            }

            if (mBookingsEnabled) {
                downloadEventDetailsForOffers();
            }
        } else if (result instanceof LoyaltyNewsParser) {
            mReceivedNewsResult = true;
            LoyaltyNewsParser newsItem = (LoyaltyNewsParser) result;
            mNewsItems.clear();
            mNewsItems.addAll(newsItem.getNews());
            if (SECTION_NEWS == mSelectedSection) {
                updateSection(mSelectedSection);
            }
        }
    }

    private void gotoLogin() {
        Bundle bundle = new Bundle();
        bundle.putInt(LoginFragment.EXTRA_LOGIN_ORIGIN, LoginFragment.ORIGIN_MY_HM);
        Router.gotoLink(getString(R.string.router_link_login), bundle, getActivity());
    }

    /**
     * Stores the index first, so offline redraws and later downloads know which section is on
     * screen.
     */
    private void updateSection(int index) {
        mSelectedSection = index;

        if (SECTION_NEWS == index) {
            setListItems(mNewsItems);
        } else {
            setListItems(mOfferItems);
        }

        updateEmptyView(index);
    }

    private void updateEmptyView(int index) {
        // When the adapter is empty the view is always shown, but its text is set only once a
        // result has arrived or the screen is offline. Example: online, offers section, no result
        // yet keeps the earlier text.
        if (mListAdapter.isEmpty()) {
            if (SECTION_NEWS == index && (mReceivedNewsResult || mOfflineMode)) {
                String textKey = mOfflineMode ? "club.main.networkerror" : "club.main.news.empty";
                mEmptyView.setText(Texts.get(mActivity.getApplicationContext(), textKey));
            } else if (index == SECTION_OFFER && (mReceivedOfferResult || mOfflineMode)) {
                String textKey = mOfflineMode ? "club.main.networkerror" : "club.main.rewards.empty";
                mEmptyView.setText(Texts.get(mActivity.getApplicationContext(), textKey));
            }
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    private void setListItems(List<? extends LoyaltyItem> items) {
        mListAdapter.setItems(items);
        // The adapter is told to redraw after every item swap, including a swap to an empty list.
        mListAdapter.notifyDataSetChanged();
    }

    private void downloadNewsList() {
        // Cleared before the request so that the empty text does not claim "no news" while
        // loading.
        mReceivedNewsResult = false;
        cancelTask(mNewsListTask);
        mNewsListTask = new LoyaltyNewsListTask();
        executeHMTask(mNewsListTask, mNavigationUrls.getNewsListUrl());
    }

    private void downloadOffersList() {
        // Same as for news: reset before the request starts.
        mReceivedOfferResult = false;
        cancelTask(mOffersListTask);
        mOffersListTask = new LoyaltyOfferListTask();
        executeHMTask(mOffersListTask, mNavigationUrls.getOfferListUrl());
    }

    private void cancelTask(HMTask task) {
        if (task != null) {
            // Cancels with interruption allowed; a null task, before the first download, is
            // skipped.
            task.cancel(true);
        }
    }

    /**
     * The only task that shows the loading spinner; it covers the navigation fetch, which the
     * other downloads wait for.
     */
    private class LoyaltyNavTask extends HMTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingSpinner();
        }

        @Override
        protected LoyaltyNavParser doInBackground(Object... params) {
            LoyaltyNavParser parser = new LoyaltyNavParser();
            HmResponse response = new HmRequest.Builder(mActivity).get()
                    .service(WebService.Service.LOYALTY_NAVIGATION)
                    .parser(parser)
                    .create()
                    .execute();
            // A failed response yields null, so refreshUI ignores it and mNavigationUrls stays
            // null.
            return response.isSuccess() ? parser : null;
        }

        @Override
        protected void onPostExecute(Object object) {
            refreshUI(object);
            hideLoadingSpinner();
            super.onPostExecute(object);
        }
    }

    private class LoyaltyNewsListTask extends HMTask {
        @Override
        protected JsonHandler doInBackground(Object... params) {
            LoyaltyNewsParser parser = new LoyaltyNewsParser(mUseLargeImages);
            String url = WebService.buildUrl(getActivity(), (String) params[0], false, false);
            new HmRequest.Builder(mActivity).get()
                    .url(url)
                    .serviceType(WebService.SERVICE_TYPE_NORMAL)
                    .parser(parser)
                    .create()
                    .execute();
            // The parser is returned whether or not the request succeeded, so refreshUI marks news
            // as received and replaces the list with whatever the parser holds.
            return parser;
        }

        @Override
        protected void onPostExecute(Object object) {
            refreshUI(object);
            super.onPostExecute(object);
        }
    }

    private class LoyaltyOfferListTask extends HMTask {
        @Override
        protected JsonHandler doInBackground(Object... params) {
            LoyaltyOffersParser parser = new LoyaltyOffersParser(mUseLargeImages);
            String url = WebService.buildUrl(getActivity(), (String) params[0], false, false);
            new HmRequest.Builder(mActivity).get()
                    .url(url)
                    .parser(parser)
                    .serviceType(WebService.SERVICE_TYPE_NORMAL)
                    .create()
                    .execute();
            // Also returned on failure; refreshUI checks the parser's error for 401 before using
            // the offers.
            return parser;
        }

        @Override
        protected void onPostExecute(Object object) {
            refreshUI(object);
            super.onPostExecute(object);
        }
    }

    private class LoyaltyCustomerInfoTask extends HMTask {
        @Override
        protected LoyaltyCustomerInfoParser doInBackground(Object... params) {
            String customerInfoUrl = (String) params[0];
            final LoyaltyCustomerInfoParser parser = new LoyaltyCustomerInfoParser(getActivity().getApplicationContext());
            String url = WebService.buildUrl(getActivity(), customerInfoUrl, false, false);
            HmResponse response = new HmRequest.Builder(mActivity).get()
                    .url(url)
                    .serviceType(WebService.SERVICE_TYPE_NORMAL)
                    .parser(parser)
                    .create()
                    .execute();
            // Null on failure, so the header is rebuilt only after a successful response.
            return response.isSuccess() ? parser : null;
        }

        @Override
        protected void onPostExecute(Object object) {
            refreshUI(object);
            super.onPostExecute(object);
        }
    }

    /**
     * This fetches booking details one by one for each event-type offer, changing the offer items
     * in place. Failed lookups leave that item without details. The adapter is
     * refreshed once, after all lookups.
     */
    private class EventDetailsTask extends HMTask {

        /**
         * Both are captured at creation, so later changes to the fragment's fields do not affect a
         * running task.
         */
        private final List<LoyaltyOfferItem> mItems;
        private final NavigationUrls mNavUrls;

        EventDetailsTask(List<LoyaltyOfferItem> items, NavigationUrls navUrls) {
            mItems = items;
            mNavUrls = navUrls;
        }

        @Override
        protected JsonHandler doInBackground(Object... params) {
            // One request at a time, only for offers whose parent type is event; other items are
            // passed over.
            for (LoyaltyOfferItem item : mItems) {
                if (item.isOfferParentTypeEvent()) {
                    EventDetailsParser parser = new EventDetailsParser();
                    String eventBookingUrl =
                            mNavUrls.getEventBookingInfoUrl(item.getOfferNameLinkAEM());
                    String url = WebService.buildUrl(getActivity(), eventBookingUrl, false, false);
                    HmResponse response = new HmRequest.Builder(mActivity).get()
                            .url(url)
                            .serviceType(WebService.SERVICE_TYPE_NORMAL)
                            .parser(parser)
                            .create()
                            .execute();
                    if (response.isSuccess()) {
                        item.setEventDetails(parser.getEventDetails());
                    }
                }
            }

            // Returns null because the results are already written into the shared items.
            return null;
        }

        @Override
        protected void onPostExecute(Object object) {
            // A single refresh after all lookups makes any new event details visible.
            mListAdapter.notifyDataSetChanged();
            super.onPostExecute(object);
        }
    }

    private class InternetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean hasInternetConnection = InternetDetector.isInternetEnabled(context);
            boolean isOffline = !hasInternetConnection;
            // The state is flipped and a login check runs only on a real change;
            // onLoginStatusResult then chooses offline, the call-to-action screen or online.
            if (isOffline != mOfflineMode) {
                mOfflineMode = isOffline;
                checkLoginStatus();
            }
        }
    }

    /**
     * Each instance makes one profile request for its attempt number and either schedules the next
     * attempt or leaves the pending state.
     */
    private class PollingRunnable implements Runnable {

        int mAttempt;

        PollingRunnable(int attempt) {
            mAttempt = attempt;
        }

        @Override
        public void run() {
            UserProfileJSONParser parser = new UserProfileJSONParser();
            new HmRequest.Builder(getContext())
                    .get()
                    .timeout(10000)
                    .service(WebService.Service.MY_PROFILE)
                    .parser(parser)
                    .create()
                    .enqueue((response) -> {
                        if (mViewDestroyed) {
                            return;
                        }
                        if (response.isSuccess()) {
                            // Still pending schedules the next attempt; no longer pending
                            // recomputes the mode as not pending and fades the overlay, which
                            // starts the downloads.
                            if (parser.getCustomerInfo().isPendingLoyaltyClubMember()) {
                                pollLoyaltyMember(++mAttempt);
                            } else {
                                updateDisplayMode(false);
                                applyDisplayMode(true);
                            }
                        } else {
                            // A failed request stops polling and hides the status view without
                            // showing the failed feedback.
                            mPendingPollStatus.setVisibility(View.INVISIBLE);
                        }
                    });
        }
    }

    private class ExpireVoucherRunnable implements Runnable {
        @Override
        public void run() {
            // Posted from onResume with the voucher's remaining time.
            handleVoucherExpired();
        }
    }

    /**
     * Runs on every onResume, so each return to the screen is tracked as a new page view.
     */
    public void trackPageView() {
        TealiumPageView pageView = new TealiumPageView();
        pageView.setPageId("HM Club Start");
        pageView.setPageCategory("CLUB_HOME");
        TealiumUtil.trackPageView(pageView);
    }
}
