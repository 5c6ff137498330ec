/*
 * Supplies the RecyclerView cells for a scrolling campaign product list. Each cell shows a product
 * image with a locked aspect ratio, a name, and a price that turns red when an old price differs.
 * It also shows up to four colour swatches, plus a plus sign when there are more. Clicking a cell
 * opens the product viewer with the whole list and that cell's position. Products are only ever
 * appended, and campaign ids set through the setters are read at bind time.
 */
package com.hm.cms.component.productlistscroll;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.store.productlisting.SwatchView;
import com.hm.features.store.products.Product;
import com.hm.features.store.view.ProductViewerArguments;
import com.hm.images.AspectLockedImageView;
import com.hm.images.ImageLoader;
import com.hm.navigation.Router;
import com.hm.utils.json.UrlUtil;

import java.util.ArrayList;
import java.util.List;

public class ProductlistScrollAdapter extends RecyclerView.Adapter<ProductlistScrollAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<Product> mProducts;
    /**
     * Parsed once from a string resource. parseFloat throws NumberFormatException if the resource
     * is not a number.
     */
    private float aspectRatio;
    /**
     * Matches the four swatch views that ViewHolder looks up.
     */
    private static final int NUMBER_OF_COLOR_SWATCHES = 4;
    private String mCampaignId;
    private String mProductCampaignId;

    public ProductlistScrollAdapter(Context context) {
        mContext = context;
        mProducts = new ArrayList<>();
        aspectRatio = Float.parseFloat(mContext.getResources().getString(R.string.product_image_aspect_ratio));
    }

    /**
     * Caches the views of one cell so a recycled cell is rebound without looking them up again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public AspectLockedImageView mProductImage;
        public TextView mProductName;
        public TextView mProductPrice;
        public ColorStateList mDefaultPriceColors;
        public View mProductView;
        public LinearLayout mSwatchContainer;
        public ArrayList<SwatchView> mSwatchViews = new ArrayList<>();
        public ImageView mPlusSign;
        public AspectLockedImageView aspectLockedImageView;

        public ViewHolder(View view) {
            super(view);
            mProductImage = view.findViewById(R.id.image_component_main_image);
            mProductPrice = view.findViewById(R.id.image_component_popup);
            // Captured before any bind changes the colour, so a recycled holder can return to the
            // layout's own colours.
            mDefaultPriceColors = mProductPrice.getTextColors();
            mProductImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mProductView = view;
            mProductName = view.findViewById(R.id.product_overlay_product_name);
            mSwatchContainer = view.findViewById(R.id.swatch_container);
            aspectLockedImageView = view.findViewById(R.id.carousel_item_imageview_thumb_overlay);
            // Exactly four swatch slots are collected, in the order they are filled.
            mSwatchViews.add((SwatchView) mSwatchContainer.findViewById(R.id.colorswatch_item1));
            mSwatchViews.add((SwatchView) mSwatchContainer.findViewById(R.id.colorswatch_item2));
            mSwatchViews.add((SwatchView) mSwatchContainer.findViewById(R.id.colorswatch_item3));
            mSwatchViews.add((SwatchView) mSwatchContainer.findViewById(R.id.colorswatch_item4));
            mPlusSign = mSwatchContainer.findViewById(R.id.plus_sign);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view to the parent itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_list_item_scroll, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The thumbnail choice below changes the Product object held in mProducts. The new
        // thumbnail URL therefore persists and is also passed on to the product viewer.
        Product product = mProducts.get(position);
        // A STILL_LIFE_FRONT secondary image always replaces the thumbnail. The primary image is
        // used only when no thumbnail is set at all.
        if (product.getSecondaryImageType() != null && product.getSecondaryImageType().equals("STILL_LIFE_FRONT")) {
            product.setThumbnailUrl(product.getSecondaryImageUrl());
        } else if (product.getThumbnailUrl() == null) {
            product.setThumbnailUrl(product.getPrimaryImageUrl());
        }
        final String imageUrl = new UrlUtil().createImageUrl(mContext, product.getThumbnailUrl());
        ImageLoader.getInstance(mContext)
                .load(imageUrl)
                .into(holder.mProductImage);
        // Height follows the width, scaled by the resource ratio.
        holder.mProductImage.lockAspectRatio(AspectLockedImageView.DimensionToChange.VERTICAL, aspectRatio);
        holder.mProductPrice.setText(product.getPrice());
        holder.mProductName.setText(product.getName());

        // Red text marks a reduced price. Otherwise the layout's original colour is restored, so a
        // recycled holder does not keep red text for a product that is not on sale.
        if (product.getOldPrice() != null && !product.getPrice().equals(product.getOldPrice())) {
            holder.mProductPrice.setTextColor(ContextCompat.getColor(mContext, R.color.text_red_normal));
        } else {
            holder.mProductPrice.setTextColor(holder.mDefaultPriceColors);
        }

        // Slots beyond the product's swatch count are cleared and hidden, so a recycled cell shows
        // no stale swatches. For example, a product with 2 swatches shows slots 1 and 2 and hides
        // slots 3 and 4.
        for (int i = 0; i < holder.mSwatchViews.size(); i++) {
            if (i < product.getColorSwatches().size()) {
                holder.mSwatchViews.get(i).setVisibility(View.VISIBLE);
                // Color.parseColor throws IllegalArgumentException when the colour code cannot be
                // parsed.
                holder.mSwatchViews.get(i).loadFabricImage(product.getColorSwatches().get(i).getFabricUrl(),
                        Color.parseColor(product.getColorSwatches().get(i).getColorCode()));
            } else {
                holder.mSwatchViews.get(i).setImageDrawable(null);
                holder.mSwatchViews.get(i).setVisibility(View.GONE);
            }
        }
        for (int i = 0; i < product.getColorSwatches().size(); i++) {
            if (i < holder.mSwatchViews.size()) {
                holder.mSwatchViews.get(i).setVisibility(View.VISIBLE);
                holder.mSwatchViews.get(i).loadFabricImage(product.getColorSwatches().get(i).getFabricUrl(),
                        Color.parseColor(product.getColorSwatches().get(i).getColorCode()));
            }
        }
        // The plus sign appears only when swatches were left out. Six swatches show four slots
        // plus the sign; exactly four show no sign.
        if (product.getColorSwatches().size() > NUMBER_OF_COLOR_SWATCHES) {
            holder.mPlusSign.setVisibility(View.VISIBLE);
        } else {
            holder.mPlusSign.setVisibility(View.GONE);
        }
        // Built during the bind, so it uses the list and the campaign ids as they are at this
        // moment.
        final Bundle pdpArgs = new ProductViewerArguments.Builder().withProducts(mProducts)
                .withIndex(position).withCampaignId(mCampaignId).withProductCampaignId(mProductCampaignId).build();


        // The listener is replaced on every bind, so a recycled cell always opens its current
        // product.
        holder.mProductView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Router.gotoPDP(mContext, pdpArgs);
            }
        });
    }


    @Override
    public int getItemCount() {
        return mProducts.size();
    }

    public void setCampaignId(String id) {
        mCampaignId = id;
    }

    public void setProductCampaignId(String productCampaignId) {
        mProductCampaignId = productCampaignId;
    }

    /**
     * This does not notify the adapter, so the caller must call notifyDataSetChanged or a similar
     * method afterwards.
     */
    public void addProducts(List<Product> products) {
        mProducts.addAll(products);
    }
}
