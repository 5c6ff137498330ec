/*
 * Describes a single campaign page: its image, slide type, optional video or story text model, the
 * articles it shows and the product bubbles placed on it. Articles and bubbles are added with
 * addArticle, addArticles and addBubble while building. getArticles and getBubbles return the live
 * lists, which CampaignSlideInitializer reads and prunes. The drawer item view model list stays
 * null until products are applied, then holds the view models matching the slide's articles.
 */
package com.hm.features.inspiration.campaigns.scrollviewer.model;

import com.hm.features.inspiration.campaigns.scrollviewer.model.overlay.storytext.StoryTextWithLogoModel;
import com.hm.features.inspiration.campaigns.scrollviewer.viewmodel.CampaignDrawerItemViewModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents one page of the campaign
 */
public class CampaignSlide implements Serializable {

    private String mImageUrl;

    private ArrayList<CampaignArticle> mArticles;

    private String mInspirationalText;

    /**
     * Final and created here so getBubbles never returns null; its contents still change, since
     * unmatched bubbles are removed from it in place.
     */
    private final List<CampaignViewerBubble> mBubbles = new ArrayList<>();

    /**
     * Null until CampaignSlideInitializer assigns a list, so code reading it earlier must handle
     * null.
     */
    private List<CampaignDrawerItemViewModel> mCampaignDrawerItemViewModels;

    private String mSmallImageUrl;

    private boolean mShowGradient;

    /**
     * Stays 0 when setAspectRatio is never called.
     */
    private double mImageAspectRatio;

    private SlideType mSlideType;

    private String mViewProductText;

    private VideoModel mVideoModel;

    private StoryTextWithLogoModel mStoryTextWithLogoModel;

    public CampaignSlide() {
        // Created in the constructor so addArticle and getArticles work immediately; unlike the
        // bubble list the field is not final.
        mArticles = new ArrayList<CampaignArticle>();
    }

    public StoryTextWithLogoModel getStoryTextWithLogoModel() {
        return mStoryTextWithLogoModel;
    }

    public void setStoryTextWithLogoModel(StoryTextWithLogoModel model) {
        mStoryTextWithLogoModel = model;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String url) {
        this.mImageUrl = url;
    }

    public void addArticle(CampaignArticle article) {
        mArticles.add(article);
    }

    public void addArticles(List<CampaignArticle> articles) {
        mArticles.addAll(articles);
    }

    /**
     * Returns the internal list itself, so changes made through it affect the slide.
     */
    public ArrayList<CampaignArticle> getArticles() {
        return mArticles;
    }

    public String getInspirationalText() {
        return mInspirationalText;
    }

    public void setInspirationalText(String text) {
        this.mInspirationalText = text;
    }

    public void addBubble(CampaignViewerBubble bubble) {
        mBubbles.add(bubble);
    }

    public List<CampaignViewerBubble> getBubbles() {
        return mBubbles;
    }

    public List<CampaignDrawerItemViewModel> getCampaignDrawerItemViewModels() {
        return mCampaignDrawerItemViewModels;
    }

    public void setCampaignDrawerItemViewModels(
        List<CampaignDrawerItemViewModel> campaignDrawerItemViewModels) {
        mCampaignDrawerItemViewModels = campaignDrawerItemViewModels;
    }

    public String getSmallImageUrl() {
        return mSmallImageUrl;
    }

    public void setSmallImageUrl(String smallImageUrl) {
        this.mSmallImageUrl = smallImageUrl;
    }

    public boolean getShowGradient() {
        return mShowGradient;
    }

    public void setShowGradient(boolean showGradient) {
        this.mShowGradient = showGradient;
    }

    public void setAspectRatio(double aspectRatio) {
        mImageAspectRatio = aspectRatio;
    }

    public double getImageAspectRatio() {
        return mImageAspectRatio;
    }

    public SlideType getSlideType() {
        return mSlideType;
    }

    public void setSlideType(SlideType slideType) {
        this.mSlideType = slideType;
    }

    public void setViewProductText(String text) {
        this.mViewProductText = text;
    }

    public String getViewProductText() {
        return mViewProductText;
    }

    public void setVideoModel(VideoModel videoModel) {
        mVideoModel = videoModel;
    }

    public VideoModel getVideoModel() {
        return mVideoModel;
    }

    /**
     * Kind of page; mSlideType stays null until setSlideType is called.
     */
    public enum SlideType {
        Image,
        Text,
        Video,
        BackToTopButton
    }
}
