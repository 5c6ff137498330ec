/*
 * One serializable page of a campaign slide. It holds the image URL, inspirational text, articles,
 * product bubbles, overlay text and call-to-action models, and the drawer item view models.
 * Getters return the live lists rather than copies, so CampaignSlideInitializer can prune bubbles
 * and assign drawer items directly on the page. The article and bubble lists start empty. The
 * drawer and overlay model lists stay null until set.
 */
package com.hm.features.inspiration.campaigns.viewer.model;

import com.hm.features.inspiration.campaigns.viewer.model.overlay.calltoaction.CallToActionModel;
import com.hm.features.inspiration.campaigns.viewer.model.overlay.freetext.FreeTextModel;
import com.hm.features.inspiration.campaigns.viewer.model.overlay.storytext.StoryTextModel;
import com.hm.features.inspiration.campaigns.viewer.viewmodel.CampaignDrawerItemViewModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CampaignPage implements Serializable {
    private String mId;
    private String mSlideId;
    private String mImageUrl;
    /**
     * Not final, unlike the bubble list, but only appended to here; getArticles feeds per-page
     * drawer items.
     */
    private ArrayList<CampaignArticle> mArticles = new ArrayList<>();
    private String mInspirationalText;
    /**
     * Final and appended through addBubble; bubbles without a matching product are removed through
     * the returned list.
     */
    private final ArrayList<CampaignViewerBubble> mBubbles = new ArrayList<>();
    /**
     * Null until the slide is initialised with products; several pages may hold the same list
     * instance when products are shared across the slide.
     */
    private List<CampaignDrawerItemViewModel> mCampaignDrawerItemViewModels;
    private List<FreeTextModel> mFreeTextModels;
    private List<StoryTextModel> mStoryTextModels;
    private List<CallToActionModel> mCallToActionModels;

    public void setId(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public void setSlideId(String slideId) {
        mSlideId = slideId;
    }

    public String getSlideId() {
        return mSlideId;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void addArticle(CampaignArticle article) {
        mArticles.add(article);
    }


    /**
     * Appends the given articles after any already added, so earlier articles keep their order and
     * a duplicate article code is kept twice.
     */
    public void addArticles(List<CampaignArticle> articles) {
        mArticles.addAll(articles);
    }

    public ArrayList<CampaignArticle> getArticles() {
        return mArticles;
    }

    public void setInspirationalText(String inspirationalText) {
        mInspirationalText = inspirationalText;
    }

    public String getInspirationalText() {
        return mInspirationalText;
    }

    public void addBubble(CampaignViewerBubble bubble) {
        mBubbles.add(bubble);
    }

    /**
     * Returns the backing list itself; removing from it changes the page.
     */
    public ArrayList<CampaignViewerBubble> getBubbles() {
        return mBubbles;
    }

    public List<CampaignDrawerItemViewModel> getCampaignDrawerItemViewModels() {
        return mCampaignDrawerItemViewModels;
    }

    public void setCampaignDrawerItemViewModels(List<CampaignDrawerItemViewModel> campaignDrawerItemViewModels) {
        mCampaignDrawerItemViewModels = campaignDrawerItemViewModels;
    }

    public List<FreeTextModel> getFreeTextModels() {
        return mFreeTextModels;
    }

    public void setFreeTextModels(List<FreeTextModel> freeTextModels) {
        mFreeTextModels = freeTextModels;
    }

    public List<StoryTextModel> getStoryTextModels() {
        return mStoryTextModels;
    }

    public void setStoryTextModels(List<StoryTextModel> storyTextModels) {
        mStoryTextModels = storyTextModels;
    }

    public List<CallToActionModel> getCallToActionModels() {
        return mCallToActionModels;
    }

    public void setCallToActionModels(List<CallToActionModel> callToActionModels) {
        mCallToActionModels = callToActionModels;
    }
}
