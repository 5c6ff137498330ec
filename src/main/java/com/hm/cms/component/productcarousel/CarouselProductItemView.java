/*
 * Shows one product as a tile: a thumbnail, a textual marker, a price, and up to four colour
 * swatches, with a plus sign when there are more. It also supplies promotion impression data for
 * tracking. onFinishInflate looks up the child views and locks both images to an aspect ratio read
 * from a string resource, so it must run before setProduct. setProduct refreshes the marker,
 * image, price and swatches, and the tracking getters read the current product, so they need
 * setProduct to have run first.
 */
package com.hm.cms.component.productcarousel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.cmscomponent.tealium.TrackableCtaModel;
import com.hm.features.store.productlisting.SwatchView;
import com.hm.features.store.products.ColorSwatch;
import com.hm.features.store.products.Product;
import com.hm.images.AspectLockedImageView;
import com.hm.images.ImageLoader;
import com.hm.metrics.telium.trackables.events.cms.PromotionImpAreaTrackable;
import com.hm.utils.DebugUtils;
import com.hm.widget.products.PriceInfoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CarouselProductItemView extends RelativeLayout implements PromotionImpAreaTrackable, TrackableCtaModel {

    /**
     * Matches the four swatch views looked up in onFinishInflate. Longer colour lists show the
     * plus sign instead of more swatches.
     */
    private static final int NBR_COLOR_SWATCHES = 4;
    private SwatchView[] mSwatchViews = new SwatchView[NBR_COLOR_SWATCHES];

    protected AspectLockedImageView mThumbView;
    protected ImageLoader mImageLoader;
    public PriceInfoView mPriceInfoView;
    private TextView mTextualMarkerView;
    private View mSwatchPlusSign;
    private int mPriceColour;
    private int mSalePriceColour;

    protected Product mProduct;
    private String mPromotionName;
    private String mPromotionId;

    public CarouselProductItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources resources = context.getResources();
        mPriceColour = resources.getColor(R.color.text_dark_normal);
        mSalePriceColour = resources.getColor(R.color.text_red_normal);
        mImageLoader = ImageLoader.getInstance(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mThumbView = (AspectLockedImageView) findViewById(R.id.carousel_item_cancellableimageview_thumb);

        mPriceInfoView = (PriceInfoView) findViewById(R.id.price_info_layout);
        mPriceInfoView.setViewGravity(Gravity.CENTER);

        mTextualMarkerView = (TextView) findViewById(R.id.carousel_item_textual_marker);

        mSwatchViews[0] = (SwatchView) findViewById(R.id.product_listing_item_swatch1);
        mSwatchViews[1] = (SwatchView) findViewById(R.id.product_listing_item_swatch2);
        mSwatchViews[2] = (SwatchView) findViewById(R.id.product_listing_item_swatch3);
        mSwatchViews[3] = (SwatchView) findViewById(R.id.product_listing_item_swatch4);
        mSwatchPlusSign = findViewById(R.id.product_listing_item_plus);

        // The ratio is parsed from a string resource, so a non-numeric value throws
        // NumberFormatException during inflation. The thumbnail and its overlay are locked to the
        // same ratio.
        float aspectRatioBase = Float.parseFloat(getResources().getString(R.string.product_image_aspect_ratio));
        mThumbView.lockAspectRatio(AspectLockedImageView.DimensionToChange.VERTICAL, aspectRatioBase);

        AspectLockedImageView selectedImageView = (AspectLockedImageView) findViewById(R.id.carousel_item_imageview_thumb_overlay);
        selectedImageView.lockAspectRatio(AspectLockedImageView.DimensionToChange.VERTICAL, aspectRatioBase);
    }

    public void setProduct(Product product) {
        // The check uses reference equality: passing the same Product object again does nothing,
        // even if its fields have changed since.
        if (product == mProduct) {
            return;
        }
        mProduct = product;

        if (!TextUtils.isEmpty(product.getTextualMarker())) {
            mTextualMarkerView.setText(product.getTextualMarker());
            mTextualMarkerView.setVisibility(View.VISIBLE);
        } else {
            mTextualMarkerView.setVisibility(View.GONE);
        }

        loadImage();

        mPriceInfoView.setViewGravity(Gravity.CENTER);
        mPriceInfoView.set(product);

        // Clearing first means a product with fewer colours, or none, does not keep swatches left
        // over from the previous product.
        clearSwatches();
        setupSwatches(product.getColorSwatches());
    }

    private void clearSwatches(){
        for(int i=0; i< NBR_COLOR_SWATCHES; i++){
            if(mSwatchViews[i] != null)
                mSwatchViews[i].clear();
        }

        if(mSwatchPlusSign != null)
            mSwatchPlusSign.setVisibility(GONE);
    }

    /**
     * Fills the swatch slots in list order, up to four. A null colour code is skipped. A code that
     * Color.parseColor rejects is logged and its slot stays cleared, while later slots are still
     * filled. For example, six colours fill slots 0 to 3 and show the plus sign.
     */
    private void setupSwatches(ArrayList<ColorSwatch> swatchColors){
        // Swatch is not always used
        if (null == swatchColors) {
            return;
        }

        for(int i=0; i < swatchColors.size() && i < NBR_COLOR_SWATCHES; i++){
            String colorValue = swatchColors.get(i).getColorCode();
            if (null != colorValue && null != mSwatchViews[i]) {
                try {
                    int colorCode = Color.parseColor(colorValue);
                    mSwatchViews[i].loadFabricImage(swatchColors.get(i).getFabricUrl(), colorCode);
                    mSwatchViews[i].setVisibility(VISIBLE);
                } catch (IllegalArgumentException exception) {
                    DebugUtils.warn(String.format("Failed to parse the color code: %s", colorValue), exception);
                }
            }
        }

        // The size check counts every entry, including skipped or unparseable ones, so five
        // colours with one bad code still show the plus sign.
        if(swatchColors.size() > NBR_COLOR_SWATCHES)
            mSwatchPlusSign.setVisibility(VISIBLE);
    }

    private void loadImage() {
        String thumbnailUrl = mProduct.getThumbnailUrl();

        mImageLoader.load(thumbnailUrl)
                .placeholder(R.color.image_placeholder_background)
                .tag("IMAGE_LOADING_TAG")
                .into(mThumbView);
    }

    /**
     * The product code serves as both the target page id and the single promotion creative. Both
     * getters dereference mProduct.
     */
    @Override
    public String getTargetPageId() {
        return mProduct.getProductCode();
    }

    /**
     * No target page category is reported for an item.
     */
    @Override
    public String getTargetPageCategory() {
        return null;
    }

    @Override
    public List<String> getPromotionCreative() {
        return Collections.singletonList(mProduct.getProductCode());
    }

    @Override
    public String getPromotionName() {
        return mPromotionName;
    }

    public void setPromotionName (String promotionName){
        this.mPromotionName = promotionName;
    }

    @Override
    public String getPromotionId() {
        return mPromotionId;
    }

    public void setPromotionId(String promotionId) {
        this.mPromotionId = promotionId;
    }

    @Override
    public List<String> getImpNames() {
        return Collections.singletonList(mProduct.getName());
    }

    @Override
    public String getCountry() {
        return null;
    }

    /**
     * The item keeps no area-visibility state: it always reports untracked, and both set and reset
     * do nothing.
     */
    @Override
    public boolean isAreaVisibleTracked() {
        return false;
    }

    @Override
    public void setAreaVisibleTracked() {
        //Nothing to do
    }

    @Override
    public void resetTrackable() {
        //Nothing to do
    }
}
