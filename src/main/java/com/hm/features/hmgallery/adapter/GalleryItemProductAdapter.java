/*
 * Shows a list of products in a RecyclerView. Each bound row picks a thumbnail, locks the image's
 * aspect ratio, and fills in the price and name. Tapping a row opens the product page with the
 * whole list and the tapped index. The type given to the constructor decides whether a tap also
 * sends UGC analytics and a virtual category. Products arrive through addProducts.
 */
package com.hm.features.hmgallery.adapter;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.store.products.Product;
import com.hm.features.store.view.ProductViewerArguments;
import com.hm.images.AspectLockedImageView;
import com.hm.images.ImageLoader;
import com.hm.metrics.esales.EsalesTrackTokenUtil;
import com.hm.metrics.telium.Tealium;
import com.hm.metrics.telium.components.VirtualCategory;
import com.hm.navigation.Router;
import com.hm.utils.json.UrlUtil;
import com.hm.widget.products.PriceInfoView;

import java.util.ArrayList;
import java.util.List;

/**
 * This class handles populating a list view with products and send products to pdp
 */
public class GalleryItemProductAdapter extends RecyclerView.Adapter<GalleryItemProductAdapter.GalleryProductViewHolder>
{
    private List<Product> mProductList = new ArrayList<>();
    /**
     * Compared case-insensitively with "Ugc" on each click.
     */
    private String mType;

    public GalleryItemProductAdapter(String type)
    {
        mType = type;
    }

    class GalleryProductViewHolder extends RecyclerView.ViewHolder
    {
        private AspectLockedImageView mProductImage;
        private PriceInfoView mPriceInfoView;
        private TextView mProductName;

        private GalleryProductViewHolder(View itemView)
        {
            super(itemView);

            mProductImage = (AspectLockedImageView) itemView.findViewById(R.id.gallery_item_product_image);
            mPriceInfoView = (PriceInfoView) itemView.findViewById(R.id.gallery_item_product_price_info);
            mProductName = (TextView) itemView.findViewById(R.id.gallery_item_product_name);
            // Set once per holder, so every later bind crops the same way.
            mProductImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    @Override
    public GalleryProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_product_list_item, parent, false);
        return new GalleryProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GalleryProductViewHolder holder, int position)
    {
        final Product product = mProductList.get(position);

        // Uses the secondary image only when its type is exactly "STILL_LIFE_FRONT" and its URL is
        // present; otherwise it uses the primary image. The choice is written into the Product
        // itself, which is the same object passed to the product page.
        if (product.getSecondaryImageType() != null && product.getSecondaryImageType().equals("STILL_LIFE_FRONT") && product.getSecondaryImageUrl() != null)
        {
            product.setThumbnailUrl(product.getSecondaryImageUrl());
        }
        else
        {
            product.setThumbnailUrl(product.getPrimaryImageUrl());
        }

        ImageLoader imageLoader = ImageLoader.getInstance(holder.itemView.getContext());
        // Read and parsed from a string resource on each bind; Float.parseFloat throws if the
        // resource is not numeric.
        float aspectRatioHeight = Float.parseFloat(holder.itemView.getContext().getResources().getString(R.string.product_image_aspect_ratio));
        holder.mProductImage.lockAspectRatio(AspectLockedImageView.DimensionToChange.VERTICAL, aspectRatioHeight);
        imageLoader.load(new UrlUtil().createImageUrl(holder.itemView.getContext(), product.getThumbnailUrl())).into(holder.mProductImage);

        holder.mPriceInfoView.setViewGravity(Gravity.CENTER);
        holder.mPriceInfoView.set(product);

        holder.mProductName.setText(product.getName());

        // The index is fixed at bind time, while the click handler reads the product through
        // getAdapterPosition when the tap happens.
        final Bundle pdpArgs = new ProductViewerArguments.Builder()
                .withProducts(mProductList)
                .withIndex(position)
                .build();

        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                /* Add virtual category or esales tracking if applicable */
                if (mType.equalsIgnoreCase("Ugc"))
                {
                    // Positions sent to tracking are 1-based: adapter position 0 is sent as 1.
                    trackEvent(mProductList.get(holder.getAdapterPosition()), holder.getAdapterPosition() + 1);
                    pdpArgs.putSerializable("virtual_category", VirtualCategory.UGC);
                }

                // eSales tracking runs for any type whenever the tapped product has a ticket id.
                if (mProductList.get(holder.getAdapterPosition()).getESalesTicketId() != null)
                {
                    EsalesTrackTokenUtil.getInstance(holder.itemView.getContext()).trackTicketId(mProductList.get(holder.getAdapterPosition()).getESalesTicketId());
                }
                Router.gotoPDP(holder.itemView.getContext(), pdpArgs);
            }
        });
    }

    /**
     * Each parameter is sent as a one-element list, with the list name fixed to "UGC" and the
     * position as text.
     */
    private void trackEvent(Product product, int position)
    {
        List<String> list_name = new ArrayList<>();
        List<String> list_product_name = new ArrayList<>();
        List<String> list_product_id = new ArrayList<>();
        List<String> list_product_position = new ArrayList<>();

        list_name.add("UGC");
        list_product_name.add(product.getName());
        list_product_id.add(product.getProductCode());
        list_product_position.add(Integer.toString(position));

        Tealium.Event.UGC_OVERLAY_PRODUCT_CLICK.withParam("event_type", "product_click")
                .withParam("product_id", list_product_id)
                .withParam("product_list_name", list_name)
                .withParam("product_name", list_product_name)
                .withParam("product_position", list_product_position)
                .track();
    }

    @Override
    public int getItemCount()
    {
        return mProductList.size();
    }

    /**
     * Add products list to product view
     *
     * @param list the item to add
     */
    public void addProducts(List<Product> list)
    {
        // Keeps the caller's list itself rather than a copy, so later changes the caller makes to
        // that list are seen here. The whole new list is reported as inserted starting at 0.
        mProductList = list;
        notifyItemRangeInserted(0, mProductList.size());
    }
}
