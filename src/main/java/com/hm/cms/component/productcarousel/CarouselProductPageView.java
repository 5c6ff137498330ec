/*
 * Lays out a fixed number of product tiles side by side, with equal widths and dividers, and binds
 * them to one slide's products. The tiles are created once in the constructor. setSlideViewModel
 * fills the first tiles with products, wires each one to open the product viewer and record
 * clicks, and hides the rest. Passing the same slide model object again does nothing.
 */
package com.hm.cms.component.productcarousel;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.hm.R;
import com.hm.features.store.products.Product;
import com.hm.metrics.telium.CmsTealiumUtil;
import com.hm.navigation.Router;

import java.util.ArrayList;
import java.util.List;

/**
 * A view that contains several product list items placed in a horizontal linear layout.
 * The amount of items is set on construction; items without a product are hidden.
 */
public class CarouselProductPageView extends LinearLayout {

    /**
     * Holds the tiles in left-to-right order; tile i shows product i of the slide.
     */
    List<CarouselProductItemView> mProductListingItemList = new ArrayList<>();
    private final int mColumnCount;

    private ProductCarouselSlideViewModel mSlideViewModel;

    public CarouselProductPageView(Context context, int columnCount) {
        super(context);

        setDividerDrawable(getResources().getDrawable(R.drawable.product_listing_divider));
        setShowDividers(SHOW_DIVIDER_BEGINNING | SHOW_DIVIDER_MIDDLE | SHOW_DIVIDER_END);
        mColumnCount = columnCount;

        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < mColumnCount; ++i) {
            // Inflating with this as the parent but without attaching yields
            // LinearLayout.LayoutParams, which the cast below relies on.
            CarouselProductItemView productListingItem = (CarouselProductItemView) inflater.inflate(R.layout.carousel_product_item, this, false);
            mProductListingItemList.add(productListingItem);

            // Width 0 with weight 1 splits the row equally; for example, with three columns each
            // tile takes a third of the width.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) productListingItem.getLayoutParams();
            lp.width = 0;
            lp.weight = 1;

            addView(productListingItem);
        }
    }

    public ProductCarouselSlideViewModel getSlideViewModel() {
        return mSlideViewModel;
    }

    public void setSlideViewModel(ProductCarouselSlideViewModel slideViewModel) {
        if (mSlideViewModel == slideViewModel) {
            return;
        }
        mSlideViewModel = slideViewModel;

        final List<Product> products = mSlideViewModel.getProducts();
        // The products list must not be longer than the column count, or get(i) on the tile list
        // throws IndexOutOfBoundsException.
        for (int i = 0; i < products.size(); ++i) {
            final Product product = products.get(i);
            final CarouselProductItemView productListingItem = mProductListingItemList.get(i);

            productListingItem.setPromotionId(mSlideViewModel.getPromotionId());
            productListingItem.setPromotionName(mSlideViewModel.getPromotionName());
            productListingItem.setProduct(product);
            // The click first navigates to the viewer link, passing the product as a parcelable
            // extra and the origin as PD. It then records both a product click and a promotion
            // click for this tile.
            productListingItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("com.hm.features.store.view.productvieweractivity.extra_single_product", product);
                    bundle.putString("extra_web_shop_origin", "PD");

                    Router.gotoLink(getContext().getString(R.string.router_link_viewer), bundle, getContext());

                    CmsTealiumUtil.trackProductClick(product);
                    CmsTealiumUtil.trackPromotionClick(productListingItem);
                }
            });
            productListingItem.setVisibility(VISIBLE);
        }

        // Leftover tiles are made INVISIBLE rather than GONE, so they keep their weighted width
        // and the visible tiles do not stretch. For example, two products in four columns leave
        // two empty slots. Clearing the listener stops those slots from opening a product from an
        // earlier slide.
        for (int i = products.size(); i < mProductListingItemList.size(); ++i) {
            final CarouselProductItemView productListingItem = mProductListingItemList.get(i);
            productListingItem.setVisibility(INVISIBLE);
            productListingItem.setOnClickListener(null);
        }
    }
}
