/*
 * Shows one style item's images as swipeable pages, drawing one image per page and overlaying the
 * main article's sale badge and visual marker on each. getCount and instantiateItem share one
 * position mapping: the main article's non-null primary and secondary images come first, then the
 * additional images in list order. Each page gets its own inflated binding. instantiateItem stores
 * that page's badge views and the arrow drawable in fields before the marker setters run, and the
 * setters read those fields. The handlers object bound to each page opens the product detail
 * screen for the item.
 */
package com.hm.features.myfeed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hm.R;
import com.hm.databinding.MyStyleArticleImageSliderItemBinding;
import com.hm.features.store.view.ProductViewerArguments;
import com.hm.images.ImageLoader;
import com.hm.navigation.Router;
import com.hm.utils.ImageUtil;
import com.hm.utils.json.UrlUtil;

import java.util.Locale;

/**
 * Pages a single style item's images; the item model is fixed at construction and is the only data
 * source.
 */
public class MyStyleArticlePagerAdapter extends PagerAdapter {
    private final MyStyleItemModel mMystyleItem;
    private final int MAX_LENGTH_FOR_LARGE_BADGE_TEXT = 4;
    private final int MAX_LENGTH_FOR_MEDIUM_BADGE_TEXT = 6;

    private final int BADGE_FONT_SIZE_S = 12;
    private final int BADGE_FONT_SIZE_M = 14;
    private final int BADGE_FONT_SIZE_L = 17;

    /**
     * Reloaded on each instantiateItem and tinted only for the "A++" visual marker.
     */
    private Drawable mEnergyBackground;
    /**
     * Point at the most recently inflated page's views so the marker setters know which page to
     * style.
     */
    private TextView mSaleView;
    private TextView mVisualMarkerView;


    public MyStyleArticlePagerAdapter(MyStyleItemModel item) {
        mMystyleItem = item;
    }

    @Override
    public int getCount() {
        // Counts non-null main image URLs plus all additional images. For example, a primary and
        // secondary URL with three additional images gives 5 pages.
        int imageCount = 0;
        if (mMystyleItem.getMainArticle().getPrimaryImageUrl() != null) {
            imageCount = 1;
        }
        if(mMystyleItem.getMainArticle().getSecondaryImageUrl() != null) {
            imageCount = imageCount + 1;
        }
        if (mMystyleItem.getAdditionalImages() != null) {
            imageCount = imageCount + mMystyleItem.getAdditionalImages().size();
        }
        return imageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MyStyleArticleImageSliderItemBinding binding = MyStyleArticleImageSliderItemBinding.inflate(LayoutInflater.from(container.getContext()), container, false);
        binding.setMystyleItem(mMystyleItem);
        // These fields must be assigned before setPromotionMarker and setVisualMarker run, because
        // both write to whatever views the fields currently hold.
        mSaleView = binding.mystyleItemTextviewSale;
        mVisualMarkerView = binding.mystyleItemVisualProductMarkerText;
        mEnergyBackground = container.getContext().getResources().getDrawable(R.drawable.arrow_shape);
        setPromotionMarker();
        setVisualMarker();
        binding.setHandlers(new MyStyleArticlePagerAdapterHandlers(container.getContext()));

        String imageUrl;
        String primaryUrl = mMystyleItem.getMainArticle().getPrimaryImageUrl();
        String secondaryUrl = mMystyleItem.getMainArticle().getSecondaryImageUrl();
        int mainImageCount = (primaryUrl != null ? 1 : 0) + (secondaryUrl != null ? 1 : 0);
        // With no primary URL, position 0 falls through to the next branch and shows the secondary
        // image, because mainImageCount is then 1.
        if (position == 0 && primaryUrl != null){
            imageUrl = primaryUrl;
        } else if (position < mainImageCount) {
            imageUrl = secondaryUrl;
        } else {
            // The first pages take the main article's non-null primary and secondary images, so
            // additional images start right after them. For example, with both main images
            // present, position 4 reads additional image 2. This mapping matches getCount.
            imageUrl = mMystyleItem.getAdditionalImages().get(position - mainImageCount).getUrl();
        }

        // The raw URL is turned into a full image URL before loading, and the page view is added
        // to the container itself, as PagerAdapter requires.
        ImageLoader.getInstance(container.getContext()).load(new UrlUtil().createImageUrl(container.getContext(), imageUrl)).into(binding.myStyleArticleSliderImage);
        container.addView(binding.getRoot());
        return binding.getRoot();
    }

    /**
     * Shows the badge when the article is on promotion or has marker text. Marker text is
     * uppercased on the sale background. A promotion without text shows the exclamation background
     * with empty text. In all other cases the badge is hidden.
     */
    private void setPromotionMarker() {
        String promotionMarker = mMystyleItem.getMainArticle().getPromotionMarkerText();
        boolean isOnSale = false;
        if (mMystyleItem.getMainArticle() != null) {
            isOnSale = mMystyleItem.getMainArticle().isOnPromotion() || !TextUtils.isEmpty(promotionMarker);
        }

        if (isOnSale) {
            mSaleView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(promotionMarker)) {
                mSaleView.setBackgroundResource(R.drawable.shop_item_listing_badge_sale);
                String promotionText = promotionMarker.toUpperCase(Locale.getDefault());
                mSaleView.setText(promotionText);

                // The size comes from the length of the original text. "SALE" (4 chars) gets
                // 17dip, a 6-char text gets 14dip and a 7-char text gets 12dip.
                if (promotionMarker.length() <= MAX_LENGTH_FOR_LARGE_BADGE_TEXT) {
                    mSaleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, BADGE_FONT_SIZE_L);
                } else if (promotionMarker.length() <= MAX_LENGTH_FOR_MEDIUM_BADGE_TEXT) {
                    mSaleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, BADGE_FONT_SIZE_M);
                } else {
                    mSaleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, BADGE_FONT_SIZE_S);
                }
            } else {
                mSaleView.setBackgroundResource(R.drawable.shop_item_listing_badge_sale_exclamation);
                mSaleView.setText("");
            }
        } else {
            mSaleView.setVisibility(View.GONE);
        }
    }


    /**
     * Hidden when the article is on promotion or has no marker text, so a page never shows both
     * this marker and a promotion badge.
     */
    private void setVisualMarker() {
        // If we're on sale, don't show the marker
        if (mMystyleItem.getMainArticle().isOnPromotion() || TextUtils.isEmpty(mMystyleItem.getMainArticle().getVisualMarkerText())) {
            mVisualMarkerView.setVisibility(View.GONE);
        } else {
            int visualMarkerColor;

            if (mMystyleItem.getMainArticle().getVisualMarkerBgColor() != null) {
                try {
                    visualMarkerColor = Color.parseColor(mMystyleItem.getMainArticle().getVisualMarkerBgColor());
                } catch (IllegalArgumentException e) {
                    // if we get an invalid color (which could happen if we get bad data) let's use black.
                    visualMarkerColor = Color.BLACK;
                }
            } else {
                visualMarkerColor = Color.BLACK;
            }

            // Special handling for energy labels
            if (mMystyleItem.getMainArticle().getVisualMarkerText().equalsIgnoreCase("A++")) {
                mVisualMarkerView.setBackground(ImageUtil.tintDrawable(mEnergyBackground, visualMarkerColor));
            } else {
                mVisualMarkerView.setBackgroundColor(visualMarkerColor);
            }

            mVisualMarkerView.setVisibility(View.VISIBLE);
            mVisualMarkerView.setText(mMystyleItem.getMainArticle().getVisualMarkerText());
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the root view returned by instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page's root view as its
        // key.
        return view == object;
    }

    /**
     * Data-binding handlers for a page; they hold the context used to start navigation.
     */
    public class MyStyleArticlePagerAdapterHandlers {

        Context mActivity;

        MyStyleArticlePagerAdapterHandlers(Context activity){
            mActivity = activity;
        }

        public void openPDP(MyStyleItemModel myStyleItemModel) {
            // Opens the product detail page for the main article, marked as not coming from search
            // and with a fixed shop-origin extra.
            Bundle args = new ProductViewerArguments.Builder().withOriginSearch(false)
                    .withProduct(myStyleItemModel.getMainArticle())
                    .build();
            args.putString("extra_web_shop_origin","ST");
            Router.gotoPDP(mActivity, args);
        }
    }

}
