/*
 * Shows recommended products in a RecyclerView, one row per RelatedProduct, using the shared
 * ArticlesViewHolder layout. The backing list only grows through addRelatedProducts and only
 * shrinks through clear. Each bind fills the row's price view and aspect-locked image. It also
 * prepares a product-viewer bundle that opens the detail page on tap, and reports the item's
 * eSales ticket for tracking. The virtual category given to the constructor is passed unchanged
 * into every viewer bundle.
 */
package com.hm.merch.recommended;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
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
import com.hm.merch.MerchArticle;
import com.hm.merch.related.RelatedProduct;
import com.hm.metrics.esales.EsalesTrackTokenUtil;
import com.hm.metrics.telium.components.VirtualCategory;
import com.hm.navigation.Router;
import com.hm.search.viewholder.ArticlesViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter class for Recommended Products.
 */
public class RecommendProductAdapter extends RecyclerView.Adapter<ArticlesViewHolder>
    {

        /**
         * Row positions index straight into this list, and getItemCount and isEmpty both read its
         * size.
         */
        private List<RelatedProduct> mRecommendedProducts = new ArrayList<RelatedProduct>();
        private VirtualCategory      mPraVirtualCategory;

        /**
         * Returns size of mRecommendedProducts list.
         */
        @Override
        public int getItemCount()
            {
                return mRecommendedProducts.size();
            }

        /**
         * Adds all the products to the products list.
         * 
         * @param relatedProducts
         */
        public void addRelatedProducts(List<RelatedProduct> relatedProducts)
            {
                // Appends rather than replaces, so passing the same products twice shows them
                // twice.
                mRecommendedProducts.addAll(relatedProducts);
            }

        /**
         * Constructor for RecommendProductAdapter.
         * 
         * @param virtualCategory virtual category passed on to the product viewer
         */
        public RecommendProductAdapter(VirtualCategory virtualCategory)
            {
                mPraVirtualCategory = virtualCategory;
            }

        /**
         * Inflates recommended product holder layout.
         */
        @Override
        public ArticlesViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
            {
                LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // attachToRoot is false because RecyclerView attaches item views itself; passing
                // the parent still lets its layout params apply.
                View layout = inflater.inflate(R.layout.recommended_product_holder, parent, false);

                return new ArticlesViewHolder(layout);
            }

        /**
         * Binds the recommended product holder items.
         */
        @Override
        public void onBindViewHolder(ArticlesViewHolder holder, final int pos)
            {
                holder.mPriceInfoView.setViewGravity(Gravity.CENTER);
                holder.mPriceInfoView.setMerchArticle(mRecommendedProducts.get(pos));
                // The ratio comes from a string resource and is parsed on every bind; a
                // non-numeric value would throw NumberFormatException here.
                String aspectratioStr = holder.itemView.getContext().getResources().getString(R.string.product_image_aspect_ratio);
                float productimageRatio = Float.parseFloat(aspectratioStr);
                // The ratio is locked with VERTICAL as the dimension to change, before the image
                // loads into the view.
                holder.mProductImage.lockAspectRatio(AspectLockedImageView.DimensionToChange.VERTICAL, productimageRatio);
                // Load the product image
                loadImage(mRecommendedProducts.get(pos).getImageUrl(), holder.mProductImage);

                // Every bind converts the whole list, so the viewer gets all recommended products
                // and not just the tapped one. For example, tapping the third of five rows sends
                // index 2 with a five-product list.
                ArrayList<Product> products = new ArrayList<>();
                for (MerchArticle merchArticle : mRecommendedProducts)
                {
                    products.add(merchArticle.convertToProduct());
                }
                // The bundle is built at bind time and captured by the listener, so a tap uses the
                // list as it stood when the row was last bound.
                final Bundle pdpArgs = new ProductViewerArguments.Builder()
                .withProduct(mRecommendedProducts.get(pos).convertToProduct())
                .withIndex(pos)
                .withVirtualPraCategory(mPraVirtualCategory)
                .withProducts(products)
                .build();

                // The listener is replaced on each bind, so a recycled holder never keeps the
                // bundle of the row it showed before.
                holder.mLinearLayoutContainer.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v) {
                        Router.gotoPDP(v.getContext(), pdpArgs);
                    }
                });
                // Runs on every bind, so a row scrolled back into view reports its ticket again.
                EsalesTrackTokenUtil.getInstance(holder.itemView.getContext()).trackTicketId(mRecommendedProducts.get(pos).getESalesTicket());
            }

        /**
         * Loads the recommended product Image.
         *
         * @param imageTag
         *            is the url of that image.
         * @param imageView
         *            is the view where image is to be shown.
         */
        private void loadImage(String imageTag, ImageView imageView)
            {
                ImageLoader.getInstance(imageView.getContext()).load(imageTag).into(imageView);
            }

        /**
         * Clears product Data.
         */
        public void clear()
            {
                mRecommendedProducts.clear();
            }

        /**
         * checks if there are no products present to display.
         */
        public boolean isEmpty()
            {
                return mRecommendedProducts.size() == 0;
            }
    }
