/*
 * A campaign slide made of ordered pages, with share link, drawer title, an empty-drawer message
 * and the ids passed on to its bubbles. The constructor sets id, name and product mode and creates
 * an empty page list; everything else stays null until set.
 */
package com.hm.features.inspiration.campaigns.viewer.model;

import java.util.ArrayList;

public class CampaignSlide {
    private String mId;
    private String mName;
    private String mShareLink;
    /**
     * Decides whether pages get their own drawer items or share one list; a null value behaves
     * like ALL_PRODUCTS.
     */
    private ProductsPerSlide mProductsPerSlide;
    private String mDrawerTitle;
    private String mNoItemsMessage;
    /**
     * Created empty in the constructor and returned live by getCampaignCampaignPages, so
     * addCampaignPage order is page order.
     */
    private ArrayList<CampaignPage>mPages;
    /**
     * The page id and category id are copied onto every bubble that gets a matching product.
     */
    private String mPageId;
    private String mCategoryId;

    public CampaignSlide(String id,String name,ProductsPerSlide productsPerSlide){
        mId = id;
        mName = name;
        mProductsPerSlide = productsPerSlide;

        mPages = new ArrayList<>();
    }

    public void addCampaignPage(CampaignPage page){
        mPages.add(page);
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public ArrayList<CampaignPage> getCampaignPages(){
        return mPages;
    }

    public void setShareLink(String shareLink) {
        mShareLink = shareLink;
    }

    public String getShareLink() {
        return mShareLink;
    }

    public String getPageId() {
        return mPageId;
    }

    public void setPageId(String pageId) {
        mPageId = pageId;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(String categoryId) {
        mCategoryId = categoryId;
    }

    public ProductsPerSlide getProductsPerSlide() {
        return mProductsPerSlide;
    }

    public void setProductsPerSlide(ProductsPerSlide productsPerSlide) {
        mProductsPerSlide = productsPerSlide;
    }

    public void setNoItemsMessage(String noItemsMessage) {
        mNoItemsMessage = noItemsMessage;
    }

    public String getNoItemsMessage() {
        return mNoItemsMessage;
    }

    public void setDrawerTitle(String drawerTitle) {
        mDrawerTitle = drawerTitle;
    }

    public String getDrawerTitle() {
        return mDrawerTitle;
    }
}
