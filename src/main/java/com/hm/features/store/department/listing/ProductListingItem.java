/*
 * Draws one grid cell of a product listing: thumbnail with fade-out placeholder, price,
 * struck-through old price, a "from" label and a promotion badge, or, in place of all that, a
 * centred spinner when the cell is used as a loading footer. The adapter calls setProduct or
 * setProgress for each bind. A touch listener shows a pressed overlay and on click opens
 * ProductViewerActivity. The static sEnabled flag is shared by every item: one click disables all
 * items until enableTouch is called. lockThumbnail and releaseThumbnail hold back image loading by
 * keeping the URL in mPendingUrl until the lock is released.
 */
package com.hm.features.store.department.listing;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.store.products.Product;
import com.hm.features.store.view.ProductViewerActivity;
import com.hm.images.CancellableImageView;
import com.hm.images.ImageLoader;
import com.hm.utils.ExtendedTouchListener;
import com.hm.utils.ReducedAnimationListener;
import com.hm.utils.TypefaceCache;

import java.util.Locale;

public class ProductListingItem extends RelativeLayout {

    /**
     * Price strings of 12 or more characters are shown at the small text size instead of the
     * medium one.
     */
    private static final int MAX_SIZE_FOR_LARGE_PRICE_TEXT = 12;
    /**
     * Badge texts longer than 4 characters use the small badge font and a 1 px bottom padding.
     */
    private static final int MAX_SIZE_FOR_LARGE_BADGE_TEXT = 4;
    private static float sBadgeFontSizeS;
    private static float sBadgeFontSizeL;
    /**
     * Shared by all instances; cleared by a click and set again only through enableTouch.
     */
    private static boolean sEnabled = true;

    /**
     * Marks a cell that holds no product, such as the footer; touch handlers ignore cells with
     * this position.
     */
    protected static final int POSITION_NOT_SET = -1;

    private ViewGroup mRootContainerView;
    private ViewGroup mProductContainerView;
    private View mThumbOverlayView;
    private CancellableImageView mThumbView;
    private ImageView mPlaceholderView;
    private ImageView mProgressView;
    private TextView mPriceView;
    private TextView mOldPriceView;
    private TextView mSaleView;
    private TextView mFromView;

    private AnimationDrawable mProgressAnimation;
    private Animation mShowProgressAnimation;
    private Animation mHidePlaceholderAnimation;

    private Product mProduct;
    /**
     * URL of a thumbnail that is still to be loaded. setProduct sets it, loadImage consumes it,
     * and it is restored if a bitmap arrives while the item is locked.
     */
    private String mPendingUrl;

    private int mPosition = POSITION_NOT_SET;

    private int mRowHeight;
    private int mSaleRowHeight;

    private int mPriceColour;
    private int mSalePriceColour;

    private int mThumbWidth;
    private int mThumbHeight;

    /**
     * While true, setProduct leaves the thumbnail URL pending instead of starting the load.
     */
    private boolean mLocked = false;

    private boolean mIsInSaleDepartment;

    public ProductListingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = context.getResources();
        // The badge sizes are static but rewritten by every new item from the same dimensions.
        // They are read in pixels and passed to setTextSize as pixel values.
        sBadgeFontSizeS = res.getDimensionPixelSize(R.dimen.product_listing_badge_font_size_small);
        sBadgeFontSizeL = res.getDimensionPixelSize(R.dimen.product_listing_badge_font_size_large);
        mPriceColour = res.getColor(R.color.text_dark_normal);
        mSalePriceColour = res.getColor(R.color.text_red_normal);

        mRowHeight = res.getDimensionPixelSize(R.dimen.product_listing_row_height);
        mSaleRowHeight = res.getDimensionPixelSize(R.dimen.product_listing_sale_row_height);

        mShowProgressAnimation = AnimationUtils.loadAnimation(context, R.anim.progress_show);
        mHidePlaceholderAnimation = AnimationUtils.loadAnimation(context, R.anim.product_listing_item_placeholder_fade_out);

        // Each item keeps its own spinner drawable, which setProgress starts and setProduct stops.
        mProgressAnimation = (AnimationDrawable) res.getDrawable(R.drawable.general_spinner);

        mThumbWidth = context.getResources().getDimensionPixelSize(R.dimen.product_listing_thumb_width);
        mThumbHeight = context.getResources().getDimensionPixelSize(R.dimen.product_listing_thumb_height);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mRootContainerView = (ViewGroup) findViewById(R.id.product_listing_item_viewgroup_root_container);
        mProductContainerView = (ViewGroup) findViewById(R.id.product_listing_item_viewgroup_product_container);

        mThumbOverlayView = findViewById(R.id.product_listing_item_imageview_thumb_overlay);

        mThumbView = (CancellableImageView) findViewById(R.id.product_listing_item_cancellableimageview_thumb);
        mPlaceholderView = (ImageView) findViewById(R.id.product_listing_item_imageview_thumb_placeholder);

        mPriceView = (TextView) findViewById(R.id.product_listing_item_textview_price);
        mOldPriceView = (TextView) findViewById(R.id.product_listing_item_textview_old_price);
        mSaleView = (TextView) findViewById(R.id.product_listing_item_textview_sale);
        mFromView = (TextView) findViewById(R.id.product_listing_item_textview_from);

        // When the placeholder fade ends, the placeholder is made invisible and its animation is
        // cleared, so it does not reappear at full opacity.
        mHidePlaceholderAnimation.setAnimationListener(new ReducedAnimationListener() {

            @Override
            public void onAnimationEnd(Animation pAnimation) {
                mPlaceholderView.setVisibility(View.INVISIBLE);
                mPlaceholderView.clearAnimation();
            }
        });

        // The first callback shows the pressed overlay, the third hides it, and the click handler
        // opens the viewer. Each of them does nothing while touch is disabled or the cell has no
        // product position.
        ExtendedTouchListener touchListener = new ExtendedTouchListener(new Runnable() {

            @Override
            public void run() {
                if (sEnabled && mPosition != POSITION_NOT_SET) {
                    mThumbOverlayView.setVisibility(View.VISIBLE);
                }
            }
        }, new Runnable() {

            @Override
            public void run() {

            }
        }, new Runnable() {

            @Override
            public void run() {
                if (sEnabled && mPosition != POSITION_NOT_SET) {
                    mThumbOverlayView.setVisibility(View.INVISIBLE);
                    mThumbOverlayView.clearAnimation();
                }

            }
        }, new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sEnabled && mPosition != POSITION_NOT_SET) {
                    // Cleared before the activity starts, so further taps on any item are ignored
                    // until enableTouch runs.
                    sEnabled = false;
                    Intent intent = new Intent(getContext(), ProductViewerActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("com.hm.features.store.productview.abstractproductvieweractivity.extra_extra_position", mPosition);
                    intent.putExtra("com.hm.features.store.productview.abstractproductvieweractivity.extra_first_image_type", mProduct.getImageType());
                    // Only cells bound with the sale-department flag add the "SA" origin extra.
                    if (mIsInSaleDepartment) {
                        intent.putExtra("extra_web_shop_origin", "SA");
                    }
                    getContext().startActivity(intent);
                }
            }
        });
        // The press delay comes from a resource integer.
        touchListener.setOnPressDelay(getContext().getResources().getInteger(R.integer.on_press_delay));
        setOnTouchListener(touchListener);

    }

    public void reset() {
        mThumbOverlayView.setVisibility(View.INVISIBLE);
        mThumbOverlayView.clearAnimation();
    }

    public void lockThumbnail() {
        mLocked = true;
    }

    /**
     * Loads the URL held back during the lock, and only if the item was actually locked.
     */
    public void releaseThumbnail() {
        if (mLocked) {
            mLocked = false;
            loadImage();
        }
    }

    protected void setProduct(Product product, int position, boolean neighboursOnSale, boolean isInSaleDepartment) {
        // A rebind with the same product is skipped unless its thumbnail load was cancelled, so
        // repeated getView calls do not restart the image load or reset the cell.
        if (mProduct != product || mThumbView.isCancelled()) {
            mIsInSaleDepartment = isInSaleDepartment;
            mProduct = product;
            mPosition = position;

            ViewGroup.LayoutParams containerLayout = mRootContainerView.getLayoutParams();
            String oldPrice = product.getOldPrice();
            // The taller sale height is used when this product or a neighbour in its row has an
            // old price, so every cell in a row has the same height.
            if ((oldPrice != null && !"".equals(oldPrice)) || neighboursOnSale) {
                containerLayout.height = mSaleRowHeight;
            } else {
                containerLayout.height = mRowHeight;
            }

            if (oldPrice != null && !"".equals(oldPrice)) {
                mPriceView.setTextColor(mSalePriceColour);
                mPriceView.setTypeface(TypefaceCache.getTypeface(getContext(), getContext().getString(R.string.font_bold)));
                mOldPriceView.setText(oldPrice);
                mOldPriceView.setVisibility(VISIBLE);
                mOldPriceView.setPaintFlags(mOldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                mPriceView.setTextColor(mPriceColour);
                mPriceView.setTypeface(TypefaceCache.getTypeface(getContext(), getContext().getString(R.string.font_regular)));
                mOldPriceView.setVisibility(GONE);
            }

            if (product.isMultiPrice()) {
                mFromView.setVisibility(VISIBLE);
            } else {
                mFromView.setVisibility(GONE);
            }

            mRootContainerView.setLayoutParams(containerLayout);
            mProductContainerView.setVisibility(View.VISIBLE);

            // The previous load and its listener are cleared first, so a late result for the old
            // product cannot fill this cell.
            mThumbView.cancelImageLoaderTask();
            mThumbView.setBitmapSetListener(null);
            mPlaceholderView.clearAnimation();
            mPlaceholderView.setVisibility(View.VISIBLE);
            mPlaceholderView.invalidate();

            mThumbOverlayView.setVisibility(View.INVISIBLE);
            mThumbOverlayView.clearAnimation();

            // The old bitmap is detached from the view before it is recycled, so the view never
            // draws a recycled bitmap.
            Drawable drawable = mThumbView.getDrawable();
            Bitmap bitmap = null;
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            }
            mThumbView.setImageBitmap(null);
            if (bitmap != null) {
                bitmap.recycle();
            }
            mThumbView.invalidate();

            String url = createThumbnailUrl(product.getThumbnailUrlSkeleton());
            mPendingUrl = url;
            // When locked, the URL waits in mPendingUrl until releaseThumbnail.
            if (!mLocked) {
                loadImage();
            }

            if (product.getPrice() != null && product.getPrice().length() >= MAX_SIZE_FOR_LARGE_PRICE_TEXT) {
                mPriceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_small));
            } else {
                mPriceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_medium));
            }
            mPriceView.setText(product.getPrice());

            // With marker text, the badge uses the sale background and the upper-cased text; with
            // none, it uses the exclamation background and empty text.
            if (product.isOnPromotion()) {
                mSaleView.setVisibility(View.VISIBLE);

                String promotionText = product.getPromotionMarkerText();
                if (promotionText != null) {
                    mSaleView.setBackgroundResource(R.drawable.shop_item_listing_badge_sale);
                    mSaleView.setText(promotionText.toUpperCase(Locale.getDefault()));
                    if (promotionText.length() > MAX_SIZE_FOR_LARGE_BADGE_TEXT) {
                        mSaleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sBadgeFontSizeS);
                        mSaleView.setPadding(0, 0, 0, 1);
                    } else {
                        mSaleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sBadgeFontSizeL);
                        mSaleView.setPadding(0, 0, 0, 0);
                    }
                } else {
                    mSaleView.setBackgroundResource(R.drawable.shop_item_listing_badge_sale_exclamation);
                    mSaleView.setText("");
                }
            } else {
                mSaleView.setVisibility(View.GONE);
            }

            // If this cell was last used as the footer, its spinner is stopped and removed. The
            // product container was already made visible above.
            if (mProgressView != null) {
                mProgressView.setVisibility(View.GONE);
                mProgressAnimation.stop();
                mRootContainerView.removeView(mProgressView);
                mProgressView = null;
            }

        }
    }

    /**
     * Consumes the pending URL once and registers the task on the thumbnail view so that it can be
     * cancelled. The listener removes itself on its first callback. For a non-null bitmap it fades
     * out the placeholder, or, if the item was locked in the meantime, puts the listener's URL
     * back into mPendingUrl so that releaseThumbnail loads it again.
     */
    private void loadImage() {
        if (mPendingUrl != null) {
            String url = mPendingUrl;
            mPendingUrl = null;
            ImageLoader imageLoader = ImageLoader.getInstance(getContext());

            ImageLoader.ImageLoaderTask task = imageLoader.setImageToView(url, mThumbView, true, true);
            mThumbView.setImageLoaderTask(task);
            mThumbView.setBitmapSetListener(new CancellableImageView.BitmapSetListener(url) {

                @Override
                public void onImageBitmapSet(Bitmap bitmap) {
                    mThumbView.setBitmapSetListener(null);
                    if (bitmap != null) {
                        if (!mLocked) {
                            mPlaceholderView.startAnimation(mHidePlaceholderAnimation);
                        } else {
                            mPendingUrl = getUrl();
                        }
                    }
                }
            });
        }
    }

    public void cancelImageLoading() {
        mThumbView.cancelImageLoaderTask();
    }

    /**
     * Builds the spinner only once while a progress view exists. The position is unset so touches
     * are ignored, the product container is hidden, and the row takes the normal height.
     */
    public void setProgress(boolean animateFooterIntoView) {
        if (mProgressView == null) {
            mPosition = POSITION_NOT_SET;
            mProductContainerView.setVisibility(View.GONE);
            ViewGroup.LayoutParams containerLayout = mRootContainerView.getLayoutParams();
            containerLayout.height = mRowHeight;
            mRootContainerView.setLayoutParams(containerLayout);

            mProgressView = new ImageView(getContext());
            mProgressView.setVisibility(View.INVISIBLE);
            mProgressView.setImageDrawable(mProgressAnimation);

            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                             ViewGroup.LayoutParams.WRAP_CONTENT);
            rl.addRule(RelativeLayout.CENTER_IN_PARENT);

            mRootContainerView.addView(mProgressView, rl);

            // The show animation is optional, but the spinner is made visible and started in every
            // case.
            if (animateFooterIntoView) {
                mProgressView.startAnimation(mShowProgressAnimation);
            }
            mProgressView.setVisibility(View.VISIBLE);
            mProgressAnimation.start();
        }

    }

    /**
     * Concatenates the http prefix string, the URL skeleton, the size tag formatted with the
     * thumbnail width and height, and the chain string, then replaces each space with '+'.
     */
    private String createThumbnailUrl(String urlSkeleton) {
        Context context = getContext();
        StringBuffer buffer = new StringBuffer();
        buffer.append(context.getString(R.string.http));
        buffer.append(urlSkeleton);
        buffer.append(context.getString(R.string.lp_size_tag, mThumbWidth, mThumbHeight));
        buffer.append(context.getString(R.string.lp_product_chain));
        return buffer.toString().replaceAll(" ", "+");
    }

    /**
     * Called through the adapter's enableItems to allow clicks again after one opened the viewer.
     */
    protected static void enableTouch() {
        sEnabled = true;
    }

}
