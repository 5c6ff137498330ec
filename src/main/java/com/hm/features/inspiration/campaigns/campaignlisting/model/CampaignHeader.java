/*
 * Carries one campaign entry for the listing. Gson fills it from the JSON keys named in its
 * SerializedName annotations, or the constructor builds it, and getters read it back. isInternal
 * reports true only when a campaign API URL is present, and the page URL is kept alongside it. The
 * image URL is the only value with a setter.
 */
package com.hm.features.inspiration.campaigns.campaignlisting.model;

import com.google.gson.annotations.SerializedName;

public class CampaignHeader
{
    /**
     * Gson matches the JSON campaignType strings scroll, slideshow and new_scroll to these
     * constants by their SerializedName values, not by the constant names.
     */
    public enum CampaignType
    {
        @SerializedName("scroll") SCROLL,
        @SerializedName("slideshow") SLIDESHOW,
        @SerializedName("new_scroll") NEW_SCROLL,
    }

    @SerializedName("id")
    private String mId;

    @SerializedName("alternativeId")
    private String mAlternativeId;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("image")
    private String mImageUrl;

    /**
     * No constructor parameter feeds this field, so only deserialization sets it. A header built
     * with the constructor returns null from getSmallImageUrl.
     */
    @SerializedName("smallImage")
    private String mSmallImageUrl;

    @SerializedName("categoryId")
    private String mCategoryId;

    /**
     * The JSON key is pageUrl, but the value is exposed as the external URL.
     */
    @SerializedName("pageUrl")
    private String mExternalUrl;

    @SerializedName("campaignApiUrl")
    private String mApiUrl;

    @SerializedName("campaignType")
    private CampaignType mCampaignType;

    public CampaignHeader(String title, String imageUrl, String apiUrl, String externalUrl, String campaignId, String alternativeId, String categoryId, CampaignType pCampaignType)
    {
        this.mTitle = title;
        this.mImageUrl = imageUrl;
        this.mApiUrl = apiUrl;
        this.mExternalUrl = externalUrl;
        this.mId = campaignId;
        this.mAlternativeId = alternativeId;
        this.mCategoryId = categoryId;
        this.mCampaignType = pCampaignType;
    }

    public String getImageUrl()
    {
        return mImageUrl;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public String getExternalUrl()
    {
        return mExternalUrl;
    }

    /**
     * Any non-null API URL counts, even an empty string. A header whose JSON lacks campaignApiUrl
     * is treated as not internal.
     */
    public boolean isInternal()
    {
        return mApiUrl != null;
    }

    public String getApiUrl()
    {
        return mApiUrl;
    }

    public String getId()
    {
        return mId;
    }

    public String getAlternativeId()
    {
        return mAlternativeId;
    }

    public String getSmallImageUrl()
    {
        return mSmallImageUrl;
    }

    public void setImageUrl(final String pMImageUrl)
    {
        mImageUrl = pMImageUrl;
    }

    public String getCategoryId()
    {
        return mCategoryId;
    }

    /**
     * The small image URL and the campaign type are left out of this text.
     */
    @Override
    public String toString()
    {
        return "CampaignHeader{" + "mId='"
                + mId
                + '\''
                + ", mAlternativeId='"
                + mAlternativeId
                + '\''
                + ", mTitle='"
                + mTitle
                + '\''
                + ", mImageUrl='"
                + mImageUrl
                + '\''
                + ", mCategoryId='"
                + mCategoryId
                + '\''
                + ", mExternalUrl='"
                + mExternalUrl
                + '\''
                + ", mApiUrl='"
                + mApiUrl
                + '\''
                + '}';
    }

    public CampaignType getCampaignType()
    {
        return mCampaignType;
    }
}
