/*
 * Holds one article teaser from the feed: category and subcategory ids and titles, headline, body,
 * article path, date, two image references, a video flag and tags. TeaserParserComponent fills it
 * field by field through the setters, and the teaser views read it. Being Serializable lets it
 * travel in a Bundle when a teaser is clicked.
 */
package com.hm.features.inspiration.life.teaser;

import com.hm.features.inspiration.life.tag.Tag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Teaser implements Serializable {

    /**
     * A fixed serialVersionUID stops deserialization from rejecting instances on a computed-ID
     * mismatch, as long as this value is left unchanged.
     */
    private static final long serialVersionUID = -8667630729851238845L;

    private String mDate;
    private String mCategoryId;
    private String mCategoryTitle;
    private String mSubcategoryId;
    private String mSubcategoryTitle;
    private String mHeadline;
    private String mBody;
    private String mPath;

    /**
     * Defaults to false, so a teaser whose flag is never set gets the non-video link text.
     */
    private boolean mIsVideo = false;
    /**
     * Starts as an empty list, never null, so getTags can be iterated without a check; addTag
     * appends, duplicates included.
     */
    private List<Tag> mTags = new ArrayList<Tag>();

    /**
     * Raw image references that may be protocol-relative or host-relative; the views turn them
     * into absolute URLs.
     */
    private String mLargeImage;
    private String mSmallImage;

    /**
     * No-argument constructor; every string field stays null until its setter runs.
     */
    public Teaser() {

    }

    @Override
    public String toString() {
        // The label reads "TeaserModel" and leaves out mSubcategoryId.
        return "TeaserModel{"
                + "mBody='" + mBody + '\''
                + ", mPath='" + mPath + '\''
                + ", mDate='" + mDate + '\''
                + ", mCategoryId='" + mCategoryId + '\''
                + ", mCategoryTitle='" + mCategoryTitle + '\''
                + ", mSubcategoryTitle='" + mSubcategoryTitle + '\''
                + ", mHeadline='" + mHeadline + '\''
                + ", mIsVideo=" + mIsVideo
                + ", mTags=" + mTags
                + ", mLargeImage='" + mLargeImage + '\''
                + ", mSmallImage='" + mSmallImage + '\''
                + '}';
    }

    public void setIsVideoTeaser(boolean isVideo) {
        mIsVideo = isVideo;
    }

    public boolean isVideoTeaser() {
        return mIsVideo;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(String categoryId) {
        mCategoryId = categoryId;
    }

    public String getCategoryTitle() {
        return mCategoryTitle;
    }

    public void setCategoryTitle(String categoryTitle) {
        mCategoryTitle = categoryTitle;
    }

    /**
     * Returns the live list, so changes a caller makes to it change this teaser.
     */
    public List<Tag> getTags() {
        return mTags;
    }

    public void addTag(Tag tag) {
        mTags.add(tag);
    }

    /**
     * The subcategory id is stored and serialized, but this class has no getter for it.
     */
    public void setSubcategoryId(String subcategoryId) {
        mSubcategoryId = subcategoryId;
    }

    public String getSubcategoryTitle() {
        return mSubcategoryTitle;
    }

    public void setSubcategoryTitle(String subcategoryTitle) {
        mSubcategoryTitle = subcategoryTitle;
    }

    public String getHeadline() {
        return mHeadline;
    }

    public void setHeadline(String headline) {
        mHeadline = headline;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public void setLargeImage(String largeImage) {
        mLargeImage = largeImage;
    }

    public void setSmallImage(String smallImage) {
        mSmallImage = smallImage;
    }

    public String getLargeImage() {
        return mLargeImage;
    }

    public String getSmallImage() {
        return mSmallImage;
    }
}
