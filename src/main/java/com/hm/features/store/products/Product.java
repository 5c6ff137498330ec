/*
 * Models a store product, from a light listing entry up to a full product-detail record.
 * Constructors and setters fill the product-level fields (codes, name, prices, markers, image
 * URLs). Per-article data (sizes, images, promotions, stock) arrives later through
 * setAdditionalInfo, which picks the current article and notifies the one listener registered
 * through subscribeToAdditionalInfoSet. Accessors such as getProductImages, getSizes and
 * getCurrentArticle read through mCurrentArticleIndex into that article array. Parceling carries
 * only a fixed subset of the product-level fields, and the static createImageUrl helpers build
 * absolute image URLs from stored paths.
 */
package com.hm.features.store.products;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.hm.R;
import com.hm.features.favorites.SizeType;
import com.hm.preview.PreviewUtils;
import com.hm.utils.CollectionUtil;
import com.hm.utils.DebugUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Product-level price, sale and marker fields describe the listing entry, while colour-specific
 * details live in the ProductArticle selected by mCurrentArticleIndex.
 */
public class Product implements Parcelable {
    protected String mProductCode;
    protected String mDefaultArticleCode;
    protected String mName;

    /**
     * Plain holder, collected lazily by addSafetyInformation.
     */
    public static class SafetyInformation
    {
        public String imageUrl1;
        public String text;
        public String imageUrl2;
    }

    /**
     * Plain holder, appended by addCollaboration.
     */
    public static class Collaboration
    {
        public String designer;
        public String name;
    }

    /**
     * One image of an article; imageType holds one of the constants below and is matched by exact
     * string equality in getProductImage.
     */
    public static class ProductImage {
        public static final String STILL_LIFE_FRONT = "STILL_LIFE_FRONT";
        public static final String STILL_LIFE_BACK = "STILL_LIFE_BACK";
        public static final String FASHION_FRONT = "FASHION_FRONT";
        public static final String FASHION_BACK = "FASHION_BACK";
        public static final String STUDIO_FRONT = "STUDIO_FRONT";
        public static final String STUDIO_BACK = "STUDIO_BACK";
        public static final String ARTICLE_LOOK_FRONT = "ARTICLE_LOOK_FRONT";
        public static final String ARTICLE_LOOK_BACK = "ARTICLE_LOOK_BACK";
        public static final String DETAIL = "DETAIL";

        /**
         * Starts as an empty list, and the getter returns this same list, so callers that add to
         * it change this image.
         */
        public ArrayList<TShirtSize> mTShirtSizes = new ArrayList<TShirtSize>();

        public String imageUrlSkeleton;
        public String imageType;
        public String mediaCode;

        public ArrayList<TShirtSize> getTShirtSizes() {
            return mTShirtSizes;
        }

        public ProductImage() {

        }

        public ProductImage(String imageUrlSkeleton, String imageType, String mediaCode) {
            this.imageUrlSkeleton = imageUrlSkeleton;
            this.imageType = imageType;
            this.mediaCode = mediaCode;
        }

        public void setImageUrlSkeleton(String imageUrlSkeleton) {
            this.imageUrlSkeleton = imageUrlSkeleton;
        }

        public String getImageType() {
            return imageType;
        }

        public void setImageType(String imageType) {
            this.imageType = imageType;
        }

        public void setMediaCode(String mediaCode) {
            this.mediaCode = mediaCode;
        }

        /**
         * Calls equals on imageType, so imageType must be non-null here; getProductImage checks
         * for null before comparing.
         */
        public boolean isFashionImage() {
            return imageType.equals(FASHION_BACK) || imageType.equals(FASHION_FRONT);
        }
    }

    /**
     * Plain holder, collected per article in ProductArticle.promotions.
     */
    public static class Promotion
    {
        public String markerText;
        public String description;
    }

    /**
     * One size row of an article. availability uses the AVAILABILITY_* constants, and price and
     * oldPrice take over from the article's prices when this size is selected.
     */
    public static class ProductSize implements SizeType {
        public String variantCode;
        public String name;
        public String code;
        public int availability;
        public String activityArticleNumber;
        public String price;
        public String oldPrice;
        private String stockLevelText;
        private String stockLevel;

        public ProductSize(String variantCode, String name, String code, int availability,
                           String activityArticleNumber, String price, String oldPrice) {
            this.variantCode = variantCode;
            this.name = name;
            this.code = code;
            this.availability = availability;
            this.activityArticleNumber = activityArticleNumber;
            this.price = price;
            this.oldPrice = oldPrice;
        }

        /**
         * Stock level and its display text are only set together; there are no separate setters.
         */
        public void setStockLevel(String stockLevel, String stockLevelText) {
            this.stockLevel = stockLevel;
            this.stockLevelText = stockLevelText;
        }

        public String getStockLevelText() {
            return stockLevelText;
        }

        public String getStockLevel() {
            return stockLevel;
        }
    }

    /**
     * One article (colour variant) of the product. currentSize is -1 when no size is chosen;
     * otherwise it is an index into availableSizes that the price getters and Product.getSize use
     * without further checks.
     */
    public static class ProductArticle
    {
        public String articleCode;
        public String catalogArticleCode;
        public String colorCode;
        public String castorId;
        /**
         * Written through Product.setSelectedSize on the current article; -1 means no size
         * selected.
         */
        public int currentSize = -1;
        public String promotionMarkerText = null;
        public String textualMarkerText = null;
        public String visualMarkerText;
        public String visualMarkerBgColor;
        public boolean availableInStore;

        /**
         * Starts empty and only grows through addPromotion.
         */
        public ArrayList<Promotion> promotions = new ArrayList<Promotion>();

        public String getCastorId() {
            return castorId;
        }

        public boolean isAvailableInStore(){
            return availableInStore;

        }

        public String colorSwatch;
        public int colorRgb;
        /**
         * Protected, so callers go through getPrice, which prefers the selected size's price.
         */
        protected String price;
        public String oldPrice;
        public boolean isOnPromotion;
        public int availability;
        public String webLink;
        public String description;
        /**
         * May be null; isAvailableOrSoonAvailableInSize then falls back to the article-level
         * availability.
         */
        public ProductSize[] availableSizes;
        public ProductImage[] productImages;

        public String discount;
        public String information;
        public String deviation;
        public String careInstructions;

        public String sizeRange;
        public String stockLevelText;
        public String stockLevel;

        /**
         * With currentSize 2 and availableSizes[2].price "12,99", returns "12,99". If that size's
         * price is null, it falls back to the article price. A non-negative currentSize requires
         * availableSizes to be non-null and the index to be in range.
         */
        public String getPrice() {
            String selectedSizePrice = null;
            if (currentSize >= 0)
                selectedSizePrice = availableSizes[currentSize].price;
            return (selectedSizePrice != null) ? selectedSizePrice : price;
        }

        /**
         * Unlike getPrice there is no fallback: once a size is selected, that size's oldPrice is
         * returned even when it is null, and the article's oldPrice is ignored.
         */
        public String getOldPrice() {
            if (currentSize >= 0)
                return availableSizes[currentSize].oldPrice;
            return oldPrice;
        }

        public void setPrice(String price){
            this.price = price;
        }

        public void addPromotion(Promotion promo) {
            promotions.add(promo);
        }

        /**
         * The first size whose code equals the argument decides the answer; an unknown code gives
         * false. Each size.code must be non-null because equals is called on it. Example: sizes
         * [S: SOLD_OUT, M: SOON_AVAILABLE] and code "M" gives true.
         */
        public boolean isAvailableOrSoonAvailableInSize(String productSizeCode) {
            if(availableSizes == null) {
                return isAvailableOrSoonAvailableInAnySize();
            }
            for(ProductSize size: availableSizes) {
                if(size.code.equals(productSizeCode)) {
                    return size.availability == AVAILABILITY_AVAILABLE || size.availability == AVAILABILITY_SOON_AVAILABLE;
                }
            }
            return false;
        }

        /**
         * True only for AVAILABLE (1) or SOON_AVAILABLE (3); SOLD_OUT, UNDETERMINED and any other
         * value give false.
         */
        public boolean isAvailableOrSoonAvailableInAnySize() {
            return availability == AVAILABILITY_AVAILABLE || availability == AVAILABILITY_SOON_AVAILABLE;
        }

        public String getStockLevelText() {
            return stockLevelText;
        }

        public String getStockLevel() {
            return stockLevel;
        }
    }

    protected String mImported;
    protected String mSellingText;

    /**
     * Defaults for field-initialised instances; the first and second constructors overwrite
     * mImageType, with null when the shorter overload is used.
     */
    protected String mImageType = ProductImage.STILL_LIFE_FRONT;
    protected String mSecondaryImageType = ProductImage.STILL_LIFE_FRONT;
    protected String mPrimaryImageType = ProductImage.FASHION_FRONT;

    protected String mThumbnailUrl;
    protected String mSecondaryImageUrl;
    protected String mPrice;
    protected String mOldPrice;
    protected boolean mOnSale;
    protected boolean mOnPromotion;
    protected String mPromotionMarkerText = null;
    protected boolean mMultiPrice;

    /**
     * Null until setAdditionalInfo receives a non-null array; hasNoArticles and getCurrentArticle
     * test for this.
     */
    private ProductArticle[] mArticles;
    /**
     * Both arrays start empty rather than null so the add methods can copy from them directly.
     */
    private String[] mCertifications = new String[0];
    private Collaboration[] mCollaborations = new Collaboration[0];

    private String mDesigner = null;
    private String mSizeGuideUrl = null;
    private boolean mSingleArticle = false;
    private boolean mIsAltProduct = false;

    private boolean mHasAdditionalInfo = false;
    /**
     * Defaults to 0, and setAdditionalInfo changes it only when an article code matches, so a
     * non-matching default code leaves the previous index in place.
     */
    private int mCurrentArticleIndex;
    private int mProductImageIndex;
    /**
     * At most one pending listener; it is read and cleared only while holding this object's lock.
     */
    private ProductInfoListener mListener;

    private String mTextualMarker;
    private String mStockLevelText;
    private String mStockLevel;
    private String mVisualMarkerText;
    private String mVisualMarkerBgColor;


    private String mCastorProductNumber;
    private String mCastorArticleNumber;

    /**
     * mAvailability defaults to 0, which matches none of these values; isAvailableForPurchase
     * treats it as purchasable.
     */
    public static final int AVAILABILITY_AVAILABLE = 1;
    public static final int AVAILABILITY_SOLD_OUT = 2;
    public static final int AVAILABILITY_SOON_AVAILABLE = 3;
    public static final int AVAILABILITY_UNDETERMINED = 4;

    private List<SizeInfoElement> mSizesInfoElements;

    protected String mMetricsCategoryId;
    private String mUnlocalizedName;
    protected String mDescription;
    protected ArrayList<SafetyInformation> mSafetyInfos;
    protected String mCastorId;
    private String eSalesTicketId;

    protected int mAvailability;
    private String mTitleText;
    /**
     * Starts as an empty list, so getPrimaryCategory returns an empty list rather than null before
     * any add.
     */
    private List<PrimaryCategory> mPrimaryCategories = new ArrayList<PrimaryCategory>();
    private ArrayList<ColorSwatch> mColorSwatches;
    protected String mPrimaryImageUrl;

    /**
     * Reads the 17 fields in exactly the order writeToParcel writes them; reordering either side
     * misaligns every later read. Booleans travel as bytes 1 or 0. Articles, listener, categories,
     * swatches, description and other fields are not parceled, so they come back as their initial
     * values.
     */
    protected Product(Parcel in) {
        mProductCode = in.readString();
        mDefaultArticleCode = in.readString();
        mName = in.readString();
        mThumbnailUrl = in.readString();
        mPrice = in.readString();
        mOldPrice = in.readString();
        mOnSale = in.readByte() == 1;
        mOnPromotion = in.readByte() == 1;
        mPromotionMarkerText = in.readString();
        mSingleArticle = in.readByte() == 1;
        mMetricsCategoryId = in.readString();
        mCastorId = in.readString();
        mAvailability = in.readInt();
        mImageType = in.readString();
        mMultiPrice = in.readByte() == 1;
        mIsAltProduct = in.readByte() == 1;
        mTitleText = in.readString();
    }

    /**
     * Standard Parcelable factory; both methods delegate to the Parcel constructor or plain array
     * allocation.
     */
    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    /**
     * Called once per registration with whether additional info was set, from setAdditionalInfo or
     * directly from subscribeToAdditionalInfoSet.
     */
    public interface ProductInfoListener {
        void onAdditionalInfoSet(boolean hasAdditionalInfo);
    }

    public Product()
    {
    }

    /**
     * Listing constructor. imageType replaces the STILL_LIFE_FRONT default even when it is null.
     */
    public Product(String productCode, String defaultArticleCode, String name, String thumbnailUrl,
                   String price, String oldPrice,
                   boolean onSale, boolean onPromotion, String promotionMarkerText,
                   String imageType, boolean isMultiPrice)
    {
        mProductCode = productCode;
        mDefaultArticleCode = defaultArticleCode;
        mName = name;
        mThumbnailUrl = thumbnailUrl;
        mPrice = price;
        mOldPrice = oldPrice;
        mOnSale = onSale;
        mOnPromotion = onPromotion;
        mPromotionMarkerText = promotionMarkerText;
        mImageType = imageType;
        mMultiPrice = isMultiPrice;
    }

    /**
     * Passes a null image type and false multi-price, so mImageType ends up null rather than the
     * STILL_LIFE_FRONT default.
     */
    public Product(String productCode, String defaultArticleCode, String name, String thumbnailUrl,
                   String price, String oldPrice,
                   boolean onSale, boolean onPromotion, String promotionMarkerText)
    {
        this(productCode, defaultArticleCode, name, thumbnailUrl, price, oldPrice, onSale, onPromotion,promotionMarkerText, null, false);
    }

    /**
     * Sets primary and secondary URLs and types instead of the thumbnail, leaving mThumbnailUrl
     * null and mImageType at its STILL_LIFE_FRONT default.
     */
    public Product(String productCode, String defaultArticleCode, String name, String primaryImageUrl, String secondaryImageUrl, String price, String oldPrice, boolean onSale,
            boolean onPromotion, String promotionMarkerText, String primaryImageType, String secondaryImageType, boolean isMultiPrice) {

        this.mProductCode = productCode;
        this.mDefaultArticleCode = defaultArticleCode;
        this.mName = name;
        this.mPrimaryImageUrl = primaryImageUrl;
        this.mSecondaryImageUrl = secondaryImageUrl;
        this.mPrice = price;
        this.mOldPrice = oldPrice;
        this.mOnSale = onSale;
        this.mOnPromotion = onPromotion;
        this.mPromotionMarkerText = promotionMarkerText;
        this.mPrimaryImageType = primaryImageType;
        this.mSecondaryImageType = secondaryImageType;
        this.mMultiPrice = isMultiPrice;
    }

    public boolean isAlternativeProduct() {
        return mIsAltProduct;
    }

    public void setIsAlternativeProduct(boolean isAltProduct) {
        mIsAltProduct = isAltProduct;
    }

    /**
     * One-way flag; no setter clears it, though it is carried through parceling.
     */
    public void setSingleArticle() {
        mSingleArticle = true;
    }

    public boolean isSingleArticle() {
        return mSingleArticle;
    }

    /**
     * True both before any articles are set and when an empty array was set.
     */
    public boolean hasNoArticles()
    {
        return mArticles == null || mArticles.length == 0;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
    public String getUnlocalizedName() {
        return mUnlocalizedName;
    }

    // Name for metrics: the unlocalized name if set, otherwise the display name.
    public String getMetricsProductName() {
        return (!TextUtils.isEmpty(getUnlocalizedName())) ? getUnlocalizedName() : getName();
    }

    public void setUnlocalizedName(String unlocalizedName) {
        mUnlocalizedName = unlocalizedName;
    }

    public int getAvailability() {
        return mAvailability;
    }

    public void setAvailability(int availability) {
        mAvailability = availability;
    }

    /**
     * Only SOLD_OUT and SOON_AVAILABLE block purchase; AVAILABLE, UNDETERMINED (4) and the unset
     * default 0 all return true.
     */
    public boolean isAvailableForPurchase() {
        return mAvailability != AVAILABILITY_SOLD_OUT && mAvailability != AVAILABILITY_SOON_AVAILABLE;
    }

    public void setMetricsCategoryId(String metricsCategoryId) {
        mMetricsCategoryId = metricsCategoryId;
    }

    public void setCastorId(String castorId) {
        mCastorId = castorId;
    }

    public String getCastorProductNumber() {
        return mCastorProductNumber;
    }

    public void setCastorProductNumber(String castorProductNumber) {
        mCastorProductNumber = castorProductNumber;
    }

    public String getCastorArticleNumber() {
        return mCastorArticleNumber;
    }

    public void setCastorArticleNumber(String castorArticleNumber) {
        mCastorArticleNumber = castorArticleNumber;
    }

    public List<SizeInfoElement> getSizesInfoElements() {
        return mSizesInfoElements;
    }

    public void setSizesInfoElements(List<SizeInfoElement> sizeInfoElements) {
        mSizesInfoElements = sizeInfoElements;
    }

    public static class SizeInfoElement implements Parcelable, Comparable<SizeInfoElement> {
        public String joshuaSizeCode;
        public String sizeName;
        public String stockState;
        public String findInStoreSizeCode;
        public int sizeRowId;

        public SizeInfoElement(String joshuaSizeCode, String sizeName, String stockState, String findInStoreSizeCode, int sizeRowId) {
            this.joshuaSizeCode = joshuaSizeCode;
            this.sizeName = sizeName;
            this.stockState = stockState;
            this.findInStoreSizeCode = findInStoreSizeCode;
            this.sizeRowId = sizeRowId;
        }

        @Override
        public int compareTo(SizeInfoElement another) {
            return Integer.compare(this.sizeRowId, another.sizeRowId);
        }

        protected SizeInfoElement(Parcel in) {
            joshuaSizeCode = in.readString();
            sizeName = in.readString();
            stockState = in.readString();
            findInStoreSizeCode = in.readString();
            sizeRowId = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(joshuaSizeCode);
            dest.writeString(sizeName);
            dest.writeString(stockState);
            dest.writeString(findInStoreSizeCode);
            dest.writeInt(sizeRowId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<SizeInfoElement> CREATOR = new Creator<SizeInfoElement>() {
            @Override
            public SizeInfoElement createFromParcel(Parcel in) {
                return new SizeInfoElement(in);
            }

            @Override
            public SizeInfoElement[] newArray(int size) {
                return new SizeInfoElement[size];
            }
        };
    }

    public String getMetricsCategoryId() {
        return mMetricsCategoryId;
    }

    public String getCastorId() {
        return mCastorId;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        mThumbnailUrl = thumbnailUrl;
    }
    /**
     * Writes the same field that the third constructor fills and getSecondaryImageUrl returns.
     */
    public void setSecondaryImageThumbnailUrl(String secondaryImageThumbUrl) {
        mSecondaryImageUrl = secondaryImageThumbUrl;
    }

    public String getPrimaryImageUrl() {
        return mPrimaryImageUrl;
    }

    public void setPrimaryImageUrl(String primaryImageThumbUrl) {
        mPrimaryImageUrl = primaryImageThumbUrl;
    }
    public void setSecondaryImageType(String secondaryImageType) {
        mSecondaryImageType = secondaryImageType;
    }
    public String getPrimaryImageType() {
        return mPrimaryImageType;
    }

    public void setPrimaryImageType(String primaryImageType) {
        mPrimaryImageType = primaryImageType;
    }
    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public String getSecondaryImageUrl() {
        return mSecondaryImageUrl;
    }

    public String getImageType() {
        return mImageType;
    }

    public String getSecondaryImageType() {
        return mSecondaryImageType;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public String getOldPrice() {
        return mOldPrice;
    }

    public void setOldPrice(String oldPrice) {
        mOldPrice = oldPrice;
    }

    public void setOnSale(boolean onSale) {
        mOnSale = onSale;
    }

    public boolean isOnSale() {
        return mOnSale;
    }

    public void setOnPromotion(boolean onPromotion) {
        mOnPromotion = onPromotion;
    }

    public boolean isOnPromotion() {
        return mOnPromotion;
    }

    public boolean isMultiPrice() {
        return mMultiPrice;
    }

    public void setProductCode(String productCode)
    {
        mProductCode = productCode;
    }

    public String getProductCode()
    {
        return mProductCode;
    }

    public void setDefaultArticleCode(String defaultArticleCode)
    {
        mDefaultArticleCode = defaultArticleCode;
    }

    /**
     * Returns the default article code given at construction or by setDefaultArticleCode, not the
     * code of the currently selected article.
     */
    public String getArticleCode()
    {
        return mDefaultArticleCode;
    }

    public void setDescription(String description)
    {
        mDescription = description;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public String getTitleText() {
        return mTitleText;
    }

    public void setTitleText(String titleText) {
        this.mTitleText = titleText;
     }

    public void setSellingText(String sellingText)
    {
        mSellingText = sellingText;
    }

    public String getSellingText()
    {
        return mSellingText;
    }

    public void setImported(String imported)
    {
        mImported = imported;
    }

    public String getImported()
    {
        return mImported;
    }

    /**
     * The list is created on first add, so getSafetyInformation returns null until then.
     */
    public void addSafetyInformation(SafetyInformation info)
    {
        if( mSafetyInfos == null )
        {
            mSafetyInfos = new ArrayList<SafetyInformation>();
        }
        mSafetyInfos.add(info);
    }

    public ArrayList<SafetyInformation> getSafetyInformation()
    {
        return mSafetyInfos;
    }

    /**
     * Each call allocates an array one slot longer and copies the old contents, so an array
     * returned earlier by getCollaborations does not show later additions.
     */
    public void addCollaboration(Collaboration collab)
    {
        Collaboration[] tmp = new Collaboration[mCollaborations.length+1];
        System.arraycopy(mCollaborations, 0, tmp, 0, mCollaborations.length);
        tmp[mCollaborations.length] = collab;
        mCollaborations = tmp;
    }

    public Collaboration[] getCollaborations()
    {
        return mCollaborations;
    }

    /**
     * Same grow-by-one copy as addCollaboration; previously returned arrays keep their old length.
     */
    public void addCertification(String certification)
    {
        String[] tmp = new String[mCertifications.length+1];
        System.arraycopy(mCertifications, 0, tmp, 0, mCertifications.length);
        tmp[mCertifications.length] = certification;
        mCertifications = tmp;
    }

    public String[] getCertifications()
    {
        return mCertifications;
    }

    public void setDesigner(String designer)
    {
        mDesigner = designer;
    }

    public String getDesigner()
    {
        return mDesigner;
    }

    public void setSizeGuideUrl(String url)
    {
        mSizeGuideUrl = url;
    }

    public String getSizeGuideUrl()
    {
        return mSizeGuideUrl;
    }

    /**
     * Requires mArticles to be set. sizeIndex should be -1 or a valid index into the current
     * article's availableSizes, because getPrice, getOldPrice and getSize index with it directly.
     */
    public void setSelectedSize(int sizeIndex)
    {
        mArticles[mCurrentArticleIndex].currentSize = sizeIndex;
    }

    /**
     * A null array only clears the flag and keeps any earlier mArticles and index. In both cases
     * the pending listener, if any, is told the result once and then dropped.
     */
    public void setAdditionalInfo(ProductArticle[] articles)
    {
        // The flag records only whether the array reference is non-null, so an empty array still
        // counts as additional info.
        mHasAdditionalInfo = (articles != null);
        if (mHasAdditionalInfo) {
            mArticles = articles;
            // Select the article matching the default article code, if there is one.
            for(int i=0; i<mArticles.length; ++i){
                if(mDefaultArticleCode != null && mDefaultArticleCode.equals(mArticles[i].articleCode)){
                    mCurrentArticleIndex = i;
                    DebugUtils.log("Setting additional info for article at index: " + i);
                    break;
                }
            }
        }
        // Takes and clears the listener under the lock so it is notified at most once here, then
        // calls it after releasing the lock so the callback does not run while the lock is held.
        ProductInfoListener listener;
        synchronized (this) {
            listener = mListener;
            mListener = null;
        }
        if (listener != null) {
            listener.onAdditionalInfoSet(mHasAdditionalInfo);
        }
    }

    /**
     * Holds a single listener; subscribing again replaces the previous one without notifying it.
     * Info that the loading thread set after the subscriber found none is handed to it at once.
     */
    public void subscribeToAdditionalInfoSet(ProductInfoListener listener){
        boolean loaded;
        synchronized (this) {
            // A null listener yields loaded false and so clears any listener already waiting.
            loaded = listener != null && mHasAdditionalInfo;
            mListener = loaded ? null : listener;
        }
        // The callback runs outside the lock, as in setAdditionalInfo.
        if (loaded) {
            listener.onAdditionalInfoSet(true);
        }
    }

    public void setTextualMarker(String promotionMarker) {
        mTextualMarker = promotionMarker;
    }

    public String getTextualMarker() {
        return mTextualMarker;
    }

    public boolean hasAdditionalInfo()
    {
        return mHasAdditionalInfo;
    }

    /**
     * No bounds check here: getProductImages returns null for an index outside mArticles, while
     * getShortDescription and getSizes fall back to empty values.
     */
    public void setCurrentArticleIndex(int index){
        mCurrentArticleIndex = index;
    }

    public int getCurrentArticleIndex(){
        return mCurrentArticleIndex;
    }

    public void setProductImageIndex(int index){
        mProductImageIndex = index;
    }

    public int getProductImageIndex(){
        return mProductImageIndex;
    }
    

    /**
     * Returns null when articles are unset or the current index is out of range; otherwise returns
     * the current article's images, which may themselves be null.
     */
    public ProductImage[] getProductImages()
    {
        if (mArticles != null && mCurrentArticleIndex >= 0 && mCurrentArticleIndex < mArticles.length) {
            return mArticles[mCurrentArticleIndex].productImages;
        }
        return null;
    }

    /**
     * Example: asking for "DETAIL" when the article has none recurses once with STILL_LIFE_FRONT.
     * If that is missing too, a warning is logged and null is returned. A null type never matches,
     * so it falls back the same way. When the article has no images at all, null is returned
     * without falling back.
     */
    public ProductImage getProductImage(String type){
        ProductImage productImage = null;
        ProductImage[] productImages = getProductImages();

        if (productImages != null)
        {
            // first look for exact product image type match
            for (ProductImage img : productImages)
            {
                if (img != null)
                {
                    if (img.imageType != null)
                    {
                        if (img.imageType.equals(type))
                        {
                            productImage = img;
                            break;
                        }
                    }
                }
            }

            // if nothing found, recursively fall back to STILL_LIFE_FRONT
            if (productImage == null)
            {
                if (!ProductImage.STILL_LIFE_FRONT.equals(type))
                {
                    productImage = getProductImage(ProductImage.STILL_LIFE_FRONT);
                }
                else
                {
                    DebugUtils.warn("Product.getProductImage: Product has no STILL_LIFE_FRONT image. Product Code: " + this.mProductCode + " Name: " + this.mName);
                }
            }
        }
        return productImage;
    }

    /**
     * Returns 0 both for the first image and when nothing is found, including for a null type.
     * Example: FASHION_BACK is missing and STILL_LIFE_FRONT sits at position 3, so the fallback
     * image is returned and this method returns 3. Matching uses reference equality against the
     * object getProductImage returned.
     */
    public int getProductImageIndex(String type)
    {
        if (type == null)
        {
            return 0;
        }

        ProductImage image = getProductImage(type);
        if ((image != null) && (getProductImages() != null))
        {
            for (int i = 0; i < getProductImages().length;i++)
            {
                if (image == getProductImages()[i])
                {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * An index outside the articles array yields an empty string; the article's description itself
     * may be null.
     */
    public String getShortDescription()
    {
        try
        {
            return mArticles[mCurrentArticleIndex].description;
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            return "";
        }
    }

    /**
     * An index outside the articles array yields an empty array, but the article's own
     * availableSizes may still be null.
     */
    public ProductSize[] getSizes()
    {
        try
        {
            return mArticles[mCurrentArticleIndex].availableSizes;
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            return new ProductSize[0];
        }
    }

    public ProductArticle[] getArticles(){
        return mArticles;
    }

    /**
     * Null when no articles are set; otherwise indexes with mCurrentArticleIndex without a range
     * check.
     */
    public ProductArticle getCurrentArticle()
    {
        if(mArticles == null || mArticles.length == 0)
            return null;

        return mArticles[mCurrentArticleIndex];
    }

    /**
     * Expects articles to be present, since it reads from the result of getCurrentArticle
     * directly.
     */
    public String getWebLink()
    {
        ProductArticle article = getCurrentArticle();
        return article.webLink;
    }

    /**
     * Null when there is no article or no selected size (-1); otherwise returns the selected size
     * entry.
     */
    public ProductSize getSize()
    {
        ProductArticle article = getCurrentArticle();
        if(article != null)
        {
            int index = article.currentSize;
            if(index != -1)
            {
                return article.availableSizes[index];
            }
        }

        return null;
    }

    public void setPromotionMarkerText(String promotionMarkerText)
    {
        mPromotionMarkerText = promotionMarkerText;
    }

    public String getPromotionMarkerText()
    {
        return mPromotionMarkerText;
    }

    /**
     * The list is created on first add, so getColorSwatches returns null until a swatch is added.
     */
    public void addColorSwatch(ColorSwatch swatch) {
        if( mColorSwatches == null )
        {
            mColorSwatches = new ArrayList<ColorSwatch>();
        }
        mColorSwatches.add(swatch);
    }

    /**
     * The null check recreates the list only if it is ever missing; normally it starts as an empty
     * list.
     */
    public void addPrimaryCategory(PrimaryCategory primaryCategory) {
        if (mPrimaryCategories == null) {
            mPrimaryCategories = new ArrayList<PrimaryCategory>();
        }
        mPrimaryCategories.add(primaryCategory);
    }

    public List<PrimaryCategory> getPrimaryCategory() {
        return mPrimaryCategories;
    }

    public ArrayList<ColorSwatch> getColorSwatches(){
        return mColorSwatches;
    }

    public void setESalesTicketId(String eSalesTicketId) {
        this.eSalesTicketId = eSalesTicketId;
    }
    public String getESalesTicketId() {
        return eSalesTicketId;
    }

    public String getVisualMarkerText() {
        return mVisualMarkerText;
    }

    public void setVisualMarkerText(String visualMarkerText) {
        this.mVisualMarkerText = visualMarkerText;
    }


    public String getVisualMarkerBgColor() {
        return mVisualMarkerBgColor;
    }
    public void setVisualMarkerBgColor(String visualMarkerBgColor) {
        this.mVisualMarkerBgColor = visualMarkerBgColor;
    }


    public void setStockLevelText(String stockLevelText)
    {
        mStockLevelText = stockLevelText;
    }
    public void setStockLevel(String stockLevel)
    {
        mStockLevel = stockLevel;
    }

    public String getStockLevelText()
    {
        return mStockLevelText;
    }

    public String getStockLevel()
    {
        return mStockLevel;
    }
    /**
     * Resets only the flag; mArticles and the current index are kept, so getCurrentArticle and
     * getSizes still return the earlier data.
     */
    public void clearAdditionalInfo()
    {
        this.mHasAdditionalInfo = false;
    }

    /**
     * With an old price, the copy shows that old price as its price and drops the offer. For
     * example, price "19,99" and old price "29,99" give a copy with price "29,99", no old price,
     * onSale and onPromotion false, and no marker. Without an old price, the offer fields are
     * copied unchanged. Either way, only the constructor's eleven fields are copied.
     */
    public Product copyWithoutOffer()
    {
        if (this.mOldPrice != null)
        {
            return new Product(this.mProductCode, this.mDefaultArticleCode, this.mName,
                               this.mThumbnailUrl, this.mOldPrice, null,
                               false, false, null, this.mImageType,  this.mMultiPrice);
        }
        else
        {
            return new Product(this.mProductCode, this.mDefaultArticleCode, this.mName,
                               this.mThumbnailUrl, this.mPrice, this.mOldPrice,
                               this.mOnSale, this.mOnPromotion, this.mPromotionMarkerText, this.mImageType,  this.mMultiPrice);
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor's read order field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mProductCode);
        dest.writeString(mDefaultArticleCode);
        dest.writeString(mName);
        dest.writeString(mThumbnailUrl);
        dest.writeString(mPrice);
        dest.writeString(mOldPrice);
        dest.writeByte((byte)(mOnSale ? 1 : 0));
        dest.writeByte((byte)(mOnPromotion ? 1 : 0));
        dest.writeString(mPromotionMarkerText);
        dest.writeByte((byte)(mSingleArticle ? 1 : 0));
        dest.writeString(mMetricsCategoryId);
        dest.writeString(mCastorId);
        dest.writeInt(mAvailability);
        dest.writeString(mImageType);
        dest.writeByte((byte)(mMultiPrice ? 1 : 0));
        dest.writeByte((byte)(mIsAltProduct ? 1 : 0));
        dest.writeString(mTitleText);
    }

    /**
     * Null or empty input gives null. A path not starting with "http" (which also covers "https")
     * gets the scheme from PreviewUtils prepended. The size tag resource is formatted with height
     * then width, and the chain resource is appended. Every literal space in the whole result then
     * becomes "%20", for example "a b.jpg" becomes "a%20b.jpg".
     */
    public static String createImageUrl(String url, Context context, int height, int width) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        StringBuilder imageUrlBuilder = new StringBuilder();

        if (!url.startsWith("http")) {
            imageUrlBuilder.append(PreviewUtils.getScheme(context));
        }

        String imageUrl = imageUrlBuilder
                .append(url)
                .append(context.getString(R.string.lp_size_tag, Integer.toString(height), Integer.toString(width)))
                .append(context.getString(R.string.lp_product_chain))
                .toString()
                .replaceAll(" ", "%20");

        return imageUrl;
    }

    /**
     * Same scheme prefixing and space encoding as the sized variant, but without the size tag and
     * chain suffixes.
     */
    public static String createImageUrl(String url, Context context) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        StringBuilder imageUrlBuilder = new StringBuilder();

        if (!url.startsWith("http")) {
            imageUrlBuilder.append(PreviewUtils.getScheme(context));
        }

        return imageUrlBuilder.append(url).toString().replaceAll(" ", "%20");
    }

    /**
     * Joins the primary category names with " / ", with no separator after the last one. For
     * example, ["Women", "Tops"] gives "Women / Tops", and an empty list gives "".
     */
    public String getCategoryPath() {
        StringBuilder categoryPath = new StringBuilder();
        if (!CollectionUtil.isEmpty(getPrimaryCategory())) {
            for (int i = 0; i < getPrimaryCategory().size(); i++) {
                if (i + 1 < getPrimaryCategory().size()) {
                    categoryPath.append(getPrimaryCategory().get(i).getName());
                    categoryPath.append(" / ");
                } else {
                    categoryPath.append(getPrimaryCategory().get(i).getName());
                }
            }
        }
        return categoryPath.toString();
    }
}
