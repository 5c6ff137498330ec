/*
 * Adapts a ViewProductsModel for the page view layer, adding the product list that
 * ViewProductsView fetches. Article codes and label text pass straight through from the wrapped
 * model. It also serves as a ProductOverlayModel through getViewProductsText and getProducts.
 */
package com.hm.cms.component.viewproducts;

import com.hm.cms.component.CmsPageComponent;
import com.hm.cms.component.image.ProductOverlayModel;
import com.hm.features.store.products.Product;

import java.util.List;

public class ViewProductsViewModel implements CmsPageComponent, ProductOverlayModel {

    private ViewProductsModel mViewProductsModel;
    /**
     * Null until setProductList is called, so readers must allow a null list.
     */
    private List<Product> mProductList;

    public List<String> getArticles() {
        return mViewProductsModel.getArticleCodes();
    }

    public void setProductList(List<Product> list){
        mProductList = list;
    }

    public ViewProductsViewModel(ViewProductsModel viewproductsModel){
        mViewProductsModel = viewproductsModel;
    }

    @Override
    public String getViewProductsText() {
        return mViewProductsModel.getText();
    }

    @Override
    public List<Product> getProducts() {
        return mProductList;
    }

    @Override
    public ViewComponentType getType() {
        return ViewComponentType.ViewProducts;
    }

    @Override
    public boolean hasBottomDivider() {
        // Unlike the video component, this one asks for no divider below it.
        return false;
    }
}
