/*
 * Supplies the overlay grid with product cells. Each bind picks a thumbnail, loads it at a fixed
 * aspect ratio, fills price and badges, sets up the favorite button and makes the cell open
 * product details. The adapter owns its own list, and setProducts replaces its contents and
 * redraws everything. A ViewHolder keeps the item binding and the price view and sets the
 * promotion and visual-marker badges, choosing badge text size from text length.
 */
package com.hm.features.myfeed;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hm.R;
import com.hm.databinding.MyStyleOverlayItemBinding;
import com.hm.features.favorites.FavoritesHelper;
import com.hm.features.store.products.Product;
import com.hm.features.store.view.ProductViewerArguments;
import com.hm.images.AspectLockedImageView;
import com.hm.images.ImageLoader;
import com.hm.navigation.Router;
import com.hm.utils.json.UrlUtil;
import com.hm.widget.products.PriceInfoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for my-style stylewith fragment (list of products).
 */

public class MyStyleOverlayAdapter extends RecyclerView.Adapter<MyStyleOverlayAdapter.ViewHolder> {

    private Activity mContext;
    /**
     * Created once and never replaced; setProducts copies into it, so later changes to the
     * caller's list are not seen.
     */
    private List<Product> mProducts = new ArrayList<>();
    private float mAspectRatio;

    public MyStyleOverlayAdapter(final Activity activity) {
        mContext = activity;
        // The resource string must hold a decimal number, or parseFloat throws and the adapter
        // cannot be built.
        mAspectRatio = Float.parseFloat(mContext.getResources().getString(R.string.product_image_aspect_ratio));
    }

    @Override
    public MyStyleOverlayAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        MyStyleOverlayItemBinding binding = MyStyleOverlayItemBinding
                .inflate(LayoutInflater.from(parent.getContext()), parent, false);

        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(final MyStyleOverlayAdapter.ViewHolder holder, final int position) {
        final MyStyleOverlayItemBinding mystyleOverlayItemBinding = holder.getBinding();
        Product stylewithArticle = mProducts.get(position);

        if (stylewithArticle != null) {
            // The type match ignores case: "still_life_front" picks the secondary image URL, while
            // a null, empty or other type falls back to the primary one. The choice is written
            // onto the Product itself, so anything else holding the same object sees the new
            // thumbnail.
            if (!TextUtils.isEmpty(stylewithArticle.getSecondaryImageType())
                    && stylewithArticle.getSecondaryImageType().equalsIgnoreCase("STILL_LIFE_FRONT")) {
                stylewithArticle.setThumbnailUrl(stylewithArticle.getSecondaryImageUrl());
            } else {
                stylewithArticle.setThumbnailUrl(stylewithArticle.getPrimaryImageUrl());
            }
        }

        ImageLoader.getInstance(mContext).load(new UrlUtil().createImageUrl(mContext, stylewithArticle.getThumbnailUrl())).into(mystyleOverlayItemBinding.imageComponentMainImage);
        // Locks the vertical dimension, so each cell's image height follows its width through the
        // ratio read in the constructor.
        mystyleOverlayItemBinding.imageComponentMainImage.lockAspectRatio(AspectLockedImageView.DimensionToChange.VERTICAL, mAspectRatio);
        holder.mPriceInfoView.setProductAndOldPriceMultiPriceVisibility(stylewithArticle, View.GONE);

        // Passes a copy of the whole list plus the tapped position, so the product viewer can page
        // through every product starting at this one; a later setProducts does not change the
        // copied list.
        Bundle productViewerArguments = new ProductViewerArguments.Builder().withProducts(new ArrayList<>(mProducts)).withIndex(position).build();
        productViewerArguments.putString("extra_web_shop_origin", "ST");
        mystyleOverlayItemBinding.getRoot().setOnClickListener(view -> Router.gotoPDP(mContext, productViewerArguments));

        holder.setupFavoritesButton(mContext, stylewithArticle);
        holder.setPromotionMarker(stylewithArticle);
        holder.setVisualMarker(stylewithArticle);
    }

    @Override
    public int getItemCount() {
        return mProducts.size();
    }

    /**
     * Clears before copying, so the grid shows exactly the new items; a null argument makes addAll
     * throw.
     */
    public void setProducts(List<Product> products) {
        mProducts.clear();
        mProducts.addAll(products);
        notifyDataSetChanged();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        private MyStyleOverlayItemBinding mOverlayItemBinding;
        private PriceInfoView mPriceInfoView;
        /**
         * Badge size by promotion text length: up to 4 characters uses 10dip, 5 or 6 uses 8dip, 7
         * or more uses 6dip. For example "SALE" (4) gets 10dip and "NEW IN!" (7) gets 6dip.
         */
        private final int MAX_LENGTH_FOR_LARGE_BADGE_TEXT = 4;
        private final int MAX_LENGTH_FOR_MEDIUM_BADGE_TEXT = 6;
        private final int BADGE_FONT_SIZE_S = 6;
        private final int BADGE_FONT_SIZE_M = 8;
        private final int BADGE_FONT_SIZE_L = 10;

        public ViewHolder(MyStyleOverlayItemBinding mystyleOverlayItemBinding) {
            super(mystyleOverlayItemBinding.getRoot());

            mystyleOverlayItemBinding.imageComponentMainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            mOverlayItemBinding = mystyleOverlayItemBinding;
            // The price layout in the item binding must be a PriceInfoView for this cast to
            // succeed.
            mPriceInfoView = (PriceInfoView) mOverlayItemBinding.priceInfoLayout;
        }

        public MyStyleOverlayItemBinding getBinding() {
            return mOverlayItemBinding;
        }

        private void setupFavoritesButton(final Activity activity, final Product product) {
            new FavoritesHelper(mOverlayItemBinding.mystyleOverlayFavoriteButton, mOverlayItemBinding.mystyleOverlayFavoriteProgress, activity)
                    .setupFavoriteButton(product, true);
        }

        private void setPromotionMarker(Product product) {
            String promotionMarkerText = product.getPromotionMarkerText();
            // The badge shows if the product is on promotion or has marker text. With text it uses
            // the sale background and uppercased text; with no text it uses the exclamation
            // background and clears the text. Each branch sets visibility, because recycled cells
            // keep their last state.
            boolean isOnPromotion = product.isOnPromotion() || !TextUtils.isEmpty(promotionMarkerText);

            if (isOnPromotion) {
                mOverlayItemBinding.mystyleOverlayItemTextviewSale.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(promotionMarkerText)) {
                    mOverlayItemBinding.mystyleOverlayItemTextviewSale.setBackgroundResource(R.drawable.shop_item_listing_badge_sale);
                    mOverlayItemBinding.mystyleOverlayItemTextviewSale.setText(promotionMarkerText.toUpperCase(Locale.getDefault()));

                    if (promotionMarkerText.length() <= MAX_LENGTH_FOR_LARGE_BADGE_TEXT) {
                        mOverlayItemBinding.mystyleOverlayItemTextviewSale.setTextSize(TypedValue.COMPLEX_UNIT_DIP, BADGE_FONT_SIZE_L);
                    } else if (promotionMarkerText.length() <= MAX_LENGTH_FOR_MEDIUM_BADGE_TEXT) {
                        mOverlayItemBinding.mystyleOverlayItemTextviewSale.setTextSize(TypedValue.COMPLEX_UNIT_DIP, BADGE_FONT_SIZE_M);
                    } else {
                        mOverlayItemBinding.mystyleOverlayItemTextviewSale.setTextSize(TypedValue.COMPLEX_UNIT_DIP, BADGE_FONT_SIZE_S);
                    }
                } else {
                    mOverlayItemBinding.mystyleOverlayItemTextviewSale.setBackgroundResource(R.drawable.shop_item_listing_badge_sale_exclamation);
                    mOverlayItemBinding.mystyleOverlayItemTextviewSale.setText("");
                }
            } else {
                mOverlayItemBinding.mystyleOverlayItemTextviewSale.setVisibility(View.GONE);
            }
        }

        private void setVisualMarker(Product product) {
            String visualMarkerText = product.getVisualMarkerText();
            // Hidden whenever the product is on promotion, even if it has marker text.
            boolean hasVisualMarker = !product.isOnPromotion() && !TextUtils.isEmpty(visualMarkerText);

            if (hasVisualMarker) {
                mOverlayItemBinding.mystyleOverlayItemVisualMarkerText.setText(product.getVisualMarkerText());

                // Black is the fallback: a null color keeps it, and a string parseColor rejects
                // throws IllegalArgumentException, which is caught so black stays. "#FF0000" would
                // give red.
                int color = Color.BLACK;
                if (product.getVisualMarkerBgColor() != null) {
                    try {
                        color = Color.parseColor(product.getVisualMarkerBgColor());
                    } catch (IllegalArgumentException e) {
                        /* NOP */
                    }
                }
                mOverlayItemBinding.mystyleOverlayItemVisualMarkerText.setBackgroundColor(color);
                mOverlayItemBinding.mystyleOverlayItemVisualMarkerText.setVisibility(View.VISIBLE);
            } else {
                mOverlayItemBinding.mystyleOverlayItemVisualMarkerText.setVisibility(View.GONE);
            }
        }
    }
}
