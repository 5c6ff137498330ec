package com.hm.sharing;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.hm.R;
import com.hm.preview.PreviewUtils;
import com.hm.scom.WebService;

/**
 * Data class to be used together with {@link ShareHandler}
 * 
 */
public class ShareBundle implements Parcelable {

    /**
     * Rebuilds a bundle from a parcel; the bitmap is never parcelled, so a restored bundle always
     * has a null image.
     */
    public static final Creator<ShareBundle> CREATOR = new Creator<ShareBundle>() {

        @Override
        public ShareBundle createFromParcel(Parcel in) {
            return new ShareBundle(in);
        }

        @Override
        public ShareBundle[] newArray(int size) {
            return new ShareBundle[size];
        }
    };

    public static final int SHARE_PRODUCT = 1;
    public static final int SHARE_CAMPAIGN = 2;
    public static final int SHARE_VIDEO = 3;

    private Bitmap mImage;
    private String mArticleLink;
    private String mImageUrlSkeleton;
    private String mImageUrl;
    private String mArticleName;
    private String mArticleDescription;
    private String mTrackingId;
    private String mShareId;
    //Currently always PORTRAIT
    private boolean mLandscape;

    /**
     * Sets a new article information for share handler
     * 
     * @param image Cropped bitmap image to share with social SDK
     * @param articleLink Link to article
     * @param imageUrl Url to image to share for Pinterest etc (what is larger)
     * @param imageUrlSkeleton The skeleton for the Url to image to share for Pinterest etc (what is larger)
     * @param articleName Name of article
     * @param articleDescription Description of article
     * @param contentType describes type of content including {@link #SHARE_PRODUCT}, {@link #SHARE_CAMPAIGN}, and other descriptions
     * @param trackingId used for tracking in GA or other analytics
     * @param shareId used to track share events in Server
     */
    public ShareBundle(Bitmap image, String articleLink, String imageUrl, String imageUrlSkeleton,
            String articleName, String articleDescription, int contentType, String trackingId, String shareId) {
        mImage = image;
        mArticleLink = articleLink;
        mImageUrlSkeleton = imageUrlSkeleton;
        mImageUrl = imageUrl;
        // Name and description are never null here, so callers can format them without checks; a
        // parcelled null still comes back as null.
        mArticleName = articleName == null ? "" : articleName;
        mArticleDescription = articleDescription == null ? "" : articleDescription;
        mContentType = contentType;
        mTrackingId = trackingId;
        mShareId = shareId;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later field.
     */
    private ShareBundle(Parcel in) {
        mArticleLink = in.readString();
        mImageUrl = in.readString();
        mImageUrlSkeleton = in.readString();
        mArticleName = in.readString();
        mArticleDescription = in.readString();
        // Landscape travels as an int, 1 for true and anything else false, because it is stored
        // with writeInt.
        mLandscape = in.readInt() == 1;
        mContentType = in.readInt();
        mTrackingId = in.readString();
        mShareId = in.readString();
    }

    /**
     * @return the image to share
     */
    public Bitmap getImage() {
        return mImage;
    }

    /**
     * @return link to article
     */
    public String getArticleLink() {
        return mArticleLink;
    }

    /**
     * @return url to image to share for Pinterest etc (what is larger)
     */
    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * @return the skeleton url to image to share for Pinterest etc (what is larger)
     */
    public String getImageUrlSkeleton() { return mImageUrlSkeleton; }

    /**
     * @return whether the image is landscape or portrait (currently only portrait)
     */
    public boolean getImageLandscape() {
        // No image now, so we only support portrait
        return mLandscape;
    }

    /**
     * @return name of article
     */
    public String getArticleName() {
        return mArticleName;
    }

    /**
     * @return description of article
     */
    public String getArticleDescription() {
        return mArticleDescription;
    }

    /**
     * @return {@link String} used for tracking on GA or other analytics
     */
    public String getTrackingId() {
        return mTrackingId;
    }

    /**
     * @return {@link String} Id used for tracking and as a key for deferred deep linking
     */
    public String getShareId() {
        return mShareId;
    }

    /**
     * @return type of the shared content
     */
    public int getContentType() {
        return mContentType;
    }

    /**
     * Set from the constructor or parcel; compared against the SHARE_ constants, though any int is
     * accepted.
     */
    private int mContentType;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the wire format read by the parcel constructor; keep both in step.
     */
    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        dest.writeString(mArticleLink);
        dest.writeString(mImageUrl);
        dest.writeString(mImageUrlSkeleton);
        dest.writeString(mArticleName);
        dest.writeString(mArticleDescription);

        dest.writeInt(mLandscape ? 1 : 0);
        dest.writeInt(mContentType);

        dest.writeString(mTrackingId);
        dest.writeString(mShareId);
    }

    /**
     * True only for SHARE_VIDEO; products, campaigns and unknown types all count as non-video.
     */
    public boolean isVideo() {
        return getContentType() == ShareBundle.SHARE_VIDEO;
    }

    /**
     * Builds the product page link from the pdp_share_url resource, filling scheme, locale and
     * article link in that order.
     */
    public String getPDPShareUrl(Context context) {
        return context.getString(R.string.pdp_share_url,
                PreviewUtils.getScheme(context),
                WebService.getLocaleString(context),
                getArticleLink());
    }
}
