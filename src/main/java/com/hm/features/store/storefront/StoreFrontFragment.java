package com.hm.features.store.storefront;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.hm.R;
import com.hm.app.HMError;
import com.hm.app.HMFragment;
import com.hm.app.HMProperties;
import com.hm.app.MainActivity;
import com.hm.features.notifications.NotificationUtils;
import com.hm.features.store.products.ProductManager;
import com.hm.features.store.storefront.model.StoreFrontItem;
import com.hm.features.store.storefront.model.StoreFrontNavigation;
import com.hm.features.store.storefront.model.StoreFrontTeaser;
import com.hm.features.store.storefront.model.TeaserTopArea;
import com.hm.images.CancellableImageView;
import com.hm.images.ImageLoader;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.navigation.OptionsMenuUtils;
import com.hm.navigation.Router;
import com.hm.scom.HmRequest;
import com.hm.scom.HmResponse;
import com.hm.scom.SiteErrorUtil;
import com.hm.scom.WebService;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.ExtendedTouchListener;
import com.hm.utils.LegalUtil;
import com.hm.utils.ReducedAnimationListener;
import com.hm.utils.SpotlightMessageUtils;
import com.hm.utils.dialogs.ErrorDialog;
import com.hm.widget.slider.AdapterSlider;
import com.hm.widget.slider.ArraySlider;
import com.hm.widget.slider.SliderInteractionListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment that shows the storefront with its teasers and navigation items,
 * loaded from the web service by the {@link LoadItemsTask} class.
 */

public class StoreFrontFragment extends HMFragment implements StoreFrontScrollView.OnLayoutListener, TealiumPage {

	private static final String SHARED_PREFERENCES_STOREFRONT = "StoreFrontPrefs";
	private static final String PREF_LAST_TAKEOVER = "lastTakeover";
	private static final String PAGE_ID = "Start";
	private static final String PAGE_CATEGORY = "START";
	private static final int TEASER_INDICATOR_TIMER_DURATION = 1000;

	public static final String EXTRA_APP_STARTUP = "extra_app_startup";
	public static final String EXTRA_FORCE_RELOAD = "extra_force_reload";

	/* Initialization state. */
	private static final int STATE_INIT = 0;
	/* Items are currently being loaded from server. */
	private static final int STATE_LOADING = 1;
	/* Loading the items from server has finished. */
	private static final int STATE_LOADED = 2;
	/*
	 * Stores the size and layout settings for the elements in the StoreFront.
	 */
	private LinearLayout.LayoutParams mParams;

	/*
	 * Stores the size and layout settings for the elements in the teaser pager.
	 */
	private LinearLayout.LayoutParams mTeaserParams;

	/* Determines mState of view. */
	private int mState = STATE_INIT;

	/* URL of the takeover image that is currently shown */
	private String mTakeoverUrl = null;

	private View mTakeoverLayout;
	private ArraySlider mTeasersSlider;
	private LinearLayout mTeaserIndicators;
	private View mTeasersLayout;
	/* Handler that's used in order to post changes to UI thread. */
	private Handler mHandler;
	/*
	 * Flag that determines if the user clicked/tapped one of the items.
	 */
	private boolean mClicked;
	/*
	 * Context instance that is required in order to access the resources of the
	 * app.
	 */
	private Context mContext;
	private Menu mMenu;
	private ExtendedTouchListener mInspirationListener;
	private ExtendedTouchListener mStoreFinderListener;

	private int mNumberOfTeasers = 0;
	private int mCurrentTeaser = 0;

	private long mTeasersAutoSwitchDelay;
	private TimerTask mTeasersTimerTask;
	private Timer mTeasersTimer = new Timer();
	private TimerTask mTeaserIndicatorsTimerTask;
	private boolean mTeaserIndicatorsVisible = true;
	private Animation mTeaserIndicatorsFadeInAnimation;
	private Animation mTeaserIndicatorsFadeOutAnimation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mState = STATE_INIT;
		clearActionBarButtons();
		View rootView = super.onCreateView(inflater, container,
				savedInstanceState);

		// A non-null view from the superclass is the one kept by cacheView() in onDestroyView().
		// Its items are already built, so the state goes straight to loaded and only the legal
		// disclaimer is refreshed.
		if (rootView != null) {
			MainActivity.clearFragmentCache();
			mState = STATE_LOADED;
			LegalUtil.showOrHideLegalDisclaimer(mContext, rootView, R.id.legal_disclaimer);
		} else {
			mHandler = new Handler();
			rootView = inflater.inflate(R.layout.store_front, container, false);
			mContext = getActivity().getApplicationContext();
		
			LegalUtil.showOrHideLegalDisclaimer(mContext, rootView, R.id.legal_disclaimer);
			
			StoreFrontScrollView scrollView = (StoreFrontScrollView) rootView
					.findViewById(R.id.store_front_scrollview);
			/*
			 * Add onLayoutCalled listener in order to be able to calculate the size
			 * of the StoreFront Items, depending on the size of the actual view.
			 */
			scrollView.setOnLayoutListener(this);

			mTeaserIndicatorsFadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.general_content_in);
			mTeaserIndicatorsFadeOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.general_content_out);
			mTeasersSlider = (ArraySlider) rootView
					.findViewById(R.id.store_front_slider_teasers);
			mTeaserIndicators = (LinearLayout) rootView
					.findViewById(R.id.store_front_layout_page_indicators);
			mTeasersLayout = rootView.findViewById(R.id.store_front_layout_teasers);

			mTeasersSlider.setCyclic(true);
			mTeasersSlider.setCurrentViewChangedListener(new AdapterSlider.CurrentViewChangedListener() {

				@Override
				public void currentViewChanged(int newCurrent) {
					// The slider is cyclic, so its index can run past the number of teasers; the
					// modulo maps it back onto an indicator, e.g. with 3 teasers index 4 becomes
					// indicator 1. With a single teaser there are no indicators, so nothing is
					// switched.
					final int currentTeaser = newCurrent % mNumberOfTeasers;
					if (mNumberOfTeasers > 1) {
						((ViewSwitcher) mTeaserIndicators
								.getChildAt(mCurrentTeaser)).showPrevious();
						((ViewSwitcher) mTeaserIndicators
								.getChildAt(currentTeaser)).showNext();
						mCurrentTeaser = currentTeaser;
					}
				}
			});
			mTeasersSlider.addSliderInteractionListener(new SliderInteractionListener() {

				@Override
				public void onInteractionStopped() {
					sheduleTeaserIndicatorFadeout();
				}

				@Override
				public void onInteractionStarted() {
					// User interaction stops auto switching. onStart() schedules it again.
					if (mTeasersTimerTask != null) {
						mTeasersTimerTask.cancel();
						mTeasersTimerTask = null;
					}
					fadeInTeaserIndicators();
				}
			});
			
			showTakeoverView(rootView);
			setupEmptyViewListeners();
			
			NotificationUtils.showAllowPushQuestionDialogIfNecessary(getActivity());
		}

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Cache root view
		cacheView();
		super.onDestroyView();
	}

	/**
	 * Calculate the size of the storefront items and the teasers once the
	 * size of the scroll view is known, then load the items.
	 */
	@Override
	public void onLayoutCalled(int width, int height) {
		// The item padding is taken off once, then the rest is split into three rows. For example,
		// a height of 900 px with 30 px padding gives (900 - 30) / 3 = 290 px per item.
		int heightPixels = height
				- getResources().getDimensionPixelOffset(
						R.dimen.store_front_item_padding);
		// Each item takes a third of the available height
		heightPixels /= 3;
		mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, heightPixels);

		// Teasers are half as tall as they are wide, e.g. a 720 px wide view gives 360 px tall
		// teasers.
		mTeaserParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) (width * 0.5f));

		// Every layout callback starts a new load, and the built views are added to the existing
		// container.
		loadItems();
	}

	@Override
	public void onResume() {
		super.onResume();

		ViewGroup root = (ViewGroup) getView().findViewById(R.id.store_front_layout_root);

		// the first child is reserved for the teasers pager
		final int numberOfRootChilds = root.getChildCount();
		// Pressed overlays and the click guard are cleared, so items can be tapped again after
		// returning from a link.
		resetPressedStates(root, numberOfRootChilds);

		// A fresh load tracks the page in onItemsLoaded(), so resuming only tracks it once the
		// items are loaded.
		if (mState == STATE_LOADED) {
			trackPageView(PAGE_ID, PAGE_CATEGORY);
			showSpotlightMessage();
		}

		resetInspirationShortcut();
		resetStoreFinderShortcut();
		
		// Any product load still running from another screen is aborted when the storefront comes
		// back.
		ProductManager.abortCurrent();
	}

	@Override
	public void onStart() {
		super.onStart();
		sheduleTeaserSwitch();
		mTeaserIndicatorsVisible = true;
		sheduleTeaserIndicatorFadeout();
	}

	@Override
	public void onStop() {
		super.onStop();
		final View takeover = getView().findViewById(R.id.store_front_layout_takeover);
		// onStop() hides the takeover without saving the preference, so it is not recorded as
		// seen.
		if (takeover != null) {
			if (takeover.getVisibility() != View.GONE) {
				takeover.setVisibility(View.GONE);
			}
		}
		if (mTeasersTimerTask != null) {
			mTeasersTimerTask.cancel();
			mTeasersTimerTask = null;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Activity activity = getActivity();
		if (activity != null) {
			OptionsMenuUtils.createOptionsMenu(menu, activity);
			refreshNavigationDrawerBadges();
			mMenu = menu;
		}
	}

	/**
	 * Show the takeover image, unless it is the one that was shown last
	 */
	private void showTakeoverView(View rootView) {
		Activity activity = getActivity();
		String takeoverUrl = HMProperties.getProperty(activity.getApplicationContext(),
				getString(R.string.property_storefront_takeover_image_url));
		// A missing or empty takeover property means no takeover is shown at all.
		if (takeoverUrl != null && !"".equals(takeoverUrl)) {
			mTakeoverUrl = getString(R.string.webview_scheme)
					+ HMProperties.getProperty(mContext,
							getString(R.string.property_webview_base_url)) +
							takeoverUrl;
			SharedPreferences sharedPreferences = activity.getSharedPreferences(SHARED_PREFERENCES_STOREFRONT, Context.MODE_PRIVATE);
			String lastTakeoverPath = sharedPreferences.getString(PREF_LAST_TAKEOVER, null);
			// The full URL is compared with the one stored when the takeover was last dismissed,
			// so each takeover image is shown only until the user taps it away. If it matches,
			// mTakeoverUrl is cleared so hideTakeoverView() does nothing.
			if (!mTakeoverUrl.equals(lastTakeoverPath)) {
				mTakeoverLayout = rootView.findViewById(R.id.store_front_layout_takeover);
				mTakeoverLayout.setVisibility(View.VISIBLE);
				mTakeoverLayout.setOnTouchListener(new View.OnTouchListener() {

					@SuppressLint("ClickableViewAccessibility")
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Only lifting the finger dismisses the takeover. Returning true consumes
						// every touch, so the storefront underneath cannot be tapped while the
						// takeover is visible.
						if (event.getAction() == MotionEvent.ACTION_UP) {
							hideTakeoverView();
						}
						return true;
					}
				});
				ImageView takeoverImage = (ImageView) rootView.findViewById(R.id.store_front_takeover_imageview_image);
				ImageLoader imageLoader = ImageLoader.getInstance(mContext);
				imageLoader.load(mTakeoverUrl).noCache().into(takeoverImage);
			} else {
				mTakeoverUrl = null;
			}
		}
	}

	/**
	 * If the takeover is visible, hide it and set the preference so it
	 * is not displayed again
	 * 
	 * @return true if takeover was hidden
	 */
	private boolean hideTakeoverView() {
		boolean consumed = false;
		if (mTakeoverUrl != null) {
			Activity activity = getActivity();
			SharedPreferences sharedPreferences = activity.getSharedPreferences(SHARED_PREFERENCES_STOREFRONT, Context.MODE_PRIVATE);
			// The URL is saved before the fade starts, so the takeover stays dismissed even if the
			// animation never finishes.
			sharedPreferences.edit().putString(PREF_LAST_TAKEOVER, mTakeoverUrl).apply();
			Animation fadeOut = AnimationUtils.loadAnimation(activity.getApplicationContext(),
					R.anim.general_content_out);
			mTakeoverLayout.startAnimation(fadeOut);
			fadeOut.setAnimationListener(new ReducedAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					mTakeoverLayout.setVisibility(View.GONE);
					mTakeoverLayout.setOnTouchListener(null);
				}
			});

			// Clearing the URL makes later calls return false without animating again.
			mTakeoverUrl = null;
			consumed = true;
		}
		return consumed;
	}

	/**
	 * Called when the item loading has finished and elements got received from
	 * the web-service.
	 * 
	 * @param status
	 *            the status of the web-service response
	 */
	private void onItemsLoaded(int status, final HMError error, StoreFrontParser parser) {
		// The fragment's view may be gone by the time the background request finishes, in which
		// case the result is dropped.
		if (getView() == null) {
			return;
		}
		mState = STATE_LOADED;
		Activity mainActivity = getActivity();
		if (error != null && error.isUserPresentable()) {
			// Error code 2003 additionally raises a blocking store-closed message. The error text
			// is still written into the closed-store view below.
			if (error.getCode() == 2003) {
				hijackStoreclosed(error);
			}
			// The message may contain HTML links, and LinkMovementMethod makes them tappable.
			TextView storeClosedTextView = (TextView) getView().findViewById(R.id.store_closed_textview_message);
			storeClosedTextView.setText(Html.fromHtml(error.getMessage()));
			storeClosedTextView.setMovementMethod(LinkMovementMethod.getInstance());
		}
		// Status 2 shows an error dialog built from the error returned by the response.
		if (status == 2) {
			ErrorDialog.showErrorDialog(mainActivity,
					error.getMetricsMessage(),
					error.getUserFriendlyMessage(mContext), null);
		}

		int duration = 0;
		List<StoreFrontTeaser> teasers = null;

		TeaserTopArea teaserTopArea = parser.getTeaserTopArea();
		if (teaserTopArea != null) {
			duration = teaserTopArea.getAutoScrollTime();
			teasers = teaserTopArea.getStoreFrontTeasers();
		}

		StoreFrontNavigation storeFrontNavigation = parser.getStoreFrontNavigation();
		List<StoreFrontItem> items = null;
		if (storeFrontNavigation != null) {
			items = storeFrontNavigation.getStoreFrontItems();
		}

		constructAndAddViews(items, teasers, duration);
		trackPageView(PAGE_ID, PAGE_CATEGORY);

		// The startup extra is removed after its first use, so only the first load after app start
		// refreshes the shopping bag indicator (menu item 101).
		if (mainActivity.getIntent().getBooleanExtra(EXTRA_APP_STARTUP, false)) {
			mainActivity.getIntent().removeExtra(EXTRA_APP_STARTUP);
			if (mMenu != null) {
				MenuItem item = mMenu.findItem(101);
				if (item != null) {
					OptionsMenuUtils.setShoppingBagIndicator(item, getActivity());
				}
			}
		}
	}

	/**
	 * Shows the store closed message of the error as a blocking message.
	 */
	private void hijackStoreclosed(HMError error) {
		String message;

		try {
			// The user-friendly message is URL-decoded as UTF-8. If that encoding is unsupported,
			// the generic site-closed text is shown.
			message = URLDecoder.decode(error.getUserFriendlyMessage(getActivity()), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			message = Texts.get(mContext, "error.site.closed");
		}
		SiteErrorUtil.displayBlockingMessage(getActivity(), "", message);
	}

	/**
	 * Load the items from the back-end.
	 */
	private void loadItems() {
		executeHMTask(new LoadItemsTask());
	}

	/**
	 * This call constructs the views of the storefront, and calls
	 * {@link #addViewInUiThread(ViewGroup, View, LinearLayout.LayoutParams, StoreFrontItem...)}
	 * that adds the actual view object to the container.<br/>
	 * The layout parameters of the elements are passed as a parameter as well
	 * for each element.
	 * 
	 * @param storeFrontItems
	 *            List of store front items, used to construct corresponding view
	 *            elements.
	 * @param storeFrontTeasers
	 *            List of teasers, used to construct corresponding view teaser
	 *            elements.
	 * @param autoScrollTime
	 *            time in seconds when teaser loop has to switch
	 */
	private void constructAndAddViews(List<StoreFrontItem> storeFrontItems,
			List<StoreFrontTeaser> storeFrontTeasers, int autoScrollTime) {
		// Before the first layout mParams is still null, and after the view is destroyed there is
		// nothing to add to, so in both cases nothing is built.
		if (mParams != null && getView() != null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			/*
			 * The item views are added to scrollViewLinearLay, the scrollable
			 * content of the view.
			 */
			final View rootView = getView();
			LinearLayout scrollViewLinearLay = (LinearLayout) rootView.findViewById(R.id.store_front_layout_root);

			// With no navigation items the closed-store view is shown instead, and the teasers are
			// not set up.
			if (storeFrontItems == null || storeFrontItems.size() == 0) {
				showEmptyView(true);
				return;
			}

			ViewGroup storeFrontItem;
			showEmptyView(false);
			for (StoreFrontItem item : storeFrontItems) {
				storeFrontItem = (ViewGroup) inflater.inflate(R.layout.store_front_item_single, scrollViewLinearLay, false);
				addViewInUiThread(scrollViewLinearLay, storeFrontItem, mParams, item);
			}
			// The server sends the interval in seconds, while the timer works in milliseconds,
			// e.g. 5 becomes 5000.
			mTeasersAutoSwitchDelay = autoScrollTime * 1000;
			if (storeFrontTeasers != null) {
				mNumberOfTeasers = storeFrontTeasers.size();
			} else {
				mNumberOfTeasers = 0;
			}
			if (mNumberOfTeasers != 0) {
				mTeasersSlider.setViews(createViewsForTeasers(storeFrontTeasers));
				mTeasersSlider.setPadding(0);
				mTeasersSlider.setLayoutParams(new RelativeLayout.LayoutParams(mTeaserParams));
				mTeasersLayout.setVisibility(View.VISIBLE);
				// A single teaser neither cycles nor shows indicators. sheduleTeaserSwitch() is
				// not called, and it would also skip auto switching for fewer than two teasers.
				if (mNumberOfTeasers == 1) {
					mTeasersSlider.setCyclic(false);
					mTeaserIndicators.setVisibility(View.GONE);
				} else {
					View indicatorView;
					for (int i = 0; i < mNumberOfTeasers; i++) {
						indicatorView = inflater.inflate(R.layout.store_front_teaser_page_indicator, null);
						mTeaserIndicators.addView(indicatorView);
					}
					((ViewSwitcher) mTeaserIndicators.getChildAt(0)).showNext();
					sheduleTeaserSwitch();
					sheduleTeaserIndicatorFadeout();
				}
				// init() runs after the views, padding, layout params and cyclic flag are all set.
				mTeasersSlider.init();
			} else {
				mTeasersAutoSwitchDelay = 0;
				mTeasersLayout.setVisibility(View.GONE);
			}
			showSpotlightMessage();
		}
	}

	private void showSpotlightMessage() {
		LinearLayout scrollViewLinearLay = (LinearLayout) getView().findViewById(R.id.store_front_layout_root);

		int paddingLeft = mTeasersLayout.getPaddingLeft();
		int paddingRight = mTeasersLayout.getPaddingRight();
		int paddingTop = mTeasersLayout.getPaddingTop();
		int paddingBottom = 0;

		if (SpotlightMessageUtils.getInstance().showStartPageSpotlightMessage(mContext)) {
			TextView shippingText = (TextView) scrollViewLinearLay.findViewById(R.id.store_front_text_free_shipping);
			shippingText.setVisibility(View.VISIBLE);
			shippingText.setText(SpotlightMessageUtils.getInstance().getStartPageSpotlightMessage(mContext));
		} else {
			// The bottom padding is added only when no spotlight message sits below the teasers.
			// The left, right and top padding are kept.
			paddingBottom = getResources().getDimensionPixelSize(R.dimen.store_front_item_padding);
		}
		mTeasersLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}

	private View[] createViewsForTeasers(List<StoreFrontTeaser> teasers) {
		View[] views = new View[teasers.size()];
		final Activity activity = getActivity();
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		for (int i = 0; i < teasers.size(); i++) {
			views[i] = inflater.inflate(R.layout.store_front_teaser, null);
			// initialize the layout and load the image for the item.
			CancellableImageView storeFrontImageView = (CancellableImageView) views[i].findViewById(
					R.id.store_front_teaser_imageview_image);
			ImageLoader imageLoader = ImageLoader.getInstance(activity.getApplicationContext());
			imageLoader.load(teasers.get(i).getImageUrl()).into(storeFrontImageView);

			// There are as many views as teasers, so i % mNumberOfTeasers is just i.
			views[i].setOnTouchListener(new TeaserTouchListener(views[i], teasers.get(i), (i % mNumberOfTeasers)));
		}

		return views;
	}

	private void sheduleTeaserSwitch() {
		if (mTeasersTimerTask != null) {
			mTeasersTimerTask.cancel();
			mTeasersTimerTask = null;
		}
		Activity activity = getActivity();
		// Auto switching needs a positive delay, a running activity and at least two teasers. A
		// delay of 0 turns it off.
		if (mTeasersAutoSwitchDelay > 0 && !activity.isFinishing() && mNumberOfTeasers > 1) {

			mTeasersTimerTask = new TimerTask() {
				public void run() {
					// TimerTask runs on the timer thread, so the slide is posted to the UI thread
					// through the handler.
					mHandler.post(new Runnable() {
						public void run() {
							try {
								mTeasersSlider.slideToNext();
							} catch (Throwable tr) {
								// Any failure cancels the repeating task, so no further switches
								// are attempted.
								mTeasersTimerTask.cancel();
								mTeasersTimerTask = null;
								DebugUtils.log("Caught throwable in teasers pager switch", tr.getMessage());
							}
						}
					});
				}
			};
			// The first switch happens one full delay after scheduling, then repeats at the same
			// fixed rate.
			mTeasersTimer.scheduleAtFixedRate(mTeasersTimerTask, mTeasersAutoSwitchDelay, mTeasersAutoSwitchDelay);
		}
	}

	private void sheduleTeaserIndicatorFadeout() {
		if (mTeaserIndicatorsTimerTask != null) {
			mTeaserIndicatorsTimerTask.cancel();
		}
		mTeaserIndicatorsTimerTask = new TimerTask() {
			@Override
			public void run() {
				fadeOutTeaserIndicators();
			}
		};
		// The indicators fade out one second (1000 ms) after the last interaction or scheduling. A
		// fade-out that is still pending is cancelled first, so only the latest one fires.
		mTeasersTimer.schedule(mTeaserIndicatorsTimerTask, TEASER_INDICATOR_TIMER_DURATION);
	}

	private void fadeOutTeaserIndicators() {
		if (mTeaserIndicatorsTimerTask != null) {
			mTeaserIndicatorsTimerTask.cancel();
			mTeaserIndicatorsTimerTask = null;
		}
		// The visibility flag keeps the fade-out from running twice. This is called from the timer
		// thread, so the animation is posted to the UI thread.
		if (mTeaserIndicatorsVisible) {
			mTeaserIndicatorsVisible = false;
			runOnUiThread(new Runnable() {
				public void run() {
					mTeaserIndicators.startAnimation(mTeaserIndicatorsFadeOutAnimation);
				}
			});
		}
	}

	private void fadeInTeaserIndicators() {
		if (!mTeaserIndicatorsVisible) {
			mTeaserIndicatorsVisible = true;
			runOnUiThread(new Runnable() {
				public void run() {
					mTeaserIndicators.startAnimation(mTeaserIndicatorsFadeInAnimation);
				}
			});
		} else if (mTeaserIndicatorsTimerTask != null) {
			mTeaserIndicatorsTimerTask.cancel();
			mTeaserIndicatorsTimerTask = null;
		}
	}

	/**
	 * Adds graphical representation of {@link StoreFrontItem} elements to the
	 * container by posting the 'update' to the UI thread via Handler#post().
	 * 
	 * @param container
	 *            the container layout
	 * @param view
	 *            the view to be added to the container.
	 * @param params
	 *            the size of the element within the container.
	 * @param items
	 *            used to show the image in the view.
	 */
	private void addViewInUiThread(final ViewGroup container, final View view,
			final LinearLayout.LayoutParams params,
			final StoreFrontItem... items) {
		/*
		 * Only execute the code below if there is an item to show.
		 */
		if (items.length != 0) {
			// The view is added and set up on the UI thread through the handler.
			mHandler.post(new Runnable() {
				public void run() {
					container.addView(view, params);

					// Load the image with the ImageLoader
					ImageLoader imageLoader = ImageLoader.getInstance(mContext);
					StoreFrontItem item = items[0];
					setupListItemView(view, item, imageLoader);
				}
			});
		}
	}

	/**
	 * Setup list view item : load image, attach touch listener and set label.
	 * 
	 * @param storeItemView
	 *            the view of the item
	 * @param item
	 *            the item that provides the image, link and label
	 * @param imageLoader
	 *            the {@link ImageLoader} used to load the image.
	 */
	private void setupListItemView(final View storeItemView,
			final StoreFrontItem item, final ImageLoader imageLoader) {
		String imgUrl = item.getImageUrl();

		ImageView imageView = (ImageView) storeItemView.findViewById(R.id.store_front_item_image);
		imageLoader.load(imgUrl).into(imageView);

		View.OnClickListener onClickListener = new OnItemClickListener(
				item.getLink());

		View.OnTouchListener onTouchListener = createTouchListener(storeItemView.findViewById(R.id.store_front_pressed_overlay), onClickListener);
		storeItemView.setOnTouchListener(onTouchListener);

		setLabel(storeItemView, item);
	}

	private View.OnTouchListener createTouchListener(final View touchOverlay, final View.OnClickListener onClickListener) {
		ExtendedTouchListener touchListener = new ExtendedTouchListener(
				new Runnable() {
					@Override
					public void run() {
						if (touchOverlay != null) {
							touchOverlay.setVisibility(View.VISIBLE);
						}
						
					}
				}, null, new Runnable() {
					@Override
					public void run() {
						if (touchOverlay != null) {
							touchOverlay.setVisibility(View.INVISIBLE);
						}
					}
				}, onClickListener);
		// The pressed overlay appears only after the configured press delay.
		touchListener.setOnPressDelay(getResources().getInteger(R.integer.on_press_delay));
		
		return touchListener;
	}
	/**
	 * Sets the label of the item on its text view.
	 * 
	 * @param view
	 *            the view on which the label will be located at
	 * @param item
	 *            object that contains the label as String
	 */
	private void setLabel(View view, StoreFrontItem item) {
		TextView itemText = (TextView) view.findViewById(R.id.store_front_item_text_label_left);
		if (itemText != null) {
			itemText.setBackgroundResource(R.color.store_front_navigation_item_label_background);
			itemText.setTextColor(getResources().getColor(R.color.store_front_navigation_item_label_text));

			String label = item.getTitle();
			// A null or empty title hides the label. Otherwise the title is shown in upper case
			// using the default locale.
			if (label == null || "".equals(label)) {
				itemText.setVisibility(View.GONE);
			} else {
				itemText.setText(label.toUpperCase(Locale.getDefault()));
			}
		}
	}

	/**
	 * Resets the clicked flag and hides the pressed overlays of the items.
	 * 
	 * @param scrollViewLinearLay
	 *            container layout
	 * @param numberOfRootChilds
	 *            amount of elements in the container.
	 */
	private void resetPressedStates(final ViewGroup scrollViewLinearLay, final int numberOfRootChilds) {
		/*
		 * Set clicked flag to false in order to allow new events from onClick
		 * method to be triggered again.
		 */
		mClicked = false;
		/*
		 * Hide the pressed overlay of all item views in the container.
		 * 
		 * Skip first root child, which has the image slider
		 */
		View singleItemView;
		// Index 0 holds the teaser pager, so only the children after it are item views.
		for (int i = 1; i < numberOfRootChilds; i++) {
			singleItemView = scrollViewLinearLay.getChildAt(i).findViewById(R.id.store_front_pressed_overlay);
			if (singleItemView != null) {
				singleItemView.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void setupEmptyViewListeners() {
		// The listeners for the closed-store shortcuts are attached in showEmptyView(true) and
		// removed in showEmptyView(false).
		mInspirationListener = new ExtendedTouchListener(new Runnable() {
			@Override
			public void run() {
				if (getView() != null) {
					getView().findViewById(R.id.store_closed_layout_inspiration).setBackgroundResource(R.drawable.general_list_item_alt_pressed_bg);
				}
			}
		}, null, new Runnable() {
			@Override
			public void run() {
				resetInspirationShortcut();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Router.gotoLink(getString(R.string.router_link_videos), mContext);
			}
		});
		mStoreFinderListener = new ExtendedTouchListener(new Runnable() {
			@Override
			public void run() {
				if (getView() != null) {
					getView().findViewById(R.id.store_closed_layout_store_finder).setBackgroundResource(R.drawable.general_list_item_alt_pressed_bg);
				}
			}
		}, null, new Runnable() {
			@Override
			public void run() {
				resetStoreFinderShortcut();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Router.gotoLink(getString(R.string.router_link_store_locator), mContext);
			}
		});
	}

	private void resetInspirationShortcut() {
		if (getView() != null) {
			getView().findViewById(R.id.store_closed_layout_inspiration).setBackgroundResource(R.drawable.general_list_item_alt_unselected_bg);
		}
	}

	private void resetStoreFinderShortcut() {
		if (getView() != null) {
			getView().findViewById(R.id.store_closed_layout_store_finder).setBackgroundResource(R.drawable.general_list_item_alt_unselected_bg);
		}
	}

	private void showEmptyView(boolean show) {
		final View v = getView();
		if (show) {
			v.findViewById(R.id.store_front_scrollview).setVisibility(View.GONE);
			v.findViewById(R.id.store_closed_layout_root).setVisibility(View.VISIBLE);
			v.findViewById(R.id.store_closed_layout_inspiration).setOnTouchListener(mInspirationListener);
			v.findViewById(R.id.store_closed_layout_store_finder).setOnTouchListener(mStoreFinderListener);
		} else {
			v.findViewById(R.id.store_front_scrollview).setVisibility(View.VISIBLE);
			v.findViewById(R.id.store_closed_layout_root).setVisibility(View.GONE);
			v.findViewById(R.id.store_closed_layout_inspiration).setOnTouchListener(null);
			v.findViewById(R.id.store_closed_layout_store_finder).setOnTouchListener(null);
		}
	}

	private class LoadItemsTask extends HMTask {
		private class Result {
			public int result;
			public HMError error;
			public StoreFrontParser parser;
		}

		@Override
		protected void onPreExecute() {
			// The loading state lasts until onItemsLoaded() sets it to loaded.
			mState = STATE_LOADING;
		}

		/**
		 * Requests the storefront from the web service and parses it.
		 */
		@Override
		protected Object doInBackground(Object... params) {
			StoreFrontParser parser = new StoreFrontParser(mContext);
			HmRequest hmRequest = new HmRequest.Builder(mContext).get().service(WebService.Service.STORE_FRONT).parser(
					parser).create();
			HmResponse hmResponse = hmRequest.execute();
			Result retVal = new Result();
			retVal.result = hmResponse.getStatus();
			retVal.error = hmResponse.getHMError();
			retVal.parser = parser;
			return retVal;
		}

		@Override
		protected void onPostExecute(Object retVal) {
			Result result = (Result) retVal;
			onItemsLoaded(result.result, result.error, result.parser);
			// The loaded results are handled before the superclass's post-execute step runs.
			super.onPostExecute(retVal);
		}
	}

	/**
	 * OnClickListener of a storefront item, opens the item's link.
	 */
	private class OnItemClickListener implements View.OnClickListener {

		/*
		 * The item's link (mLink) determines what will be shown.
		 */
		private final String mLink;

		public OnItemClickListener(final String link) {
			mLink = link;
		}

		/**
		 * Opens web links in an external app, other links via the Router.
		 * 
		 * @param view
		 *            reference of current view
		 */
		@Override
		public void onClick(View view) {
			// mClicked lets only the first tap open a link, until onResume() resets it. This
			// prevents double navigation.
			if (!mClicked) {
				mClicked = true;

				// Web links are opened by an external app through ACTION_VIEW. If no app can
				// handle the link, an error popup is shown instead.
				if (mLink.startsWith("http://") || mLink.startsWith("https://")) {
					Uri link = Uri.parse(mLink);

					Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, link);
					myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						startActivity(myIntent);
					} catch (ActivityNotFoundException e) {
						ErrorDialog.showErrorDialogPopup(getActivity(),
								"error no app",
								Texts.get(mContext, "error.no.app"), null);
					}
					return;
				}

				// Any other link is handed to the Router.
				Router.gotoLink(mLink, mContext);
			}
		}
	}

	public void trackPageView(final String pageId, final String pageCategory) {
		TealiumPageView tealiumPageView = new TealiumPageView();
		tealiumPageView.setPageId(pageId);
		tealiumPageView.setPageCategory(pageCategory);
		TealiumUtil.trackPageView(tealiumPageView);
	}
}
