package com.hm.features.store.productview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.app.HMError;
import com.hm.app.HMWarning;
import com.hm.app.HMWebViewActivity;
import com.hm.features.store.bag.BagProductViewerActivity;
import com.hm.features.store.products.Product;
import com.hm.images.CancellableImageView;
import com.hm.images.ImageLoader;
import com.hm.serverlog.ServerLog;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.ExtendedTouchListener;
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

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This is the base class for the product viewers.
 */
public abstract class AbstractProductViewerActivity extends HMActivity
    implements AdapterSlider.CurrentViewChangedListener, SliderListener, SliderTapListener {

    protected ZoomableSlider mSlider; // The product viewer slider.
    protected Context mContext;

    protected static final int MODE_NORMAL = 0; // Normal mode. All chrome visible.
    protected static final int MODE_FULLSCREEN = 1; // Fullscreen mode. Only essentials visible.
    protected static final int MODE_ANIMATING = 2; // Animation between modes in progress.
    /**
     * An alpha of 128 out of 255 is roughly half opacity.
     */
    private static final int DISABLED_BUTTONS_TRANSPARENCY = 128;
    private static final String CHANGE_COLOR_DEFAULT_IMAGE_TYPE = "STILL_LIFE_FRONT";

    /**
     * Start the product viewer with this type of image ("STILL_LIFE_FRONT", "MODEL_BACK" etc.).
     */
    public static final String EXTRA_FIRST_IMAGE_TYPE =
        "com.hm.features.store.productview"
            + ".abstractproductvieweractivity.extra_first_image_type";

    /**
     * The position of the product in the passed data.
     */
    public static final String EXTRA_POSITION_IN_DATA =
        "com.hm.features.store.productview"
            + ".abstractproductvieweractivity.extra_extra_position";

    protected AbstractProductViewerAdapter mAdapter; // The adapter used by the slider.
    protected static boolean sTransactional;

    /**
     * Compared with the label's length in updateSizeButton().
     */
    protected static final int MAX_LARGE_SIZE_CHARS = 7; // The long size label is used if the size name is longer than this.

    // Views within the slider that we need regular access to.
    private View mDetails; // The details overlay.
    private View mBottomBar; // The bottom bar of the viewer.

    /**
     * The number of views the slider keeps loaded.
     */
    private static final int NBR_OF_VIEWS_IN_SLIDER = 5;

    private View mTopBar; // The viewer header.
    private PageHeaderTextView mDescription; // The viewer description.
    private TextView mCounterCurrent; // The "Prod 3 of 12" text top/current.
    private TextView mCounterTotal; // The "Prod 3 of 12" text bottom/total.
    private TextView mSizeButtonLabel; // The size button text.
    private TextView mSizeButtonLabelLong; // The size button text.
    private View mSizeButton; // The size button.
    private ImageView mSizeButtonPressedState; // The size button pressed state.
    private View mArticleButton; // The article button.
    private ImageView mArticleButtonPressedState; // The article button pressed state.
    protected View mAlternativeImageButton; // The alternative image button.
    private ExtendedTouchListener mSelectSizeListener; // Listener for size button.
    private ExtendedTouchListener mSelectArticleListener; // Listener for article button.
    private ExtendedTouchListener mAlternativeImagesButtonListener; // Listener for the alternative images button.
    private SmoothHorizontalScrollView mAlternativeImagesScrollView; // The alternative images thumbnail bar scrollview.
    private ImageView mAlternativeImagesButtonPressedState; // The alternative images button pressed state.
    private ViewSwitcher mAlternativeImagesThumbSwitcher; // Contains the thumbnail images for the alternative images button.
    private ViewSwitcher mArticleSwatch; // Contains the swatch image for the article button.
    private ViewSwitcher mDetailsButton; // The details button/close button for details.
    private View.OnClickListener mDetailsButtonListener;
    private View mSizeGuideButton;
    protected AvailabilityTextView mAvailabilityTextView;
    protected ViewGroup mAvailabilityViewGroup;
    private View mMessageViewer; // The message toast.
    private TextView mUnavailabilityView; // The unavailable info text.
    private ViewGroup mWarningsContainer; // Where to put warnings.

    // View IDs for bubbles. They are added to ViewHandler.
    protected int mViewIdAvailability;
    private int mViewIdArticleSelector; // Article selector bubble id.
    private int mViewIdSizeSelector; // Size selector bubble id.
    private int mViewIdImageSelector; // Image selector bubble id.
    private int mViewIdMessageToast; // Message toast id.
    private int mViewIdUnavailableInfo; // Unavailable info id.
    private int mViewIdWarnings; // Warnings id.
    protected ViewHandler mViewHandler = new ViewHandler(); // Keeps track of active bubbles (article/size/image selects,CTA) to implement touch-outside-bubble-closes-bubble.

    // Listeners tracking buttons (article/size/image)
    private SizeButton[] mSizeButtons; // Keeps track of the size buttons.
    private ArticleButton[] mArticleButtons; // Keeps track of the article buttons.
    private ImageSelectorButton[] mAlternativeImageButtons; // Keeps track of the alternative images buttons.
    private SizeButtonListener mSizeButtonListener;
    private ArticleButtonListener mArticleButtonListener;
    private AlternativeImageListener mAlternativeImagesListener;
    private SizeGuideTouchListener mSizeGuideButtonListener; // Listener for size guide button.

    // These track the old and new selections, so that a selection can be reverted.
    protected int mCurrentSizeButton = -1; // Current size selected. Never mNewSizeIndex as that's tracking where the finger is and thus changes during selection.
    private int mNewSizeIndex;
    private int mOldSizeIndex;
    private int mNewArticleIndex;
    private int mOldArticleIndex;
    /**
     * This is an index into mAlternativeImageButtons and is reset to 0 on every product change.
     */
    private int mCurrentAltImageButton = 0;
    private int mNewAltImageIndex;

    private Timer mSizeUnavailableInfoTimer = new Timer(); // Handles timer for size unavailable info.

    private boolean mShowingDetails = false; // Whether the details layer is visible or not.

    protected int mFullscreenMode = MODE_NORMAL;
    private View mSizeButtonLabelLayout;
    private View mSizeButtonLabelLongLayout;
    private TimerTask mSizeUnavailableInfoHider;
    /**
     * When true, availability and warning bubbles are only marked persistent and not shown.
     */
    protected boolean mPreventPersistentViews = false; // Should be set to true is activity has to hide the viewer (obscured by dialog)

    // Animations.
    protected Animation mArticleButtonBgFadeIn;
    protected Animation mArticleButtonBgFadeOut;
    protected Animation mAlternativeImageFadeInAnimation;
    protected Animation mFadeInFromFullscreenAnimation;
    protected Animation mFadeOutForFullscreenAnimation;
    protected Animation mFullScreenButtonsFadeIn;
    protected Animation mFullScreenButtonsFadeOut;
    protected Animation mOverlayInAnim;
    protected Animation mOverlayOutAnim;
    protected Animation mUnavailableFadeIn;
    protected Animation mUnavailableFadeOut;
    protected Animation mThumbFadeIn;
    protected Animation mThumbFadeOut;

    protected ArrayList<View> mBlockedViews; // Used as parameter to disableClickableViews.
    private TimerTask mSliderTapTask; // Re-enables the views blocked on an unconfirmed tap.

    // Timer for an onTap event. If the onTap does not occur within the time of the timer, it is
    // interpreted to be a unconfirmed tap and will be used as a signal to disable buttons.
    private Timer mSliderTapTimer;
    private int mSliderBlockingInputDuration; // Import from raw resources.

    protected int mCurrentSizeButtonLayoutId;
    protected boolean mSingleSize;
    protected boolean mShowingErrorDialog;
    private boolean mStartupFailed; // If true, onResume does nothing as the slider could not be initialized.

    private static final int ARTICLE_AND_SIZE_POPUP_DURATION = 6000;

    private String mProductName;
    private String mProductShortDescription;
    private boolean mDirtyHeader;

    private ThumbButtonLoader mThumbButtonLoader;
    private ArticleButtonLoader mArticleButtonLoader;

    private int mThumbImageWidth;
    private int mThumbImageHeight;
    private int mImageSelectorImageWidth;
    private int mImageSelectorImageHeight;
    private int mSwatchImageSize;

    private boolean mThumbHidden = true;
    /* Used to restore the image index in onResume. */
    private int mSavedImageIndex = -1;

    private String mFirstImageType;
    private boolean mCanSelectUnavailableColorOrSize = true;
    private boolean mAbortImageSelectorPopulation = false;
    private Product mProductThatWeAreWatingToLoad;
    private boolean mSizeSelectorPopulated;
    private boolean mArticleSelectorPopulated;
    private boolean mImageSelectorPopulated;
    private ArrayList<View> mPromotionViews = new ArrayList<View>();
    private boolean mKeepBottomBar = false;
    private boolean mKeepAvailability = false;

    public AbstractProductViewerActivity() {
        super(-1, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this.getApplicationContext();
        // The static flag is shared by all viewer instances and by the static
        // SizeGuideTouchListener.
        sTransactional = LocalizationFramework.isTransactional(mContext);
        // The ImageLoader singleton is created early from the application context.
        ImageLoader.getInstance(mContext); // Call this early to set up the ImageLoader.
        setupImageSizes();

        Intent intent = getIntent();
        mFirstImageType = intent.getStringExtra(EXTRA_FIRST_IMAGE_TYPE); // This might be null
        int startPosition = intent.getIntExtra(EXTRA_POSITION_IN_DATA, 0);

        mSlider = (ZoomableSlider)findViewById(R.id.abstract_viewer_slider);
        mSlider.setAdapter(mAdapter);
        mSlider.setPosition(startPosition);
        mSlider.setNumberOfViewsLoaded(NBR_OF_VIEWS_IN_SLIDER);
        // If init fails, mStartupFailed makes onResume return early. The slider views are unloaded
        // and an error dialog is shown.
        try {
            mSlider.init();

        } catch (Exception e) {
            // Something is wrong with the assets. Unload everything and display dialog.
            mSlider.unInitialize();
            ErrorDialog.showGeneralErrorDialog(this, true);
            mStartupFailed = true;
        }

        mDetails = findViewById(R.id.abstract_viewer_details_overlay); // The details overlay.
        mBottomBar = findViewById(R.id.abstract_viewer_layout_bottom_bar); // The bottom bar.
        mBottomBar.setOnTouchListener(new NonBlockingOnTouchListener());
        mTopBar = findViewById(R.id.abstract_viewer_layout_top_bar); // The top bar.
        mDescription = (PageHeaderTextView)findViewById(R.id.abstract_viewer_textview_description); // The product name.
        mCounterCurrent = (TextView)findViewById(R.id.abstract_viewer_textview_page_number_current); // Current product in the product list.
        mCounterTotal = (TextView)findViewById(R.id.abstract_viewer_textview_page_number_total); // Total number of products in the product list.
        // The total is set once, so the adapter's size is assumed fixed for the viewer's lifetime.
        mCounterTotal.setText(Integer.toString(mSlider.getNumberOfViews())); // Set the total number of products.
        updateCounter(); // Set the current number of products, the X in "Prod X of Y".
        mSlider.setCurrentViewChangedListener(this); // Listen to changes to the viewer.
        mSlider.addSliderListener(this);
        mSlider.addSliderTapListener(this);
        createAnimations();
        
        mSizeButtonLabelLayout = findViewById(R.id.abstract_viewer_layout_size_selector_text);
        mSizeButtonLabelLongLayout = findViewById(R.id.abstract_viewer_layout_size_selector_text_long);
        mSizeButtonLabel = (TextView)findViewById(R.id.abstract_viewer_textview_selected_size);
        mSizeButtonLabelLong = (TextView)findViewById(R.id.abstract_viewer_textview_selected_size_long);

        mSizeButtonListener = new SizeButtonListener();
        mArticleButtonListener = new ArticleButtonListener();
        mAlternativeImagesListener = new AlternativeImageListener();

        mMessageViewer = findViewById(R.id.abstract_viewer_layout_toast);
        mViewIdMessageToast = mViewHandler.addView(mMessageViewer);
        
        mWarningsContainer = (ViewGroup)findViewById(R.id.abstract_viewer_viewgroup_warnings);
        mViewIdWarnings = mViewHandler.addView(mWarningsContainer);

        mUnavailabilityView = (TextView)findViewById(R.id.abstract_viewer_textview_unavailable_info);
        mViewIdUnavailableInfo = mViewHandler.addView(findViewById(R.id.abstract_viewer_layout_unavailable_info));

        mArticleSwatch = (ViewSwitcher)findViewById(R.id.abstract_viewer_viewswitcher_article_button_bg);
        mArticleSwatch.setInAnimation(mArticleButtonBgFadeIn);
        mArticleSwatch.setOutAnimation(mArticleButtonBgFadeOut);
        
        // The details button toggles between details and close buttons.
        mDetailsButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View anchor) {
                if (!mShowingDetails) {
                    showDetails();
                } else {
                    hideDetails();
                }
            }
        };
        mDetailsButton = (ViewSwitcher)findViewById(R.id.abstract_viewer_imageview_details_button);
        mDetailsButton.setOnClickListener(mDetailsButtonListener);
        mDetailsButton.setClickable(false);
        mDetailsButton.setInAnimation(mContext, R.anim.general_viewswitcher_in);
        mDetailsButton.setOutAnimation(mContext, R.anim.general_viewswitcher_out);

        setupArticleButton();
        setupSizeButton();
        setupAltImgButton();
        
        mAvailabilityViewGroup = (ViewGroup)findViewById(R.id.abstract_viewer_viewgroup_availability);
        mAvailabilityTextView = (AvailabilityTextView)findViewById(R.id.abstract_viewer_textview_availability);
        mViewIdAvailability = mViewHandler.addView(mAvailabilityViewGroup);

        // Initialize timer for on unconfirmed tap
        mSliderTapTimer = new Timer();
        mSliderBlockingInputDuration = this.getResources().getInteger(R.raw.slider_input_blocking_duration);

        mBlockedViews = new ArrayList<View>();
        
        // Listen for errors in the product viewer adapter.
        mAdapter.setGetViewErrorListener(new AbstractProductViewerAdapter.GetViewErrorListener() {
            @Override
            public void onProductViewerAdapterGetViewError(Throwable e) {
                // Only one error dialog is shown, however many adapter errors are reported.
                if (!mShowingErrorDialog) {
                    mShowingErrorDialog = true;

                    ErrorDialog.showNoConnectionToServerPopupAndFinish(AbstractProductViewerActivity.this);
                }
            }

            @Override
            public void onProductViewerAdapterServerError(HMError error) {
                handleServerError(error);
            }
            
            @Override
            public void onProductViewerAdapterServerWarning() {
                ErrorDialog.showErrorDialog(AbstractProductViewerActivity.this, HMWarning.getMessage(mContext), null);
            }
        });
    }

    /**
     * This method is invoked when receiving a server error. It implements the default behaviour.
     * 
     * @param error The server error that was received.
     */
    protected void handleServerError(HMError error) {
        // This shares the one-dialog flag with adapter view errors.
        if (!mShowingErrorDialog) {
            mShowingErrorDialog = true;

            ErrorDialog.showSmartErrorDialog(AbstractProductViewerActivity.this, error, true);
        }
    }

    /**
     * This method is used to set up how large the images needs to be for high and low resolution screen.
     * 
     */
    private void setupImageSizes() {
        mThumbImageWidth = getResources().getDimensionPixelSize(R.dimen.store_viewer_thumb_image_width);
        mThumbImageHeight = getResources().getDimensionPixelSize(R.dimen.store_viewer_thumb_image_height);
        mImageSelectorImageWidth = getResources().getDimensionPixelSize(R.dimen.store_viewer_image_selector_image_width);
        mImageSelectorImageHeight = getResources().getDimensionPixelSize(R.dimen.store_viewer_image_selector_image_height);
        mSwatchImageSize = getResources().getDimensionPixelSize(R.dimen.store_viewer_swatch_image_size);
    }

    /**
     * This method is used to set up the buttons used to select which article to view.
     * 
     */
    private void setupArticleButton() {
        mArticleButton = findViewById(R.id.abstract_viewer_layout_select_article);
        mArticleButtonPressedState = (ImageView)findViewById(R.id.abstract_viewer_imageview_article_pressedstate);
        mViewIdArticleSelector = mViewHandler.addView(findViewById(R.id.abstract_viewer_article_selector_bubble));
        
        mViewHandler.subscribeToViewStatus(mViewIdArticleSelector, new ViewHandler.ViewHandlerListener() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void onViewVisible() {
                mArticleButtonListener.setEnabled(true);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public boolean onHidingView() {
                mArticleButtonListener.setEnabled(false);
                mArticleButtonPressedState.setPressed(false);
                return true;
            }
        });
        
        /**
         * Here be dragons!
         * Here are the pressedstates handled for the article button. The images
         * seem to get to transparent when using the standard pressed state for
         * some reason, so this is one really weird work-around that makes sure
         * that the button image doesn't go to transparent when pressed.
         * onPress:
         * if the button is clickable -> press the pressedstate imageview.
         * if the button ISN'T clickable -> just ignore it.
         */
        mSelectArticleListener = new ExtendedTouchListener(new Runnable() {
            @Override
            public void run() {
                if (mArticleButton.isClickable()) {
                    mArticleButtonPressedState.setPressed(true);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (mArticleButton.isClickable() && !mViewHandler.isViewVisible(mViewIdArticleSelector)) {
                    mArticleButtonPressedState.setPressed(false);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mArticleButton.isClickable()) {
                    if (mViewHandler.isViewVisible(mViewIdArticleSelector)) {
                        mViewHandler.hideView(mViewIdArticleSelector);
                    } else {
                        showArticleSelector();
                    }
                }
            }
        });
        
        mArticleButton.setOnTouchListener(mSelectArticleListener);
        mArticleButton.setClickable(false);
    }

    /**
     * This method is used to set up the buttons used to select size.
     * 
     */
    private void setupSizeButton() {
        mSizeButton = findViewById(R.id.abstract_viewer_viewgroup_size);
        mSizeButtonPressedState = (ImageView)findViewById(R.id.abstract_viewer_imageview_size_pressedstate);
        mViewIdSizeSelector = mViewHandler.addView(findViewById(R.id.abstract_viewer_size_selector_bubble));
        
        mViewHandler.subscribeToViewStatus(mViewIdSizeSelector, new ViewHandler.ViewHandlerListener() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void onViewVisible() {
                mSizeButtonListener.setEnabled(true);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public boolean onHidingView() {
                mSizeButtonListener.setEnabled(false);
                if(mSizeGuideButtonListener != null) {
                  mSizeGuideButtonListener.setEnabled(false);
                }
                mSizeButtonPressedState.setPressed(false);
                onSizeSelectorClosed();
                return true;
            }
        });
        /**
         * Here be dragons!
         * Here are the pressedstates handled for the size button. The images
         * seem to get to transparent when using the standard pressed state for
         * some reason, so this is one really weird work-around that makes sure
         * that the button image doesn't go to transparent when pressed. onPress:
         * if the button is clickable -> press the pressedstate imageview. if the
         * button ISN'T clickable -> just ignore it.
         */
        mSelectSizeListener = new ExtendedTouchListener(new Runnable() {
            @Override
            public void run() {
                if (mSizeButton.isClickable()) {
                    mSizeButtonPressedState.setPressed(true);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (mSizeButton.isClickable() && !mViewHandler.isViewVisible(mViewIdSizeSelector)) {
                    mSizeButtonPressedState.setPressed(false);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSizeButton.isClickable()) {
                    // If there is only one size available, show a "one size" message.
                    if(mSingleSize) {
                        if(!mViewHandler.isViewVisible(mViewIdMessageToast)) {
                            showMessageToast(Texts.get(mContext, "store.viewer.one.size.toast.text"));
                        }
                        mSizeButtonPressedState.setPressed(false);
                    } 
                    // If we are already showing the bubble, hide it.
                    else if (mViewHandler.isViewVisible(mViewIdSizeSelector)) {
                        mViewHandler.hideView(mViewIdSizeSelector);
                    }
                    // If there are several sizes, show the selector.
                    else if(!mSingleSize) {
                        showSizeSelector(false);
                    }
                }
            }
        });
        
        mSizeButton.setOnTouchListener(mSelectSizeListener);
        mSizeButton.setClickable(false);
    }

    /**
     * This method is used to set up the buttons used to select alternative image from an article.
     * 
     */
    private void setupAltImgButton() {
        mViewIdImageSelector = mViewHandler.addView(findViewById(R.id.abstract_viewer_image_selector_bubble));
        mAlternativeImagesThumbSwitcher = (ViewSwitcher)findViewById(R.id.abstract_viewer_viewswitcher_images_thumb);
        int count = mAlternativeImagesThumbSwitcher.getChildCount();
        for (int i = 0; i < count; i++) {
            ThumbnailImageView thumb = (ThumbnailImageView)mAlternativeImagesThumbSwitcher.getChildAt(i);
            thumb.setPlaceholderImage();
        }
        mAlternativeImagesThumbSwitcher.setInAnimation(mThumbFadeIn);
        mAlternativeImagesThumbSwitcher.setOutAnimation(mThumbFadeOut);
        mAlternativeImagesButtonPressedState = (ImageView)findViewById(R.id.abstract_viewer_imageview_images_pressedstate);
        
        mViewHandler.subscribeToViewStatus(mViewIdImageSelector, new ViewHandler.ViewHandlerListener() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void onViewVisible() {
                mAlternativeImagesListener.setEnabled(true);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public boolean onHidingView() {
                mAlternativeImagesListener.setEnabled(false);
                mAlternativeImagesButtonPressedState.setPressed(false);
                return true;
            }
        });
        
        mAlternativeImagesButtonListener = new ExtendedTouchListener(new Runnable() {
            @Override
            public void run() {
                if (mAlternativeImageButton.isClickable()) {
                    Product p = (Product)mAdapter.getItem(mSlider.getCurrentPosition());
                    if (p != null && p.hasAdditionalInfo() && p.getProductImages().length > 0) {
                        mAlternativeImagesButtonPressedState.setPressed(true);
                    }
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (mAlternativeImageButton.isClickable()) {
                    Product p = (Product)mAdapter.getItem(mSlider.getCurrentPosition());
                    if (p != null && p.hasAdditionalInfo() && p.getProductImages().length > 0) {
                        mAlternativeImagesButtonPressedState.setPressed(false);
                    }
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAlternativeImageButton.isClickable()) {
                    Product p = (Product)mAdapter.getItem(mSlider.getCurrentPosition());
                    if (mViewHandler.isViewVisible(mViewIdImageSelector)) {
                        mViewHandler.hideView(mViewIdImageSelector);
                    } else if (p != null && p.hasAdditionalInfo() && p.getProductImages().length > 0) {
                        showImageSelector();
                    }
                }
            }
        });
        mAlternativeImagesScrollView = (SmoothHorizontalScrollView)findViewById(R.id.abstract_viewer_smoothscroll_images);
        mAlternativeImageButton = findViewById(R.id.abstract_viewer_viewgroup_images);
        mAlternativeImageButton.setOnTouchListener(mAlternativeImagesButtonListener);

        mAlternativeImagesThumbSwitcher.setClickable(false);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Background work for this activity is not needed while paused, so it runs at normal priority.
        Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
        
        /*
         * Save image selection for product detail.
         */
        if (!isFinishing()) {
            // The image index is saved only when the product's info has loaded and the activity is
            // merely pausing. onResume restores it.
            Product p = getProduct();
            if (p.hasAdditionalInfo()) {
                mSavedImageIndex = p.getProductImageIndex();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mStartupFailed) {
            return;
        }

        // Raise the priority of the background operations to the max level.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

        updateExtraData();

        Product p = getProduct();
        // -1 means nothing was saved. It is reset after use so a later resume does not re-apply
        // it.
        if (mSavedImageIndex >= 0) {
            if (p.hasAdditionalInfo()) {
                p.setProductImageIndex(mSavedImageIndex);
                ((ProductViewerItem)mSlider.getCurrentView()).onImageUrlIndexChanged();
                updateImageButton();
            }
            mSavedImageIndex = -1;
        }

        trackPageView();
    }

    /**
     * This is called to track page view. Should by overridden by subclasses.
     */
    public void trackPageView() {
    }

    @Override
    protected void onDestroy() {
        mAdapter.shutDown();
        super.onDestroy();
    }

    /**
     * This method is called onCreate() to create the animation used by the product viewer
     * (i.e. fading the bars out when going into fullscreen).
     * 
     */
    private void createAnimations() {
        // Details overlay.
        mOverlayInAnim = AnimationUtils.loadAnimation(mContext, R.anim.shop_item_details_overlay_in);
        mOverlayInAnim.setInterpolator(new DecelerateInterpolator(2.0f));
        mOverlayOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.shop_item_details_overlay_out);
        mOverlayOutAnim.setInterpolator(new DecelerateInterpolator(2.0f));
        mOverlayOutAnim.setAnimationListener(new ReducedAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mDetails.setVisibility(View.GONE);
                findViewById(R.id.abstract_viewer_details_scrollview_content).setVisibility(View.GONE);
                mSlider.setTouchEnabled(true);
            }
        });
        // Fullscreen.
        mFadeOutForFullscreenAnimation = AnimationUtils.loadAnimation(mContext, R.anim.viewer_fullscreen_fade_out);
        mFadeOutForFullscreenAnimation.setInterpolator(new DecelerateInterpolator(2.0f));
        mFadeOutForFullscreenAnimation.setAnimationListener(new ReducedAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if(!mKeepBottomBar) {
                    mBottomBar.setVisibility(View.INVISIBLE);
                }
                mBottomBar.clearAnimation();
                mFullscreenMode = MODE_FULLSCREEN;
            }
        });
        // Leave fullscreen.
        mFadeInFromFullscreenAnimation = AnimationUtils.loadAnimation(mContext, R.anim.viewer_fullscreen_fade_in);
        mFadeInFromFullscreenAnimation.setInterpolator(new DecelerateInterpolator(2.0f));
        mFadeInFromFullscreenAnimation.setAnimationListener(new ReducedAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mBottomBar.clearAnimation();
                mFullscreenMode = MODE_NORMAL;
                mKeepBottomBar = false;
            }
        });
        // Buttons fading for the fullscreen mode.
        mFullScreenButtonsFadeOut = AnimationUtils.loadAnimation(mContext, R.anim.viewer_fullscreen_fade_out);
        mFullScreenButtonsFadeOut.setInterpolator(new DecelerateInterpolator(2.0f));
        mFullScreenButtonsFadeIn = AnimationUtils.loadAnimation(mContext, R.anim.viewer_fullscreen_fade_in);
        mFullScreenButtonsFadeIn.setInterpolator(new DecelerateInterpolator(2.0f));
        // Article button background transition.
        mArticleButtonBgFadeOut = AnimationUtils.loadAnimation(mContext, R.anim.viewer_fullscreen_fade_out);
        mArticleButtonBgFadeIn = AnimationUtils.loadAnimation(mContext, R.anim.viewer_fullscreen_fade_in);
        // Thumb transition.
        mThumbFadeOut = AnimationUtils.loadAnimation(mContext, R.anim.viewer_fullscreen_fade_out);
        mThumbFadeIn = AnimationUtils.loadAnimation(mContext, R.anim.viewer_fullscreen_fade_in);
        // Unavailable transition.
        mUnavailableFadeOut = AnimationUtils.loadAnimation(mContext, R.anim.viewer_fullscreen_fade_out);
        mUnavailableFadeIn = AnimationUtils.loadAnimation(mContext, R.anim.viewer_fullscreen_fade_in);
        mUnavailableFadeOut.setAnimationListener(new ReducedAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                View v = findViewById(R.id.abstract_viewer_image_article_button_imageview_unavailable);
                v.setVisibility(View.INVISIBLE);
                v.clearAnimation();
            }
        });
    }

    /**
     * Change the main product image for the current product to the given image type.
     */
    protected void changePicture(String imageType) {
        Product p = (Product)mAdapter.getItem(mSlider.getCurrentPosition());
        int index = 0;
        // A null type or missing product falls back to image index 0.
        if (imageType != null && p != null) {
            index = p.getProductImageIndex(imageType);
        }
        changePicture(index);
    }

    /**
     * Go to the next image for the current product. This will loop back to the first image if the last image is currently visible.
     */
    protected void goToNextPicture() {
        Product p = (Product)mAdapter.getItem(mSlider.getCurrentPosition());
        int index = 0;
        if (p != null) {
            // This wraps round to the first image after the last. With 3 images and index 2
            // showing, (2 + 1) % 3 = 0.
            index = (p.getProductImageIndex() + 1) % p.getCurrentArticle().productImages.length;
        }
        changePicture(index);
    }

    /**
     * Change the main product image for the current product to the given image index.
     */
    protected void changePicture(int index) {
        Product p = (Product)mAdapter.getItem(mSlider.getCurrentPosition());
        if(p != null) {
            if (mAlternativeImageButtons != null) {
                // The old button is deselected before the index changes. An index past the button
                // array is logged and ignored, and the product's image index is still set.
                if (mCurrentAltImageButton < mAlternativeImageButtons.length) {
                    mAlternativeImageButtons[mCurrentAltImageButton].setSelected(false);
                }
                mCurrentAltImageButton = index;
                try {
                    mAlternativeImageButtons[mCurrentAltImageButton].setSelected(true);
                    mAlternativeImageButtons[mCurrentAltImageButton].setPressed(false);
                } catch(IndexOutOfBoundsException ioobe) {
                    DebugUtils.log("Caught IndexOutOfBoundsException when trying to update the alternative image buttons.");
                }
            }
            p.setProductImageIndex(index);
            ((ProductViewerItem)mSlider.getCurrentView()).onImageUrlIndexChanged();
            updateImageButton();
        }
    }

    /**
     * Tracking hook for picture changes. Should by overridden by subclasses.
     */
    protected void trackChangePicture() {
    }

    /**
     * This method is used to populate the details overlay when it's shown by the end user.
     */
    private void populateDetails() {
        Product p = ((ProductViewerItem)mSlider.getCurrentView()).getProduct();

        //Adding the different fields in the detailed product view
        String d = p.getSellingText();
        TextView d_tv = (TextView)findViewById(R.id.abstract_viewer_details_textview_selling);
        if (d != null && !"".equals(d)) {
            d_tv.setText(d);
            d_tv.setVisibility(View.VISIBLE);
        } else {
            d_tv.setVisibility(View.GONE);
        }

        d = p.getDescription();
        d_tv = (TextView)findViewById(R.id.abstract_viewer_details_textview_description);
        if (d != null && !"".equals(d)) {
            d_tv.setText(d);
            d_tv.setVisibility(View.VISIBLE);
        } else {
            d_tv.setVisibility(View.GONE);
        }

        d = p.getCurrentArticle().deviation;
        d_tv = (TextView)findViewById(R.id.abstract_viewer_details_textview_deviation);
        if (d != null && !"".equals(d)) {
            d_tv.setText(d);
            d_tv.setVisibility(View.VISIBLE);
        } else {
            d_tv.setVisibility(View.GONE);
        }

        d = p.getCurrentArticle().information;
        d_tv = (TextView)findViewById(R.id.abstract_viewer_details_textview_information);
        if (d != null && !"".equals(d)) {
            d_tv.setText(d);
            d_tv.setVisibility(View.VISIBLE);
        } else {
            d_tv.setVisibility(View.GONE);
        }

        d = p.getCurrentArticle().careInstructions;
        d_tv = (TextView)findViewById(R.id.abstract_viewer_details_textview_care);
        if (d != null && !"".equals(d)) {
            d_tv.setText(d);
            d_tv.setVisibility(View.VISIBLE);
        } else {
            d_tv.setVisibility(View.GONE);
        }

        d = p.getImported();
        d_tv = (TextView)findViewById(R.id.abstract_viewer_details_textview_imported);
        if (d != null && !"".equals(d)) {
            d_tv.setText(d);
            d_tv.setVisibility(View.VISIBLE);
        } else {
            d_tv.setVisibility(View.GONE);
        }

        d_tv = (TextView)findViewById(R.id.abstract_viewer_details_textview_article_nbr);
        // The article number is shown only in transactional mode.
        if (sTransactional) {
            d_tv.setText(Texts.get(mContext, "store.viewer.details.article.number", p.getCurrentArticle().catalogArticleCode));
            d_tv.setVisibility(View.VISIBLE);
        } else {
            d_tv.setVisibility(View.GONE);
        }

        // Certifications.
        String[] c = p.getCertifications();
        d_tv = (TextView)findViewById(R.id.abstract_viewer_details_textview_certifications);
        if (c.length > 0) {
            d_tv.setVisibility(View.VISIBLE);
            StringBuilder certs = new StringBuilder();
            certs.append(Texts.get(mContext, "store.viewer.details.certifications.title"));
            certs.append(": ");
            for (int i = 0; i < c.length; ++i) {
                if (i != 0) {
                    certs.append(", ");
                }
                certs.append(c[i]);
            }
            d_tv.setText(certs.toString());
        } else {
            d_tv.setVisibility(View.GONE);
        }

        // Collaborations.
        Product.Collaboration[] collabs = p.getCollaborations();
        d_tv = (TextView)findViewById(R.id.abstract_viewer_details_textview_collaborations);
        if (collabs.length > 0) {
            d_tv.setVisibility(View.VISIBLE);
            StringBuilder coll = new StringBuilder();
            coll.append(Texts.get(mContext, "store.viewer.details.collaborations.title"));
            coll.append(": ");
            for (int i = 0; i < collabs.length; ++i) {
                if (i != 0) {
                    coll.append(", ");
                }
                coll.append(collabs[i].name);
                String desig = collabs[i].designer;
                if (desig != null && !"".equals(desig)) {
                    coll.append(" - ");
                    coll.append(desig);
                }
            }
            d_tv.setText(coll.toString());
        } else {
            d_tv.setVisibility(View.GONE);
        }

        // Designer.
        String designer = p.getDesigner();
        d_tv = (TextView)findViewById(R.id.abstract_viewer_details_textview_designer);
        // Unlike the other fields, an empty designer string is still shown.
        if (designer != null) {
            d_tv.setVisibility(View.VISIBLE);
            d_tv.setText(Texts.get(mContext, "store.viewer.details.designer.title") + ": " + designer);
        } else {
            d_tv.setVisibility(View.GONE);
        }

        // Promotions.
        LinearLayout l = (LinearLayout)mDetails.findViewById(R.id.abstract_viewer_details_layout_content);
        // Promotion views from the previous call are removed first, so reopening details does not
        // duplicate them.
        for (View v: mPromotionViews) {
            l.removeView(v);
        }
        for (Product.Promotion promo: p.getCurrentArticle().promotions) {
            View v = getLayoutInflater().inflate(R.layout.abstract_viewer_details_info_overlay_section, null, false);
            mPromotionViews.add(v);

            TextView title = (TextView)v.findViewById(R.id.abstract_viewer_details_info_overlay_section_textview_title);
            title.setText(promo.markerText);
            TextView text = (TextView)v.findViewById(R.id.abstract_viewer_details_info_overlay_section_textview_text);
            text.setText(promo.description);
            l.addView(v);
        }
    }

    /**
     * This method is used to display the details overlay (the overlay showing detailed information about the product).
     */
    private void showDetails() {
        mShowingDetails = true;
        // Disable touch to prevent swipes while showing
        mSlider.setTouchEnabled(false);

        populateDetails();
        mDetails.setVisibility(View.VISIBLE);
        findViewById(R.id.abstract_viewer_details_scrollview_content).setVisibility(View.VISIBLE);
        mDetails.startAnimation(mOverlayInAnim);

        mDetailsButton.showNext();

        // setAnimation only attaches the animation. The invalidate at the end of this method makes
        // it start.
        mSlider.getCurrentView().findViewById(R.id.abstract_viewer_image_layout_price_outer).setAnimation(mFadeOutForFullscreenAnimation);
        mSlider.getCurrentView().findViewById(R.id.abstract_viewer_image_layout_badge).setAnimation(mFadeOutForFullscreenAnimation);
        mBottomBar.setAnimation(mFadeOutForFullscreenAnimation);
        mTopBar.startAnimation(mFadeOutForFullscreenAnimation);
        // All bubbles, including persistent ones, are hidden behind the details overlay.
        // hideDetails() brings the persistent ones back.
        mViewHandler.hideAll();
        hideForDetails();

        trackShowDetails();
        // Make sure the new animation starts immediately.
        mSlider.getCurrentView().invalidate();
    }

    /**
     * This is called when showing details.
     */
    protected void trackShowDetails() {
    }

    /**
     * This method is used to hide the details overlay (the overlay showing detailed information about the product).
     */
    private void hideDetails() {
        mShowingDetails = false;
        restoreAfterDetails();

        mDetails.startAnimation(mOverlayOutAnim);
        mDetailsButton.showPrevious();

        mSlider.getCurrentView().findViewById(R.id.abstract_viewer_image_layout_price_outer).setAnimation(mFadeInFromFullscreenAnimation);
        mSlider.getCurrentView().findViewById(R.id.abstract_viewer_image_layout_badge).setAnimation(mFadeInFromFullscreenAnimation);
        mBottomBar.setAnimation(mFadeInFromFullscreenAnimation);
        mBottomBar.setVisibility(View.VISIBLE);
        mTopBar.startAnimation(mFadeInFromFullscreenAnimation);
        mSlider.getCurrentView().invalidate();
        mViewHandler.showPersistent();
    }

    /**
     * Display a selector for different articles for the current product.
     */
    private void showArticleSelector() {
        if (!mArticleSelectorPopulated) {
            Product p = ((ProductViewerItem)mSlider.getCurrentView()).getProduct();
            if (!p.hasAdditionalInfo()) {
                return;
            }
            populateArticleSelector(p);
        }
        SelectorBubble articleSelector = (SelectorBubble)findViewById(R.id.abstract_viewer_article_selector_bubble);
        articleSelector.setCenter(mArticleButton.getLeft() + (mArticleButton.getWidth() / 2));
        mViewHandler.showView(mViewIdArticleSelector);
        trackArticleSelector();
    }

    /**
     * This is called when showing article selector.
     */
    protected void trackArticleSelector() {
    }

    /**
     * Display a selector for different sizes for the current product.
     * @param becauseNoSizeWasSelected true, if it's because no size was selected, that the selector was opened.
     */
    protected void showSizeSelector(boolean becauseNoSizeWasSelected) {
        if (sTransactional) {
            TextView noSize = (TextView)findViewById(R.id.abstract_viewer_textview_size_selector_message);
            if (becauseNoSizeWasSelected) {
                noSize.setText(Texts.get(mContext, "store.viewer.select.size"));
                noSize.setVisibility(View.VISIBLE);
            } else {
                noSize.setVisibility(View.GONE);
            }
            if (!mSizeSelectorPopulated) {
                Product p = ((ProductViewerItem)mSlider.getCurrentView()).getProduct();
                if (!p.hasAdditionalInfo()) {
                    return;
                }
                populateSizeSelector(p);
            }
        } else {
            TextView sizeInfo = (TextView)findViewById(R.id.abstract_viewer_textview_size_selector_message);
            sizeInfo.setText(Texts.get(mContext, "store.viewer.size.info.text.ntx"));
            sizeInfo.setVisibility(View.VISIBLE);
            if (!mSizeSelectorPopulated) {
                Product p = ((ProductViewerItem)mSlider.getCurrentView()).getProduct();
                if (!p.hasAdditionalInfo()) {
                    return;
                }
                populateSizeSelectorNtx(p);
            }
        }

        SelectorBubble sizeSelector = (SelectorBubble)findViewById(R.id.abstract_viewer_size_selector_bubble);
        sizeSelector.setCenter(mSizeButton.getLeft() + (mSizeButton.getWidth() / 2));
        mViewHandler.showView(mViewIdSizeSelector);
        if (mSizeGuideButtonListener != null) {
          mSizeGuideButtonListener.setEnabled(true);
        }

        trackSizeSelector();
    }

    /**
     * This is called when showing size selector.
     */
    protected void trackSizeSelector() {
    }
    
    /**
     * This method is used to display the alternative image selector
     */
    protected void showImageSelector() {
        if(!mImageSelectorPopulated) {
            Product p = ((ProductViewerItem) mSlider.getCurrentView()).getProduct();
            if(!p.hasAdditionalInfo()) {
                return;
            }
            populateImageSelector(p);
        }
        
        SelectorBubble imageSelector = (SelectorBubble) findViewById(R.id.abstract_viewer_image_selector_bubble);
        imageSelector.setCenter(mAlternativeImageButton.getLeft() + (mAlternativeImageButton.getWidth() / 2));
        mViewHandler.showView(mViewIdImageSelector);
        
        trackImageSelector();
    }

    /**
     * This is called when showing image selector.
     */
    protected void trackImageSelector() {
    }

    /**
     * This method is used to populate the article button bubble layout.
     * 
     * @param product The currently selected product.
     */
    private void populateArticleSelector(Product product) {
        mArticleSelectorPopulated = true;
        LinearLayout l = (LinearLayout)findViewById(R.id.abstract_viewer_layout_article_selector_bubble_content);
        l.removeAllViews();
        Product.ProductArticle[] a = product.getArticles();
        mArticleButtons = new ArticleButton[a.length];

        // The currently selected size is used to determine if an article is available.
        String sizeCode = null;
        // currentSize -1 means no size is selected. Article availability is then judged over any
        // size instead of the selected size.
        if(product.getCurrentArticle().currentSize != -1) {
            sizeCode = product.getSize().code;
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = getResources().getDimensionPixelSize(R.dimen.store_viewer_selector_button_margin);
        lp.setMargins(margin, 0, margin, 0);
        for (int i = 0; i < mArticleButtons.length; ++i) {
            mArticleButtons[i] = new ArticleButton(mContext, createSwatchImageUrl(a[i].colorSwatch), a[i].colorRgb);
            if (sTransactional) {
                if(sizeCode != null) {
                    mArticleButtons[i].setUnavailable(!a[i].isAvailableInSize(sizeCode));
                } else {
                    mArticleButtons[i].setUnavailable(!a[i].isAvailableInAnySize());
                }
            } else {
                // Without transactional mode every article is shown as available.
                mArticleButtons[i].setUnavailable(false);
            }
            View v = mArticleButtons[i].getView();

            v.setOnTouchListener(mArticleButtonListener);
            v.setTag(i);
            l.addView(v, lp);
        }

        // The button for the article currently shown starts selected.
        mArticleButtons[product.getCurrentArticleIndex()].setSelected(true);
    }

    /**
     * This method is used to populate the size button bubble layout.
     * 
     * @param p The currently selected product.
     */
    private void populateSizeSelector(Product p) {
        mSizeSelectorPopulated= true;
        LinearLayout l = (LinearLayout)findViewById(R.id.abstract_viewer_layout_size_selector_bubble_content);
        l.removeAllViews();
        Product.ProductSize[] s = p.getSizes();
        mSizeButtons = new SizeButton[s.length];
        // With exactly one size, the selector holds a single preselected button labelled with the
        // no-size text and no size guide.
        if (mSizeButtons.length == 1) {
            mSizeButtons[0] = new SizeButton(mContext, Texts.get(mContext, "store.viewer.size.no.size"), s[0].code);
            mSizeButtons[0].setSelected(true);
        } else {
            // Size guide.
            String sizeGuideUrl = p.getSizeGuideUrl();
            if(sizeGuideUrl != null) {
                mSizeGuideButton = getLayoutInflater().inflate(R.layout.abstract_viewer_size_guide, null); 
                mSizeGuideButtonListener = 
                    new SizeGuideTouchListener(mContext, mSizeGuideButton, sizeGuideUrl);
                mSizeGuideButton.setOnTouchListener(mSizeGuideButtonListener);
                l.addView(mSizeGuideButton);
            }
            
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int margin = getResources().getDimensionPixelSize(R.dimen.store_viewer_selector_button_margin);
            lp.setMargins(margin, 0, margin, 0);
            for (int i = 0; i < mSizeButtons.length; ++i) {
                mSizeButtons[i] = new SizeButton(mContext, s[i].name, s[i].code);
                // Sizes with availability 2 (not available) or 3 (coming soon) are shown as
                // unavailable.
                mSizeButtons[i].setUnavailable(s[i].availability == 2 /* Not available */|| s[i].availability == 3 /* Coming soon */);
                View v = mSizeButtons[i].getView();
                v.setOnTouchListener(mSizeButtonListener);
                v.setTag(i);
                l.addView(v, lp);
            }
            // -1 means no size is selected, so no button is preselected.
            if (p.getCurrentArticle().currentSize != -1) {
                mSizeButtons[p.getCurrentArticle().currentSize].setSelected(true);
            }
        }
    }
    
    /**
     * This method is used to populate the alternative image button bubble layout.
     */
    private void populateImageSelector(Product product) {
        // The abort flag is cleared before the loader thread starts. currentViewChanged sets it to
        // stop loading images for a product that is no longer shown.
        mAbortImageSelectorPopulation = false;
        mImageSelectorPopulated = true;
        
        LinearLayout l = (LinearLayout) findViewById(R.id.abstract_viewer_layout_image_selector_bubble_content);
        l.removeAllViews();
        
        final Product.ProductImage[] images = product.getProductImages();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = getResources().getDimensionPixelSize(R.dimen.store_viewer_image_selector_image_horizontal_margin);
        lp.setMargins(margin, 0, margin, 0);

        mAlternativeImageButtons = new ImageSelectorButton[images.length];
        int selected = product.getProductImageIndex();
        for(int i = 0; i < images.length; i++) {
            mAlternativeImageButtons[i] = new ImageSelectorButton(mContext);
            View v = mAlternativeImageButtons[i].getView();
            if(i == selected) {
                mAlternativeImageButtons[i].setSelected(true);
                mCurrentAltImageButton = i;
            } else {
                mAlternativeImageButtons[i].setSelected(false);
            }
            v.setOnTouchListener(mAlternativeImagesListener);
            v.setTag(i);
            l.addView(v, lp);
        }
        new Thread(new Runnable() {
            
            public void run() {
                for(int i = 0; i < images.length; i++) {
                    String url = createImageSelectorUrl(images[i].imageUrlSkeleton);
                    try {
                        // The flag is checked before each image, so an abort stops the loop at the
                        // next image rather than at once.
                        if(mAbortImageSelectorPopulation) {
                            break;
                        }
                        final ImageSelectorButton imageButton = mAlternativeImageButtons[i];
                        final Bitmap bmp = ImageLoader.getInstance(mContext).loadImage(url, true, false);
                        // Bitmaps are set on the UI thread. The loading itself stays on this
                        // worker thread.
                        runOnUiThread(new Runnable() {
                            
                            public void run() {
                                imageButton.setImageBitmap(bmp);
                            }
                        });
                    } catch (IndexOutOfBoundsException e) {
                        break;
                    } catch (NullPointerException e) {
                        break;
                    }
                }
            }
        }).start();
    }

    /**
     * This method is used to populate the size bubble version specifically for NTX.
     * 
     * @param p The currently selected product.
     */
    private void populateSizeSelectorNtx(Product p) {
        mSizeSelectorPopulated = true;
        LinearLayout l = (LinearLayout)findViewById(R.id.abstract_viewer_layout_size_selector_bubble_content);
        l.removeAllViews();

        String sizeGuideUrl = p.getSizeGuideUrl();
        if (sizeGuideUrl != null) {
            View sizeGuide = getLayoutInflater().inflate(R.layout.abstract_viewer_size_guide_ntx, null);
            sizeGuide.setOnTouchListener(new SizeGuideTouchListener(mContext, sizeGuide, sizeGuideUrl));
            l.addView(sizeGuide);
        }

        TextView v = (TextView)getLayoutInflater().inflate(R.layout.abstract_viewer_size_range_ntx, null);
        TextView sizeTextView;
        if(mCurrentSizeButtonLayoutId == R.id.abstract_viewer_layout_size_selector_text) {
            sizeTextView = mSizeButtonLabel;
        } else {
            sizeTextView = mSizeButtonLabelLong;
        }
        // The size-range text is copied from whichever size label is currently shown.
        v.setText(sizeTextView.getText().toString());
        l.addView(v);
    }

    /**
     * This method is used to make sure not to hide the bottom bar implicitly when fullscreen mode.
     * It needs to be called BEFORE {@link #goFullscreen(boolean)}.
     * */
    protected void keepBottomBarInFullscreen() {
        // This must be set before goFullscreen(), which reads it to decide whether the bottom bar
        // is animated out. It is cleared when the fade-in from fullscreen ends.
        mKeepBottomBar = true;
    }

    /**
     * This method is used to make the bar go fullscreen i.e hiding all the clickable UI components.
     * 
     * @param track if fullscreen tracking should be fired.
     */
    protected void goFullscreen(boolean track) {
        // While animating, onTap neither enters nor leaves fullscreen. The fade-out listener sets
        // MODE_FULLSCREEN when it ends.
        mFullscreenMode = MODE_ANIMATING;
        mBottomBar.setClickable(false);
        mDetailsButton.setClickable(false);
        // Without its touch listener the alternative image button cannot open the selector while
        // in fullscreen. leaveFullscreen() puts the listener back.
        mAlternativeImageButton.setOnTouchListener(null);
        mAlternativeImageButton.setClickable(false);
        mAlternativeImagesThumbSwitcher.setOnClickListener(null);
        mAlternativeImagesThumbSwitcher.setClickable(false);

        // Make sure the buttons stop listening for diffrent views.
        mSelectArticleListener.setEnabled(false);
        mArticleButton.setClickable(false);
        mSelectSizeListener.setEnabled(false);
        mSizeButton.setClickable(false);
        
        mViewHandler.hideAll();
        // Animate out buttons.
        for (int i = 0; i < mSlider.getChildCount(); ++i) {
            // Every loaded slider child is faded, not just the current one, so neighbouring pages
            // match when swiped in.
            mSlider.getChildAt(i).findViewById(R.id.abstract_viewer_image_layout_price_outer).setAnimation(mFadeOutForFullscreenAnimation);
            mSlider.getChildAt(i).findViewById(R.id.abstract_viewer_image_layout_badge).setAnimation(mFadeOutForFullscreenAnimation);
        }
        mTopBar.setAnimation(mFadeOutForFullscreenAnimation);
        if(!mKeepBottomBar) {
            mBottomBar.setAnimation(mFadeOutForFullscreenAnimation);
        }
        mDetailsButton.startAnimation(mFadeOutForFullscreenAnimation);

        animateToFullScreen(track);
        // Make sure the new animation starts immediately.
        mSlider.getCurrentView().invalidate();
    }

    /**
     * This method is used to make the bar come back from fullscreen i.e. un-hiding all the clickable UI components.
     */
    protected void leaveFullscreen() {
        mFullscreenMode = MODE_ANIMATING;
        // Animate buttons.
        for (int i = 0; i < mSlider.getChildCount(); ++i) {
            mSlider.getChildAt(i).findViewById(R.id.abstract_viewer_image_layout_price_outer).setAnimation(mFadeInFromFullscreenAnimation);
            mSlider.getChildAt(i).findViewById(R.id.abstract_viewer_image_layout_badge).setAnimation(mFadeInFromFullscreenAnimation);
        }
        // A header change that arrived during fullscreen is applied now, since setExtraData and
        // currentViewChanged only mark it dirty then.
        if (mDirtyHeader){
            mDescription.setText(mProductName, mProductShortDescription);
            updateCounter();
            mDirtyHeader = false;
        }
        mTopBar.setAnimation(mFadeInFromFullscreenAnimation);
        if(!mKeepBottomBar) {
            mBottomBar.clearAnimation();
            mBottomBar.setAnimation(mFadeInFromFullscreenAnimation);
            mBottomBar.setVisibility(View.VISIBLE);
        }
        mDetailsButton.startAnimation(mFadeInFromFullscreenAnimation);
        
        animateInBars();

        // Make the buttons clickable.
        mBottomBar.setClickable(true);
        mAlternativeImageButton.setOnTouchListener(mAlternativeImagesButtonListener);
        mAlternativeImageButton.setClickable(true);
        mAlternativeImagesThumbSwitcher.setOnTouchListener(mAlternativeImagesButtonListener);
        mAlternativeImagesThumbSwitcher.setClickable(true);
        
        // Make sure the buttons start listening for the different clicks (article and size selects) again.
        mSelectArticleListener.setEnabled(true);
        mSelectSizeListener.setEnabled(true);

        // If product has product info, we'll enable options.
        if (getProduct().hasAdditionalInfo()) {
            mArticleButton.setClickable(true);
            mSizeButton.setClickable(true);
            mDetailsButton.setClickable(true);
        }

        // Show the persistent views again.
        mViewHandler.showPersistent();
        // Make sure the new animation starts immediately.
        mSlider.getCurrentView().invalidate();
    }

    /**
     * This method is used to update the product count (the 1 in "product 1 of 23").
     */
    private void updateCounter() {
        // The slider position is zero-based, so position 0 is shown as product 1.
        mCounterCurrent.setText(Integer.toString(mSlider.getCurrentPosition() + 1));
    }

    /**
     * This method is used to update the thumbnail image in the image selector.
     */
    private void updateImageButton() {
        Product p = getProduct();
        if (mThumbButtonLoader != null) {
            mThumbButtonLoader.cancel();
        }
        mThumbButtonLoader = new ThumbButtonLoader(p);
        new Thread(mThumbButtonLoader).start();
    }
    
    /**
     * Add additional data to the currently shown product.
     */
    private void updateExtraData() {
        // Disable the selection listeners until the selectors are shown again.
        mArticleButtonListener.setEnabled(false);
        mSizeButtonListener.setEnabled(false);
        mAlternativeImagesListener.setEnabled(false);
        
        // Clear any existing callback.
        if (mProductThatWeAreWatingToLoad != null) {
            // Unsubscribing stops a slow load for the previously shown product from overwriting
            // the current one.
            mProductThatWeAreWatingToLoad.subscribeToAdditionalInfoSet(null);
            mProductThatWeAreWatingToLoad = null;
        }

        Product product;
        try {
            // A position beyond the adapter's data shows the general error dialog instead of
            // continuing.
            product = (Product)mAdapter.getItem(mSlider.getCurrentPosition());

        } catch (IndexOutOfBoundsException e) {
            // Something is wrong with the product data. Display dialog.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ErrorDialog.showGeneralErrorDialog(AbstractProductViewerActivity.this, true);
                }
            });
            return;
        }

        if (product == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Something is wrong with the product data. Display dialog.
                    ErrorDialog.showGeneralErrorDialog(AbstractProductViewerActivity.this, true);
                }
            });

        } else if (product.hasAdditionalInfo()) {
            // The extra info is already loaded.
            setExtraData(product);

        } else {
            // The extra info is not loaded yet. Hide everything about it for now.
            mProductThatWeAreWatingToLoad = product;
            hideExtraData();

            // Set the info once it has been loaded.
            product.subscribeToAdditionalInfoSet(new Product.ProductInfoListener() {
                @Override
                public void onAdditionalInfoSet(final boolean success) {
                    // The callback may arrive off the UI thread, so the views are updated through
                    // runOnUiThread.
                    mProductThatWeAreWatingToLoad = null;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                setExtraData(product);
                                mSlider.getCurrentView().invalidate();
                            } else {
                                // A failed load closes the viewer with the no-connection popup.
                                ErrorDialog.showNoConnectionToServerPopupAndFinish(AbstractProductViewerActivity.this);
                            }
                        }
                    });
                }
            });
        }
    }

    protected void setExtraData(Product product) {
        if (mFirstImageType != null) {
            int index = product.getProductImageIndex(mFirstImageType);
            product.setProductImageIndex(index);
        }
        // In fullscreen the header is hidden, so the name is stored and written in
        // leaveFullscreen().
        if(mFullscreenMode != MODE_FULLSCREEN) {
            mDescription.setText(product.getName(), product.getShortDescription()); // Set the product name in the header.
        } else {
            
            mProductName = product.getName();
            mProductShortDescription = product.getShortDescription();
            mDirtyHeader = true;
        }

        // Figure out if the current article/size combo is available and make the
        // necessary changes to update whats viewed inside.
        checkArticleSizeCombo(getProduct(), -1, -1);

        // Determine the text on the "size" button: the selected size if there is one, a "not set" text
        // for products with multiple sizes and none selected, or a generic "no size" text.
        String sizeButtonText = null;
        if (!sTransactional) {
            // For NTX they only have one line of text that will show the size range available for the current product.
            Product.ProductArticle currentArticle = product.getCurrentArticle();
            if (currentArticle == null) {
                // Log this incident so that we can find out when it happens.
                ServerLog.log(mContext, "PRODUCTS", "Product with product code " + product.getProductCode() + " (" + product.getName() + ") has no articles.");
            } else {
                sizeButtonText = currentArticle.sizeRange;
            }

            // If no size range is available, we simply display a generic "no size" message on the size button.
            if(sizeButtonText == null || "".equals(sizeButtonText)) {
                sizeButtonText = Texts.get(mContext, "store.viewer.size.no.size");
            }
        } else {
            // More than one size with none selected shows the "not set" text. A single size shows
            // its name, or the no-size text if the name is blank. An empty size list also counts
            // as a single size.
            if (product.getSizes().length > 1) {
                // More than one size. Fetch currently selected size.
                Product.ProductSize s = product.getSize();
                
                if(s != null && s.name != null) {
                    sizeButtonText = s.name;
                    mCurrentSizeButton = product.getCurrentArticle().currentSize;
                } else {
                    sizeButtonText = Texts.get(mContext, "store.viewer.size.not.set");
                }
                mSingleSize = false;
            } else if (product.getSizes().length == 1) {
                // One single size.
                String s = product.getSizes()[0].name;
                if(s == null || "".equals(s)) {
                    sizeButtonText = Texts.get(mContext, "store.viewer.size.no.size");
                } else {
                    sizeButtonText = s;
                }
                mSingleSize = true;
            } else {
                // Product has an empty list of sizes.
                sizeButtonText = Texts.get(mContext, "store.viewer.size.no.size");
                mSingleSize = true;
            }
        }
        updateSizeButton(sizeButtonText);

        // The buttons are made clickable only outside fullscreen. leaveFullscreen() enables them
        // otherwise.
        if (mFullscreenMode != MODE_FULLSCREEN) {
            mSizeButton.setClickable(true); // Now we can use these buttons again.
            mArticleButton.setClickable(true);
            mDetailsButton.setClickable(true);
            
            if(mViewHandler.isViewVisible(mViewIdSizeSelector)) {
                mSizeButtonListener.setEnabled(true);
            }
        }
        
        SmoothHorizontalScrollView articleScrollView = (SmoothHorizontalScrollView) findViewById(R.id.abstract_viewer_smoothscroll_article);
        articleScrollView.scrollToIndex(product.getArticles().length, product.getCurrentArticleIndex());
        
        SmoothHorizontalScrollView sizeScrollView = (SmoothHorizontalScrollView) findViewById(R.id.abstract_viewer_smoothscroll_size);
        // The size scroll view is given one slot more than there are sizes and an index offset by
        // two. With 4 sizes and the third selected (index 2) this calls scrollToIndex(5, 4). With
        // no size selected (-1) the index is 1.
        sizeScrollView.scrollToIndex(product.getSizes().length + 1, mCurrentSizeButton + 2);

        ((ProductViewerItem) mSlider.getCurrentView()).updateProduct();
        
        updateAvailability(product);
        updateWarnings(product);
    }

    /**
     * This method is used to update the availability view. If there is availability info available this view is displayed.
     * 
     * @param product
     */
    private void updateAvailability(Product product) {
        if(sTransactional) {
            String availability = null;
            if(product.getAvailability() == 2) {
                availability = Texts.get(mContext, "store.viewer.availability.sold.out");
            } else if(product.getAvailability() == 3) {
                availability = Texts.get(mContext, "store.viewer.availability.coming.soon");
            } else {
                // Both flags start true and each article clears one or both of them. All articles
                // at 2 means sold out, and all at 3 means coming soon. Any article at 1, a mix of
                // 2 and 3, or an empty article list leaves no availability text. For example,
                // articles {2, 2} set availability 2, while {2, 3} set nothing.
                boolean productNotAvailable = true;
                boolean productCommingSoon = true;
                for(Product.ProductArticle article : product.getArticles()) {
                    if(article.availability == 1) {
                        productNotAvailable = false;
                        productCommingSoon = false;
                        break;
                    }
                    if(article.availability == 2) {
                        productCommingSoon = false;
                    } else if(article.availability == 3) {
                        productNotAvailable = false;
                    }
                }
                
                if(productNotAvailable && !productCommingSoon) {
                    // The derived state is written back to the product, so the next call takes the
                    // first two branches directly.
                    product.setAvailability(2);
                    availability = Texts.get(mContext, "store.viewer.availability.sold.out");
                } else if(!productNotAvailable && productCommingSoon) {
                    product.setAvailability(3);
                    availability = Texts.get(mContext, "store.viewer.availability.coming.soon");
                }
            }
            
            if(availability != null) {
                mAvailabilityTextView.setAvailability(availability, "");
                if(mFullscreenMode != MODE_FULLSCREEN && !mPreventPersistentViews) {
                    mViewHandler.showViewPersistently(mViewIdAvailability);
                } else {
                    mViewHandler.setPersistentView(mViewIdAvailability);
                }
            } else if(!mKeepAvailability) {
                mViewHandler.stopShowingViewPersistently(mViewIdAvailability);
            }
        }
    }

    /**
     * This method is used to update the warnings. If there is safety information available the warnings are shown.
     * 
     * @param product
     */
    private void updateWarnings(Product product) {
        if(sTransactional) {
            mWarningsContainer.removeAllViews();
            ArrayList<Product.SafetyInformation> safetyInfo = product.getSafetyInformation();
            if(safetyInfo != null) {
                
                for(Product.SafetyInformation si : safetyInfo) {
                    View warning = getLayoutInflater().inflate(R.layout.abstract_viewer_warning, mWarningsContainer, false);
                    TextView msgView = (TextView) warning.findViewById(R.id.abstract_viewer_warning_textview_message);
                    msgView.setText(si.text);

                    boolean gotIcon = false;
                    ImageLoader imageLoader = ImageLoader.getInstance(mContext);
                    String url = si.imageUrl1;
                    if(url != null) {
                        CancellableImageView img = (CancellableImageView) warning.findViewById(R.id.abstract_viewer_warning_imageview_img1);
                        imageLoader.setImageToView(url, img, true, true);
                        img.setVisibility(View.VISIBLE);
                        gotIcon = true;
                    }
                    
                    url = si.imageUrl2;
                    if(url != null) {
                        CancellableImageView img = (CancellableImageView) warning.findViewById(R.id.abstract_viewer_warning_imageview_img2);
                        imageLoader.setImageToView(url, img, true, true);
                        img.setVisibility(View.VISIBLE);
                        gotIcon = true;
                    }

                    if (!gotIcon) {
                        msgView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.store_viewer_warning_no_icon_padding_top), 0, 0);
                    }

                    mWarningsContainer.addView(warning);
                }
                if(mFullscreenMode != MODE_FULLSCREEN && !mPreventPersistentViews) {
                    mViewHandler.showViewPersistently(mViewIdWarnings);
                } else {
                    mViewHandler.setPersistentView(mViewIdWarnings);
                }
            } else {
                mViewHandler.stopShowingViewPersistently(mViewIdWarnings);
            }
        }
    }

    /**
     * This methods is used to keep the availability view between products.
     * 
     * @param keep set to true to keep the availability view between the products.
     */
    protected void keepAvailability(boolean keep) {
        mKeepAvailability = keep;
    }

    /**
     * This method is used to update the size button label with the correct size string.
     * 
     * @param sizeButtonText The new size string.
     */
    protected void updateSizeButton(String sizeButtonText) {
        // Labels longer than 7 characters use the long layout. "XL" uses the short one, and a
        // 9-character label uses the long one. mCurrentSizeButtonLayoutId records which layout is
        // in use so populateSizeSelectorNtx can read the matching text.
        if (sizeButtonText.length() > MAX_LARGE_SIZE_CHARS) {
            mSizeButtonLabelLayout.setVisibility(View.INVISIBLE);
            mSizeButtonLabelLong.setText(sizeButtonText);
            mSizeButtonLabelLongLayout.setVisibility(View.VISIBLE);
            mCurrentSizeButtonLayoutId = R.id.abstract_viewer_layout_size_selector_text_long;
        } else {
            mSizeButtonLabelLongLayout.setVisibility(View.INVISIBLE);
            mSizeButtonLabel.setText(sizeButtonText);
            mSizeButtonLabelLayout.setVisibility(View.VISIBLE);
            mCurrentSizeButtonLayoutId = R.id.abstract_viewer_layout_size_selector_text;
        }
    }

    /**
     * This method is used to update the article button with the correct swatch.
     * 
     * @param product The new selected product.
     */
    protected void updateArticleButton(Product product) {
        if (mArticleButtonLoader != null) {
            mArticleButtonLoader.cancel();
        }

        mArticleButtonLoader = new ArticleButtonLoader(product, mArticleSwatch);
        new Thread(mArticleButtonLoader).start();
        
        // To make sure that the size and image selectors get updated when the selection changes.
        mSizeSelectorPopulated = false;
        mImageSelectorPopulated = false;
    }

    /**
     * This method is used to change the look (greyed out) of the size and article buttons and
     * make sure they are no longer clickable.
     */
    protected void setArticleAndSizeButtonsPermanentlyDisabled() {
        setArticleButtonPermanentlyDisabled();
        setSizeButtonPermanentlyDisabled();
    }

    /**
     * Disable article button.
     */
    protected void setArticleButtonPermanentlyDisabled() {
        // Disable listener.
        findViewById(R.id.abstract_viewer_layout_select_article).setOnTouchListener(null);
        
        // Do grey-out of article button.
        ((ImageView)findViewById(R.id.abstract_viewer_image_article_button_overlay)).getDrawable().setAlpha(DISABLED_BUTTONS_TRANSPARENCY);
        
        // Clean up the pressed state image.
        ((ImageView)findViewById(R.id.abstract_viewer_imageview_article_pressedstate)).setImageDrawable(null);
        
        // Grey out swatch image.
        ((ImageView)mArticleSwatch.getCurrentView()).setAlpha(DISABLED_BUTTONS_TRANSPARENCY);
        ((ImageView)mArticleSwatch.getNextView()).setAlpha(DISABLED_BUTTONS_TRANSPARENCY);
    }

    /**
     * Disable size button.
     */
    protected void setSizeButtonPermanentlyDisabled() {
        // Disable listener.
        findViewById(R.id.abstract_viewer_viewgroup_size).setOnTouchListener(null);
        
        // Clean up the pressed state image.
        ((ImageView)findViewById(R.id.abstract_viewer_imageview_size_pressedstate)).setImageDrawable(null);

        final int COLOR_ALPHA_MASK = 0x80ffffff;
        // Grey-out text.
        TextView sizeLabel = (TextView)findViewById(R.id.abstract_viewer_textview_size_label);
        TextView sizeLabelLong = (TextView)findViewById(R.id.abstract_viewer_textview_size_label_long);
        
        int color = sizeLabel.getTextColors().getDefaultColor();
        // The mask keeps the RGB bits and keeps only the top bit of alpha. An opaque colour
        // 0xFFFFFFFF becomes 0x80FFFFFF, which is about half transparent.
        color = color & COLOR_ALPHA_MASK;
        sizeLabel.setTextColor(color);
        sizeLabel.setShadowLayer(0, 0, 0, 0);

        sizeLabelLong.setTextColor(color);
        sizeLabelLong.setShadowLayer(0, 0, 0, 0);

        // For NTX.
        color = mSizeButtonLabel.getTextColors().getDefaultColor();
        color = color & COLOR_ALPHA_MASK;
        mSizeButtonLabel.setTextColor(color);
        mSizeButtonLabelLong.setTextColor(color);
    }

    /**
     * This method is used to hide the buttons before the new extra data request completes.
     */
    protected void hideExtraData() {
        mDescription.setText(""); // Remove texts.
        mSizeButtonLabel.setText((String)null);
        mSizeButtonLabelLong.setText((String)null);
        // Remove swatches.
        ((ImageView)mArticleSwatch.getNextView()).setImageDrawable(null);
        mArticleSwatch.showNext();
        // Remove thumbnails.
        ((ThumbnailImageView)mAlternativeImagesThumbSwitcher.getNextView()).setPlaceholderImage();
        mAlternativeImagesThumbSwitcher.showNext();
        mThumbHidden = true;
        
        // Hide all persistent bubbles.
        mViewHandler.stopShowingAllViewsPersistently();
    }

    /**
     * This method is used to get the promotional badge for the currently displayed product.
     * 
     * @return The promotional badge for the current product.
     */
    protected TextView getPromotionalBadge() {
        return (TextView)mSlider.getCurrentView().findViewById(R.id.abstract_viewer_image_textview_badge1);
    }

    /**
     * This method is used to get the layout containing the price for the current product.
     * 
     * @return The layout containing the price for the current product.
     */
    public RelativeLayout getPriceTag() {
        return (RelativeLayout)mSlider.getCurrentView().findViewById(R.id.abstract_viewer_image_layout_price_outer);
    }

    /**
     * Called when the viewer has changed what view is currently displayed.
     */
    public void currentViewChanged(int newCurrent) {
        // Cancel on-going article button loading.
        if (mArticleButtonLoader != null) {
            mArticleButtonLoader.cancel();
            mArticleButtonLoader = null;
        }
        
        // Any image-selector loader still running for the old product stops at its next image.
        mAbortImageSelectorPopulation = true; // Abort populating.
        
        mCurrentAltImageButton = 0; // Reset to first image.
        mSizeButton.setClickable(false);
        // The size selection is reset so no stale index carries over to the next product's size
        // buttons.
        mCurrentSizeButton = -1; // Reset.
        mArticleButton.setClickable(false);
        mDetailsButton.setClickable(false);
        
        // Hide messages from previous product.
        hideMessageToast();

        updateExtraData();

        if (mFullscreenMode != MODE_FULLSCREEN) {
            updateCounter();
        } else {
            // In fullscreen the counter update is deferred until leaveFullscreen().
            mDirtyHeader = true;
        }
        
        // Make sure that the selectors get updated when the new product comes in.
        mSizeSelectorPopulated = false;
        mArticleSelectorPopulated = false;
        mImageSelectorPopulated = false;
        
        mAlternativeImagesScrollView.resetPosition();
    }

    public void onSlideComplete(View view) {  }
    public void onSlideReleased(View view) { }

    // Hide the non-persistent bubbles when a slide starts.
    public void onSlideStart() {
        mViewHandler.hideAllExceptPersistent();
    }

    public void onUnconfirmedTap(View view, int index) {
        disableClickableViews();

        // Schedule re-enabling
        mSliderTapTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        enableClickableViews();
                    }
                });
            }
        };
        // Views blocked by an unconfirmed tap are re-enabled on the UI thread after
        // mSliderBlockingInputDuration ms, unless onTap or onDoubleTap cancels the task first.
        mSliderTapTimer.schedule(mSliderTapTask, mSliderBlockingInputDuration);
    }
    
    public void onTap(View view, int index) {
        if(mSliderTapTask != null) {
            mSliderTapTask.cancel();
        }
        enableClickableViews();
        // hideAllExceptPersistent returns true when it closed a bubble. The first tap then only
        // closes bubbles and does not toggle fullscreen. Taps during MODE_ANIMATING are ignored.
        if(!mViewHandler.hideAllExceptPersistent()) {
            if(mFullscreenMode == MODE_FULLSCREEN) {
                leaveFullscreen();
            } else if(mFullscreenMode == MODE_NORMAL) {
                goFullscreen(true);
            }
        }
    }

    public void onDoubleTap(View view, int index, MotionEvent event) {
        // We need to cancel the timers here as well since this gesture can be interpreted as a tapping gesture
        // by the slider.
        if(mSliderTapTask != null) {
            // A double tap may also have been reported as an unconfirmed tap, so the pending
            // re-enable is cancelled and views are enabled at once.
            mSliderTapTask.cancel();
        }
        enableClickableViews();
        ProductViewerItem itemView = (ProductViewerItem)view;
        if (itemView.isZoomed()) {
            itemView.zoomToMin();
        } else {
            itemView.zoomToMax(event);
        }
    }

    protected void disableClickableViews() {
        // Disable listeners that listen to input selections.
        mSizeButtonListener.setEnabled(false);
        mArticleButtonListener.setEnabled(false);
        mAlternativeImagesListener.setEnabled(false);
        
        // Only views clickable at this moment are recorded, so enableClickableViews re-enables
        // exactly those and no others.
        mBlockedViews.clear(); // Clear since we don't want to store any old views.
        
        if (mDetailsButton.isClickable()) {
            mBlockedViews.add(mDetailsButton);
        }
        if (mArticleButton.isClickable()) {
            mBlockedViews.add(mArticleButton);
        }
        if (mSizeButton.isClickable()) {
            mBlockedViews.add(mSizeButton);
        }
        if (mAlternativeImageButton.isClickable()) {
            mBlockedViews.add(mAlternativeImageButton);
        }
        if (mAlternativeImagesThumbSwitcher.isClickable()) {
            mBlockedViews.add(mAlternativeImagesThumbSwitcher);
        }

        // Subclasses add their own views to mBlockedViews here, before the loop below disables
        // them.
        disableAdditionalViews(); // View specific views.

        // Disable the views.
        for (View v : mBlockedViews) {
            v.setClickable(false);
        }
    }

    /**
     * Disable views in sub classes. Adds views to the mBlockedViews ArrayList.
     */
    protected  void disableAdditionalViews() {
    }

    protected void enableClickableViews() {
        // Enable listeners that listen to size and article selection.
        mSizeButtonListener.setEnabled(true);
        mArticleButtonListener.setEnabled(true);
        mAlternativeImagesListener.setEnabled(true);

        enableAdditionalViews(); // View specific views

        // Enable the blocked views.
        for (View v : mBlockedViews) {
            v.setClickable(true);
        }
    }

    /**
     * Enable views in sub classes.
     */
    protected void enableAdditionalViews() {
    }

    /**
     * Overriding this method to implement intercepting of back presses (e.g. on a soft key).
     */
    @Override
    public void onBackPressed() {
        // The details overlay needs to be checked first. The order of the checks below
        // is important.
        if (mShowingDetails) {
            // The details overlay is closed first. If a message toast is visible, back leaves the
            // activity at once. Otherwise back first closes any open bubble and only leaves when
            // none was open.
            hideDetails();
            
        } else if (mViewHandler.isViewVisible(mViewIdMessageToast)) {
            super.onBackPressed();
            
        } else if (!mViewHandler.hideAllExceptPersistent()) {
            super.onBackPressed();
        }
    }

    /**
     * This method is called when a size has been selected. Subclasses that perform add-to-bag are
     * supposed to override this method and perform the necessary actions.
     */
    protected void onSizeSelected() {
    }

    /**
     * Tracking hook called after onSizeSelected().
     */
    protected void trackSizeSelected() {
    }

    /**
     * This method is called when the size bubble is closed. IT'S NOT called when a size button is clicked. It's called when the size bubble is hidden. 
     */
    protected void onSizeSelectorClosed() {
    }

    /**
     * This method is called when an article has been selected. Subclasses that perform add-to-bag are supposed to override this method and perform the
     * necessary actions.
     */
    protected void onArticleSelected() {
    }

    /**
     * Tracking hook called after onArticleSelected().
     */
    protected void trackArticleSelected() {
    }

    /**
     * This method is used to display a tooltip bubble with information about unavailable sizes and colors (and possibly other info).
     */
    protected void showMessageToast(String message) {

        // If a toast is already showing, it is hidden first and the new message is shown once
        // hiding completes.
        if (mViewHandler.isViewVisible(mViewIdMessageToast)) {
            hideMessageToast(message);
        } else {
            if (mSizeUnavailableInfoHider != null) {
                mSizeUnavailableInfoHider.cancel();
            }

            TextView messageView = (TextView)mMessageViewer.findViewById(R.id.abstract_viewer_textview_toast_text);
            messageView.setText(message);

            mViewHandler.showView(mViewIdMessageToast);

            mSizeUnavailableInfoHider = new TimerTask() {
                @Override
                public void run() {
                    hideMessageToast();
                    mSizeUnavailableInfoHider = null;
                }
            };
            // The toast hides itself after 6000 ms (6 s) unless another message or hide cancels
            // the task.
            mSizeUnavailableInfoTimer.schedule(mSizeUnavailableInfoHider, ARTICLE_AND_SIZE_POPUP_DURATION);
        }
    }

    private void hideMessageToast() {
        hideMessageToast(null);
    }

    private void hideMessageToast(final String newMessage) {
        if (mViewHandler.isViewVisible(mViewIdMessageToast)) {
            if (mSizeUnavailableInfoHider != null) {
                mSizeUnavailableInfoHider.cancel();
                mSizeUnavailableInfoHider = null;
            }

            // This can be reached from the Timer thread, so the view change is posted to the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (newMessage == null) {
                        mViewHandler.hideView(mViewIdMessageToast);
                    } else {
                        mViewHandler.hideAndRun(mViewIdMessageToast, new Runnable() {
                            @Override
                            public void run() {
                                showMessageToast(newMessage);
                            }
                        });
                    }
                }
            });
        } else {
            if (newMessage != null) {
                showMessageToast(newMessage);
            }
        }
    }

    /**
     * This method is used to check if the current product with the current size and color combination are available. If not,
     * warnings are given to the user.
     * @param product The current product.
     * @param oldSizeIndex If a size selection is made, the index of the old size selected. Otherwise set to -1.
     * @param oldArticleIndex If an article selection is made, the index of the old article selected. Otherwise set to -1.
     */
    protected void checkArticleSizeCombo(Product product, int oldSizeIndex, int oldArticleIndex) {
        if (sTransactional) {
            int productAvailability = product.getAvailability();
            boolean forceShowUnavailabilityMessage = false;
            // Article and size availability are checked only when the product as a whole is
            // available (1). Otherwise no unavailability message is forced here.
            if (productAvailability == 1) {
                productAvailability = product.getCurrentArticle().availability;
                if (productAvailability == 2) {
                    mUnavailabilityView.setText(Texts.get(mContext, "store.viewer.article.color.not.available"));
                    View imageView = findViewById(R.id.abstract_viewer_image_article_button_imageview_unavailable);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.startAnimation(mUnavailableFadeIn);
                    forceShowUnavailabilityMessage = true;

                } else if (productAvailability == 3) {
                    mUnavailabilityView.setText(Texts.get(mContext, "store.viewer.availability.coming.soon"));
                    View imageView = findViewById(R.id.abstract_viewer_image_article_button_imageview_unavailable);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.startAnimation(mUnavailableFadeIn);
                    forceShowUnavailabilityMessage = true;

                } else {
                    // getSize() is non-null only when a size is selected. The sizes array is then
                    // indexed by the current article's currentSize.
                    if (product.getSize() != null) {
                        productAvailability =
                        product.getSizes()[product.getCurrentArticle().currentSize].availability;
                        if (productAvailability == 2) {
                            String text = mSingleSize ? Texts.get(mContext, "store.viewer.article.color.not.available")
                                        : Texts.get(mContext, "store.viewer.article.size.not.available");
                            mUnavailabilityView.setText(text);
                            View imageView = findViewById(R.id.abstract_viewer_image_article_button_imageview_unavailable);
                            imageView.setVisibility(View.VISIBLE);
                            imageView.startAnimation(mUnavailableFadeIn);
                            forceShowUnavailabilityMessage = true;

                        } else if (productAvailability == 3) {
                            mUnavailabilityView.setText(Texts.get(mContext, "store.viewer.availability.coming.soon"));
                            View imageView = findViewById(R.id.abstract_viewer_image_article_button_imageview_unavailable);
                            imageView.setVisibility(View.VISIBLE);
                            imageView.startAnimation(mUnavailableFadeIn);
                            forceShowUnavailabilityMessage = true;
                        }
                    }
                }
            }

            if (forceShowUnavailabilityMessage) {
                if(mFullscreenMode == MODE_FULLSCREEN) {
                    mViewHandler.setPersistentView(mViewIdUnavailableInfo);
                } else {
                    mViewHandler.showViewPersistently(mViewIdUnavailableInfo);
                }
            } else {
                mViewHandler.stopShowingViewPersistently(mViewIdUnavailableInfo);
                View v = findViewById(R.id.abstract_viewer_image_article_button_imageview_unavailable);
                // This skips restarting the fade-out if it is already running on the view.
                if(v.getVisibility() == View.VISIBLE && v.getAnimation() != mUnavailableFadeOut) {
                    v.startAnimation(mUnavailableFadeOut);
                }
            }
            // A non-negative old index marks which selection changed. -1 for both (as from
            // setExtraData) refreshes the article button and picture.
            updateArticleAndSizeButtons(oldSizeIndex != -1, oldArticleIndex != -1);
            // productAvailability holds the most specific level reached: product, then article,
            // then size. Only 1 counts as available.
            onArticleSizeComboChecked(productAvailability == 1);
        } else {
            onArticleSizeComboChecked(true);
            updateArticleButton(product);
            if (oldArticleIndex != -1) {
                changePicture(CHANGE_COLOR_DEFAULT_IMAGE_TYPE);
            } else {
                updateImageButton();
            }
        }
    }
    
    /**
     * Subclasses receive true only when product, article and selected size are all at availability
     * 1. Outside transactional mode they always receive true.
     */
    protected void onArticleSizeComboChecked(boolean available) {
        
    }

    /**
     * This method is used to update what the article and size button displays.
     * 
     * @param sizeUpdate true if the size selection has changed.
     * @param colorUpdate true if the article (color) selection has changed.
     */
    protected void updateArticleAndSizeButtons(boolean sizeUpdate, boolean colorUpdate) {
        if (sizeUpdate) {
            String sizeButtonText = mSizeButtons[mCurrentSizeButton].getSize();
            updateSizeButton(sizeButtonText);
        } else {
            ProductViewerItem item = (ProductViewerItem)mSlider.getCurrentView();
            Product p = item.getProduct();
            updateArticleButton(p);
            // After a colour change the default image type is shown. Otherwise the type from the
            // intent is used, and null there falls back to index 0.
            changePicture(colorUpdate ? CHANGE_COLOR_DEFAULT_IMAGE_TYPE : mFirstImageType);
        }
    }

    /**
     * This method is used to revert the last article selection done by the user.
     */
    protected void revertArticleChange() {
        ProductViewerItem item = (ProductViewerItem)mSlider.getCurrentView();
        Product p = item.getProduct();
        Product.ProductSize size = p.getSize();
        mArticleButtons[mNewArticleIndex].setSelected(false);
        mArticleButtons[mOldArticleIndex].setSelected(true);
        item.setArticleIndex(mOldArticleIndex);
        // Find the index of the previously selected size in the restored article.
        Product.ProductArticle a = p.getCurrentArticle();
        // The size code remembered before the revert is looked up in the restored article. If it
        // is not found, currentSize is left unchanged.
        for(int i = 0; size != null && i < a.availableSizes.length; i++) {
            if(a.availableSizes[i].code.equals(size.code)) {
                a.currentSize = i;
                break;
            }
        }
        mDescription.setText(p.getName(), p.getShortDescription()); // Set the product name in the header since the color information has changed.
    }

    /**
     * This method is used to reverse the last size change done by the user.
     */
    protected void revertSizeChange() {
        ProductViewerItem item = (ProductViewerItem)mSlider.getCurrentView();
        Product p = item.getProduct();
        // The product's size is restored before the buttons. This relies on mOldSizeIndex having
        // been set by an earlier selection.
        p.setSelectedSize(mOldSizeIndex);
        mSizeButtons[mNewSizeIndex].setSelected(false);
        mSizeButtons[mOldSizeIndex].setSelected(true);
    }

    /**
     * This method is used to return the product currently viewed in the product viewer.
     * 
     * @return The product which is currently being viewed.
     */
    protected Product getProduct() {
        return ((ProductViewerItem)mSlider.getCurrentView()).getProduct();
    }

    /**
     * This method is used to enable or disable the clickable components inside the product viewer.
     * 
     * @param enable If the components should be clickable or not.
     */
    public void enableUIComponents(boolean enable) {
        mSlider.setTouchEnabled(enable);
        mArticleButton.setClickable(enable);
        mSizeButton.setClickable(enable);
        // Removing the listener disables the details toggle while keeping its current clickable
        // state.
        mDetailsButton.setOnClickListener(enable ? mDetailsButtonListener : null);
    }

    /**
     * This method is used to generate the swatch url.
     * 
     * @param from The base url (LP url without the prefix) to the swatch image.
     * @return The full url to the swatch image.
     */
    private String createSwatchImageUrl(String from) {
        // If from == null, we wont bother creating the url.
        if(from == null || from.length() == 0) {
            return null;
        }

        StringBuilder url = new StringBuilder();
        url.append(mContext.getString(R.string.http));
        url.append(from);
        url.append(mContext.getString(R.string.lp_size_tag, mSwatchImageSize, mSwatchImageSize));
        url.append(mContext.getString(R.string.lp_fabric_swatch_chain));
        
        // Spaces in the skeleton become '+' so the result can be used as a URL. A null or empty
        // skeleton returns null before this point.
        return url.toString().replaceAll(" ", "+"); // Puts any spaces in the url skeleton as + so it can be used as url;
    }

    /**
     * This method is used to generate the thumbnail url.
     * 
     * @param from The base url (LP url without the prefix) to the thumbnail image.
     * @return The full url to the thumbnail image.
     */
    private String createThumbUrl(String from) {
        // If from == null, we wont bother creating the url.
        if(from == null || from.length() == 0) {
            return null;
        }

        StringBuilder url = new StringBuilder();
        url.append(mContext.getString(R.string.http));
        url.append(from);

        url.append(mContext.getString(R.string.lp_size_tag, mThumbImageWidth, mThumbImageHeight));
        url.append(mContext.getString(R.string.lp_product_chain));
        
        return url.toString().replaceAll(" ", "+"); // Puts any spaces in the url skeleton as + so it can be used as url;
    }
    
    /**
     * This method is used to generate the image selector image url
     * 
     * @param from The base url (LP url without the prefix) to the alternative image
     * @return The full url to the image selector image.
     */
    private String createImageSelectorUrl(String from) {
        // If from == null, we wont bother creating the url.
        if (from == null || from.length() == 0) {
            return null;
        }
        
        StringBuilder url = new StringBuilder();   
        url.append(mContext.getString(R.string.http));
        url.append(from);
        
        url.append(mContext.getString(R.string.lp_size_tag, mImageSelectorImageWidth, mImageSelectorImageHeight));
        url.append(mContext.getString(R.string.lp_product_chain));

        return url.toString().replaceAll(" ", "+");
    }
    
    /**
     * This method sets whether unavailable colors and sizes can be selected.
     * 
     * @param can Set to true to allow an unavailable color or size to be selected.
     */
    public void setCanSelectUnavailable(boolean can) {
        mCanSelectUnavailableColorOrSize = can;
    }

    protected void preventPersistentViewsOnStart(boolean prevent) {
        mPreventPersistentViews = prevent;
    }

    protected abstract void animateInBars();
    protected abstract void animateToFullScreen(boolean track);
    protected abstract void hideForDetails();
    protected abstract void restoreAfterDetails();

    /**
     * Consumes touches on the bar only while it is clickable.
     */
    private class NonBlockingOnTouchListener implements View.OnTouchListener {
        public boolean onTouch(View v, MotionEvent event) {
            // The bar swallows touches only while clickable. Otherwise they pass through to the
            // slider below.
            return v.isClickable();
        }
    }

    /**
     * Handles touches on the article buttons in the article selector.
     */
    private class ArticleButtonListener implements View.OnTouchListener {
        private boolean mStillListening; // true while interacting with this listener. If false, we will not set the button as selected. This could be because the finger moved off the button while pressing.
        private boolean mEnabled = true;

        public boolean onTouch(View v, MotionEvent event) {
            if (mEnabled) {
                // Returning true consumes the touch. An unavailable article then cannot be pressed
                // or selected while selecting unavailable ones is switched off.
                if (!mCanSelectUnavailableColorOrSize && mArticleButtons[(Integer)v.getTag()].isUnavailable()) {
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mNewArticleIndex = (Integer)v.getTag();
                        mStillListening = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mStillListening) {
                            // This disables further selections until the bubble is shown again
                            // (onViewVisible re-enables it). A second ACTION_UP therefore cannot
                            // apply another article change on top of this one.
                            mEnabled = false;

                            ProductViewerItem item = (ProductViewerItem)mSlider.getCurrentView();
                            Product p = item.getProduct();
                            mOldArticleIndex = p.getCurrentArticleIndex();
                            Product.ProductSize oldSize = p.getSize();

                            mArticleButtons[mOldArticleIndex].setSelected(false);
                            mArticleButtons[mNewArticleIndex].setSelected(true);
                            item.setArticleIndex(mNewArticleIndex);

                            // A size is selected: try to keep the same size in the new article.
                            if(mCurrentSizeButton != -1) {
                                // The size is kept only if the new article has a size at the same
                                // index with the same code. Otherwise the old size code is
                                // searched for by value in the new article.
                                if(p.getCurrentArticle().availableSizes.length <= mCurrentSizeButton || !oldSize.code.equals(p.getCurrentArticle().availableSizes[mCurrentSizeButton].code)) {
                                    // Find the index of the old size in the new article.
                                    mCurrentSizeButton = -1;
                                    mSizeSelectorPopulated = false;
                                    Product.ProductSize[] a = p.getCurrentArticle().availableSizes;
                                    for(int i = 0; i < a.length; i++) {
                                        if(a[i].code.equals(oldSize.code)) {
                                            mCurrentSizeButton = i;
                                            break;
                                        }
                                    }
                                    // If the old size code is not in the new article, currentSize
                                    // becomes -1. The button then shows "not set" and the article
                                    // selector is rebuilt.
                                    p.getCurrentArticle().currentSize = mCurrentSizeButton;
                                    String sizeButtonText;
                                    if(mCurrentSizeButton == -1) {
                                        sizeButtonText = Texts.get(mContext, "store.viewer.size.not.set");
                                        mArticleSelectorPopulated = false;
                                    } else { 
                                        sizeButtonText = p.getSize().name;
                                    }
                                    updateSizeButton(sizeButtonText);
                                } else {
                                    p.getCurrentArticle().currentSize = mCurrentSizeButton;
                                }
                            } else {
                                // With no size selected, the new article inherits whatever
                                // currentSize the previous article had.
                                p.getCurrentArticle().currentSize = p.getArticles()[mOldArticleIndex].currentSize;
                            }
                            
                            mDescription.setText(p.getName(), p.getShortDescription()); // Set the product name in the header since the color information has changed.
                            
                            // Bag viewers skip this item refresh on article change.
                            if(!(AbstractProductViewerActivity.this instanceof BagProductViewerActivity)) {
                                item.updateProduct();
                            }

                            onArticleSelected();
                            
                            trackArticleSelected();
                            
                            mViewHandler.stopShowingViewPersistently(mViewIdUnavailableInfo);
                            mViewHandler.hideView(mViewIdArticleSelector);
                            // Passing the old article index (not -1) makes checkArticleSizeCombo
                            // treat this as a colour change, so the default colour image type is
                            // shown.
                            checkArticleSizeCombo(p, -1, mOldArticleIndex);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mStillListening) {
                            int x = (int)event.getX();
                            int y = (int)event.getY();
                            if ((x < 0) || (x > v.getWidth()) || (y < 0) || (y > v.getHeight())) {
                                mStillListening = false;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        if (mStillListening) {
                            mStillListening = false;
                        }
                        break;
                }
                // Once the finger has moved off the button this returns false. The rest of the
                // gesture is then not consumed, and ACTION_UP does not select.
                return mStillListening;
            }
            return false;
        }

        public void setEnabled(boolean enable) {
            mEnabled = enable;
        }
    }

    private class AlternativeImageListener implements View.OnTouchListener {
        private boolean mStillListening; // true while interacting with this listener. If false, we will not set the button as selected. This could be because the finger moved off the button while pressing.
        private boolean mEnabled = true;

        public boolean onTouch(View v, MotionEvent event) {
            if (mEnabled) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mNewAltImageIndex = (Integer)v.getTag();
                        mAlternativeImageButtons[mNewAltImageIndex].setPressed(true);
                        mStillListening = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mStillListening) {
                            mEnabled = false;
                            changePicture(mNewAltImageIndex);
                            mViewHandler.hideView(mViewIdImageSelector);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mStillListening) {
                            int x = (int)event.getX();
                            int y = (int)event.getY();
                            if ((x < 0) || (x > v.getWidth()) || (y < 0) || (y > v.getHeight())) {
                                mAlternativeImageButtons[mNewAltImageIndex].setPressed(false);
                                mStillListening = false;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        if (mStillListening) {
                            mAlternativeImageButtons[mNewAltImageIndex].setPressed(false);
                            mStillListening = false;
                        }
                        break;
                }
                return mStillListening;
            }
            return false;
        }
        
        public void setEnabled(boolean enable) {
            mEnabled = enable;
        }
    }

    /**
     * Handles touches on the size buttons in the size selector.
     */
    private class SizeButtonListener implements View.OnTouchListener {
        private boolean mStillListening; // true while interacting with this listener. If false, we will not set the button as selected. This could be because the finger moved off the button while pressing.
        private boolean mEnabled = true;

        public boolean onTouch(View v, MotionEvent event) {
            if (mEnabled) {
                // Returning true consumes the touch on an unavailable size while selecting
                // unavailable sizes is not allowed.
                if (!mCanSelectUnavailableColorOrSize && mSizeButtons[(Integer)v.getTag()].isUnavailable()) {
                    return true;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mNewSizeIndex = (Integer)v.getTag();
                        mSizeButtons[mNewSizeIndex].setPressed(true);
                        mStillListening = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mStillListening) {
                            // No more selections are handled until the selector is shown again.
                            mEnabled = false;
                            if(mSizeGuideButtonListener != null) {
                              mSizeGuideButtonListener.setEnabled(false);
                            }
                            // mOldSizeIndex is only updated when a size was already selected. It
                            // is the index revertSizeChange() restores.
                            if (mCurrentSizeButton != -1) {
                                mSizeButtons[mCurrentSizeButton].setSelected(false);
                                mOldSizeIndex = mCurrentSizeButton;
                            }
                            mCurrentSizeButton = mNewSizeIndex;
                            ProductViewerItem item = (ProductViewerItem)mSlider.getCurrentView();
                            Product product = item.getProduct();
                            product.setSelectedSize(mCurrentSizeButton);
                            mSizeButtons[mNewSizeIndex].setPressed(false);
                            mSizeButtons[mNewSizeIndex].setSelected(true);
                            
                            mArticleSelectorPopulated = false;

                            onSizeSelected();
                            
                            trackSizeSelected();

                            mViewHandler.stopShowingViewPersistently(mViewIdUnavailableInfo);

                            mViewHandler.hideView(mViewIdSizeSelector);
                            item.updateProduct();
                            // The old size index makes checkArticleSizeCombo take the size branch
                            // of updateArticleAndSizeButtons. That branch reads
                            // mSizeButtons[mCurrentSizeButton], so mCurrentSizeButton must already
                            // be set.
                            checkArticleSizeCombo(product, mOldSizeIndex, -1);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mStillListening) {
                            int x = (int)event.getX();
                            int y = (int)event.getY();
                            if ((x < 0) || (x > v.getWidth()) || (y < 0) || (y > v.getHeight())) {
                                mSizeButtons[mNewSizeIndex].setPressed(false);
                                mStillListening = false;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        if (mStillListening) {
                            mSizeButtons[mNewSizeIndex].setPressed(false);
                            mStillListening = false;
                        }
                        break;
                }
                return mStillListening;
            }
            return false;
        }

        public void setEnabled(boolean enable) {
            mEnabled = enable;
        }
    }

    /**
     * Loads the swatch image for the article button.
     */
    private class ArticleButtonLoader implements Runnable {

        private boolean mCancelled;

        private Product mProduct;
        private ViewSwitcher mSwatchImageSwitcher;

        public ArticleButtonLoader(Product product, ViewSwitcher swatchImageSwitcher) {
            mProduct = product;
            mSwatchImageSwitcher = swatchImageSwitcher;
        }

        public void cancel() {
            mCancelled = true;
        }

        public void run() {
            if (mCancelled) {
                return;
            }

            ImageLoader imageLoader = ImageLoader.getInstance(mContext);

            String swatchUrl = null;
            try {
                swatchUrl =
                    (mProduct.getCurrentArticle().colorSwatch == null) ? null : createSwatchImageUrl(mProduct.getCurrentArticle()
                        .colorSwatch);

            } catch (NullPointerException npe) {
                // Something is wrong with the product data. Display dialog.
                ErrorDialog.showGeneralErrorDialog(AbstractProductViewerActivity.this, true);
            }

            if (swatchUrl == null) {
                // If we have no swatch, use color rgb and show color.
                final Drawable d =
                    getResources().getDrawable(R.drawable.shop_item_details_button_article_bg);
                // mutate() gives this drawable its own state, so the colour filter does not change
                // other drawables loaded from the same resource.
                d.mutate();

                Product.ProductArticle currentArticle = mProduct.getCurrentArticle();
                if (currentArticle != null) {
                    // LightingColorFilter(0, rgb) multiplies every channel by 0 and adds rgb, so
                    // the button fills with the article colour.
                    d.setColorFilter(new LightingColorFilter(0, currentArticle.colorRgb));
                }
                // Set the drawable on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((ImageView)mSwatchImageSwitcher.getNextView()).setImageDrawable(d);
                        mSwatchImageSwitcher.showNext();
                    }
                });

            } else if (imageLoader.isCached(swatchUrl)) {
                // If cached we can show it on the UI thread immediately.
                final Bitmap image = imageLoader.loadImage(swatchUrl, true, false);
                final ImageView iv = (ImageView)mSwatchImageSwitcher.getNextView();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The cancel flag is checked on the UI thread. A loader replaced before
                        // its post runs then leaves the switcher alone.
                        if (!mCancelled) {
                            iv.setImageBitmap(image);
                            mSwatchImageSwitcher.showNext();
                        }
                    }
                });

            } else {
                // Clean up any presense of any old image.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ((ImageView)mSwatchImageSwitcher.getNextView()).setImageDrawable(null);
                        mSwatchImageSwitcher.showNext();
                    }
                });

                // If not cached we need to load image on worker thread.
                final Bitmap swatch = imageLoader.loadImage(swatchUrl, true, false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!mCancelled) {
                            ImageView iv = (ImageView)mSwatchImageSwitcher.getNextView();
                            iv.setImageBitmap(swatch);
                            // The second check is repeated after setting the bitmap, just before
                            // switching.
                            if (!mCancelled) {
                                mSwatchImageSwitcher.showNext();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * This will load a thumbnail image. If it is cached it will be shown immediately on the UI thread.
     * If not, it will be fetched from LP.
     */
    private class ThumbButtonLoader implements Runnable {
        private Product mProduct;
        private boolean mCancelled;

        public ThumbButtonLoader(Product product) {
            mProduct = product;
        }

        public void cancel() {
            mCancelled = true;
        }

        public void run() {
            if (mCancelled) {
                return;
            }

            // Calculates the number of images.
            int nbrOfImages = 0;
            try {
                // A missing article or image array leaves the count at 0, which leads to the
                // placeholder path.
                nbrOfImages = mProduct.getCurrentArticle().productImages.length;
            } catch (NullPointerException npe) {
                // Something is wrong with the product data. Display dialog.
                ErrorDialog.showGeneralErrorDialog(AbstractProductViewerActivity.this, true);
            }
            ImageLoader imageLoader =
                ImageLoader.getInstance(AbstractProductViewerActivity.this.getApplicationContext());

            final String thumbUrl;
            if (nbrOfImages > 0) {
                // Set thumb image.
                thumbUrl =
                    createThumbUrl(mProduct.getCurrentArticle().productImages[mProduct.getProductImageIndex()].imageUrlSkeleton);
            } else {
                thumbUrl = null;
            }
            if (thumbUrl != null && imageLoader.isCached(thumbUrl)) {
                // If cached we can show it on the UI thread.
                final ImageView iv =
                    (ImageView)mAlternativeImagesThumbSwitcher.getNextView();
                final Bitmap image = imageLoader.loadImage(thumbUrl, true, false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!mCancelled) {
                            iv.setImageBitmap(image);
                            mAlternativeImagesThumbSwitcher.showNext();
                            mThumbHidden = false;
                        }
                    }
                });

            } else {
                // If not cached we need to load image on worker thread.
                if(!mThumbHidden) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ThumbnailImageView iv = (ThumbnailImageView)mAlternativeImagesThumbSwitcher.getNextView();
                            iv.setPlaceholderImage();
                            if(!mCancelled) {
                                mThumbHidden = true;
                                mAlternativeImagesThumbSwitcher.showNext();
                            }
                        }
                    });
                }
                if(thumbUrl != null) {
                    final Bitmap thumb = ImageLoader.getInstance(mContext).loadImage(thumbUrl, true, false);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!mCancelled) {
                                ImageView iv = (ImageView)mAlternativeImagesThumbSwitcher.getNextView();
                                iv.setImageBitmap(thumb);
                                if(!mCancelled) {
                                    mThumbHidden = false;
                                    mAlternativeImagesThumbSwitcher.showNext();
                                }
                            }
                        }
                    });
                }
            }
        }
    }


    /**
     * Touch listener for the size guide button. Opens the size guide in a web view.
     */
    private static class SizeGuideTouchListener extends ExtendedTouchListener {
        public SizeGuideTouchListener(final Context context, final View button, final String url) {
            super(new Runnable() {

                public void run() {
                    if(sTransactional) {
                        ImageView btn = (ImageView) button.findViewById(R.id.abstract_viewer_size_guide_imageview_main);
                        btn.setImageResource(R.drawable.shop_item_details_button_size_pressed);
                    } else {
                        View btn = button.findViewById(R.id.abstract_viewer_size_guide_ntx_textview_main);
                        btn.setBackgroundResource(R.drawable.shop_item_details_button_size_pressed);
                    }
                }
            }, new Runnable() {

                public void run() {
                    if(sTransactional) {
                        ImageView btn = (ImageView) button.findViewById(R.id.abstract_viewer_size_guide_imageview_main);
                        btn.setImageResource(R.drawable.shop_item_details_button_size);
                    } else {
                        View btn = button.findViewById(R.id.abstract_viewer_size_guide_ntx_textview_main);
                        btn.setBackgroundResource(R.drawable.shop_item_details_button_size);
                    }
                }
            }, new View.OnClickListener() {

                public void onClick(View v) {
                    Intent i = new Intent(context, HMWebViewActivity.class);
                    i.putExtra("com.hm.app.hmwebviewactivity.extra_show_main_menu", false);
                    i.putExtra("com.hm.app.hmwebviewactivity.extra_url", WebviewURLBuilder.buildWebviewUrl(context, url, true));
                    // The context may be the application context, and starting an activity from
                    // outside an activity needs FLAG_ACTIVITY_NEW_TASK.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            });
        }
    }

   
}
