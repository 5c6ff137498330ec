/*
 * Holds one feed entry: a main product, a type string, ids and resolved products of items to style
 * with, extra images, an optional user-generated-content record and a remembered image position.
 * The type string is compared against three fixed values to tell which kind of entry it is. The
 * entry travels between components as a Parcelable, so the Parcel constructor must read the fields
 * in exactly the order writeToParcel writes them. The last-shown image index is not parceled, so a
 * restored copy starts again at 0.
 */
package com.hm.features.myfeed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.hm.features.store.products.Product;

import java.util.List;

public class MyStyleItemModel implements Parcelable {

    private Product mMainArticle;
    private String mFeedItemType;
    /**
     * The type constants are compared with equalsIgnoreCase, so "article", "Article" and "ARTICLE"
     * all count as the article type.
     */
    private final String FEED_ITEM_TYPE_ARTICLE = "ARTICLE";
    private final String FEED_ITEM_TYPE_LOOK = "LOOK";
    private List<String> mStyleWithArticlesIds;
    /**
     * Set only through setStyleWithArticlesProducts or a Parcel, so it stays null after the public
     * constructor until a setter fills it.
     */
    private List<Product> mStyleWithArticlesProducts;
    private List<AdditionalImageModel> mAdditionalImages;

    /**
     * Not written to the Parcel, so it is 0 on any copy rebuilt from a Parcel, whatever it held
     * before.
     */
    private int mIndexOfLastImageShown = 0;

    private MyStyleUgcModel mMyStyleUgcModel;
    private final String FEED_ITEM_TYPE_USERGENERATEDCONTENT = "USERGENERATEDCONTENT";

    /**
     * Only the main article, type and ids are set here; the products, additional images and
     * user-generated-content model stay null until their setters run.
     */
    public MyStyleItemModel(Product mainArticle, String feedType, List<String> styleWithArticlesIds) {
        mMainArticle = mainArticle;
        mFeedItemType = feedType;
        mStyleWithArticlesIds = styleWithArticlesIds;
    }

    /**
     * Reads the six fields in writeToParcel's order; adding or reordering a field on one side
     * without the other would shift every later read. A list written as null comes back null.
     */
    protected MyStyleItemModel(Parcel in) {
        mMainArticle = in.readParcelable(Product.class.getClassLoader());
        mFeedItemType = in.readString();
        mStyleWithArticlesIds = in.createStringArrayList();
        mStyleWithArticlesProducts = in.createTypedArrayList(Product.CREATOR);
        mAdditionalImages = in.createTypedArrayList(AdditionalImageModel.CREATOR);
        mMyStyleUgcModel = in.readParcelable(MyStyleUgcModel.class.getClassLoader());
    }

    public Product getMainArticle() {
        return mMainArticle;
    }

    public String getFeedItemType() {
        return mFeedItemType;
    }

    public List<String> getStyleWithArticlesIds() {
        return mStyleWithArticlesIds;
    }

    public void setStyleWithArticlesIds(List<String> stylewithArticlesIds) {
        mStyleWithArticlesIds = stylewithArticlesIds;
    }

    public void setStyleWithArticlesProducts(List<Product> stylewithArticlesProducts) {
        mStyleWithArticlesProducts = stylewithArticlesProducts;
    }

    public List<AdditionalImageModel> getAdditionalImages() {
        return mAdditionalImages;
    }

    public void setAdditionalImages(List<AdditionalImageModel> additionalImages) {
        mAdditionalImages = additionalImages;
    }

    public boolean isArticleType() {
        // The isEmpty check makes a null or empty type return false here and in the two checks
        // below instead of throwing, so such an entry matches none of the three types.
        return !TextUtils.isEmpty(mFeedItemType) && mFeedItemType.equalsIgnoreCase(FEED_ITEM_TYPE_ARTICLE);
    }

    public boolean isLookType() {
        return !TextUtils.isEmpty(mFeedItemType) && mFeedItemType.equalsIgnoreCase(FEED_ITEM_TYPE_LOOK);
    }

    public boolean isUserGeneratedContentType() {
        return !TextUtils.isEmpty(mFeedItemType) && mFeedItemType.equalsIgnoreCase(FEED_ITEM_TYPE_USERGENERATEDCONTENT);
    }

    public int getIndexOfLastImageShown() {
        return mIndexOfLastImageShown;
    }

    public void setIndexOfLastImageShown(int indexOfLastImageShown) {
        mIndexOfLastImageShown = indexOfLastImageShown;
    }

    public MyStyleUgcModel getMyStyleUgcModel() {
        return mMyStyleUgcModel;
    }

    public void setMyStyleUgcModel(MyStyleUgcModel myStyleUgcModel) {
        mMyStyleUgcModel = myStyleUgcModel;
    }

    /**
     * Returns the held list itself, which may be null if no products were ever set.
     */
    public List<Product> getStyleWithProducts() {
        return mStyleWithArticlesProducts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here is the wire format read by the Parcel constructor: article, type, ids,
        // products, images, user-generated-content model.
        dest.writeParcelable(mMainArticle, flags);
        dest.writeString(mFeedItemType);
        dest.writeStringList(mStyleWithArticlesIds);
        dest.writeTypedList(mStyleWithArticlesProducts);
        dest.writeTypedList(mAdditionalImages);
        dest.writeParcelable(mMyStyleUgcModel, flags);
    }

    public static final Creator<MyStyleItemModel> CREATOR = new Creator<MyStyleItemModel>() {
        @Override
        public MyStyleItemModel createFromParcel(Parcel in) {
            return new MyStyleItemModel(in);
        }

        @Override
        public MyStyleItemModel[] newArray(int size) {
            return new MyStyleItemModel[size];
        }
    };

    /**
     * One extra image described by five strings. The constructor takes url third, and the Parcel
     * code uses the same order: code, type, url, mime, alt text.
     */
    public static class AdditionalImageModel implements Parcelable {
        private String mCode;
        private String mType;
        private String mMime;
        private String mAltText;
        private String mUrl;

        public AdditionalImageModel(String code, String type, String url, String mime, String altText) {
            mCode = code;
            mType = type;
            mUrl = url;
            mMime = mime;
            mAltText = altText;
        }

        /**
         * Must read in the same order as writeToParcel below, or the strings land in the wrong
         * fields.
         */
        protected AdditionalImageModel(Parcel in) {
            mCode = in.readString();
            mType = in.readString();
            mUrl = in.readString();
            mMime = in.readString();
            mAltText = in.readString();
        }

        public String getCode() {
            return mCode;
        }

        public String getType() {
            return mType;
        }

        public String getUrl() {
            return mUrl;
        }

        public String getMime() {
            return mMime;
        }

        public String getAltText() {
            return mAltText;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mCode);
            dest.writeString(mType);
            dest.writeString(mUrl);
            dest.writeString(mMime);
            dest.writeString(mAltText);
        }

        public static final Creator<AdditionalImageModel> CREATOR = new Creator<AdditionalImageModel>() {
            @Override
            public AdditionalImageModel createFromParcel(Parcel in) {
                return new AdditionalImageModel(in);
            }

            @Override
            public AdditionalImageModel[] newArray(int size) {
                return new AdditionalImageModel[size];
            }
        };
    }
}
