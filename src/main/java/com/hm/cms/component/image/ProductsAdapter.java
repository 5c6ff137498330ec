/*
 * Binds a list of products to grid cells, each showing an aspect-locked thumbnail and a price, and
 * opens the product page for a tapped cell. The adapter keeps the list it was given;
 * clearProductList and addAllProductsToList change that list in place, so the caller must notify
 * the adapter afterwards. The thumbnail aspect ratio comes from a string resource that the
 * constructor parses once.
 */
package com.hm.cms.component.image;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hm.R;
import com.hm.features.store.products.Product;
import com.hm.features.store.view.ProductViewerArguments;
import com.hm.images.AspectLockedImageView;
import com.hm.images.ImageLoader;
import com.hm.navigation.Router;
import com.hm.utils.json.UrlUtil;
import com.hm.widget.products.PriceInfoView;

import java.util.ArrayList;
import java.util.List;

public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.ViewHolder> {

    /**
     * Looks up the cell's image, price view and root once per created cell, and sets the image to
     * centre-crop.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public AspectLockedImageView mProductImage;

        public PriceInfoView mPriceInfoView;

        public View mProductView;

        public ViewHolder(View v) {
            super(v);
            mProductImage = (AspectLockedImageView) v.findViewById(R.id.image_component_main_image);
            mProductImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mPriceInfoView = (PriceInfoView) v.findViewById(R.id.price_info_layout);
            mProductView = v;
        }
    }

    private float mAspectRatio;
    private Context mContext;
    private List<Product> mProducts;
    private String mProductCampaignId;

    public ProductsAdapter(Context context, List<Product> products) {
        mContext = context;
        mProducts = products;
        // The resource must parse as a float; otherwise Float.parseFloat throws
        // NumberFormatException and the adapter is never built.
        mAspectRatio = Float.parseFloat(context.getResources().getString(R.string.product_image_aspect_ratio));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_view,null);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Product product = mProducts.get(position);

        //Settings the thumbnail url, secondary image type pay a role here.
        if(product != null) {
            // The secondary image is used only when its type equals "STILL_LIFE_FRONT", ignoring
            // case. For example, "still_life_front" picks the secondary URL, while an empty or any
            // other type picks the primary URL. The chosen URL is written onto the product object
            // itself.
            if (!TextUtils.isEmpty(product.getSecondaryImageType())
                    && product.getSecondaryImageType().equalsIgnoreCase("STILL_LIFE_FRONT")) {
                product.setThumbnailUrl(product.getSecondaryImageUrl());
            } else {
                product.setThumbnailUrl(product.getPrimaryImageUrl());
            }
        }

        // The image and price are shown only when there is a product; otherwise the recycled
        // image is cleared and the price hidden.
        if (product != null) {
            ImageLoader.getInstance(mContext).load(new UrlUtil().createImageUrl(mContext, product.getThumbnailUrl())).into(holder.mProductImage);
        } else {
            ImageLoader.getInstance(mContext).cancelRequest(holder.mProductImage);
            holder.mProductImage.setImageDrawable(null);
        }
        // The aspect lock and the price gravity are reapplied on every bind because holders are
        // recycled across positions.
        holder.mProductImage.lockAspectRatio(AspectLockedImageView.DimensionToChange.VERTICAL, mAspectRatio);
        holder.mPriceInfoView.setViewGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // INVISIBLE rather than GONE keeps the price view's space in the cell when there is no
        // product.
        holder.mPriceInfoView.setVisibility(product != null ? View.VISIBLE : View.INVISIBLE);
        if (product != null) {
            holder.mPriceInfoView.setProductAndOldPriceMultiPriceVisibility(product, View.GONE);
        }

        // Built at bind time from a copy of the whole list, this cell's index and the current
        // campaign id. A tap therefore opens the product page on the list as it stood when the
        // cell was bound, positioned at this cell.
        final Bundle pdpBundle = new ProductViewerArguments.Builder()
                .withProductCampaignId(mProductCampaignId)
                .withProducts(new ArrayList<>(mProducts))
                .withIndex(position)
                .build();
        holder.mProductView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.gotoPDP(mContext, pdpBundle);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Counts every entry, null products included; the list must be non-null.
        return mProducts.size();
    }

    public void setProductCampaignId(String productCampaignId) {
        mProductCampaignId = productCampaignId;
    }

    public void addAllProductsToList(List<Product> products){
        // The given list must be non-null, because List.addAll is called on it.
        this.mProducts.addAll(products);
    }

    public void clearProductList(){
        this.mProducts.clear();
    }
}
