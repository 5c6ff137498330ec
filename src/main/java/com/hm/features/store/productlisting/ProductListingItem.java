/*
 * Renders one cell of a product grid: setProduct binds a Product's name, prices, sale badge,
 * visual marker, colour swatches and thumbnail into child views, while setProgress replaces the
 * cell content with a centred spinner. Child views are looked up in onFinishInflate, so that must
 * run before either binding method. The two methods share the spinner state: setProgress creates
 * it once and hides the product content, and the next setProduct removes it and shows the content
 * again, so a recycled cell can switch between both roles. The click listener reads the product,
 * position and flags last stored by setProduct and the setters.
 */
package com.hm.features.store.productlisting;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.hm.features.store.products.ColorSwatch;
import com.hm.features.store.products.GiftCardProduct;
import com.hm.features.store.products.Product;
import com.hm.images.AspectLockedImageView;
import com.hm.images.ImageLoader;
import com.hm.metrics.esales.EsalesTrackTokenUtil;
import com.hm.metrics.telium.components.VirtualCategory;
import com.hm.navigation.Router;
import com.hm.utils.DebugUtils;
import com.hm.utils.ImageUtil;
import com.hm.utils.TypefaceCache;

import java.util.ArrayList;
import java.util.Locale;

public class ProductListingItem extends RelativeLayout {
    /**
     * Matches the four swatch ids looked up in onFinishInflate; setupSwatches shows at most this
     * many, and any extra colours only turn on the plus sign.
     */
    private static final int NBR_COLOR_SWATCHES = 4;
    /**
     * Badge texts of up to this many characters get the large font.
     */
    private static final int MAX_SIZE_FOR_LARGE_BADGE_TEXT = 4;
    private static final int MAX_SIZE_FOR_MEDIUM_BADGE_TEXT = 6;
    /**
     * Marks a cell whose position has not been given by setProduct yet; the click listener
     * forwards mPosition as it is.
     */
    protected static final int POSITION_NOT_SET = -1;
    private static final int MAX_SIZE_FOR_LARGE_PRICE_TEXT = 11;

    /**
     * Static, so every new instance overwrites these three sizes with the same resource values;
     * they are pixel sizes and are applied with COMPLEX_UNIT_PX.
     */
    private static float sBadgeFontSizeS;
    private static float sBadgeFontSizeM;
    private static float sBadgeFontSizeL;

    private ViewGroup mRootContainerView;
    private ViewGroup mProductContainerView;
    protected AspectLockedImageView mThumbView;
    private TextView mTitleView;
    private TextView mPriceView;
    private TextView mOldPriceView;
    private TextView mOldPriceViewMulti;
    private TextView mSaleView;
    private TextView mFromView;
    private TextView mVisualMarkerView;
    private SwatchView[] mSwatchViews = new SwatchView[NBR_COLOR_SWATCHES];
    private View mSwatchPlusSign;
    protected Product mProduct;
    protected int mSaleRowHeight;
    protected int mRowHeight;
    private ImageView mProgressView;
    private AnimationDrawable mProgressAnimation;
    private Animation mShowProgressAnimation;
    private int mPriceColour;
    private int mSalePriceColour;
    private boolean mIsInSaleDepartment;
    private boolean mIsInSearchResult;
    /**
     * Index passed in by the caller; the adapter subtracts the gift card count, so gift card cells
     * get a negative value here.
     */
    protected int mPosition = POSITION_NOT_SET;
    protected ImageLoader mImageLoader;
    /**
     * When true, setProduct loads the thumbnail URL as given instead of preferring the primary
     * image URL.
     */
    private boolean mIsNewArrivalsProductsToBeLoaded;

    public ProductListingItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Resource lookups are done once per cell here so setProduct does not repeat them on every
        // bind.
        Resources resources = context.getResources();
        sBadgeFontSizeS = resources.getDimensionPixelSize(R.dimen.product_listing_badge_font_size_small);
        sBadgeFontSizeM = resources.getDimensionPixelSize(R.dimen.product_listing_badge_font_size_medium);
        sBadgeFontSizeL = resources.getDimensionPixelSize(R.dimen.product_listing_badge_font_size_large);
        mPriceColour = resources.getColor(R.color.text_dark_normal);
        mSalePriceColour = resources.getColor(R.color.text_red_normal);
        mRowHeight = resources.getDimensionPixelSize(R.dimen.product_listing_row_height);
        mSaleRowHeight = resources.getDimensionPixelSize(R.dimen.product_listing_sale_row_height);

        mShowProgressAnimation = AnimationUtils.loadAnimation(context, R.anim.progress_show);
        // Cast to AnimationDrawable so the spinner frames can be started in setProgress and
        // stopped in setProduct.
        mProgressAnimation = (AnimationDrawable) resources.getDrawable(R.drawable.general_spinner);

        mImageLoader = ImageLoader.getInstance(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These lookups depend on the layout being fully inflated, which is why they live here
        // rather than in the constructor.
        mRootContainerView = (ViewGroup) findViewById(R.id.product_listing_item_viewgroup_root_container);
        mProductContainerView = (ViewGroup) findViewById(R.id.product_listing_item_viewgroup_product_container);
        mThumbView = (AspectLockedImageView) findViewById(R.id.product_listing_item_aspectlockedimageview_thumb);
        mTitleView = (TextView) findViewById(R.id.product_listing_item_textview_title);
        mPriceView = (TextView) findViewById(R.id.product_listing_item_textview_price);
        mOldPriceView = (TextView) findViewById(R.id.product_listing_item_textview_old_price);
        mOldPriceViewMulti = (TextView) findViewById(R.id.product_listing_item_textview_old_price_multiprice);
        mSaleView = (TextView) findViewById(R.id.product_listing_item_textview_sale);
        mFromView = (TextView) findViewById(R.id.product_listing_item_textview_from);
        mVisualMarkerView = (TextView) findViewById(R.id.product_listing_item_visual_product_marker_text);

        mSwatchViews[0] = (SwatchView) findViewById(R.id.product_listing_item_swatch1);
        mSwatchViews[1] = (SwatchView) findViewById(R.id.product_listing_item_swatch2);
        mSwatchViews[2] = (SwatchView) findViewById(R.id.product_listing_item_swatch3);
        mSwatchViews[3] = (SwatchView) findViewById(R.id.product_listing_item_swatch4);
        
        mSwatchPlusSign = findViewById(R.id.product_listing_item_plus);

        // Lock the aspect ratio of the thumbnail and its overlay
        final float aspectRatio = Float.parseFloat(getContext().getString(R.string.product_image_aspect_ratio));

        mThumbView.lockAspectRatio(AspectLockedImageView.DimensionToChange.VERTICAL, aspectRatio);

        AspectLockedImageView thumbOverlayView = (AspectLockedImageView) findViewById(R.id.product_listing_item_imageview_thumb_overlay);
        // The overlay gets the same lock as the thumbnail so both keep the same shape at any cell
        // width.
        thumbOverlayView.lockAspectRatio(AspectLockedImageView.DimensionToChange.VERTICAL, aspectRatio);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mProduct is set only by setProduct, so a cell never bound to a product ignores
                // the click.
                if (mProduct == null) {
                    return;
                }
                // The e-sales ticket is tracked before navigating so the click is recorded for
                // both gift cards and regular products.
                if (mProduct.getESalesTicketId() != null) {
                    EsalesTrackTokenUtil.getInstance(getContext()).trackTicketId(mProduct.getESalesTicketId());
                }
                // Gift cards open their own web URL; every other product opens the viewer with the
                // stored position as an extra.
                if (mProduct instanceof GiftCardProduct) {
                    Router.gotoLink(((GiftCardProduct) mProduct).getWebUrl(), getContext(), true);
                } else {
                    Bundle transferBundle = new Bundle();
                    transferBundle.putInt("com.hm.features.store.productview.abstractproductvieweractivity.extra_extra_position", mPosition);
                    if (mIsInSaleDepartment) {
                        // Only added for sale department listings, so the viewer can tell where
                        // the product was opened from.
                        transferBundle.putString("extra_web_shop_origin", "SA");
                    }
                    if (mIsInSearchResult) {
                        transferBundle.putSerializable("virtual_category", VirtualCategory.SEARCH);
                    }
                    Router.gotoLink(getContext().getString(R.string.router_link_viewer), transferBundle, getContext());
                }
            }
        });
    }

    public void setProduct(Product product, int position, boolean isSalesDepartment) {
        // Fields are stored first because the click listener and setupVisualMarker read them after
        // this method returns.
        mIsInSaleDepartment = isSalesDepartment;
        mProduct = product;
        mPosition = position;
        final String oldPrice = product.getOldPrice();
        final String name = product.getName();

        // set product name
        if (mTitleView != null && name != null) {
            mTitleView.setText(name);
        }

        //set old/sale price
        if (oldPrice != null && !"".equals(oldPrice)) {
            mPriceView.setTextColor(mSalePriceColour);
            mPriceView.setTypeface(TypefaceCache.getTypeface(getContext(), getContext().getString(R.string.font_bold)));

            // Multi-price products show the old price in a separate view; the other old price view
            // is hidden so only one is ever visible.
            if (product.isMultiPrice()) {
                mOldPriceView.setVisibility(GONE);
                mOldPriceViewMulti.setText(oldPrice);
                mOldPriceViewMulti.setVisibility(VISIBLE);
                mOldPriceViewMulti.setPaintFlags(mOldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                mOldPriceViewMulti.setVisibility(GONE);
                mOldPriceView.setText(oldPrice);
                mOldPriceView.setVisibility(VISIBLE);
                mOldPriceView.setPaintFlags(mOldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        } else {
            // Set price
            mPriceView.setTextColor(mPriceColour);
            mPriceView.setTypeface(TypefaceCache.getTypeface(getContext(), getContext().getString(R.string.font_regular)));
            mOldPriceView.setVisibility(GONE);
            mOldPriceViewMulti.setVisibility(GONE);
        }

        // The "from" label appears only for multi-price products, whether discounted or not.
        if (product.isMultiPrice()) {
            mFromView.setVisibility(VISIBLE);
        } else {
            mFromView.setVisibility(GONE);
        }

        // Set thumb image
        mProductContainerView.setVisibility(VISIBLE);

        // Clears the previous bitmap so a recycled cell never shows the old product's image while
        // the new one loads or when the new URL is empty.
        mThumbView.setImageBitmap(null);
        
        //Check whether new arrivals products are to be loaded or not.
        if(mIsNewArrivalsProductsToBeLoaded) {
            // New arrivals load the thumbnail URL unchanged, skipping the primary URL substitution
            // below.
            loadImage(product.getThumbnailUrl());
        }else {
            
            //If primaryUrl is not empty then update thumbnailUrl with primaryUrl and load image using primaryUrl.
            if(!TextUtils.isEmpty(product.getPrimaryImageUrl())) {
                //Update thumb nail Url
                product.setThumbnailUrl(product.getPrimaryImageUrl());
            }
            
            loadImage(product.getThumbnailUrl());
        }
        
        
        
        // Set price text size.
        if (product.getPrice() != null && product.getPrice().length() >= MAX_SIZE_FOR_LARGE_PRICE_TEXT) {
            mPriceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.product_listing_price_small));
        } else {
            mPriceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.product_listing_price_medium));
        }
        
        mPriceView.setText(product.getPrice());

        // The badge is never shown inside the sale department; elsewhere it appears for promoted
        // products or whenever promotion marker text exists.
        final boolean showSaleBadge = !mIsInSaleDepartment && (product.isOnPromotion() || !TextUtils.isEmpty(product.getPromotionMarkerText()));

        if (showSaleBadge) {
            mSaleView.setVisibility(VISIBLE);
            String badgeText = product.getPromotionMarkerText();

            // With marker text the badge shows that text upper-cased; with none it shows an
            // exclamation background and empty text.
            if (badgeText != null) {
                mSaleView.setBackgroundResource(R.drawable.shop_item_listing_badge_sale);
                mSaleView.setText(badgeText.toUpperCase(Locale.getDefault()));

                // Length picks the font: "SALE" (4 characters) gets the large size with no
                // padding, a 5 or 6 character text the medium size, and 7 or more the small size,
                // both with one pixel of bottom padding.
                if (badgeText.length() <= MAX_SIZE_FOR_LARGE_BADGE_TEXT) {
                    // Sizes are pixel values read from resources, so they are applied as pixels.
                    mSaleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sBadgeFontSizeL);
                    mSaleView.setPadding(0, 0, 0, 0);
                } else if (badgeText.length() <= MAX_SIZE_FOR_MEDIUM_BADGE_TEXT) {
                    mSaleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sBadgeFontSizeM);
                    mSaleView.setPadding(0, 0, 0, 1);
                } else {
                    mSaleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sBadgeFontSizeS);
                    mSaleView.setPadding(0, 0, 0, 1);
                }
            } else {
                mSaleView.setBackgroundResource(R.drawable.shop_item_listing_badge_sale_exclamation);
                mSaleView.setText("");
            }
        } else {
            mSaleView.setVisibility(GONE);
        }

        // Runs after mProduct has been stored above, since setupVisualMarker reads the product
        // from the field.
        setupVisualMarker();

        // Clearing first resets swatches left over from the previous product of a recycled cell,
        // because setupSwatches only touches the swatches it fills.
        clearSwatches();
        setupSwatches(product.getColorSwatches());

        // Take down the load indicator
        if (mProgressView != null) {
            // TODO: avoid having to do this for the same instance
            mProgressView.setVisibility(GONE);
            mProgressAnimation.stop();
            mRootContainerView.removeView(mProgressView);
            mProgressView = null;
        }
    }

    private void setupVisualMarker() {

        if (mVisualMarkerView == null) {
            return;
        }

        // A promoted product never shows the visual marker, so it and the sale badge do not both
        // appear for promoted products.
        if (mProduct.isOnPromotion() || TextUtils.isEmpty(mProduct.getVisualMarkerText())) {
            mVisualMarkerView.setVisibility(GONE);
        } else {
            // Black is the fallback used when no colour is given or the given string cannot be
            // parsed.
            int visualMarkerBackgroundColor = Color.BLACK;
            if (mProduct.getVisualMarkerBgColor() != null) {
                try {
                    // Color.parseColor throws IllegalArgumentException on an unknown format; the
                    // catch keeps the black fallback instead of failing the bind.
                    visualMarkerBackgroundColor = Color.parseColor(mProduct.getVisualMarkerBgColor());
                } catch (IllegalArgumentException ignored) {
                }
            }

            // This marker text, compared case-insensitively, gets an arrow-shaped drawable tinted
            // with the colour instead of a plain background fill.
            if (mProduct.getVisualMarkerText().equalsIgnoreCase("A++")) {
                mVisualMarkerView.setBackground(ImageUtil.tintDrawable(
                        getResources().getDrawable(R.drawable.arrow_shape), visualMarkerBackgroundColor));
            } else {
                mVisualMarkerView.setBackgroundColor(visualMarkerBackgroundColor);
            }

            mVisualMarkerView.setVisibility(VISIBLE);
            mVisualMarkerView.setText(mProduct.getVisualMarkerText());
        }
    }

    private void clearSwatches() {
        // Every swatch slot is reset and the plus sign hidden, so a product with fewer colours
        // leaves no swatches from the last bind.
        for (int i = 0; i < NBR_COLOR_SWATCHES; i++) {
            if (mSwatchViews[i] != null) {
                mSwatchViews[i].clear();
            }
        }
        if (mSwatchPlusSign != null) {
            mSwatchPlusSign.setVisibility(GONE);
        }
    }

    private void setupSwatches(ArrayList<ColorSwatch> colorSwatches) {

        // A null list leaves all swatches cleared and the plus sign hidden.
        if (colorSwatches == null) {
            return;
        }
        // Stops at whichever is shorter, the list or four slots; with 6 colours only indices 0 to
        // 3 are filled.
        for (int i = 0; i < colorSwatches.size() && i < NBR_COLOR_SWATCHES; i++) {

            String colorCode = colorSwatches.get(i).getColorCode();

            // An entry with no colour code, or whose code fails to parse, is skipped and its slot
            // stays cleared.
            if (colorCode != null && mSwatchViews[i] != null) {
                try {
                    final int colorCodeParsed = Color.parseColor(colorCode);
                    mSwatchViews[i].loadFabricImage(colorSwatches.get(i).getFabricUrl(), colorCodeParsed);
                    mSwatchViews[i].setVisibility(VISIBLE);
                } catch (IllegalArgumentException e) {
                    DebugUtils.warn(String.format("Failed to parse the color code: %s", colorCode), e);
                }
            }
        }

        // With 6 colours, 6 > 4, so the plus sign shows beside the four filled swatches; with
        // exactly 4 it stays hidden.
        if (colorSwatches.size() > NBR_COLOR_SWATCHES) {
            //If there are more then four color swatch images then show (+) plus sign.
            mSwatchPlusSign.setVisibility(VISIBLE);
        }
    }

    private void loadImage(String url) {
        // Null or empty URLs are skipped, leaving the thumbnail blank as cleared in setProduct.
        if (!TextUtils.isEmpty(url)) {
            // Uses the same tag as the adapter's prefetch requests, and a background colour
            // placeholder while the image loads.
            mImageLoader.load(url)
                    .placeholder(R.color.image_placeholder_background)
                    .tag("IMAGE_LOADING_TAG")
                    .into(mThumbView);
        }
    }

    public void reset() {
        // do nothing yet
    }

    public void setProgress(boolean animate) {
        //TODO: These should probably be moved to some static cache
        if (mProgressView != null) {
            return;
        }
        // INVISIBLE rather than GONE keeps the content's space so the cell does not change size
        // while the spinner is shown.
        mProductContainerView.setVisibility(INVISIBLE); // Required for the fade in animation

        mProgressView = new ImageView(getContext());
        mProgressView.setVisibility(INVISIBLE); // Required for the fade in animation

        mProgressView.setImageDrawable(mProgressAnimation);

        RelativeLayout.LayoutParams progressViewLayoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressViewLayoutParams.addRule(CENTER_IN_PARENT);
        // Centred in the root container, drawn over the hidden product content.
        mRootContainerView.addView(mProgressView, progressViewLayoutParams);

        // The adapter passes true only for the first footer bind after setFooterProgressVisible,
        // so the fade-in plays once.
        if (animate) {
            mProgressView.startAnimation(mShowProgressAnimation);
        }

        mProgressView.setVisibility(VISIBLE);
        // Started after the view becomes visible; setProduct stops it again when the cell is
        // rebound to a product.
        mProgressAnimation.start();
    }

    public void setInSearchResult(boolean isSearchResult) {
        // Read only by the click listener, which then tags the viewer launch with the search
        // virtual category.
        mIsInSearchResult = isSearchResult;
    }

    public void setNewArrivalsProductsToBeLoaded(boolean isNewPortlets) {
        mIsNewArrivalsProductsToBeLoaded = isNewPortlets;
    }
}
