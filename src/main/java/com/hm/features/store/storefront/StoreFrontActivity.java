/*
 * Fetches the store front from the server and builds its screen: rows of item tiles plus a
 * sliding, auto-cycling teaser strip. The first load starts only when StoreFrontScrollView reports
 * its size through onLayoutCalled. The fetch and parsing run on a new background thread, and every
 * view change is posted back with runOnUiThread. onResume chooses between showing the queue sign,
 * a forced reload, a reload of an empty screen, or clearing pressed overlays; onStart and onStop
 * start and cancel the Timer that advances the teasers. Shared preferences remember the last
 * dismissed takeover image and whether the main menu was already opened once on first start.
 */
package com.hm.features.store.storefront;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.app.HMError;
import com.hm.app.HMProperties;
import com.hm.app.HMWarning;
import com.hm.app.LifeCycleTasks;
import com.hm.app.Router;
import com.hm.features.notifications.NotificationSharedPrefs;
import com.hm.features.notifications.NotificationUtils;
import com.hm.features.store.bag.BagActivity;
import com.hm.features.store.bag.data.BagManager;
import com.hm.features.store.bag.data.WishlistManager;
import com.hm.features.store.department.DepartmentSelectorActivity;
import com.hm.features.store.products.ProductManager;
import com.hm.images.CancellableImageView;
import com.hm.images.ImageLoader;
import com.hm.mainmenu.MainMenuBar;
import com.hm.metrics.Metrics;
import com.hm.preview.PreviewUtils;
import com.hm.scom.SuperParser;
import com.hm.scom.SuperParserFactory;
import com.hm.scom.WebService;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.ExtendedTouchListener;
import com.hm.utils.LocalizationFramework;
import com.hm.utils.ReducedAnimationListener;
import com.hm.utils.dialogs.ErrorDialog;
import com.hm.utils.dialogs.QuestionDialog;
import com.hm.widget.slider.AdapterSlider;
import com.hm.widget.slider.ArraySlider;
import com.hm.widget.slider.SliderInteractionListener;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class retrieves a list of store front items from the server, loads the images
 * the items point to and puts them into views which it adds to the screen.
 */
public class StoreFrontActivity extends HMActivity implements StoreFrontScrollView.OnLayoutListener {

	/** Boolean extra to force fresh reload of store front items */
	public static final String EXTRA_FORCE_RELOAD = "extra_force_reload";
	/** Boolean extra to trigger the display of the queue sign screen */
	public static final String EXTRA_QUEUE_SIGN = "extra_queue_sign";

	/**
	 * Boolean extra to indicate that the activity is started on app startup.
	 */
	public static final String EXTRA_APP_STARTUP = "extra_app_startup";

	/**
	 * Saved as true in onSaveInstanceState and read back into sDontShowMenuOnStart in onCreate, so
	 * a recreated instance never opens the main menu by itself.
	 */
	private static final String SAVE_PARAM_DONT_SHOW_MENU = "dont_show_menu";

	/**
	 * One preference file holds two keys: PREF_FIRST_START is read and cleared by isFirstStart,
	 * and PREF_LAST_TAKEOVER holds the takeover URL last dismissed through hideTakeoverView.
	 */
	private static final String SHARED_PREFERENCES_STOREFRONT = "StoreFrontPrefs";
	private static final String PREF_FIRST_START = "firstStart";
	private static final String PREF_LAST_TAKEOVER = "lastTakeover";

	/**
	 * Application context set in onCreate and used from both the UI thread and the loading thread
	 * for texts, inflation, preferences and image loading.
	 */
	private Context mContext;

	/**
	 * Size from onLayoutCalled, with the height already reduced by the item padding; both are 0
	 * until the first layout and are reused by every later reload and queue retry.
	 */
	private int mStoreFrontWidth;
	private int mStoreFrontHeight;

	/**
	 * Row params, each one third of mStoreFrontHeight; null until onLayoutCalled, and
	 * constructAndAddViews builds nothing while it is null.
	 */
	private LinearLayout.LayoutParams mParams;

	/**
	 * Stays true until the end of the first onResume, so that resume does not start a load of its
	 * own; the first load comes from onLayoutCalled instead.
	 */
	private boolean mFirstOnResume = true;

	/**
	 * Both flags are set from a new intent in onNewIntent and reset by the next onResume, where
	 * the queue sign takes precedence over the reload.
	 */
	private boolean mForceReload = false;
	private boolean mShowQueueSign = false;

	/**
	 * Touch listeners for the two shortcuts on the empty view, built once in
	 * setupEmptyViewListeners and attached only while showEmptyView(true) is in effect.
	 */
	private ExtendedTouchListener mInspirationListener;
	private ExtendedTouchListener mStoreFinderListener;

	/**
	 * Number of distinct teasers from the server, counted before two teasers are doubled to four
	 * pages; it is the modulus that maps slider pages to indicators and decides whether indicators
	 * and auto-switching exist.
	 */
	private int mNumberOfTeasers;
	/**
	 * Auto-switch period in milliseconds; 0 means sheduleTeaserSwitch schedules nothing.
	 */
	private long mTeasersAutoSwitchDelay;

	/**
	 * Non-null only while a takeover is shown and not yet dismissed; hideTakeoverView uses it to
	 * tell whether there is anything to dismiss.
	 */
	private String mTakeoverUrl = null;
	private View mTakeoverLayout;

	/**
	 * Set by the first tile click and shared by all tiles, so further clicks are ignored until
	 * resetPressedStates clears it.
	 */
	private boolean mClicked;
	/**
	 * Child index of the queue page in store_front_viewswitcher; child 0 is the store front
	 * itself.
	 */
	private static final int QUEUE_PAGE_INDEX = 1;
	/**
	 * Static, so it outlives this instance; when true, the first-start menu opening in loadItems
	 * is skipped.
	 */
	private static boolean sDontShowMenuOnStart = false;

	/**
	 * Indicator whose ViewSwitcher currently shows its active state, in the range 0 to
	 * mNumberOfTeasers - 1.
	 */
	private int mCurrentTeaser = 0;

	private ArraySlider mTeasersSlider;
	private View mTeasersLayout;
	private LinearLayout mTeaserIndicators;

	/**
	 * Teaser slider height computed in onLayoutCalled and copied into RelativeLayout params when
	 * the teasers are built.
	 */
	private LinearLayout.LayoutParams mTeaserParams;

	/**
	 * A cancelled TimerTask cannot be scheduled again, so sheduleTeaserSwitch creates a new task
	 * each time, while this one Timer is reused for the whole activity.
	 */
	private TimerTask mTeasersTimerTask;
	private Timer mTeasersTimer = new Timer();

	public StoreFrontActivity() {
		super(R.id.store_front_main_menu_bar, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(savedInstanceState != null) {
			// getBoolean returns false when the key is missing, but this class always saves true,
			// so a restored instance suppresses the menu.
			sDontShowMenuOnStart = savedInstanceState.getBoolean(SAVE_PARAM_DONT_SHOW_MENU);
		}

		setContentView(R.layout.store_front);
		mContext = getApplicationContext();

		StoreFrontScrollView scrollView = (StoreFrontScrollView) findViewById(R.id.store_front_scrollview);
		scrollView.setOnLayoutListener(this);

		mTeasersSlider = (ArraySlider) findViewById(R.id.store_front_slider_teasers);
		// The negative amount is twice the edge margin, the same two edge margins that
		// onLayoutCalled subtracts from the width before deriving the teaser height.
		mTeasersSlider.setPadding(getResources().getDimensionPixelOffset(R.dimen.store_front_teaser_edge_margin) * -2);

		mTeaserIndicators = (LinearLayout) findViewById(R.id.store_front_layout_page_indicators);
		mTeasersLayout = (View) findViewById(R.id.store_front_layout_teasers);

		// Turned back off in constructAndAddViews when the server sends a single teaser.
		mTeasersSlider.setCyclic(true);
		mTeasersSlider.setCurrentViewChangedListener(new AdapterSlider.CurrentViewChangedListener() {

			@Override
			public void currentViewChanged(int newCurrent) {
				// Maps a slider page back to a real teaser: with two teasers shown as four pages,
				// page 3 gives 3 % 2 = 1. The old indicator flips back and the new one forward
				// only when indicators exist, that is, with more than one teaser.
				int currentTeaser = newCurrent % mNumberOfTeasers;
				if (mNumberOfTeasers > 1) {
					((ViewSwitcher) mTeaserIndicators.getChildAt(mCurrentTeaser))
							.showPrevious();
					((ViewSwitcher) mTeaserIndicators.getChildAt(currentTeaser))
							.showNext();

					mCurrentTeaser = currentTeaser;
				}

			}
		});

		mTeasersSlider.addSliderInteractionListener(new SliderInteractionListener() {

			@Override
			public void onInteractionStopped() {
			}

			@Override
			public void onInteractionStarted() {
				// Touching the slider stops auto-switching until sheduleTeaserSwitch runs again
				// from onStart or from a load that builds teasers.
				if (mTeasersTimerTask != null) {
					mTeasersTimerTask.cancel();
					mTeasersTimerTask = null;
				}
			}
		});

		// Runs before any content loads, so the takeover overlay covers the store front from the
		// start.
		showTakeoverView();
		setupEmptyViewListeners();

		TextView title = (TextView) findViewById(R.id.store_front_title_bar);
		title.setText(Texts.get(mContext, LocalizationFramework.isTransactional(mContext) ? "store.front.title.text"
				: "store.front.title.text.nt"));

		// The shown flag is set right after the dialog is requested, not when it is answered, so
		// the question appears at most once even if the user never answers.
		if (!NotificationSharedPrefs.wasNotificationQuestionShown(mContext)) {
			QuestionDialog.showYesNoDialog(this, Texts.get(mContext, "enable.notifications.question"),
					new Runnable() {
						@Override
						public void run() {
							NotificationSharedPrefs.setNotificationsEnabled(mContext, true);
							NotificationUtils.startNotificationService(mContext);
							Toast.makeText(mContext,
									Texts.get(mContext, "notifications.subscription.feedback"),
									Toast.LENGTH_SHORT).show();
							Metrics.post(Metrics.Event.STORE_FRONT_PUSH_SUBSCRIPTION);
							// Fetches inbox notifications on a separate thread, away from the
							// dialog callback running on the UI thread.
							new Thread(new Runnable() {
								@Override
								public void run() {
									NotificationUtils.getInboxOnlyNotifications(getApplicationContext());
								}
							}).start();
						}
					}, new Runnable() {
						@Override
						public void run() {
							NotificationSharedPrefs.setNotificationsEnabled(mContext, false);
							NotificationUtils.disableNotifications(mContext);
						}
					});
			NotificationSharedPrefs.setNotificationQuestionShown(mContext, true);
		}

		// The bag button shows a shopping bag icon in transactional markets and a wishlist icon
		// otherwise, but in both cases a click opens BagActivity.
		View shoppingBag = LayoutInflater.from(mContext).inflate(R.layout.store_menu_item_bag, null);
		ImageView icon = (ImageView) shoppingBag.findViewById(R.id.store_menu_item_bag_icon);

		if(LocalizationFramework.isTransactional(mContext)) {
			icon.setImageResource(R.drawable.shop_menu_icon_shoppingbag);
		} else {
			icon.setImageResource(R.drawable.shop_menu_icon_wishlist);
		}

		shoppingBag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, BagActivity.class));
			}
		});


		MainMenuBar mainMenuBar = (MainMenuBar) findViewById(R.id.store_front_main_menu_bar);
		mainMenuBar.addButton(shoppingBag, LocalizationFramework.isTransactional(mContext));

	}

	@Override
	public void onLayoutCalled(int allowedWidth, int allowedHeight) {

		// Every call rebuilds the params and starts a new load, so each layout the scroll view
		// reports means another fetch. Example: width 1080, edge margin 16 and padding 8 give
		// margins 2 * 16 + 8 = 40 and a teaser height of (1080 - 40) * 0.45 = 468.
		allowedHeight = allowedHeight - getResources().getDimensionPixelOffset(R.dimen.store_front_item_padding);
		mStoreFrontWidth = allowedWidth;
		mStoreFrontHeight = allowedHeight;

		// Each item row takes a third of the available height
		mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mStoreFrontHeight / 3);

		int teaserMargins = getResources().getDimensionPixelOffset(R.dimen.store_front_teaser_edge_margin) * 2;
		teaserMargins += getResources().getDimensionPixelOffset(R.dimen.store_front_item_padding);
		int teaserHeight = (int) ((allowedWidth - teaserMargins) * 0.45f);
		mTeaserParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, teaserHeight);

		loadItems(mStoreFrontWidth, mStoreFrontHeight);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The root child count decides the branch: an empty root means no rows were built yet, and
		// a filled one only needs its pressed overlays cleared.
		ViewGroup root = (ViewGroup) findViewById(R.id.store_front_layout_root);
		int childCount = root.getChildCount();

		if (mShowQueueSign) {
			mShowQueueSign = false;
			showQueueSign();

		} else if (mForceReload) {
			mForceReload = false;
			loadItems(mStoreFrontWidth, mStoreFrontHeight);

		} else if (childCount == 0) {
			if (!mFirstOnResume) {
				loadItems(mStoreFrontWidth, mStoreFrontHeight);
			}

		} else {
			// Rows are present, so only the overlays left by the tap that led away are hidden, and
			// tile clicks are enabled again.
			resetPressedStates(root, childCount);
		}

		resetInspirationShortcut();
		resetStoreFinderShortcut();

		mFirstOnResume = false;

		// The bag or wishlist count may have changed in another screen, so the badge is refreshed
		// on every resume.
		setShoppingBagIndicator();

		// cancel any current product retrieval
		ProductManager.abortCurrent(getApplicationContext());

		// Metrics item for entering StoreFront Activity
		Metrics.post(Metrics.Event.STORE_STORE_FRONT_PV);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Hiding here does not record the takeover as seen; only hideTakeoverView writes
		// PREF_LAST_TAKEOVER, and mTakeoverUrl keeps its value.
		View takeover = findViewById(R.id.store_front_layout_takeover);
		if ((takeover != null) && (takeover.getVisibility() != View.GONE)) {
			takeover.setVisibility(View.GONE);
		}

		// Auto-switching stops while the screen is not visible; onStart schedules it again.
		if (mTeasersTimerTask != null) {
			mTeasersTimerTask.cancel();
			mTeasersTimerTask = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// On the very first start the delay is still 0, so nothing is scheduled here;
		// constructAndAddViews schedules the task once the teasers are known.
		sheduleTeaserSwitch();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is not called, so getIntent still returns the original intent, and the
		// EXTRA_APP_STARTUP check in loadItems keeps reading the launch intent.
		mForceReload = intent.getBooleanExtra(EXTRA_FORCE_RELOAD, false);
		mShowQueueSign = intent.getBooleanExtra(EXTRA_QUEUE_SIGN, false);
	}

	/**
	 * The count comes from the bag in transactional markets and from the wishlist otherwise. 0
	 * hides the badge but keeps its space, 1 to 99 show the number, for example 7 shows "7", and
	 * 100 or more shows a fixed string resource.
	 */
	private void setShoppingBagIndicator() {

		TextView indicator = (TextView) findViewById(R.id.store_menu_item_bag_textview_badge);
		int numProductsInBag;

		if(LocalizationFramework.isTransactional(mContext)) {
			numProductsInBag = BagManager.getNumProductsInBag(mContext);
		} else {
			numProductsInBag = WishlistManager.getItemCount(mContext);
		}

		if (numProductsInBag == 0) {
			indicator.setVisibility(View.INVISIBLE);
		} else {
			indicator.setVisibility(View.VISIBLE);
			if (numProductsInBag < 100) {
				indicator.setText(Integer.toString(numProductsInBag));
			} else {
				indicator.setText(R.string.bag_indicator_more_than_ninetynine);
			}
		}

	}

	@Override
	protected void restartActivity() {
		super.restartActivity();
		// In addition to the base restart, ProductManager's stored state is cleared.
		ProductManager.clear(mContext);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(SAVE_PARAM_DONT_SHOW_MENU, true);
	}

	private void showTakeoverView() {
		// A missing or empty image property means no takeover. Otherwise the URL is built from the
		// webview scheme, the base URL property and the image path, and an exact match with the
		// last dismissed URL is skipped, with mTakeoverUrl reset to null.
		String takeoverImage = HMProperties.getProperty(getApplicationContext(),
				getString(R.string.property_storefront_takeover_image_url));

		if ((takeoverImage == null) || "".equals(takeoverImage)) {
			return;
		}

		mTakeoverUrl = getString(R.string.webview_scheme)
				+ HMProperties.getProperty(mContext, getString(R.string.property_webview_base_url)) + takeoverImage;

		if (mTakeoverUrl.equals(getSharedPreferences(SHARED_PREFERENCES_STOREFRONT, 0)
				.getString(PREF_LAST_TAKEOVER, null))) {
			mTakeoverUrl = null;
			return;
		}

		mTakeoverLayout = findViewById(R.id.store_front_layout_takeover);
		mTakeoverLayout.setVisibility(View.VISIBLE);
		mTakeoverLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					hideTakeoverView();
				}
				// Returning true consumes every touch, so nothing under the overlay reacts while
				// it is shown; lifting the finger dismisses it.
				return true;
			}
		});

		ImageView imageView = (ImageView) findViewById(R.id.store_front_takeover_imageview_image);
		ImageLoader.getInstance(mContext).setImageToView(mTakeoverUrl, imageView, false);
	}

	/**
	 * Returns true only if a takeover was pending; onBackPressed relies on this so that the first
	 * back press only dismisses the overlay. The URL is stored before the fade, and the view
	 * becomes GONE and loses its touch listener only when the animation ends.
	 */
	private boolean hideTakeoverView() {
		boolean displayed = false;

		if (mTakeoverUrl != null) {
			getSharedPreferences(SHARED_PREFERENCES_STOREFRONT, 0).edit()
					.putString(PREF_LAST_TAKEOVER, mTakeoverUrl).commit();
			Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.general_content_out);

			mTakeoverLayout.startAnimation(anim);
			anim.setAnimationListener(new ReducedAnimationListener() {

				/*
				 * (non-Javadoc)
				 *
				 * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
				 */
				@Override
				public void onAnimationEnd(Animation animation) {
					mTakeoverLayout.setVisibility(View.GONE);
					mTakeoverLayout.setOnTouchListener(null);
				}
			});
			// Cleared at once rather than when the animation ends, so a second back press during
			// the fade goes on to the menu and back handling.
			mTakeoverUrl = null;
			displayed = true;
		}

		return displayed;
	}

	/**
	 * Each call starts its own thread for the fetch, the parsing and the building of the rows, and
	 * nothing cancels an earlier thread still running.
	 */
	private void loadItems(final int width, final int height) {

		// Network access is in a separate Thread
		(new Thread(new Runnable() {
			@Override
			public void run() {

				StoreFrontParser xmlParser = new StoreFrontParser(mContext, width, height, false);

				SuperParser superParser = SuperParserFactory.create();
				int result = superParser.getData(mContext, WebService.Service.STORE_FRONT, xmlParser, "");

				final HMError error = xmlParser.getError();
				if ((error != null) && error.isUserPresentable()) {
					// Error code 5200 switches to the queue page and ends this load, so neither
					// the rows nor the teasers are touched.
					if (error.getCode() == 5200) {
						showQueueSign();
						return;
					} else {
						// Any other presentable error puts its HTML message, with clickable links,
						// into the store-closed view, and the load continues; the message is
						// visible only if the empty view ends up shown.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								TextView message = (TextView) findViewById(R.id.store_closed_textview_message);
								message.setText(Html.fromHtml(error.getMessage()));
								message.setMovementMethod(LinkMovementMethod.getInstance());
							}

						});
					}
				}

				// Any outcome other than code 5200 leaves the queue page, so a successful retry
				// returns to the store front.
				hideQueueSign();

				if (result == 2) {
					// A result of 2 shows the message from HMWarning in a dialog, and the parsed
					// items are still built afterwards.
					ErrorDialog.showErrorDialog(StoreFrontActivity.this, HMWarning.getMessage(mContext), null);
				}

				StoreFrontParser.StoreFrontItem[] items = xmlParser.getParsedItems();
				StoreFrontTeaser[] teasers = xmlParser.getTeasers();
				int autoSwitchDelay = xmlParser.getTeaserAutoScrollTime();

				constructAndAddViews(items, teasers, autoSwitchDelay);

				// Runs only for a launch intent marked as app startup without the market-change
				// extra. Removing the extra makes later reloads skip this block, and
				// LifeCycleTasks runs on this background thread.
				if (getIntent().getBooleanExtra(EXTRA_APP_STARTUP, false)
						&& !getIntent().getBooleanExtra("extra_market_change", false)) {
					getIntent().removeExtra(EXTRA_APP_STARTUP);

					LifeCycleTasks.runAfterStartup(mContext);

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							setShoppingBagIndicator();
							// isFirstStart is evaluated first and clears its preference even when
							// sDontShowMenuOnStart then suppresses the menu.
							if (isFirstStart() && !sDontShowMenuOnStart) {
								((MainMenuBar) findViewById(mMainMenuBarId)).toggleMainMenu();
							}
						}
					});
				}
			}
		})).start();
	}

	/**
	 * Builds the rows of store front items and the teaser slider from the parsed data.
	 *
	 * @param items
	 *            The items parsed from StoreFrontParser.
	 * @param teasers
	 *            The teasers to show in the slider.
	 * @param teaserDelaySec
	 *            The delay between automatic teaser switches in seconds.
	 */
	private void constructAndAddViews(StoreFrontParser.StoreFrontItem[] items, StoreFrontTeaser[] teasers, int teaserDelaySec) {
		// The view has to have its size known before adding items.
		if (mParams == null) {
			// Items loaded before the first layout are dropped, because the row height is not
			// known yet.
			return;
		}

		mNumberOfTeasers = teasers.length;
		// Two teasers become four pages A, B, A, B for the cyclic slider, while mNumberOfTeasers
		// stays 2 for the indicators and the modulo mapping.
		if (mNumberOfTeasers == 2) {
			StoreFrontTeaser[] _teasers = new StoreFrontTeaser[] { teasers[0], teasers[1], teasers[0], teasers[1] };
			teasers = _teasers;
		}

		LayoutInflater inflater = LayoutInflater.from(mContext);

		final LinearLayout rootView = (LinearLayout) findViewById(R.id.store_front_layout_root);

		// With no items the empty view is shown and the method returns before the root is cleared
		// or the teasers are processed.
		if ((items == null) || (items.length == 0)) {
			showEmptyView(true);
			return;
		}
		showEmptyView(false);

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Posts from this thread run in order on the UI thread, so this clearing happens
				// before the row additions queued below.
				rootView.removeAllViews();
			}
		});

		int i = 0; // item index
		// At most three rows, using up to six items: 1 item gives one single row; 2 and 3 give
		// that many single rows; 4 gives single, single, double; 5 gives single, double, double;
		// and 6 or more give three doubles, so items past the sixth are never shown.
		if (items.length < 6) {
			ViewGroup singleTempView = (ViewGroup) inflater.inflate(R.layout.store_front_item_single, null);
			addViewInUiThread(rootView, singleTempView, mParams, items[i++]);
		} else {
			ViewGroup doubleTempView = (ViewGroup) inflater.inflate(R.layout.store_front_item_double, null);
			addViewInUiThread(rootView, doubleTempView, mParams, items[i++], items[i++]);
		}

		// With one item no second row is added, because the single-item row already consumed
		// index 0.
		if ((items.length > 1) && (items.length < 5)) {
			ViewGroup singleTempView = (ViewGroup) inflater.inflate(R.layout.store_front_item_single, null);
			addViewInUiThread(rootView, singleTempView, mParams, items[i++]);
		} else if (items.length >= 5) {
			ViewGroup doubleTempView = (ViewGroup) inflater.inflate(R.layout.store_front_item_double, null);
			addViewInUiThread(rootView, doubleTempView, mParams, items[i++], items[i++]);
		}

		if (items.length > 3) {
			ViewGroup doubleTempView = (ViewGroup) inflater.inflate(R.layout.store_front_item_double, null);
			addViewInUiThread(rootView, doubleTempView, mParams, items[i++], items[i++]);
		} else if (items.length == 3) {
			ViewGroup singleTempView = (ViewGroup) inflater.inflate(R.layout.store_front_item_single, null);
			addViewInUiThread(rootView, singleTempView, mParams, items[i++]);
		}

		// The server sends the delay in seconds, for example 5 becomes 5000 ms for the Timer.
		mTeasersAutoSwitchDelay = teaserDelaySec * 1000;
		final StoreFrontTeaser[] finalTeasers = teasers;

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (mNumberOfTeasers == 1) {
					mTeasersSlider.setCyclic(false);
				}

				// Receives the possibly doubled page array, so the slider can have more pages than
				// there are indicators.
				mTeasersSlider.setViews(createViewsForTeasers(finalTeasers));

				LayoutInflater inflater = LayoutInflater.from(mContext);

				if (finalTeasers.length > 0) {

					RelativeLayout.LayoutParams teasersParams = new RelativeLayout.LayoutParams(mTeaserParams);
					mTeasersSlider.setLayoutParams(teasersParams);
					mTeasersLayout.setVisibility(View.VISIBLE);

					// One indicator is added for each distinct teaser and the first is set active.
					// Scheduling happens here because onStart ran before the delay was known.
					if (mNumberOfTeasers > 1) {
						for (int i = 0; i < mNumberOfTeasers; i++) {
							mTeaserIndicators
									.addView(inflater.inflate(R.layout.store_front_teaser_page_indicator, null));
						}

						((ViewSwitcher) mTeaserIndicators.getChildAt(0)).showNext();
						sheduleTeaserSwitch();

					} else {
						// A single teaser gets no indicator row; the bottom padding takes the
						// place of that row.
						mTeaserIndicators.setVisibility(View.GONE);
						mTeasersLayout.setPadding(
								0,
								0,
								0,
								getResources().getDimensionPixelOffset(R.dimen.store_front_item_padding)
								);

					}

					// Called after the views and layout params are set on the slider.
					mTeasersSlider.init();
				} else {
					// With no teasers the delay is reset, so a later onStart schedules nothing.
					mTeasersAutoSwitchDelay = 0;

					mTeasersLayout.setVisibility(View.GONE);
				}


			}
		});
	}

	/**
	 * Builds one view per slider page; the listener invalidates the slider when a teaser bitmap
	 * arrives, so the loaded image is redrawn.
	 */
	private View[] createViewsForTeasers(StoreFrontTeaser[] teasers) {
		final View teaserViews[] = new View[teasers.length];

		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

		for (int i = 0; i < teasers.length; i++) {
			teaserViews[i] = inflater.inflate(R.layout.store_front_teaser, null);
			CancellableImageView imageView = ((CancellableImageView) teaserViews[i]
					.findViewById(R.id.store_front_teaser_imageview_image));
			ImageLoader.getInstance(getApplicationContext()).setImageToView(teasers[i].getImageUrl(),
					imageView, true, true);

			imageView.setBitmapSetListener(new CancellableImageView.BitmapSetListener(teasers[i].getImageUrl()) {

				@Override
				public void onImageBitmapSet(Bitmap bitmap) {
					mTeasersSlider.invalidate();
				}
			});

			// Gives each page the index of its real teaser: four pages from two teasers get 0, 1,
			// 0, 1.
			final int mFinalPosition = i % mNumberOfTeasers;

			TeaserTouchListener clickListener =
					new TeaserTouchListener(teaserViews[i], teasers[i], mFinalPosition);
			teaserViews[i].setOnTouchListener(clickListener);
		}

		return teaserViews;
	}

	private void sheduleTeaserSwitch() {

		// Any earlier task is cancelled first, so at most one task runs. A new one is scheduled
		// only with a positive delay, more than one teaser and an activity that is not finishing;
		// it first fires one full delay after scheduling.
		if (mTeasersTimerTask != null) {
			mTeasersTimerTask.cancel();
			mTeasersTimerTask = null;
		}

		if ((mTeasersAutoSwitchDelay > 0) && !isFinishing() && mNumberOfTeasers > 1) {
			mTeasersTimerTask = new TimerTask() {

				@Override
				public void run() {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								// Runs on the UI thread; any throwable stops auto-switching for
								// good, until the next reschedule, and is only logged.
								mTeasersSlider.slideToNext();
							} catch (Throwable t) {
								mTeasersTimerTask.cancel();
								mTeasersTimerTask = null;
								DebugUtils.log("Caught throwable in teasers pager switch", t.getMessage());
							}
						}
					});
				}
			};

			mTeasersTimer.scheduleAtFixedRate(mTeasersTimerTask, mTeasersAutoSwitchDelay, mTeasersAutoSwitchDelay);
		}
	}

	/**
	 * Run a view add operation in the UI Thread.
	 *
	 * @param container
	 *            the container to add to view to.
	 * @param view
	 *            the view itself
	 * @param params
	 *            the layout params
	 * @param items
	 *            the items it will contain
	 */
	private void addViewInUiThread(final ViewGroup container, final View view, final LinearLayout.LayoutParams params,
			final StoreFrontParser.StoreFrontItem... items) {

		// A call without items adds nothing, and the inflated row is simply dropped.
		if (items.length == 0) {
			return;
		}

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				container.addView(view, params);
				ImageLoader imageLoader = ImageLoader.getInstance(mContext);

				// One item fills the whole row with its wide image; two items fill the row's left
				// and right containers with their small images.
				if (items.length == 1) {
					StoreFrontParser.StoreFrontItem item = items[0];
					setupListItemView(view, item, imageLoader, true);
				} else if (items.length == 2) {
					StoreFrontParser.StoreFrontItem item = items[0];
					ViewGroup leftItemView = (ViewGroup) view.findViewById(R.id.store_front_item_double_left);
					setupListItemView(leftItemView, item, imageLoader, false);

					ViewGroup rightItemView = (ViewGroup) view.findViewById(R.id.store_front_item_double_right);
					item = items[1];
					setupListItemView(rightItemView, item, imageLoader, false);
				}
			}
		});
	}

	private void setupListItemView(View storeItemView, StoreFrontParser.StoreFrontItem item, ImageLoader imageLoader, boolean wideImage) {

		// The wide image URL is used for single rows, the small one for each half of a double row.
		String url = wideImage ? item.wideImageUrl : item.smallImageUrl;

		imageLoader.setImageToView(url,
				((ImageView) storeItemView.findViewById(R.id.store_front_item_image)), true);


		// Argument order is type, code, label, name, which differs from the order in which the
		// listener declares its fields.
		View.OnClickListener onClickListener = new OnItemClickListener(
				item.departmentType,
				item.code,
				item.label,
				item.name);
		// The first runnable shows the pressed overlay and the third hides it; resetPressedStates
		// hides overlays that are still visible when the user comes back.
		View.OnTouchListener onTouchListener = createTouchListener(
				storeItemView.findViewById(R.id.store_front_pressed_overlay),
				onClickListener);
		storeItemView.setOnTouchListener(onTouchListener);

		setLabel(storeItemView, item);
	}

	/**
	 * Returns a standard StoreFrontActivity touch listener which
	 * handle the animation of the touch events.
	 *
	 * @param touchOverlay The view to animate when touched.
	 * @param onClickListener The listener to call if the item was clicked.
	 *
	 * @return The onTouchListener
	 */
	private View.OnTouchListener createTouchListener(
			final View touchOverlay,
			final View.OnClickListener onClickListener) {

		ExtendedTouchListener touchListener = new ExtendedTouchListener(
				new Runnable() {
					@Override
					public void run() {
						if (touchOverlay != null) {
							touchOverlay.setVisibility(View.VISIBLE);
						}
					}
				},
				new Runnable() {
					@Override
					public void run() { /*Intentionally left blank*/	}
				},
				new Runnable() {
					@Override
					public void run() {
						if (touchOverlay != null) {
							touchOverlay.setVisibility(View.INVISIBLE);
						}
					}
				},
				onClickListener);

		// Press delay in milliseconds read from an integer resource.
		touchListener.setOnPressDelay(getResources().getInteger(R.integer.on_press_delay));

		return touchListener;
	}

	/**
	 * Set label of menu item.
	 *
	 * @param view
	 *            The layout containing the textview to examine.
	 * @param item
	 *            the menu item to interpret regarding inverted text etc.
	 */
	private void setLabel(View view, StoreFrontParser.StoreFrontItem item) {
		// A layout without the label view, or an item with a null label, ends in the caught
		// NullPointerException, and the colors already set are kept. The text is upper-cased with
		// the default locale.
		TextView label = (TextView) view.findViewById(R.id.store_front_item_text_label_left);

		try {
			label.setBackgroundColor(item.textBackgroundColor);
			label.setTextColor(item.textColor);
			label.setText(item.label.toUpperCase(Locale.getDefault()));
		} catch (NullPointerException e) {
			// The label (R.id.store_front_item_text_label_left) doesn't exist
		}
	}

	@Override
	public void onBackPressed() {
			// Order of back handling: dismiss the takeover, then close the main menu, and only
			// then clear the preview settings and leave the screen.
			if(!hideTakeoverView()) {
				MainMenuBar menu = (MainMenuBar) findViewById(R.id.store_front_main_menu_bar);
				if(!menu.closeMainMenu()) {
					PreviewUtils.clearSettings(getApplicationContext());
					super.onBackPressed();
				}
			}
	}

	private class OnItemClickListener implements View.OnClickListener {

		private final String mDepartmentCode;
		private final String mDepartmentLabel;
		private final String mDepartmentType;
		private final String mDepartmentName;

		public OnItemClickListener(String departmentType, String departmentCode, String departmentLabel,
				String departmentName) {
			mDepartmentCode = departmentCode;
			this.mDepartmentLabel = departmentLabel;
			this.mDepartmentType = departmentType;
			this.mDepartmentName = departmentName;
		}

		@Override
		public void onClick(View view) {

			// The guard is the activity-wide mClicked, so the first tapped tile blocks every tile
			// until resetPressedStates runs.
			if (mClicked) {
				return;
			}
			mClicked = true;

			if (mDepartmentCode.startsWith("http://")) {
				Uri uri = Uri.parse(mDepartmentCode);
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					ErrorDialog.showErrorDialogPopup(StoreFrontActivity.this,
							Texts.get(mContext, "error.no.app"), null);
				}
			} else {
				Intent intent = new Intent(mContext, DepartmentSelectorActivity.class);
				intent.putExtra("extra_department_code", mDepartmentCode);
				intent.putExtra("extra_department_label", mDepartmentLabel);
				// The sale flag is true only when the item type equals the sale department type
				// resource string.
				intent.putExtra("extra_sale", mDepartmentType
						.equals(getString(R.string.department_type_sale)));
				intent.putExtra("extra_department_hirarchksdagsk", " : " + mDepartmentName);
				startActivity(intent);
			}
		}
	}

	/**
	 * Show (or hide) special view, which can be used to show a message in the current app state.
	 *
	 * @param show true to show the view or false to hide it.
	 */
	private void showEmptyView(boolean show) {
		// Swaps the scroll view and the store-closed layout, attaching the shortcut listeners only
		// while the closed layout is visible.
		if (show) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					findViewById(R.id.store_front_scrollview).setVisibility(View.GONE);
					findViewById(R.id.store_closed_layout_root).setVisibility(View.VISIBLE);
					findViewById(R.id.store_closed_layout_inspiration).setOnTouchListener(mInspirationListener);
					findViewById(R.id.store_closed_layout_store_finder).setOnTouchListener(mStoreFinderListener);

				}
			});
		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					findViewById(R.id.store_front_scrollview).setVisibility(View.VISIBLE);
					findViewById(R.id.store_closed_layout_root).setVisibility(View.GONE);
					findViewById(R.id.store_closed_layout_inspiration).setOnTouchListener(null);
					findViewById(R.id.store_closed_layout_store_finder).setOnTouchListener(null);
				}
			});
		}
	}

	/**
	 * Prepare the empty view.
	 */
	private void setupEmptyViewListeners() {
		// Each shortcut gets a pressed background from the first runnable and the unselected
		// background back from the third; a click routes to a link string resource through Router.
		mInspirationListener = new ExtendedTouchListener(
				new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.store_closed_layout_inspiration).setBackgroundResource(
								R.drawable.general_list_item_alt_pressed_bg);
					}
				},
				new Runnable() {
					@Override
					public void run() { /* Intentionally left blank. */ }
				},
				new Runnable() {
					@Override
					public void run() {
						resetInspirationShortcut();
					}
				},
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Router.gotoLink(getString(R.string.router_link_videos), mContext);
					}
				});
		mStoreFinderListener = new ExtendedTouchListener(
				new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.store_closed_layout_store_finder).setBackgroundResource(
								R.drawable.general_list_item_alt_pressed_bg);
					}
				},
				new Runnable() {
					@Override
					public void run() { /* Intentionally left blank. */ }
				},
				new Runnable() {
					@Override
					public void run() {
						resetStoreFinderShortcut();
					}
				},
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Router.gotoLink(getString(R.string.router_link_store_locator), mContext);
					}
				});
	}

	/**
	 * Show the queue sign view with a retry button.
	 */
	private void showQueueSign() {

		// The retry button is enabled again with the retry text on each call, because a retry
		// click disables it and shows the loading text.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				findViewById(R.id.queue_button_retry).setEnabled(true);
				((TextView) findViewById(R.id.queue_button_retry)).setText(Texts.get(mContext, "general.retry"));
			}
		});

		final ViewSwitcher switcher = (ViewSwitcher) findViewById(R.id.store_front_viewswitcher);
		// Switches only when the queue page is not already shown; showNext on a two-child switcher
		// wraps around, so a repeated 5200 during a retry would otherwise flip back to the store
		// front.
		if (switcher.getDisplayedChild() != QUEUE_PAGE_INDEX) {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// Non-transactional markets replace the queue title and text with their own
					// strings; transactional ones keep the layout's texts.
					if(!LocalizationFramework.isTransactional(mContext)) {
						((TextView) findViewById(R.id.queue_textview_title)).setText(
								Texts.get(mContext, "error.queue.sign.title.ntx"));

						((TextView) findViewById(R.id.queue_textview_text)).setText(
								Texts.get(mContext, "error.queue.sign.ntx"));
					}


					findViewById(R.id.queue_button_retry).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {

							// Retry loading
							findViewById(R.id.queue_button_retry).setEnabled(false);
							((TextView) findViewById(R.id.queue_button_retry))
							.setText(Texts.get(getApplicationContext(), "general.loading"));
							// The retry reloads with the size stored by onLayoutCalled, and a
							// success leaves the queue page through hideQueueSign.
							loadItems(mStoreFrontWidth, mStoreFrontHeight);
						}
					});
					switcher.showNext();
				}
			});
		}
	}

	/**
	 * Hide the queue sign and show the storefront.
	 */
	private void hideQueueSign() {

		final ViewSwitcher switcher = (ViewSwitcher) findViewById(R.id.store_front_viewswitcher);
		// Only acts when the queue page is shown, so a normal load never moves the switcher.
		if (switcher.getDisplayedChild() == QUEUE_PAGE_INDEX) {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					switcher.showPrevious();

					ViewGroup root = (ViewGroup) findViewById(R.id.store_front_layout_root);
					int childCount = root.getChildCount();

					// Returning to the store front also clears pressed overlays and the mClicked
					// lock.
					resetPressedStates(root, childCount);
				}
			});
		}
	}

	/**
	 * Hide views which shows the pressed state after an item hast been clicked
	 *
	 * @param root The main root view to dig out the children from,
	 * @param childCount How many children to process
	 */
	private void resetPressedStates(ViewGroup root, int childCount) {

		// Clearing mClicked enables tile clicks again.
		mClicked = false;
		View child;
		View subChild1;
		View subChild2;

		// Set all pressed overlay views to invisible here.
		for (int i = 1; i < childCount; i++) {
			child = root.getChildAt(i);
			// A row that has a left container is a double row, and both of its halves get their
			// overlay hidden; otherwise the row's own overlay is hidden.
			subChild1 = child.findViewById(R.id.store_front_item_double_left);
			if (subChild1 != null) {
				subChild2 = child.findViewById(R.id.store_front_item_double_right);
			} else {
				subChild2 = null;
			}

			if (subChild1 != null) {
				subChild1.findViewById(R.id.store_front_pressed_overlay).setVisibility(View.INVISIBLE);
				subChild2.findViewById(R.id.store_front_pressed_overlay).setVisibility(View.INVISIBLE);
			} else {
				child.findViewById(R.id.store_front_pressed_overlay).setVisibility(View.INVISIBLE);
			}
		}
	}

	private void resetInspirationShortcut() {
		findViewById(R.id.store_closed_layout_inspiration).setBackgroundResource(
				R.drawable.general_list_item_alt_unselected_bg);
	}

	private void resetStoreFinderShortcut() {
		findViewById(R.id.store_closed_layout_store_finder).setBackgroundResource(
				R.drawable.general_list_item_alt_unselected_bg);
	}

	private boolean isFirstStart() {
		SharedPreferences pref = getSharedPreferences(SHARED_PREFERENCES_STOREFRONT, 0);
		boolean firstStart = pref.getBoolean(PREF_FIRST_START, true);
		// Returns true only on the first call for this preference file and stores false at once,
		// so the menu opens by itself at most once.
		if (firstStart) {
			pref.edit().putBoolean(PREF_FIRST_START, false).commit();
		}
		return firstStart;
	}

	/**
	 * Static and package-visible, so it can be set before this activity exists; it only suppresses
	 * the first-start menu opening in loadItems.
	 */
	protected static void dontStartMenu() {
		sDontShowMenuOnStart = true;
	}

}
