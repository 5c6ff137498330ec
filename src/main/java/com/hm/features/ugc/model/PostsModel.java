/*
 * Holds one user-generated post as Gson reads it. Each annotated field maps one JSON key of the
 * post, and the getters expose the values read-only. featuredArticles supplies only product ids.
 * The matching Product objects go in a separate map, which starts empty and is replaced through
 * setFeatureArticles once the ids are resolved.
 */
package com.hm.features.ugc.model;

import com.google.gson.annotations.SerializedName;
import com.hm.features.store.products.Product;

import java.util.ArrayList;
import java.util.HashMap;

public class PostsModel {

    @SerializedName("userId")
    private String mUserId;

    @SerializedName("socialNetwork")
    private String mSocialNetwork;

    @SerializedName("mediaId")
    private String mMediaId;

    @SerializedName("imageUrlMobile")
    private String mImageUrlMobile;

    @SerializedName("imageUrlNormal")
    private String mImageUrlNormal;


    @SerializedName("userFullName")
    private String mUserFullName;

    @SerializedName("userAvatarImageUrl")
    private String mUserAvatarImageUrl;

    @SerializedName("userPostUrl")
    private String mUserPostUrl;

    @SerializedName("featuredArticles")
    private ArrayList<String> mFeaturedArticles;

    /**
     * This field has no SerializedName and is not filled from featuredArticles. It maps each
     * featured id to its parsed Product, so lookups must use the id as spelled in
     * mFeaturedArticles.
     */
    private HashMap<String, Product> mFeatureArticles = new HashMap<>();

    /**
     * The ranking stays as the raw string from the feed; nothing here parses it as a number.
     */
    @SerializedName("ranking")
    private String mRanking;

    public HashMap<String, Product> getFeatureArticles() {
        return mFeatureArticles;
    }

    public String getSocialNetwork() {
        return mSocialNetwork;
    }

    public String getMediaId() {
        return mMediaId;
    }

    public String getRanking() {
        return mRanking;
    }

    public String getUserId() {
        return mUserId;
    }
    
    public String getImageUrlNormal() {
        return mImageUrlNormal;
    }

    public String getImageUrlMobile() {
        return mImageUrlMobile;
    }

    public ArrayList<String> getFeaturedArticles() {
        return mFeaturedArticles;
    }

    public String getUserFullName() {
        return mUserFullName;
    }

    public String getUserAvatarImageUrl() {
        return mUserAvatarImageUrl;
    }

    public String getUserPostUrl() {
        return mUserPostUrl;
    }

    public void setFeatureArticles(HashMap<String, Product> featureArticles) {
        mFeatureArticles = featureArticles;
    }
}
