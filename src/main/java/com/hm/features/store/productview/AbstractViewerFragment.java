/*
 * Runs a swipeable product detail screen: a slider of product pages, a bottom bar with colour,
 * size and alternative-image selectors, a details overlay, a fullscreen mode, availability and
 * safety-warning banners, and metrics tracking. onCreate reads saved state and shared settings.
 * initUI then wires the inflated layout and needs mAdapter to be assigned first. showBars and
 * hideBars are left abstract. Whenever the slider reports a new current view, currentViewChanged
 * resets per-product state, and updateExtraData either fills the bar at once or subscribes until
 * the product's extra info arrives. Bubbles, toasts and banners are registered with a ViewHandler
 * and handled by id. Touch listeners, timers and background loaders share the fragment's fields,
 * post view work through runOnUiThread, and check isFragmentStillActive or their own cancel flags
 * before touching views.
 */
package com.hm.features.store.productview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.hm.R;
import com.hm.app.HMError;
import com.hm.app.HMFragment;
import com.hm.app.HMProperties;
import com.hm.app.HMWarning;
import com.hm.features.favorites.FavoritesHelper;
import com.hm.features.store.bag.BagProductViewerFragment;
import com.hm.features.store.products.Product;
import com.hm.features.storelocator.util.TopAreaAnimationHandler;
import com.hm.images.ImageLoader;
import com.hm.metrics.telium.Tealium;
import com.hm.metrics.telium.TealiumErrorUtil;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.components.ProductComponent;
import com.hm.metrics.telium.components.VirtualCategory;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.events.findInStore.FindInStoreTrackingHelper;
import com.hm.metrics.telium.trackables.pageviews.ProductDetailPageView;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.navigation.Router;
import com.hm.preview.PreviewUtils;
import com.hm.serverlog.ServerLogger;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.FewProductsUtil;
import com.hm.utils.LegalUtil;
import com.hm.utils.LocalizationFramework;
import com.hm.utils.ReducedAnimationListener;
import com.hm.utils.ViewHandler;
import com.hm.utils.WebviewURLBuilder;
import com.hm.utils.dialogs.ErrorDialog;
import com.hm.widget.PageHeaderTextView;
import com.hm.widget.slider.AdapterSlider;
import com.hm.widget.slider.SliderListener;
import com.hm.widget.slider.SliderTapListener;
import com.hm.widget.slider.ZoomableSlider;
import com.hm.widget.smoothscroll.SmoothHorizontalScrollView;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Abstract product viewer that acts as the slider's current-view, slide and tap listener. The
 * slider itself, the adapter and the bar visibility come from the subclass through initUI,
 * mAdapter, showBars and hideBars.
 */
@SuppressLint({"ClickableViewAccessibility", "InflateParams"})
public abstract class AbstractViewerFragment extends HMFragment implements TealiumPage,
        AdapterSlider.CurrentViewChangedListener, SliderListener, SliderTapListener
{
    // Argument key for the slider position to open at. initUI reads it only when no position was
    // saved, and uses 0 when the key is absent.
    public static final String EXTRA_POSITION_IN_DATA =
            "com.hm.features.store.productview.abstractproductvieweractivity.extra_extra_position";

    // Argument key for a campaign id. trackPageView adds it to the page view only when it is
    // non-empty.
    public static final String EXTRA_PRODUCT_CAMPAIGN_ID = "extra_product_campaign_id";

    // Argument key for a Serializable that trackPageView uses only when it is a VirtualCategory.
    // Any other value, or a missing key, is tracked as null.
    public static final String EXTRA_METRICS_VIRTUAL_CATEGORY = "virtual_category";

    // Alpha on the platform's 0 to 255 scale, so about half opacity, given to the article button
    // images when they are disabled for good.
    private static final int DISABLED_BUTTONS_TRANSPARENCY = 128;

    // Priority handed to the view handler for a visual marker view. The other *_VIEW_PRIORITY
    // constants below are passed the same way for their banners.
    protected static final int VISUAL_MARKER_VIEW_PRIORITY = 0;

    // Passed with mViewIdAvailability to showViewPersistently or setPersistentView in
    // updateAvailability.
    private static final int AVAILABILITY_VIEW_PRIORITY = 15;

    // Passed with mViewIdWarnings when updateWarnings shows or registers the warnings banner.
    private static final int WARNINGS_VIEW_PRIORITY = 5;

    // Passed with mViewIdUnavailableInfo when checkArticleSizeCombo shows or registers the
    // unavailable-info banner.
    private static final int UNAVAILABILITY_VIEW_PRIORITY = 10;

    // Handed to setNumberOfViewsLoaded in initUI.
    private static final int NBR_OF_VIEWS_IN_SLIDER = 5;

    // Delay in milliseconds for Timer.schedule in showMessageToast, so a toast hides itself after
    // six seconds unless another one replaces it first.
    private static final int ARTICLE_AND_SIZE_POPUP_DURATION = 6000;

    // Bundle key for the slider position written in onSaveInstanceState and read back in onCreate.
    private static final String SAVED_SLIDER_POSITION = "savedSliderPosition";

    // Bundle key for the product image index. It is written only when the product has its extra
    // info and the fragment is not being removed.
    private static final String SAVED_IMAGE_INDEX = "savedImageIndex";

    // Image type passed to changePicture after a colour change, so the new colour opens on this
    // picture instead of the product's primary image type.
    private static final String CHANGE_COLOR_DEFAULT_IMAGE_TYPE = "STILL_LIFE_FRONT";

    // Static, so it is shared by every instance. onCreate sets it from LocalizationFramework, and
    // the selectors, availability, warnings and SizeGuideTouchListener read it to choose between
    // the transactional behaviour and the Ntx behaviour.
    protected static boolean sTransactional;

    // Values of mFullscreenMode. MODE_FULLSCREEN is set as soon as fullscreen starts and again
    // when the fade-out ends.
    protected static final int MODE_NORMAL = 0;

    protected static final int MODE_FULLSCREEN = 1;

    // Size labels longer than this go to the long label in updateSizeButton. For example, "XL" (2
    // characters) uses the short label and "One size fits" (13 characters) uses the long one.
    protected static final int MAX_LARGE_SIZE_CHARS = 7;

    // A java.util.Timer runs all its tasks on one background thread, shared here by every
    // instance. This one only runs the task that hides the message toast.
    private static final Timer SIZE_UNAVAILABLE_TIMER = new Timer("SizeUnavailableTimer");

    // Runs the task that re-enables the bottom bar after an unconfirmed slider tap. Its task hands
    // the view work to runOnUiThread because Timer threads are not the UI thread.
    private static final Timer SLIDER_TAP_TIMER = new Timer("SliderTapTimer");

    // Fixed prefix that getPageId combines with the product code and name.
    private static final String PRODUCT_DETAIL_PAGE_ID = "Product Detail";

    // Application context taken in onCreate, not the activity. It is used for texts, resources,
    // animations, image loading and URL building.
    protected Context mContext;

    protected ZoomableSlider mSlider;

    // Milliseconds the bottom bar stays blocked after an unconfirmed tap. It is read from
    // resources in initUI.
    private int mSliderBlockingInputDuration;

    // Set when the slider fails to initialise. onResume then skips loading product data and
    // restoring the image index.
    private boolean mStartupFailed;

    private TextView mSizeGuideButton;

    // Non-null only after populateSizeSelector found a size guide URL. Showing and hiding the size
    // bubble then enables and disables the size guide button.
    private View.OnTouchListener mSizeGuideButtonListener;

    private TextView mFindInStoreButton;

    private SizeButtonListener mSizeButtonListener;

    // One button per entry of product.getSizes(), in the same order. It is built lazily in
    // populateSizeSelector and stays null until the size bubble is first filled.
    private SizeButton[] mSizeButtons;

    private View mSizeButtonLabelLayout;

    private View mSizeButtonLabelLongLayout;

    private TextView mSizeButtonLabel;

    private TextView mSizeButtonLabelLong;

    private View mSizeButton;

    private View mArticleButton;

    // One button per article of the current product, with the index matching getArticles(). It is
    // filled by populateArticleSelector.
    private ArticleButton[] mArticleButtons;

    private ArticleButtonListener mArticleButtonListener;

    private ViewSwitcher mArticleSwatch;

    // One button per product image. It stays null until populateImageSelector runs, and
    // changePicture checks for that.
    private ImageSelectorButton[] mAlternativeImageButtons;

    protected View mAlternativeImageButton;

    private ViewSwitcher mAlternativeImagesThumbSwitcher;

    private SmoothHorizontalScrollView mAlternativeImagesScrollView;

    private AlternativeImageListener mAlternativeImagesListener;

    private ImageView mSizeButtonPressedState;

    private ImageView mArticleButtonPressedState;

    private ImageView mAlternativeImagesButtonPressedState;

    private View mMessageViewer;

    private ViewGroup mWarningsContainer;

    private ViewGroup mWarningsOuterContainer;

    private TextView mUnavailabilityView;

    // Castor id of the current article, or of the product when the article has none. setExtraData
    // sets it, and it is shown in the details and sent with find in store.
    private String mCastorId;

    // Pending task that hides the message toast. It is cancelled when a new toast replaces the old
    // one and when the view is destroyed.
    private TimerTask mSizeUnavailableInfoHider;

    private View mDetailsShowButton;

    private View mDetailsHideButton;

    private View mTopBar;

    private View mBottomBar;

    private PageHeaderTextView mDescription;

    private TextView mCounterCurrent;

    private TextView mCounterTotal;

    protected Animation mOverlayInAnim;

    protected Animation mOverlayOutAnim;

    protected Animation mFadeInFromFullscreenAnimation;

    protected Animation mFadeOutForFullscreenAnimation;

    protected Animation mFullScreenButtonsFadeIn;

    protected Animation mFullScreenButtonsFadeOut;

    protected Animation mArticleButtonBgFadeIn;

    protected Animation mArticleButtonBgFadeOut;

    protected Animation mUnavailableFadeIn;

    protected Animation mUnavailableFadeOut;

    protected Animation mThumbFadeIn;

    protected Animation mThumbFadeOut;

    protected ViewHandler mViewHandler;

    // View handler ids of the popups and banners. They are 0 until initUI replaces them with the
    // values returned by addView.
    private int mViewIdArticleSelector;

    private int mViewIdSizeSelector;

    private int mViewIdImageSelector;

    private int mViewIdMessageToast;

    private int mViewIdWarnings;

    private int mViewIdUnavailableInfo;

    private View mDetails;

    // Pixel size used for both width and height in swatch image URLs. It is read from resources in
    // onCreate.
    private int mSwatchImageSize;

    protected AbstractProductViewerAdapter mAdapter;

    private ArticleButtonLoader mArticleButtonLoader;

    private ThumbButtonLoader mThumbButtonLoader;

    // Exactly the views that disableClickableViews found clickable and turned off, so
    // enableClickableViews turns back on only those and not views that were already disabled.
    protected ArrayList<View> mBlockedViews;

    // True while the details overlay is open. handleBack checks it before anything else.
    private boolean mShowingDetails;

    // -1 until a view is registered for the visual marker. initUI resets it each time.
    protected int mViewIdVisualMarker;

    // Index of the selected size in mSizeButtons and in the current article's sizes, or -1 when no
    // size is chosen. It is reset on every page change.
    protected int mCurrentSizeButton;

    // Size index selected before the last size tap. It is only ever assigned from a non-negative
    // mCurrentSizeButton, and revertSizeChange reads it.
    private int mOldSizeIndex;

    private int mNewSizeIndex;

    // Indices kept across one touch gesture of the article listener. revertArticleChange uses them
    // to undo a colour change.
    private int mNewArticleIndex;

    private int mOldArticleIndex;

    private int mNewAltImageIndex;

    private int mCurrentAltImageButton;

    // Lazy population flags for the three bubbles. Whatever changes the product, article or size
    // clears the relevant flag, so the bubble is rebuilt the next time it opens.
    private boolean mArticleSelectorPopulated;

    private boolean mSizeSelectorPopulated;

    private boolean mImageSelectorPopulated;

    // True while the thumbnail switcher shows a placeholder. ThumbButtonLoader flips back to a
    // placeholder only when this is false.
    private boolean mThumbHidden;

    // Once true, every later error path skips its dialog, so at most one of the finishing error
    // dialogs appears.
    protected boolean mShowingFinishOnDismissErrorDialog;

    // MODE_NORMAL or MODE_FULLSCREEN. Header text and button enabling are deferred while it is
    // MODE_FULLSCREEN.
    protected int mFullscreenMode;

    // True in transactional mode when the product has zero or one size. The size button then shows
    // a one-size toast instead of the bubble, unless find in store is turned on.
    protected boolean mSingleSize;

    // Layout id of whichever size label updateSizeButton made visible. populateSizeSelectorNtx
    // copies the text from the matching label.
    protected int mCurrentSizeButtonLayoutId;

    // Slider position to restore, or -1 when there is none. onPause updates it and
    // onSaveInstanceState writes it.
    private int mSavedPosition;

    // Image index to reapply on the next successful resume. It goes back to -1 once it has been
    // used.
    private int mSavedImageIndex;

    // When true, availability and warnings are only registered as persistent views instead of
    // being shown at once.
    protected boolean mPreventPersistentViews;

    protected boolean mFragmentViewIsCreated;

    protected AvailabilityTextView mAvailabilityTextView;

    protected ViewGroup mAvailabilityViewGroup;

    // When false, the article and size listeners swallow touches on buttons marked unavailable, so
    // those choices can't be made.
    private boolean mCanSelectUnavailableColorOrSize;

    // Written on the UI thread and read by the image selector thread, which stops posting images
    // once it is true.
    private boolean mAbortImageSelectorPopulation;

    // Product whose extra-info subscription is live. Both updateExtraData and onDestroyView
    // unsubscribe it.
    private Product mProductThatWeAreWatingToLoad;

    protected int mViewIdAvailability;

    // Keeps the bottom bar visible through fullscreen. keepBottomBarInFullscreen sets it, and
    // leaving fullscreen or hiding the details clears it.
    private boolean mKeepBottomBar;

    // When true, updateAvailability leaves the availability banner in place even when there is no
    // text to show.
    private boolean mKeepAvailability;

    // Set when the header or the counter changed during fullscreen. showAfterFullscreen then
    // applies mProductName, mProductShortDescription and the counter.
    private boolean mDirtyHeader;

    private String mProductName;

    private String mProductShortDescription;

    private FindInStoreTrackingHelper mTrackingHelper;

    // Set when find in store is opened, so the next onResume reopens the size bubble and then
    // clears it.
    private boolean mShowSizeSelector;

    private ImageView mFavoriteButton;

    private View mFavoriteProgress;

    private FavoritesHelper mFavoritesHelper;

    // Hides and shows the activity toolbar around fullscreen. handleBack asks it whether it is
    // still animating.
    protected TopAreaAnimationHandler mToolbarAnimationHandler;

    // Sets the sentinel defaults: -1 means no size, no saved position and no saved image index.
    // The thumbnail starts out as hidden.
    public AbstractViewerFragment()
    {
        mCurrentSizeButton = -1;
        mFullscreenMode = MODE_NORMAL;
        mPreventPersistentViews = false;
        mFragmentViewIsCreated = false;
        mCurrentAltImageButton = 0;
        mShowingDetails = false;
        mThumbHidden = true;
        mSavedImageIndex = -1;
        mCanSelectUnavailableColorOrSize = true;
        mAbortImageSelectorPopulation = false;
        mSavedPosition = -1;
        mKeepBottomBar = false;
        mKeepAvailability = false;
        mDirtyHeader = false;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        // Runs first so the fragment's arguments and activity are in place before the fields below
        // read them.
        super.onCreate(savedInstanceState);

        // Keeps the application context only, so the animations, loaders and texts below don't
        // hold on to the activity.
        mContext = getActivity().getApplicationContext();

        if (savedInstanceState != null)
        {
            mSavedPosition = savedInstanceState.getInt(SAVED_SLIDER_POSITION);
            // Bundle.getInt returns 0 for a missing key. When the image index was not saved, this
            // therefore reads 0, which onResume then applies to a product that has its extra info.
            mSavedImageIndex = savedInstanceState.getInt(SAVED_IMAGE_INDEX);
        }
        // The static flag is refreshed by every new instance, and all instances share it.
        sTransactional = LocalizationFramework.isTransactional(mContext);

        // Calls ImageLoader.getInstance once with the application context. The returned instance
        // is not kept here.
        ImageLoader.getInstance(mContext);
        // Must run before any swatch URL is built, because createSwatchImageUrl puts
        // mSwatchImageSize into the URL.
        setupImageSizes();
    }

    // Wires the inflated layout: the slider, bars, bubbles, banners and listeners. mAdapter must
    // already be assigned. Steps that use the view handler or animations come after those are
    // created, so keep this order when adding views.
    protected void initUI(final View root)
    {
        // A fresh handler per view creation. All ids below are replaced by the values its addView
        // returns.
        mViewHandler = new ViewHandler();
        mViewIdArticleSelector = 0;
        mViewIdSizeSelector = 0;
        mViewIdImageSelector = 0;
        mViewIdMessageToast = 0;
        mViewIdWarnings = 0;
        mViewIdUnavailableInfo = 0;
        mViewIdVisualMarker = -1;
        mCurrentSizeButton = -1;

        // Adapter failures share the single-dialog flag. A load error or server error finishes the
        // screen through its dialog, and only the first one shows.
        mAdapter.setGetViewErrorListener(new AbstractProductViewerAdapter.GetViewErrorListener()
        {
            @Override
            public void onProductViewerAdapterGetViewError(Throwable throwable)
            {
                if (!mShowingFinishOnDismissErrorDialog)
                {
                    mShowingFinishOnDismissErrorDialog = true;
                    ErrorDialog.showNoConnectionToServerPopupAndFinish(AbstractViewerFragment.this.getActivity());
                }
            }

            @Override
            public void onProductViewerAdapterServerError(HMError hmError)
            {
                handleServerError(hmError);
            }

            @Override
            public void onProductViewerAdapterServerWarning()
            {
                // A server warning shows a dialog without setting the flag, so a later error can
                // still show its finishing dialog.
                if (!mShowingFinishOnDismissErrorDialog)
                {
                    ErrorDialog.showErrorDialog(AbstractViewerFragment.this.getActivity(),
                            HMWarning.getMessage(mContext), HMWarning.getMessage(mContext), null);
                }
            }
        });

        // Chooses the start page. A saved position of 0 or more wins, otherwise the argument is
        // used, and 0 when the argument is missing. For example, a screen rotated while on page 4
        // reopens at 4 whatever the argument says. With no arguments and nothing saved, -1 is
        // passed on.
        int startSliderEntry = mSavedPosition;
        if ((mSavedPosition < 0) && (getArguments() != null))
        {
            startSliderEntry = getArguments().getInt(EXTRA_POSITION_IN_DATA, 0);
        }
        mSlider = (ZoomableSlider) root.findViewById(R.id.abstract_viewer_slider);
        mSlider.setAdapter(mAdapter);
        mSlider.setPosition(startSliderEntry);
        mSlider.setNumberOfViewsLoaded(NBR_OF_VIEWS_IN_SLIDER);
        // If init throws, the slider is uninitialised and mStartupFailed makes onResume skip
        // loading product data. Only one error dialog is shown.
        try
        {
            mSlider.init();
        }
        catch (Exception e)
        {
            if (!mShowingFinishOnDismissErrorDialog)
            {
                mShowingFinishOnDismissErrorDialog = true;
                ErrorDialog.showGeneralErrorDialog(AbstractViewerFragment.this.getActivity(), true);
            }
            mSlider.unInitialize();
            mStartupFailed = true;
        }

        mDetails = root.findViewById(R.id.abstract_viewer_details_overlay);
        mBottomBar = root.findViewById(R.id.abstract_viewer_layout_bottom_bar);
        // The bottom bar consumes touches only while it is clickable, so in fullscreen its touches
        // are not consumed and can reach the views behind it.
        mBottomBar.setOnTouchListener(new NonBlockingOnTouchListener());

        mTopBar = root.findViewById(R.id.abstract_viewer_layout_top_bar);
        mDescription = (PageHeaderTextView) root.findViewById(R.id.abstract_viewer_textview_description);
        mCounterCurrent = (TextView) root.findViewById(R.id.abstract_viewer_textview_page_number_current);
        mCounterTotal = (TextView) root.findViewById(R.id.abstract_viewer_textview_page_number_total);
        // The total is written once here. Only the current-page text is updated on later page
        // changes.
        mCounterTotal.setText(Integer.toString(mSlider.getNumberOfViews()));
        updateCounter();
        mSlider.setCurrentViewChangedListener(this);
        mSlider.addSliderListener(this);
        mSlider.addSliderTapListener(this);
        // Has to come before the swatch and thumbnail switchers are given their in and out
        // animations, both below and in setupAltImgButton. Otherwise they would get null
        // animations.
        createAnimations();

        mSizeButtonLabelLayout = root.findViewById(R.id.abstract_viewer_layout_size_selector_text);
        mSizeButtonLabelLongLayout = root.findViewById(R.id.abstract_viewer_layout_size_selector_text_long);
        mSizeButtonLabel = (TextView) root.findViewById(R.id.abstract_viewer_textview_selected_size);
        mSizeButtonLabelLong = (TextView) root.findViewById(R.id.abstract_viewer_textview_selected_size_long);
        mSizeButtonListener = new SizeButtonListener();
        mArticleButtonListener = new ArticleButtonListener();
        mAlternativeImagesListener = new AlternativeImageListener();

        mMessageViewer = root.findViewById(R.id.abstract_viewer_layout_toast);
        // The toast gets an id but no persistent priority, so hideAllExceptPersistent and page
        // slides can close it.
        mViewIdMessageToast = mViewHandler.addView(mMessageViewer);

        mWarningsOuterContainer = (ViewGroup) root.findViewById(
                R.id.abstract_viewer_viewgroup_warnings_outer_container);
        mWarningsContainer = (ViewGroup) root.findViewById(R.id.abstract_viewer_viewgroup_warnings);
        // The outer container is what gets registered, so the close button and all warning rows
        // show and hide together.
        mViewIdWarnings = mViewHandler.addView(mWarningsOuterContainer);

        mUnavailabilityView = (TextView) root.findViewById(R.id.abstract_viewer_textview_unavailable_info);
        mViewIdUnavailableInfo = mViewHandler.addView(
                root.findViewById(R.id.abstract_viewer_layout_unavailable_info));

        mArticleSwatch = (ViewSwitcher) root.findViewById(R.id.abstract_viewer_viewswitcher_article_button_bg);
        mArticleSwatch.setInAnimation(mArticleButtonBgFadeIn);
        mArticleSwatch.setOutAnimation(mArticleButtonBgFadeOut);

        // The setup helpers below register bubbles with mViewHandler and read mDetails and the
        // animations, so they must follow the lines above.
        setupWarningsCloseButton(mWarningsOuterContainer);
        setupDetailsButtons(root);
        setupArticleButton(root);
        setupSizeButton(root);
        setupAltImgButton(root);

        mSizeGuideButton = (TextView) root.findViewById(R.id.abstract_viewer_size_guide_main);
        mFindInStoreButton = (TextView) root.findViewById(R.id.find_in_store_button);

        mAvailabilityViewGroup = (ViewGroup) root.findViewById(R.id.abstract_viewer_viewgroup_availability);
        mAvailabilityTextView = (AvailabilityTextView) root.findViewById(R.id.abstract_viewer_textview_availability);
        mViewIdAvailability = mViewHandler.addView(mAvailabilityViewGroup);

        // Time for which onUnconfirmedTap keeps the bar blocked before its timer task re-enables
        // it.
        mSliderBlockingInputDuration = getResources().getInteger(R.integer.slider_input_blocking_duration);
        mBlockedViews = new ArrayList<View>();

        mFavoriteButton = (ImageView) root.findViewById(R.id.favorite_button);
        mFavoriteProgress = root.findViewById(R.id.favorite_progress);

        mFavoritesHelper = new FavoritesHelper(mFavoriteButton, mFavoriteProgress, getActivity());
        // Sets up the favourite button for the product at the slider's current position.
        // setExtraData updates it later once the article is known.
        mFavoritesHelper.setupFavoriteButton((Product) mAdapter.getItem(mSlider.getCurrentPosition()), false);
        // The toolbar belongs to the activity layout, not to this fragment's root, so it is looked
        // up on the activity.
        mToolbarAnimationHandler = new TopAreaAnimationHandler(getActivity().findViewById(R.id.toolbar));
    }

    private void setupWarningsCloseButton(final ViewGroup warningsContainer)
    {
        // The close button only takes the warnings out of the persistent set. showPersistent then
        // redisplays whatever persistent banners remain, such as availability.
        final View closeButton = warningsContainer.findViewById(R.id.abstract_viewer_viewgroup_warnings_close_button);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                mViewHandler.stopShowingViewPersistently(mViewIdWarnings);
                mViewHandler.showPersistent();
            }
        });
    }

    // Shows a server error dialog that finishes the screen, only when no other finishing dialog is
    // already up. Subclasses can override it.
    protected void handleServerError(final HMError hmError)
    {
        if (!mShowingFinishOnDismissErrorDialog)
        {
            mShowingFinishOnDismissErrorDialog = true;
            ErrorDialog.showSmartErrorDialog(AbstractViewerFragment.this.getActivity(), hmError, true);
        }
    }

    // Reads the swatch size in pixels for createSwatchImageUrl.
    private void setupImageSizes()
    {
        mSwatchImageSize = getResources().getDimensionPixelSize(R.dimen.store_viewer_swatch_image_size);
    }

    private void setupDetailsButtons(final View root)
    {
        // The details toggle opens the overlay only for products whose extra info has loaded. It
        // starts disabled until setExtraData enables it.
        mDetailsShowButton = root.findViewById(R.id.details_show_button_image);
        mDetailsShowButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (getProduct().hasAdditionalInfo())
                {
                    showDetails();
                }
            }
        });
        mDetailsShowButton.setEnabled(false);
        mDetailsHideButton = mDetails.findViewById(R.id.details_hide_button_image);
        mDetailsHideButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                hideDetails();
            }
        });
    }

    // Registers the colour bubble with the view handler and toggles it from the article button.
    // The colour listener is enabled only while the bubble is visible and disabled again as it
    // hides.
    private void setupArticleButton(final View root)
    {
        mArticleButton = root.findViewById(R.id.abstract_viewer_layout_select_article);
        mArticleButtonPressedState = (ImageView) root.findViewById(R.id.abstract_viewer_imageview_article_pressedstate);
        mViewIdArticleSelector = mViewHandler.addView(root.findViewById(R.id.abstract_viewer_article_selector_bubble));
        mViewHandler.subscribeToViewStatus(mViewIdArticleSelector, new ViewHandler.ViewHandlerListener()
        {
            @Override
            public void onViewVisible()
            {
                // Visibility callbacks can arrive after the view was destroyed. By then the
                // listeners are null, so they return early.
                if (!isFragmentStillActive())
                {
                    return;
                }
                mArticleButtonListener.setEnabled(true);
            }

            @Override
            public boolean onHidingView()
            {
                mArticleButtonListener.setEnabled(false);
                // Hiding by any path, whether back, a tap or a slide, resets the pressed
                // background, not only the button's own toggle.
                mArticleButtonPressedState.setImageResource(R.drawable.shop_item_details_bottom_bar_item_bg);
                mArticleButtonPressedState.setPressed(false);
                return true;
            }
        });

        mArticleButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clickability acts as the enabled state. setExtraData, fullscreen and tap
                // blocking switch it, so clicks while it is off are ignored.
                if (mArticleButton.isClickable())
                {
                    if (mViewHandler.isViewVisible(mViewIdArticleSelector))
                    {
                        mArticleButtonPressedState.setImageResource(R.drawable.shop_item_details_bottom_bar_item_bg);
                        mViewHandler.hideView(mViewIdArticleSelector);
                    }
                    else
                    {
                        mArticleButtonPressedState.setImageResource(
                                R.drawable.shop_item_details_bottom_bar_item_bg_pressed);
                        showArticleSelector();
                    }

                }
            }
        });
        // setOnClickListener makes a view clickable, so it is switched off again until
        // setExtraData has a product with extra info.
        mArticleButton.setClickable(false);
    }

    // Registers the size bubble and toggles it from the size button. Closing the bubble disables
    // its listener and the size guide and calls the onSizeSelectorClosed hook.
    private void setupSizeButton(final View root)
    {
        mSizeButton = root.findViewById(R.id.abstract_viewer_viewgroup_size);
        mSizeButtonPressedState = (ImageView) root.findViewById(R.id.abstract_viewer_imageview_size_pressedstate);
        mViewIdSizeSelector = mViewHandler.addView(root.findViewById(R.id.abstract_viewer_size_selector_bubble));
        mViewHandler.subscribeToViewStatus(mViewIdSizeSelector, new ViewHandler.ViewHandlerListener()
        {
            @Override
            public void onViewVisible()
            {
                if (!isFragmentStillActive())
                {
                    return;
                }
                mSizeButtonListener.setEnabled(true);
            }

            @Override
            public boolean onHidingView()
            {
                mSizeButtonListener.setEnabled(false);
                // mSizeGuideButtonListener is set only when a size guide exists, so the button is
                // left untouched otherwise.
                if (mSizeGuideButtonListener != null) mSizeGuideButton.setEnabled(false);
                mSizeButtonPressedState.setImageResource(R.drawable.shop_item_details_bottom_bar_item_bg);
                onSizeSelectorClosed();
                return true;
            }
        });

        mSizeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mSizeButton.isClickable())
                {
                    // With a single size and find in store turned off, there is nothing to choose,
                    // so a toast replaces the bubble. A second tap while the toast is showing does
                    // nothing.
                    if (mSingleSize && !HMProperties.getBooleanProperty(getActivity(), getString(R.string.property_find_in_store_toggle)))
                    {
                        if (!mViewHandler.isViewVisible(mViewIdMessageToast))
                        {
                            showMessageToast("store viewer one size",
                                    Texts.get(mContext, "store.viewer.one.size.toast.text"));
                        }
                    }
                    else
                    {
                        if (mViewHandler.isViewVisible(mViewIdSizeSelector))
                        {
                            mViewHandler.hideView(mViewIdSizeSelector);
                            mSizeButtonPressedState.setImageResource(R.drawable.shop_item_details_bottom_bar_item_bg);
                        }
                        else
                        {
                            mSizeButtonPressedState.setImageResource(R.drawable.shop_item_details_bottom_bar_item_bg_pressed);
                            showSizeSelector(false);
                        }
                    }
                }
            }
        });
        mSizeButton.setClickable(false);
    }

    // Registers the alternative-image bubble, prepares the thumbnail switcher and toggles the
    // bubble from the images button. The bubble opens only for a product with extra info and at
    // least one image.
    private void setupAltImgButton(final View root)
    {
        mViewIdImageSelector = mViewHandler.addView(root.findViewById(R.id.abstract_viewer_image_selector_bubble));
        mAlternativeImagesThumbSwitcher = (ViewSwitcher) root.findViewById(
                R.id.abstract_viewer_viewswitcher_images_thumb);
        // Every child of the switcher starts as a placeholder, so both sides look the same before
        // any thumbnail has loaded.
        for (int i = 0; i < mAlternativeImagesThumbSwitcher.getChildCount(); ++i)
        {
            ((ThumbnailImageView) mAlternativeImagesThumbSwitcher.getChildAt(i)).setPlaceholderImage();
        }
        // Needs createAnimations to have run, otherwise the switcher would animate with null
        // animations.
        mAlternativeImagesThumbSwitcher.setInAnimation(mThumbFadeIn);
        mAlternativeImagesThumbSwitcher.setOutAnimation(mThumbFadeOut);

        mAlternativeImagesButtonPressedState = (ImageView) root.findViewById(
                R.id.abstract_viewer_imageview_images_pressedstate);
        mViewHandler.subscribeToViewStatus(mViewIdImageSelector, new ViewHandler.ViewHandlerListener()
        {
            @Override
            public void onViewVisible()
            {
                if (!isFragmentStillActive())
                {
                    return;
                }
                mAlternativeImagesListener.setEnabled(true);
            }

            @Override
            public boolean onHidingView()
            {
                mAlternativeImagesListener.setEnabled(false);
                mAlternativeImagesButtonPressedState.setImageResource(R.drawable.shop_item_details_bottom_bar_item_bg);
                return true;
            }
        });

        mAlternativeImagesScrollView = (SmoothHorizontalScrollView) root.findViewById(
                R.id.abstract_viewer_smoothscroll_images);
        mAlternativeImageButton = root.findViewById(R.id.abstract_viewer_viewgroup_images);
        mAlternativeImageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mAlternativeImageButton.isClickable())
                {
                    Product product = (Product) mAdapter.getItem(mSlider.getCurrentPosition());
                    if (mViewHandler.isViewVisible(mViewIdImageSelector))
                    {
                        mViewHandler.hideView(mViewIdImageSelector);
                        mAlternativeImagesButtonPressedState.setImageResource(R.drawable.shop_item_details_bottom_bar_item_bg);
                    }
                    else
                    {
                        if ((product != null) && product.hasAdditionalInfo()
                                && (product.getProductImages().length > 0))
                        {
                            mAlternativeImagesButtonPressedState.setImageResource(
                                    R.drawable.shop_item_details_bottom_bar_item_bg_pressed);
                            showImageSelector();
                        }
                    }
                }
            }
        });
    }

    // Saves the slider position recorded in onPause. The current image index is saved only while
    // the fragment stays and the product has its extra info.
    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        outState.putInt(SAVED_SLIDER_POSITION, mSavedPosition);

        // A fragment that is being removed won't come back, so its image index is not kept.
        if (!isRemoving())
        {
            final Product product = getProduct();
            if (product != null && product.hasAdditionalInfo())
            {
                outState.putInt(SAVED_IMAGE_INDEX, product.getProductImageIndex());
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Records the page so that both onSaveInstanceState and a later initUI reopen on it.
        mSavedPosition = mSlider.getCurrentPosition();
        // Puts back the normal priority for the thread that onResume raised.
        Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
    }

    // Reloads the bar for the current page, reapplies a saved image index once, reopens the size
    // bubble after find in store, and brings the screen out of fullscreen or the details.
    @Override
    public void onResume()
    {
        super.onResume();
        if (!mStartupFailed)
        {
            // Lifecycle callbacks run on the UI thread, so this raises the UI thread's priority
            // until onPause lowers it again.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            updateExtraData();
            final Product product = getProduct();
            // A saved index is applied only if the product already has its extra info. It is
            // cleared either way, so it is never applied twice.
            if (mSavedImageIndex >= 0)
            {
                if (product.hasAdditionalInfo())
                {
                    product.setProductImageIndex(mSavedImageIndex);
                    ((ProductViewerItem) mSlider.getCurrentView()).onImageUrlIndexChanged();
                    updateImageButton();
                }
                mSavedImageIndex = -1;
            }
        }

        // Set by FindInStoreClickListener, so the size bubble is open again when the user comes
        // back from find in store.
        if (mShowSizeSelector)
        {
            showSizeSelector(false);
            mShowSizeSelector = false;
        }

        // Fullscreen is always left on resume. The details overlay is closed without animation
        // only when the screen is not in fullscreen.
        if (mFullscreenMode == MODE_FULLSCREEN)
        {
            leaveFullscreen();
        }
        else if (mShowingDetails)
        {
            hideDetailsInBackground();
        }
    }

    // Tears down the view. It cancels timers, loaders and the extra-info subscription, stops the
    // slider, shuts the adapter down and drops every view reference so no callback can reach a
    // dead layout.
    @Override
    public void onDestroyView()
    {
        // Cleared first so animation ends, visibility callbacks and posted runnables that check
        // isFragmentStillActive return early from here on.
        mFragmentViewIsCreated = false;
        // showAfterFullscreen returns at once because the flag is already false, so this only
        // brings the toolbar back when it is hidden.
        if (mFullscreenMode == MODE_FULLSCREEN)
        {
            leaveFullscreen();
        }

        if (mSliderTapTask != null)
        {
            mSliderTapTask.cancel();
        }
        if (mSizeUnavailableInfoHider != null)
        {
            mSizeUnavailableInfoHider.cancel();
        }
        if (mSlider != null)
        {
            mSlider.onStop();
        }
        // Unsubscribes from the pending product so its extra-info callback can't run setExtraData
        // on the nulled views.
        if (mProductThatWeAreWatingToLoad != null)
        {
            mProductThatWeAreWatingToLoad.subscribeToAdditionalInfoSet(null);
            mProductThatWeAreWatingToLoad = null;
        }
        if (mThumbButtonLoader != null)
        {
            mThumbButtonLoader.cancel();
        }
        // Shuts the adapter down and releases it. A new view creation needs a new mAdapter before
        // initUI runs again.
        if (mAdapter != null)
        {
            mAdapter.shutDown();
            mAdapter = null;
        }

        mSlider = null;
        mTopBar = null;
        mDetails = null;
        mBottomBar = null;
        mSizeGuideButton = null;
        mFindInStoreButton = null;
        mSizeButtonListener = null;
        mSizeButtons = null;
        mSizeButtonLabelLayout = null;
        mSizeButtonLabelLongLayout = null;
        mSizeButtonLabel = null;
        mSizeButtonLabelLong = null;
        mSizeButton = null;
        mArticleButton = null;
        mArticleButtons = null;
        mArticleButtonListener = null;
        mArticleSwatch = null;
        mAlternativeImageButtons = null;
        mAlternativeImageButton = null;
        mAlternativeImagesThumbSwitcher = null;
        mAlternativeImagesScrollView = null;
        mAlternativeImagesListener = null;
        mSizeButtonPressedState = null;
        mArticleButtonPressedState = null;
        mAlternativeImagesButtonPressedState = null;
        mAvailabilityViewGroup = null;
        mAvailabilityTextView = null;
        mWarningsContainer = null;
        mWarningsOuterContainer = null;
        mUnavailabilityView = null;
        mMessageViewer = null;
        mDetailsShowButton = null;
        mDetailsHideButton = null;
        mDescription = null;
        mCounterCurrent = null;
        mCounterTotal = null;
        mViewHandler = null;
        mArticleButtonLoader = null;
        mBlockedViews = null;

        // Called last so that the fields above are cleared before the superclass handles the view
        // teardown.
        super.onDestroyView();
    }
    // Reads the flag that onDestroyView clears. Every deferred callback in this class checks it
    // before touching views.
    protected boolean isFragmentStillActive()
    {
        return mFragmentViewIsCreated;
    }

    @Override
    public boolean handleBack()
    {
        if (mShowingDetails)
        {
            hideDetails();
            return true;
        }
        else if (mFullscreenMode == MODE_FULLSCREEN)
        {
            // While the toolbar or the fade-out is still animating, the press is consumed but
            // ignored, so fullscreen is never left halfway through entering it.
            if (!mToolbarAnimationHandler.isAnimating() && mFadeOutForFullscreenAnimation.hasEnded())
            {
                leaveFullscreen();
            }
            return true;
        }
        else if (mViewHandler.isViewVisible(mViewIdMessageToast))
        {
            return super.handleBack();
        }
        else if (mViewHandler.hideAllExceptPersistent())
        {
            return true;
        }
        else
        {
            return super.handleBack();
        }
    }

    // Builds a product detail page view from the current product and the fragment's arguments and
    // tracks it. setExtraData calls this every time a product's extra info is applied.
    public void trackPageView()
    {
        final Product product = getProduct();
        final Serializable virtualCategory = (getArguments() != null) ? getArguments().getSerializable(
                EXTRA_METRICS_VIRTUAL_CATEGORY) : null;
        final String extraProductCampaignId = (getArguments() != null) ? getArguments().getString(
                EXTRA_PRODUCT_CAMPAIGN_ID) : null;
        final VirtualCategory metrics = virtualCategory instanceof VirtualCategory ? (VirtualCategory) virtualCategory
                : null;

        // hasUgcs stays null unless the ugc property is enabled, in which case it is sent as
        // false.
        Boolean hasUgcs = null;
        if (getContext() != null && HMProperties.getBooleanProperty(getContext(), getContext().getString(R.string.pdp_ugc_enabled)))
        {
            hasUgcs = false;
        }
        final ProductComponent productComponent = new ProductComponent();
        final ProductDetailPageView pageView = new ProductDetailPageView();

        productComponent.setProductId(product.getProductCode());
        productComponent.setProductName(product.getMetricsProductName());
        productComponent.setProductCategory(product.getMetricsCategoryId());
        productComponent.setProductViewType("PDP");
        productComponent.setProductHasUgcs(hasUgcs);

        pageView.setPageId(getPageId());
        pageView.setPageCategory(product.getMetricsCategoryId());
        pageView.setProductComponent(productComponent);
        pageView.setVirtualCategory(metrics);
        // The campaign id is added only when it is non-empty, so a missing or empty argument
        // leaves the page view's default.
        if (!TextUtils.isEmpty(extraProductCampaignId))
        {
            pageView.setProductCampaignId(extraProductCampaignId);
        }

        TealiumUtil.trackPageView(pageView);
    }

    // Combines PRODUCT_DETAIL_PAGE_ID with the product code and the metrics name joined by " - ".
    // For example, code 0123 and name Shirt give "0123 - Shirt" as the extra string.
    public String getPageId()
    {
        final Product product = getProduct();

        return TealiumPageView.addExtraStringToTrackingParameterContent(PRODUCT_DETAIL_PAGE_ID,
                product.getProductCode() + " - " + product.getMetricsProductName());
    }

    // Loads every animation once per view. The fullscreen fade pair is shared by the bars, details
    // button, price tags and badges, so their end listeners run once for all of these views
    // together.
    private void createAnimations()
    {
        mOverlayInAnim = AnimationUtils.loadAnimation(mContext, R.anim.shop_item_details_overlay_in);
        mOverlayInAnim.setInterpolator(new DecelerateInterpolator(2f));

        mOverlayOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.shop_item_details_overlay_out);
        mOverlayOutAnim.setInterpolator(new DecelerateInterpolator(2f));
        // When the details slide out, the overlay and its content are removed and slider touches
        // come back. showDetails turned them off.
        mOverlayOutAnim.setAnimationListener(new ReducedAnimationListener()
        {
            @Override
            public void onAnimationEnd(final Animation arg0)
            {
                if (!isFragmentStillActive())
                {
                    return;
                }
                mDetails.setVisibility(View.GONE);
                if (getView() != null)
                {
                    getView().findViewById(R.id.abstract_viewer_details_scrollview_content).setVisibility(View.GONE);
                }
                mSlider.setTouchEnabled(true);
            }
        });

        mFadeOutForFullscreenAnimation = AnimationUtils.loadAnimation(mContext, R.anim.viewer_fullscreen_fade_out);
        mFadeOutForFullscreenAnimation.setInterpolator(new DecelerateInterpolator(2f));
        // This end listener runs for every use of the fade-out, including showDetails. It
        // therefore sets MODE_FULLSCREEN and hides the bottom bar, unless mKeepBottomBar is set,
        // after the details open too.
        mFadeOutForFullscreenAnimation.setAnimationListener(new ReducedAnimationListener()
        {
            @Override
            public void onAnimationEnd(final Animation arg0)
            {
                if (!isFragmentStillActive())
                {
                    return;
                }
                if (!mKeepBottomBar)
                {
                    mBottomBar.setVisibility(View.INVISIBLE);
                }
                mBottomBar.clearAnimation();
                mDetailsShowButton.setVisibility(View.INVISIBLE);
                mDetailsShowButton.clearAnimation();
                mFullscreenMode = MODE_FULLSCREEN;
            }
        });

        mFadeInFromFullscreenAnimation = AnimationUtils.loadAnimation(mContext, R.anim.viewer_fullscreen_fade_in);
        mFadeInFromFullscreenAnimation.setInterpolator(new DecelerateInterpolator(2f));
        // The fade-in end puts the mode back to MODE_NORMAL and drops the keep-bottom-bar request.
        // It does this both after fullscreen and after hideDetails.
        mFadeInFromFullscreenAnimation.setAnimationListener(new ReducedAnimationListener()
        {
            @Override
            public void onAnimationEnd(final Animation arg0)
            {
                if (!isFragmentStillActive())
                {
                    return;
                }
                mBottomBar.clearAnimation();
                mFullscreenMode = MODE_NORMAL;
                mKeepBottomBar = false;
            }
        });

        mFullScreenButtonsFadeOut = AnimationUtils.loadAnimation(mContext, R.anim.viewer_fullscreen_fade_out);
        mFullScreenButtonsFadeOut.setInterpolator(new DecelerateInterpolator(2f));

        mFullScreenButtonsFadeIn = AnimationUtils.loadAnimation(mContext, R.anim.viewer_fullscreen_fade_in);
        mFullScreenButtonsFadeIn.setInterpolator(new DecelerateInterpolator(2f));

        mArticleButtonBgFadeOut = AnimationUtils.loadAnimation(mContext, R.anim.viewer_fullscreen_fade_out);
        mArticleButtonBgFadeIn = AnimationUtils.loadAnimation(mContext, R.anim.viewer_fullscreen_fade_in);

        mThumbFadeOut = AnimationUtils.loadAnimation(mContext, R.anim.viewer_fullscreen_fade_out);
        mThumbFadeIn = AnimationUtils.loadAnimation(mContext, R.anim.viewer_fullscreen_fade_in);

        mUnavailableFadeOut = AnimationUtils.loadAnimation(mContext, R.anim.viewer_fullscreen_fade_out);
        mUnavailableFadeIn = AnimationUtils.loadAnimation(mContext, R.anim.viewer_fullscreen_fade_in);

        // After the unavailable icon fades out, it is made invisible and its animation cleared, so
        // a later fade-in starts from a clean state.
        mUnavailableFadeOut.setAnimationListener(new ReducedAnimationListener()
        {
            @Override
            public void onAnimationEnd(final Animation arg0)
            {
                if (!isFragmentStillActive())
                {
                    return;
                }
                if (AbstractViewerFragment.this.getView() != null)
                {
                    final View unavailable = AbstractViewerFragment.this.getView().findViewById(
                            R.id.abstract_viewer_image_article_button_imageview_unavailable);
                    unavailable.setVisibility(View.INVISIBLE);
                    unavailable.clearAnimation();
                }

            }
        });
    }

    // Turns an image type into the product's index for that type. A null type or product gives
    // index 0.
    protected void changePicture(final String imageType)
    {
        final Product product = (Product) mAdapter.getItem(mSlider.getCurrentPosition());
        changePicture(imageType != null && product != null ? product.getProductImageIndex(imageType) : 0);
    }

    // Moves the selection in the image bubble to imageIndex, stores the index on the product, asks
    // the page to reload its image and reloads the thumbnail. When the bubble has never been
    // filled, only the product and the page are updated.
    protected void changePicture(final int imageIndex)
    {
        final Product product = (Product) mAdapter.getItem(mSlider.getCurrentPosition());
        if (product != null)
        {
            if (mAlternativeImageButtons != null)
            {
                try
                {
                    // Arrays throw ArrayIndexOutOfBoundsException, a subclass of
                    // IndexOutOfBoundsException. An index past the current button array is
                    // therefore logged instead of propagating.
                    mAlternativeImageButtons[mCurrentAltImageButton].setSelected(false);
                }
                catch (IndexOutOfBoundsException e)
                {
                    DebugUtils.log("Caught IndexOutOfBoundsException when trying to deselect alternative image"
                            + " button.");
                }
                // The index is stored even when selecting it below fails, so the next call tries
                // to deselect it.
                mCurrentAltImageButton = imageIndex;
                try
                {
                    mAlternativeImageButtons[mCurrentAltImageButton].setSelected(true);
                    mAlternativeImageButtons[mCurrentAltImageButton].setPressed(false);
                    // Tracking happens only after the new button was selected without an
                    // exception.
                    trackChangePicture();
                }
                catch (IndexOutOfBoundsException e)
                {
                    DebugUtils.log("Caught IndexOutOfBoundsException when trying to select alternative image"
                            + " button.");
                }
            }

            product.setProductImageIndex(imageIndex);
            ((ProductViewerItem) mSlider.getCurrentView()).onImageUrlIndexChanged();
            updateImageButton();
        }
    }

    // Sends the image swap event each time a picture is successfully selected in the image bubble.
    protected void trackChangePicture()
    {
        Tealium.Event.IMAGE_SWAP.withParam("event_id", "Image swap")
                .withParam("event_category", "Image swap").track();
    }

    // Fills the details overlay from the current page's product. Each text field is shown only
    // when it has a non-empty value, and promotions and safety information are rebuilt as rows.
    @SuppressLint("InflateParams")
    private void populateDetails()
    {
        // Texts
        final Product product = ((ProductViewerItem) mSlider.getCurrentView()).getProduct();

        final String textualMarker = getTextualMarker(product);
        final TextView textualMarkerView = (TextView) getView().findViewById(
                R.id.abstract_viewer_details_textview_textualmarker);

        // The same rule applies to every text field below: null or "" hides the view with GONE so
        // it takes no space.
        if ((textualMarker != null) && !"".equals(textualMarker))
        {
            textualMarkerView.setText(textualMarker);
            textualMarkerView.setVisibility(View.VISIBLE);
        }
        else
        {
            textualMarkerView.setVisibility(View.GONE);
        }

        final String titleText = product.getTitleText();
        final TextView productNameTextHeader = (TextView) getView().findViewById(
                R.id.abstract_viewer_details_textview_titletext_header);
        final TextView productNameText = (TextView) getView().findViewById(
                R.id.abstract_viewer_details_textview_titletext);
        if ((titleText != null) && !"".equals(titleText))
        {
            productNameText.setVisibility(View.VISIBLE);
            productNameTextHeader.setVisibility(View.VISIBLE);
            productNameText.setText(titleText);
            productNameTextHeader.setText(Texts.get(mContext, "productdetailpage.label.productname"));
        }
        else
        {
            productNameText.setVisibility(View.GONE);
            productNameTextHeader.setVisibility(View.GONE);
        }

        final String priceText = product.getSellingText();
        final TextView priceTextView = (TextView) getView().findViewById(
                R.id.abstract_viewer_details_textview_selling);

        if ((priceText != null) && !"".equals(priceText))
        {
            priceTextView.setText(priceText);
            priceTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            priceTextView.setVisibility(View.GONE);
        }

        final String description = product.getDescription();
        final TextView descriptionTextView = (TextView) getView().findViewById(
                R.id.abstract_viewer_details_textview_description);

        if ((description != null) && !"".equals(description))
        {
            descriptionTextView.setText(description);
            descriptionTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            descriptionTextView.setVisibility(View.GONE);
        }

        final String deviationText = product.getCurrentArticle().deviation;
        final TextView deviationTextView = (TextView) getView().findViewById(
                R.id.abstract_viewer_details_textview_deviation);

        if ((deviationText != null) && !"".equals(deviationText))
        {
            deviationTextView.setText(deviationText);
            deviationTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            deviationTextView.setVisibility(View.GONE);
        }

        final String infoText = product.getCurrentArticle().information;
        final TextView infoTextView = (TextView) getView().findViewById(
                R.id.abstract_viewer_details_textview_information);

        if ((infoText != null) && !"".equals(infoText))
        {
            infoTextView.setText(infoText);
            infoTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            infoTextView.setVisibility(View.GONE);
        }

        final String careInstrText = product.getCurrentArticle().careInstructions;
        final TextView careInstrTextView = (TextView) getView().findViewById(
                R.id.abstract_viewer_details_textview_care);

        if ((careInstrText != null) && !"".equals(careInstrText))
        {
            careInstrTextView.setText(careInstrText);
            careInstrTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            careInstrTextView.setVisibility(View.GONE);
        }

        final String importedText = product.getImported();
        final TextView importedTextView = (TextView) getView().findViewById(
                R.id.abstract_viewer_details_textview_imported);

        if ((importedText != null) && !"".equals(importedText))
        {
            importedTextView.setText(importedText);
            importedTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            importedTextView.setVisibility(View.GONE);
        }

        final TextView articleNbrTextView = (TextView) getView().findViewById(
                R.id.abstract_viewer_details_textview_article_nbr);

        // The article number exists only in transactional mode.
        if (sTransactional)
        {
            articleNbrTextView.setText(Texts.get(mContext, "store.viewer.details.article.number",
                    product.getCurrentArticle().catalogArticleCode));
            articleNbrTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            articleNbrTextView.setVisibility(View.GONE);
        }

        // The castor id view is only ever made visible here, never hidden again, when mCastorId is
        // null.
        if (mCastorId != null)
        {
            final String castorID = Texts.get(mContext, "label.castor.article.nr.abbr") + " " + mCastorId;
            final TextView castorIdTextView = (TextView) getView().findViewById(R.id.abstract_viewer_details_textview_castor_id);

            castorIdTextView.setText(castorID);
            castorIdTextView.setVisibility(View.VISIBLE);
        }

        final String[] certifications = product.getCertifications();
        final TextView certificationsTextView = (TextView) getView().findViewById(
                R.id.abstract_viewer_details_textview_certifications);

        // Joins the certifications after a title. For example, ["A", "B"] becomes "Title: A, B".
        // An empty array hides the view.
        if (certifications.length > 0)
        {
            certificationsTextView.setVisibility(View.VISIBLE);
            final StringBuilder strBuilder = new StringBuilder();
            strBuilder.append(Texts.get(mContext, "store.viewer.details.certifications.title"));
            strBuilder.append(": ");
            for (int i = 0; i < certifications.length; ++i)
            {
                if (i != 0)
                {
                    strBuilder.append(", ");
                }
                strBuilder.append(certifications[i]);
            }
            certificationsTextView.setText(strBuilder.toString());
        }
        else
        {
            certificationsTextView.setVisibility(View.GONE);
        }

        final Product.Collaboration[] collaborations = product.getCollaborations();
        final TextView collaborationsTextView = (TextView) getView().findViewById(
                R.id.abstract_viewer_details_textview_collaborations);

        // Each collaboration becomes "name" or "name - designer". For example, two entries where
        // only the first has a designer give "Title: X - Y, Z".
        if (collaborations.length > 0)
        {
            collaborationsTextView.setVisibility(View.VISIBLE);
            final StringBuilder strBuilder = new StringBuilder();
            strBuilder.append(Texts.get(mContext, "store.viewer.details.collaborations.title"));
            strBuilder.append(": ");
            for (int i = 0; i < collaborations.length; ++i)
            {
                if (i != 0)
                {
                    strBuilder.append(", ");
                }

                strBuilder.append(collaborations[i].name);
                final String designer = collaborations[i].designer;
                if ((designer != null) && !"".equals(designer))
                {
                    strBuilder.append(" - ");
                    strBuilder.append(designer);
                }
            }
            collaborationsTextView.setText(strBuilder.toString());
        }
        else
        {
            collaborationsTextView.setVisibility(View.GONE);
        }

        final String designerStr = product.getDesigner();
        final TextView designerTextView = (TextView) getView().findViewById(
                R.id.abstract_viewer_details_textview_designer);

        // Unlike the fields above, only null hides the designer. An empty string still shows the
        // title and colon.
        if (designerStr != null)
        {
            designerTextView.setText(Texts.get(mContext, "store.viewer.details.designer.title")
                    + ": " + designerStr);
            designerTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            designerTextView.setVisibility(View.GONE);
        }

        // Promotions
        final LinearLayout infoOverlayContentLayout = (LinearLayout) mDetails
                .findViewById(R.id.abstract_viewer_details_layout_content);
        final LinearLayout promotionContainerTextView = (LinearLayout) infoOverlayContentLayout
                .findViewById(R.id.promotion_marker_container);
        final View divider = infoOverlayContentLayout.findViewById(R.id.promotion_divider);

        // Rows from the previous product are removed before the promotions of the current article
        // are added.
        promotionContainerTextView.removeAllViews();
        final List<Product.Promotion> promotions = product.getCurrentArticle().promotions;
        if (promotions.size() > 0)
        {
            divider.setVisibility(View.VISIBLE);
            promotionContainerTextView.setVisibility(View.VISIBLE);
            for (Product.Promotion promotion : promotions)
            {
                final View promotionLayout = getActivity().getLayoutInflater().inflate(
                        R.layout.abstract_viewer_details_info_overlay_section, promotionContainerTextView, false);
                final TextView markerView = (TextView) promotionLayout
                        .findViewById(R.id.abstract_viewer_details_info_overlay_section_textview_title);
                markerView.setText(promotion.markerText);
                final TextView descView = (TextView) promotionLayout
                        .findViewById(R.id.abstract_viewer_details_info_overlay_section_textview_text);
                descView.setText(promotion.description);
                promotionContainerTextView.addView(promotionLayout);
            }
        }
        else
        {
            // With no promotions the divider becomes INVISIBLE rather than GONE, so its space
            // stays in the layout.
            divider.setVisibility(View.INVISIBLE);
            promotionContainerTextView.setVisibility(View.GONE);
        }

        setupInfoOverlayWarnings(infoOverlayContentLayout, product);
    }

    // Returns null when the product has no current article instead of throwing.
    private String getTextualMarker(final Product product)
    {
        final Product.ProductArticle currentArticle = product.getCurrentArticle();

        return currentArticle != null ? currentArticle.textualMarkerText : null;
    }

    // Opens the details overlay. It fills the content, slides the overlay in, fades out the bars,
    // price tag and badge with the shared fullscreen fade, turns slider touches off and closes the
    // popups.
    private void showDetails()
    {
        // The disclaimer is toggled, not set, so it stays right only as long as every showDetails
        // is paired with a hideDetails or hideDetailsInBackground.
        LegalUtil.toggleVisibilityLegalDisclaimer(mContext, mTopBar, R.id.legal_disclaimer);

        mShowingDetails = true;
        populateDetails();

        mDetails.setVisibility(View.VISIBLE);
        mDetailsShowButton.setVisibility(View.GONE);
        mDetailsHideButton.setVisibility(View.VISIBLE);
        if (getView() != null)
        {
            getView().findViewById(R.id.abstract_viewer_details_scrollview_content).setVisibility(View.VISIBLE);
        }
        mDetails.startAnimation(mOverlayInAnim);
        // Slider touches stay off until the overlay-out animation ends, or until
        // hideDetailsInBackground turns them back on.
        mSlider.setTouchEnabled(false);
        mSlider.getCurrentView().findViewById(R.id.abstract_viewer_image_layout_price_outer)
                .setAnimation(mFadeOutForFullscreenAnimation);
        mSlider.getCurrentView().findViewById(R.id.abstract_viewer_image_layout_badge)
                .setAnimation(mFadeOutForFullscreenAnimation);
        mSlider.getCurrentView().invalidate();

        // Reuses the fullscreen fade-out. When it ends, its listener hides the bottom bar and sets
        // mFullscreenMode to MODE_FULLSCREEN.
        mBottomBar.setAnimation(mFadeOutForFullscreenAnimation);
        mTopBar.startAnimation(mFadeOutForFullscreenAnimation);
        mViewHandler.hideAll();
        // Warnings lose their persistent status here. hideDetails' showPersistent therefore does
        // not bring them back.
        mViewHandler.stopShowingViewPersistently(mViewIdWarnings);

        hideForDetails();
    }

    // Hook that hides the favourite button and its progress indicator for the details and for
    // fullscreen. Overrides should also extend restoreAfterDetails so the views come back.
    protected void hideForDetails()
    {
        mFavoriteButton.setVisibility(View.GONE);
        mFavoriteProgress.setVisibility(View.GONE);
    }

    // Closes the details with animations. The fade-in's end listener puts the mode back to normal,
    // and the overlay-out end re-enables slider touches.
    private void hideDetails()
    {
        LegalUtil.toggleVisibilityLegalDisclaimer(mContext, mTopBar, R.id.legal_disclaimer);

        mShowingDetails = false;
        mDetailsShowButton.setVisibility(View.VISIBLE);
        mDetailsHideButton.setVisibility(View.GONE);
        mDetails.startAnimation(mOverlayOutAnim);
        mSlider.getCurrentView().findViewById(R.id.abstract_viewer_image_layout_price_outer)
                .setAnimation(mFadeInFromFullscreenAnimation);
        mSlider.getCurrentView().findViewById(R.id.abstract_viewer_image_layout_badge)
                .setAnimation(mFadeInFromFullscreenAnimation);
        mSlider.getCurrentView().invalidate();

        mBottomBar.setAnimation(mFadeInFromFullscreenAnimation);
        mBottomBar.setVisibility(View.VISIBLE);
        mTopBar.startAnimation(mFadeInFromFullscreenAnimation);
        mViewHandler.showPersistent();

        restoreAfterDetails();
    }

    // Closes the details at once, without animations, and sets directly the end states that the
    // animation listeners would otherwise set.
    private void hideDetailsInBackground()
    {
        mFullscreenMode = MODE_NORMAL;
        mKeepBottomBar = false;
        mShowingDetails = false;

        mDetails.clearAnimation();
        mDetails.setVisibility(View.GONE);
        mDetailsShowButton.setVisibility(View.VISIBLE);
        // Unlike the animated paths, this calls getView() without a null check, so it needs a live
        // view.
        getView().findViewById(R.id.abstract_viewer_details_scrollview_content).setVisibility(View.GONE);
        mSlider.setTouchEnabled(true);

        mSlider.getCurrentView().findViewById(R.id.abstract_viewer_image_layout_price_outer).clearAnimation();
        mSlider.getCurrentView().findViewById(R.id.abstract_viewer_image_layout_badge).clearAnimation();
        mSlider.getCurrentView().invalidate();

        mBottomBar.clearAnimation();
        mBottomBar.setVisibility(View.VISIBLE);
        mTopBar.clearAnimation();
        mViewHandler.showPersistent();

        restoreAfterDetails();
    }

    // Hook run after the details or fullscreen close. It brings the favourite button back
    // according to the favourites helper.
    protected void restoreAfterDetails()
    {
        mFavoritesHelper.updateFavoriteButtonVisibility();
    }

    private void showArticleSelector()
    {
        // Fills the bubble only once per product or article. If the extra info has not arrived,
        // nothing opens.
        if (!mArticleSelectorPopulated)
        {
            final Product product = ((ProductViewerItem) mSlider.getCurrentView()).getProduct();
            if (!product.hasAdditionalInfo())
            {
                return;
            }

            populateArticleSelector(product);
        }

        ((SelectorBubble) getView().findViewById(R.id.abstract_viewer_article_selector_bubble)).setCenter(
                mArticleButton.getLeft() + (mArticleButton.getWidth() / 2));
        // Before this, the bubble's arrow is centred on the button. For example, a button at left
        // 200 px with width 120 px centres it at 260.
        mViewHandler.showView(mViewIdArticleSelector);
    }

    // Opens the size bubble. Transactional mode fills it with size buttons and shows the "select
    // size" message only when showMsg is true. Ntx mode always shows the info text and fills it
    // with the size guide and range.
    protected void showSizeSelector(final boolean showMsg)
    {
        if (sTransactional)
        {
            final TextView textView = (TextView) getView().findViewById(
                    R.id.abstract_viewer_textview_size_selector_message);
            if (showMsg)
            {
                textView.setText(Texts.get(mContext, "store.viewer.select.size"));
                textView.setVisibility(View.VISIBLE);
            }
            else
            {
                textView.setVisibility(View.GONE);
            }
            // Returns without showing the bubble when it needs filling and the product's extra
            // info is missing.
            if (!mSizeSelectorPopulated)
            {
                final Product product = ((ProductViewerItem) mSlider.getCurrentView()).getProduct();
                if (!product.hasAdditionalInfo())
                {
                    return;
                }
                populateSizeSelector(product);
            }
        }
        else
        {
            final TextView textView = (TextView) getView().findViewById(
                    R.id.abstract_viewer_textview_size_selector_message);
            textView.setText(Texts.get(mContext, "store.viewer.size.info.text.ntx"));
            textView.setVisibility(View.VISIBLE);

            if (!mSizeSelectorPopulated)
            {
                final Product product = ((ProductViewerItem) mSlider.getCurrentView()).getProduct();
                if (!product.hasAdditionalInfo())
                {
                    return;
                }
                populateSizeSelectorNtx(product);
            }
        }

        ((SelectorBubble) getView().findViewById(R.id.abstract_viewer_size_selector_bubble)).setCenter(
                mSizeButton.getLeft() + (mSizeButton.getWidth() / 2));
        mViewHandler.showView(mViewIdSizeSelector);

        // The size guide is enabled only when populateSizeSelector installed its listener.
        if (mSizeGuideButtonListener != null)
        {
            mSizeGuideButton.setEnabled(true);
        }
    }

    // Opens the image bubble, filling it first if needed. It returns without showing it when the
    // product lacks extra info.
    protected void showImageSelector()
    {
        if (!mImageSelectorPopulated)
        {
            final Product product = ((ProductViewerItem) mSlider.getCurrentView()).getProduct();
            if (!product.hasAdditionalInfo())
            {
                return;
            }
            populateImageSelector(product);
        }
        ((SelectorBubble) getView().findViewById(R.id.abstract_viewer_image_selector_bubble)).setCenter(
                mAlternativeImageButton.getLeft() + (mAlternativeImageButton.getWidth() / 2));
        mViewHandler.showView(mViewIdImageSelector);
    }

    // Builds one swatch button per article. Each button is tagged with its index for
    // ArticleButtonListener and marked unavailable according to the selected size, or to any size
    // when none is selected.
    private void populateArticleSelector(final Product product)
    {
        mArticleSelectorPopulated = true;

        final LinearLayout articleSelector = (LinearLayout) getView().findViewById(
                R.id.abstract_viewer_layout_article_selector_bubble_content);
        articleSelector.removeAllViews();

        final Product.ProductArticle[] articles = product.getArticles();
        mArticleButtons = new ArticleButton[articles.length];

        String size = null;
        // currentSize of -1 means no size is chosen, so availability is then checked across all
        // sizes.
        if (product.getCurrentArticle().currentSize != -1)
        {
            size = product.getSize().code;
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final int margin = getResources().getDimensionPixelSize(R.dimen.store_viewer_selector_button_margin);
        layoutParams.setMargins(margin, 0, margin, 0);

        for (int i = 0; i < mArticleButtons.length; ++i)
        {
            mArticleButtons[i] = new ArticleButton(mContext, createSwatchImageUrl(articles[i].colorSwatch),
                    articles[i].colorRgb);
            // Outside transactional mode, every colour is selectable.
            if (sTransactional)
            {
                if (size != null)
                {
                    mArticleButtons[i].setUnavailable(!articles[i].isAvailableOrSoonAvailableInSize(size));
                }
                else
                {
                    mArticleButtons[i].setUnavailable(!articles[i].isAvailableOrSoonAvailableInAnySize());
                }
            }
            else
            {
                mArticleButtons[i].setUnavailable(false);
            }

            final View buttonView = mArticleButtons[i].getView();
            buttonView.setOnTouchListener(mArticleButtonListener);
            buttonView.setTag(Integer.valueOf(i));
            articleSelector.addView(buttonView, layoutParams);
        }
        // Assumes the current article index is within the articles array and marks that button as
        // chosen.
        mArticleButtons[product.getCurrentArticleIndex()].setSelected(true);
    }

    // Builds one button per size, tagged with its index for SizeButtonListener. A single size gets
    // a "no size" label and is preselected. Several sizes get a size guide when the product has a
    // URL.
    private void populateSizeSelector(final Product product)
    {
        mSizeSelectorPopulated = true;

        final LinearLayout sizeSelector = (LinearLayout) getView().findViewById(
                R.id.abstract_viewer_layout_size_selector_bubble_content);
        sizeSelector.removeAllViews();

        final Product.ProductSize[] sizes = product.getSizes();
        mSizeButtons = new SizeButton[sizes.length];

        // A single size shows find in store without the size guide, so the find-in-store button
        // takes the middle background.
        if (mSizeButtons.length == 1)
        {
            mSizeButtons[0] = new SizeButton(mContext, Texts.get(mContext, "store.viewer.size.no.size"),
                    sizes[0].code);
            mSizeButtons[0].setSelected(true);
            showFindInStoreButton(true, product);
            mSizeGuideButton.setVisibility(View.GONE);
        }
        else
        {
            final String sizeGuideUrl = product.getSizeGuideUrl();
            if (sizeGuideUrl != null)
            {
                showFindInStoreButton(false, product);
                mSizeGuideButton.setVisibility(View.VISIBLE);
                mSizeGuideButtonListener = new SizeGuideTouchListener(mSizeGuideButton);
                mSizeGuideButton.setOnTouchListener(mSizeGuideButtonListener);
                mSizeGuideButton.setOnClickListener(new SizeGuideClickListener(sizeGuideUrl));
            }
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final int margin = getResources().getDimensionPixelSize(R.dimen.store_viewer_selector_button_margin);
        layoutParams.setMargins(margin, 0, margin, 0);

        // The loop fills every slot except the one already made for a single size. Sold-out and
        // coming-soon sizes are both marked unavailable.
        for (int i = 0; i < mSizeButtons.length; ++i)
        {
            if (mSizeButtons[i] == null)
            {
                mSizeButtons[i] = new SizeButton(mContext, sizes[i].name, sizes[i].code);
            }
            mSizeButtons[i].setUnavailable(sizes[i].availability == Product.AVAILABILITY_SOLD_OUT || sizes[i].availability == Product.AVAILABILITY_SOON_AVAILABLE);

            final View button = mSizeButtons[i].getView();
            button.setOnTouchListener(mSizeButtonListener);
            button.setTag(Integer.valueOf(i));
            sizeSelector.addView(button, layoutParams);
        }

        // Marks the article's chosen size, which indexes the same order as getSizes().
        if (product.getCurrentArticle().currentSize != -1)
        {
            mSizeButtons[product.getCurrentArticle().currentSize].setSelected(true);
        }
    }

    // Shows the find-in-store button only when its property is on. Its background depends on
    // whether the size guide is hidden and whether the current article is available in store.
    private void showFindInStoreButton(final boolean sizeGuideHidden, final Product product)
    {
        if (HMProperties.getBooleanProperty(getActivity(), getString(R.string.property_find_in_store_toggle)))
        {
            mFindInStoreButton.setVisibility(View.VISIBLE);
            mFindInStoreButton.setOnClickListener(new FindInStoreClickListener(product));

            // Line count is known only after layout, so the check is posted. Text that wraps onto
            // more than one line is shrunk to the small text size.
            mFindInStoreButton.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mFindInStoreButton.getLineCount() > 1)
                    {
                        mFindInStoreButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimension(R.dimen.text_size_small));
                    }
                }
            });

            if (sizeGuideHidden)
            {
                mFindInStoreButton.setBackground(getResources().getDrawable(
                        R.drawable.shop_item_details_bubble_middle_button));
            }
            else
            {
                mSizeGuideButton.setBackground(getResources().getDrawable(
                        R.drawable.shop_item_details_bubble_right_button));
            }

            // Unavailable in store gets the disabled background and the bar text colour. The click
            // listener stays set and shows an explanation dialog instead.
            if (!product.getCurrentArticle().isAvailableInStore())
            {
                if (sizeGuideHidden)
                {
                    mFindInStoreButton.setBackground(getResources().getDrawable(
                            R.drawable.shop_item_details_bubble_middle_button_disabled));
                }
                else
                {
                    mFindInStoreButton.setBackground(getResources().getDrawable(
                            R.drawable.shop_item_details_bubble_left_button_disabled));
                }
                mFindInStoreButton.setTextColor(getResources().getColor(R.color.pdp_bottom_bar_text));
            }
            else
            {
                if (sizeGuideHidden)
                {
                    mFindInStoreButton.setBackground(getResources().getDrawable(
                            R.drawable.shop_item_details_bubble_middle_button));
                }
                else
                {
                    mFindInStoreButton.setBackground(getResources().getDrawable(
                            R.drawable.shop_item_details_bubble_left_button));
                }
                mFindInStoreButton.setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

    // Builds one image button per product image on the UI thread and marks the one at the
    // product's image index as chosen. A background thread then hands the image URLs to the
    // buttons one by one.
    private void populateImageSelector(final Product product)
    {
        // Cleared here and set by currentViewChanged, so a page change stops a running fill early.
        mAbortImageSelectorPopulation = false;
        mImageSelectorPopulated = true;

        final LinearLayout imageSelector = (LinearLayout) getView().findViewById(
                R.id.abstract_viewer_layout_image_selector_bubble_content);
        imageSelector.removeAllViews();

        final Product.ProductImage[] images = product.getProductImages();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final int margin = getResources().getDimensionPixelSize(
                R.dimen.store_viewer_image_selector_image_horizontal_margin);
        layoutParams.setMargins(margin, 0, margin, 0);

        mAlternativeImageButtons = new ImageSelectorButton[images.length];
        int currentAltImageButton = product.getProductImageIndex();
        for (int i = 0; i < images.length; ++i)
        {
            mAlternativeImageButtons[i] = new ImageSelectorButton(mContext);
            final View buttonView = mAlternativeImageButtons[i].getView();

            if (i == currentAltImageButton)
            {
                mAlternativeImageButtons[i].setSelected(true);
                mCurrentAltImageButton = i;
            }
            else
            {
                mAlternativeImageButtons[i].setSelected(false);
            }

            buttonView.setOnTouchListener(mAlternativeImagesListener);
            buttonView.setTag(Integer.valueOf(i));
            imageSelector.addView(buttonView, layoutParams);
        }

        // Runs off the UI thread and only builds URLs. Each setImage call is posted back to the UI
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                for (int imageIndex = 0; imageIndex < images.length; ++imageIndex)
                {
                    final String imageUrl = createImageSelectorUrl(images[imageIndex].imageUrlSkeleton);
                    try
                    {

                        // Checked before each image, so at most the image in progress is posted
                        // after an abort.
                        if (mAbortImageSelectorPopulation)
                        {
                            break;
                        }
                        // Captures the button now, so the posted runnable still targets it even if
                        // the array is replaced later.
                        final ImageSelectorButton button = mAlternativeImageButtons[imageIndex];
                        runOnUiThread(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                button.setImage(imageUrl);
                            }
                        });
                    }
                    catch (IndexOutOfBoundsException | NullPointerException e)
                    {
                        // The array may be replaced with a shorter one or nulled by onDestroyView
                        // while this loops. Either exception just ends the fill.
                        break;
                    }
                }
            }
        }).start();
    }

    // Ntx variant: adds the size guide when the product has a URL, then a text holding the size
    // range already shown on the size button.
    private void populateSizeSelectorNtx(final Product product)
    {
        mSizeSelectorPopulated = true;

        final LinearLayout sizeSelector = (LinearLayout) getView().findViewById(
                R.id.abstract_viewer_layout_size_selector_bubble_content);
        sizeSelector.removeAllViews();

        final String sizeGuideUrl = product.getSizeGuideUrl();

        if (sizeGuideUrl != null)
        {
            View sizeGuideView = getActivity().getLayoutInflater().inflate(R.layout.abstract_viewer_size_guide_ntx,
                    null);
            sizeGuideView.setOnTouchListener(new SizeGuideTouchListener(sizeGuideView));
            sizeGuideView.setOnClickListener(new SizeGuideClickListener(sizeGuideUrl));
            sizeSelector.addView(sizeGuideView);
        }

        final TextView sizeGuideText = (TextView) getActivity().getLayoutInflater().inflate(
                R.layout.abstract_viewer_size_range_ntx, null);
        // Reads whichever label updateSizeButton made visible, so the bubble repeats the button's
        // text exactly.
        final String sizeRangeStr = (mCurrentSizeButtonLayoutId == R.id.abstract_viewer_layout_size_selector_text
                ? mSizeButtonLabel : mSizeButtonLabelLong).getText().toString();
        sizeGuideText.setText(sizeRangeStr);
        sizeSelector.addView(sizeGuideText);
    }

    // Must be called before going fullscreen. goFullscreen and the fade-out end both read the
    // flag.
    protected void keepBottomBarInFullscreen()
    {
        mKeepBottomBar = true;
    }

    @SuppressLint("NewApi")
    private void hideView(final View view)
    {
        if (view != null)
        {
            view.clearAnimation();
            view.startAnimation(mFadeOutForFullscreenAnimation);
        }
    }

    @SuppressLint("NewApi")
    private void showView(final View view)
    {
        if (view != null)
        {
            view.clearAnimation();
            view.startAnimation(mFadeInFromFullscreenAnimation);
        }
    }

     // Enters fullscreen, hiding the toolbar first when animateToolbar is true. The mode is set
     // before the toolbar animation, so handleBack and setExtraData treat the screen as fullscreen
     // straight away.
     protected void goFullscreen(final boolean fromDoubleTap, final boolean animateToolbar)
     {
         mFullscreenMode = MODE_FULLSCREEN;

         if (animateToolbar)
         {
             mToolbarAnimationHandler.hideTopArea(new TopAreaAnimationHandler.OnAnimationEndListener()
             {
                 @Override
                 public void onAnimationEnd()
                 {
                     goFullscreen(fromDoubleTap);
                 }
             });
         }
         else
         {
             goFullscreen(fromDoubleTap);
         }
     }

    // Blocks the bar's buttons, fades out the bars and every loaded page's price tag, badge and
    // marker, then lets the subclass hide its bars. It returns at once if the view is gone by the
    // time the toolbar animation ends.
    private void goFullscreen(final boolean fromDoubleTap)
    {
        if (!mFragmentViewIsCreated)
        {
            return;
        }

        mBottomBar.setClickable(false);
        mDetailsShowButton.setEnabled(false);
        mAlternativeImageButton.setClickable(false);
        mArticleButton.setClickable(false);
        mSizeButton.setClickable(false);

        mDetailsShowButton.setAnimation(mFadeOutForFullscreenAnimation);
        if (!mKeepBottomBar)
        {
            mBottomBar.setAnimation(mFadeOutForFullscreenAnimation);
        }
        mTopBar.startAnimation(mFadeOutForFullscreenAnimation);
        mViewHandler.hideAll();
        mViewHandler.stopShowingViewPersistently(mViewIdWarnings);

        hideForDetails();

        // Loops over every loaded slider child, not only the current one, so neighbouring pages
        // also look right when the user slides in fullscreen.
        for (int i = 0; i < mSlider.getChildCount(); ++i)
        {
            final View priceTag = mSlider.getChildAt(i).findViewById(R.id.abstract_viewer_image_layout_price_outer);
            priceTag.setClickable(false);
            hideView(priceTag);
            hideView(mSlider.getChildAt(i).findViewById(R.id.abstract_viewer_image_layout_badge));
            hideView(mSlider.getChildAt(i).findViewById(R.id.abstract_viewer_image_visual_product_marker_container));
        }

        hideBars(fromDoubleTap);

        mSlider.getCurrentView().invalidate();
        // Only entry from a tap is tracked as a fullscreen event. onTap passes true.
        if (fromDoubleTap)
        {
            trackFullscreenEvent();
        }
    }

    // A toolbar height of 0 means it was hidden, so it is animated back before the rest reappears.
    // Otherwise everything reappears at once.
    protected void leaveFullscreen()
    {
        if (mActivity.findViewById(R.id.toolbar).getHeight() == 0)
        {
            mToolbarAnimationHandler.showTopArea(new TopAreaAnimationHandler.OnAnimationEndListener()
            {
                @Override
                public void onAnimationEnd()
                {
                    showAfterFullscreen();
                }
            });
        }
        else
        {
            showAfterFullscreen();
        }
    }

    // Reverses goFullscreen. It applies a header that was deferred during fullscreen, fades
    // everything back in, re-enables the bar, and enables the colour, size and details buttons
    // only if the product has its extra info.
    private void showAfterFullscreen()
    {
        if (!isFragmentStillActive())
        {
            return;
        }

        mFullscreenMode = MODE_NORMAL;
        // Page changes and setExtraData during fullscreen only record the header. It is written
        // here so the hidden header never changed underneath.
        if (mDirtyHeader)
        {
            mDescription.setText(mProductName, mProductShortDescription);
            updateCounter();
            mDirtyHeader = false;
        }
        mKeepBottomBar = false;

        restoreAfterDetails();

        mDetailsShowButton.setAnimation(mFadeInFromFullscreenAnimation);
        mDetailsShowButton.setVisibility(View.VISIBLE);
        mBottomBar.setAnimation(mFadeInFromFullscreenAnimation);
        mBottomBar.setVisibility(View.VISIBLE);
        mTopBar.startAnimation(mFadeInFromFullscreenAnimation);
        mViewHandler.showPersistent();

        for (int i = 0; i < mSlider.getChildCount(); ++i)
        {
            final View priceTag = mSlider.getChildAt(i).findViewById(R.id.abstract_viewer_image_layout_price_outer);
            priceTag.setClickable(true);
            showView(priceTag);
            showView(mSlider.getChildAt(i).findViewById(R.id.abstract_viewer_image_layout_badge));
            showView(mSlider.getChildAt(i).findViewById(R.id.abstract_viewer_image_visual_product_marker_container));
        }

        showBars();
        adjustPriceTagPosition();

        mBottomBar.setClickable(true);
        mAlternativeImageButton.setClickable(true);
        if (getProduct().hasAdditionalInfo())
        {
            mArticleButton.setClickable(true);
            mSizeButton.setClickable(true);
            mDetailsShowButton.setEnabled(true);
        }
        mSlider.getCurrentView().invalidate();
    }

    // Tracks entering fullscreen with the current product's code and metrics name.
    protected void trackFullscreenEvent()
    {
        Tealium.Event.PDP_FULL_SCREEN.withParam("event_id", "Product detail full screen")
                .withParam("event_category", "Product detail full screen")
                .withParam("event_product_id", getProduct().getProductCode())
                .withParam("event_product_name", getProduct().getMetricsProductName()).track();
    }

    private void updateCounter()
    {
        // Positions are zero-based, so page 0 shows as "1".
        final String currentPosition = Integer.toString(mSlider.getCurrentPosition() + 1);
        mCounterCurrent.setText(currentPosition);
    }

    // Cancels the previous thumbnail loader before starting a new one on its own thread. Only the
    // newest loader updates the switcher.
    private void updateImageButton()
    {
        final Product product = getProduct();

        if (mThumbButtonLoader != null)
        {
            mThumbButtonLoader.cancel();
        }
        mThumbButtonLoader = new ThumbButtonLoader(product);
        new Thread(mThumbButtonLoader).start();
    }

    // Resets the bar for the current page. It disables the listeners, clears the population flags
    // and drops any earlier subscription, then applies the product's extra info or waits for it.
    private void updateExtraData()
    {
        // Disabled so touches on the old product's buttons can't act on the new product before it
        // is applied.
        mArticleButtonListener.setEnabled(false);
        mSizeButtonListener.setEnabled(false);
        mAlternativeImagesListener.setEnabled(false);
        mSizeSelectorPopulated = false;
        mArticleSelectorPopulated = false;
        mImageSelectorPopulated = false;

        if (mProductThatWeAreWatingToLoad != null)
        {
            mProductThatWeAreWatingToLoad.subscribeToAdditionalInfoSet(null);
            mProductThatWeAreWatingToLoad = null;
        }

        final Product product;
        // An out-of-range position or a null item both show one finishing error dialog and leave
        // the bar empty.
        try
        {
            product = (Product) mAdapter.getItem(mSlider.getCurrentPosition());
        }
        catch (IndexOutOfBoundsException e)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!mShowingFinishOnDismissErrorDialog)
                    {
                        mShowingFinishOnDismissErrorDialog = true;
                        ErrorDialog.showGeneralErrorDialog(getActivity(), true);
                    }
                }
            });
            return;
        }
        if (product == null)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!mShowingFinishOnDismissErrorDialog)
                    {
                        mShowingFinishOnDismissErrorDialog = true;
                        ErrorDialog.showGeneralErrorDialog(getActivity(), true);
                    }
                }
            });
            return;
        }

        // Products whose extra info is already loaded are applied at once. The others first clear
        // the bar.
        if (product.hasAdditionalInfo())
        {
            setExtraData(product);
        }
        else
        {
            mProductThatWeAreWatingToLoad = product;
            hideExtraData();
            // Extra info is still loading. The buttons stay disabled and hideExtraData clears the
            // bar until the product reports back. The subscription is dropped in updateExtraData
            // when the user moves to another product first, and in onDestroyView.
            product.subscribeToAdditionalInfoSet(success -> {
                mProductThatWeAreWatingToLoad = null;
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (!isFragmentStillActive())
                        {
                            return;
                        }
                        if (success)
                        {
                            setExtraData(product);
                            mSlider.getCurrentView().invalidate();
                        }
                        else
                        {
                            if (!mShowingFinishOnDismissErrorDialog)
                            {
                                mShowingFinishOnDismissErrorDialog = true;
                                ErrorDialog.showNoConnectionToServerPopupAndFinish(getActivity());
                            }
                        }
                    }
                });
            });
        }
    }

    // Applies a loaded product to the screen. It sets the header (deferred in fullscreen), checks
    // the colour and size combination, sets the size label, enables the buttons, updates
    // availability, warnings and favourites, picks the castor id and tracks the page view.
    protected void setExtraData(final Product product)
    {
        if (mFullscreenMode != MODE_FULLSCREEN)
        {
            mDescription.setText(product.getName(), product.getShortDescription());
        }
        else
        {
            mProductName = product.getName();
            mProductShortDescription = product.getShortDescription();
            mDirtyHeader = true;
        }

        // With -1 for both, it is treated as a new product rather than a size or colour change.
        // The swatch and the primary picture are reloaded.
        checkArticleSizeCombo(getProduct(), -1, -1);

        String sizeStr = null;
        // Ntx shows the article's size range. It falls back to the "no size" text when the article
        // is missing or the range is empty.
        if (!sTransactional)
        {
            final Product.ProductArticle article = product.getCurrentArticle();
            if (article == null)
            {
                ServerLogger.getLogger(getClass()).info(mContext,
                        "Product with product code " + product.getProductCode() + " ("
                                + product.getName() + ") has no articles.");
            }
            else
            {
                sizeStr = article.sizeRange;
            }
            if ((sizeStr == null) || "".equals(sizeStr))
            {
                sizeStr = Texts.get(mContext, "store.viewer.size.no.size");
            }
        }
        else
        {
            // More than one size
            if (product.getSizes().length > 1)
            {
                // With several sizes and a chosen one, the label is its name and
                // mCurrentSizeButton follows the article's index. Otherwise the label reads "not
                // set". For example, S, M and L with M chosen gives the label "M" and index 1.
                final Product.ProductSize size = product.getSize();
                if ((size != null) && (size.name != null))
                {
                    sizeStr = size.name;
                    mCurrentSizeButton = product.getCurrentArticle().currentSize;
                }
                else
                {
                    sizeStr = Texts.get(mContext, "store.viewer.size.not.set");
                }
                mSingleSize = false;
            }
            // One size only
            else if (product.getSizes().length == 1)
            {
                sizeStr = product.getSizes()[0].name;
                if ((sizeStr == null) || "".equals(sizeStr))
                {
                    sizeStr = Texts.get(mContext, "store.viewer.size.no.size");
                }
                mSingleSize = true;
            }
            // No sizes
            else
            {
                sizeStr = Texts.get(mContext, "store.viewer.size.no.size");
                mSingleSize = true;
            }
        }
        // Chooses the short or long label from the string length.
        updateSizeButton(sizeStr);

        // In fullscreen the buttons stay off. showAfterFullscreen enables them when fullscreen
        // ends.
        if (mFullscreenMode != MODE_FULLSCREEN)
        {
            mSizeButton.setClickable(true);
            mArticleButton.setClickable(true);
            mDetailsShowButton.setEnabled(true);

            if (mViewHandler.isViewVisible(mViewIdSizeSelector))
            {
                mSizeButtonListener.setEnabled(true);
            }
        }

        ((SmoothHorizontalScrollView) getView().findViewById(R.id.abstract_viewer_smoothscroll_article)).scrollToIndex(
                product.getArticles().length, product.getCurrentArticleIndex());
        ((SmoothHorizontalScrollView) getView().findViewById(R.id.abstract_viewer_smoothscroll_size)).scrollToIndex(product.getSizes().length + 1, mCurrentSizeButton + 2);
        ((ProductViewerItem) mSlider.getCurrentView()).updateProduct();
        updateAvailability(product);

        updateWarnings(product);
        mFavoritesHelper.setArticleAndUpdateFavoriteButton((Product) mAdapter.getItem(mSlider.getCurrentPosition()));

        // The article's castor id wins. Otherwise the product's is used.
        if (product.getCurrentArticle() != null && product.getCurrentArticle().castorId != null)
        {
            mCastorId = product.getCurrentArticle().castorId;
        }
        else
        {
            mCastorId = product.getCastorId();
        }
        trackPageView();
        mTrackingHelper = new FindInStoreTrackingHelper(getProduct(), mCastorId);
        mTrackingHelper.trackFindInStoreButtonStatus(getProduct());
    }

    // Moves the current price tag above the warnings banner when it is visible, and back to the
    // default margin otherwise. For example, a 1920 px view with the warnings top at 1600 px gives
    // a 320 px bottom margin.
    private void adjustPriceTagPosition()
    {
        final View priceTag = getPriceTag();
        final ViewGroup.MarginLayoutParams marginLayoutParams =
                (ViewGroup.MarginLayoutParams) priceTag.getLayoutParams();
        final int defaultMarginBottom = getResources().getDimensionPixelSize(
                R.dimen.store_viewer_price_tag_default_margin_bottom);
        if (mViewHandler.isViewVisible(mViewIdWarnings))
        {
            marginLayoutParams.bottomMargin =
                    getView().getMeasuredHeight() - mWarningsOuterContainer.getTop();
        }
        else
        {
            marginLayoutParams.bottomMargin = defaultMarginBottom;
        }
        priceTag.getParent().requestLayout();
    }

    // Transactional only. It picks the availability text from the product, or from its articles
    // when the product itself is available. A low stock text replaces it, and the availability
    // banner is shown or removed.
    protected void updateAvailability(final Product product)
    {
        if (sTransactional)
        {
            String availability = null;
            if (product.getAvailability() == Product.AVAILABILITY_SOLD_OUT)
            {
                availability = Texts.get(mContext, "store.viewer.availability.sold.out");
            }
            else if (product.getAvailability() == Product.AVAILABILITY_SOON_AVAILABLE)
            {
                availability = Texts.get(mContext, "store.viewer.availability.coming.soon");
            }
            else
            {
                // Each flag is cleared by the opposite status: a sold-out article clears
                // stillSoldOut and a soon-available one clears stillComingSoon. For example,
                // [SOLD_OUT, SOLD_OUT] marks the product sold out, [SOON] marks it coming soon,
                // and [SOON, SOLD_OUT] or no articles gives no text.
                boolean stillComingSoon = true;
                boolean stillSoldOut = true;

                for (Product.ProductArticle article : product.getArticles())
                {
                    if (article.availability == Product.AVAILABILITY_AVAILABLE)
                    {
                        stillComingSoon = false;
                        stillSoldOut = false;
                        break;
                    }
                    else if (article.availability == Product.AVAILABILITY_SOLD_OUT)
                    {
                        stillSoldOut = false;
                    }
                    else if (article.availability == Product.AVAILABILITY_SOON_AVAILABLE)
                    {
                        stillComingSoon = false;
                    }
                }

                if (stillComingSoon && !stillSoldOut)
                {
                    // Also writes the derived status back to the product, so later calls and
                    // checkArticleSizeCombo see it at product level.
                    product.setAvailability(Product.AVAILABILITY_SOLD_OUT);
                    availability = Texts.get(mContext, "store.viewer.availability.sold.out");
                }
                else if (!stillComingSoon && stillSoldOut)
                {
                    product.setAvailability(Product.AVAILABILITY_SOON_AVAILABLE);
                    availability = Texts.get(mContext, "store.viewer.availability.coming.soon");
                }
            }

            // Low stock overrides the sold-out or coming-soon text. When no stock text is found,
            // availability becomes null and the banner is removed below.
            final boolean isLowInStock = isLowInStock(product);
            if (isLowInStock)
            {
                availability = getStockLevelText(product);
            }

            if (availability != null)
            {
                if (isLowInStock)
                {
                    final String lowStockLabel = Texts.get(mContext, "stock.level.state.low.label");
                    mAvailabilityTextView.setAvailability(lowStockLabel + " " + availability, availability);
                }
                else
                {
                    mAvailabilityTextView.setAvailability(availability, "");
                }
                // Shown now unless in fullscreen or prevented; otherwise it is only registered to
                // appear with the other persistent views.
                if (mFullscreenMode != MODE_FULLSCREEN && !mPreventPersistentViews)
                {
                    mViewHandler.showViewPersistently(mViewIdAvailability, AVAILABILITY_VIEW_PRIORITY);
                }
                else
                {
                    mViewHandler.setPersistentView(mViewIdAvailability, AVAILABILITY_VIEW_PRIORITY);
                }
            }
            else if (!mKeepAvailability)
            {
                // Priority 0 plus stopShowingViewPersistently take the banner out, unless
                // keepAvailability(true) asked to leave it.
                mViewHandler.setPersistentView(mViewIdAvailability, 0);
                mViewHandler.stopShowingViewPersistently(mViewIdAvailability);
            }
        }
    }

    // Returns the first non-empty stock text from the product, then its current article, then the
    // chosen size. It is null when none has one.
    private String getStockLevelText(final Product product)
    {
        final String stockLevelText;

        if (!TextUtils.isEmpty(product.getStockLevelText()))
        {
            stockLevelText = product.getStockLevelText();
        }
        else if (!TextUtils.isEmpty(product.getCurrentArticle().getStockLevelText()))
        {
            // Only reached after isLowInStock returned true, which guarantees a current article.
            stockLevelText = product.getCurrentArticle().getStockLevelText();
        }
        else
        {
            final Product.ProductSize currentSize = product.getSize();
            stockLevelText = currentSize != null && !TextUtils.isEmpty(currentSize.getStockLevelText())
                    ? currentSize.getStockLevelText() : null;
        }

        return stockLevelText;
    }

    // Low stock when the product, the current article or the chosen size matches FewProductsUtil's
    // low level, checked in that order. A null product or article counts as not low.
    private boolean isLowInStock(final Product product)
    {
        if (product == null || product.getCurrentArticle() == null)
        {
            return false;
        }
        else
        {
            if (FewProductsUtil.isMatchingLow(product.getStockLevel()))
            {
                return true;
            }
            else if (FewProductsUtil.isMatchingLow(product.getCurrentArticle().getStockLevel()))
            {
                return true;
            }
            else
            {
                final Product.ProductSize currentSize = product.getSize();
                return currentSize != null && FewProductsUtil.isMatchingLow(currentSize.getStockLevel());
            }
        }
    }

    // Rebuilds the safety rows in the details overlay. Each row shows its text and up to two
    // icons. With no information, the container, title and divider are hidden.
    private void setupInfoOverlayWarnings(final View overlay, final Product product)
    {
        final LinearLayout warningsView = (LinearLayout) overlay.findViewById(R.id.safety_info_container);
        warningsView.removeAllViews();

        final ArrayList<Product.SafetyInformation> safetyInformations = product.getSafetyInformation();

        if (safetyInformations != null && safetyInformations.size() > 0)
        {
            warningsView.setVisibility(View.VISIBLE);

            for (Product.SafetyInformation info : safetyInformations)
            {
                // The title and divider are made visible once per entry. Repeating it is harmless,
                // and it only happens when at least one entry exists.
                overlay.findViewById(R.id.safety_info_title).setVisibility(View.VISIBLE);
                overlay.findViewById(R.id.safety_info_divider).setVisibility(View.VISIBLE);

                final View safetyInfoView = getActivity().getLayoutInflater().inflate(R.layout.safety_info_item,
                        warningsView, false);

                final TextView text = (TextView) safetyInfoView.findViewById(R.id.safety_info_item_title);
                text.setText(info.text);

                final ImageLoader imageLoader = ImageLoader.getInstance(mContext);

                if (info.imageUrl1 != null)
                {
                    final ImageView icon = (ImageView) safetyInfoView.findViewById(R.id.abstract_viewer_details_imageview_icon1);
                    imageLoader.load(info.imageUrl1).into(icon);
                    icon.setVisibility(View.VISIBLE);
                }

                if (info.imageUrl2 != null)
                {
                    final ImageView icon = (ImageView) safetyInfoView.findViewById(R.id.abstract_viewer_details_imageview_icon2);
                    imageLoader.load(info.imageUrl2).into(icon);
                    icon.setVisibility(View.VISIBLE);
                }

                warningsView.addView(safetyInfoView);
            }
        }
        else
        {
            warningsView.setVisibility(View.GONE);
            overlay.findViewById(R.id.safety_info_title).setVisibility(View.GONE);
            overlay.findViewById(R.id.safety_info_divider).setVisibility(View.GONE);
        }
    }

    // Transactional mode rebuilds the warnings banner rows from the product's safety information
    // and shows it or removes it. In both modes the price tag is moved once the banner has been
    // laid out.
    private void updateWarnings(final Product product)
    {
        if (sTransactional)
        {
            mWarningsContainer.removeAllViews();
            final ArrayList<Product.SafetyInformation> informations = product.getSafetyInformation();
            if (informations != null)
            {
                for (Product.SafetyInformation info : informations)
                {
                    final View warning = getActivity().getLayoutInflater().inflate(
                            R.layout.abstract_viewer_warning, mWarningsContainer, false);
                    boolean hasIcon = false;
                    final TextView text = (TextView) warning.findViewById(
                            R.id.abstract_viewer_warning_textview_message);
                    text.setText(info.text);

                    final ImageLoader imageLoader = ImageLoader.getInstance(mContext);
                    if (info.imageUrl1 != null)
                    {
                        final ImageView icon = (ImageView) warning
                                .findViewById(R.id.abstract_viewer_warning_imageview_img1);
                        imageLoader.load(info.imageUrl1).into(icon);
                        icon.setVisibility(View.VISIBLE);
                        hasIcon = true;
                    }
                    if (info.imageUrl2 != null)
                    {
                        final ImageView icon = (ImageView) warning
                                .findViewById(R.id.abstract_viewer_warning_imageview_img2);
                        imageLoader.load(info.imageUrl2).into(icon);
                        icon.setVisibility(View.VISIBLE);
                        hasIcon = true;
                    }
                    if (!hasIcon)
                    {
                        // Without icons the text gets a top padding instead.
                        text.setPadding(0, getResources().getDimensionPixelSize(
                                R.dimen.store_viewer_warning_no_icon_padding_top), 0, 0);
                    }
                    mWarningsContainer.addView(warning);
                }

                // A non-null list, even an empty one, still registers the banner. Only a null list
                // removes it.
                if (mFullscreenMode != MODE_FULLSCREEN && !mPreventPersistentViews)
                {
                    mViewHandler.showViewPersistently(mViewIdWarnings, WARNINGS_VIEW_PRIORITY);
                }
                else
                {
                    mViewHandler.setPersistentView(mViewIdWarnings, WARNINGS_VIEW_PRIORITY);
                }

            }
            else
            {
                mViewHandler.setPersistentView(mViewIdWarnings, 0);
                mViewHandler.stopShowingViewPersistently(mViewIdWarnings);
            }
        }
        // The banner's top is only correct after layout, so the price tag is moved on the next
        // global layout. The listener then removes itself and fires once.
        mWarningsContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        if (!isFragmentStillActive())
                        {
                            return;
                        }
                        adjustPriceTagPosition();
                        mWarningsContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                });
    }

    // Lets a subclass stop updateAvailability from removing the availability banner when there is
    // no text.
    protected void keepAvailability(final boolean keepAvailability)
    {
        mKeepAvailability = keepAvailability;
    }

    // Shows labelText in the short label, or in the long one when it has more than
    // MAX_LARGE_SIZE_CHARS characters, and records which layout is visible. labelText must not be
    // null.
    protected void updateSizeButton(final String labelText)
    {
        if (labelText.length() > MAX_LARGE_SIZE_CHARS)
        {
            mSizeButtonLabelLayout.setVisibility(View.INVISIBLE);
            mSizeButtonLabelLong.setText(labelText);
            mSizeButtonLabelLongLayout.setVisibility(View.VISIBLE);
            mCurrentSizeButtonLayoutId = R.id.abstract_viewer_layout_size_selector_text_long;
        }
        else
        {
            mSizeButtonLabelLongLayout.setVisibility(View.INVISIBLE);
            mSizeButtonLabel.setText(labelText);
            mSizeButtonLabelLayout.setVisibility(View.VISIBLE);
            mCurrentSizeButtonLayoutId = R.id.abstract_viewer_layout_size_selector_text;
        }
    }

    // Reloads the article swatch on a new thread, cancelling an older loader first. The size and
    // image bubbles are marked for rebuilding because they depend on the article.
    protected void updateArticleButton(final Product product)
    {
        if (mArticleButtonLoader != null)
        {
            mArticleButtonLoader.cancel();
        }

        mArticleButtonLoader = new ArticleButtonLoader(product, mArticleSwatch);
        new Thread(mArticleButtonLoader).start();

        mSizeSelectorPopulated = false;
        mImageSelectorPopulated = false;
    }

    // Disables both bottom bar buttons for good, for screens where colour and size can't change.
    protected void setArticleAndSizeButtonsPermanentlyDisabled(final View root)
    {
        setArticleButtonPermanentlyDisabled(root);
        setSizeButtonPermanentlyDisabled(root);
    }

    // Removes the article button's click listener and dims its overlay and both swatch views to
    // DISABLED_BUTTONS_TRANSPARENCY.
    protected void setArticleButtonPermanentlyDisabled(final View root)
    {
        root.findViewById(R.id.abstract_viewer_layout_select_article).setOnClickListener(null);
        ((ImageView) root.findViewById(R.id.abstract_viewer_image_article_button_overlay)).getDrawable().setAlpha(
                DISABLED_BUTTONS_TRANSPARENCY);
        ((ImageView) root.findViewById(R.id.abstract_viewer_imageview_article_pressedstate)).setImageDrawable(null);

        ((ImageView) mArticleSwatch.getCurrentView()).setAlpha(DISABLED_BUTTONS_TRANSPARENCY);
        ((ImageView) mArticleSwatch.getNextView()).setAlpha(DISABLED_BUTTONS_TRANSPARENCY);
    }

    // Removes the size button's click listener and pressed image and dims every size text by
    // masking its colour.
    protected void setSizeButtonPermanentlyDisabled(final View root)
    {
        root.findViewById(R.id.abstract_viewer_viewgroup_size).setOnClickListener(null);
        ((ImageView) root.findViewById(R.id.abstract_viewer_imageview_size_pressedstate)).setImageDrawable(null);
        final TextView sizeTextShort = ((TextView) root.findViewById(
                R.id.abstract_viewer_textview_size_label));
        final TextView sizeTextLong = ((TextView) root.findViewById(
                R.id.abstract_viewer_textview_size_label_long));

        // The mask keeps only the top bit of alpha, so opaque text becomes half transparent. For
        // example, 0xFFFFFFFF becomes 0x80FFFFFF. It also drops any shadow.
        final int disabledTextColor = sizeTextShort.getTextColors().getDefaultColor() & 0x80FFFFFF;
        sizeTextShort.setTextColor(disabledTextColor);
        sizeTextShort.setShadowLayer(0f, 0f, 0f, 0x00000000);
        sizeTextLong.setTextColor(disabledTextColor);
        sizeTextLong.setShadowLayer(0f, 0f, 0f, 0x00000000);
        final int disabledLabelColor = mSizeButtonLabel.getTextColors().getDefaultColor() & 0x80FFFFFF;
        mSizeButtonLabel.setTextColor(disabledLabelColor);
        mSizeButtonLabelLong.setTextColor(disabledLabelColor);
    }

    // Blanks the bar while a product's extra info loads. It clears the header and size labels,
    // flips the swatch to an empty view and the thumbnail to a placeholder, and stops every
    // persistent banner.
    protected void hideExtraData()
    {
        mDescription.setText("");
        mSizeButtonLabel.setText(null);
        mSizeButtonLabelLong.setText(null);
        ((ImageView) mArticleSwatch.getNextView()).setImageDrawable(null);
        mArticleSwatch.showNext();
        ((ThumbnailImageView) mAlternativeImagesThumbSwitcher.getNextView()).setPlaceholderImage();
        mAlternativeImagesThumbSwitcher.showNext();
        mThumbHidden = true;

        mViewHandler.stopShowingAllViewsPersistently();
    }

    /**
     * The product on the slide currently shown.
     */
    protected Product getProduct()
    {
        // Relies on mSlider, so it can't be used after onDestroyView has nulled it.
        return ((ProductViewerItem) mSlider.getCurrentView()).getProduct();
    }

    protected TextView getPromotionalBadge()
    {
        // Looks up the badge text view in the current page.
        return (TextView) mSlider.getCurrentView().findViewById(R.id.abstract_viewer_image_textview_badge1);
    }

    public RelativeLayout getPriceTag()
    {
        // Looks up the price tag layout in the current page. adjustPriceTagPosition changes its
        // bottom margin.
        return (RelativeLayout) mSlider.getCurrentView().findViewById(
                R.id.abstract_viewer_image_layout_price_outer);
    }

    // Called at the end of showAfterFullscreen so the subclass can bring back its own bars.
    protected abstract void showBars();

    // Called from goFullscreen with the fromDoubleTap value passed in.
    protected abstract void hideBars(boolean direct);

    // Called by the slider for a new page. It cancels the swatch loader and the image fill,
    // disables the buttons, closes the toast and reloads the bar. In fullscreen the counter is
    // deferred through mDirtyHeader.
    @Override
    public void currentViewChanged(final int newPosition)
    {
        if (mArticleButtonLoader != null)
        {
            mArticleButtonLoader.cancel();
            mArticleButtonLoader = null;
        }

        mAbortImageSelectorPopulation = true;
        mCurrentAltImageButton = 0;
        if (mSizeButton != null)
        {
            mSizeButton.setClickable(false);
        }
        mCurrentSizeButton = -1;
        if (mArticleButton != null)
        {
            mArticleButton.setClickable(false);
        }
        if (mDetailsShowButton != null)
        {
            mDetailsShowButton.setEnabled(false);
        }
        hideMessageToast();
        updateExtraData();

        if (mFullscreenMode != MODE_FULLSCREEN)
        {
            updateCounter();
        }
        else
        {
            mDirtyHeader = true;
        }

        // Cleared again after updateExtraData, so the bubbles are always rebuilt for the new page.
        mSizeSelectorPopulated = false;
        mArticleSelectorPopulated = false;
        mImageSelectorPopulated = false;

        if (mAlternativeImagesScrollView != null)
        {
            mAlternativeImagesScrollView.resetPosition();
        }
    }

    @Override
    public void onSlideStart()
    {
        // Starting a slide closes the bubbles and toast but keeps persistent banners.
        mViewHandler.hideAllExceptPersistent();
    }

    @Override
    public void onSlideComplete(final View currentView)
    {
    }

    @Override
    public void onSlideReleased(final View newView)
    {
    }

    // Task that re-enables the bar after an unconfirmed tap. onTap, onDoubleTap and onDestroyView
    // cancel it.
    private TimerTask mSliderTapTask;

    // A first tap might still become a double tap, so the bar is blocked and a timer re-enables it
    // after mSliderBlockingInputDuration ms, unless onTap or onDoubleTap does it first.
    @Override
    public void onUnconfirmedTap(final View currentView, final int currentPosition)
    {
        disableClickableViews();
        if (mSliderTapTask != null)
        {
            mSliderTapTask.cancel();
        }

        mSliderTapTask = new TimerTask()
        {
            @Override
            public void run()
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        enableClickableViews();
                    }
                });
            }
        };
        SLIDER_TAP_TIMER.schedule(mSliderTapTask, mSliderBlockingInputDuration);
    }

    // A confirmed single tap re-enables the bar. It then closes open popups, and only when nothing
    // was closed does it toggle fullscreen.
    @Override
    public void onTap(final View currentView, final int currentPosition)
    {
        if (!isFragmentStillActive())
        {
            return;
        }
        if (mSliderTapTask != null)
        {
            mSliderTapTask.cancel();
        }
        enableClickableViews();
        if (!mViewHandler.hideAllExceptPersistent())
        {
            if (mFullscreenMode == MODE_FULLSCREEN)
            {
                leaveFullscreen();
            }
            else if (mFullscreenMode == MODE_NORMAL)
            {
                goFullscreen(true, true);
            }
        }
    }

    // A double tap re-enables the bar and toggles the page's zoom, zooming in at the touch point
    // or out to the minimum.
    @Override
    public void onDoubleTap(final View currentView, final int currentPosition, final MotionEvent motionEvent)
    {
        if (mSliderTapTask != null)
        {
            mSliderTapTask.cancel();
        }
        enableClickableViews();

        final ProductViewerItem view = (ProductViewerItem) currentView;
        if (view.isZoomed())
        {
            view.zoomToMin();
        }
        else
        {
            view.zoomToMax(motionEvent);
        }
    }

    // Disables the bubble listeners and the details button and makes the bar buttons unclickable.
    // Only buttons that were clickable are recorded in mBlockedViews.
    protected void disableClickableViews()
    {
        mSizeButtonListener.setEnabled(false);
        mArticleButtonListener.setEnabled(false);
        mAlternativeImagesListener.setEnabled(false);
        mDetailsShowButton.setEnabled(false);
        mBlockedViews.clear();
        if (mArticleButton.isClickable())
        {
            mBlockedViews.add(mArticleButton);
        }
        if (mSizeButton.isClickable())
        {
            mBlockedViews.add(mSizeButton);
        }
        if (mAlternativeImageButton.isClickable())
        {
            mBlockedViews.add(mAlternativeImageButton);
        }
        if (mAlternativeImagesThumbSwitcher.isClickable())
        {
            mBlockedViews.add(mAlternativeImagesThumbSwitcher);
        }

        // Runs before the loop, so views a subclass adds to mBlockedViews are also made
        // unclickable.
        disableAdditionalViews();

        for (View view : mBlockedViews)
        {
            view.setClickable(false);
        }
    }

    // Hooks for subclasses with extra views to block and unblock around taps.
    protected void disableAdditionalViews()
    {
    }

    protected void enableAdditionalViews()
    {
    }

    // Undoes disableClickableViews. It runs from the UI thread after the tap timer, so it checks
    // that the view still exists first.
    protected void enableClickableViews()
    {
        if (!isFragmentStillActive())
        {
            return;
        }
        mSizeButtonListener.setEnabled(true);
        mArticleButtonListener.setEnabled(true);
        mAlternativeImagesListener.setEnabled(true);
        mDetailsShowButton.setEnabled(true);

        enableAdditionalViews();

        for (View view : mBlockedViews)
        {
            view.setClickable(true);
        }
    }

    // Consumes touches only while the view is clickable. Otherwise they are left unhandled and can
    // reach the views behind it.
    private class NonBlockingOnTouchListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(final View v, final MotionEvent event)
        {
            return v.isClickable();
        }

    }

    // Picks a colour from the bubble. It tracks one gesture from down to up, and an up inside the
    // same button switches the page's article and carries the chosen size over to the new article.
    private class ArticleButtonListener implements View.OnTouchListener
    {

        /**
         * True while the finger stays inside the button pressed at ACTION_DOWN. It is returned, so
         * the platform keeps sending the rest of the gesture.
         */
        private boolean mStillListening;

        private boolean mEnabled = true;

        @Override
        public boolean onTouch(final View v, final MotionEvent event)
        {
            // When the listener is disabled, pretend the finger is not touching
            // the screen
            if (!mEnabled)
            {
                return false;
            }

            // Unavailable colors can't be selected unless explicitly allowed
            if (!mCanSelectUnavailableColorOrSize && mArticleButtons[(Integer) v.getTag()].isUnavailable())
            {
                // Returning true swallows the gesture, so an unavailable colour never reaches
                // ACTION_UP.
                return true;
            }

            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    mNewArticleIndex = (Integer) v.getTag();
                    mStillListening = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mStillListening)
                    {
                        final int x = (int) event.getX();
                        final int y = (int) event.getY();

                        // Leaving the button's bounds ends the gesture, so lifting outside does
                        // nothing.
                        final boolean areCoordinatesOutsideOfButton = (x < 0) || (x > v.getWidth()) || (y < 0)
                                || (y > v.getHeight());
                        if (areCoordinatesOutsideOfButton)
                        {
                            mStillListening = false;
                        }
                    }
                    break;
                // The next case label, ACTION_CANCEL + 1, equals the platform's ACTION_OUTSIDE,
                // which resets the gesture in the same way.
                case MotionEvent.ACTION_CANCEL: // If something outside of the
                                                // application interferes, we
                                                // reset the state
                case MotionEvent.ACTION_CANCEL + 1:
                    if (mStillListening)
                    {
                        mStillListening = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mStillListening)
                    {
                        // Disabled until the bubble reopens or enableClickableViews runs, so a
                        // second up can't switch again.
                        mEnabled = false;

                        final ProductViewerItem currentView = (ProductViewerItem) mSlider.getCurrentView();
                        final Product product = currentView.getProduct();
                        mOldArticleIndex = product.getCurrentArticleIndex();

                        // Read before setArticleIndex, so it holds the size chosen under the old
                        // article.
                        final Product.ProductSize currentSize = product.getSize();
                        mArticleButtons[mOldArticleIndex].setSelected(false);
                        mArticleButtons[mNewArticleIndex].setSelected(true);
                        currentView.setArticleIndex(mNewArticleIndex);

                        // The same index is kept when the new article has the same size code
                        // there. Otherwise the code is searched for. For example, old sizes S, M,
                        // L with M chosen and new sizes M, L give index 0 and the label "M".
                        if (mCurrentSizeButton != -1)
                        {
                            if ((product.getCurrentArticle().availableSizes.length > mCurrentSizeButton)
                                    && currentSize.code.equals(
                                            product.getCurrentArticle().availableSizes[mCurrentSizeButton].code))
                            {
                                product.getCurrentArticle().currentSize = mCurrentSizeButton;
                            }
                            else
                            {
                                // Look up the previously selected size among
                                // the sizes of the new article.
                                mCurrentSizeButton = -1;
                                // Sizes moved, so the size bubble must be rebuilt. If the size is
                                // missing, the colour bubble is rebuilt too and the label reads
                                // "not set".
                                mSizeSelectorPopulated = false;
                                final Product.ProductSize[] availableSizes = product.getCurrentArticle().availableSizes;
                                for (int i = 0; i < availableSizes.length; ++i)
                                {
                                    if (availableSizes[i].code.equals(currentSize.code))
                                    {
                                        mCurrentSizeButton = i;
                                        break;
                                    }
                                }
                                product.getCurrentArticle().currentSize = mCurrentSizeButton;

                                final String label;
                                if (mCurrentSizeButton == -1)
                                {
                                    label = Texts.get(mContext, "store.viewer.size.not.set");
                                    mArticleSelectorPopulated = false;
                                }
                                else
                                {
                                    label = product.getSize().name;
                                }
                                updateSizeButton(label);
                            }
                        }
                        else
                        {
                            // With no size chosen, the new article copies the old article's
                            // currentSize, which may be -1.
                            product.getCurrentArticle().currentSize =
                                    product.getArticles()[mOldArticleIndex].currentSize;
                        }

                        mDescription.setText(product.getName(), product.getShortDescription());
                        // BagProductViewerFragment skips the page refresh here.
                        if (!(AbstractViewerFragment.this instanceof BagProductViewerFragment))
                        {
                            currentView.updateProduct();
                        }
                        onArticleSelected();
                        mViewHandler.stopShowingViewPersistently(mViewIdUnavailableInfo);
                        mViewHandler.hideView(mViewIdArticleSelector);
                        // Passes the old article index, so the combo check treats this as a colour
                        // change and opens the default still-life picture.
                        checkArticleSizeCombo(product, -1, mOldArticleIndex);
                    }
                    break;
            }

            return mStillListening;
        }

        public void setEnabled(final boolean enabled)
        {
            mEnabled = enabled;
        }
    }

    // Hook after a colour choice. It updates the favourite button for the new article.
    protected void onArticleSelected()
    {
        mFavoritesHelper.setArticleAndUpdateFavoriteButton((Product) mAdapter.getItem(mSlider.getCurrentPosition()));
    }

    // Picks an image from the image bubble. It shows the pressed state during the gesture and
    // calls changePicture on an up inside the same button, then closes the bubble.
    private class AlternativeImageListener implements View.OnTouchListener
    {

        private boolean mStillListening;

        private boolean mEnabled = true;

        @Override
        public boolean onTouch(final View v, final MotionEvent event)
        {
            // When the listener is disabled, pretend the finger is not touching
            // the screen
            if (!mEnabled)
            {
                return false;
            }

            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    mNewAltImageIndex = (Integer) v.getTag();
                    mAlternativeImageButtons[mNewAltImageIndex].setPressed(true);
                    mStillListening = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mStillListening)
                    {
                        final int x = (int) event.getX();
                        final int y = (int) event.getY();

                        final boolean areCoordinatesOutsideOfButton = (x < 0) || (x > v.getWidth()) || (y < 0)
                                || (y > v.getHeight());
                        if (areCoordinatesOutsideOfButton)
                        {
                            mAlternativeImageButtons[mNewAltImageIndex].setPressed(false);
                            mStillListening = false;
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL: // If something outside of the
                                                // application interferes, we
                                                // reset the state
                case MotionEvent.ACTION_CANCEL + 1:
                    if (mStillListening)
                    {
                        mAlternativeImageButtons[mNewAltImageIndex].setPressed(false);
                        mStillListening = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mStillListening)
                    {
                        // Disabled until the bubble reopens or enableClickableViews runs, so one
                        // gesture selects one picture.
                        mEnabled = false;

                        changePicture(mNewAltImageIndex);
                        mViewHandler.hideView(mViewIdImageSelector);
                    }
                    break;
            }

            return mStillListening;
        }

        public void setEnabled(final boolean enabled)
        {
            mEnabled = enabled;
        }
    }

    // Picks a size from the size bubble. It shows the pressed state during the gesture, and an up
    // inside the same button stores the size on the product, refreshes the page and rechecks
    // availability.
    private class SizeButtonListener implements View.OnTouchListener
    {

        private boolean mStillListening;

        private boolean mEnabled = true;

        @Override
        public boolean onTouch(final View v, final MotionEvent event)
        {
            // When the listener is disabled, this we just pretend the finger is
            // not touching the screen
            if (!mEnabled)
            {
                return false;
            }

            // Check if this size is available
            if (!mCanSelectUnavailableColorOrSize && mSizeButtons[(Integer) v.getTag()].isUnavailable())
            {
                return true;
            }

            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    mNewSizeIndex = (Integer) v.getTag();
                    mSizeButtons[mNewSizeIndex].setPressed(true);
                    mStillListening = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mStillListening)
                    {
                        final int x = (int) event.getX();
                        final int y = (int) event.getY();

                        final boolean areCoordinatesOutsideOfButton = (x < 0) || (x > v.getWidth()) || (y < 0)
                                || (y > v.getHeight());
                        if (areCoordinatesOutsideOfButton)
                        {
                            mSizeButtons[mNewSizeIndex].setPressed(false);
                            mStillListening = false;
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL: // If something outside of the
                                                // application interferes, we
                                                // reset the state
                case MotionEvent.ACTION_CANCEL + 1:
                    if (mStillListening)
                    {
                        mSizeButtons[mNewSizeIndex].setPressed(false);
                        mStillListening = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mStillListening)
                    {
                        // The previous size is remembered only when one was chosen, so
                        // mOldSizeIndex keeps its last value when none was.
                        if (mCurrentSizeButton != -1)
                        {
                            mSizeButtons[mCurrentSizeButton].setSelected(false);
                            mOldSizeIndex = mCurrentSizeButton;
                        }
                        mCurrentSizeButton = mNewSizeIndex;
                        final ProductViewerItem currentView = (ProductViewerItem) mSlider.getCurrentView();
                        final Product product = currentView.getProduct();
                        // Writes the new index into the product before the page refresh and the
                        // combo check read it.
                        product.setSelectedSize(mCurrentSizeButton);

                        mSizeButtons[mNewSizeIndex].setPressed(false);
                        mSizeButtons[mNewSizeIndex].setSelected(true);
                        // Colour availability depends on the size, so the colour bubble is rebuilt
                        // next time.
                        mArticleSelectorPopulated = false;
                        onSizeSelected();
                        mViewHandler.stopShowingViewPersistently(mViewIdUnavailableInfo);
                        currentView.updateProduct();
                        // mOldSizeIndex is never -1 here, so the combo check treats this as a size
                        // change and only updates the size label.
                        checkArticleSizeCombo(product, mOldSizeIndex, -1);
                    }
                    break;
            }

            return mStillListening;
        }

        public void setEnabled(final boolean enabled)
        {
            mEnabled = enabled;
        }
    }

    // Opens find in store for the captured product. It sends the castor id and, when a size is
    // chosen, that size's code and variant code. An article not available in store gets an
    // explanation dialog instead.
    private class FindInStoreClickListener implements View.OnClickListener
    {
        Product mProduct;

        private FindInStoreClickListener(Product product)
        {
            mProduct = product;
        }

        @Override
        public void onClick(View v)
        {
            String variantCode = null;
            String size = null;

            if (mProduct.getCurrentArticle().isAvailableInStore())
            {
                int currentSize = mProduct.getCurrentArticle().currentSize;
                if (currentSize != -1)
                {
                     size = mProduct.getSizes()[currentSize].code;
                     variantCode = mProduct.getSizes()[currentSize].variantCode;
                }

                Bundle findInStoreBundle = new Bundle();
                findInStoreBundle.putString("castorId", mCastorId);
                findInStoreBundle.putString("selectedSize", size);
                findInStoreBundle.putString("variantCode", variantCode);

                Router.gotoLink(getString(R.string.router_link_find_in_store), findInStoreBundle, mContext);
                // Makes the next onResume reopen the size bubble.
                mShowSizeSelector = true;
                mTrackingHelper.trackFindInStoreButtonClick(getProduct(), variantCode);
            }
            else
            {
                ErrorDialog.showBasicErrorDialog(mActivity,
                                                 Texts.get(mActivity, "pdp.find.in.store.button"),
                                                 Texts.get(mActivity, "pdp.find.in.store.button.disabled.info"),
                                                 null);
            }
        }
    }

    // Opens the size guide URL in the webview screen without the main menu. The URL goes through
    // WebviewURLBuilder first.
    private class SizeGuideClickListener implements View.OnClickListener
    {
        String sizeGuideClickUrl;

        private SizeGuideClickListener(String sizeGuideUrl)
        {
            sizeGuideClickUrl = sizeGuideUrl;
        }

        @Override
        public void onClick(View v)
        {
            Bundle webviewBundle = new Bundle();
            webviewBundle.putString("com.hm.app.hmwebviewactivity.extra_url",
                    WebviewURLBuilder.buildWebviewUrl(mContext, sizeGuideClickUrl, true));
            webviewBundle.putBoolean("com.hm.app.hmwebviewactivity.extra_show_main_menu", false);
            Router.gotoLink(mContext.getString(R.string.router_link_webview), webviewBundle, mContext);
        }
    }

    // Static, so it reads only the static sTransactional flag. In Ntx mode it swaps the pressed
    // and normal backgrounds, and it always returns false so the click listener still fires.
    private static class SizeGuideTouchListener implements View.OnTouchListener
    {
        private View listenerButton;

        private SizeGuideTouchListener(View button)
        {
            listenerButton = button;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                if (!sTransactional)
                {
                    listenerButton.findViewById(R.id.abstract_viewer_size_guide_ntx_textview_main)
                            .setBackgroundResource(R.drawable.shop_item_details_button_size_pressed);
                }
            }
            else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_CANCEL + 1)
            {
                if (!sTransactional)
                {
                    listenerButton.findViewById(R.id.abstract_viewer_size_guide_ntx_textview_main)
                            .setBackgroundResource(R.drawable.shop_item_details_button_size);
                }
            }
            return false;
        }
    }

    // Loads the current image's thumbnail into the next view of the thumbnail switcher and flips
    // to it. Cancelling makes every later step return before touching the views.
    private class ThumbButtonLoader implements Runnable
    {
        private boolean mCancelled;

        private final Product mProduct;

        private ThumbButtonLoader(final Product product)
        {
            mProduct = product;
        }

        public void cancel()
        {
            mCancelled = true;
        }

        @Override
        public void run()
        {
            if (mCancelled)
            {
                return;
            }

            int imageCount = 0;
            try
            {
                imageCount = mProduct.getCurrentArticle().productImages.length;
            }
            catch (NullPointerException e)
            {
                if (!mShowingFinishOnDismissErrorDialog)
                {
                    mShowingFinishOnDismissErrorDialog = true;
                    ErrorDialog
                            .showGeneralErrorDialog(AbstractViewerFragment.this.getActivity(), true);
                }

            }
            // The URL comes from the current article's image at the product's image index. It is
            // null when the article has no images.
            final String thumbUrl = imageCount > 0
                    ? createThumbUrl(mProduct.getCurrentArticle().productImages[mProduct.getProductImageIndex()].imageUrlSkeleton)
                    : null;

            // A thumbnail that is already showing is first replaced by a placeholder, so the old
            // product's image does not stay while the new one loads.
            if (!mThumbHidden)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (mCancelled)
                        {
                            return;
                        }
                        ((ThumbnailImageView) mAlternativeImagesThumbSwitcher.getNextView()).setPlaceholderImage();
                        if (mCancelled)
                        {
                            return;
                        }
                        mThumbHidden = true;
                        mAlternativeImagesThumbSwitcher.showNext();
                    }
                });
            }
            // Loading into the next view and flipping happen together on the UI thread, after the
            // placeholder flip posted above.
            if (thumbUrl != null)
            {
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (mCancelled)
                                {
                                    return;
                                }
                                final ThumbnailImageView nextView = (ThumbnailImageView) mAlternativeImagesThumbSwitcher.getNextView();
                                ImageLoader.getInstance(mContext).load(thumbUrl).into(nextView);
                                if (mCancelled)
                                {
                                    return;
                                }
                                mThumbHidden = false;
                                mAlternativeImagesThumbSwitcher.showNext();
                            }
                        });
                    }
                }.start();
            }
        }
    }

    // Shows the current article's swatch on the article button. It uses the swatch image when the
    // article has one, and otherwise the button background tinted with the article's colour.
    private class ArticleButtonLoader implements Runnable
    {
        private boolean mCancelled;

        private final Product mProduct;

        private final ViewSwitcher mSwatchImageSwitcher;

        private ArticleButtonLoader(final Product product, final ViewSwitcher swatchImageSwitcher)
        {
            mProduct = product;
            mSwatchImageSwitcher = swatchImageSwitcher;
        }

        public void cancel()
        {
            mCancelled = true;
        }

        @Override
        public void run()
        {
            if (mCancelled)
            {
                return;
            }

            final ImageLoader imageLoader = ImageLoader.getInstance(mContext);

            String swatchImageUrl = null;
            try
            {
                if (mProduct.getCurrentArticle().colorSwatch != null)
                {
                    swatchImageUrl = createSwatchImageUrl(mProduct.getCurrentArticle().colorSwatch);
                }
            }
            catch (NullPointerException e)
            {
                if (!mShowingFinishOnDismissErrorDialog)
                {
                    mShowingFinishOnDismissErrorDialog = true;
                    ErrorDialog.showGeneralErrorDialog(AbstractViewerFragment.this.getActivity(), true);
                }
            }

            if (swatchImageUrl == null)
            {
                final Drawable bgDrawable = getResources().getDrawable(
                        R.drawable.shop_item_details_button_article_bg);
                // mutate gives this drawable its own state, so tinting it does not change other
                // drawables loaded from the same resource.
                bgDrawable.mutate();
                final Product.ProductArticle currentArticle = mProduct.getCurrentArticle();
                if (currentArticle != null)
                {
                    // A multiply of 0 zeroes the colour channels and the add colour replaces them,
                    // so the background takes exactly colorRgb while its alpha is kept.
                    bgDrawable.setColorFilter(new LightingColorFilter(0x00000000, currentArticle.colorRgb));
                }

                runOnUiThread(() -> {

                    final ImageView imageView = (ImageView) mSwatchImageSwitcher.getNextView();
                    imageView.setImageDrawable(bgDrawable);
                    mSwatchImageSwitcher.showNext();
                });
            }
            else
            {
                // Flips to an empty view first, so the old swatch disappears while the bitmap
                // loads.
                runOnUiThread(() -> {
                    final ImageView nextImageView = (ImageView) mSwatchImageSwitcher.getNextView();
                    nextImageView.setImageDrawable(null);
                    mSwatchImageSwitcher.showNext();
                });

                try
                {
                    // get() blocks this background thread until the bitmap has loaded. On an
                    // IOException the button stays empty and a warning is logged.
                    final Bitmap swatchBitmap = imageLoader.load(swatchImageUrl).get();
                    runOnUiThread(() -> {
                        if (mCancelled)
                        {
                            return;
                        }
                        ((ImageView) mSwatchImageSwitcher.getNextView()).setImageBitmap(swatchBitmap);
                        if (mCancelled)
                        {
                            return;
                        }
                        mSwatchImageSwitcher.showNext();
                    });
                }
                catch (IOException e)
                {
                    DebugUtils.warn("Failed to load swatch image in PDP", e);
                }
            }
        }
    }

    // Builds a swatch URL from the preview scheme, the swatch path, a size tag with
    // mSwatchImageSize for both sides and the swatch chain, with spaces turned into '+'. Null or
    // empty input gives null.
    private String createSwatchImageUrl(final String swatchUrl)
    {
        if (swatchUrl == null || swatchUrl.length() == 0)
        {
            return null;
        }

        final StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(PreviewUtils.getScheme(mContext));
        strBuilder.append(swatchUrl);
        strBuilder.append(mContext.getString(R.string.lp_size_tag, Integer.toString(mSwatchImageSize), Integer.toString(mSwatchImageSize)));
        strBuilder.append(mContext.getString(R.string.lp_fabric_swatch_chain));
        final String imageUrl = strBuilder.toString();
        return imageUrl.replaceAll(" ", "+");
    }

    // Prefixes the preview scheme and turns spaces into '+'. For example, "a b" becomes the scheme
    // followed by "a+b". Null or empty input gives null.
    private String createThumbUrl(final String skeleton)
    {
        if (skeleton == null || skeleton.length() == 0)
        {
            return null;
        }

        final StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(PreviewUtils.getScheme(mContext));
        strBuilder.append(skeleton);
        final String imageUrl = strBuilder.toString();
        return imageUrl.replaceAll(" ", "+");
    }

    // Same construction as createThumbUrl, used for the buttons in the image bubble.
    private String createImageSelectorUrl(final String skeleton)
    {
        if (skeleton == null || skeleton.length() == 0)
        {
            return null;
        }

        final StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(PreviewUtils.getScheme(mContext));
        strBuilder.append(skeleton);

        final String imageUrl = strBuilder.toString();
        return imageUrl.replaceAll(" ", "+");
    }

    // Hook called after a size is chosen and before the page refresh.
    protected void onSizeSelected()
    {
    }

    // Hook called whenever the size bubble hides, by any path.
    protected void onSizeSelectorClosed()
    {
    }

    // In transactional mode it narrows availability from product to article to chosen size, shows
    // or fades the unavailable info, and updates the bar for a size or colour change. Ntx mode
    // only reloads the swatch and picture. Pass -1 for an index that did not change.
    protected void checkArticleSizeCombo(final Product product, final int oldSize, final int oldArticle)
    {
        if (sTransactional)
        {
            mArticleButton.setEnabled(true);
            String unavailableInfoKey = null;
            boolean keepUnavailableInfoVisible = false;

            // General availability, narrowed down to the article and size below
            int availability = product.getAvailability();
            // A sold-out product shows the colour message without looking at articles or sizes.
            if (availability == Product.AVAILABILITY_SOLD_OUT)
            {
                unavailableInfoKey = "store.viewer.article.color.not.available";

            }
            else if (availability == Product.AVAILABILITY_SOON_AVAILABLE || availability == Product.AVAILABILITY_AVAILABLE)
            {
                // Current article availability
                availability = product.getCurrentArticle().availability;
                if (availability == Product.AVAILABILITY_SOLD_OUT)
                {
                    unavailableInfoKey = "store.viewer.article.color.not.available";
                }
                else if (availability == Product.AVAILABILITY_SOON_AVAILABLE)
                {
                    keepUnavailableInfoVisible = true;
                    unavailableInfoKey = "store.viewer.availability.coming.soon";
                }
                else if (product.getSize() != null)
                {
                    // Current size availability
                    availability = product.getSizes()[product.getCurrentArticle().currentSize].availability;
                    // availability now holds the chosen size's status, read from getSizes() at the
                    // article's currentSize. With a single size, sold out is reported as a colour
                    // message.
                    if (availability == Product.AVAILABILITY_SOLD_OUT)
                    {
                        if (mSingleSize)
                        {
                            unavailableInfoKey = "store.viewer.article.color.not.available";
                        }
                        else
                        {
                            unavailableInfoKey = "store.viewer.article.size.not.available";
                        }
                    }
                    else if (availability == Product.AVAILABILITY_SOON_AVAILABLE)
                    {
                        keepUnavailableInfoVisible = true;
                        unavailableInfoKey = "store.viewer.availability.coming.soon";
                    }
                }

                // Alternative product
                if (product.isAlternativeProduct())
                {
                    // The alternative flag is consumed once. Its message replaces any other, and
                    // it stays visible only when there was no other message.
                    product.setIsAlternativeProduct(false);
                    if (unavailableInfoKey == null)
                    {
                        keepUnavailableInfoVisible = true;
                    }
                    unavailableInfoKey = "scan.product.details.alternative.product";
                }
            }

            boolean animateUnavailableInfo = true;
            if (unavailableInfoKey != null)
            {
                showUnavailableInfo(unavailableInfoKey, keepUnavailableInfoVisible);
                animateUnavailableInfo = false;
            }

            // No message fades out the unavailable icon and the banner. A message shows the banner
            // now, or only registers it in fullscreen.
            if (animateUnavailableInfo)
            {
                // Fade out if already visible
                mViewHandler.stopShowingViewPersistently(mViewIdUnavailableInfo);
                final View unavailable = getView().findViewById(
                        R.id.abstract_viewer_image_article_button_imageview_unavailable);
                if ((unavailable.getVisibility() == View.VISIBLE)
                        && (unavailable.getAnimation() != mUnavailableFadeOut))
                {
                    unavailable.startAnimation(mUnavailableFadeOut);
                }
            }
            else
            {
                if (mFullscreenMode == MODE_FULLSCREEN)
                {
                    mViewHandler.setPersistentView(mViewIdUnavailableInfo, UNAVAILABILITY_VIEW_PRIORITY);
                }
                else
                {
                    mViewHandler.showViewPersistently(mViewIdUnavailableInfo, UNAVAILABILITY_VIEW_PRIORITY);
                }
            }

            // A non-negative oldSize updates just the size label. Otherwise the swatch and picture
            // are reloaded.
            updateArticleAndSizeButtons(oldSize != -1, oldArticle != -1);
            // Reports true only when the last status checked is available. For a sold-out product
            // that status is the product's own.
            onArticleSizeComboChecked(availability == Product.AVAILABILITY_AVAILABLE);
        }
        else
        {
            onArticleSizeComboChecked(true);
            updateArticleButton(product);
            if (oldArticle != -1)
            {
                // A colour change opens the still-life front picture. A new product opens its
                // primary type and reloads the thumbnail.
                changePicture(CHANGE_COLOR_DEFAULT_IMAGE_TYPE);
            }
            else
            {
                changePicture(((ProductViewerItem) mSlider.getCurrentView()).getProduct().getPrimaryImageType());
                updateImageButton();
            }
        }
    }

    // Hook told whether the checked colour and size combination is available.
    protected void onArticleSizeComboChecked(final boolean available)
    {
    }

    // sizeOnly relabels the size button from the chosen size button and needs mSizeButtons to be
    // filled. Otherwise the swatch is reloaded and the picture reset, to the still-life front when
    // defaultArticle is true.
    protected void updateArticleAndSizeButtons(final boolean sizeOnly, final boolean defaultArticle)
    {
        if (sizeOnly)
        {
            updateSizeButton(mSizeButtons[mCurrentSizeButton].getSize());
        }
        else
        {

            final Product product = ((ProductViewerItem) mSlider.getCurrentView()).getProduct();
            updateArticleButton(product);
            changePicture(defaultArticle ? CHANGE_COLOR_DEFAULT_IMAGE_TYPE : product.getPrimaryImageType());
        }
    }

    // Undoes the last colour choice using the indices from ArticleButtonListener. It reselects the
    // old colour and looks up the current size code again in the old article's sizes.
    protected void revertArticleChange()
    {
        final ProductViewerItem currentView = (ProductViewerItem) mSlider.getCurrentView();
        final Product product = currentView.getProduct();
        final Product.ProductSize currentSize = product.getSize();
        mArticleButtons[mNewArticleIndex].setSelected(false);
        mArticleButtons[mOldArticleIndex].setSelected(true);
        currentView.setArticleIndex(mOldArticleIndex);
        // Restore the selected size within the old article
        final Product.ProductArticle currentArticle = product.getCurrentArticle();
        for (int i = 0; i < currentArticle.availableSizes.length; ++i)
        {
            if (currentArticle.availableSizes[i].code.equals(currentSize.code))
            {
                currentArticle.currentSize = i;
                break;
            }
        }

        mDescription.setText(product.getName(), product.getShortDescription());
    }

    // Undoes the last size choice by putting mOldSizeIndex back on the product and on the buttons.
    protected void revertSizeChange()
    {
        final ProductViewerItem currentView = (ProductViewerItem) mSlider.getCurrentView();
        final Product product = currentView.getProduct();

        product.setSelectedSize(mOldSizeIndex);
        mSizeButtons[mNewSizeIndex].setSelected(false);
        mSizeButtons[mOldSizeIndex].setSelected(true);
    }

    // Shows text in the toast, tracks errorKey and schedules the toast to hide after six seconds.
    // If a toast is already up, it is hidden first and this runs again with the new text.
    protected void showMessageToast(final String errorKey, final String text)
    {
        if (mViewHandler.isViewVisible(mViewIdMessageToast))
        {
            hideMessageToast(errorKey, text);
            return;
        }

        if (mSizeUnavailableInfoHider != null)
        {
            mSizeUnavailableInfoHider.cancel();
        }
        ((TextView) mMessageViewer.findViewById(R.id.abstract_viewer_textview_toast_text)).setText(text);
        TealiumErrorUtil.trackError(errorKey);
        mViewHandler.showView(mViewIdMessageToast);

        if (mSizeUnavailableInfoHider != null)
        {
            mSizeUnavailableInfoHider.cancel();
        }
        mSizeUnavailableInfoHider = new TimerTask()
        {
            @Override
            public void run()
            {
                hideMessageToast();
                mSizeUnavailableInfoHider = null;
            }
        };
        // The task runs on the timer thread. hideMessageToast posts the actual hide to the UI
        // thread.
        SIZE_UNAVAILABLE_TIMER.schedule(mSizeUnavailableInfoHider, ARTICLE_AND_SIZE_POPUP_DURATION);
    }

    private void hideMessageToast()
    {
        hideMessageToast(null, null);
    }

    // With the toast visible, it cancels the pending hider and hides the toast on the UI thread,
    // then shows text afterwards when text is non-null. With the toast hidden, a non-null text is
    // shown directly.
    private void hideMessageToast(final String errorKey, final String text)
    {
        if (mViewHandler.isViewVisible(mViewIdMessageToast))
        {
            if (mSizeUnavailableInfoHider != null)
            {
                mSizeUnavailableInfoHider.cancel();
                mSizeUnavailableInfoHider = null;
            }
            runOnUiThread(() -> {
                if (text == null)
                {
                    mViewHandler.hideView(mViewIdMessageToast);
                }
                else
                {
                    mViewHandler.hideAndRun(mViewIdMessageToast, () -> showMessageToast(errorKey, text));
                }
            });
        }
        else if (text != null)
        {
            showMessageToast(errorKey, text);
        }
    }

    // Puts the message into the unavailable banner. When keepVisible is false the article button's
    // unavailable icon fades in. When it is true the icon fades out if it is showing.
    private void showUnavailableInfo(final String info, final boolean keepVisible)
    {
        mUnavailabilityView.setText(Texts.get(mContext, info));
        final View unavailable = getView().findViewById(R.id.abstract_viewer_image_article_button_imageview_unavailable);
        if (!keepVisible)
        {
            unavailable.setVisibility(View.VISIBLE);
            unavailable.startAnimation(mUnavailableFadeIn);
        }
        else
        {
            if (unavailable.getVisibility() == View.VISIBLE)
            {
                unavailable.startAnimation(mUnavailableFadeOut);
            }
        }
    }

    // Allows or blocks choosing colours and sizes marked unavailable. The touch listeners read it
    // on every gesture.
    public void setCanSelectUnavailable(final boolean canSelect)
    {
        mCanSelectUnavailableColorOrSize = canSelect;
    }

    // Must be called before setExtraData to take effect. Availability and warnings are then only
    // registered instead of being shown at once.
    protected void preventPersistentViewsOnStart(final boolean preventPersistentViews)
    {
        mPreventPersistentViews = preventPersistentViews;
    }
}
