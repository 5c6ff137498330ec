/*
 * Shows the user's shopping bag in transactional markets and a wish list in the others, with
 * checkout, login prompts, totals, recommendation rows and promotional sliders around it.
 * onCreateView builds the list with its header and footers and fixes the mode in sTransactional.
 * Each syncing onResume then refreshes the data. In transactional mode SyncShoppingBagTask fetches
 * the bag on a background thread and chains UpdateBagTask, which stores the result in BagManager
 * and calls updateBag to redraw the list, empty view, totals and tracking. In wish-list mode
 * updateBag reads WishlistManager directly. A checkout tap while logged out sets mPendingCheckout
 * and opens login, and checkResultCode in the next onStart resumes checkout from the login result.
 */
package com.hm.features.store.bag;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.adapter.PraAdapter;
import com.hm.app.HMActivity;
import com.hm.app.HMError;
import com.hm.app.HMFragment;
import com.hm.app.HMProperties;
import com.hm.app.HMWarning;
import com.hm.cms.component.plainslide.SliderView;
import com.hm.cms.component.usp.UspMessageModel;
import com.hm.cms.component.usp.UspPagerAdapter;
import com.hm.cms.component.usp.UspUtil;
import com.hm.features.store.bag.data.BagEntry;
import com.hm.features.store.bag.data.BagEntryParser;
import com.hm.features.store.bag.data.BagManager;
import com.hm.features.store.bag.data.BagTotals;
import com.hm.features.store.bag.data.WishlistManager;
import com.hm.features.store.bag.tracking.TrackableBagEntries;
import com.hm.features.store.bag.tracking.TrackableBagEntriesFactory;
import com.hm.login.LoginFragment;
import com.hm.login.LoginUtils;
import com.hm.login.UserInfo;
import com.hm.merch.recommended.PraCategory;
import com.hm.merch.recommended.RecommendedLoader;
import com.hm.merch.recommended.RecommendedProductsParser;
import com.hm.metrics.telium.TealiumErrorUtil;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.components.Shop5Component;
import com.hm.metrics.telium.components.VirtualCategory;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.Shop5PageView;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.navigation.Router;
import com.hm.scom.Callback;
import com.hm.scom.HmRequest;
import com.hm.scom.HmResponse;
import com.hm.scom.WebService;
import com.hm.text.Texts;
import com.hm.utils.LegalUtil;
import com.hm.utils.LocalizationFramework;
import com.hm.utils.ReducedAnimationListener;
import com.hm.utils.SpotlightMessageUtils;
import com.hm.utils.ViewHandler;
import com.hm.utils.WebviewURLBuilder;
import com.hm.utils.dialogs.ErrorDialog;
import com.hm.widget.WrapContentViewPager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BagFragment extends HMFragment implements HMActivity.OnReloadListener, BagManager.BagListener, WishlistManager.WishlistListener, TealiumPage, Callback {

	/**
	 * Title bar height in pixels, set in onCreateView; synchronizeBag subtracts it from the first
	 * row's top so the scroll offset can be restored later.
	 */
	private static int sTitleBarHeight;
	/**
	 * Chosen once per onCreateView from the localization settings and read by nearly every method:
	 * true means a shopping bag with checkout and totals, false means a wish list without them. It
	 * is static, so all instances share the last value set.
	 */
	private static boolean sTransactional;
	/**
	 * Milliseconds the error toast stays up after the bottom checkout button is tapped while
	 * mErrorMessage is set.
	 */
	private static final int ERROR_MESSAGE_TOAST_DURATION = 3000;
	/**
	 * Null until the sync reports the store as partially closed. Once set, the bottom checkout
	 * button shows this text as a toast instead of starting checkout, and its press and release
	 * visuals are skipped.
	 */
	private String mErrorMessage = null;
	private Context mContext;
	private ViewHandler mViewHandler;
	private int mErrorMessageToastId;
	private View mTotalPriceView;
	private View mBottomBarCheckoutButton;
	private View mActionBarCheckoutButton;
	private Animation mCheckoutButtonInAnim;
	/**
	 * Bag totals read back from BagManager after each UpdateBagTask; updateTotalPrice does nothing
	 * while this is null.
	 */
	private BagTotals mPrice;
	private ListView mList;
	private BagAdapter mAdapter;
	/**
	 * Replaced by each SyncShoppingBagTask on its background thread and read on the UI thread by
	 * updateBag for the entries and tracking, so in transactional mode updateBag must only run
	 * after a sync has assigned it.
	 */
	private BagEntryParser parser;

	private boolean mTrackBagWhenSynchronized = true;
	/**
	 * Cached login state. Once true, SyncShoppingBagTask skips the login check and only shows the
	 * greeting.
	 */
	private boolean mIsLoggedIn;
	/**
	 * Set when a login result reports a merged or restored bag, so the next synchronizeBag keeps
	 * the merged notice visible and scrolls to the top; synchronizeBag clears it again.
	 */
	private boolean mLetMergeNoticeShow = false;
	/**
	 * Cleared just before leaving for registration so the onResume that follows skips one sync;
	 * onResume sets it back to true.
	 */
	private boolean mSynchronizeBagOnResume = true;
	/**
	 * True between onPause and onStop. An onResume that comes after a pause without a stop skips
	 * the resync.
	 */
	private boolean mPaused;
	/**
	 * Set when checkout needs a login first; checkResultCode acts on it in onStart, and onStart
	 * then clears it, so it lasts for one return only.
	 */
	private boolean mPendingCheckout;
	/**
	 * First visible list position and its pixel offset, captured in synchronizeBag and restored in
	 * updateBag; position 0 means scroll to the very top.
	 */
	private int mScrollPos = 0;
	private int mScrollY = 0;
	/**
	 * List state saved in onDestroyView and restored once after the next update, then cleared.
	 */
	private Parcelable mSavedScrollState;

	private View mEmptyButtons;
	private View mEmptyLoginButton;
	private View mEmptyNewCustomerButton;
	private BagPraManager mBagPraManager;

	private RecyclerView mPraRecyclerView;
	private View mPraHeadingLayout;
	private TextView mPraHeadingTextview;

	private RecommendedLoader mRecommendedLoader;
	private RecommendedProductsParser mRecommendedProductsParser;
	private LinearLayoutManager mLinearLayoutManager;
	private PraAdapter mPraAdapter;

	private SliderView mSliderView;
	private SliderView mEmptySliderView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Registers this fragment so the activity's reload action calls onReload, which resyncs;
		// onDestroyView unregisters it.
		setOnReloadListener(this);

		View view = inflater.inflate(R.layout.bag, container, false);
		// The application context is kept, so later calls that only need a Context do not hold the
		// activity.
		mContext = getActivity().getApplicationContext();
		mRecommendedLoader = new RecommendedLoader(mContext);

		LegalUtil.showOrHideLegalDisclaimer(mContext, view, R.id.legal_disclaimer);

		// Must be set before anything below reads the mode, including setupPraAreas,
		// setupBottomBarCheckoutButton and setupEmptyView.
		sTransactional = LocalizationFramework.isTransactional(mContext);

		TextView titleTextView = (TextView) view.findViewById(R.id.bag_textview_page_title);
		String titleId = sTransactional ? "bag.page.title" : "bag.page.title.nt";
		titleTextView.setText(Texts.get(mContext, titleId));

		sTitleBarHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);

		mList = (ListView) view.findViewById(R.id.bag_listview_list);
		// The totals footer is added before setupPraAreas adds the recommendation footers, so it
		// sits directly under the bag entries.
		if (sTransactional) {
			mTotalPriceView = LayoutInflater.from(mContext).inflate(R.layout.bag_total_price, mList, false);
			mList.addFooterView(mTotalPriceView);
		}

		// Needs mList and mRecommendedLoader, so it must stay after both are assigned.
		setupPraAreas();

		View listHeader = inflater.inflate(R.layout.bag_list_header, mList, false);
		mList.addHeaderView(listHeader);

		// The delivery-info views live in the list header just added, and the lookup through mList
		// reaches them. The row is shown only when the feature flag is on and the property text is
		// non-empty.
		if (isDeliveryInfoEnabled()) {
			String deliveryInfo = HMProperties.getProperty(mContext, getString(R.string.property_delivery_info));
			if (deliveryInfo != null && !deliveryInfo.isEmpty()) {
				showDeliveryInfo(mList, deliveryInfo);
			}
		}

		LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.list_layout_controller);
		mList.setLayoutAnimation(controller);

		// The adapter is only attached to the list in updateBag, after data has arrived.
		mAdapter = new BagAdapter(getActivity());

		mViewHandler = new ViewHandler();
		// The returned id is what showView and hideView take for the error toast.
		mErrorMessageToastId = mViewHandler.addView(view.findViewById(R.id.bag_layout_toast));

		setupBottomBarCheckoutButton(view);

		mEmptyButtons = view.findViewById(R.id.bag_empty_layout_buttons);
		mEmptyLoginButton = view.findViewById(R.id.bag_empty_button_login);
		mEmptyNewCustomerButton = view.findViewById(R.id.bag_empty_button_new_customer);

		mPraRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		mPraHeadingLayout = view.findViewById(R.id.my_hm_PRA_header_view);
		mPraHeadingTextview = (TextView) view.findViewById(R.id.pra_heading);

		// Horizontal row of recommended products for the empty bag, filled later by onResponse.
		mLinearLayoutManager = new LinearLayoutManager(getContext());
		mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mPraRecyclerView.setLayoutManager(mLinearLayoutManager);
		mPraAdapter = new PraAdapter(VirtualCategory.PRA8);
		mPraRecyclerView.setAdapter(mPraAdapter);

		// Uses the empty-view buttons looked up above, so these lookups must come first.
		setupEmptyView(view);
		setupClosedView(view);

		int loadingSpinnerId = R.id.bag_imageview_spinner;
		setupLoadingSpinner(view, loadingSpinnerId);

		mSliderView = (SliderView) view.findViewById(R.id.usp_slider);
		maybeShowUspMessage(mSliderView);

		return view;
	}

	/**
	 * Does nothing if the header has no delivery-info container; the text view inside it is
	 * optional, but the container is still made visible.
	 */
	private void showDeliveryInfo(View view, String message) {
		View deliveryInfo = view.findViewById(R.id.bag_list_header_delivery_info);
		if (deliveryInfo != null) {
			TextView messageView = (TextView) deliveryInfo.findViewById(R.id.bag_list_header_textview_delivery_info);
			if (messageView != null) messageView.setText(message);
			deliveryInfo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing property or any text other than "true" (in any letter case) gives false.
	 */
	private boolean isDeliveryInfoEnabled() {
		return Boolean.parseBoolean(HMProperties.getProperty(
				mContext,
				getString(R.string.property_delivery_info_enabled)
		));
	}

	@Override
	public void onResume() {
		super.onResume();

		// Only the listener for the active mode is set, so bag or wish-list changes trigger
		// synchronizeBag; onPause removes it.
		if (sTransactional) {
			BagManager.setBagListener(this);
		} else {
			WishlistManager.setListener(this);
		}

		// Skips the sync once, either after a pause without a stop or when checkResultCode has
		// just sent the user to registration. Both flags are reset here, so the next resume syncs
		// again.
		if (!mSynchronizeBagOnResume || mPaused) {
			mSynchronizeBagOnResume = true;
			mPaused = false;

			return;
		}

		if (mBagPraManager != null) {
			mBagPraManager.resetPressedStates();
		}

		synchronizeBag();
		// In wish-list mode synchronizeBag has already filled the list synchronously, so the saved
		// scroll state can be applied right away; in bag mode UpdateBagTask applies it later.
		if (!sTransactional && mSavedScrollState != null) {
			mList.onRestoreInstanceState(mSavedScrollState);
		}
		if (mAdapter != null)
			mAdapter.enableItems();

		// The recommendations are fetched on every resume that syncs; the answer arrives in
		// onResponse.
		fetchPraLocations();
	}

	private void fetchPraLocations() {
		// A new parser for each request, so onResponse reads only the latest response.
		mRecommendedProductsParser = new RecommendedProductsParser(getContext());

		HmRequest request = new HmRequest.Builder(getContext())
				.get()
				.url(WebService.buildUrl(getContext(), getString(R.string.url_empty_shopping_bag_recommended_products), true, true))
				.serviceType(WebService.SERVICE_TYPE_V2)
				.parser(mRecommendedProductsParser)
				.create();
		// Asynchronous: this fragment is the Callback, so the result arrives in onResponse.
		request.enqueue(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The action bar buttons are rebuilt on each start and removed in onStop.
		setupActionBarButtons();

		// Runs before mPendingCheckout is cleared below, so a login that returns code 2 can still
		// resume the checkout the user asked for.
		checkResultCode();

		mPendingCheckout = false;
	}

	/**
	 * Reacts to the result of the screen opened from here. Code 2 with a pending checkout resumes
	 * it; 1 sends the user to registration; RESULT_OK may redirect to the storefront; 4 sets a
	 * flag; 2 without a pending checkout records the login and may show the merged-bag notice. For
	 * example, a logged-out user taps checkout, logs in, and comes back with code 2 and bag_merged
	 * true, which calls startCheckOut(true).
	 */
	private void checkResultCode() {
		int resultCode = getResultCode();
		Bundle resultData = getResultData();

		if (resultCode == 2 && mPendingCheckout) {
			boolean bagHasBeenMerged = false;
			if (resultData != null) {
				bagHasBeenMerged = resultData.getBoolean("bag_merged", false);
			}

			if (mPendingCheckout) {
				startCheckOut(bagHasBeenMerged);
			}

		} else if (resultCode == 1) {
			// The next onResume would otherwise resync a bag the user is leaving at once.
			mSynchronizeBagOnResume = false;
			// 0 means no guest-registration URL is passed to login.
			startLogin(R.string.property_webview_url_my_hm_register, 0);

		} else if (resultCode == Activity.RESULT_OK) {
			String exitWhere = "";
			if (resultData != null) {
				exitWhere = resultData.getString("com.hm.app.hmwebviewactivity.extra_result_where");
			}

			// Only this bridge link, sent back from the web view, redirects to the storefront.
			if (!TextUtils.isEmpty(exitWhere) && exitWhere.equals("hmbridge://purchase/apply")) {
				Router.gotoLink(getString(R.string.router_link_shop_storefront), mContext);
			}

		} else if (resultCode == 4) {
			mTrackBagWhenSynchronized = true;

		} else if (resultCode == 2) {
			mIsLoggedIn = true;

			// A merged or restored bag shows the notice in the list header. mLetMergeNoticeShow
			// keeps that notice through the next synchronizeBag, which would otherwise hide it,
			// and the list jumps to the top.
			if (resultData != null && (resultData.getBoolean("bag_merged", false) || resultData.getBoolean("bag_restored", false))) {
				View view = getView();
				view.findViewById(R.id.bag_list_header_textview_merged).setVisibility(View.VISIBLE);

				mLetMergeNoticeShow = true;

				mList.setSelection(0);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (sTransactional) {
			// Stops bag or wish-list updates from starting a sync while the fragment is paused.
			BagManager.setBagListener(null);
		} else {
			WishlistManager.setListener(null);
		}
		mPaused = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		clearActionBarButtons();
		// After a full stop the next onResume must sync, so the pause flag is dropped here.
		mPaused = false;
	}

	@Override
	public void onDestroyView() {
		// Saved before the view is torn down; UpdateBagTask or onResume restores it on the next
		// update.
		mSavedScrollState = mList.onSaveInstanceState();
		super.onDestroyView();
		setOnReloadListener(null);
	}

	@Override
	public void onDestroy() {
		if (mBagPraManager != null) {
			// Stops recommendation loading that would otherwise finish after the fragment is gone.
			mBagPraManager.cancelLoading();
		}
		super.onDestroy();
	}

	private void setupActionBarButtons() {
		// A container aligned to the end of the action bar. In wish-list mode it stays empty,
		// because the checkout button is added only for the bag.
		LinearLayout buttons = new LinearLayout(mContext);
		setupActionBarCheckoutButton(buttons);

		android.support.v7.app.ActionBar.LayoutParams params = new android.support.v7.app.ActionBar.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT
		);
		params.gravity = Gravity.END;
		setActionBarButton(buttons, params);
	}

	private void setupActionBarCheckoutButton(LinearLayout buttons) {
		if (!sTransactional) {
			return;
		}

		// The action bar button starts invisible and disabled. showHideEmptyView makes it visible
		// and plays the slide-in animation, and the animation's end enables it. A click disables
		// it right away, so one tap starts only one login check.
		mActionBarCheckoutButton = getActivity().getLayoutInflater().inflate(R.layout.bag_checkout_button, buttons, false);

		TextView textView = (TextView) mActionBarCheckoutButton.findViewById(R.id.bag_checkout_button_textview);
		textView.setText(Texts.get(mContext, "bag.checkout.button.text"));
		mActionBarCheckoutButton.setFocusable(false);
		mActionBarCheckoutButton.setEnabled(false);
		mActionBarCheckoutButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActionBarCheckoutButton.setEnabled(false);
				executeHMLoginTask(new CheckoutButtonClickedTask());
			}
		});

		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT
		);
		buttons.addView(mActionBarCheckoutButton, lParams);

		mActionBarCheckoutButton.setVisibility(View.INVISIBLE);
		mCheckoutButtonInAnim = AnimationUtils.loadAnimation(mContext, R.anim.general_content_in);
		mCheckoutButtonInAnim.setAnimationListener(new ReducedAnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				mActionBarCheckoutButton.setEnabled(true);
			}
		});
	}

	/**
	 * In bag mode the touch listener only swaps the pressed and normal looks; it returns false, so
	 * the click listener still fires. The click starts checkout, or shows the stored error for
	 * ERROR_MESSAGE_TOAST_DURATION ms. Timer runs its task on its own thread, so hiding is posted
	 * back to the UI thread. In wish-list mode the whole bottom bar is hidden.
	 */
	private void setupBottomBarCheckoutButton(final View view) {
		mBottomBarCheckoutButton = view.findViewById(R.id.bag_layout_checkout_button);
		if (sTransactional) {
			mBottomBarCheckoutButton.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (mErrorMessage == null) {
							pressCheckoutButton();
						}
					} else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
						if (mErrorMessage == null) {
							releaseCheckoutButton();
						}
					}
					return false;
				}
			});
			mBottomBarCheckoutButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mErrorMessage == null) {
						mBottomBarCheckoutButton.setEnabled(false);
						executeHMLoginTask(new CheckoutButtonClickedTask());
					} else {
						TextView toastTextView = (TextView) view.findViewById(R.id.bag_textview_toast_text);
						toastTextView.setText(mErrorMessage);
						mViewHandler.showView(mErrorMessageToastId);
						// hide the error toast again after a while
						new Timer().schedule(new TimerTask() {

							@Override
							public void run() {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										mViewHandler.hideView(mErrorMessageToastId);
									}
								});
							}
						}, ERROR_MESSAGE_TOAST_DURATION);
					}
				}
			});
		} else {
			view.findViewById(R.id.bag_layout_bottombar).setVisibility(View.GONE);
		}
	}

	/**
	 * Resource id 0 for the guest URL means no guest registration is offered, and null is put in
	 * the bundle. The merge-toast flag is set so the login screen does not show its own merge
	 * message.
	 */
	private void startLogin(int registrationUrlResourceId, int guestRegistrationUrlResourceId) {
		String signUpUrl = HMProperties.getProperty(mContext, getString(registrationUrlResourceId));
		String guestRegistrationUrl = guestRegistrationUrlResourceId == 0 ? null
				: HMProperties.getProperty(mContext, getString(guestRegistrationUrlResourceId));

		Bundle parameters = new Bundle();
		parameters.putInt(LoginFragment.EXTRA_LOGIN_ORIGIN, LoginFragment.ORIGIN_CHECKOUT);
		parameters.putString("com.hm.login.LoginFragment.extra_registration_url", signUpUrl);
		parameters.putString("com.hm.login.LoginFragment.extra_guest_registration_url", guestRegistrationUrl);
		parameters.putBoolean("dont show merge toast", true);

		Router.gotoLink(getString(R.string.router_link_login), parameters, mActivity);
	}

	/**
	 * bagMerged is forwarded so the checkout page knows the bag was merged during login.
	 */
	private void startCheckOut(boolean bagMerged) {
		Bundle params = new Bundle();
		params.putString("com.hm.app.hmwebviewactivity.extra_title", Texts.get(mContext, "checkout.page.title"));
		params.putBoolean("extra_merged", bagMerged);

		Router.gotoLink(getString(R.string.router_link_checkout), params, mContext);
	}

	/**
	 * Captures the current scroll, decides whether the merged notice stays, and then refreshes.
	 * Example: with the first child's top at 150 px and a 56 px title bar, mScrollY becomes 94 and
	 * updateBag restores it with setSelectionFromTop. In wish-list mode the refresh is
	 * synchronous. In bag mode both checkout buttons are disabled while SyncShoppingBagTask runs,
	 * and the merged flag becomes that task's scroll-to-top argument.
	 */
	private void synchronizeBag() {

		if (mBagPraManager != null) {
			mBagPraManager.cancelLoading();
		}

		mScrollPos = mList.getFirstVisiblePosition();
		// A list with no rows yet has no first child, so the offset falls back to 0.
		mScrollY = (mList.getChildAt(0) == null) ? 0 : mList.getChildAt(0).getTop() - sTitleBarHeight;

		boolean bagHasBeenMerged = false;

		if (mLetMergeNoticeShow) {
			bagHasBeenMerged = true;
			mLetMergeNoticeShow = false;
		} else {
			getView().findViewById(R.id.bag_list_header_textview_merged).setVisibility(View.GONE);
		}
		if (!sTransactional) {
			updateBag();
			return;
		}
		disableCheckoutButton();
		if (sTransactional) {
			mActionBarCheckoutButton.setEnabled(false);
		}
		executeHMTask(new SyncShoppingBagTask(), bagHasBeenMerged);
	}

	/**
	 * Shows an empty greeting when no user name is known; skipped once the view is gone.
	 */
	private void updateGreeting() {

		if (getView() == null) {
			return;
		}

		String userName = UserInfo.getUserGreeting(mContext);
		String message = (userName != null) ? Texts.get(mContext, "general.greeting.text", userName) : "";
		TextView textView = (TextView) getView().findViewById(R.id.bag_textview_greeting);
		textView.setText(message);
	}

	/**
	 * Redraws everything from the latest data. Entries come from the last sync's parser in bag
	 * mode, or from wish-list storage otherwise. The adapter is set on the list again, then the
	 * empty or filled layout, the totals, the scroll position, the recommendation footers, the
	 * drawer badges and the page-view tracking follow in that order.
	 */
	private void updateBag() {
		if (getView() == null) {
			return;
		}
		if (sTransactional) {
			mAdapter.setEntries(parser.getBagEntries());
		} else {
			mAdapter.setEntries(Arrays.asList(WishlistManager.getBagEntries(mContext)));
		}
		mAdapter.enableItems();
		mList.setAdapter(mAdapter);

		showHideEmptyView();
		if (sTransactional) {
			updateTotalPrice();
		}

		// Position 0 means the user was at the top, so the list is scrolled there instead of
		// restoring an offset that could hide the header.
		if (mScrollPos == 0) {
			mList.scrollTo(0, 0);
		} else {
			mList.setSelectionFromTop(mScrollPos, mScrollY);
		}

		if (mBagPraManager != null) {
			mBagPraManager.loadPRA();
		}

		refreshNavigationDrawerBadges();

		if (sTransactional) {
			track(parser.getBagEntries());
		} else {
			trackNonTransactionalPageView();
		}
	}

	private void track(List<BagEntry> bagEntries) {
		// Turns the bag entries into the page-view tracking structure for the bag page.
		TrackableBagEntries trackableBagEntries = TrackableBagEntriesFactory.getInstance().buildBagEntry(mContext, bagEntries);
		trackTransactionalPageView(trackableBagEntries);
	}

	/**
	 * Restores the normal look and enables the button; used after a touch ends and after each bag
	 * update.
	 */
	private void releaseCheckoutButton() {
		if (getView() == null) {
			return;
		}
		mBottomBarCheckoutButton.setBackgroundResource(R.drawable.shoppingbag_bottom_bar_btn_checkout_normal);
		TextView textView = (TextView) getView().findViewById(R.id.bag_textview_checkout_button_text);
		textView.setTextColor(getResources().getColor(R.color.text_dark_normal));
		ImageView imageView = (ImageView) getView().findViewById(R.id.bag_imageview_checkout_button_icon);
		imageView.setImageResource(R.drawable.bottom_bar_btn_arrow_normal);
		mBottomBarCheckoutButton.setEnabled(true);
	}

	/**
	 * Changes only the background, leaving the text and arrow to releaseCheckoutButton.
	 */
	private void pressCheckoutButton() {
		if (getView() == null) {
			return;
		}
		mBottomBarCheckoutButton.setBackgroundResource(R.drawable.shoppingbag_bottom_bar_btn_checkout_pressed);
		mBottomBarCheckoutButton.setEnabled(true);
	}

	/**
	 * Greys out the background, text and arrow and stops clicks while a sync runs;
	 * releaseCheckoutButton undoes this.
	 */
	private void disableCheckoutButton() {
		if (getView() == null) {
			return;
		}
		mBottomBarCheckoutButton.setBackgroundResource(R.drawable.shoppingbag_bottom_bar_btn_checkout_disabled);
		TextView textView = (TextView) getView().findViewById(R.id.bag_textview_checkout_button_text);
		textView.setTextColor(getResources().getColor(R.color.checkout_button_text_disabled));
		ImageView imageView = (ImageView) getView().findViewById(R.id.bag_imageview_checkout_button_icon);
		imageView.setImageResource(R.drawable.bottom_bar_btn_arrow_disabled);
		mBottomBarCheckoutButton.setEnabled(false);
	}

	/**
	 * Checks login off the UI thread. If either flag of the returned pair is true, checkout opens
	 * directly. Otherwise the checkout is marked pending and login opens with the checkout
	 * registration and guest-registration URLs, so checkResultCode can continue once the user
	 * comes back logged in.
	 */
	private class CheckoutButtonClickedTask extends HMLoginTask {

		@Override
		protected Pair<Boolean, Boolean> doInBackground(Pair<Boolean, Boolean>... params) {
			Pair<Boolean, Boolean> loginResult = LoginUtils.checkIsLoggedIn(mContext);
			return loginResult;
		}

		@Override
		protected void onPostExecute(Pair<Boolean, Boolean> loginResult) {
			if (loginResult.first || loginResult.second) {
				startCheckOut(false);
			} else {
				mPendingCheckout = true; // we want to open Checkout as soon the user is logged in
				startLogin(R.string.property_webview_url_checkout_register, R.string.hmrest_app_webview_checkout_guest_register);
			}
			super.onPostExecute(loginResult);
		}
	}

	/**
	 * Posted to the UI thread because the manager's callback thread is not guaranteed;
	 * synchronizeBag touches views.
	 */
	@Override
	public void bagUpdated() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				synchronizeBag();
			}
		});
	}

	@Override
	public void wishlistUpdated() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				synchronizeBag();
			}
		});
	}

	/**
	 * Loads the bag from the server. params[0] is the scroll-to-top flag from synchronizeBag. The
	 * login check and the request run in the background. The greeting update is sent through
	 * publishProgress so it runs on the UI thread, and it is dropped if the fragment has lost its
	 * view. onPostExecute then decides between an error display and UpdateBagTask.
	 */
	private class SyncShoppingBagTask extends HMTask {

		private boolean scrollToTop;

		@Override
		protected void onPreExecute() {
			showLoadingSpinner();
		}

		@Override
		protected Object doInBackground(Object... params) {
			scrollToTop = (Boolean) params[0];

			if (!mIsLoggedIn) {
				mIsLoggedIn = LoginUtils.checkIsLoggedIn(mContext).first;
			}
			publishProgress(new Runnable() {

				@Override
				public void run() {
					if (mIsLoggedIn) {
						updateGreeting();
					}
				}
			});

			String parameters = BagManager.getBagIdParameter(mContext);
			parser = new BagEntryParser(mContext);
			// A blocking execute() is fine here because it runs on the task's background thread;
			// the parser fills the entries and any error.
			HmResponse response = new HmRequest.Builder(mContext).get().service(WebService.Service.SHOPPING_BAG_DETAILS).serviceArguments(parameters).parser(parser).create().execute();

			Result result = new Result();
			result.result = response.getStatus();
			result.error = parser.getError();
			result.parser = parser;
			return result;
		}

		@Override
		protected void onProgressUpdate(Object... progress) {
			if (getActivity() == null || getView() == null) {
				return;
			}

			Runnable runnable = (Runnable) progress[0];
			runnable.run();
		}

		/**
		 * A failed connection shows a popup that finishes the activity. A partially closed store
		 * shows the closed layout with the HTML message and keeps the text in mErrorMessage for
		 * the checkout toast; any other error opens an error dialog. On success the spotlight
		 * offer is stored and UpdateBagTask is chained with the same parser and flag. A warning
		 * status adds a dialog, whatever branch ran before.
		 */
		@Override
		protected void onPostExecute(Object resultObject) {

			Result result = (Result) resultObject;
			int resultCode = result.result;
			HMError error = result.error;

			BagEntryParser parser = result.parser;
			if (resultCode == HmRequest.STATUS_FAIL) {
				ErrorDialog.showNoConnectionToServerPopupAndFinish(getActivity());
			} else if (error != null) {
				if (error.getCode() == HMError.ONLINE_STORE_PARTIALLY_CLOSED) {
					mErrorMessage = error.getMessage();
					TextView textView = (TextView) getView().findViewById(R.id.store_closed_textview_message);
					textView.setText(Html.fromHtml(mErrorMessage));
					showClosedView(true);
					hideLoadingSpinner();
					TealiumErrorUtil.trackError(error);
				} else {
					ErrorDialog.showSmartErrorDialog(getActivity(), error, true);
				}
			} else {
				SpotlightMessageUtils.getInstance().setBagSpotlightMessage(mContext, parser.getSpotlightOfferMessage());
				executeHMTask(new UpdateBagTask(), parser, scrollToTop);
			}
			if (resultCode == HmRequest.STATUS_WARNING) {
				ErrorDialog.showErrorDialog(getActivity(), HMWarning.getMessage(mContext), HMWarning.getMessage(mContext), null);
			}
			super.onPostExecute(resultObject);
		}

		/**
		 * Carries the status, the parser's error and the parser itself from the background thread
		 * to onPostExecute.
		 */
		private class Result {

			public HMError error;
			public BagEntryParser parser;
			public int result;
		}
	}

	/**
	 * Writes the fetched entries, totals and last-accessed date into BagManager off the UI thread,
	 * then redraws on the UI thread. A merged bag scrolls to the top; otherwise the state saved in
	 * onDestroyView is restored. Clearing it afterwards means each saved state is applied once.
	 */
	private class UpdateBagTask extends HMTask {

		private boolean scrollToTop;

		@Override
		protected Object doInBackground(Object... params) {
			BagEntryParser parser = (BagEntryParser) params[0];
			scrollToTop = (Boolean) params[1];
			BagManager.updateBag(mContext, parser.getBagEntries(), parser.getBagTotals(), parser.getLastAccessedDate());
			return null;
		}

		@Override
		protected void onPostExecute(Object resultObject) {
			// Totals are read back from BagManager after storing, so updateTotalPrice shows what
			// the manager now holds.
			mPrice = BagManager.getBagTotals(mContext);
			hideLoadingSpinner();
			showClosedView(false);
			updateBag();
			if (sTransactional) {
				releaseCheckoutButton();
			}

			if (scrollToTop) {
				mList.setSelection(0);
			} else {
				if (mSavedScrollState != null) {
					mList.onRestoreInstanceState(mSavedScrollState);
				}
			}
			mSavedScrollState = null;
			super.onPostExecute(resultObject);
		}
	}

	/**
	 * Wires the empty-state buttons and texts. Login opens with the bag as its origin; new
	 * customer opens the registration web view in landscape, with a URL that carries the bag id.
	 * The message and shop title keys depend on the mode.
	 */
	private void setupEmptyView(View view) {
		mEmptySliderView = (SliderView) view.findViewById(R.id.empty_usp_slider);
		maybeShowUspMessage(mEmptySliderView);
		mEmptyLoginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle parameters = new Bundle();
				parameters.putInt(LoginFragment.EXTRA_LOGIN_ORIGIN, LoginFragment.ORIGIN_BAG);
				parameters.putBoolean("dont show merge toast", true);
				Router.gotoLink(getString(R.string.router_link_login), parameters, mActivity);
			}
		});

		mEmptyNewCustomerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String uriString = WebviewURLBuilder.buildWebviewUrl(mContext, buildRegistrationUrl(), true);
				Bundle bundle = new Bundle();
				bundle.putString("com.hm.app.hmwebviewactivity.extra_url", uriString);
				bundle.putString("com.hm.app.hmwebviewactivity.extra_title", Texts.get(mContext, "register.new.user.page.title"));
				bundle.putBoolean("com.hm.app.hmwebviewactivity.extra_landscape", true);
				Router.gotoLink(getString(R.string.router_link_webview), bundle, mContext);
			}
		});

		String bagEmptyMsgId = sTransactional ? "bag.empty.message.text" : "bag.empty.message.text.nt";
		TextView bagEmptyTextView = (TextView) view.findViewById(R.id.bag_empty_textview_message);
		bagEmptyTextView.setText(Texts.get(mContext, bagEmptyMsgId));

		String shopTitleId = sTransactional ? "bag.empty.shop.title" : "bag.empty.shop.title.nt";
		TextView shopTextView = (TextView) view.findViewById(R.id.bag_empty_textview_shop_title);
		shopTextView.setText(Texts.get(mContext, shopTitleId));
	}

	/**
	 * Puts the URL-encoded bag id in place of the token placeholder in the registration URL; a
	 * null id becomes an empty string. For example, an id containing a space is encoded with "+".
	 * On any exception the URL is returned as read from the properties.
	 */
	private String buildRegistrationUrl() {
		String url = HMProperties.getProperty(mContext, getString(R.string.property_webview_url_my_hm_register));
		try {
			String token = BagManager.getBagId(mContext);
			if (token == null) {
				token = "";
			}
			String encodedToken = URLEncoder.encode(token, "UTF-8");
			url = url.replace(getString(R.string.webview_url_param_value_token), encodedToken);
		} catch (Exception e) {
			// fall back to the url without the token
		}
		return url;
	}

	/**
	 * With no entries, the list hides and the empty layout shows with shop and inspiration
	 * shortcuts. In bag mode the bottom bar and action bar button hide, and the login buttons show
	 * only for an unknown user. With entries, the list shows and the shortcut listeners are
	 * removed. The action bar button animates in if not yet visible, or is simply enabled if it
	 * already is.
	 */
	private void showHideEmptyView() {
		if (getView() == null) {
			return;
		}
		// The closed-store layout is hidden first, so a successful sync always clears an earlier
		// closed state.
		getView().findViewById(R.id.store_closed_layout_root).setVisibility(View.GONE);

		// The adapter counts only bag entries, not the list's header or footers.
		if (mAdapter.getCount() == 0) {
			mList.setVisibility(View.GONE);

			mPraRecyclerView.setVisibility(View.VISIBLE);

			if (sTransactional) {
				getView().findViewById(R.id.bag_layout_bottombar).setVisibility(View.GONE);
				if (UserInfo.isUnknown(mContext)) {
					mEmptyButtons.setVisibility(View.VISIBLE);
				} else {
					mEmptyButtons.setVisibility(View.GONE);
				}
				View loginPromptTextView = getView().findViewById(R.id.bag_empty_textview_login_prompt);
				loginPromptTextView.setVisibility(View.VISIBLE);
			} else {
				View loginPromptTextView = getView().findViewById(R.id.bag_empty_textview_login_prompt);
				loginPromptTextView.setVisibility(View.GONE);
				mEmptyButtons.setVisibility(View.GONE);

			}
			getView().findViewById(R.id.bag_empty_layout_root).setVisibility(View.VISIBLE);

			TextView spotlightTextView = (TextView) getView().findViewById(R.id.bag_empty_spotlight_message);
			showSpotlightMessage(spotlightTextView);

			getView().findViewById(R.id.bag_empty_layout_inspiration).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Router.gotoLink(getString(R.string.router_link_inspiration_start), mContext);
				}
			});
			getView().findViewById(R.id.bag_empty_layout_shop).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Router.gotoLink(getString(R.string.router_link_shop_storefront), mContext);
				}
			});
			if (sTransactional) {
				mActionBarCheckoutButton.setEnabled(false);
				mActionBarCheckoutButton.clearAnimation();
				mActionBarCheckoutButton.setVisibility(View.GONE);
			}
		} else {
			mList.setVisibility(View.VISIBLE);
			if (sTransactional) {
				getView().findViewById(R.id.bag_layout_bottombar).setVisibility(View.VISIBLE);
			}
			getView().findViewById(R.id.bag_empty_layout_root).setVisibility(View.GONE);
			getView().findViewById(R.id.bag_empty_layout_inspiration).setOnClickListener(null);
			getView().findViewById(R.id.bag_empty_layout_shop).setOnClickListener(null);
			if (sTransactional) {
				if (mActionBarCheckoutButton.getVisibility() != View.VISIBLE) {
					mActionBarCheckoutButton.setVisibility(View.VISIBLE);
					mActionBarCheckoutButton.startAnimation(mCheckoutButtonInAnim);
				} else {
					mActionBarCheckoutButton.setEnabled(true);
				}
			}
		}
	}

	/**
	 * true hides the list and the empty layout and shows the closed-store layout; false only hides
	 * the closed layout.
	 */
	private void showClosedView(boolean enable) {
		if (getView() == null) {
			return;
		}
		if (enable) {
			mList.setVisibility(View.GONE);
			getView().findViewById(R.id.bag_empty_layout_root).setVisibility(View.GONE);
			getView().findViewById(R.id.bag_empty_layout_inspiration).setOnTouchListener(null);
			getView().findViewById(R.id.bag_empty_layout_shop).setOnTouchListener(null);

			getView().findViewById(R.id.store_closed_layout_root).setVisibility(View.VISIBLE);
		} else {
			getView().findViewById(R.id.store_closed_layout_root).setVisibility(View.GONE);
		}
	}

	private void setupClosedView(View view) {
		// Moves the closed-store layout below the title bar and hides its inspiration and
		// store-finder shortcuts, which are not offered here.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.findViewById(R.id.store_closed_layout_root).getLayoutParams();
		params.topMargin = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
		view.findViewById(R.id.store_closed_layout_inspiration).setVisibility(View.GONE);
		view.findViewById(R.id.store_closed_layout_store_finder).setVisibility(View.GONE);
	}

	/**
	 * Fills the totals footer from mPrice and the bag's product count. The discount, subtotal and
	 * divider rows show only when the discount text is non-empty; the discount is formatted
	 * through the general_negative string. Also refreshes the spotlight line and the combined
	 * disclaimer text.
	 */
	private void updateTotalPrice() {
		if (mPrice == null || getView() == null) {
			return;
		}

		TextView quantityTextView = (TextView) getView().findViewById(R.id.bag_total_price_textivew_quantity);
		int quantity = BagManager.getNumProductsInBag(mContext);
		quantityTextView.setText(quantity + "");

		TextView totalPriceTextView = (TextView) getView().findViewById(R.id.bag_textview_total_price_value);
		String totalPrice = mPrice.getTotalPrice();
		totalPriceTextView.setText(totalPrice);

		TextView orderValueTextView = (TextView) getView().findViewById(R.id.bag_total_price_textivew_order_value);
		String orderValue = mPrice.getTotalPriceBeforeDiscount();
		orderValueTextView.setText(orderValue);

		String discount = mPrice.getTotalDiscount();
		View discountLayout = getView().findViewById(R.id.bag_total_price_layout_discount);
		View subTotalLayout = getView().findViewById(R.id.bag_total_price_layout_sub_total);
		View dividerView = getView().findViewById(R.id.bag_total_price_imageview_divider);

		if (discount != null && discount.length() != 0) {

			TextView discountTextView = (TextView) getView().findViewById(R.id.bag_total_price_textivew_discount);
			String value = getString(R.string.general_negative, mPrice.getTotalDiscount());
			discountTextView.setText(value);
			discountLayout.setVisibility(View.VISIBLE);

			TextView totalExcldDiscount = (TextView) getView().findViewById(R.id.bag_total_price_textivew_sub_total);
			totalExcldDiscount.setText(mPrice.getProductSubtotal());
			subTotalLayout.setVisibility(View.VISIBLE);

			dividerView.setVisibility(View.VISIBLE);
		} else {
			discountLayout.setVisibility(View.GONE);
			subTotalLayout.setVisibility(View.GONE);
			dividerView.setVisibility(View.GONE);
		}
		TextView freightFeeTextVeiw = (TextView) getView().findViewById(R.id.bag_total_price_freight_fee);
		freightFeeTextVeiw.setText(mPrice.getFreightFee());

		TextView totalTextView = (TextView) getView().findViewById(R.id.bag_total_price_textivew_total);

		totalTextView.setText(mPrice.getTotalPrice());

		TextView spotlightMessage = (TextView) getView().findViewById(R.id.bag_free_shipping);
		showSpotlightMessage(spotlightMessage);

		TextView disclaimerTextView = (TextView) getView().findViewById(R.id.bag_total_price_textivew_disclamer);
		String disclaimerText = mPrice.getCombinedShoppingBagInformation();

		disclaimerTextView.setText(disclaimerText);
	}

	private void showSpotlightMessage(TextView textView) {
		// Visibility and text both come from the stored bag spotlight message set after each
		// successful sync.
		boolean shouldShowSpotlight = SpotlightMessageUtils.getInstance().showBagSpotlightMessage(mContext);
		if (shouldShowSpotlight) {
			textView.setVisibility(View.VISIBLE);
			textView.setText(SpotlightMessageUtils.getInstance().getBagSpotlightMessage(mContext));
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	/**
	 * Called by the activity's reload action; resyncs like a bag update does.
	 */
	@Override
	public void onReload() {
		synchronizeBag();
	}

	/**
	 * Adds the PRA3 and PRA4 recommendation views as list footers in that order, after the totals
	 * footer, with extra top padding on PRA3. setupPRA must return a view for both categories.
	 */
	private void setupPraAreas() {
		mBagPraManager = new BagPraManager();
		List<PraCategory> categories = new ArrayList<>();
		categories.add(PraCategory.PRA3);
		categories.add(PraCategory.PRA4);
		Map<PraCategory, View> praViews = mBagPraManager.setupPRA(mContext, new Handler(), categories, mRecommendedLoader);
		View pra3View = praViews.get(PraCategory.PRA3);
		pra3View.setPadding(0, getResources().getDimensionPixelSize(R.dimen.store_bag_pra3_padding_top), 0, 0);
		mList.addFooterView(praViews.get(PraCategory.PRA3));
		mList.addFooterView(praViews.get(PraCategory.PRA4));
	}

	/**
	 * Sends the bag page view with its entries attached for tracking.
	 */
	private void trackTransactionalPageView(TrackableBagEntries trackableBagEntries) {
		Shop5Component entries = new Shop5Component(trackableBagEntries);

		Shop5PageView trackable = new Shop5PageView();
		trackable.setPageId("Shopping Bag");
		trackable.setPageCategory("SHOPPING_BAG");
		trackable.setShop5Component(entries);

		TealiumUtil.trackPageView(trackable);
	}

	/**
	 * The wish list sends a plain page view with no entry data.
	 */
	private void trackNonTransactionalPageView() {
		TealiumPageView trackable = new TealiumPageView();
		trackable.setPageCategory("WISHLIST");
		trackable.setPageId("Wish list");

		TealiumUtil.trackPageView(trackable);
	}

	/**
	 * Hides the slider when there are no promotional messages. Otherwise the pager is flipped 180
	 * degrees around its Y axis and keeps every page in memory, because the offscreen limit equals
	 * the message count. Autoplay advances every 5000 ms. A tap stops autoplay and follows the
	 * message's link when it has one.
	 */
	private void maybeShowUspMessage(final SliderView sliderView) {
		List<UspMessageModel> uspModels = UspUtil.getUspModels(getContext());

		if (uspModels.size() < 1) {
			sliderView.setVisibility(View.GONE);
			return;
		}

		final UspPagerAdapter uspPagerAdapter = new UspPagerAdapter();
		uspPagerAdapter.setItems(uspModels);
		uspPagerAdapter.setOnUspMessageClickedListener(new UspPagerAdapter.OnUspMessageClickedListener() {
			@Override
			public void onUspMessageClicked(UspMessageModel uspMessageModel) {
				sliderView.stopAutoPlay();

				if (!TextUtils.isEmpty(uspMessageModel.getLink())) {
					Router.gotoLink(uspMessageModel.getLink(), getContext());
				}
			}
		});

		ViewPager viewPager = new WrapContentViewPager(getContext());
		viewPager.setRotationY(180);
		viewPager.setAdapter(uspPagerAdapter);

		sliderView.setViewPager(viewPager);
		sliderView.setOffscreenPageLimit(uspModels.size());
		sliderView.setAutoPlayDelayMillis(5000);
	}

	/**
	 * Fills the recommendation heading and row when the latest response has products; with no
	 * products the heading stays as it was.
	 */
	@Override
	public void onResponse(HmResponse hmResponse) {


		if (!mRecommendedProductsParser.getProducts().isEmpty() && mRecommendedProductsParser != null) {
			mPraHeadingLayout.setVisibility(View.VISIBLE);
			mPraHeadingTextview.setText(mRecommendedProductsParser.getTitle());
			mPraAdapter.setItems(mRecommendedProductsParser.getProducts());
		}
	}
}
