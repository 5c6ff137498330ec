/*
 * Shows the store's product detail pager and wires its bottom bar: an add-to-bag button (or a
 * wishlist toggle when the shop is not transactional), a share button, and a related-products
 * drawer. onCreateView picks one of three adapters from the fragment arguments, and the base
 * viewer's slide, article and size callbacks then enable or disable the buttons for the product on
 * screen. Adding to the bag runs as a chain of animations in the inner AddToBagHandler, with the
 * request or wishlist write done off the UI thread in the middle of the chain. The drawer opens
 * only after every expected load callback, one or two depending on a UGC property, has arrived and
 * at least one brought content; atomic fields count these callbacks. onDestroyView nulls the view
 * references, and several callbacks return early when isFragmentStillActive is false.
 */
package com.hm.features.store.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.appindexing.Action;
import com.hm.R;
import com.hm.app.HMError;
import com.hm.app.HMFragment;
import com.hm.app.HMProperties;
import com.hm.app.HMWarning;
import com.hm.app.MainActivity;
import com.hm.features.store.bag.data.BagManager;
import com.hm.features.store.bag.data.WishlistManager;
import com.hm.features.store.bag.tracking.TrackableBagEntries;
import com.hm.features.store.bag.tracking.TrackableBagEntriesFactory;
import com.hm.features.store.productlisting.SearchResult;
import com.hm.features.store.products.Product;
import com.hm.features.store.products.ProductManager;
import com.hm.features.store.productview.AbstractProductViewerAdapter;
import com.hm.features.store.productview.AbstractViewerFragment;
import com.hm.features.store.productview.ProductViewerItem;
import com.hm.features.ugc.model.PostsModel;
import com.hm.images.AspectLockedImageView;
import com.hm.images.ImageLoader;
import com.hm.merch.recommended.PraCategory;
import com.hm.merch.recommended.RecommendedLoader;
import com.hm.merch.related.PdpUgcViewPagerAdapter;
import com.hm.merch.related.RelatedProductAdapter;
import com.hm.merch.related.RelatedProductController;
import com.hm.merch.related.RelatedProductControllerListener;
import com.hm.metrics.telium.Tealium;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.components.Shop5Component;
import com.hm.metrics.telium.trackables.events.shopevents.AddToBagEvent;
import com.hm.navigation.OptionsMenuUtils;
import com.hm.navigation.Router;
import com.hm.preview.PreviewUtils;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;
import com.hm.sharing.ShareBundle;
import com.hm.sharing.ShareHandler;
import com.hm.text.Texts;
import com.hm.utils.AppIndexUtil;
import com.hm.utils.DebugUtils;
import com.hm.utils.LegalUtil;
import com.hm.utils.LocalizationFramework;
import com.hm.utils.ReducedAnimationListener;
import com.hm.utils.SpotlightMessageUtils;
import com.hm.utils.dialogs.ErrorDialog;
import com.hm.widget.drawer.ClickableDrawer;
import com.hm.widget.drawer.ClickableDualHorizontalSlidersDrawer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fragment that shows the details of a product.
 */
public class ProductViewerFragment extends AbstractViewerFragment implements RelatedProductControllerListener {

    //region Int constants
    /**
     * Zero means product can not be added to the shop.
     */
    private static final int SHOP_BTN_STATE_DISABLED = 0;
    /**
     * One means product can be removed from the shop.
     */
    private static final int SHOP_BTN_STATE_SELECTED = 1;
    /**
     * Two means that product can be added to the shop.
     */
    private static final int SHOP_BTN_STATE_UNSELECTED = 2;
    //endregion

    //region String constants
    /**
     * Argument key for a single Parcelable product to show.
     */
    public static final String EXTRA_SINGLE_PRODUCT = "com.hm.features.store.view.productvieweractivity.extra_single_product";
    /**
     * Value converted to Bundle as Parcelable object ArrayList with key "com.hm.features.store.view.productvieweractivity.extra_product_arraylist".
     */
    public static final String EXTRA_PRODUCT_ARRAYLIST = "com.hm.features.store.view.productvieweractivity.extra_product_arraylist";
    /**
     * Value converted to Bundle as boolean with key "extra_show_confirmation_popup".
     */
    public static final String EXTRA_SHOW_CONFIRMATION_POPUP = "extra_show_confirmation_popup";
    /**
     * Value converted to Bundle as String with key "com.hm.features.store.view.productvieweractivity.extra_link_source".
     */
    public static final String EXTRA_CAMPAIGN_LINK_SOURCE = "com.hm.features.store.view.productvieweractivity.extra_link_source";
    /**
     * Value converted to Bundle as String with key "extra_category_id".
     */
    public static final String EXTRA_CATEGORY_ID = "extra_category_id";
    /**
     * Value converted to Bundle as String with key "extra_web_shop_origin".
     */
    public static final String EXTRA_WEB_SHOP_ORIGIN = "extra_web_shop_origin";
    /**
     * Value converted to Bundle as String with key "extra_web_shop_origin".
     */
    public static final String WEB_SHOP_ORIGIN_CAMPAIGN = "CA";
    /**
     * Value converted to Bundle as String with key "extra_web_shop_origin".
     */
    public static final String WEB_SHOP_ORIGIN_CATALOGUE = "QO";
    /**
     * Value converted to Bundle as String with key "extra_web_shop_origin".
     */
    public static final String WEB_SHOP_ORIGIN_MY_STYLE = "ST";
    /**
     * Value converted to Bundle as String with key "extra_web_shop_origin".
     */
    public static final String WEB_SHOP_ORIGIN_SALE = "SA";
    /**
     * Value converted to Bundle as String with key "extra_web_shop_origin".
     */
    public static final String WEB_SHOP_ORIGIN_SCAN = "SC";
    /**
     * Value converted to Bundle as String with key "extra_web_shop_origin".
     */
    public static final String WEB_SHOP_ORIGIN_STORE = "PD";
    /**
     * Value converted to Bundle as String with key "extra_web_shop_origin".
     */
    public static final String WEB_SHOP_ORIGIN_SCAN_HISTORY = "SH";
    //endregion

    //region private members
    /**
     * Pointer to add to cart action.
     */
    private AddToBagHandler mAddToBagHandler;
    /**
     * App indexing action of the current product.
     */
    private Action mAppIndexAction;
    /**
     * Width of image in bag.
     */
    private int mBagImageWidth;
    /**
     * Height of image in bag.
     */
    private int mBagImageHeight;
    /**
     * Old value of view.
     */
    private int mOldCurrent = -1;
    /**
     * New value of view.
     */
    private int mNewCurrent = -1;
    /**
     * PRA button.
     */
    private View mPRA1Button;
    /**
     * Pressed state of PRA button image.
     */
    private ImageView mPRA1ButtonPressedState;
    /**
     * PRA drawer.
     */
    private ClickableDrawer mPRA1Drawer;
    /**
     * Loading spinner of PRA image.
     */
    private ImageView mPRA1LoadingSpinner;
    /**
     * Animation stopper.
     */
    private Animation mPRA1ProgressHideAnimation;
    /**
     * Animation runner.
     */
    private Animation mPRA1ProgressShowAnimation;
    /**
     * Handler of spinner.
     */
    private Handler mPRA1SpinnerHandler;
    /**
     * Runnable of spinner activity.
     */
    private Runnable mPRA1SpinnerRunnable;
    /**
     * True if the user pressed add to bag without a chosen size, and we are waiting for
     * a size to be selected so that we know when to add to bag.
     */
    private boolean mWaitingForUserToSelectSize;
    /**
     * Listener for share button.
     */
    private View.OnClickListener mShareButtonListener;
    /**
     * ShareHandler object.
     */
    private ShareHandler mShareHandler; //Share
    /**
     * Loader for recommended products.
     */
    private RecommendedLoader mRecommendedLoader;

    /**
     * Set by showPRA1Selector when the slider is still moving. onSlideComplete consumes it to open
     * the selector once the slider settles, and while it is true goFullscreen does nothing.
     * cancelPRA1Loader clears it.
     */
    private boolean mShowStyleWithOnIdle;
    /**
     * Boxed so that track() can pass null when the UGC property is off. It becomes true when UGC
     * media arrives. The request string compares it with Boolean.TRUE, so null and false both send
     * "false".
     */
    private Boolean mProductHasUgc = false;
    /**
     * Holds one of the SHOP_BTN_STATE_ constants, or -1 until a button setup or a wishlist refresh
     * assigns one. Only the non-transactional click listener reads it.
     */
    private int mShopButtonState = -1;
    /**
     * True only when the fragment was not opened from quick order and has no campaign link source.
     * While it is false, the PRA button, drawer and controller are never created and stay null.
     */
    private boolean mShowPRA1 = false;
    /**
     * Created in setupPRA1Button, so it is null whenever the PRA area is hidden; callers check for
     * null before using it.
     */
    private RelatedProductController mRelatedProductController;
    /**
     * Number of load callbacks (related products, plus UGC when the property is on) that must
     * arrive before the drawer may open; showPRA1Selector sets it to 1 or 2.
     */
    private int mNrOfPraPartsToBeLoaded;
    /**
     * Set when the drawer goes from state 0 to 1 and cleared when it returns to 0. onResume
     * reopens the selector while it is true, so an open drawer survives a pause.
     */
    private boolean mKeepDrawerState = false;
    /**
     * Read from EXTRA_CAMPAIGN_LINK_SOURCE. A non-null value hides the PRA area, and together with
     * a category id it adds a campaignId parameter to the add-to-bag request.
     */
    private String mCampaignLinkSource = null;
    /**
     * Snapshot of the shared search result taken in onPause. onCreateView puts it back into
     * ProductManager if the shared result has been replaced since.
     */
    private SearchResult mSearchResult = null;
    /**
     * Counts the PRA callbacks received for the current load. It is reset to zero when a load
     * starts and again when the drawer opens.
     */
    private AtomicInteger mPraPartsLoaded = new AtomicInteger(0);
    /**
     * Becomes true when any PRA part delivers content. The drawer opens only if this is true at
     * the moment the count reaches the target. Example with UGC on (target 2): related products
     * arrive with content (count 1, flag true), then UGC arrives empty (count 2, flag still true),
     * and the drawer opens.
     */
    private AtomicBoolean mPraAreaShouldBeShown = new AtomicBoolean(false);
    private ImageView mShareButton;
    private AddToBagButton mShopButton;
    /**
     * Badge inside the bag menu item. It stays null until onCreateOptionsMenu runs, so every
     * update of it is behind a null check.
     */
    private TextView mBagIndicator;
    /**
     * Local count of items shown on the badge. onResume reloads it from BagManager or
     * WishlistManager, the image-out step of the add chain increments it, and removeFromBag
     * decrements it.
     */
    private int mItemsInBag;
    /**
     * Read from EXTRA_SHOW_CONFIRMATION_POPUP. When true, the article button is permanently
     * disabled, the PRA area is hidden, and the add chain ends in a confirmation panel instead of
     * closing the overlay.
     */
    private boolean mStartedFromQuickOrder;
    /**
     * Assigned by AdderTask on its background thread and read later by track() on the UI thread.
     */
    private String mCategoryId; //Telium CategoryID null means not used
    //endregion

    //region Lifecycle methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bag image size in pixels; createBagImageUrl puts these two values into the size tag
        // of the image URL.
        mBagImageWidth = getResources().getDimensionPixelSize(R.dimen.store_bag_image_width);
        mBagImageHeight = getResources().getDimensionPixelSize(R.dimen.store_bag_image_height);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the search result this pager was browsing, so onCreateView can restore it if
        // another screen replaced the shared one before the view is recreated.
        mSearchResult = ProductManager.getSearchResult();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The link tail is "productNumber" or "productNumber/articleNumber" and is parsed further
        // down.
        final boolean hasLinkTail = getArguments().containsKey("extra_link_tail");
        final boolean hasProductArrayList = getArguments().containsKey(EXTRA_PRODUCT_ARRAYLIST);
        final boolean hasSingleProduct = getArguments().containsKey(EXTRA_SINGLE_PRODUCT);

        // With no shared search result and none of the three argument sources there is nothing to
        // page through, so the fragment routes to the start screen, finishes, and returns no view.
        if ((ProductManager.getSearchResult() == null && !hasLinkTail && !hasProductArrayList && !hasSingleProduct)) {
            Router.gotoStart(getContext());
            finish();
            return null;
        } else if ((mSearchResult != null) && (mSearchResult != ProductManager.getSearchResult())) {
            ProductManager.setSearchResult(mSearchResult);
        }

        // Created before setupPRA1Button, which hands it to the RelatedProductController.
        mRecommendedLoader = new RecommendedLoader(mContext);
        clearActionBarButtons();
        View view;
        // On OutOfMemoryError the inflation is retried once after System.gc(). A second failure
        // shows the general error dialog and returns no view.
        try {
            view = inflater.inflate(R.layout.store_viewer, container, false);
        } catch (OutOfMemoryError e) {
            System.gc();
            try {
                view = inflater.inflate(R.layout.store_viewer, container, false);
            } catch (OutOfMemoryError f) {
                ErrorDialog.showGeneralErrorDialog(getActivity(), true);
                return null;
            }
        }
        LegalUtil.showOrHideLegalDisclaimer(mContext, view, R.id.legal_disclaimer);

        // Defaults to 0. storeLastIndex writes the same key back, so a recreated view resumes
        // where a ProductViewerAdapter last was.
        int startPos = getArguments().getInt("com.hm.features.store.productview.abstractproductvieweractivity.extra_extra_position", 0);
        Product product = getArguments().getParcelable(EXTRA_SINGLE_PRODUCT);
        ArrayList<Product> productArrayList = null;
        // A link tail replaces any single product from the arguments. Example: "1234/5678" gives
        // nr "1234" and articleNr "5678"; "1234", "1234/" (split drops the trailing empty part)
        // and "1234/5/6" all leave articleNr null. The product is built from these numbers alone,
        // with every other field null or false.
        if (getArguments().containsKey("extra_link_tail")) {
            String[] linkParts = getArguments().getString("extra_link_tail").split("/");
            final String nr = linkParts[0];
            String articleNr = null;
            if (linkParts.length == 2 && !TextUtils.isEmpty(linkParts[1])) {
                articleNr = linkParts[1].trim();
            }

            product = new Product(nr, articleNr, null, null, null, null, false, false, null);
        } else {
            productArrayList = getArguments().getParcelableArrayList(EXTRA_PRODUCT_ARRAYLIST);
        }
        try {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            // Adapter precedence: a single product (from a link tail or EXTRA_SINGLE_PRODUCT),
            // then a fixed list starting at startPos, and otherwise the shared search result. Each
            // adapter receives the display width and height.
            if (product != null) {
                mAdapter = new SingleProductProductViewerAdapter(mContext, product, display.getWidth(), display.getHeight());
            } else if (productArrayList != null) {
                mAdapter = new FixedCountProductViewerAdapter(mContext, productArrayList, startPos, display.getWidth(), display.getHeight());
            } else {
                mAdapter = new ProductViewerAdapter(mContext, startPos, display.getWidth(), display.getHeight());
            }

            // Connection errors show a popup that finishes the fragment, at most once, guarded by
            // mShowingFinishOnDismissErrorDialog. Warnings show a plain dialog and do not set that
            // flag.
            mAdapter.setGetViewErrorListener(new AbstractProductViewerAdapter.GetViewErrorListener() {
                @Override
                public void onProductViewerAdapterGetViewError(Throwable error) {
                    if (!mShowingFinishOnDismissErrorDialog) {
                        mShowingFinishOnDismissErrorDialog = true;
                        ErrorDialog.showNoConnectionToServerPopupAndFinish(getActivity());
                    }
                }

                @Override
                public void onProductViewerAdapterServerError(HMError serverError) {
                    handleServerError(serverError);
                }

                @Override
                public void onProductViewerAdapterServerWarning() {
                    if (!mShowingFinishOnDismissErrorDialog) {
                        ErrorDialog.showErrorDialog(getActivity(), HMWarning.getMessage(mContext), HMWarning.getMessage(mContext), null);
                    }
                }
            });
        } catch (IllegalArgumentException e) {
            if (!mShowingFinishOnDismissErrorDialog) {
                mShowingFinishOnDismissErrorDialog = true;
                ErrorDialog.showGeneralErrorDialog(getActivity(), true);
            }
            return null;
        }

        mShopButton = (AddToBagButton) view.findViewById(R.id.store_viewer_imageview_shop);
        // The shop mode picks the add-to-bag button or the wishlist toggle. Either way the button
        // starts disabled, and setExtraData or currentViewChanged enables it once product data is
        // there.
        if (sTransactional) {
            setupTransactionalAddToBagButton(view);
        } else {
            setupNonTransactionalAddToBagButton();
        }
        mShopButton.setAddToBagEnabled(false);
        // The handler looks up its overlay views in the inflated layout, so it has to be built
        // after inflation and after mShopButton has been set up.
        mAddToBagHandler = new AddToBagHandler(view);

        if (getArguments().containsKey(EXTRA_CAMPAIGN_LINK_SOURCE)) {
            mCampaignLinkSource = getArguments().getString(EXTRA_CAMPAIGN_LINK_SOURCE);
        }

        // The share button must exist before initUI and the PRA setup run, because later callbacks
        // enable it unconditionally.
        setupShareButton(view);
        initUI(view);
        mStartedFromQuickOrder = getArguments().getBoolean(EXTRA_SHOW_CONFIRMATION_POPUP, false);
        if (mStartedFromQuickOrder) {
            setArticleButtonPermanentlyDisabled(view);
        }
        // The PRA area is set up only when mShowPRA1 ends up true; otherwise its container is
        // removed from the layout and the PRA fields stay null.
        if (!mStartedFromQuickOrder && mCampaignLinkSource == null) {
            mShowPRA1 = true;
            setupPRA1Button(view);
            setupPRA1LoadingSpinner();
        } else {
            view.findViewById(R.id.abstract_viewer_pra1_container).setVisibility(View.GONE);
        }

        // Reached only on the success path; every early return above leaves this flag unset.
        mFragmentViewIsCreated = true;
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the slider and re-enables the related-product items; both may be absent if
        // onCreateView returned early.
        if (mSlider != null) {
            mSlider.onStart();
        }
        if (mRelatedProductController != null) {
            mRelatedProductController.enableItems();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Lets the activity window go fullscreen again.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // Reloads the count from the store matching the shop mode, so changes made while paused
        // show up. updateBagIndicator and the add chain work from this value.
        if (sTransactional) {
            mItemsInBag = BagManager.getNumProductsInBag(mContext);
        } else {
            mItemsInBag = WishlistManager.getItemCount(mContext);
        }
        // Clears pressed states left on drawer items from before the pause.
        if (mPRA1Drawer != null) {
            mPRA1Drawer.resetPressedStates();
        }
        // If the drawer was open when the fragment paused, its content is reloaded and the drawer
        // reopens once loading completes.
        if (mKeepDrawerState) {
            showPRA1Selector();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mSlider != null) {
            mSlider.onStop();
        }
        // Ends the app indexing action that onArticleSelected or setExtraData started.
        if (mAppIndexAction != null) {
            stopAppIndexAction(mAppIndexAction);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels PRA loading and the spinner while the views still exist, then saves the pager
        // position into the arguments before the view references are dropped.
        cancelPRA1Loader();
        storeLastIndex();
        mShareButtonListener = null;
        mShareButton = null;
        mAddToBagHandler = null;
        mPRA1Button = null;
        mPRA1ButtonPressedState = null;
        mPRA1ProgressHideAnimation = null;
        mPRA1ProgressShowAnimation = null;
        mPRA1LoadingSpinner = null;
        if (mPRA1Drawer != null) {
            // Removes the state listener before dropping the drawer, so the listener cannot run
            // against nulled fields.
            mPRA1Drawer.setDrawerStateChangedListener(null);
            mPRA1Drawer = null;
        }
        mShopButton = null;
        super.onDestroyView();
    }

    private void storeLastIndex() {
        // Only ProductViewerAdapter tracks a last start index. The other adapters keep the
        // position they were given in the arguments.
        if (mAdapter instanceof ProductViewerAdapter) {
            ProductViewerAdapter adapter = (ProductViewerAdapter) mAdapter;
            getArguments().putInt("com.hm.features.store.productview.abstractproductvieweractivity.extra_extra_position", adapter.getLastStartIndex());
        }
    }
    //endregion

    //region Actionbar and options menu
    @Override
    public boolean handleBack() {
        // Back closes an open drawer first and consumes the event; only a second back reaches the
        // base handling.
        if (mPRA1Drawer != null && mPRA1Drawer.isOpen()) {
            mPRA1Drawer.closeDrawer();
            return true;
        }

        return super.handleBack();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Reuses the department listing menu with search hidden and disabled. It also captures the
        // bag badge that the add chain animates.
        inflater.inflate(R.menu.department_listing_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_item_search);
        searchItem.setVisible(false);
        searchItem.setEnabled(false);
        MenuItem bagItem = menu.findItem(R.id.menu_item_bag);
        OptionsMenuUtils.setBagActionButton(bagItem, mActivity);
        mBagIndicator = OptionsMenuUtils.getBagIndicator(bagItem);
    }
    //endregion

    //region Listener methods
    @Override
    protected void onArticleSelected() {
        // For each new article this refreshes availability, stops the old app index action before
        // starting one for the new product, refreshes the wishlist icon in non-transactional mode,
        // and resets the controller so the next drawer opening loads for this article.
        super.onArticleSelected();
        updateAvailability(getProduct());
        if (mAppIndexAction != null) {
            stopAppIndexAction(mAppIndexAction);
        }
        updateAppIndexable(AppIndexUtil.indexableFor(getProduct()));
        mAppIndexAction = AppIndexUtil.actionFor(getProduct());
        startAppIndexAction(mAppIndexAction);
        if (!sTransactional) {
            updateWishlistIconState();
        }
        if (mRelatedProductController != null) {
            mRelatedProductController.reset();
        }
    }

    private void trackSoldOutAddToBag() {
        // Tracking event sent when the disabled add button is tapped while the selected size is
        // not available.
        Tealium.Event.SOLD_OUT
                .withParam("event_id", "Clicking sold out option")
                .withParam("event_category", "Clicking sold out option")
                .track();
    }

    @Override
    protected void onSizeSelected() {
        // A pending add request from a tap without a size is consumed exactly once. The add
        // happens only if the newly chosen size is available; otherwise the request is simply
        // dropped.
        super.onSizeSelected();
        updateAvailability(getProduct());
        if (mWaitingForUserToSelectSize) {
            mWaitingForUserToSelectSize = false;
            if (getProduct().getSize().availability == Product.AVAILABILITY_AVAILABLE) {
                addToBag();
            }
        }
    }

    @Override
    protected void onSizeSelectorClosed() {
        // Closing the selector without choosing a size drops the pending add request.
        super.onSizeSelectorClosed();
        mWaitingForUserToSelectSize = false;
    }

    @Override
    public void currentViewChanged(int newCurrent) {
        // Page changes can arrive after the fragment is detached; the method then does nothing.
        if (!isAdded()) {
            return;
        }

        super.currentViewChanged(newCurrent);
        // Any page change cancels a PRA load for the previous product. The buttons follow
        // hasAdditionalInfo. In transactional mode, adding also requires stock, taken from the
        // selected size or else from the product. Example: a size is selected but sold out, so the
        // button is disabled; in wishlist mode the button is enabled as soon as the info is
        // present.
        cancelPRA1Loader();
        mNewCurrent = newCurrent;
        if (getProduct().hasAdditionalInfo()) {
            mShareButton.setEnabled(true);
            boolean itemInStock;
            if (getProduct().getSize() != null) {
                itemInStock = getProduct().getSize().availability == Product.AVAILABILITY_AVAILABLE;
            } else {
                itemInStock = getProduct().isAvailableForPurchase();
            }
            mShopButton.setAddToBagEnabled(!sTransactional || itemInStock);

            if (mShowPRA1) {
                mPRA1Button.setClickable(true);
            }
        } else {
            mShopButton.setAddToBagEnabled(false);
            mShareButton.setEnabled(false);

            if (mShowPRA1) {
                mPRA1Button.setClickable(false);
            }
        }
    }

    @Override
    public void onSlideComplete(View view) {
        if (!isAdded()) {
            return;
        }
        super.onSlideComplete(view);
        // Only when the slide settled on a different page are the drawer adapters cleared and the
        // controller reset. Both fields start at -1, so the first settled page always triggers
        // this.
        if (mNewCurrent != mOldCurrent) {
            mOldCurrent = mNewCurrent;
            if (mRelatedProductController != null) {
                mRelatedProductController.reset();
                if (mPRA1Drawer instanceof ClickableDualHorizontalSlidersDrawer) {
                    ((ClickableDualHorizontalSlidersDrawer) mPRA1Drawer).setStyleWithAdapter(null);
                    ((ClickableDualHorizontalSlidersDrawer) mPRA1Drawer).setRelatedProductAdapter(null);
                } else if (mPRA1Drawer != null) {
                    mPRA1Drawer.setAdapter(null);
                }
            }
        }
        // Opens the selector that showPRA1Selector deferred while the slider was moving.
        if (mShowStyleWithOnIdle) {
            mShowStyleWithOnIdle = false;
            showPRA1Selector();
        }
    }

    @Override
    public void onSlideStart() {
        super.onSlideStart();
        // A slide that starts cancels PRA loading and stops app indexing until the next product is
        // set.
        cancelPRA1Loader();
        if (mAppIndexAction != null) {
            stopAppIndexAction(mAppIndexAction);
        }
    }

    @Override
    protected void setExtraData(Product product) {
        super.setExtraData(product);

        // Restarts app indexing for the product whose data just arrived.
        updateAppIndexable(AppIndexUtil.indexableFor(product));
        mAppIndexAction = AppIndexUtil.actionFor(product);
        startAppIndexAction(mAppIndexAction);
        View markerContainer =
                mSlider.getCurrentView().findViewById(R.id.abstract_viewer_image_visual_product_marker_container);
        // The marker container is registered with the view handler once; later products replace
        // the view under the same id, and it is marked persistent.
        if (mViewIdVisualMarker == -1) {
            mViewIdVisualMarker = mViewHandler.addView(markerContainer);
        } else {
            mViewHandler.replaceViewWithId(markerContainer, mViewIdVisualMarker);
        }
        mViewHandler.setPersistentView(mViewIdVisualMarker, 0);
        // When mFullscreenMode is 0 or persistent views are prevented, every view except the
        // top-priority persistent one is hidden.
        if (mFullscreenMode == 0 || mPreventPersistentViews) {
            mViewHandler.hideAllViewsExceptHighestPriorityPersistent();
        }

        boolean itemInStock;
        if (product.getSize() != null) {
            itemInStock = product.getSize().availability == Product.AVAILABILITY_AVAILABLE;
        } else {
            itemInStock = product.isAvailableForPurchase();
        }
        // This path only turns the button on. A sold-out transactional item leaves the button in
        // whatever state it already had.
        if (!sTransactional || itemInStock) {
            mShopButton.setAddToBagEnabled(true);
        }
        mShareButton.setEnabled(true);
        if (!sTransactional) {
            updateWishlistIconState();
        }

        // The PRA button becomes clickable here only when mFullscreenMode is 0; otherwise showBars
        // enables it later.
        if (mFullscreenMode == 0 && mShowPRA1) {
            mPRA1Button.setClickable(true);
        }
    }

    @Override
    protected void enableAdditionalViews() {}
    //endregion

    //region Add to bag
    private void updateBagIndicator() {
        // The navigation badge is refreshed even when the menu badge is missing. Examples: 0 hides
        // the badge, 9 shows " 9", 42 shows "42", and 150 shows the more-than-ninety-nine string
        // without changing visibility.
        refreshNavigationBagBadge(mItemsInBag);
        if (mBagIndicator == null) {
            return;
        }

        if (mItemsInBag == 0) {
            mBagIndicator.setVisibility(View.INVISIBLE);
        } else if (mItemsInBag < 100) {
            if (mItemsInBag == 9) {
                //Change the text of the bag indicator to have a space at the front.
                mBagIndicator.setText(" 9");
            } else {
                mBagIndicator.setText(Integer.toString(mItemsInBag));
            }
            mBagIndicator.setVisibility(View.VISIBLE);
        } else {
            mBagIndicator.setText(R.string.bag_indicator_more_than_ninetynine);
        }
    }
    //endregion

    //region Wishlist button
    /**
     * A new article and size was selected, so update the icon accordingly.
     */
    private void updateWishlistIconState() {
        //Check if product exists in wishlist
        boolean iconState = false;

        // If the product or its current article is missing, the exception is logged and the icon
        // falls back to unselected.
        try {
            //Change the icon to reflect the current state of this article.
            iconState = WishlistManager.containsItem(mContext, getProduct().getCurrentArticle().articleCode);
        } catch (NullPointerException e) {
            DebugUtils.error("Exception when updating wishlist icon state. ", e);
        }
        // The button becomes enabled only after the wishlist state is known;
        // setupNonTransactionalAddToBagButton left it disabled.
        mShopButton.setEnabled(true);
        if (iconState) {
            mShopButton.setImageResource(R.drawable.shop_item_details_button_wishlist_selected);
            mShopButtonState = SHOP_BTN_STATE_SELECTED;
        } else {
            mShopButton.setImageResource(R.drawable.shop_item_details_button_wishlist_unselected);
            mShopButtonState = SHOP_BTN_STATE_UNSELECTED;
        }
    }
    //endregion

    //region Setup addtobag button
    private void setupTransactionalAddToBagButton(View view) {
        //Transactional shop, show Add to Bag button.
        LinearLayout.LayoutParams lp =
                (LinearLayout.LayoutParams) view.findViewById(R.id.store_viewer_viewgroup_shop).getLayoutParams();
        // Widens the shop button's slot in the bottom bar for the transactional layout.
        lp.weight = 4;
        mShopButton.setBackgroundResource(R.drawable.shop_item_details_button_add_to_bag);
        mShopButton.setImageResource(R.drawable.shop_item_details_button_add_to_bag_icon);
        // Tap handling: when enabled and the product has info, a missing size (or no size button
        // chosen for a multi-size product) records a pending add, opens the selector and tracks
        // the tap. A single-size product whose only size is sold out shows a toast. Anything else
        // adds to the bag. When the button is disabled, only a chosen but unavailable size is
        // tracked as a sold-out tap.
        View.OnClickListener sizeCheckOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean addToCartEnabled = mShopButton.isAddToBagEnabled();
                if (addToCartEnabled) {
                    Product product = getProduct();
                    if (product.hasAdditionalInfo()) {
                        if (product.getSize() == null || (mCurrentSizeButton == -1 && !mSingleSize)) {
                            mWaitingForUserToSelectSize = true;
                            //No article or size chosen, simply open the size selector.
                            showSizeSelector(true);
                            trackAddToBagWithoutSize(product);
                        } else {
                            // If the not-available color (as opposed to "sold out", i.e. not-available size)
                            // links to an article where sizes are still unavailable, show a message.
                            if (mSingleSize && getProduct().getSizes()[0].availability == Product.AVAILABILITY_SOLD_OUT) {
                                showMessageToast("store viewer article color not available", Texts.get(mContext, "store.viewer.article.color" +
                                        ".not.available"));
                            } else {
                                addToBag();
                            }
                        }
                    }
                } else {
                    boolean itemOutOfStock;
                    if (getProduct().getSize() != null) {
                        itemOutOfStock = getProduct().getSize().availability != Product.AVAILABILITY_AVAILABLE;
                    } else {
                        itemOutOfStock = false;
                    }
                    if (itemOutOfStock) {
                        trackSoldOutAddToBag();
                    }
                }
            }
        };
        mShopButton.setOnClickListener(sizeCheckOnClickListener);
    }

    /**
     * Tracks a tap on add to bag made before any size was chosen, tagged with the product code.
     */
    public void trackAddToBagWithoutSize(Product product) {
        Tealium.Event.ADD_TO_BAG_WITHOUT_SIZE
                .withParam("event_id", "Add to bag without size")
                .withParam("event_category", "Add to bag without size")
                .withParam("event_product_id", product.getProductCode())
                .track();
    }

    private void setupNonTransactionalAddToBagButton() {
        //Non-transactional shop, show wishlist button option or just nothing.
        mShopButtonState = SHOP_BTN_STATE_DISABLED;
        // Starts in the disabled state with no background, so taps are ignored until
        // updateWishlistIconState learns whether the article is already wishlisted.
        mShopButton.setBackgroundDrawable(null);
        mShopButton.setImageResource(R.drawable.shop_item_details_button_wishlist_selected);
        mShopButton.setEnabled(false);
        mShopButton.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.store_viewer_add_to_wishlist_icon_top_padding), 0, 0);
        //Disable button as we don't know wishlist state yet.
        mShopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getProduct().hasAdditionalInfo() && mShopButton.isEnabled()) {
                    // Toggles the wishlist: unselected shows the selected icon and runs the add
                    // chain, whose background runnable writes to WishlistManager; selected removes
                    // the item right away; the disabled state ignores the tap.
                    if (mShopButtonState == SHOP_BTN_STATE_UNSELECTED) {
                        mShopButton.setImageResource(R.drawable.shop_item_details_button_wishlist_selected);
                        mShopButtonState = SHOP_BTN_STATE_SELECTED;
                        addToBag();
                    } else if (mShopButtonState == SHOP_BTN_STATE_SELECTED) {
                        removeFromBag();
                    }
                }
            }
        });
    }
    //endregion

    //region Setup share button
    private void setupShareButton(View view) {
        //Share button initialization and listener creation
        mShareButton = (ImageView) view.findViewById(R.id.store_viewer_imageview_share_button);
        // The share button is hidden entirely when the locale country is "cn"; hideBars, showBars
        // and the details methods repeat the same check.
        if (!"cn".equalsIgnoreCase(LocalizationFramework.getLocaleCountry(mContext))) {
            mShareButtonListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares the current slider item: its bitmap, web link, name, description and
                    // the image skeleton of the shown picture. A single-article product uses its
                    // current article's code, and any other product uses getArticleCode.
                    ProductViewerItem view = (ProductViewerItem) mSlider.getCurrentView();
                    Product product = view.getProduct();
                    Bitmap image = ((BitmapDrawable) view.getImageView().getDrawable()).getBitmap();

                    String contentUrl = product.getWebLink();
                    String title = product.getName();
                    String description = product.getDescription();

                    Product.ProductImage productImage = product.getCurrentArticle().productImages[product.getProductImageIndex()];

                    String articleCode = null;
                    if (product.isSingleArticle()) {
                        Product.ProductArticle productArticle = product.getCurrentArticle();
                        articleCode = productArticle == null ? null : productArticle.articleCode;
                    } else {
                        articleCode = product.getArticleCode();
                    }
                    // The shared id is the page id when Tealium tracking is on, and the product
                    // code otherwise.
                    String id;
                    if (TealiumUtil.isTrackingEnabled()) {
                        id = getPageId();
                    } else {
                        id = product.getProductCode();
                    }
                    ShareBundle shareBundle = new ShareBundle(image, contentUrl, null, productImage.imageUrlSkeleton, title,
                            description, 1, id, articleCode);

                    mShareHandler = new ShareHandler();
                    mShareHandler.showShareMenu(getActivity(), shareBundle);
                }
            };
            mShareButton.setOnClickListener(mShareButtonListener);
        } else {
            mShareButton.setVisibility(View.GONE);
        }
        // Disabled until setExtraData or currentViewChanged sees product information.
        mShareButton.setEnabled(false);
    }
    //endregion

    //region PRA1
    private void setupPRA1Button(View view) {
        mPRA1Button = view.findViewById(R.id.abstract_viewer_viewgroup_pra1);
        mPRA1Button.setVisibility(View.VISIBLE);
        // Gives the alternative-image button the centre background, since the PRA button now sits
        // beside it.
        mAlternativeImageButton.setBackgroundResource(R.drawable.shop_item_details_bottom_bar_center);

        initPraDrawer(view);
        // The drawer is opened only from code, stays hidden while closed, and shows the style-with
        // icon and title.
        mPRA1Drawer.setHandleClickable(false);
        mPRA1Drawer.hideWhenClosed();
        mPRA1Drawer.setIcon(R.drawable.shop_item_details_stylewith_popup_icon, false);
        mPRA1Drawer.setText(Texts.get(mContext, "store.viewer.style.with.title"));
        mPRA1Drawer.setContentLayoutAnimation(AnimationUtils.loadLayoutAnimation(mContext, R.anim.list_layout_controller));
        // Going from state 0 to 1 locks the slider, disables clickable views, hides overlays,
        // marks the drawer as kept and goes fullscreen with the bottom bar kept. Going from 2 to 1
        // leaves fullscreen. Reaching 0 restores touch and clickability and clears the kept flag.
        mPRA1Drawer.setDrawerStateChangedListener(new ClickableDrawer.DrawerStateChangedListener() {
            @Override
            public void drawerStateChanged(int oldState, int newState) {
                if ((oldState == 0) && (newState == 1)) {
                    mSlider.setTouchEnabled(false);
                    disableClickableViews();
                    mViewHandler.hideAll();
                    mKeepDrawerState = true;
                    keepBottomBarInFullscreen();
                    goFullscreen(false, false);
                } else if ((oldState == 2) && (newState == 1)) {
                    leaveFullscreen();
                } else if (newState == 0) {
                    enableClickableViews();
                    mSlider.setTouchEnabled(true);
                    mPRA1ButtonPressedState.setPressed(false);
                    mKeepDrawerState = false;
                }
            }
        });

        // The controller reports results back through this fragment's
        // RelatedProductControllerListener methods.
        mRelatedProductController = new RelatedProductController(mContext, mRecommendedLoader);
        mRelatedProductController.setListener(this);
        mPRA1ButtonPressedState = (ImageView) view.findViewById(R.id.abstract_viewer_imageview_pra1_pressedstate);
        mPRA1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap opens the selector only while the button is clickable and the drawer is
                // closed.
                if (mPRA1Button.isClickable()) {
                    if (mPRA1Drawer.isClosed()) {
                        showPRA1Selector();
                        mPRA1ButtonPressedState.setPressed(true);
                    }
                }
            }
        });
        // Stays unclickable until product information arrives.
        mPRA1Button.setClickable(false);
    }

    private void initPraDrawer(View view) {
        // Inflates the dual-slider drawer into the PRA container. The field is typed as
        // ClickableDrawer, so the code that sets slider adapters checks the subtype first.
        RelativeLayout container = (RelativeLayout) view.findViewById(R.id.abstract_viewer_pra1_container);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        inflater.inflate(R.layout.clickable_dual_horizontal_sliders_drawer, (ViewGroup) container, true);
        mPRA1Drawer = (ClickableDrawer) view.findViewById(R.id.clickable_grid_drawer_root);
    }

    @Override
    protected void goFullscreen(boolean setPalettePosition, boolean keepBars) {
        // While a selector opening is pending, fullscreen requests are ignored.
        if (!mShowStyleWithOnIdle) {
            super.goFullscreen(setPalettePosition, keepBars);
        }
    }

    @Override
    protected void leaveFullscreen() {
        super.leaveFullscreen();
    }

    private void showPRA1Selector() {
        // A product is required. If the slider is still moving, the request is deferred to
        // onSlideComplete.
        Product product = getProduct();
        if (product == null) {
            return;
        }

        if (!mSlider.isIdle()) {
            mShowStyleWithOnIdle = true;
            return;
        }
        mViewHandler.hideAll();
        mPRA1Button.setClickable(false);
        // Cancels any earlier load before starting a new one.
        mRelatedProductController.cancelLoading(false);
        showPRA1LoadingSpinner();
        // Counters are reset before the loads start, so every callback counts toward this request.
        // With the UGC property on, two callbacks are expected and the UGC load starts first.
        mPraPartsLoaded.set(0);
        mPraAreaShouldBeShown.set(false);
        if (HMProperties.getBooleanProperty(mContext, mContext.getString(R.string.pdp_ugc_enabled))) {
            mNrOfPraPartsToBeLoaded = 2;
            mRelatedProductController.loadUgcOnPdp(product);
        } else {
            mNrOfPraPartsToBeLoaded = 1;
        }
        mRelatedProductController.loadRelatedProductsForPdp(product);
    }

    private void cancelPRA1Loader() {
        // Clears a deferred opening, hides the spinner and unpresses the button. The controller is
        // cancelled only when its state is at most 1.
        mShowStyleWithOnIdle = false;
        hidePRA1LoadingSpinner();
        if (mPRA1ButtonPressedState != null) {
            mPRA1ButtonPressedState.setPressed(false);
        }
        if (mRelatedProductController != null && mRelatedProductController.getState() <= 1) {
            mRelatedProductController.cancelLoading(true);
        }
    }

    private void setupPRA1LoadingSpinner() {
        // When the hide animation ends, the frame animation stops, the spinner hides and the icon
        // returns; the check on getView covers the case where the view is already gone.
        mPRA1ProgressShowAnimation = AnimationUtils.loadAnimation(mContext, R.anim.progress_show);
        mPRA1ProgressHideAnimation = AnimationUtils.loadAnimation(mContext, R.anim.progress_hide);
        mPRA1ProgressHideAnimation.setAnimationListener(new ReducedAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (mPRA1LoadingSpinner == null || getView() == null) {
                    return;
                }
                ((AnimationDrawable) mPRA1LoadingSpinner.getDrawable()).stop();
                mPRA1LoadingSpinner.setVisibility(View.INVISIBLE);
                View icon = getView().findViewById(R.id.abstract_viewer_imageview_pra1_icon);
                icon.setVisibility(View.VISIBLE);
                mPRA1LoadingSpinner.clearAnimation();
            }
        });
    }

    private void showPRA1LoadingSpinner() {
        // The spinner lookup and display are posted to the next main-loop message.
        // hidePRA1LoadingSpinner can remove this runnable before it runs.
        mPRA1SpinnerHandler = new Handler();

        mPRA1SpinnerRunnable = new Runnable() {
            @Override
            public void run() {
                if (mPRA1LoadingSpinner != null) {
                    mPRA1LoadingSpinner.setAnimation(null);
                }
                // The spinner reference is first set here, so hiding before the first post has run
                // does nothing.
                mPRA1LoadingSpinner = (ImageView) getView().findViewById(R.id.abstract_viewer_imageview_pra1_spinner);

                showPRA1LoadingSpinner(true);
            }
        };

        mPRA1SpinnerHandler.post(mPRA1SpinnerRunnable);
    }

    private void hidePRA1LoadingSpinner() {
        // Removes a show that is still queued, so it cannot appear after the hide.
        if ((mPRA1SpinnerHandler != null) && (mPRA1SpinnerRunnable != null)) {
            mPRA1SpinnerHandler.removeCallbacks(mPRA1SpinnerRunnable);
        }

        showPRA1LoadingSpinner(false);
    }

    private void showPRA1LoadingSpinner(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The image is reset on every call, so getDrawable below yields the spinner's
                // AnimationDrawable.
                if (mPRA1LoadingSpinner != null) {
                    //First, always change the image.
                    mPRA1LoadingSpinner.setImageResource(R.drawable.general_spinner_white);

                    if (show) {
                        View icon = getView().findViewById(R.id.abstract_viewer_imageview_pra1_icon);
                        icon.setVisibility(View.INVISIBLE);
                        mPRA1LoadingSpinner.setVisibility(View.VISIBLE);
                        AnimationDrawable anim = ((AnimationDrawable) mPRA1LoadingSpinner.getDrawable());
                        //Just start the animation when showing it. It will stop itself on fade out.
                        anim.start();
                        Animation currentAnim = mPRA1LoadingSpinner.getAnimation();
                        // The show animation is started only if it is not already the current one,
                        // so repeated shows do not restart the fade.
                        if (currentAnim != mPRA1ProgressShowAnimation) {
                            mPRA1LoadingSpinner.startAnimation(mPRA1ProgressShowAnimation);
                        }
                    } else {
                        // The fade-out plays only if the spinner is visible; its end listener
                        // completes the hiding.
                        if (mPRA1LoadingSpinner.getVisibility() == View.VISIBLE) {
                            mPRA1LoadingSpinner.startAnimation(mPRA1ProgressHideAnimation);
                        }
                    }
                }
            }
        });
    }
    //endregion

    //region Add / remove from bag
    private void addToBag() {
        // Starts the handler's animation chain; the bag or wishlist write happens inside that
        // chain.
        mAddToBagHandler.add();
    }

    private void removeFromBag() {
        // Removes the current article from the wishlist right away, without animation, and updates
        // the badge and icon.
        WishlistManager.removeItem(mContext, getProduct().getCurrentArticle().articleCode);
        mItemsInBag--;
        updateBagIndicator();
        mShopButton.setImageResource(R.drawable.shop_item_details_button_wishlist_unselected);
        mShopButtonState = SHOP_BTN_STATE_UNSELECTED;
    }
    //endregion

    @Override
    protected void hideBars(boolean onLeft) {
        // Transactional mode makes the shop button unclickable. Non-transactional mode only clears
        // its touch listener, so the click listener stays. The share button fades out unless the
        // locale is "cn".
        if (sTransactional) {
            mShopButton.setClickable(false);
        } else {
            mShopButton.setOnTouchListener(null);
        }
        if (mShowPRA1) {
            mPRA1Button.setClickable(false);
        }
        if (!LocalizationFramework.getLocaleCountry(mContext).equalsIgnoreCase("cn")) {
            mShareButton.setClickable(false);
            mShareButton.clearAnimation();
            mShareButton.startAnimation(mFadeOutForFullscreenAnimation);
        }
    }

    @Override
    protected void showBars() {
        // Returns early if the fragment is no longer active.
        if (!isFragmentStillActive()) {
            return;
        }

        if (sTransactional) {
            mShopButton.setClickable(true);
        }
        // The PRA button is re-enabled only for products that have their additional info.
        if (mShowPRA1 && getProduct().hasAdditionalInfo()) {
            mPRA1Button.setClickable(true);
        }
        if (!LocalizationFramework.getLocaleCountry(mContext).equalsIgnoreCase("cn")) {
            mShareButton.setClickable(true);
            mShareButton.clearAnimation();
            mShareButton.startAnimation(mFadeInFromFullscreenAnimation);
        }
    }

    //region load/hide/show details
    /**
     * Calls the super method and then hides the share button.
     * <p/>
     * The purpose of this is that we do not want that information to be visible when the details
     * fragment is opened on top of it.
     */
    @Override
    protected void hideForDetails() {
        super.hideForDetails();
        // Skipped for "cn", where the share button is already gone.
        if (!LocalizationFramework.getLocaleCountry(mContext).equalsIgnoreCase("cn")) {
            mShareButton.setVisibility(View.INVISIBLE);
            mShareButton.setAnimation(null);
            mShareButton.invalidate();
        }
    }

    /**
     * Calls the super method and then restores the share button that was hidden in hideForDetails.
     *
     * @see #hideForDetails
     */
    @Override
    protected void restoreAfterDetails() {
        super.restoreAfterDetails();
        // mShareButton is null after onDestroyView, hence the extra check here.
        if (mShareButton != null && !LocalizationFramework.getLocaleCountry(mContext).equalsIgnoreCase("cn")) {
            mShareButton.setVisibility(View.VISIBLE);
            mShareButton.invalidate();
        }
    }
    //endregion

    //region Getters
    @Override
    protected Product getProduct() {
        return super.getProduct();
    }

    @Override
    protected TextView getPromotionalBadge() {
        return super.getPromotionalBadge();
    }

    @Override
    public RelativeLayout getPriceTag() {
        return super.getPriceTag();
    }
    //endregion

    /**
     * Enables or disables the add to bag button depending on whether the
     * current size is available.
     *
     * @param available Whether to set button to enabled or disabled.
     */

    @Override
    protected void onArticleSizeComboChecked(boolean available) {
        // When the chosen article and size turn out to be unavailable, any pending add request is
        // dropped. In transactional mode the button's enabled state follows the result.
        if (!isFragmentStillActive()) {
            DebugUtils.log("Fragment not active when onArticleSizeComboChecked was called, returning.");
            return;
        }
        if (!available) {
            mWaitingForUserToSelectSize = false;
        }

        if (sTransactional) {
            mShopButton.setAddToBagEnabled(available);
        }
    }

    @Override
    protected void disableAdditionalViews() {
        //Disable buttons for adding to shop, wishlist and creating share intent.
        if (mShopButton.isClickable()) {
            mBlockedViews.add(mShopButton);
        }
        if (mShareButton.isClickable()) {
            mBlockedViews.add(mShareButton);
        }
    }

    /**
     * Builds the url of the bag image from an image url skeleton.
     *
     * @param imageUrlSkeleton The url skeleton.
     * @return The image url, or null if skeleton is null or empty.
     */
    private String createBagImageUrl(String imageUrlSkeleton) {
        // Builds the scheme, then the skeleton, then the size tag formatted with mBagImageWidth
        // and mBagImageHeight, and finally replaces every space with "+". Example: a skeleton with
        // "a b" in it ends up as "a+b".
        if (imageUrlSkeleton == null || imageUrlSkeleton.length() == 0) {
            return null;
        }

        String scheme = PreviewUtils.getScheme(mContext);
        String fullImageUrl = scheme;
        fullImageUrl += imageUrlSkeleton;
        fullImageUrl += mContext.getString(R.string.lp_size_tag, Integer.toString(mBagImageWidth), Integer.toString(mBagImageHeight));
        fullImageUrl = fullImageUrl.replaceAll(" ", "+");
        return fullImageUrl;
    }

    //region Add to bag handler
    private class AddToBagHandler extends ReducedAnimationListener {
        /**
         * Add chain: add() plays overlay-in, then image-in, then the spinner while AdderTask or
         * mAdderNTX runs. onServerRequestComplete then plays image-out, which raises the count and
         * animates the badge. After that, quick order shows the confirmation panel, and every
         * other case plays everything-out, which clears the overlay, tracks in transactional mode
         * and opens the bag if mGoToBag is set.
         */
        private boolean mGoToBag = false;
        private final Animation mOverlayInAnimation;
        private final Animation mEverythingOutAnimation;
        private final Animation mImageInAnimation;
        private final Animation mImageOutAnimation;
        private final Animation mBagIndicatorInAnimation;
        private final Animation mBagIndicatorUpdateAnimation;
        private final Animation mConfirmationInAnimation;
        private final Animation mConfirmationOutAnimation;
        private final View mBackground;
        private final AspectLockedImageView mImage;
        /**
         * Filled from the parser by AdderTask after a successful add and passed to track() when
         * the overlay closes.
         */
        private boolean mCartStarter;
        private String mWebShopOrigin;
        private String mStartShopOrigin;
        private String mOriginalItemPrice;
        private String mQuantity;
        private String mItemPrice;
        private final View mConfirmation;
        /**
         * Written on a background thread by AdderTask or mAdderNTX and shown on the UI thread, in
         * the overlay and in the confirmation image.
         */
        private Bitmap mImageBitmap;
        private final Button mViewBagButton;
        private final Button mOkButton;
        private final AspectLockedImageView mConfirmationImage;
        private final AnimationDrawable mSpinner;
        private final Button mFindAnotherButton;
        /**
         * Parsed from a string resource and used to lock both images' heights to their widths.
         */
        private float mAspectRatio;

        public AddToBagHandler(View v) {
            Context ctx = mContext;
            mOverlayInAnimation = AnimationUtils.loadAnimation(ctx, R.anim.shop_item_details_overlay_in);
            mOverlayInAnimation.setAnimationListener(this);

            mEverythingOutAnimation = AnimationUtils.loadAnimation(ctx, R.anim.shop_item_details_overlay_out);
            mEverythingOutAnimation.setAnimationListener(this);

            mImageInAnimation = AnimationUtils.loadAnimation(ctx, R.anim.shop_item_details_add_to_bag_image_in);
            mImageInAnimation.setAnimationListener(this);

            mImageOutAnimation = AnimationUtils.loadAnimation(ctx, R.anim.shop_item_details_add_to_bag_image_out);
            mImageOutAnimation.setAnimationListener(this);

            mBagIndicatorInAnimation = AnimationUtils.loadAnimation(ctx, R.anim.shop_item_details_add_to_bag_indicator_in);
            mBagIndicatorInAnimation.setAnimationListener(this);

            mBagIndicatorUpdateAnimation = AnimationUtils.loadAnimation(ctx, R.anim.shop_item_details_add_to_bag_indicator_update);
            mBagIndicatorUpdateAnimation.setAnimationListener(this);

            // Has no listener, so nothing follows once the confirmation appears; its buttons drive
            // the next step.
            mConfirmationInAnimation = AnimationUtils.loadAnimation(ctx, R.anim.shop_item_details_add_to_bag_confirmation_in);

            mConfirmationOutAnimation = AnimationUtils.loadAnimation(ctx, R.anim.shop_item_details_add_to_bag_confirmation_out);
            mConfirmationOutAnimation.setAnimationListener(this);

            mBackground = v.findViewById(R.id.store_viewer_layout_add_to_bag_background);
            mImage = (AspectLockedImageView) v.findViewById(R.id.store_viewer_imageview_add_to_bag_image);
            mAspectRatio = Float.parseFloat(getContext().getResources().getString(R.string.product_image_aspect_ratio));
            mImage.lockAspectRatio(AspectLockedImageView.DimensionToChange.VERTICAL, mAspectRatio);

            mConfirmation = v.findViewById(R.id.store_viewer_layout_add_to_bag_confirmation);

            // In non-transactional mode the confirmation text and the view-bag label use the
            // wishlist texts.
            if(!LocalizationFramework.isTransactional(ctx)) {
                TextView text = (TextView) v.findViewById(R.id.store_viewer_textview_add_to_bag_confirmation_text);
                text.setText(Texts.get(ctx, "bag.item.added.text.nt"));

                Button viewBag = (Button) v.findViewById(R.id.store_viewer_button_add_to_bag_confirmation_view_bag);
                viewBag.setText(Texts.get(ctx, "bag.item.added.view.bag.nt"));
            }
            mViewBagButton = (Button) v.findViewById(R.id.store_viewer_button_add_to_bag_confirmation_view_bag);
            mOkButton = (Button) v.findViewById(R.id.store_viewer_button_add_to_bag_confirmation_ok);
            mConfirmationImage = (AspectLockedImageView) v.findViewById(R.id.store_viewer_imageview_add_to_bag_confirmation_image);
            mConfirmationImage.lockAspectRatio(AspectLockedImageView.DimensionToChange.VERTICAL, mAspectRatio);
            mSpinner = (AnimationDrawable) getResources().getDrawable(R.drawable.general_spinner);
            mFindAnotherButton = (Button) v.findViewById(R.id.store_viewer_button_add_to_bag_confirmation_find_another);

            // Marks the bag as the destination and closes the overlay; navigation happens when
            // everything-out ends.
            mViewBagButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mGoToBag = true;
                    mBackground.startAnimation(mEverythingOutAnimation);
                }
            });

            mOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });

            mFindAnotherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishes this fragment with RESULT_OK through the hosting MainActivity.
                    MainActivity activity = (MainActivity) ProductViewerFragment.this.getActivity();
                    activity.finishFragment(Activity.RESULT_OK);
                }
            });
        }

        public void add() {
            // Clears the previous bitmap so a failed image load shows nothing old. With 9 items,
            // the badge gets " 9" before the count becomes 10.
            mViewHandler.hideAllExceptPersistent();
            mImageBitmap = null;

            if (mItemsInBag == 9 && mBagIndicator != null) {
                mBagIndicator.setText(" 9");
                //No animation here.
                mBagIndicator.requestLayout();
            }

            mBackground.setVisibility(View.VISIBLE);
            mBackground.setClickable(true);
            mBackground.startAnimation(mOverlayInAnimation);
        }

        public void hide() {
            // The confirmation buttons are disabled at once, so a second tap cannot start another
            // close. A visible confirmation fades out first, and its end starts everything-out.
            mViewBagButton.setClickable(false);
            mOkButton.setClickable(false);
            mFindAnotherButton.setClickable(false);
            if (mConfirmation.getVisibility() == View.VISIBLE) {
                mConfirmation.startAnimation(mConfirmationOutAnimation);
            } else {
                mBackground.startAnimation(mEverythingOutAnimation);
            }
        }

        private void onServerRequestComplete() {
            // Called from background threads, so the image-out animation is started on the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mImage.startAnimation(mImageOutAnimation);
                }
            });
        }

        private void track() {
            // Sends null for UGC when the property is off. Otherwise it sends the last known flag,
            // along with the values AdderTask stored and the current bag count.
            if (!HMProperties.getBooleanProperty(getContext(), getContext().getString(R.string.pdp_ugc_enabled))) {
                mProductHasUgc = null;
            }
            TrackableBagEntries trackableBagEntry = TrackableBagEntriesFactory.getInstance().buildBagEntry(mContext,
                    getProduct(), mCartStarter, mWebShopOrigin, mStartShopOrigin, mOriginalItemPrice, mQuantity, mItemPrice,
                    mCategoryId, mCampaignLinkSource, mProductHasUgc);

            Shop5Component shop5Component = new Shop5Component(trackableBagEntry);

            TealiumUtil.trackEvent(new AddToBagEvent.Builder()
                    .setShop5Component(shop5Component)
                    .setOrigin(AddToBagEvent.AddToBagOrigin.Pdp)
                    .setCartCount(BagManager.getNumProductsInBag(mContext))
                    .create());
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Animation ends arriving after the fragment stopped are ignored, which also stops the
            // chain.
            if (!isFragmentStillActive()) {
                DebugUtils.log("Fragment not active when onAnimationEnd was called, returning.");
                return;
            }

            if (animation == mOverlayInAnimation) {
                mImage.startAnimation(mImageInAnimation);
                mImage.setVisibility(View.VISIBLE);
            } else if (animation == mImageInAnimation) {
                //Start the spinner and the cart request.

                mImage.setImageDrawable(mSpinner);
                // The spinner is stopped before it is started, so the frame animation runs again
                // even if it was left running.
                mSpinner.stop();
                mSpinner.start();
                if (sTransactional) {
                    if (getProduct() != null) {
                        // The product and the fragment arguments go to the task as its two
                        // parameters.
                        executeHMTask(new AdderTask(), getProduct(), getArguments());
                    } else {
                        DebugUtils.log("Product is null, not adding it to the bag after all.");
                    }
                } else {
                    // Wishlist mode writes on a plain thread instead of an HM task.
                    new Thread(mAdderNTX).start();
                }
            } else if (animation == mImageOutAnimation) {
                // The count rises only after a successful add, because the failure paths call
                // hide() instead of onServerRequestComplete. Example: going from 99 to 100 shows
                // the more-than-ninety-nine string; the first item plays the in animation and
                // makes the badge visible, and later items play the update animation.
                mItemsInBag++;
                mImage.setAnimation(null);
                mImage.setVisibility(View.INVISIBLE);
                if (mBagIndicator != null) {
                    if (mItemsInBag < 100) {
                        mBagIndicator.setText(Integer.toString(mItemsInBag));
                    } else {
                        mBagIndicator.setText(R.string.bag_indicator_more_than_ninetynine);
                    }
                    refreshNavigationBagBadge(mItemsInBag);
                    if (mItemsInBag == 1) {
                        mBagIndicator.startAnimation(mBagIndicatorInAnimation);
                        mBagIndicator.setVisibility(View.VISIBLE);
                    } else {
                        mBagIndicator.startAnimation(mBagIndicatorUpdateAnimation);
                    }
                }
            } else if (animation == mBagIndicatorUpdateAnimation || animation == mBagIndicatorInAnimation) {
                // When the badge animation ends, quick order shows the confirmation with the
                // loaded bitmap and clickable buttons; any other case closes the overlay.
                if (mStartedFromQuickOrder) {
                    mConfirmationImage.setImageBitmap(mImageBitmap);
                    mConfirmation.startAnimation(mConfirmationInAnimation);
                    mConfirmation.setVisibility(View.VISIBLE);
                    mViewBagButton.setClickable(true);
                    mOkButton.setClickable(true);
                    mFindAnotherButton.setClickable(true);
                } else {
                    mBackground.startAnimation(mEverythingOutAnimation);
                }
            } else if (animation == mConfirmationOutAnimation) {
                mConfirmation.setVisibility(View.INVISIBLE);
                mBackground.startAnimation(mEverythingOutAnimation);
            } else if (animation == mEverythingOutAnimation) {
                // Resets the overlay for the next add. track() runs here, once the overlay has
                // fully closed.
                mBackground.setClickable(false);
                mBackground.setVisibility(View.INVISIBLE);
                mBackground.clearAnimation();
                mImage.setVisibility(View.INVISIBLE);
                mConfirmation.setVisibility(View.INVISIBLE);
                mImage.setImageDrawable(null);
                if (sTransactional) {
                    track();
                }
                if (mGoToBag) {
                    mGoToBag = false;
                    Router.gotoLink(getString(R.string.router_link_bag), mContext);
                }
            }
        }

        private final Runnable mAdderNTX = new Runnable() {
            @Override
            public void run() {
                // Adds the product to the wishlist, then loads the STILL_LIFE_FRONT image or else
                // the first image from its raw skeleton URL. An image failure is only logged, and
                // the chain continues either way.
                WishlistManager.addItem(mContext, getProduct());

                Product product = getProduct();
                Product.ProductImage image = product.getProductImage("STILL_LIFE_FRONT");
                if (image == null && product.getProductImages().length > 0) {
                    image = product.getProductImages()[0];
                }

                if (image != null) {
                    try {
                        String url = image.imageUrlSkeleton;
                        mImageBitmap = ImageLoader.getInstance(mContext).load(url).get();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mImage.setImageBitmap(mImageBitmap);
                            }
                        });
                    } catch (IOException e) {
                        DebugUtils.warn("Failed to load product image in PDP");
                    }
                }

                onServerRequestComplete();
            }
        };

        private class AdderTask extends HMFragment.HMTask {
            /**
             * Carries the chosen UI action, the raw request status and the parser from the
             * background to onPostExecute.
             */
            private class Result {
                int action;
                int result;
                AddToBagParser parser;
            }

            /**
             * UI actions chosen in doInBackground; -1 means no action, leaving only the warning
             * check.
             */
            private final int SET_IMAGE = 0;
            private final int SHOW_SMART_ERROR = 1;
            private final int SHOW_NO_CONNECTION = 2;

            @Override
            protected Object doInBackground(Object... params) {
                int action = -1;
                Product product = (Product)params[0];
                Bundle arguments = (Bundle)params[1];
                // Missing product, size or arguments cancel the task and return null without
                // sending a request.
                if (product == null || product.getSize() == null || arguments == null) {
                    cancel(false);
                    return null;
                }

                // gets the shop_origin to send as request information
                String webShopOrigin = arguments.getString(EXTRA_WEB_SHOP_ORIGIN);
                if (webShopOrigin == null) {
                    webShopOrigin = WEB_SHOP_ORIGIN_STORE;
                }

                // The campaignId parameter is added only when both a campaign link source and a
                // category id exist.
                String campaignId = "";
                mCategoryId = arguments.getString(EXTRA_CATEGORY_ID);
                if (mCampaignLinkSource != null && mCategoryId != null) {
                    campaignId = "&campaignId=" + mCategoryId; // Telium add category ID into request item
                }

                WebService.Service service;
                // The catalogue origin uses the quick-order add service; every other origin uses
                // the standard one.
                if (WEB_SHOP_ORIGIN_CATALOGUE.equals(webShopOrigin)) {
                    service = WebService.Service.SHOPPING_BAG_ADD_ARTICLE_QUICKORDER;
                } else {
                    service = WebService.Service.SHOPPING_BAG_ADD_ARTICLE;
                }

                String bagId = BagManager.getBagIdParameter(mContext);

                // The post body comes from two format strings: the size's activity article number,
                // size code, origin, an optional "&" plus bag id, and the campaign part, followed
                // by "true" or "false" for whether UGC was shown.
                String message = getString(R.string.add_to_bag_content, product.getSize().activityArticleNumber,
                        product.getSize().code, webShopOrigin, bagId != null ? "&" + bagId : "", campaignId)
                        + getString(R.string.add_to_bag_parameter_ugc_shown, Boolean.toString(Boolean.TRUE.equals(mProductHasUgc)));

                AddToBagParser parser = new AddToBagParser();

                HmRequest request = new HmRequest.Builder(mContext).post(message).service(service).parser(parser).create();
                // Runs synchronously on this background thread.
                int requestResult = request.execute().getStatus();

                // OK and warning both reached the server. A warning is also shown after the result.
                // A failure means no connection, and any other status shows nothing.
                if (requestResult == HmRequest.STATUS_OK || requestResult == HmRequest.STATUS_WARNING) {
                    // A parser error wins over an OK or warning status and leads to the smart
                    // error dialog.
                    if (parser.getError() != null) {
                        action = SHOW_SMART_ERROR;
                    } else {
                        // Successful add to bag!
                        action = SET_IMAGE;
                        // Stores the bag totals and bag id, keeps the tracking values and saves
                        // the spotlight message before loading the confirmation image.
                        BagManager.setBagTotalNumber(parser.getTotalNumberOfItemsInBag());
                        BagManager.setBagId(mContext, parser.getShoppingBagId());
                        mCartStarter = parser.getIsCartStarter();
                        mWebShopOrigin = parser.getWebShopOrigin();
                        mStartShopOrigin = parser.getStartShopOrigin();
                        mOriginalItemPrice = parser.getOldItemPrice();
                        mQuantity = parser.getQuantity();
                        mItemPrice = parser.getItemPrice();

                        // save spotlight message
                        DebugUtils.log(String.format("HMCOM-29724: message from %s: %s", service, parser.getSpotlightOfferMessage()));
                        SpotlightMessageUtils.getInstance().setBagSpotlightMessage(mContext, parser.getSpotlightOfferMessage());

                        // Prefers the STILL_LIFE_FRONT image and otherwise takes the first product
                        // image; unlike the wishlist path, the URL gets the bag size tag.
                        Product.ProductImage image = getProduct().getProductImage("STILL_LIFE_FRONT");
                        String url = null;
                        if (image != null) {
                            url = image.imageUrlSkeleton;
                        } else if (getProduct().getProductImages().length > 0) {
                            url = getProduct().getProductImages()[0].imageUrlSkeleton;
                        }

                        if (url == null) {
                            // Having no image is ok.
                            mImageBitmap = null;
                        } else {
                            try {
                                mImageBitmap = ImageLoader.getInstance(mContext).load(createBagImageUrl(url)).get();
                            } catch (IOException e) {
                                DebugUtils.warn("Failed to load product image", e);
                            }
                        }

                        // Image-out starts from here while the task is still running;
                        // onPostExecute then puts the bitmap into mImage.
                        onServerRequestComplete();
                    }
                } else if (requestResult == HmRequest.STATUS_FAIL) {
                    // Any status other than OK, warning or fail leaves the action at -1.
                    action = SHOW_NO_CONNECTION;
                }

                // A result is returned for every status that reaches this point, so onPostExecute
                // always has something to read.
                AddToBagHandler.AdderTask.Result result = new AddToBagHandler.AdderTask.Result();
                result.action = action;
                result.result = requestResult;
                result.parser = parser;
                return result;
            }

            @Override
            protected void onPostExecute(Object result) {
                AddToBagHandler.AdderTask.Result finalResult = (AddToBagHandler.AdderTask.Result)result;
                // Both error actions close the overlay through hide() and show their dialog only
                // if no finishing dialog is already up.
                switch (finalResult.action) {
                case SET_IMAGE:
                    mImage.setImageBitmap(mImageBitmap);
                    break;
                case SHOW_SMART_ERROR:
                    hide();
                    if (!mShowingFinishOnDismissErrorDialog) {
                        ErrorDialog.showSmartErrorDialog(getActivity(), finalResult.parser.getError(), false);
                    }
                    break;
                case SHOW_NO_CONNECTION:
                    hide();
                    if (!mShowingFinishOnDismissErrorDialog) {
                        ErrorDialog.showNoConnectionToServerPopup(getActivity());
                    }
                    break;
                default:
                    break;
                }
                // A warning status also shows the warning dialog, whichever action ran, unless a
                // finishing dialog is already showing.
                if ((finalResult.result == HmRequest.STATUS_WARNING) &&
                        !mShowingFinishOnDismissErrorDialog) { // hide message if already showing an error
                    ErrorDialog.showErrorDialog(getActivity(), HMWarning.getMessage(mContext),
                            HMWarning.getMessage(mContext), null);
                }
                super.onPostExecute(result);
            }
        }
    }
    //endregion

    //region Setup transactional
    protected static void setTransactional(boolean transactional) {
        // Static, so it sets the shop mode for every instance of this fragment.
        sTransactional = transactional;
    }
    //endregion

    //region Related products listener
    private void openPraDrawer() {
        // Resets the counters, so a stray callback after opening starts from zero with the flag
        // cleared.
        mPraPartsLoaded.set(0);
        mPraAreaShouldBeShown.set(false);
        hidePRA1LoadingSpinner();
        mPRA1Drawer.openDrawer();
        mPRA1Button.setClickable(true);
    }

    @Override
    public void onRelatedProductsLoaded(final Map<PraCategory, RelatedProductAdapter> adapterMap, final Map<PraCategory, String> titlemap) {
        // Returns early if the fragment is no longer active, before anything touches the nulled
        // views.
        if (!isFragmentStillActive()) {
            DebugUtils.log("Fragment not active when onRelatedProductsLoaded was called, returning.");
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Content counts only if loading was not cancelled and the map is non-empty; PRA1
                // fills the related-products slider and PRA9 fills the style-with slider. The
                // counter rises whether or not there was content.
                if (!mRelatedProductController.isCancelled() && (adapterMap != null) && !adapterMap.isEmpty()) {
                    mPraAreaShouldBeShown.set(true);
                    if (mPRA1Drawer instanceof ClickableDualHorizontalSlidersDrawer) {
                        ((ClickableDualHorizontalSlidersDrawer) mPRA1Drawer).setRelatedProductAdapter(adapterMap.get(PraCategory.PRA1));
                        ((ClickableDualHorizontalSlidersDrawer) mPRA1Drawer).setRelatedProductTitle(titlemap.get(PraCategory.PRA1));
                        ((ClickableDualHorizontalSlidersDrawer) mPRA1Drawer).setStyleWithAdapter(adapterMap.get(PraCategory.PRA9));
                        ((ClickableDualHorizontalSlidersDrawer) mPRA1Drawer).setStyleWithTitle(titlemap.get(PraCategory.PRA9));
                    }
                }
                if (mPraPartsLoaded.incrementAndGet() == mNrOfPraPartsToBeLoaded && mPraAreaShouldBeShown.get()) {
                    openPraDrawer();
                }
            }
        });
    }

    @Override
    public void onRelatedProductsEmpty(final String metricsMessage, final String userMessage) {
        if (!isFragmentStillActive()) {
            DebugUtils.log("Fragment not active when onRelatedProductsEmpty was called, returning.");
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hidePRA1LoadingSpinner();
                mPRA1ButtonPressedState.setPressed(false);
                mPRA1Button.setClickable(true);

                if (mRelatedProductController.isCancelled()) {
                    return;
                }

                showMessageToast(metricsMessage, userMessage);
            }
        });
    }

    @Override
    public void onRelatedProductError(final String metricsMessage, final String userMessage) {
        if (!isFragmentStillActive()) {
            DebugUtils.log("Fragment not active when onRelatedProductError was called, returning.");
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hidePRA1LoadingSpinner();
                mPRA1ButtonPressedState.setPressed(false);
                mPRA1Button.setClickable(true);

                if (mRelatedProductController.isCancelled()) {
                    return;
                }

                if (!mShowingFinishOnDismissErrorDialog) {
                    ErrorDialog.showErrorDialog(getActivity(), metricsMessage, userMessage, null);
                }
            }
        });
    }

    //endregion

    @Override
    public void onRelatedProductsMediaModelList(final PdpUgcViewPagerAdapter pdpUgcViewPagerAdapter, final List<PostsModel> mediaModelList) {
        // UGC counts as content only when loading was not cancelled, an adapter exists and the
        // media list is non-empty. That also marks the product as having UGC for the add request
        // and tracking.
        if (!isFragmentStillActive()) {
            DebugUtils.log("Fragment not active when onRelatedProductsLoaded was called, returning.");
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any other outcome clears the UGC slider. Either way the counter rises, so the
                // drawer can open once both parts have reported.
                if (!mRelatedProductController.isCancelled() && (pdpUgcViewPagerAdapter != null) && !mediaModelList.isEmpty()) {
                    mPraAreaShouldBeShown.set(true);
                    if (mPRA1Drawer instanceof ClickableDualHorizontalSlidersDrawer) {
                        mProductHasUgc = true;
                        ((ClickableDualHorizontalSlidersDrawer) mPRA1Drawer).setUgcAdapter(pdpUgcViewPagerAdapter, mediaModelList);
                    }
                } else {
                    ((ClickableDualHorizontalSlidersDrawer) mPRA1Drawer).setUgcAdapter(null, null);
                }
                if (mPraPartsLoaded.incrementAndGet() == mNrOfPraPartsToBeLoaded && mPraAreaShouldBeShown.get()) {
                    openPraDrawer();
                }
            }
        });
    }
}
