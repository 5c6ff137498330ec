package com.hm.features.ugc.model;

import com.google.a.a.c;
import com.hm.features.store.products.Product;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One user post as read from JSON. Only fields with a serialized-name annotation are filled from
 * the response.
 */
public class PostsModel {

    @c(a = "userId")
    private String mUserId;

    @c(a = "socialNetwork")
    private String mSocialNetwork;

    @c(a = "mediaId")
    private String mMediaId;

    @c(a = "imageUrlMobile")
    private String mImageUrlMobile;

    @c(a = "imageUrlNormal")
    private String mImageUrlNormal;


    @c(a = "userFullName")
    private String mUserFullName;

    @c(a = "userAvatarImageUrl")
    private String mUserAvatarImageUrl;

    @c(a = "userPostUrl")
    private String mUserPostUrl;

    /**
     * Raw article ids as sent in the response; may be null if the key is absent.
     */
    @c(a="featuredArticles")
    private ArrayList<String> mFeaturedArticles;

    /**
     * Not in the JSON; UgcParser fills it afterwards, keyed by the id as it appears in
     * mFeaturedArticles.
     */
    private HashMap<String, Product> mFeatureArticles = new HashMap<>();

    @c(a = "ranking")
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

    /**
     * Replaces the whole map rather than merging into the existing one.
     */
    public void setFeatureArticles(HashMap<String, Product> featureArticles) {
        mFeatureArticles = featureArticles;
    }
}
