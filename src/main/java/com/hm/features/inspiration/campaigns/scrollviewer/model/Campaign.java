/*
 * Holds one campaign: its id and name from construction, the ordered slides added with
 * addCampaignSlide, and text and id fields set afterwards. getCampaignPages hands out the live
 * slide list, which CampaignSlideInitializer walks while changing each slide in place.
 */
package com.hm.features.inspiration.campaigns.scrollviewer.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the whole Campaign
 */
public class Campaign {

    private String mId;
    private String mName;
    private List<CampaignSlide> mPages;
    private String mPageId;
    /**
     * Copied onto every bubble that gets a product when products are applied to the slides.
     */
    private String mCategoryId;
    private String mViewProductText;
    private String mBackToTopButtonText;
    private String mNoItemsMessage;
    private String mShareLink;
    private String mDrawerTitle;

    public Campaign(String id, String name) {
        this.mId = id;
        this.mName = name;
        // Starts empty so addCampaignSlide and getCampaignPages work before any slide is added;
        // slides keep insertion order.
        this.mPages = new ArrayList<CampaignSlide>();
    }

    public void addCampaignSlide(CampaignSlide page) {
        this.mPages.add(page);
    }

    public String getId() {
        return this.mId;
    }

    public String getName() {
        return this.mName;
    }

    public List<CampaignSlide> getCampaignPages() {
        return this.mPages;
    }

    public String getPageId() {
        return mPageId;
    }

    public void setPageId(String pageId) {
        this.mPageId = pageId;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(String categoryId) {
        this.mCategoryId = categoryId;
    }

    public void setViewProductText(String text) {
        this.mViewProductText = text;
    }

    public String getViewProductText() {
        return mViewProductText;
    }

    public String getBackToTopButtonText() {
        return mBackToTopButtonText;
    }

    public void setBackToTopButtonText(String text) {
        mBackToTopButtonText = text;
    }
}
