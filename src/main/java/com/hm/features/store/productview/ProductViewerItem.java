/*
 * Shows one product image in a zoomable view, with price, old price, up to four badges, a visual
 * marker and an optional mVersandkost text as overlays. setProduct puts the placeholder image back
 * and fills the overlays. onSlideComplete and invalidate both call onImageUrlIndexChanged, which
 * picks an image URL and starts a load only when the URL differs from the last one. A static Timer
 * shared by all instances schedules a delayed spinner, and the load callback cancels it. Spinner
 * changes are posted to the view's thread. A tap inside the price container while mVersandkost is
 * visible routes to a web view link.
 */
package com.hm.features.store.productview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMProperties;
import com.hm.features.store.products.Product;
import com.hm.features.store.products.TShirtSize;
import com.hm.images.ImageLoader;
import com.hm.navigation.Router;
import com.hm.utils.ImageUtil;
import com.hm.utils.ReducedAnimationListener;
import com.hm.utils.ScreenUtils;
import com.hm.utils.WebviewURLBuilder;
import com.hm.widget.zoomview.ZoomImageView;
import com.hm.widget.zoomview.ZoomImageViewImage;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ProductViewerItem extends ZoomImageView {

    /**
     * Kept for resources, properties, URL building and routing.
     */
    private Context mContext;

    private Product mProduct;

    /**
     * Shown before any load, while loading, and whenever the product has no images.
     */
    private Drawable mPlaceholderImageDrawable;

    /**
     * The pending task that shows the spinner. Each showSpinnerDelayed call replaces it, and it is
     * cancelled when the image arrives or the view is detached.
     */
    private TimerTask mSpinnerTimerTask;

    private ImageView mSpinnerView;

    /**
     * Static, so one timer thread serves every instance. Its tasks run off the view's thread, so
     * they only change the spinner through setLoadingSpinnerVisible, which posts.
     */
    private static final Timer SPINNER_TIMER = new Timer("PdpSpinnerTimer");

    private Animation mSpinnerShowAnimation;

    private Animation mSpinnerHideAnimation;

    private TextView mVersandkost;

    private TextView[] mBadges;

    /**
     * Filled from the price container's hit rect in onTap. onDown reads whatever the last onTap
     * left here; before any tap the rect is empty and contains no point.
     */
    private Rect mPriceTagRect = new Rect();

    /**
     * The child passed to the last onSlideComplete. It tells a re-settle on the same child apart
     * from a slide to a new one; it starts null.
     */
    private View mCurrentView;

    /**
     * Cleared when a load starts and set in the load callback. onSlideComplete reads it to decide
     * whether to restart the spinner delay.
     */
    private boolean mImageLoaded;

    /**
     * URL of the last load started. Null forces the next onImageUrlIndexChanged to reload even an
     * identical URL.
     */
    private String mLastImageUrl;

    /**
     * These three sizes are static, so every constructor overwrites them with the same resource
     * values in pixels.
     */
    private static float sBadgeFontSizeS;

    private static float sBadgeFontSizeM;

    private static float sBadgeFontSizeL;

    private static final int MAX_SIZE_FOR_LARGE_TEXT = 4;

    private static final int MAX_SIZE_FOR_MEDIUM_TEXT = 6;

    private TextView mVisualProductMarkerTextView;

    /**
     * A factor of 1, so createImageUrl requests exactly the dimensions passed to setProduct.
     */
    private static final float IMAGE_SIZE_IN_SCREENS = 1;

    /**
     * Read once here. Boolean.parseBoolean gives true only for "true" in any case, so a missing
     * property leaves it off.
     */
    private boolean mVersandkostEnabled;

    public ProductViewerItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        mPlaceholderImageDrawable = getResources().getDrawable(R.drawable.shop_item_details_logo_placeholder);

        mSpinnerShowAnimation = AnimationUtils.loadAnimation(context, R.anim.progress_show);
        mSpinnerHideAnimation = AnimationUtils.loadAnimation(context, R.anim.progress_hide);

        // When the hide animation ends, this stops the frame animation and hides the view. It also
        // detaches the animation, so the check in setLoadingSpinnerVisible does not find a
        // leftover animation.
        mSpinnerHideAnimation.setAnimationListener(new ReducedAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (animation == mSpinnerHideAnimation) {
                    ((AnimationDrawable) mSpinnerView.getDrawable()).stop();
                    mSpinnerView.setVisibility(INVISIBLE);
                    mSpinnerView.clearAnimation();
                }
            }
        });

        sBadgeFontSizeS = context.getResources().getDimensionPixelSize(R.dimen.store_viewer_badge_font_size_small);
        sBadgeFontSizeM = context.getResources().getDimensionPixelSize(R.dimen.store_viewer_badge_font_size_medium);
        sBadgeFontSizeL = context.getResources().getDimensionPixelSize(R.dimen.store_viewer_badge_font_size_large);

        mVersandkostEnabled = Boolean.parseBoolean(HMProperties.getProperty(mContext, mContext.getString(R.string.property_versandkost_enabled)));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These lookups need the inflated children, so the methods that use mSpinnerView, mBadges
        // or mVersandkost depend on this having run.
        mSpinnerView = (ImageView) findViewById(R.id.abstract_viewer_image_imageview_spinner);
        mVersandkost = (TextView) findViewById(R.id.abstract_viewer_image_textview_versandkost);

        // Four fixed slots in display order; showBadge fills them from index 0 upward.
        mBadges = new TextView[]{(TextView) findViewById(R.id.abstract_viewer_image_textview_badge1),
                (TextView) findViewById(R.id.abstract_viewer_image_textview_badge2),
                (TextView) findViewById(R.id.abstract_viewer_image_textview_badge3),
                (TextView) findViewById(R.id.abstract_viewer_image_textview_badge4)};

        mVisualProductMarkerTextView = (TextView) findViewById(R.id.abstract_viewer_image_visual_product_marker_text);
    }

    @Override
    protected void onDetachedFromWindow() {

        // Cancelling and then purging removes the dead task from the shared timer's queue, because
        // that timer outlives this view.
        if (mSpinnerTimerTask != null) {
            mSpinnerTimerTask.cancel();
            SPINNER_TIMER.purge();
        }

        super.onDetachedFromWindow();
    }

    /**
     * Sets the product for this item
     */
    public void setProduct(Product product, int originalImageWidth, int originalImageHeight) {
        // The sizes feed createImageUrl. Clearing mLastImageUrl makes the next
        // onImageUrlIndexChanged load even if the new product has the same URL.
        mProduct = product;
        mOriginalImageWidth = originalImageWidth;
        mOriginalImageHeight = originalImageHeight;
        mLastImageUrl = null;

        ZoomImageViewImage imageView = getImageView();
        imageView.cancelImageRequest();
        imageView.setImageDrawable(mPlaceholderImageDrawable);

        // Without additional info the price block and badges are hidden, but the visual marker is
        // left as it was.
        if (mProduct.hasAdditionalInfo()) {
            setPrice();
            showBadge();
            showVisualProductMarker();
        } else {
            findViewById(R.id.abstract_viewer_image_layout_price_inner).setVisibility(INVISIBLE);

            for (TextView badge : mBadges) {
                badge.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Use this method to update the components whose visibility depends on article selection
     * i.e., price (Old Price), Badges and Visual Product Marker
     */
    public void updateProduct() {
        // Call this after the selected article changes, for example after setArticleIndex.
        setPrice();
        showBadge();
        showVisualProductMarker();
    }

    /**
     * Returns without touching the views when no article is selected. A null or empty old price
     * gives a dark price and removes the old price; otherwise the price turns red and the old
     * price appears struck through.
     */
    protected void setPrice() {
        Product.ProductArticle selectedArticle = mProduct.getCurrentArticle();

        if (selectedArticle == null) {
            return;
        }

        TextView priceText = (TextView) findViewById(R.id.abstract_viewer_image_textview_price);
        priceText.setText(selectedArticle.getPrice());

        TextView oldPriceText = (TextView) findViewById(R.id.abstract_viewer_image_textview_oldprice);
        findViewById(R.id.abstract_viewer_image_layout_price_inner).setVisibility(VISIBLE);

        String oldPriceStr = selectedArticle.getOldPrice();
        if (oldPriceStr == null || "".equals(oldPriceStr)) {
            priceText.setTextColor(mContext.getResources().getColor(R.color.text_dark_normal));
            oldPriceText.setVisibility(GONE);
        } else {
            priceText.setTextColor(mContext.getResources().getColor(R.color.text_red_normal));
            oldPriceText.setText(oldPriceStr);

            // add strike to the old price text
            int oldFlags = oldPriceText.getPaintFlags();
            // OR-ing keeps the paint flags already set and only adds the strike.
            oldPriceText.setPaintFlags(oldFlags | Paint.STRIKE_THRU_TEXT_FLAG);

            oldPriceText.setVisibility(VISIBLE);
        }

        // This is the only place the class makes mVersandkost visible, and nothing here hides it
        // again.
        if (mVersandkostEnabled) {
            TextView longDeliveryText = (TextView) findViewById(R.id.abstract_viewer_image_textview_versandkost);
            longDeliveryText.setVisibility(VISIBLE);
            int veksandkostFlag = longDeliveryText.getPaintFlags();
            longDeliveryText.setPaintFlags(veksandkostFlag | Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    @Override
    public boolean onTap(MotionEvent e) {
        // The hit rect is refreshed on every tap. The tap is consumed (true) only if the container
        // is clickable, mVersandkost is visible and the point lies inside the rect.
        final View priceConatiner = findViewById(R.id.abstract_viewer_image_layout_price_outer);
        priceConatiner.getHitRect(mPriceTagRect);

        if ((priceConatiner.isClickable() && mVersandkost != null && mVersandkost.getVisibility() == VISIBLE)
                && mPriceTagRect.contains((int) e.getX(), (int) e.getY())) {
            setVersandkostNormal();
            // The URL comes from a property, and the extras tell the web view screen to hide its
            // main menu.
            String url = WebviewURLBuilder.buildWebviewUrl(mContext, R.string.property_versandkost, true);
            Bundle extras = new Bundle();
            extras.putString("com.hm.app.hmwebviewactivity.extra_url", url);
            extras.putBoolean("com.hm.app.hmwebviewactivity.extra_show_main_menu", false);
            Router.gotoLink(mContext.getString(R.string.router_link_webview), extras, mContext);
            return true;
        }

        return false;
    }

    @Override
    public void onDown(MotionEvent e) {
        // Shows the pressed colour when the press lands in the rect stored by the last onTap.
        if (mVersandkost != null && mVersandkost.getVisibility() == VISIBLE
                && mPriceTagRect.contains((int) e.getX(), (int) e.getY())) {
            setVersandkostPressed();
        }

        super.onDown(e);
    }

    @Override
    public void onCancelTap() {
        // Undoes any pressed colour when the gesture turns out not to be a tap.
        if (mVersandkost != null && mVersandkost.getVisibility() == VISIBLE) {
            setVersandkostNormal();
        }

        super.onCancelTap();
    }

    private void setVersandkostPressed() {
        mVersandkost.setTextColor(getResources().getColor(R.color.text_red_normal));
    }

    private void setVersandkostNormal() {
        mVersandkost.setTextColor(getResources().getColor(R.color.text_light_normal));
    }

    /**
     * Returns with no change when no article is selected. Slot 0 takes promotionMarkerText only if
     * it is non-empty and an old price exists; the promotions then fill the following slots until
     * the slots run out. Example: a marker plus four promotions shows the marker and the first
     * three promotions, and drops the fourth.
     */
    protected void showBadge() {
        Product.ProductArticle selectedArticle = mProduct.getCurrentArticle();

        if (null == selectedArticle) {
            return;
        }

        int textViewIndex = 0;

        if (selectedArticle.isOnPromotion) {
            //check for the 'OLD' promotion tag
            if (selectedArticle.promotionMarkerText != null
                    && selectedArticle.promotionMarkerText.length() > 0
                    && selectedArticle.getOldPrice() != null) {
                TextView tv = mBadges[textViewIndex];
                String badgeText = selectedArticle.promotionMarkerText;
                tv.setText(badgeText);

                //select the text font size for the badge depending on the badge text
                if (badgeText.length() <= MAX_SIZE_FOR_LARGE_TEXT) {
                    // The size is chosen by length, for example "NEW" (3 chars) gets large,
                    // "SALE50" (6) medium and 7 or more small. These values are pixel dimensions
                    // applied as pixels.
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sBadgeFontSizeL);
                } else if (badgeText.length() <= MAX_SIZE_FOR_MEDIUM_TEXT) {
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sBadgeFontSizeM);
                } else {
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sBadgeFontSizeS);
                }
                // The first badge is drawn with slightly tighter line spacing and 1px of top
                // padding; promotion badges get 2px.
                tv.setLineSpacing(0.f, 0.95f);
                tv.setPadding(0, 1, 0, 0);
                tv.setVisibility(View.VISIBLE);

                ++textViewIndex;
            }

            ArrayList<Product.Promotion> promotionList = selectedArticle.promotions;

            //check for every other promotion, if available
            int promotionIndex = 0;
            while (promotionIndex < promotionList.size()
                    && textViewIndex < mBadges.length) {
                TextView tv = mBadges[textViewIndex];
                String badgeText = promotionList.get(promotionIndex).markerText;
                tv.setText(badgeText);

                // An empty marker still uses up a slot, which stays invisible rather than letting
                // the next promotion move up.
                if (!TextUtils.isEmpty(badgeText)) {
                    // configure the text size of the badge
                    if (badgeText.length() <= MAX_SIZE_FOR_LARGE_TEXT) {
                        // These values are pixel dimensions, applied as pixels like the
                        // first badge.
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sBadgeFontSizeL);
                    } else if (badgeText.length() <= MAX_SIZE_FOR_MEDIUM_TEXT) {
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sBadgeFontSizeM);
                    } else {
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sBadgeFontSizeS);
                    }

                    tv.setPadding(0, 2, 0, 0);
                    tv.setVisibility(View.VISIBLE);
                } else {
                    tv.setVisibility(INVISIBLE);
                }

                ++textViewIndex;
                ++promotionIndex;
            }

            // hide the remaining unused badge placeholders
            while (textViewIndex < mBadges.length) {
                mBadges[textViewIndex].setVisibility(INVISIBLE);
                ++textViewIndex;
            }
        } else {
            //Not a promotion; hide all badges
            for (TextView tv : mBadges) {
                tv.setVisibility(INVISIBLE);
            }
        }
    }


    /**
     * Does nothing if no article is selected or the layout has no marker view. A null text removes
     * the marker entirely.
     */
    protected void showVisualProductMarker() {

        final Product.ProductArticle selectedArticle = mProduct.getCurrentArticle();

        if (selectedArticle == null || mVisualProductMarkerTextView == null) {
            return;
        }

        final String visualEfficiencyTagText = selectedArticle.visualMarkerText;
        if (visualEfficiencyTagText == null) {
            mVisualProductMarkerTextView.setVisibility(GONE);
            return;
        }

        int bgColor;
        try {
            String hexString = selectedArticle.visualMarkerBgColor;
            // A colour given without '#' gets one, so "FF0000" becomes "#FF0000". Any value that
            // parseColor rejects with IllegalArgumentException falls back to black.
            if (!TextUtils.isEmpty(hexString) && !hexString.startsWith("#")) {
                hexString = "#" + hexString;
            }
            bgColor = Color.parseColor(hexString);
        } catch (IllegalArgumentException ex) {
            bgColor = Color.parseColor("#000000");
        }

        // Text equal to "A++" in any case gets the arrow shape tinted with the colour; any other
        // text gets a plain rectangle of that colour.
        if (visualEfficiencyTagText.equalsIgnoreCase("A++")) {
            Drawable background = getResources().getDrawable(R.drawable.arrow_shape);
            mVisualProductMarkerTextView.setBackground(ImageUtil.tintDrawable(background, bgColor));
        } else {
            mVisualProductMarkerTextView.setBackgroundColor(bgColor);
        }
        mVisualProductMarkerTextView.setVisibility(VISIBLE);
        mVisualProductMarkerTextView.setText(visualEfficiencyTagText);
    }

    @Override
    public void onSlideStart() {
        super.onSlideStart();
    }

    @Override
    public void onSlideComplete(View childView) {
        super.onSlideComplete(childView);

        // On the first call mCurrentView is null, so any child counts as new. A new child resets
        // the image index to 0 and reloads; the same child only restarts the spinner delay while
        // its image is still missing.
        if (mCurrentView == childView) {
            if (!mImageLoaded) {
                showSpinnerDelayed();
            }
        } else {
            mProduct.setProductImageIndex(0);
            onImageUrlIndexChanged();
        }

        mCurrentView = childView;
    }

    public Product getProduct() {
        return mProduct;
    }

    /**
     * Returns silently when there is no product or no additional info. With no images it drops to
     * the placeholder and clears mLastImageUrl, so a later image is always loaded.
     */
    public void onImageUrlIndexChanged() {
        if (mProduct == null || !mProduct.hasAdditionalInfo()) {
            return;
        }

        Product.ProductImage[] images = mProduct.getProductImages();

        if ((images == null) || (images.length == 0)) {
            setLoadingSpinnerVisible(false);
            mImageLoaded = false;
            final ZoomImageViewImage imageView = getImageView();
            imageView.cancelImageRequest();
            imageView.setImageDrawable(mPlaceholderImageDrawable);
            mLastImageUrl = null;
            return;
        }

        Product.ProductImage currentImage = images[mProduct.getProductImageIndex()];
        final String imageUrl;
        // A non-empty TShirtSize list takes precedence and is chosen by screen width; otherwise
        // the skeleton is sized from the original dimensions.
        if (currentImage.getTShirtSizes().size() > 0) {
            imageUrl = createImageUrlFromWidth(currentImage.getTShirtSizes());
        } else {
            imageUrl = createImageUrl(currentImage.imageUrlSkeleton);
        }

        // A null URL or one equal to the last keeps the current image, so repeated invalidate
        // calls do not restart the load.
        if (imageUrl != null && !imageUrl.equals(mLastImageUrl)) {
            mLastImageUrl = imageUrl;
            // The spinner is reset and scheduled first. If the image arrives before the delay, the
            // callback cancels the task and the spinner never appears.
            setLoadingSpinnerVisible(false);
            mImageLoaded = false;
            showSpinnerDelayed();

            final ZoomImageViewImage imageView = getImageView();
            imageView.cancelImageRequest();

            ImageLoader.getInstance(getContext()).load(imageUrl).placeholder(mPlaceholderImageDrawable)
                    .useLegacyTarget().into(imageView, success -> {
                        // Mark the image as loaded and hide the spinner
                        mImageLoaded = true;

                        // The callback only cancels the pending task and hides a spinner that is
                        // already showing.
                        if (mSpinnerTimerTask != null) {
                            mSpinnerTimerTask.cancel();
                        }

                        if (mSpinnerView.getVisibility() == VISIBLE) {
                            setLoadingSpinnerVisible(false);
                        }
                    });
        }
    }

    /**
     * Cancelling the previous task first keeps at most one pending show per view. Timer.schedule
     * takes the resource value as milliseconds.
     */
    private void showSpinnerDelayed() {
        if (mSpinnerTimerTask != null) {
            mSpinnerTimerTask.cancel();
        }

        mSpinnerTimerTask = new TimerTask() {
            @Override
            public void run() {
                setLoadingSpinnerVisible(true);
            }
        };

        SPINNER_TIMER.schedule(mSpinnerTimerTask, getResources().getInteger(R.integer.loading_spinner_delay));
    }

    /**
     * Ignores a null article array or an index outside 0..length-1. It changes only the product,
     * and the views update when updateProduct runs.
     */
    public void setArticleIndex(int index) {
        // Update the current article
        Product.ProductArticle[] current = mProduct.getArticles();
        if (current == null) {
            return;
        }

        if (index < 0 || index >= current.length) {
            // Index out of bounds -- do nothing
            return;
        }

        mProduct.setCurrentArticleIndex(index);
    }

    @Override
    public void invalidate() {
        // Every invalidate re-checks the image URL; the mLastImageUrl comparison makes this cheap
        // when nothing changed.
        onImageUrlIndexChanged();
        super.invalidate();

    }

    /**
     * Posting moves the work to the view's thread, since the timer task calls this from its own
     * thread. Show requests are ignored if the spinner is already visible; hide runs the hide
     * animation, whose listener finishes the hiding.
     */
    private void setLoadingSpinnerVisible(final boolean visible) {
        post(() -> {
            if (visible) {
                if (mSpinnerView.getVisibility() != VISIBLE) {
                    mSpinnerView.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) mSpinnerView.getDrawable()).start();
                    if (mSpinnerView.getAnimation() != mSpinnerShowAnimation) {
                        mSpinnerView.startAnimation(mSpinnerShowAnimation);
                    }
                }
            } else {
                if (mSpinnerView.getVisibility() == VISIBLE) {
                    mSpinnerView.startAnimation(mSpinnerHideAnimation);
                }
            }
        });
    }

    private String createImageUrl(String skeleton) {
        // A null or empty skeleton yields null, so onImageUrlIndexChanged starts no load.
        if (skeleton == null || skeleton.length() == 0) {
            return null;
        }

        int width = (int) (mOriginalImageWidth * IMAGE_SIZE_IN_SCREENS);
        int height = (int) (mOriginalImageHeight * IMAGE_SIZE_IN_SCREENS);
        return Product.createImageUrl(skeleton, mContext, width, height);
    }

    private String createImageUrlFromWidth(ArrayList<TShirtSize> skeletonSet) {

        // Picks the entry whose width is closest to the screen width, and keeps the earlier entry
        // on a tie. Example: screen 1080 and widths 720, 1200, 2000 give differences 360, 120 and
        // 920, so 1200 wins. An entry must differ by less than the screen width itself; if none
        // does, the default-constructed TShirtSize is used.
        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        int difference = screenWidth;
        TShirtSize bestFittingItem = new TShirtSize();

        for (int i = 0; i < skeletonSet.size(); i++) {
            int currentDifference = Math.abs(skeletonSet.get(i).getWidth() - screenWidth);
            if (currentDifference < difference) {
                difference = currentDifference;
                bestFittingItem = skeletonSet.get(i);
            }
        }
        return Product.createImageUrl(bestFittingItem.getUrl(), mContext);
    }

    /**
     * Exposes the property read in the constructor, for subclasses.
     */
    protected boolean isVersandkostEnabled() {
        return mVersandkostEnabled;
    }

}
