/*
 * Assembles the extras Bundle for opening the product viewer through a fluent Builder. build
 * copies the builder's values into a one-shot instance, which normalises them and writes them
 * under fixed keys. A non-empty product list is sent with a start position; otherwise a single
 * product is sent. Campaign id and search origin adjust the origin and category values written.
 */
package com.hm.features.store.view;

import android.os.Bundle;
import android.text.TextUtils;

import com.hm.features.store.products.Product;
import com.hm.metrics.telium.components.VirtualCategory;

import java.util.ArrayList;
import java.util.List;

public class ProductViewerArguments {
    private Product mProduct;
    private ArrayList<Product> mProducts;
    private int mIndex;
    private String mCampaignLinkSource;
    private String mArticleImageType;
    private String mCampaignId;
    private String mWebShopOrigin;
    private String mProductCampaignId;
    private boolean mOriginSearch;
    private VirtualCategory mVirtualPRACategory;

    /**
     * The product list is copied, so later changes to the caller's list do not reach the bundle; a
     * null list becomes an empty one, which getBundle treats as the single-product case.
     */
    private ProductViewerArguments(final Builder builder) {
        if (builder.products == null) {
            mProducts = new ArrayList<>();
        } else {
            mProducts = new ArrayList<>(builder.products);
        }
        mIndex = builder.index;
        mProduct = builder.product;
        mCampaignLinkSource = builder.campaignLinkSource;
        mArticleImageType = builder.articleImageType;
        mCampaignId = builder.campaignId;
        mVirtualPRACategory = builder.virtualCategory;
        mOriginSearch = builder.originSearch;
        mWebShopOrigin = builder.mWebShopOrigin;
        // Any non-empty campaign id forces the origin to "CA", overriding the builder's
        // withWebShopOrigin value.
        if (!TextUtils.isEmpty(mCampaignId)) {
            mWebShopOrigin = "CA";
        }
        mProductCampaignId = builder.productCampaignId;
    }

    private Bundle getBundle() {
        Bundle bundle = new Bundle();
        // A non-empty list wins over mProduct, which is then not written; the list and mIndex go
        // together so the viewer can open at that position.
        if (mProducts != null && !mProducts.isEmpty() && mArticleImageType == null) {
            bundle.putSerializable("com.hm.features.store.view.productvieweractivity.extra_product_arraylist", mProducts);
            bundle.putInt("com.hm.features.store.productview.abstractproductvieweractivity.extra_extra_position", mIndex);
        } else if (mProducts != null && !mProducts.isEmpty()) {
            bundle.putSerializable("com.hm.features.store.view.productvieweractivity.extra_product_arraylist", mProducts);
            bundle.putInt("com.hm.features.store.productview.abstractproductvieweractivity.extra_extra_position", mIndex);
        } else {
            // With an empty or missing list only the single product is written, even if it is
            // null, and no position is written.
            bundle.putParcelable("com.hm.features.store.view.productvieweractivity.extra_single_product", mProduct);
        }
        bundle.putString("com.hm.features.store.view.productvieweractivity.extra_link_source", mCampaignLinkSource);
        bundle.putString("extra_web_shop_origin", mWebShopOrigin);
        // The campaign id travels under the category key.
        bundle.putString("extra_category_id", mCampaignId);
        bundle.putSerializable("virtual_category", mVirtualPRACategory);
        bundle.putString("extra_product_campaign_id", mProductCampaignId);
        // Written after the builder's category, so a search origin replaces it with SEARCH.
        if (mOriginSearch) {
            bundle.putSerializable("virtual_category", VirtualCategory.SEARCH);
        }

        return bundle;
    }

    /**
     * Every setter stores its value and returns the same builder, so calls chain in any order;
     * unset values stay null, false or 0, the last being the start position.
     */
    public final static class Builder {
        private Product product;
        private String campaignLinkSource;
        private String articleImageType;
        private String campaignId;
        private String mWebShopOrigin;
        private boolean originSearch;
        private List<Product> products;
        private int index;
        private VirtualCategory virtualCategory;
        private String productCampaignId;

        public Builder() {
        }

        public Builder withProduct(final Product product) {
            this.product = product;
            return this;
        }

        public Builder withCampaignLinkSource(final String campaignLinkSource) {
            this.campaignLinkSource = campaignLinkSource;
            return this;
        }

        public Builder withArticleImageType(final String articleImageType) {
            this.articleImageType = articleImageType;
            return this;
        }

        public Builder withCampaignId(final String campaignId) {
            this.campaignId = campaignId;
            return this;
        }

        public Builder withWebShopOrigin(final String webShopOrigin) {
            this.mWebShopOrigin = webShopOrigin;
            return this;
        }

        public Builder withOriginSearch(final boolean origin) {
            this.originSearch = origin;
            return this;
        }

        public Builder withProducts(final List<Product> products) {
            this.products = products;
            return this;
        }

        public Builder withIndex(final int index) {
            this.index = index;
            return this;
        }

        public Builder withVirtualPraCategory(final VirtualCategory virtualCategory) {
            this.virtualCategory = virtualCategory;
            return this;
        }

        public Builder withProductCampaignId(String productCampaignId) {
            this.productCampaignId = productCampaignId;
            return this;
        }

        /**
         * Each call creates a fresh instance and Bundle, so one builder can produce several
         * bundles; only the Bundle is returned.
         */
        public Bundle build() {
            return new ProductViewerArguments(this).getBundle();
        }
    }
}
