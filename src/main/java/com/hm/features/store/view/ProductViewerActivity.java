/*
 * Shows a swipeable product detail viewer and lets the user add the shown article to a server-side
 * shopping bag (transactional markets) or to a local wishlist (non-transactional markets), chosen
 * once in onCreate through the static sTransactional flag. onCreate picks one of three adapters
 * from the intent extras, finds the views and builds AddToBagHandler before calling
 * super.onCreate. AddToBagHandler plays a chain of overlay animations around the add request,
 * which runs on a worker thread. mItemsInBag feeds the bag badge, and mAddAnother decides whether
 * a second tap adds again or offers the go-to-bag bubble. A "PRA1" drawer is filled by a
 * style-with controller and a related-product controller, whose callbacks read each other's state
 * to decide which of them opens the drawer.
 */
package com.hm.features.store.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMError;
import com.hm.app.HMProperties;
import com.hm.app.HMWarning;
import com.hm.app.Router;
import com.hm.features.store.bag.BagActivity;
import com.hm.features.store.bag.data.BagManager;
import com.hm.features.store.bag.data.WishlistManager;
import com.hm.features.store.products.Product;
import com.hm.features.store.products.ProductManager;
import com.hm.features.store.productview.AbstractProductViewerActivity;
import com.hm.features.store.productview.AbstractProductViewerAdapter;
import com.hm.features.store.productview.ProductViewerItem;
import com.hm.images.ImageLoader;
import com.hm.mainmenu.MainMenuBar;
import com.hm.merch.related.RelatedProductAdapter;
import com.hm.merch.related.RelatedProductController;
import com.hm.merch.related.RelatedProductControllerListener;
import com.hm.merch.stylewith.StyleWithAdapter;
import com.hm.merch.stylewith.StyleWithController;
import com.hm.merch.stylewith.StyleWithControllerListener;
import com.hm.metrics.Metrics;
import com.hm.metrics.Metrics.Event;
import com.hm.metrics.Metrics.Param;
import com.hm.scom.SuperParser;
import com.hm.scom.SuperParserFactory;
import com.hm.scom.WebService;
import com.hm.sharing.ShareBundle;
import com.hm.sharing.ShareHandler;
import com.hm.text.Texts;
import com.hm.utils.CustomTypefaceSpan;
import com.hm.utils.DebugUtils;
import com.hm.utils.ExtendedTouchListener;
import com.hm.utils.LocalizationFramework;
import com.hm.utils.ReducedAnimationListener;
import com.hm.utils.dialogs.ErrorDialog;
import com.hm.widget.drawer.ClickableDrawer;
import com.hm.widget.drawer.ClickableDualHorizontalSlidersDrawer;
import com.hm.widget.zoomview.ZoomImageViewImage;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ProductViewerActivity extends AbstractProductViewerActivity implements RelatedProductControllerListener,
        StyleWithControllerListener {

    /**
     * Drives the add-to-bag overlay as a relay of animations: each animation's end in
     * onAnimationEnd starts the next one. The add work (server POST or wishlist write) runs on a
     * worker thread between the image-in and top-bar-in steps. It reads and writes the outer
     * activity's mItemsInBag, mAddAnother and mBagIndicator.
     */
    private class AddToBagHandler extends ReducedAnimationListener {

        /**
         * This handler listens to every animation loaded below except mConfirmationInAnimation, so
         * the end of the confirmation-in animation starts nothing further.
         */
        private Animation mOverlayInAnimation;
        private Animation mEverythingOutAnimation;
        private Animation mImageInAnimation;
        private Animation mTopBarInAnimation;
        private Animation mTopBarOutAnimation;
        private Animation mImageOutAnimation;
        private Animation mBagIndicatorInAnimation;
        private Animation mBagIndicatorUpdateAnimation;
        private Animation mConfirmationInAnimation;
        private Animation mConfirmationOutAnimation;

        private View mBackground;
        private ImageView mImage;
        private ViewGroup mTopBar;
        private View mConfirmation;
        private Button mViewBagButton;
        private Button mOkButton;
        private ImageView mConfirmationImage;

        private AnimationDrawable mSpinner;

        /**
         * Filled from the add-to-bag response in mAdder and read only by trackAddToBag at the end
         * of the animation chain.
         */
        private boolean mCartStarter;
        private String mWebShopOrigin;
        private String mStartShopOrigin;
        private String mOriginalItemPrice;

        /**
         * mCampaignType and mCampaignId are first read from the intent extras, then overwritten by
         * the server response when the add succeeds.
         */
        private String mQuantity;
        private String mItemPrice;
        private String mCampaignType;
        private String mCampaignId;

        /**
         * Written on the worker thread and then posted to the UI thread for mImage. In quick-order
         * mode it is also shown in the confirmation popup.
         */
        private Bitmap mImageBitmap;

        // Whether the bag should be opened once the animation is complete
        private boolean mGoToBag = false;

        private Button mFindAnotherButton;

        /**
         * Must be built after setContentView, because every view is looked up through the
         * activity's findViewById; a null view here would throw when the listeners are attached
         * below.
         */
        public AddToBagHandler() {
            final Context context = getApplicationContext();
            mOverlayInAnimation = AnimationUtils.loadAnimation(context, R.anim.shop_item_details_overlay_in);
            mOverlayInAnimation.setAnimationListener(this);
            mEverythingOutAnimation = AnimationUtils.loadAnimation(context, R.anim.shop_item_details_overlay_out);
            mEverythingOutAnimation.setAnimationListener(this);
            mImageInAnimation = AnimationUtils.loadAnimation(context, R.anim.shop_item_details_add_to_bag_image_in);
            mImageInAnimation.setAnimationListener(this);
            mTopBarInAnimation = AnimationUtils.loadAnimation(context, R.anim.shop_item_details_add_to_bag_top_bar_in);
            mTopBarInAnimation.setInterpolator(new DecelerateInterpolator(2.0f));
            mTopBarInAnimation.setAnimationListener(this);
            mTopBarOutAnimation = AnimationUtils.loadAnimation(context, R.anim.shop_item_details_add_to_bag_top_bar_out);
            mTopBarOutAnimation.setAnimationListener(this);
            mImageOutAnimation = AnimationUtils.loadAnimation(context, R.anim.shop_item_details_add_to_bag_image_out);
            mImageOutAnimation.setAnimationListener(this);
            mBagIndicatorInAnimation = AnimationUtils.loadAnimation(context,
                    R.anim.shop_item_details_add_to_bag_indicator_in);
            mBagIndicatorInAnimation.setAnimationListener(this);
            mBagIndicatorUpdateAnimation = AnimationUtils.loadAnimation(context,
                    R.anim.shop_item_details_add_to_bag_indicator_update);
            mBagIndicatorUpdateAnimation.setAnimationListener(this);
            mConfirmationInAnimation = AnimationUtils.loadAnimation(context,
                    R.anim.shop_item_details_add_to_bag_confirmation_in);
            mConfirmationOutAnimation = AnimationUtils.loadAnimation(context,
                    R.anim.shop_item_details_add_to_bag_confirmation_out);
            mConfirmationOutAnimation.setAnimationListener(this);
            mBackground = findViewById(R.id.store_viewer_layout_add_to_bag_background);
            mImage = (ImageView) findViewById(R.id.store_viewer_imageview_add_to_bag_image);
            mTopBar = (ViewGroup) findViewById(R.id.store_viewer_layout_add_to_bag_main_menu_bar);
            mConfirmation = findViewById(R.id.store_viewer_layout_add_to_bag_confirmation);
            // Non-transactional markets reuse the same confirmation layout, so its message and
            // view-bag label are replaced with the localized wishlist texts.
            if (!LocalizationFramework.isTransactional(context)) {
                TextView confirmationText = (TextView) findViewById(R.id.store_viewer_textview_add_to_bag_confirmation_text);
                confirmationText.setText(Texts
                        .get(getApplicationContext(), "bag.item.added.text.nt"));
                Button viewBagButtonButtonText = (Button) findViewById(R.id.store_viewer_button_add_to_bag_confirmation_view_bag);
                viewBagButtonButtonText.setText(Texts.get(getApplicationContext(),
                        "bag.item.added.view.bag.nt"));
            }
            mViewBagButton = (Button) findViewById(R.id.store_viewer_button_add_to_bag_confirmation_view_bag);
            mOkButton = (Button) findViewById(R.id.store_viewer_button_add_to_bag_confirmation_ok);
            mConfirmationImage = (ImageView) findViewById(R.id.store_viewer_imageview_add_to_bag_confirmation_image);
            // One AnimationDrawable taken from the resources and reused as mImage's drawable on
            // every add.
            mSpinner = (AnimationDrawable) getResources().getDrawable(R.drawable.general_spinner);
            mFindAnotherButton = (Button) findViewById(R.id.store_viewer_button_add_to_bag_confirmation_find_another);

            // The bag is not opened here; mGoToBag is checked once the everything-out animation
            // ends, so the overlay finishes fading before BagActivity starts.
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

            // Leaves the product viewer completely rather than just closing the overlay.
            mFindAnotherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductViewerActivity.this.finish();
                }
            });
        }

        /**
         * Starts the chain; mOverlayInAnimation's end drives every later step. The bitmap is
         * cleared so a previous add's image is not shown in a new quick-order confirmation when no
         * image can be loaded.
         */
        public void add() {
            mViewHandler.hideAllExceptPersistent();
            mImageBitmap = null;
            // Uses the same " 9" form that updateBagIndicator writes for nine, so the badge layout
            // matches before it is updated to 10.
            if (mItemsInBag == 9) {
                mBagIndicator.setText(" 9");
                // Force a relayout after changing the text
                mBagIndicator.requestLayout();
            }
            mBackground.setVisibility(View.VISIBLE);
            mBackground.setClickable(true);
            mBackground.startAnimation(mOverlayInAnimation);
        }

        /**
         * Makes the three confirmation buttons non-clickable first so taps during the out
         * animation do nothing. With the confirmation visible, it slides out first, and the end of
         * that animation starts the everything-out step.
         */
        public void hide() {
            mViewBagButton.setClickable(false);
            mOkButton.setClickable(false);
            mFindAnotherButton.setClickable(false);
            if (mConfirmation.getVisibility() == View.VISIBLE) {
                mConfirmation.startAnimation(mConfirmationOutAnimation);
            } else {
                mBackground.startAnimation(mEverythingOutAnimation);
            }
        }

        /**
         * Called from the worker thread, so the UI work is posted. The end of mTopBarInAnimation
         * then starts the image-out step.
         */
        private void onServerRequestComplete() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTopBar.startAnimation(mTopBarInAnimation);
                    mTopBar.setVisibility(View.VISIBLE);
                }
            });
        }

        /**
         * Order of the chain: overlay in, image in, spinner plus worker thread, top bar in, image
         * out, badge update, top bar out, then either the quick-order confirmation or everything
         * out, and finally cleanup. Each branch compares by reference against the animations this
         * handler owns.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            if (animation == mOverlayInAnimation) {
                mImage.startAnimation(mImageInAnimation);
                mImage.setVisibility(View.VISIBLE);
            } else if (animation == mImageInAnimation) {
                // Calling stop before start restarts the spinner from its first frame, even if it
                // was still running from an earlier add.
                mImage.setImageDrawable(mSpinner);
                mSpinner.stop();
                mSpinner.start();

                // The worker thread calls onServerRequestComplete (or hide on failure), which
                // resumes the chain on the UI thread.
                if (sTransactional) {
                    new Thread(mAdder).start();
                } else {
                    new Thread(mAdderNTX).start();
                }
            } else if (animation == mTopBarInAnimation) {
                mImage.startAnimation(mImageOutAnimation);
            } else if (animation == mImageOutAnimation) {
                // The count is incremented locally rather than read back from BagManager. Example:
                // 0 becomes 1, so the badge plays the in-animation and becomes visible; 99 becomes
                // 100, which shows the more-than-ninety-nine string instead of a number.
                mItemsInBag++;
                mImage.setAnimation(null);
                mImage.setVisibility(View.INVISIBLE);

                if (mItemsInBag < 100) {
                    mBagIndicator.setText(Integer.toString(mItemsInBag));
                } else {
                    mBagIndicator.setText(R.string.bag_indicator_more_than_ninetynine);
                }

                if (mItemsInBag == 1) {
                    mBagIndicator.startAnimation(mBagIndicatorInAnimation);
                    mBagIndicator.setVisibility(View.VISIBLE);
                } else {
                    mBagIndicator.startAnimation(mBagIndicatorUpdateAnimation);
                }
            } else if (animation == mBagIndicatorUpdateAnimation || animation == mBagIndicatorInAnimation) {
                // Quick-order mode shows the loaded product image in the confirmation popup before
                // it slides in.
                if (mStartedFromQuickOrder) {
                    mConfirmationImage.setImageBitmap(mImageBitmap);
                }
                mTopBar.startAnimation(mTopBarOutAnimation);
            } else if (animation == mTopBarOutAnimation) {
                // Only quick-order launches stop at the confirmation popup. Its buttons become
                // clickable here and hide() turns them off again.
                if (mStartedFromQuickOrder) {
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
                mBackground.setClickable(false);
                mBackground.setVisibility(View.INVISIBLE);
                mTopBar.setVisibility(View.INVISIBLE);
                mImage.setVisibility(View.INVISIBLE);
                mConfirmation.setVisibility(View.INVISIBLE);
                mImage.setImageDrawable(null);

                trackAddToBag();

                // The flag is cleared before the bag starts so a later plain close does not open
                // the bag again.
                if (mGoToBag) {
                    mGoToBag = false;
                    Intent intent = new Intent(getApplicationContext(), BagActivity.class);
                    startActivity(intent);
                }
            }
        }

        /**
         * In transactional mode this posts the add-to-bag event with the article, size, cart,
         * origin, price, currency, discount, optional campaign and country parameters. In
         * non-transactional mode it posts the wishlist event with the article and colour codes.
         */
        private void trackAddToBag() {
            if (sTransactional) {
                Product p = getProduct();
                Product.ProductArticle article = p.getCurrentArticle();
                Product.ProductSize size = p.getSize();
                LinkedList<Param> params = new LinkedList<Param>();
                params.add(new Param("_a1", article.colorCode));
                params.add(new Param("_a2", size.code));
                params.add(new Param("_a3", article.articleCode));
                params.add(new Param("_a4", size.variantCode));
                params.add(new Param("_a5", size.activityArticleNumber));
                // mCartStarter is reported as "Y" or "N".
                params.add(new Param("_a6", mCartStarter ? "Y" : "N"));
                params.add(new Param("_a7", mWebShopOrigin));
                params.add(new Param("_a8", mStartShopOrigin));
                params.add(new Param("_a9", mOriginalItemPrice));

                String currencyCode = HMProperties.getProperty(mContext, getString(R.string.property_currency_code));
                params.add(new Param("_a10", currencyCode));

                // A missing discount is sent as an empty string, so the _a11 parameter is always
                // present.
                String discount = p.getCurrentArticle().discount;
                if (discount == null) {
                    discount = "";
                }
                params.add(new Param("_a11", discount));

                // _a12 is added only when a campaign link source exists and the server returned
                // both campaign type and id, joined as "type | id".
                if (mCampaignLinkSource != null && mCampaignType != null && mCampaignId != null) {
                    String value = mCampaignType + " | " + mCampaignId;
                    params.add(new Param("_a12", value));
                }

                // The country code is sent in upper case.
                params.add(new Param("_a13",
                        LocalizationFramework.getLocaleCountry(mContext).toUpperCase(Locale.getDefault())));

                Metrics.postShop5(Event.STORE_PDP_ADD2BAG, p.getMetricsCategoryId(), p.getProductCode(),
                        p.getName(), mQuantity, mItemPrice, currencyCode, params);
            } else {
                LinkedList<Param> params = new LinkedList<Param>();
                params.add(new Param("_a1", getProduct().getArticleCode()));
                params.add(new Param("_a7", getProduct().getCurrentArticle().colorCode));
                Metrics.post(Event.STORE_PDP_ADD2WISHLIST, params);
            }
        }

        /**
         * Runs on a worker thread started from onAnimationEnd. It posts the add request, stores
         * the response fields, loads the bag image synchronously on this thread, and hands back to
         * the UI thread through runOnUiThread.
         */
        private Runnable mAdder = new Runnable() {
            @Override
            public void run() {
                final Product product = getProduct();
                final WebService.Service service;

                String webShopOrigin = getIntent().getStringExtra(EXTRA_WEB_SHOP_ORIGIN);
                // Without an origin extra, the request uses the store origin "PD".
                if (webShopOrigin == null) {
                    webShopOrigin = WEB_SHOP_ORIGIN_STORE;
                }

                String campaignParams = "";
                mCampaignId = getIntent().getStringExtra(EXTRA_CAMPAIGN_ID);
                mCampaignType = getIntent().getStringExtra(EXTRA_CAMPAIGN_TYPE);
                // Example: id "7" and type "C" give "&campaignId=7&campaignType=C". Campaign
                // parameters are added only when the activity was opened from a campaign link and
                // both extras are present.
                if (mCampaignLinkSource != null && mCampaignId != null && mCampaignType != null) {
                    campaignParams = "&campaignId=" + mCampaignId + "&campaignType=" + mCampaignType;
                }

                // Only the catalogue origin "QO" uses the quick-order add service; every other
                // origin uses the plain add service.
                if (WEB_SHOP_ORIGIN_CATALOGUE.equals(webShopOrigin)) {
                    service = WebService.Service.SHOPPING_BAG_ADD_ARTICLE_QUICKORDER;
                } else {
                    service = WebService.Service.SHOPPING_BAG_ADD_ARTICLE;
                }

                // The bag id parameter is prefixed with "&" when present and replaced by an empty
                // string when absent, then formatted into the add_to_bag_content request body.
                String bagIdParam = BagManager.getBagIdParameter(mContext);
                String params = getString(R.string.add_to_bag_content, product.getSize().activityArticleNumber,
                        product.getSize().code, webShopOrigin, bagIdParam != null ? "&" + bagIdParam : "",
                        campaignParams);

                AddToBagParser parser = new AddToBagParser();
                SuperParser mSuperParser = SuperParserFactory.create();
                int result = mSuperParser.postData(mContext, service, params.getBytes(), parser);

                // Result 1 or 2 means a response was parsed, 0 means no connection, and any other
                // value takes neither branch. On a parsed response, the parser's HMError decides
                // between success and the error dialog.
                if (result == 1 || result == 2) {
                    final HMError error = parser.getError();
                    if (error == null) {
                        // On success the shared bag total and bag id are updated, so
                        // BagManager.getNumProductsInBag can return the new count when the
                        // activity resumes.
                        BagManager.setBagTotalNumber(parser.getTotalNumberOfItemsInBag());
                        BagManager.setBagId(getApplicationContext(), parser.getShoppingBagId());

                        mCartStarter = parser.getIsCartStarter();
                        mWebShopOrigin = parser.getWebShopOrigin();
                        mStartShopOrigin = parser.getStartShopOrigin();
                        mOriginalItemPrice = parser.getOldItemPrice();
                        mQuantity = parser.getQuantity();
                        mItemPrice = parser.getItemPrice();
                        mCampaignType = parser.getCampaignType();
                        mCampaignId = parser.getCampaignId();

                        // Prefers the STILL_LIFE_FRONT image, then the product's first image. With
                        // no image the bitmap stays null and mImage shows no picture.
                        String urlSkeleton = null;
                        Product.ProductImage stillLife = getProduct().getProductImage("STILL_LIFE_FRONT");
                        if (stillLife != null) {
                            urlSkeleton = stillLife.imageUrlSkeleton;
                        } else if (getProduct().getProductImages().length > 0) {
                            urlSkeleton = getProduct().getProductImages()[0].imageUrlSkeleton;
                        }
                        if (urlSkeleton == null) {
                            mImageBitmap = null;
                        } else {
                            mImageBitmap = ImageLoader.getInstance(mContext).loadImage(
                                    createBagImageUrl(urlSkeleton), true, true);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mImage.setImageBitmap(mImageBitmap);
                            }
                        });

                        // Resumes the animation chain: top bar in, then image out and the badge
                        // update.
                        onServerRequestComplete();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hide();
                                ErrorDialog.showSmartErrorDialog(ProductViewerActivity.this, error, false);
                            }
                        });
                        // Clearing mAddAnother makes the next shop tap try a plain add again
                        // instead of offering the go-to-bag bubble.
                        mAddAnother = false;
                    }
                } else if (result == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hide();
                            ErrorDialog.showNoConnectionToServerPopup(ProductViewerActivity.this);
                        }
                    });
                    mAddAnother = false;
                }

                // Checked after the branches above, so a result of 2 shows the warning message in
                // addition to the success or error handling.
                if (result == 2) {
                    ErrorDialog.showErrorDialog(ProductViewerActivity.this, HMWarning.getMessage(mContext), null);
                }
            }
        };

        /**
         * Non-transactional path: it writes the product to the local wishlist and makes no server
         * request.
         */
        private Runnable mAdderNTX = new Runnable() {
            @Override
            public void run() {
                WishlistManager.addItem(mContext, getProduct());
                try {
                    final String urlSkeleton = getProduct().getProductImage("STILL_LIFE_FRONT").imageUrlSkeleton;
                    mImageBitmap = ImageLoader.getInstance(mContext).loadImage(createBagImageUrl(urlSkeleton), true,
                            true);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mImage.setImageBitmap(mImageBitmap);
                        }
                    });
                } catch (NullPointerException e) {
                    // Thrown if no image can be found to add to the bag
                }

                // Runs whether or not an image was found, so the badge still updates and the
                // overlay still closes.
                onServerRequestComplete();
            }
        };

    }

    /**
     * The id that mViewHandler returned for the go-to-bag bubble, used to show and hide it.
     */
    private int mViewIdGoToBag;
    private TextView mBagIndicator;
    /**
     * Number shown on the badge. It is reloaded in onResume from BagManager or WishlistManager,
     * incremented at the end of the add animation and decremented by removeFromBag.
     */
    private int mItemsInBag;
    /**
     * Pixel sizes from dimension resources, formatted into the bag image URL by createBagImageUrl.
     */
    private int mBagImageWidth;
    private int mBagImageHeight;
    private ImageView mShareButton;
    private ImageButton mShopButton;
    private View.OnClickListener mShareButtonListener;
    /**
     * Set when the add button is tapped before a size is chosen, so onSizeSelected can complete
     * the add automatically. It is cleared when the selector closes or the chosen combination is
     * unavailable.
     */
    private boolean mWaitingForUserToSelectSize;

    private ImageView mPRA1ButtonPressedState;
    private ImageView mPRA1LoadingSpinner;
    /**
     * A new Timer is created by each showPRA1LoadingSpinner call and cancelled by
     * hidePRA1LoadingSpinner.
     */
    private Timer mPRA1SpinnerTimer;
    private Animation mPRA1ProgressShowAnimation;
    private Animation mPRA1ProgressHideAnimation;

    private ClickableDrawer mPRA1Drawer;
    private ExtendedTouchListener mPRA1ButtonListener;
    private View mPRA1Button;

    private StyleWithController mStyleWithController;
    private RelatedProductController mRelatedProductController;

    private boolean mShowStyleWithOnIdle;

    private ExtendedTouchListener mShopTouchListener;

    /**
     * currentViewChanged writes mNewCurrent and onSlideComplete compares it with mOldCurrent to
     * detect a real product change. The -1 start makes the first completed slide count as a
     * change.
     */
    private int mOldCurrent = -1;
    private int mNewCurrent = -1;
    /**
     * Holds one of the SHOP_BTN_STATE constants; it is only read by the wishlist button in
     * non-transactional mode.
     */
    private int mShopButtonState = -1;
    /**
     * Read from a property in setupPRA1Button. When true, the dual-slider drawer shows both
     * style-with and related products. When false, a grid drawer shows style-with only and related
     * products are never loaded.
     */
    private boolean mPRA1Enabled;

    private AddToBagHandler mAddToBagHandler;

    /**
     * True only when the activity was opened neither from quick order nor from a campaign link.
     * Every access to mPRA1Button is guarded by this flag.
     */
    private boolean mShowPRA1 = false;

    public static final String EXTRA_SINGLE_PRODUCT = "com.hm.features.store.view.productvieweractivity.extra_single_product";
    public static final String EXTRA_PRODUCT_ARRAYLIST = "com.hm.features.store.view.productvieweractivity.extra_product_arraylist";
    public static final String EXTRA_CAMPAIGN_LINK_SOURCE = "com.hm.features.store.view.productvieweractivity.extra_link_source";
    public static final String EXTRA_CAMPAIGN_ID = "extra_campaign_id";
    public static final String EXTRA_CAMPAIGN_TYPE = "extra_campaign_type";
    public static final String EXTRA_WEB_SHOP_ORIGIN = "extra_web_shop_origin";
    /**
     * Web shop origin codes placed in the add-to-bag request; mAdder only compares against the
     * store default and the catalogue code.
     */
    public static final String WEB_SHOP_ORIGIN_STORE = "PD";
    public static final String WEB_SHOP_ORIGIN_SALE = "SA";
    public static final String WEB_SHOP_ORIGIN_CAMPAIGN = "CA";
    public static final String WEB_SHOP_ORIGIN_CATALOGUE = "QO";
    private static final int SHOP_BTN_STATE_DISABLED = 0;
    private static final int SHOP_BTN_STATE_SELECTED = 1;
    private static final int SHOP_BTN_STATE_UNSELECTED = 2;
    /**
     * Non-null only when the intent carried EXTRA_CAMPAIGN_LINK_SOURCE. It gates the campaign
     * request and tracking parameters and hides the PRA1 drawer.
     */
    private String mCampaignLinkSource = null;
    public static final String EXTRA_SHOW_CONFIRMATION_POPUP = "extra_show_confirmation_popup";
    private static final String KEY_SAVED_START_POSITION = "saved_start_position";

    /**
     * True after an add starts from the shop button, so the next tap shows the go-to-bag bubble
     * instead of adding again. It is cleared on resume, on article, size or product change, and
     * when the add fails.
     */
    private boolean mAddAnother = false;

    /**
     * Set by the share button so the onResume that follows the share menu keeps mAddAnother; it is
     * cleared again on every resume.
     */
    private boolean mKeepAddAnother = false;
    private boolean mStartedFromQuickOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            ProductManager.restore(savedInstanceState);
            getIntent().putExtra("com.hm.features.store.productview.abstractproductvieweractivity.extra_extra_position",
                    savedInstanceState.getInt(KEY_SAVED_START_POSITION));
        }
        // One retry after System.gc() if inflating the layout runs out of memory. On a second
        // failure an error dialog is shown, and super.onCreate is still called, as Android
        // requires, before returning.
        try {
            setContentView(R.layout.store_viewer);
        } catch (OutOfMemoryError oome) {
            System.gc();
            try {
                setContentView(R.layout.store_viewer);
            } catch (OutOfMemoryError e) {
                ErrorDialog.showGeneralErrorDialog(this, true);
                super.onCreate(savedInstanceState);
                return;
            }
        }

        findViewById(R.id.main_menu_bar_button_logo).setOnTouchListener(null);
        mContext = getApplicationContext();

        mBagImageWidth = getResources().getDimensionPixelSize(R.dimen.store_bag_image_width);
        mBagImageHeight = getResources().getDimensionPixelSize(R.dimen.store_bag_image_height);

        // Static, so it is shared by every instance and recomputed on each onCreate.
        sTransactional = LocalizationFramework.isTransactional(mContext);

        // Warm up the singleton
        ImageLoader.getInstance(mContext);

        // Bag icon stuff
        View shoppingBag = LayoutInflater.from(mContext).inflate(R.layout.store_menu_item_bag, null);
        ImageView icon = (ImageView) shoppingBag.findViewById(R.id.store_menu_item_bag_icon);
        icon.setImageResource(sTransactional ? R.drawable.shop_menu_icon_shoppingbag
                : R.drawable.shop_menu_icon_wishlist);
        shoppingBag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; // Consume all touches so the bag doesn't open
            }
        });
        ((MainMenuBar) findViewById(R.id.store_viewer_layout_add_to_bag_main_menu_bar)).addButton(shoppingBag, true);
        mBagIndicator = (TextView) shoppingBag.findViewById(R.id.store_menu_item_bag_textview_badge);

        // Adapter choice: a link tail builds a single product from its code alone and ignores any
        // product list. Otherwise a single-product extra wins over a product list, and with
        // neither, a general adapter starts at startPosition.
        int startPosition = getIntent().getIntExtra(
                "com.hm.features.store.productview.abstractproductvieweractivity.extra_extra_position", 0);
        Product sentProduct = getIntent().getParcelableExtra(EXTRA_SINGLE_PRODUCT);
        ArrayList<Product> products = null;

        if (getIntent().hasExtra("extra_link_tail")) {
            String productCode = getIntent().getStringExtra("extra_link_tail");
            sentProduct = new Product(productCode, productCode, null, null, null, null, false, false, null);
        } else {
            products = getIntent().getParcelableArrayListExtra(EXTRA_PRODUCT_ARRAYLIST);
        }

        String firstImageType = getIntent().getStringExtra(
                "com.hm.features.store.productview.abstractproductvieweractivity.extra_first_image_type");

        try {
            Display display = getWindowManager().getDefaultDisplay();
            if (sentProduct != null) {
                mAdapter = new SingleProductProductViewerAdapter(mContext, firstImageType, sentProduct,
                        display.getWidth(), display.getHeight());
            } else if (products != null) {
                mAdapter = new FixedCountProductViewerAdapter(mContext, firstImageType, products, startPosition,
                        display.getWidth(), display.getHeight());
            } else {
                mAdapter = new ProductViewerAdapter(mContext, firstImageType, startPosition, display.getWidth(),
                        display.getHeight());
            }

            // mShowingErrorDialog keeps repeated view errors from stacking more than one
            // no-connection popup, which also finishes the activity.
            mAdapter.setGetViewErrorListener(new AbstractProductViewerAdapter.GetViewErrorListener() {
                @Override
                public void onProductViewerAdapterGetViewError(Throwable e) {
                    if (!mShowingErrorDialog) {
                        mShowingErrorDialog = true;
                        ErrorDialog.showNoConnectionToServerPopupAndFinish(ProductViewerActivity.this);
                    }
                }

                @Override
                public void onProductViewerAdapterServerError(HMError e) {
                    handleServerError(e);
                }

                @Override
                public void onProductViewerAdapterServerWarning() {
                    ErrorDialog.showErrorDialog(ProductViewerActivity.this, HMWarning.getMessage(mContext), null);
                }
            });
        } catch (IllegalArgumentException e) {
            ErrorDialog.showGeneralErrorDialog(this, true);
            super.onCreate(savedInstanceState);
            return;
        }

        mShopButton = (ImageButton) findViewById(R.id.store_viewer_imageview_shop);

        // Only the transactional button gets the go-to-bag bubble; the wishlist button toggles
        // instead.
        if (sTransactional) {
            setupTransactionalAddToBagButton();
            setupGoToBagBubble();
        } else {
            setupNonTransactionalAddToBagButton();
        }

        // The shop button stays disabled until product data arrives through setExtraData or
        // currentViewChanged.
        mShopButton.setEnabled(false);

        // Built only after the views it looks up exist.
        mAddToBagHandler = new AddToBagHandler();

        if (getIntent().hasExtra(EXTRA_CAMPAIGN_LINK_SOURCE)) {
            mCampaignLinkSource = getIntent().getStringExtra(EXTRA_CAMPAIGN_LINK_SOURCE);
        }

        setupShareButton();

        super.onCreate(savedInstanceState);

        // Quick-order launches lock the article selector and end the add flow in the confirmation
        // popup.
        mStartedFromQuickOrder = getIntent().getBooleanExtra(EXTRA_SHOW_CONFIRMATION_POPUP, false);
        if (mStartedFromQuickOrder) {
            setArticleButtonPermanentlyDisabled();
        }

        // PRA1 is only shown when not started from quick order or a campaign link
        if (!mStartedFromQuickOrder && mCampaignLinkSource == null) {
            mShowPRA1 = true;
            setupPRA1Button();
            setupPRA1LoadingSpinner();
        } else {
            findViewById(R.id.abstract_viewer_pra1_container).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Undoes the flag set by the go-to-bag bubble before it leaves for the bag.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // mAddAnother survives a resume only when the share button asked for it, and only for that
        // single resume.
        if (!mKeepAddAnother) {
            mAddAnother = false;
        }
        mKeepAddAnother = false;

        // The count is re-read on each resume because the bag or wishlist may have changed in
        // another screen.
        if (sTransactional) {
            mItemsInBag = BagManager.getNumProductsInBag(mContext);
        } else {
            mItemsInBag = WishlistManager.getItemCount(mContext);
        }

        // Reset pressed states of the PRA1 drawer
        if (mPRA1Drawer != null) {
            mPRA1Drawer.resetPressedStates();
        }

        updateBagIndicator();
    }

    /**
     * Forwards stop to the slider and the drawer; the matching start is forwarded from onRestart,
     * not onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mSlider != null) {
            mSlider.onStop();
        }
        if (mPRA1Drawer != null) {
            mPRA1Drawer.onStop();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mSlider != null) {
            mSlider.onStart();
        }
        if (mPRA1Drawer != null) {
            mPRA1Drawer.onStart();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Items of both PRA1 controllers are re-enabled whenever the window regains focus.
        if (hasFocus) {
            if (mStyleWithController != null) {
                mStyleWithController.enableItems();
            }
            if (mRelatedProductController != null) {
                mRelatedProductController.enableItems();
            }
        }

        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The current slider position is saved under KEY_SAVED_START_POSITION so onCreate can copy
        // it into the start-position extra.
        super.onSaveInstanceState(outState);
        ProductManager.save(outState);
        outState.putInt(KEY_SAVED_START_POSITION, mSlider.getCurrentPosition());
    }

    /**
     * A colour change resets the add-another state (transactional) or refreshes the wishlist icon,
     * and drops loaded related products by resetting the controller and installing an empty
     * adapter. mPRA1Drawer is non-null here because setupPRA1Button creates it together with the
     * controller.
     */
    @Override
    protected void onArticleSelected() {
        super.onArticleSelected();
        if (sTransactional) {
            mAddAnother = false;
        } else {
            updateWishlistIconState();
        }
        if (mRelatedProductController != null) {
            mRelatedProductController.setState(0);
            mPRA1Drawer.setAdapter(new RelatedProductAdapter(mContext));
        }
    }

    @Override
    protected void trackArticleSelector() {
        Metrics.post(Event.STORE_PDP_COLOR_SELECTOR_PV);
    }

    @Override
    protected void trackArticleSelected() {
        Product p = getProduct();
        LinkedList<Param> params = new LinkedList<Param>();
        params.add(new Param("_a1", p.getProductCode()));
        params.add(new Param("_a3", p.getCurrentArticle().colorCode));
        // A chosen size whose availability is not 1 is tracked as a sold-out selection; with no
        // size chosen, the colour event is posted.
        if (p.getSize() != null && p.getSize().availability != 1) {
            Metrics.post(Event.STORE_PDP_SOLD_OUT_SELECTED, params);
        } else {
            Metrics.post(Event.STORE_PDP_COLOR_SELECTED, params);
        }
    }

    @Override
    protected void trackSizeSelector() {
        Metrics.post(Event.STORE_PDP_SIZE_SELECTOR_PV);
    }

    /**
     * When the user was picking a size only because they tapped add, an available size
     * (availability 1) completes that add immediately and marks mAddAnother. An unavailable choice
     * just clears the wait.
     */
    @Override
    protected void onSizeSelected() {
        super.onSizeSelected();
        if (mWaitingForUserToSelectSize) {
            mWaitingForUserToSelectSize = false;
            if (getProduct().getSize().availability == 1) {
                addToBag();
                mAddAnother = true;
            }
        } else if (sTransactional) {
            mAddAnother = false;
        }
    }

    @Override
    protected void trackSizeSelected() {
        Product p = getProduct();
        LinkedList<Param> params = new LinkedList<Param>();
        params.add(new Param("_a1", p.getProductCode()));
        params.add(new Param("_a3", p.getSize().code));
        if (p.getSize().availability == 1) {
            Metrics.post(Event.STORE_PDP_SIZE_SELECTED, params);
        } else {
            Metrics.post(Event.STORE_PDP_SOLD_OUT_SELECTED, params);
        }
    }

    @Override
    protected void onSizeSelectorClosed() {
        super.onSizeSelectorClosed();
        mWaitingForUserToSelectSize = false;
    }

    /**
     * Any loading or pending PRA1 open is cancelled for the old product. Buttons are enabled only
     * once the new product has its additional info.
     */
    @Override
    public void currentViewChanged(int newCurrent) {
        super.currentViewChanged(newCurrent);
        cancelPRA1Loader();

        mNewCurrent = newCurrent;

        if (getProduct().hasAdditionalInfo()) {
            mShareButton.setEnabled(true);

            // Size may not be set; fall back to product availability
            boolean available = getProduct().getSize() != null ? getProduct().getSize().availability == 1
                    : getProduct().isAvailable();
            mShopButton.setEnabled(!sTransactional || available);
            if (mShowPRA1) {
                mPRA1Button.setClickable(true);
            }
        } else {
            mShopButton.setEnabled(false);
            mShareButton.setEnabled(false);
            if (mShowPRA1) {
                mPRA1Button.setClickable(false);
            }
        }
    }

    /**
     * When the slide has actually landed on another product, both controllers are reset and the
     * drawer adapter cleared, so the next PRA1 open loads content for the new product.
     */
    @Override
    public void onSlideComplete(View v) {
        super.onSlideComplete(v);

        if (mNewCurrent != mOldCurrent) {
            mOldCurrent = mNewCurrent;
            mAddAnother = false;
            if (mStyleWithController != null && mRelatedProductController != null) {
                mStyleWithController.setState(0);
                mRelatedProductController.setState(0);
                mPRA1Drawer.setAdapter(null);
            }
        }

        // Completes a PRA1 open that showPRA1Selector postponed because the slider was moving.
        if (mShowStyleWithOnIdle) {
            mShowStyleWithOnIdle = false;
            showPRA1Selector();
        }
    }

    @Override
    public void onSlideStart() {
        super.onSlideStart();
        cancelPRA1Loader();
    }

    /**
     * Called when product details arrive. It only ever enables the shop button; disabling is left
     * to currentViewChanged and onArticleSizeComboChecked.
     */
    @Override
    protected void setExtraData(final Product product) {
        super.setExtraData(product);

        boolean available = product.getSize() != null ? product.getSize().availability == 1
                : product.isAvailable();

        if (!sTransactional || available) {
            mShopButton.setEnabled(true);
        }

        mShareButton.setEnabled(true);

        if (!sTransactional) {
            updateWishlistIconState();
        }

        // Only make PRA1 clickable when not in fullscreen
        if (mFullscreenMode == 0 && mShowPRA1) {
            mPRA1Button.setClickable(true);
        }

        trackProductView();
    }

    /**
     * 0 hides the badge, 1 to 99 show the number (nine as " 9"), and 100 or more shows the
     * more-than-ninety-nine string. Example: 150 shows the string resource.
     */
    private void updateBagIndicator() {
        if (mItemsInBag == 0) {
            mBagIndicator.setVisibility(View.INVISIBLE);
        } else {
            mBagIndicator.setVisibility(View.VISIBLE);
            if (mItemsInBag < 100) {
                if (mItemsInBag == 9) {
                    mBagIndicator.setText(" 9");
                } else {
                    mBagIndicator.setText(Integer.toString(mItemsInBag));
                }
            } else {
                mBagIndicator.setText(R.string.bag_indicator_more_than_ninetynine);
            }
        }
    }

    private void updateWishlistIconState() {
        boolean inWishlist = false;
        // A missing product or article is logged and treated as not in the wishlist, so the icon
        // falls back to unselected.
        try {
            inWishlist = WishlistManager.containsItem(mContext, getProduct().getCurrentArticle().articleCode);
        } catch (NullPointerException npe) {
            DebugUtils.error("Exception when updating wishlist icon state. ", npe);
        }

        if (inWishlist) {
            mShopButton.setImageResource(R.drawable.shop_item_details_button_add_to_wishlist_selected);
            mShopButtonState = SHOP_BTN_STATE_SELECTED;
        } else {
            mShopButton.setImageResource(R.drawable.shop_item_details_button_add_to_wishlist_unselected);
            mShopButtonState = SHOP_BTN_STATE_UNSELECTED;
        }
    }

    private void trackProductView() {
        final Product p = getProduct();
        // Both the page view and the product view events carry the same " : code - name" suffix.
        String extra = " : " + p.getProductCode() + " - " + p.getName();

        Metrics.post(Event.STORE_PDP_PAGE_VIEW, extra, p.getMetricsCategoryId());
        Metrics.postProductView(Event.STORE_PDP_PRODUCT_VIEW, extra, p.getMetricsCategoryId(), p.getProductCode(),
                p.getName());
    }

    @Override
    protected void trackChangePicture() {
        LinkedList<Param> params = new LinkedList<Param>();
        params.add(new Param("_a1", getProduct().getProductCode()));
        Metrics.post(Event.STORE_PDP_ALT_IMAGES, params);
    }

    // //////////////
    // Shop button //
    // //////////////

    /**
     * Transactional add to bag button
     */
    private void setupTransactionalAddToBagButton() {
        ((LinearLayout.LayoutParams) findViewById(R.id.store_viewer_viewgroup_shop).getLayoutParams()).weight = 4.0f;
        // In transactional mode the shop group's layout weight is set to 4 and the button gets the
        // add-to-bag background and icon.
        mShopButton.setBackgroundResource(R.drawable.shop_item_details_button_add_to_bag);
        mShopButton.setImageResource(R.drawable.shop_item_details_button_add_to_bag_icon);
        // Does nothing until the product has additional info. Then: no size chosen (-1) with
        // several sizes opens the size selector and waits; a single size with availability 2 shows
        // a not-available toast; an earlier add outside quick order shows the bubble; otherwise it
        // marks mAddAnother and starts the add.
        OnClickListener shopClickListner = new OnClickListener() {
            @Override
            public void onClick(View v) {
                final Product p = getProduct();

                if (p.hasAdditionalInfo()) {
                    if (mCurrentSizeButton == -1 && !mSingleSize) {
                        mWaitingForUserToSelectSize = true;
                        showSizeSelector(true);

                        LinkedList<Param> params = new LinkedList<Param>();
                        params.add(new Param("_a1", p.getProductCode()));
                        Metrics.post(Event.STORE_PDP_ADD2BAG_NO_SIZE, params);
                    } else if (mSingleSize
                            && getProduct().getSizes()[0].availability == 2) {
                        showMessageToast(Texts.get(getApplicationContext(), "store.viewer.article.color.not.available"));
                    } else if (mAddAnother && !mStartedFromQuickOrder) {
                        showGoToBagBubble();
                    } else {
                        mAddAnother = true;
                        addToBag();
                    }
                }
            }

        };
        mShopButton.setOnClickListener(shopClickListner);
    }

    /**
     * Non-transactional (add to wishlist icon) ui
     */
    private void setupNonTransactionalAddToBagButton() {
        // The button starts in the disabled state with the disabled icon. It becomes selected or
        // unselected only after updateWishlistIconState runs.
        mShopButtonState = SHOP_BTN_STATE_DISABLED;

        mShopButton.setBackgroundDrawable(null);
        mShopButton.setImageResource(R.drawable.shop_item_details_button_add_to_wishlist_disabled);
        mShopButton.setPadding(0,
                getResources().getDimensionPixelOffset(R.dimen.store_viewer_add_to_wishlist_icon_top_padding), 0, 0);

        // ExtendedTouchListener is given a press action, a release action and a click listener;
        // the release action restores the icon that matches mShopButtonState.
        mShopTouchListener = new ExtendedTouchListener(new Runnable() {
            @Override
            public void run() {
                mShopButton.setImageResource(R.drawable.shop_item_details_button_add_to_wishlist_pressed);
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (mShopButtonState == SHOP_BTN_STATE_UNSELECTED) {
                    mShopButton.setImageResource(R.drawable.shop_item_details_button_add_to_wishlist_unselected);
                } else if (mShopButtonState == SHOP_BTN_STATE_SELECTED) {
                    mShopButton.setImageResource(R.drawable.shop_item_details_button_add_to_wishlist_selected);
                }
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles membership: unselected adds to the wishlist through the add animation,
                // selected removes directly. The disabled state does nothing.
                if (getProduct().hasAdditionalInfo() && mShopButton.isEnabled()) {
                    if (mShopButtonState == SHOP_BTN_STATE_UNSELECTED) {
                        mShopButton.setImageResource(R.drawable.shop_item_details_button_add_to_wishlist_selected);
                        mShopButtonState = SHOP_BTN_STATE_SELECTED;
                        addToBag();
                    } else if (mShopButtonState == SHOP_BTN_STATE_SELECTED) {
                        removeFromBag();
                    }
                }
            }

        });
        mShopButton.setOnTouchListener(mShopTouchListener);
    }

    /**
     * The bubble is registered with mViewHandler so hideAll-style calls manage it along with the
     * other overlays.
     */
    private void setupGoToBagBubble() {
        mViewIdGoToBag = mViewHandler.addView(findViewById(R.id.store_viewer_goto_bag_bubble));

        CustomTypefaceSpan regular = new CustomTypefaceSpan(mContext, 1);
        CustomTypefaceSpan bold = new CustomTypefaceSpan(mContext, 2);
        String part1 = Texts.get(getApplicationContext(), "store.viewer.item.already.added");
        String part2 = Texts.get(getApplicationContext(), "store.viewer.add.anothter.question");
        SpannableString text = new SpannableString(part1 + " " + part2);
        // The bold span covers part1 and the regular span starts after the joining space. Example:
        // a 10-character part1 gives bold on 0 to 10 and regular from 11 to the end.
        text.setSpan(bold, 0, part1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        text.setSpan(regular, part1.length() + 1, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ((TextView) findViewById(R.id.store_viewer_textview_goto_bag_message)).setText(text);

        findViewById(R.id.store_viewer_layout_add_another).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Add another" bypasses the mAddAnother check and adds the item again directly.
                addToBag();
                mViewHandler.hideView(mViewIdGoToBag);
                Metrics.post(Event.STORE_PDP_CONTINUE_SHOPPING);
            }
        });

        findViewById(R.id.store_viewer_layout_goto_bag).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forced out of fullscreen for the bag screen; onResume clears this flag when the
                // user returns.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                Router.gotoLink(getString(R.string.router_link_bag), mContext);
                mViewHandler.hideView(mViewIdGoToBag);
                Metrics.post(Event.STORE_PDP_GO_TO_BAG);
            }
        });
    }

    private void setupShareButton() {
        mShareButton = (ImageView) findViewById(R.id.store_viewer_imageview_share_button);

        // Sharing is hidden for the locale country "cn"; the fullscreen and details methods repeat
        // the same check before touching the share button.
        if (!"cn".equalsIgnoreCase(LocalizationFramework.getLocaleCountry(mContext))) {
            mShareButtonListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keeps mAddAnother across the resume that follows the share menu.
                    mKeepAddAnother = true;
                    final ProductViewerItem item = (ProductViewerItem) mSlider.getCurrentView();
                    final Product product = item.getProduct();
                    final ZoomImageViewImage view = item.getImageView();
                    // The shared bitmap is taken from the current slider item's image view and
                    // cast to BitmapDrawable.
                    final Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
                    final String articleLink = product.getWebLink();
                    final String articleName = product.getName();
                    final String articleDescription = product.getDescription();
                    final String network = null;
                    final Product.ProductImage productImage = product.getCurrentArticle().productImages[product
                            .getProductImageIndex()];
                    new ShareHandler().showShareMenu(ProductViewerActivity.this, new ShareBundle(bitmap, articleLink,
                            network, productImage.imageUrlSkeleton, false, articleName, articleDescription,
                            1, product.getProductCode(), product.getArticleCode()));
                }
            };
            mShareButton.setOnClickListener(mShareButtonListener);
        } else {
            mShareButton.setVisibility(View.GONE);
        }
        // Disabled until product data arrives, in the same way as the shop button.
        mShareButton.setEnabled(false);
    }


    /* PRA1 */

    private void setupPRA1Button() {
        mPRA1Button = findViewById(R.id.abstract_viewer_viewgroup_pra1);
        mPRA1Button.setVisibility(View.VISIBLE);

        // With PRA1 present, the alternative-image button switches to the centre bottom-bar
        // background.
        mAlternativeImageButton.setBackgroundResource(R.drawable.shop_item_details_bottom_bar_center);

        RelativeLayout praRoot = (RelativeLayout) findViewById(R.id.abstract_viewer_pra1_container);

        // Boolean.parseBoolean gives false for a missing property or any value other than "true",
        // so the grid drawer is the default.
        mPRA1Enabled = Boolean.parseBoolean(HMProperties.getProperty(mContext, getString(R.string.property_pra1_enabled)));

        if (mPRA1Enabled)
            LayoutInflater.from(mContext).inflate(R.layout.clickable_dual_horizontal_sliders_drawer, praRoot, true);
        else
            LayoutInflater.from(mContext).inflate(R.layout.clickable_grid_drawer, praRoot, true);

        // The same root id is looked up after either layout has been inflated.
        mPRA1Drawer = (ClickableDrawer) findViewById(R.id.clickable_grid_drawer_root);
        mPRA1Drawer.enableHandle(false);
        mPRA1Drawer.hideWhenClosed();
        mPRA1Drawer.setIcon(R.drawable.shop_item_details_stylewith_popup_icon, false);
        mPRA1Drawer.setText(Texts.get(getApplicationContext(), "store.viewer.style.with.title"));
        mPRA1Drawer.setContentLayoutAnimation(AnimationUtils.loadLayoutAnimation(mContext, R.anim.list_layout_controller));

        // Leaving state 0 for 1 locks the slider and other clickable views. Reaching 2 goes
        // fullscreen without tracking and keeps the bottom bar. Returning to 0 undoes all of this
        // and clears the PRA1 pressed look.
        mPRA1Drawer.setDrawerStateChangedListener(new ClickableDrawer.DrawerStateChangedListener() {
            @Override
            public void drawerStateChanged(int oldState, int newState) {
                if (oldState == 0 && newState == 1) {
                    mSlider.setTouchEnabled(false);
                    disableClickableViews();
                    mViewHandler.hideAll();
                } else if (newState == 2) {
                    keepBottomBarInFullscreen();
                    goFullscreen(false);
                } else if (newState == 0) {
                    leaveFullscreen();
                    enableClickableViews();
                    mSlider.setTouchEnabled(true);
                    mPRA1ButtonPressedState.setPressed(false);
                }
            }
        });

        mStyleWithController = new StyleWithController(mContext);
        mStyleWithController.setListener(this);

        mRelatedProductController = new RelatedProductController(mContext);
        mRelatedProductController.setListener(this);

        mPRA1ButtonPressedState = (ImageView) findViewById(R.id.abstract_viewer_imageview_pra1_pressedstate);

        // The press action shows the pressed look only while the button is clickable. The release
        // action does nothing, so the look stays while the drawer opens. The third action clears
        // it only when the drawer is closed, and the click opens the selector.
        mPRA1ButtonListener = new ExtendedTouchListener(new Runnable() {
            @Override
            public void run() {
                if (mPRA1Button.isClickable()) {
                    mPRA1ButtonPressedState.setPressed(true);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (mPRA1Button.isClickable() && mPRA1Drawer.isClosed()) {
                    mPRA1ButtonPressedState.setPressed(false);
                }
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPRA1Button.isClickable() && mPRA1Drawer.isClosed()) {
                    showPRA1Selector();
                    mPRA1ButtonPressedState.setPressed(true);
                }
            }
        });

        mPRA1Button.setOnTouchListener(mPRA1ButtonListener);
        // Stays non-clickable until product info arrives, via setExtraData, currentViewChanged or
        // animateInBars.
        mPRA1Button.setClickable(false);
    }

    @Override
    protected void goFullscreen(final boolean track) {
        // While a PRA1 open waits for the slider to settle, fullscreen requests are ignored.
        if (!mShowStyleWithOnIdle) {
            super.goFullscreen(track);
        }
    }

    /**
     * If the slider is still moving, the open is postponed to onSlideComplete. Otherwise, results
     * already at hand skip loading. If not, earlier loads are cancelled, the delayed spinner is
     * scheduled, and only controllers not already in state 2 start loading; related products load
     * only when PRA1 is enabled.
     */
    private void showPRA1Selector() {
        if (!mSlider.isIdle()) {
            mShowStyleWithOnIdle = true;
        } else {
            mViewHandler.hideAll();

            if (openPRAWithoutLoading()) {
                mStyleWithController.updateStyleWithAdapter(getProduct(), null);
            } else {
                mPRA1Button.setClickable(false);

                mStyleWithController.cancelLoading(false);
                mRelatedProductController.cancelLoading(false);

                showPRA1LoadingSpinner();

                if (mStyleWithController.getState() != 2) {
                    mStyleWithController.loadStyleWith(getProduct());
                }

                if (mRelatedProductController.getState() != 2 && mPRA1Enabled) {
                    mRelatedProductController.loadRelatedProducts(getProduct());
                }
            }
        }
    }

    /**
     * True when the already-finished loads are enough to show the drawer. Example: PRA1 enabled,
     * style-with 2 and related 4 gives true; style-with 2 and related 3 gives false, so
     * showPRA1Selector reloads related products.
     */
    private boolean openPRAWithoutLoading() {
        return (!mPRA1Enabled && mStyleWithController.getState() == 2)
                || (mStyleWithController.getState() == 2 && mRelatedProductController.getState() == 2)
                || (mStyleWithController.getState() == 2 && mRelatedProductController.getState() == 4)
                || (mStyleWithController.getState() == 4 && mRelatedProductController.getState() == 2);
    }

    /**
     * Called on slide start and on view change. It drops a postponed open, hides the spinner and
     * cancels only the loads whose state is 1 or lower.
     */
    private void cancelPRA1Loader() {
        mShowStyleWithOnIdle = false;
        hidePRA1LoadingSpinner();

        if (mPRA1ButtonPressedState != null) {
            mPRA1ButtonPressedState.setPressed(false);
        }

        if (mStyleWithController != null && mStyleWithController.getState() <= 1) {
            mStyleWithController.cancelLoading(true);
        }

        if (mRelatedProductController != null && mRelatedProductController.getState() <= 1) {
            mRelatedProductController.cancelLoading(true);
        }
    }

    private void setupPRA1LoadingSpinner() {
        mPRA1ProgressShowAnimation = AnimationUtils.loadAnimation(this, R.anim.progress_show);

        mPRA1ProgressHideAnimation = AnimationUtils.loadAnimation(this, R.anim.progress_hide);
        // When the hide animation ends, the spinner frames stop and the PRA1 icon returns in its
        // place.
        mPRA1ProgressHideAnimation.setAnimationListener(new ReducedAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                ((AnimationDrawable) mPRA1LoadingSpinner.getDrawable()).stop();
                mPRA1LoadingSpinner.setVisibility(View.INVISIBLE);
                findViewById(R.id.abstract_viewer_imageview_pra1_icon).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The TimerTask runs on the timer's own thread; showPRA1LoadingSpinner(true) posts the view
     * changes to the UI thread.
     */
    private void showPRA1LoadingSpinner() {
        mPRA1SpinnerTimer = new Timer();
        // The spinner appears only after a delay, so fast loads never show it. The delay value
        // comes from the R.integer.loading_spinner_delay resource.
        mPRA1SpinnerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Clears the animation left on the previous spinner view before it is looked up
                // again.
                if (mPRA1LoadingSpinner != null) {
                    mPRA1LoadingSpinner.setAnimation(null);
                }

                mPRA1LoadingSpinner = (ImageView) findViewById(R.id.abstract_viewer_imageview_pra1_spinner);
                showPRA1LoadingSpinner(true);
            }
        }, getResources().getInteger(R.integer.loading_spinner_delay));
    }

    /**
     * Cancelling the timer first means a spinner whose delay has not yet passed never appears.
     */
    private void hidePRA1LoadingSpinner() {
        if (mPRA1SpinnerTimer != null)
            mPRA1SpinnerTimer.cancel();

        showPRA1LoadingSpinner(false);
    }

    private void showPRA1LoadingSpinner(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPRA1LoadingSpinner != null) {
                    // The white spinner drawable is set again on every call, before it is shown or
                    // hidden.
                    mPRA1LoadingSpinner.setImageResource(R.drawable.general_spinner_white);

                    if (show) {
                        findViewById(R.id.abstract_viewer_imageview_pra1_icon).setVisibility(View.INVISIBLE);
                        mPRA1LoadingSpinner.setVisibility(View.VISIBLE);
                        ((AnimationDrawable) mPRA1LoadingSpinner.getDrawable()).start();
                        // The show animation is not restarted if it is already set on the spinner.
                        if (mPRA1LoadingSpinner.getAnimation() != mPRA1ProgressShowAnimation) {
                            mPRA1LoadingSpinner.startAnimation(mPRA1ProgressShowAnimation);
                        }
                    } else if (mPRA1LoadingSpinner.getVisibility() == View.VISIBLE) {
                        mPRA1LoadingSpinner.startAnimation(mPRA1ProgressHideAnimation);
                    }
                }
            }
        });
    }

    private void showGoToBagBubble() {
        mViewHandler.showView(mViewIdGoToBag);
    }

    private void addToBag() {
        mAddToBagHandler.add();
    }

    /**
     * Wishlist-only removal: the badge count is decremented locally and the icon returns to
     * unselected, without an animation.
     */
    private void removeFromBag() {
        WishlistManager.removeItem(mContext, getProduct().getCurrentArticle().articleCode);
        mItemsInBag--;
        updateBagIndicator();
        mShopButton.setImageResource(R.drawable.shop_item_details_button_add_to_wishlist_unselected);
        mShopButtonState = SHOP_BTN_STATE_UNSELECTED;
    }

    /**
     * In transactional mode the shop button is made non-clickable; in non-transactional mode its
     * touch listener is detached. animateInBars reverses both. PRA1 and share are locked too, and
     * the fullscreen event is posted only when track is true.
     */
    @Override
    protected void animateToFullScreen(boolean track) {
        if (sTransactional) {
            mShopButton.setClickable(false);
        } else {
            mShopButton.setOnTouchListener(null);
        }

        if (mShowPRA1) {
            mPRA1ButtonListener.setEnabled(false);
            mPRA1Button.setClickable(false);
        }

        if (!LocalizationFramework.getLocaleCountry(mContext).equalsIgnoreCase("cn")) {
            mShareButton.setClickable(false);
            mShareButton.setAnimation(mFadeOutForFullscreenAnimation);
        }

        if (track) {
            final ArrayList<Param> params = new ArrayList<Param>();
            params.add(new Param("_a1", getProduct().getProductCode()));
            params.add(new Param("_a2", LocalizationFramework.getLocaleCountry(mContext)));

            String extra = " : " + getProduct().getProductCode() + " - " + getProduct().getName();
            Metrics.post(Event.STORE_PDP_FULLSCREEN, extra, extra, params);
        }
    }

    @Override
    protected void animateInBars() {
        if (sTransactional) {
            mShopButton.setClickable(true);
        } else {
            mShopButton.setOnTouchListener(mShopTouchListener);
        }

        // PRA1 becomes clickable again only when the current product has additional info.
        if (mShowPRA1) {
            mPRA1ButtonListener.setEnabled(true);

            if (getProduct().hasAdditionalInfo()) {
                mPRA1Button.setClickable(true);
            }
        }

        if (!LocalizationFramework.getLocaleCountry(mContext).equalsIgnoreCase("cn")) {
            mShareButton.setClickable(true);
            mShareButton.setAnimation(mFadeInFromFullscreenAnimation);
        }
    }

    @Override
    protected void hideForDetails() {
        // The share button is hidden while details are shown and made visible again in
        // restoreAfterDetails.
        if (!LocalizationFramework.getLocaleCountry(mContext).equalsIgnoreCase("cn")) {
            mShareButton.setVisibility(View.INVISIBLE);
            mShareButton.setAnimation(null);
            mShareButton.invalidate();
        }
    }


    @Override
    protected void trackShowDetails() {
        String extra = " : " + getProduct().getProductCode() + " - " + getProduct().getName();
        Metrics.post(Event.STORE_PDP_INFO_PV, extra, extra);
    }

    @Override
    protected void restoreAfterDetails() {
        if (!LocalizationFramework.getLocaleCountry(mContext).equalsIgnoreCase("cn")) {
            mShareButton.setVisibility(View.VISIBLE);
            mShareButton.invalidate();
        }
    }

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

    @Override
    public void onBackPressed() {
        // Back closes an open PRA1 drawer first; only a second press leaves the activity.
        if (mPRA1Drawer != null && mPRA1Drawer.isOpen())
            mPRA1Drawer.closeDrawer();
        else
            super.onBackPressed();
    }

    @Override
    protected void onArticleSizeComboChecked(boolean available) {
        // An unavailable combination cancels a pending add-after-size-selection, so choosing that
        // size does not add it.
        if (!available)
            mWaitingForUserToSelectSize = false;

        // Only the transactional button follows availability; the wishlist button ignores it.
        if (sTransactional) {
            mShopButton.setEnabled(available);
        }
    }

    @Override
    protected void disableAdditionalViews() {
        // Only views that are clickable at this moment are added to mBlockedViews.
        if (mShopButton.isClickable()) {
            mBlockedViews.add(mShopButton);
        }
        if (mShareButton.isClickable()) {
            mBlockedViews.add(mShareButton);
        }
    }

    @Override
    protected void enableAdditionalViews() {
    }

    /**
     * Null or empty skeletons give null. Otherwise the URL is the http prefix, the skeleton, the
     * size tag formatted with the bag image width and height, and the product-chain suffix, with
     * every space turned into "+".
     */
    private String createBagImageUrl(String urlSkeleton) {
        String result = null;
        if (urlSkeleton != null && urlSkeleton.length() != 0) {
            result = mContext.getString(R.string.http) + urlSkeleton
                    + mContext.getString(R.string.lp_size_tag, mBagImageWidth, mBagImageHeight)
                    + mContext.getString(R.string.lp_product_chain);

            result = result.replaceAll(" ", "+");
        }
        return result;
    }

    /**
     * Overrides the static flag only until the next onCreate, which recomputes it from
     * LocalizationFramework.
     */
    protected static void setTransactional(boolean transactional) {
        sTransactional = transactional;
    }

	/* StyleWith listener */

    @Override
    public void onStyleWithLoaded(final StyleWithAdapter adapter, final String title) {
        // Ignored once the style-with load is cancelled. Otherwise it installs the adapter (and
        // its title in the dual drawer) and sets state 2. The drawer opens only when related
        // products are disabled or already past state 1, so whichever callback finishes second
        // opens it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mStyleWithController.isCancelled()) {
                    if (adapter != null) {
                        mPRA1Drawer.setAdapter(adapter);
                        if (mPRA1Enabled)
                            ((ClickableDualHorizontalSlidersDrawer) mPRA1Drawer).setStyleWithTitle(title);
                    }

                    mStyleWithController.setState(2);

                    if (!mPRA1Enabled || mRelatedProductController.getState() > 1) {
                        hidePRA1LoadingSpinner();
                        mPRA1Drawer.openDrawer();
                        mPRA1Button.setClickable(true);
                    }
                }
            }
        });
    }

    @Override
    public void onStyleWithEmpty(final String message) {
        // The spinner and button are reset even for a cancelled load. Otherwise the outcome
        // depends on related products: state 4 shows the empty message, 3 shows a generic error, 2
        // opens the drawer with related products only, and a related load still running decides
        // later in its own callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hidePRA1LoadingSpinner();
                mPRA1ButtonPressedState.setPressed(false);
                mPRA1Button.setClickable(true);

                if (!mStyleWithController.isCancelled()) {
                    if (!mPRA1Enabled || mRelatedProductController.getState() == 4) {
                        showMessageToast(message);
                    } else if (mRelatedProductController.getState() == 3) {
                        ErrorDialog.showErrorDialog(ProductViewerActivity.this,
                                Texts.get(mContext, "general.something.wrong"), null);
                    } else if (mRelatedProductController.getState() == 2) {
                        mPRA1Drawer.openDrawer();
                    }
                }
            }
        });
    }

    @Override
    public void onStyleWithError(final String message) {
        // The load is marked as state 3. The drawer still opens if related products loaded; the
        // error is shown if PRA1 is disabled or related products also failed or came back empty.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hidePRA1LoadingSpinner();
                mPRA1ButtonPressedState.setPressed(false);
                mPRA1Button.setClickable(true);

                if (!mStyleWithController.isCancelled()) {
                    mStyleWithController.setState(3);

                    if (mRelatedProductController.getState() == 2) {
                        mPRA1Drawer.openDrawer();
                    } else if (!mPRA1Enabled || mRelatedProductController.getState() == 3
                            || mRelatedProductController.getState() == 4) {
                        ErrorDialog.showErrorDialog(ProductViewerActivity.this, message, null);
                    }
                }
            }
        });
    }

	/* Related products listener */

    @Override
    public void onRelatedProductsLoaded(final RelatedProductAdapter adapter, final String title) {
        // Mirror of onStyleWithLoaded: it installs the related adapter and title, sets state 2,
        // and opens the drawer only once style-with is past state 1 (or PRA1 is disabled).
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mRelatedProductController.isCancelled()) {
                    if (adapter != null) {
                        mPRA1Drawer.setAdapter(adapter);
                        if (mPRA1Enabled)
                            ((ClickableDualHorizontalSlidersDrawer) mPRA1Drawer).setRelatedProductTitle(title);
                    }

                    mRelatedProductController.setState(2);

                    if (!mPRA1Enabled || mStyleWithController.getState() > 1) {
                        hidePRA1LoadingSpinner();
                        mPRA1Drawer.openDrawer();
                        mPRA1Button.setClickable(true);
                    }
                }
            }
        });
    }

    @Override
    public void onRelatedProductsEmpty(final String message) {
        // Marks related products as state 4, then decides from the style-with state: 4 shows the
        // message, 3 a generic error, and 2 opens the drawer with style-with only.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hidePRA1LoadingSpinner();
                mPRA1ButtonPressedState.setPressed(false);
                mPRA1Button.setClickable(true);

                if (!mRelatedProductController.isCancelled()) {
                    mRelatedProductController.setState(4);

                    if (!mPRA1Enabled || mStyleWithController.getState() == 4) {
                        showMessageToast(message);
                    } else if (mStyleWithController.getState() == 3) {
                        ErrorDialog.showErrorDialog(ProductViewerActivity.this,
                                Texts.get(mContext, "general.something.wrong"), null);
                    } else if (mStyleWithController.getState() == 2) {
                        mPRA1Drawer.openDrawer();
                    }
                }
            }
        });
    }

    @Override
    public void onRelatedProductError(final String message) {
        // Marks related products as state 3. It opens the drawer if style-with loaded, and
        // otherwise shows the error once style-with has also failed or come back empty, or when
        // PRA1 is disabled.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hidePRA1LoadingSpinner();
                mPRA1ButtonPressedState.setPressed(false);
                mPRA1Button.setClickable(true);

                if (!mRelatedProductController.isCancelled()) {
                    mRelatedProductController.setState(3);

                    if (mStyleWithController.getState() == 2) {
                        mPRA1Drawer.openDrawer();
                    } else if (!mPRA1Enabled || mStyleWithController.getState() == 3
                            || mStyleWithController.getState() == 4) {
                        ErrorDialog.showErrorDialog(ProductViewerActivity.this, message, null);
                    }
                }
            }
        });
    }


}
