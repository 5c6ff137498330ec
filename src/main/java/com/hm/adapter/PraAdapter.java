/*
 * Shows a list of products in a RecyclerView whose layout, price display, swatches and click
 * tracking all depend on the category name of the VirtualCategory given at construction. setItems
 * replaces the list and refreshes everything. onCreateViewHolder reads the category name and picks
 * a search layout or an article layout, and onBindViewHolder fills the matching holder through
 * configureBasicViewHolder. A click opens the product detail page, reports any e-sales ticket, and
 * for some categories sends a Tealium page view and notifies a click listener.
 */
package com.hm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hm.R;
import com.hm.features.search.OnPreviewMatchingProductsClickListener;
import com.hm.features.store.products.Product;
import com.hm.features.store.view.ProductViewerArguments;
import com.hm.holder.ArticlesViewHolder;
import com.hm.holder.BasicPraViewHolder;
import com.hm.holder.TopMatchingProductHolder;
import com.hm.images.AspectLockedImageView;
import com.hm.images.ImageLoader;
import com.hm.metrics.esales.EsalesTrackTokenUtil;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.components.SearchTopProductsComponent;
import com.hm.metrics.telium.components.VirtualCategory;
import com.hm.metrics.telium.trackables.pageviews.SearchTopProductsPageView;
import com.hm.navigation.Router;
import com.hm.search.listener.TopSearchProductsClickListener;
import com.hm.utils.json.UrlUtil;

import java.util.ArrayList;
import java.util.List;

public class PraAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used only as the threshold for the plus sign; how many swatches are drawn is set by the
     * holder's swatch view count.
     */
    private static final int NUMBER_OF_COLOR_SWATCHES = 4;
    /**
     * Assigned only in onCreateViewHolder and read by binding and click handling, which relies on
     * a holder being created before any bind.
     */
    private String mCategoryName;
    private List<Product> mProducts;
    private TopSearchProductsClickListener mTopSearchProductsClickListener;
    private VirtualCategory mPraVirtualCategory;
    private OnPreviewMatchingProductsClickListener mOnPreviewMatchingProductsClickListener;

    public PraAdapter(VirtualCategory praVirtualCategory) {
        this.mProducts = new ArrayList();
        this.mPraVirtualCategory = praVirtualCategory;
    }

    public void setOnTopSearchProductsClickListener(TopSearchProductsClickListener clickListener) {
        this.mTopSearchProductsClickListener = clickListener;
    }

    public void setOnPreviewMatchingProductsClickListener(OnPreviewMatchingProductsClickListener clickListener) {
        this.mOnPreviewMatchingProductsClickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.mCategoryName = this.mPraVirtualCategory.getCategoryName();
        // The viewType argument is ignored, so one adapter produces a single holder type for its
        // whole category.
        if (this.mCategoryName.equalsIgnoreCase(VirtualCategory.SEARCH.name())) {
            return new TopMatchingProductHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_top_matching_products_item, parent, false));
        }
        return new ArticlesViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pra_item_view, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Product product = this.mProducts.get(position);
        // The cast below holds only because this test matches the one that chose the holder type
        // when it was created.
        if (this.mCategoryName.equalsIgnoreCase(VirtualCategory.SEARCH.name())) {
            TopMatchingProductHolder topMatchingProductHolder = (TopMatchingProductHolder) holder;
            topMatchingProductHolder.mProductName.setText(product.getName());
            topMatchingProductHolder.mProductCategory.setText(product.getCategoryPath());
            configureBasicViewHolder(topMatchingProductHolder, product, position);
            return;
        }
        ArticlesViewHolder articlesViewHolder = (ArticlesViewHolder) holder;
        toggleSwatchContainerVisibility(articlesViewHolder);
        configureBasicViewHolder(articlesViewHolder, product, position);
    }

    private void configureBasicViewHolder(BasicPraViewHolder holder, Product product, int position) {
        Context context = holder.itemView.getContext();
        // Overwrites the product's thumbnail URL before it is used to build the image request.
        setProductImageUrl(product);
        // The aspect ratio comes from a string resource; a value that is not a float makes
        // parseFloat throw NumberFormatException.
        float aspectRatio = Float.parseFloat(context.getResources().getString(R.string.product_image_aspect_ratio));
        ImageLoader imageLoader = ImageLoader.getInstance(context);
        holder.mProductImage.lockAspectRatio(AspectLockedImageView.DimensionToChange.VERTICAL, aspectRatio);
        imageLoader.load(new UrlUtil().createImageUrl(context, product.getThumbnailUrl())).into(holder.mProductImage);
        holder.mPriceInfoView.setViewGravity(Gravity.CENTER);
        if (this.mCategoryName.equalsIgnoreCase(VirtualCategory.SEARCH.name())) {
            // SEARCH items hide the old and multi prices with View.GONE; other categories get the
            // full price view.
            holder.mPriceInfoView.setProductAndOldPriceMultiPriceVisibility(product, View.GONE);
        } else {
            holder.mPriceInfoView.set(product);
        }
        // A null swatch list skips both the swatch loop and the plus-sign update.
        if (product.getColorSwatches() != null) {
            int i = 0;
            // Each holder swatch view either shows the matching swatch or is cleared and hidden.
            // For example, with 4 views and 2 swatches, views 0 and 1 show fabric and parsed
            // color, and views 2 and 3 go GONE. An unparseable color code makes Color.parseColor
            // throw.
            while (i < holder.mSwatchViews.size()) {
                if (i < product.getColorSwatches().size()) {
                    holder.mSwatchViews.get(i).setVisibility(View.VISIBLE);
                    holder.mSwatchViews.get(i).loadFabricImage(product.getColorSwatches().get(i).getFabricUrl(), Color.parseColor(product.getColorSwatches().get(i).getColorCode()));
                } else {
                    holder.mSwatchViews.get(i).setImageDrawable(null);
                    holder.mSwatchViews.get(i).setVisibility(View.GONE);
                }
                i++;
            }
            // Example: 5 swatches exceed 4, so the plus sign shows; exactly 4 hides it.
            if (product.getColorSwatches().size() > NUMBER_OF_COLOR_SWATCHES) {
                holder.mPlusSign.setVisibility(View.VISIBLE);
            } else {
                holder.mPlusSign.setVisibility(View.GONE);
            }
        }
        // Built at bind time, so navigation uses the bound position, while the tracking below
        // looks up getAdapterPosition at click time.
        Bundle bundle = new ProductViewerArguments.Builder().withProducts(this.mProducts).withVirtualPraCategory(this.mPraVirtualCategory).withIndex(position).build();
        holder.itemView.setOnClickListener(view -> {
            Router.gotoPDP(context, bundle);
            if (this.mProducts.get(holder.getAdapterPosition()).getESalesTicketId() != null) {
                EsalesTrackTokenUtil.getInstance(context).trackTicketId(this.mProducts.get(holder.getAdapterPosition()).getESalesTicketId());
            }
            // PRA14 and SEARCH call listeners that must have been set beforehand. PRA13, PRA12 and
            // PRA8 pass their type string as both search type and page id, with the enum name as
            // category. Any other category only navigates and reports the ticket.
            if (this.mCategoryName.equalsIgnoreCase(VirtualCategory.PRA14.name())) {
                tealiumCallBeforeGoingToPDP(context.getResources().getString(R.string.search_type), this.mProducts.get(holder.getAdapterPosition()).getProductCode(), context.getResources().getString(R.string.search_page_id), context.getResources().getString(R.string.search_page_category));
                this.mTopSearchProductsClickListener.onItemClick(this.mProducts.get(holder.getAdapterPosition()));
            } else if (this.mCategoryName.equalsIgnoreCase(VirtualCategory.SEARCH.name())) {
                tealiumCallBeforeGoingToPDP(context.getResources().getString(R.string.preview_search_type), this.mProducts.get(holder.getAdapterPosition()).getName(), context.getResources().getString(R.string.search_page_id), context.getResources().getString(R.string.search_page_category));
                this.mOnPreviewMatchingProductsClickListener.onItemClick(this.mProducts.get(holder.getAdapterPosition()));
            } else if (this.mCategoryName.equalsIgnoreCase(VirtualCategory.PRA13.name())) {
                tealiumCallBeforeGoingToPDP(context.getResources().getString(R.string.myhm_search_type), this.mProducts.get(holder.getAdapterPosition()).getProductCode(), context.getResources().getString(R.string.myhm_search_type), VirtualCategory.PRA13.name());
            } else if (this.mCategoryName.equalsIgnoreCase(VirtualCategory.PRA12.name())) {
                tealiumCallBeforeGoingToPDP(context.getResources().getString(R.string.order_history_search_type), this.mProducts.get(holder.getAdapterPosition()).getProductCode(), context.getResources().getString(R.string.order_history_search_type), VirtualCategory.PRA12.name());
            } else if (this.mCategoryName.equalsIgnoreCase(VirtualCategory.PRA8.name())) {
                tealiumCallBeforeGoingToPDP(context.getResources().getString(R.string.shopping_bag_search_type), this.mProducts.get(holder.getAdapterPosition()).getProductCode(), context.getResources().getString(R.string.shopping_bag_search_type), VirtualCategory.PRA8.name());
            }
        });
    }

    /**
     * Hides the swatch container for PRA8, PRA12 and PRA13 and shows it for every other category.
     */
    private void toggleSwatchContainerVisibility(ArticlesViewHolder holder) {
        if (this.mCategoryName.equalsIgnoreCase(VirtualCategory.PRA8.name())
                || this.mCategoryName.equalsIgnoreCase(VirtualCategory.PRA12.name())
                || this.mCategoryName.equalsIgnoreCase(VirtualCategory.PRA13.name())) {
            holder.mSwatchContainer.setVisibility(View.GONE);
        } else {
            holder.mSwatchContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The primary URL wins when non-empty; otherwise the secondary one is copied even if it is
     * empty or null.
     */
    private void setProductImageUrl(Product product) {
        if (!TextUtils.isEmpty(product.getPrimaryImageUrl())) {
            product.setThumbnailUrl(product.getPrimaryImageUrl());
        } else {
            product.setThumbnailUrl(product.getSecondaryImageUrl());
        }
    }

    /**
     * Copies into the adapter's own list, so later changes to the caller's list don't show; addAll
     * on a null argument throws.
     */
    public void setItems(List<Product> products) {
        this.mProducts.clear();
        this.mProducts.addAll(products);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.mProducts == null ? 0 : this.mProducts.size();
    }

    /**
     * Wraps the search type and term in a component, attaches it to a page view with the given
     * page id and category, and sends it through TealiumUtil.
     */
    private void tealiumCallBeforeGoingToPDP(String eventPageSearchType, String productSearchTerm, String pageId, String category) {
        SearchTopProductsComponent component = new SearchTopProductsComponent();
        component.setEventPageSearchType(eventPageSearchType);
        component.setProductSearchTerm(productSearchTerm);
        SearchTopProductsPageView pageView = new SearchTopProductsPageView();
        pageView.setSearchTopProductsComponent(component);
        pageView.setPageId(pageId);
        pageView.setPageCategory(category);
        TealiumUtil.trackPageView(pageView);
    }
}
