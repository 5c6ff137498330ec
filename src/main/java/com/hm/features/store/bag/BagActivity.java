/*
 * Shows the shopping bag as a list with a header, an optional total-price footer and optional
 * recommendation footers, or the wishlist when the market is not transactional. On each
 * synchronizing resume it registers with BagManager or WishlistManager and calls synchronizeBag.
 * In bag mode that method fetches bag details on a worker thread, stores them in BagManager and
 * calls updateBag. In wishlist mode it calls updateBag directly. updateBag fills the adapter on
 * the UI thread, chooses between the list, empty and closed views, reloads the recommendation
 * panels and may post per-item metrics. Checkout taps go to LoginActivity when the user is not
 * logged in and to CheckoutActivity otherwise, and onActivityResult chains login results on to
 * checkout. Manager callbacks that arrive while the window lacks focus are held in mDoSync until
 * focus returns.
 */
package com.hm.features.store.bag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.app.HMError;
import com.hm.app.HMProperties;
import com.hm.app.HMWarning;
import com.hm.app.HMWebViewActivity;
import com.hm.app.Router;
import com.hm.features.store.bag.data.BagEntry;
import com.hm.features.store.bag.data.BagEntryParser;
import com.hm.features.store.bag.data.BagManager;
import com.hm.features.store.bag.data.BagTotals;
import com.hm.features.store.bag.data.WishlistManager;
import com.hm.features.store.checkout.CheckoutActivity;
import com.hm.login.LoginActivity;
import com.hm.login.LoginUtils;
import com.hm.mainmenu.MainMenuBar;
import com.hm.metrics.Metrics;
import com.hm.scom.SuperParser;
import com.hm.scom.SuperParserFactory;
import com.hm.scom.WebService;
import com.hm.text.Texts;
import com.hm.utils.ExtendedTouchListener;
import com.hm.utils.InternetDetector;
import com.hm.utils.LocalizationFramework;
import com.hm.utils.ViewHandler;
import com.hm.utils.WebviewURLBuilder;
import com.hm.utils.dialogs.ErrorDialog;

import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements both listener interfaces, but onResume and onPause register and clear only the one
 * that matches sTransactional.
 */
public class BagActivity extends HMActivity implements BagManager.BagListener, WishlistManager.WishlistListener {

    /**
     * Set in onCreate and subtracted from the first child's top when the scroll offset is saved,
     * so the offset is measured below the title bar.
     */
    private static int sTitleBarHeight;
    /**
     * Static and reassigned in every onCreate. True selects bag mode (prices, checkout buttons,
     * server sync); false selects wishlist mode. Most setup and update code branches on it.
     */
    private static boolean sTransactional;
    /**
     * Request codes that onActivityResult uses to tell which started activity is returning.
     */
    private static final int REQUEST_LOGIN = 1;
    private static final int REQUEST_CHECKOUT = 2;
    /**
     * Protected, so other code in the same package can start activities with this request code.
     */
    protected static final int REQUEST_EDIT_ITEM = 3;
    private static final int REQUEST_MANUAL_LOGIN = 4;
    private static final int REQUEST_REGISTRATION = 5;
    /**
     * Delay in milliseconds before the Timer in the bottom-bar click handler hides the error
     * toast.
     */
    private static final int ERROR_MESSAGE_TOAST_DURATION = 3000;
    private BagAdapter mAdapter;
    private ListView mList;
    private View mTotalPriceView;
    /**
     * Totals read back from BagManager after each successful sync. updateTotalPrice does nothing
     * while this is still null.
     */
    private BagTotals mPrice;
    private View mShoppingBagButton;
    /**
     * Created only in bag mode and null in wishlist mode, so every use of it sits behind an
     * sTransactional check.
     */
    View mMainMenuBarCheckoutButton;
    private View mBottomBarCheckoutButton;
    private View mEmptyButtons;
    private View mEmptyNewCustomerButton;
    private View mEmptyLoginButton;
    private ViewHandler mViewHandler;
    /**
     * Handle returned by ViewHandler.addView. showView and hideView need it to toggle the error
     * toast.
     */
    private int mErrorMessageToastId;
    /**
     * Stays null until the server reports the bag as unavailable. While it is set, touches on the
     * bottom checkout button skip the pressed look and show this text in the toast instead of
     * starting checkout.
     */
    private String mErrorMessage = null;
    /**
     * Re-armed on each synchronizing resume, so the no-internet popup appears at most once per
     * resume.
     */
    private boolean mShowNoInternetPopup = true;
    /**
     * Starts true and is cleared by updateBag after it posts item metrics. An edit result with
     * code 89345 sets it again, so the next sync reposts the metrics.
     */
    private boolean mTrackBagWhenSynchronized = true;
    /**
     * Cached login state. Once true it stays true, so LoginUtils is asked again only while the
     * user is not logged in.
     */
    private boolean mIsLoggedIn = false;
    /**
     * Set after a manual login reports a merged or restored bag. The next synchronizeBag keeps the
     * header notice visible, scrolls to the top and then clears the flag.
     */
    private boolean mLetMergeNoticeShow = false;
    /**
     * Cleared before the registration login starts from a checkout result, so the following
     * onResume skips one sync and then sets it back.
     */
    private boolean mSynchronizeBagOnResume = true;
    private Animation mBagButtonInAnim;
    private Animation mCheckoutButtonInAnim;
    /**
     * Scroll position saved before each sync and restored by updateBag after setAdapter resets the
     * list.
     */
    private int mScrollPos = 0;
    private int mScrollY = 0;
    private Context mContext;
    /**
     * Both PRA managers stay null unless their enabling property parses as true in onCreate.
     */
    private BagPraManager mPra3Manager;
    private BagPraManager mPra4Manager;
    private ExtendedTouchListener mEmptyViewInspirationListener;
    private ExtendedTouchListener mEmptyViewShopListener;
    /**
     * Records a bag or wishlist change that arrived while the window lacked focus.
     * onWindowFocusChanged runs the deferred sync.
     */
    private boolean mDoSync = false;

    /**
     * Passes the menu bar id and true to the HMActivity constructor.
     */
    public BagActivity() {
        super(R.id.bag_main_menu_bar, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bag);
        mContext = getApplicationContext();
        // The mode must be known before the rest of onCreate, because the title, footer and button
        // setup all branch on it.
        sTransactional = LocalizationFramework.isTransactional(mContext);
        TextView pageTitle = (TextView) findViewById(R.id.bag_textview_page_title);
        pageTitle.setText(Texts.get(getApplicationContext(), sTransactional ? "bag.page.title"
                : "bag.page.title.nt"));
        // Cached in a static field for synchronizeBag's scroll-offset calculation.
        sTitleBarHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        mList = (ListView) findViewById(R.id.bag_listview_list);
        if (sTransactional) {
            // The total-price footer exists only in bag mode. It is added before the PRA footers,
            // so it is listed above them.
            mTotalPriceView = LayoutInflater.from(mContext).inflate(R.layout.bag_total_price, null);
            mList.addFooterView(mTotalPriceView);
        }
        // Boolean.parseBoolean returns false for a missing or non-"true" property, which leaves
        // the panel off.
        if (Boolean.parseBoolean(HMProperties.getProperty(mContext, getString(R.string.property_pra3_enabled)))) {
            setupPra3();
        }
        if (Boolean.parseBoolean(HMProperties.getProperty(mContext, getString(R.string.property_pra4_enabled)))) {
            setupPra4();
        }
        // Headers and footers are all added here, before updateBag first calls setAdapter. Older
        // platform versions require that order for addHeaderView. This header holds the bag-merged
        // notice.
        mList.addHeaderView(getLayoutInflater().inflate(R.layout.bag_list_header, null));
        LayoutAnimationController lac = AnimationUtils.loadLayoutAnimation(this, R.anim.list_layout_controller);
        mList.setLayoutAnimation(lac);
        // The adapter is not attached to the list yet. updateBag sets its entries and attaches it
        // on every refresh.
        mAdapter = new BagAdapter(this);
        setupShoppingBagButton();
        setupMainMenuBarCheckoutButton();
        mViewHandler = new ViewHandler();
        // The toast view is registered so the bottom-bar handler can show and hide it by id.
        mErrorMessageToastId = mViewHandler.addView(findViewById(R.id.bag_layout_toast));
        setupBottomBarCheckoutButton();
        mEmptyButtons = findViewById(R.id.bag_empty_layout_buttons);
        mEmptyLoginButton = findViewById(R.id.bag_empty_button_login);
        mEmptyNewCustomerButton = findViewById(R.id.bag_empty_button_new_customer);
        // The empty view and closed view are prepared once here, and their visibility is switched
        // later by showHideEmptyView and showClosedView.
        setupEmptyView();
        setupClosedView();
        setupLoadingSpinner(R.id.bag_imageview_spinner);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A false flag skips exactly one resume: it is reset to true and nothing else runs,
        // listener registration included.
        if (!mSynchronizeBagOnResume) {
            mSynchronizeBagOnResume = true;
        } else {
            // Registration here pairs with clearing the listener in onPause, so manager callbacks
            // only arrive while the activity is resumed.
            if (sTransactional) {
                BagManager.setBagListener(this);
            } else {
                WishlistManager.setListener(this);
            }
            // No children means the empty view is showing, so the pressed backgrounds of its two
            // shortcuts are reset. Otherwise each visible BagItem has its pressed state cleared.
            int count = mList.getChildCount();
            if (count == 0) {
                resetEmptyViewInspirationShortcut();
                resetEmptyViewShopShortcut();
            } else {
                for (int i = 0; i < count; i++) {
                    View item = mList.getChildAt(i);
                    if (item instanceof BagItem) {
                        ((BagItem) item).resetPressedState();
                    }
                }
            }
            // Re-armed before synchronizeBag reads it.
            mShowNoInternetPopup = true;
            synchronizeBag();
            if (mAdapter != null) {
                // Items are re-enabled here and again when window focus returns.
                mAdapter.enableItems();
            }
            // A page-view event is posted for each resume that synchronizes.
            Metrics.post(Metrics.Event.BAG_LISTING_PV);
        }
    }

    @Override
    protected void onRestart() {
        // Only the PRA3 manager receives restart, stop and destroy calls.
        super.onRestart();
        if (mPra3Manager != null) {
            mPra3Manager.onRestart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sTransactional) {
            BagManager.setBagListener(null);
        } else {
            WishlistManager.setListener(null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mPra3Manager != null) {
            mPra3Manager.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        // Any PRA3 load in progress is cancelled before the activity is torn down.
        if (mPra3Manager != null) {
            mPra3Manager.cancelLoading();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        boolean merged;
        // Result code 1 from a login started by startLogin counts as success and continues into
        // checkout. bag_merged is passed on as the checkout's extra_merged and defaults to false.
        if (requestCode == REQUEST_LOGIN) {
            if (resultCode == 1) {
                merged = false;
                if (data != null) {
                    merged = data.getBooleanExtra("bag_merged", false);
                }
                startCheckOut(merged);
            }
        } else if (requestCode == REQUEST_CHECKOUT) {
            // Result code 1 from checkout starts a login with the registration URL. The next
            // resume's sync is suppressed, and a successful login there leads back into checkout
            // through the REQUEST_LOGIN branch.
            if (resultCode == 1) {
                mSynchronizeBagOnResume = false;
                startLogin(R.string.property_webview_url_my_hm_register);
            }
            else if (resultCode == RESULT_OK) {
                // On RESULT_OK, a result location equal to the purchase/apply bridge link opens
                // the storefront and closes the bag. Any other location leaves the bag open.
                String where = data.getStringExtra("com.hm.app.hmwebviewactivity.extra_result_where");

                if (where != null && where.equals("hmbridge://purchase/apply")) {
                    Router.gotoLink(getString(R.string.router_link_shop_storefront), mContext);
                    finish();
                }
            }
        } else if (requestCode == REQUEST_EDIT_ITEM) {
            // Only this result code sets the metrics flag again. Other edit results leave it
            // unchanged.
            if (resultCode == 89345) {
                mTrackBagWhenSynchronized = true;
            }
        } else if (requestCode == REQUEST_MANUAL_LOGIN) {
            // A manual login from the empty view that reports a merged or restored bag shows the
            // header notice and scrolls to the top. mLetMergeNoticeShow keeps the notice through
            // the sync that the next resume runs.
            if (resultCode == 1) {
                mIsLoggedIn = true;
                if (data != null) {
                    if (data.getBooleanExtra("bag_merged", false)
                            || data.getBooleanExtra("bag_restored", false)) {
                        findViewById(R.id.bag_list_header_textview_merged).setVisibility(View.VISIBLE);
                        mLetMergeNoticeShow = true;
                        mList.setSelection(0);
                    }
                }
            }
        }
    }

    /**
     * In bag mode the bag icon is added invisible and becomes visible when its fade-in starts;
     * showHideEmptyView starts that animation only when the bag is empty. In wishlist mode the
     * wishlist icon is added and stays visible.
     */
    private void setupShoppingBagButton() {
        mShoppingBagButton = LayoutInflater.from(mContext).inflate(R.layout.store_menu_item_bag_active, null);
        ImageView icon = (ImageView) mShoppingBagButton.findViewById(R.id.store_menu_item_bag_active_imageview_icon);
        if (sTransactional) {
            icon.setImageResource(R.drawable.shop_menu_icon_shoppingbag);
            ((MainMenuBar) findViewById(R.id.bag_main_menu_bar)).addButton(mShoppingBagButton, true);
            mShoppingBagButton.setVisibility(View.INVISIBLE);
            mBagButtonInAnim = AnimationUtils.loadAnimation(mContext, R.anim.general_content_in);
            mBagButtonInAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(final Animation animation) {
                    mShoppingBagButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(final Animation animation) {
                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                }
            });
        } else {
            // Wishlist mode adds the button with false and sets up no animation.
            icon.setImageResource(R.drawable.shop_menu_icon_wishlist);
            ((MainMenuBar) findViewById(R.id.bag_main_menu_bar)).addButton(mShoppingBagButton, false);
        }
    }

    /**
     * Bag mode only. The menu-bar checkout button starts disabled and invisible. Its fade-in makes
     * it visible when the animation starts and enables it when the animation ends, so it cannot be
     * tapped mid-animation.
     */
    private void setupMainMenuBarCheckoutButton() {
        if (sTransactional) {
            mMainMenuBarCheckoutButton = getLayoutInflater().inflate(R.layout.bag_checkout_button, null);
            TextView checkoutText = (TextView) mMainMenuBarCheckoutButton.findViewById(R.id.bag_checkout_button_textview);
            checkoutText.setText(Texts.get(mContext, "bag.checkout.button.text"));
            mMainMenuBarCheckoutButton.setFocusable(false);
            mMainMenuBarCheckoutButton.setEnabled(false);
            // The first runnable sets the pressed background and the third clears it. The click
            // handler does the checkout or login routing.
            mMainMenuBarCheckoutButton.setOnTouchListener(new ExtendedTouchListener(
                new Runnable() {
                    @Override
                    public void run() {
                        mMainMenuBarCheckoutButton.setBackgroundResource(R.drawable.general_actionbar_pressed);
                    };
                },
                null,
                new Runnable() {
                    @Override
                    public void run() {
                        mMainMenuBarCheckoutButton.setBackgroundDrawable(null);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // The button is disabled before the background thread starts, so repeated
                        // taps do not start several logins or checkouts.
                        mMainMenuBarCheckoutButton.setEnabled(false);
                        // Login state is checked on a new thread, and the chosen activity is
                        // started from that thread.
                        new Thread(new Runnable() {
                            public void run() {
                                if (!LoginUtils.isLoggedIn(mContext)) {
                                    startLogin(R.string.property_webview_url_checkout_register);
                                } else {
                                    startCheckOut(false);
                                }
                            }
                        }).start();
                        // Runs right after the thread is started, without waiting for it, to drop
                        // the pressed background.
                        mMainMenuBarCheckoutButton.setBackgroundDrawable(null);
                    }
                }));
            ((MainMenuBar) findViewById(R.id.bag_main_menu_bar)).addButton(mMainMenuBarCheckoutButton, true);
            mMainMenuBarCheckoutButton.setVisibility(View.INVISIBLE);
            mCheckoutButtonInAnim = AnimationUtils.loadAnimation(mContext, R.anim.general_content_in);
            mCheckoutButtonInAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mMainMenuBarCheckoutButton.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Enabling only at the end of the fade-in makes the button tappable once it is
                    // fully shown.
                    mMainMenuBarCheckoutButton.setEnabled(true);
                }
            });
        }
    }

    /**
     * In bag mode every touch callback first checks mErrorMessage. While the bag is unavailable, a
     * tap shows the error toast for ERROR_MESSAGE_TOAST_DURATION ms instead of pressing or
     * starting checkout. In wishlist mode the whole bottom bar is hidden.
     */
    private void setupBottomBarCheckoutButton() {
        mBottomBarCheckoutButton = findViewById(R.id.bag_layout_checkout_button);
        if (sTransactional) {
            mBottomBarCheckoutButton.setOnTouchListener(new ExtendedTouchListener(new Runnable() {
                @Override
                public void run() {
                    if (mErrorMessage == null) {
                        pressCheckoutButton();
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    if (mErrorMessage == null) {
                        releaseCheckoutButton();
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // As in the menu-bar handler, the button is disabled before the background
                    // login check so a second tap does nothing.
                    if (mErrorMessage == null) {
                        mBottomBarCheckoutButton.setEnabled(false);
                        new Thread(new Runnable() {
                            public void run() {
                                if (!LoginUtils.isLoggedIn(mContext)) {
                                    startLogin(R.string.property_webview_url_checkout_register);
                                } else {
                                    startCheckOut(false);
                                }
                            }
                        }).start();
                    } else {
                        ((TextView) findViewById(R.id.bag_textview_toast_text)).setText(mErrorMessage);
                        mViewHandler.showView(mErrorMessageToastId);
                        // A new Timer is created for each tap that shows the toast. Its task runs
                        // on the Timer's own thread, so hiding the toast is posted back to the UI
                        // thread.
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
            }));
        } else {
            // Wishlist mode has no checkout, so the bar is removed from the layout.
            findViewById(R.id.bag_layout_bottombar).setVisibility(View.GONE);
        }
    }

    /**
     * Reads the registration URL from the given property and hands it to LoginActivity with login
     * origin 0. Both callers use REQUEST_LOGIN, so a successful login always continues into
     * checkout through onActivityResult.
     */
    private void startLogin(int urlPropertyId) {
        String registrationUrl = HMProperties.getProperty(mContext, getString(urlPropertyId));
        Intent intent = new Intent(mContext, LoginActivity.class);
        // The extra key strings must match the ones LoginActivity reads.
        intent.putExtra("com.hm.login-loginactivity.extra_login_origin", 0);
        intent.putExtra("com.hm.login.loginactivity.extra_registration_url", registrationUrl);
        intent.putExtra("dont show merge toast", true);
        startActivityForResult(intent, REQUEST_LOGIN);
    }

    /**
     * The merged flag comes from the login result and is false when checkout starts directly for a
     * user who is already logged in.
     */
    private void startCheckOut(boolean merged) {
        Intent intent = new Intent(mContext, CheckoutActivity.class);
        intent.putExtra("com.hm.app.hmwebviewactivity.extra_title", Texts.get(mContext, "checkout.page.title"));
        intent.putExtra("extra_merged", merged);
        startActivityForResult(intent, REQUEST_CHECKOUT);
    }

    /**
     * Saves the scroll position, then either redraws the wishlist from local data or, in bag mode,
     * disables both checkout buttons and fetches the bag from the server on a worker thread. The
     * worker stores the result in BagManager and redraws, shows the closed view, or shows an error
     * dialog. Callers are on the UI thread, because the first steps read list views directly.
     */
    private void synchronizeBag() {
        if (mPra3Manager != null) {
            // PRA3 loading is cancelled here because updateBag starts it again after the refresh.
            mPra3Manager.cancelLoading();
        }
        // Example: first visible position 3 and first child top 150 with a title bar of 100 give
        // mScrollPos 3 and mScrollY 50. updateBag then places row 3 50 px from the top.
        mScrollPos = mList.getFirstVisiblePosition();
        // With no children the offset is 0.
        mScrollY = (mList.getChildAt(0) == null) ? 0 : mList.getChildAt(0).getTop() - sTitleBarHeight;
        boolean scrollToTop = false;
        // The merge notice survives only the first sync after a manual login that merged or
        // restored a bag. Every other sync hides it.
        if (mLetMergeNoticeShow) {
            mLetMergeNoticeShow = false;
            scrollToTop = true;
        } else {
            findViewById(R.id.bag_list_header_textview_merged).setVisibility(View.GONE);
        }
        // The wishlist is not fetched here. updateBag redraws it from WishlistManager's local
        // entries.
        if (!sTransactional) {
            updateBag();
        } else {
            // Both checkout buttons stay disabled until a successful fetch re-enables them,
            // through releaseCheckoutButton and showHideEmptyView.
            disableCheckoutButton();
            if (sTransactional) {
                mMainMenuBarCheckoutButton.setEnabled(false);
            }
            // With no connection the popup is shown once per resume, and dismissing it finishes
            // the activity. If the popup was already shown this resume, the fetch is attempted
            // anyway.
            if (!InternetDetector.isInternetEnabled(mContext) && mShowNoInternetPopup) {
                mShowNoInternetPopup = false;
                ErrorDialog.showNoInternetConnectionPopup(this, new Runnable() {
                    @Override
                    public void run() {
                        BagActivity.this.finish();
                    }
                });
            } else {
                // Copied into a final local so the anonymous Runnable can read it.
                final boolean scrollToTopFlag = scrollToTop;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Everything below runs on the worker thread. Helpers that touch views
                        // post their work with runOnUiThread.
                        showLoadingSpinner();
                        // Login state is refreshed only while it is false.
                        if (!mIsLoggedIn) {
                            mIsLoggedIn = LoginUtils.isLoggedIn(mContext);
                        }
                        updateGreeting();
                        // The bag id parameter identifies which bag the details request asks for.
                        String bagIdParam = BagManager.getBagIdParameter(mContext);
                        BagEntryParser parser = new BagEntryParser(mContext);
                        SuperParser mSuperParser = SuperParserFactory.create();
                        // The result code drives the outcome: 0 shows the no-connection popup and
                        // finishes; any other value goes on to the parser's error. A value of 2
                        // also shows the stored warning after the normal handling.
                        int result = mSuperParser.getData(mContext, WebService.Service.SHOPPING_BAG_DETAILS, parser,
                                bagIdParam);
                        // The parser error is consulted only when result is not 0.
                        final HMError error = parser.getError();
                        if (result == 0) {
                            ErrorDialog.showNoConnectionToServerPopupAndFinish(BagActivity.this);
                        } else if (error != null) {
                            // The bag is unavailable: show the closed view with the server's message
                            if (error.getCode() == 2004) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Stored so that later bottom-bar taps show this message
                                        // instead of checking out. Html.fromHtml lets the message
                                        // carry markup in the closed view.
                                        mErrorMessage = error.getMessage();
                                        ((TextView) findViewById(R.id.store_closed_textview_message))
                                                .setText(Html.fromHtml(mErrorMessage));
                                        showClosedView(true);
                                        hideLoadingSpinner();
                                    }
                                });
                            } else {
                                // Any other server error goes to the generic error dialog.
                                ErrorDialog.showSmartErrorDialog(BagActivity.this, error, true);
                            }
                        } else {
                            // The parsed entries, totals and last-accessed date are saved in
                            // BagManager first, because updateBag and the totals read the bag back
                            // from it.
                            BagManager.updateBag(mContext,
                                                 parser.getBagEntries(),
                                                 parser.getBagTotals(),
                                                 parser.getLastAccessedDate());
                            // Totals are read back from BagManager rather than taken from the
                            // parser, so the footer shows what was stored.
                            mPrice = BagManager.getBagTotals(mContext);
                            hideLoadingSpinner();
                            showClosedView(false);
                            updateBag();
                            // Always true inside this branch. The posted runnable re-enables the
                            // bottom button and applies the merge-notice scroll after updateBag
                            // has queued its redraw.
                            if (sTransactional) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        releaseCheckoutButton();
                                        if (scrollToTopFlag) {
                                            mList.setSelection(0);
                                        }
                                    }
                                });
                            }
                        }
                        // Checked after the branches above, so a warning can appear alongside
                        // either outcome.
                        if (result == 2) {
                            ErrorDialog.showErrorDialog(BagActivity.this, HMWarning.getMessage(mContext), null);
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Runs on the calling worker thread and posts only the setText call to the UI thread. With no
     * greeting name the text is set to an empty string, which clears any earlier greeting.
     */
    private void updateGreeting() {
        String greeting = "";

        final String name = LoginUtils.getUserGreeting(mContext);
        if (name != null) {
            greeting = Texts.get(mContext, "general.greeting.text", name);
        }

        // Copied into a final local for the anonymous Runnable.
        final String s = greeting;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TextView) findViewById(R.id.bag_textview_greeting)).setText(s);
            }
        });
    }

    /**
     * Called from the sync worker thread in bag mode and from the UI thread in wishlist mode.
     * Entries are read on the calling thread and view updates are posted to the UI thread. PRA
     * panels are reloaded on every call, and item metrics are posted only while
     * mTrackBagWhenSynchronized is set.
     */
    private void updateBag() {
        final BagEntry[] entries;
        if (sTransactional) {
            entries = BagManager.getEntriesInBag(mContext);
        } else {
            entries = WishlistManager.getBagEntries(mContext);
        }
        // The entries array is captured by the Runnable, so later changes to the managers do not
        // affect this redraw.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.setEntries(entries);
                // Calling setAdapter on every refresh rebuilds the list and loses its scroll
                // position, so the position saved in synchronizeBag is restored below.
                mList.setAdapter(mAdapter);
                // Must run after the adapter has its entries, because it decides between the list
                // and the empty view from getCount.
                showHideEmptyView();
                if (sTransactional) {
                    updateTotalPrice();
                }
                // A saved position of 0 scrolls to the very top and ignores any offset within the
                // first row.
                if (mScrollPos == 0) {
                    mList.scrollTo(0, 0);
                } else {
                    mList.setSelectionFromTop(mScrollPos, mScrollY);
                }
            }
        });
        // These loads start on the calling thread, possibly before the posted redraw has run.
        if (mPra3Manager != null) {
            mPra3Manager.loadPRA();
        }
        if (mPra4Manager != null) {
            mPra4Manager.loadPRA();
        }
        // Posts one BAG_LISTING_SUMMARY event per bag entry in bag mode. _a12 is added only when
        // both the campaign type and the campaign id are present, joined as "type | id". A null
        // discount is sent as an empty string.
        if (mTrackBagWhenSynchronized && sTransactional) {
            String currency = HMProperties.getProperty(mContext, getString(R.string.property_currency_code));
            for (BagEntry b : entries) {
                LinkedList<Metrics.Param> params = new LinkedList<Metrics.Param>();
                params.add(new Metrics.Param("_a1", b.getColourCode()));
                params.add(new Metrics.Param("_a2", b.getStockSizeCode()));
                params.add(new Metrics.Param("_a3", b.getArticleCode()));
                params.add(new Metrics.Param("_a4", b.getVariantCode()));
                params.add(new Metrics.Param("_a5", b.getActivityArticleNumber()));
                params.add(new Metrics.Param("_a6", b.isCartStarter() ? "Y" : "N"));
                params.add(new Metrics.Param("_a7", b.getWebShopOrigin()));
                params.add(new Metrics.Param("_a8", b.getStartShopOrigin()));
                params.add(new Metrics.Param("_a9", b.getOldItemPriceAsValue()));
                String currencyCode = HMProperties.getProperty(mContext, getString(R.string.property_currency_code));
                params.add(new Metrics.Param("_a10", currencyCode));
                // Null is replaced by an empty string so _a11 is always present.
                String discount = b.getDiscount();
                if (discount == null) {
                    discount = "";
                }
                params.add(new Metrics.Param("_a11", discount));
                String campaignType = b.getCampaignType();
                String campaignId = b.getCampaignId();
                if (campaignType != null && campaignId != null) {
                    String value = campaignType + " | " + campaignId;
                    params.add(new Metrics.Param("_a12", value));
                }
                // The country code is upper-cased with the device's default locale.
                params.add(new Metrics.Param("_a13",
                        LocalizationFramework.getLocaleCountry(mContext).toUpperCase(Locale.getDefault())));
                Metrics.postShop5(Metrics.Event.BAG_LISTING_SUMMARY,
                        b.getMetricsCategoryId(),
                        b.getProductCode(),
                        b.getName(),
                        Integer.toString(b.getQuantity()),
                        b.getItemPriceAsValue(),
                        currency,
                        params);
            }
            // Cleared after the loop, so listener-triggered syncs and later resumes do not post
            // again until an edit result sets it back.
            mTrackBagWhenSynchronized = false;
        }
    }

    /**
     * Restores the normal background, text colour and arrow of the bottom checkout button and
     * enables it. It is used after a successful sync and when a touch on the button is released.
     */
    private void releaseCheckoutButton() {
        mBottomBarCheckoutButton.setBackgroundResource(R.drawable.shoppingbag_bottom_bar_btn_checkout_normal);
        ((TextView) findViewById(R.id.bag_textview_checkout_button_text))
            .setTextColor(getResources().getColor(R.color.text_dark_normal));
        ((ImageView) findViewById(R.id.bag_imageview_checkout_button_icon))
            .setImageResource(R.drawable.bottom_bar_btn_arrow_normal);
        mBottomBarCheckoutButton.setEnabled(true);
    }

    /**
     * Changes only the background to the pressed look. The text and icon keep their normal
     * appearance and the button stays enabled.
     */
    private void pressCheckoutButton() {
        mBottomBarCheckoutButton.setBackgroundResource(R.drawable.shoppingbag_bottom_bar_btn_checkout_pressed);
        mBottomBarCheckoutButton.setEnabled(true);
    }

    /**
     * Shows the disabled background, text colour and arrow and disables the button for the
     * duration of a sync.
     */
    private void disableCheckoutButton() {
        mBottomBarCheckoutButton.setBackgroundResource(R.drawable.shoppingbag_bottom_bar_btn_checkout_disabled);
        ((TextView) findViewById(R.id.bag_textview_checkout_button_text))
            .setTextColor(getResources().getColor(R.color.checkout_button_text_disabled));
        ((ImageView) findViewById(R.id.bag_imageview_checkout_button_icon))
            .setImageResource(R.drawable.bottom_bar_btn_arrow_disabled);
        mBottomBarCheckoutButton.setEnabled(false);
    }

    /**
     * The sync is posted to the UI thread because synchronizeBag touches views. Without window
     * focus it is deferred through mDoSync and runs from onWindowFocusChanged.
     */
    @Override
    public void bagUpdated() {
        if (hasWindowFocus()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronizeBag();
                }
            });
        } else {
            mDoSync = true;
        }
    }

    /**
     * Same deferral as bagUpdated, for wishlist changes.
     */
    @Override
    public void wishlistUpdated() {
        if (hasWindowFocus()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronizeBag();
                }
            });
        } else {
            mDoSync = true;
        }
    }

    /**
     * On regaining focus, a deferred sync runs once and items are re-enabled, as onResume also
     * does.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (mDoSync) {
                mDoSync = false;
                synchronizeBag();
            }
            if (mAdapter != null) {
                mAdapter.enableItems();
            }
        }
    }

    /**
     * Builds the two shortcut listeners once. showHideEmptyView attaches them only while the empty
     * view is shown and removes them otherwise. It also wires the login and new-customer buttons
     * and sets the mode-specific empty texts.
     */
    private void setupEmptyView() {
        // First runnable: pressed background. Second: nothing. Third: background reset. The click
        // handler routes to the inspiration start page.
        mEmptyViewInspirationListener = new ExtendedTouchListener(
                new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.bag_empty_layout_inspiration)
                        .setBackgroundResource(R.drawable.general_list_item_alt_pressed_bg);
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
                resetEmptyViewInspirationShortcut();
            }
        },
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.gotoLink(getString(R.string.router_link_inspiration_start), mContext);
            }
        });
        mEmptyViewShopListener = new ExtendedTouchListener(
                new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.bag_empty_layout_shop)
                        .setBackgroundResource(R.drawable.general_list_item_alt_pressed_bg);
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
                resetEmptyViewShopShortcut();
            }
        },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Router.gotoLink(getString(R.string.router_link_shop_storefront), mContext);
                    }
                });
        // Manual login uses origin 1 and REQUEST_MANUAL_LOGIN, whose result shows the merge notice
        // instead of starting checkout.
        mEmptyLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.putExtra("com.hm.login-loginactivity.extra_login_origin", 1);
                intent.putExtra("dont show merge toast", true);
                startActivityForResult(intent, REQUEST_MANUAL_LOGIN);
            }
        });
        // Opens the registration page in a web view allowed to use landscape. The page URL carries
        // the current bag id.
        mEmptyNewCustomerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // buildRegistrationUrl fills in the bag id before WebviewURLBuilder produces the
                // final URL.
                String url = WebviewURLBuilder.buildWebviewUrl(mContext, buildRegistrationUrl(), true);
                Intent intent = new Intent(mContext, HMWebViewActivity.class);
                intent.putExtra("com.hm.app.hmwebviewactivity.extra_url", url);
                intent.putExtra("com.hm.app.hmwebviewactivity.extra_title",
                        Texts.get(mContext, "register.new.user.page.title"));
                intent.putExtra("com.hm.app.hmwebviewactivity.extra_landscape", true);
                startActivityForResult(intent, REQUEST_REGISTRATION);
            }
        });
        ((TextView) findViewById(R.id.bag_empty_textview_message)).setText(Texts.get(mContext,
                sTransactional ? "bag.empty.message.text" : "bag.empty.message.text.nt"));
        ((TextView) findViewById(R.id.bag_empty_textview_shop_title)).setText(Texts.get(mContext,
                sTransactional ? "bag.empty.shop.title" : "bag.empty.shop.title.nt"));
    }

    /**
     * Replaces the token placeholder in the registration URL property with the URL-encoded bag id.
     * A null bag id becomes an empty string.
     */
    private String buildRegistrationUrl() {
        String registrationUrl = HMProperties.getProperty(mContext,
                getString(R.string.property_webview_url_my_hm_register));

        try {
            String bagId = BagManager.getBagId(mContext);

            // An empty id still replaces the placeholder, so the URL never keeps the raw token
            // when a bag id is missing.
            if (bagId == null) {
                bagId = "";
            }

            // Any exception, including a missing property making replace throw, is swallowed. The
            // property value is then returned as read, which is null in the missing case.
            registrationUrl = registrationUrl.replace(getString(R.string.webview_url_param_value_token),
                    URLEncoder.encode(bagId, "UTF-8"));
        } catch (Exception e) {
        }

        return registrationUrl;
    }

    private void resetEmptyViewInspirationShortcut() {
        findViewById(R.id.bag_empty_layout_inspiration).setBackgroundResource(
                R.drawable.general_list_item_alt_unselected_bg);
    }

    private void resetEmptyViewShopShortcut() {
        findViewById(R.id.bag_empty_layout_shop).setBackgroundResource(R.drawable.general_list_item_alt_unselected_bg);
    }

    /**
     * Runs on the UI thread from updateBag's posted runnable. The closed view is hidden first so a
     * successful redraw always replaces it. An empty adapter shows the empty view; the login
     * buttons appear only when LoginUtils.isUnknown is true.
     */
    private void showHideEmptyView() {
        findViewById(R.id.store_closed_layout_root).setVisibility(View.GONE);
        // Zero entries means the empty layout is shown. In bag mode the checkout button is swapped
        // for the bag icon.
        if (mAdapter.getCount() == 0) {
            mList.setVisibility(View.GONE);
            if (sTransactional) {
                findViewById(R.id.bag_layout_bottombar).setVisibility(View.GONE);
                // The login and new-customer buttons appear only when the user's login status is
                // unknown. The login prompt text is shown in bag mode either way.
                if (LoginUtils.isUnknown(mContext)) {
                    mEmptyButtons.setVisibility(View.VISIBLE);
                } else {
                    mEmptyButtons.setVisibility(View.GONE);
                }
                findViewById(R.id.bag_empty_textview_login_prompt).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.bag_empty_textview_login_prompt).setVisibility(View.GONE);
                mEmptyButtons.setVisibility(View.GONE);
            }
            findViewById(R.id.bag_empty_layout_root).setVisibility(View.VISIBLE);
            findViewById(R.id.bag_empty_layout_inspiration).setOnTouchListener(mEmptyViewInspirationListener);
            findViewById(R.id.bag_empty_layout_shop).setOnTouchListener(mEmptyViewShopListener);
            if (sTransactional) {
                mMainMenuBarCheckoutButton.setEnabled(false);
                mMainMenuBarCheckoutButton.clearAnimation();
                mMainMenuBarCheckoutButton.setVisibility(View.GONE);
                // The fade-in runs only when the icon is not already visible, so repeated syncs of
                // an empty bag do not replay it.
                if (mShoppingBagButton.getVisibility() != View.VISIBLE) {
                    mShoppingBagButton.startAnimation(mBagButtonInAnim);
                }
            }
        } else {
            mList.setVisibility(View.VISIBLE);
            if (sTransactional) {
                findViewById(R.id.bag_layout_bottombar).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.bag_empty_layout_root).setVisibility(View.GONE);
            findViewById(R.id.bag_empty_layout_inspiration).setOnTouchListener(null);
            findViewById(R.id.bag_empty_layout_shop).setOnTouchListener(null);
            // With items present, the bag icon is hidden and the checkout button takes its place.
            if (sTransactional) {
                mShoppingBagButton.clearAnimation();
                mShoppingBagButton.setVisibility(View.GONE);
                // The first time, the fade-in enables the button when it ends. If the button is
                // already visible, it is enabled directly, undoing the disabling at the start of
                // synchronizeBag.
                if (mMainMenuBarCheckoutButton.getVisibility() != View.VISIBLE) {
                    mMainMenuBarCheckoutButton.startAnimation(mCheckoutButtonInAnim);
                } else {
                    mMainMenuBarCheckoutButton.setEnabled(true);
                }
            }
        }
    }

    /**
     * Posts to the UI thread so the sync worker can call it. Showing the closed view hides the
     * list and empty view and detaches the shortcut listeners. Hiding it touches nothing else.
     */
    private void showClosedView(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    mList.setVisibility(View.GONE);
                    findViewById(R.id.bag_empty_layout_root).setVisibility(View.GONE);
                    findViewById(R.id.bag_empty_layout_inspiration).setOnTouchListener(null);
                    findViewById(R.id.bag_empty_layout_shop).setOnTouchListener(null);
                    findViewById(R.id.store_closed_layout_root).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.store_closed_layout_root).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The top margin equals the title bar height, so the closed view starts below the title bar.
     * Its inspiration and store-finder shortcuts are hidden.
     */
    private void setupClosedView() {
        ((RelativeLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.store_closed_layout_root))
                .getLayoutParams()).topMargin = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        findViewById(R.id.store_closed_layout_inspiration).setVisibility(View.GONE);
        findViewById(R.id.store_closed_layout_store_finder).setVisibility(View.GONE);
    }

    /**
     * Fills the total-price footer from mPrice and BagManager's product count. The discount,
     * subtotal and divider rows are shown only for a non-empty discount, with the discount passed
     * through the general_negative string format.
     */
    private void updateTotalPrice() {
        if (mPrice != null) {
            ((TextView) findViewById(R.id.bag_total_price_textivew_quantity))
            .setText("" + BagManager.getNumProductsInBag(mContext));
            ((TextView) findViewById(R.id.bag_textview_total_price_value)).setText(mPrice.getTotalPrice());
            ((TextView) findViewById(R.id.bag_total_price_textivew_order_value))
            .setText(mPrice.getTotalPriceBeforeDiscount());
            String discount = mPrice.getTotalDiscount();
            View discountView = findViewById(R.id.bag_total_price_layout_discount);
            View subtotalView = findViewById(R.id.bag_total_price_layout_sub_total);
            View divider = findViewById(R.id.bag_total_price_imageview_divider);
            // A null or empty discount hides all three rows.
            if (discount != null && discount.length() != 0) {
                ((TextView) findViewById(R.id.bag_total_price_textivew_discount)).setText(getString(
                        R.string.general_negative, mPrice.getTotalDiscount()));
                discountView.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.bag_total_price_textivew_sub_total)).setText(mPrice.getProductSubtotal());
                subtotalView.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
            } else {
                discountView.setVisibility(View.GONE);
                subtotalView.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }
            ((TextView) findViewById(R.id.bag_total_price_textivew_total)).setText(mPrice.getTotalPrice());
            ((TextView) findViewById(R.id.bag_total_price_textivew_disclamer)).setText(mPrice.getDisclaimer());
        }
    }

    /**
     * Hides whichever view is current: the empty layout when the adapter has no entries, otherwise
     * the list. It then lets the base class show its reload screen.
     */
    @Override
    public void showReloadScreen(final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The count still reflects the entries from the last redraw, which is the same
                // test reload uses to restore the view.
                if (mAdapter.getCount() == 0) {
                    findViewById(R.id.bag_empty_layout_root).setVisibility(View.GONE);
                } else {
                    mList.setVisibility(View.GONE);
                }
            }
        });
        super.showReloadScreen(title);
    }

    /**
     * Restores the view hidden by showReloadScreen from the same adapter count, then fetches
     * again.
     */
    @Override
    protected void reload() {
        if (mAdapter.getCount() == 0) {
            findViewById(R.id.bag_empty_layout_root).setVisibility(View.VISIBLE);
        } else {
            mList.setVisibility(View.VISIBLE);
        }
        synchronizeBag();
    }

    /**
     * The PRA3 footer is added below the total-price footer with extra top padding. new Handler()
     * is bound to the Looper of the thread running onCreate.
     */
    private void setupPra3() {
        mPra3Manager = new BagPraManager();
        View praView = mPra3Manager.setupPRA(mContext, WebService.Service.SHOPPING_BAG_PRA3, new Handler());
        praView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.store_bag_pra3_padding_top), 0, 0);
        mList.addFooterView(praView);
    }

    /**
     * Same as setupPra3 for the PRA4 service, without the extra padding. This footer is added
     * after PRA3, so it appears below it.
     */
    private void setupPra4() {
        mPra4Manager = new BagPraManager();
        View praView = mPra4Manager.setupPRA(mContext, WebService.Service.SHOPPING_BAG_PRA4, new Handler());
        mList.addFooterView(praView);
    }

}
