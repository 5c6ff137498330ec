/*
 * View-side wrapper around a ProductlistScrollModel. It delegates the article codes and campaign
 * id to that model and also holds the products fetched for those articles. getProducts returns
 * null until setProductList has been called.
 */
package com.hm.cms.component.productlistscroll;

import com.hm.cms.component.CmsPageComponent;
import com.hm.features.store.products.Product;

import java.util.List;

public class ProductlistScrollViewModel implements CmsPageComponent {

    private List<Product> mProductList;
    private ProductlistScrollModel mProductlistScrollModel;

    public ProductlistScrollViewModel(ProductlistScrollModel productlistScrollModel) {
        mProductlistScrollModel = productlistScrollModel;
    }

    /**
     * Called by ProductlistScrollView after a successful fetch. It replaces any earlier list
     * instead of adding to it.
     */
    public void setProductList(List<Product> productList) {
        mProductList = productList;
    }

    public List<String> getArticles() {
        return mProductlistScrollModel.getArticles();
    }

    public List<Product> getProducts() {
        return mProductList;
    }

    @Override
    public ViewComponentType getType() {
        return ViewComponentType.CampaignProductList;
    }

    public String getCampaignId() {
        return mProductlistScrollModel.getCampaignId();
    }

    @Override
    public boolean hasBottomDivider() {
        return false;
    }


}
