/*
 * Holds one line of a shopping bag as a mutable value object: identifiers, quantity, display
 * names, price strings, sale data and stock level for a single product variant. The long
 * constructor fills it in one go, and the copy constructor clones it field by field. After that,
 * only the few setters change it, such as quantity, size code, increase and decrease flags, offer
 * text and stock level. Nothing is computed from other fields except the metrics name and the
 * low-stock check. The metrics name falls back from the unlocalized name to the localized one, and
 * the low-stock check hands the stored stock level to FewProductsUtil.
 */
package com.hm.features.store.bag.data;

import android.text.TextUtils;

import com.hm.utils.FewProductsUtil;

public class BagEntry {
    /**
     * Possible values for the increasable state; the class stores that state as a plain string and
     * never compares it with these constants, so any string passed in is kept as is.
     */
    public static final String INCREASABLE = "INCREASABLE";
    public static final String INCREASABLE_DIFF_PRICE = "INCREASABLE_DIFF_PRICE";
    public static final String NON_INCREASABLE    = "NON_INCREASABLE";

    private String mOrderRowId;
    private String mProductCode;
    private String mVariantCode;
    private String mColourCode;

    private String mActivityArticleNumber;

    protected String mArticleCode;
    private String mStockSizeCode;
    private int mQuantity;

    private boolean mIsCartStarter;
    private String mWebShopOrigin;
    private String mStartShopOrigin;
    private String mIncreasableState;

    private String mName;
    private boolean mDecreasable;
    /**
     * The only final field, so the unlocalized name is fixed at construction, unlike the regular
     * name.
     */
    private final String mUnlocalizedName;
    private String mArticleName;
    private String mSizeName;

    private boolean mAvailableForPurchase;
    private String mEstimatedDeliveryDate;
    private String mThumbnailUrlSkeleton;

    /**
     * Prices are kept as strings exactly as received and no arithmetic is done on them here; the
     * AsValue fields are separate strings set alongside mItemPrice and mOldItemPrice, not derived
     * from them.
     */
    private String mItemPrice;
    private String mItemPriceAsValue;
    private String mTotalPrice;

    private boolean mOnSale;
    private String mOldItemPrice;
    private String mOldItemPriceAsValue;
    private String mOldTotalPrice;
    private String mDiscount;

    private String mOfferDescription;
    private String mMetricsCategoryId;
    private String mCampaignId;

    /**
     * Neither stock field is a constructor parameter. Both stay null until setStockLevel or
     * setStockLevelText is called, or until they are copied from another entry that already had
     * them set.
     */
    private String mStockLevel;
    private String mStockLevelText;

    /**
     * Boxed, but every path that sets it stores a non-null value: the main constructor autoboxes a
     * primitive, the copy constructor copies it from an existing entry, and there is no setter.
     */
    private Boolean mProductHasUgc;

    /**
     * Arguments are matched by position and their order does not follow the field layout. For
     * example, articleNumber fills mActivityArticleNumber, while variantCode, oldItemPriceAsValue,
     * discount and campaignId sit near the end, so adding or reordering a parameter means checking
     * every caller.
     */
    public BagEntry(String orderRowId, String productCode, String articleCode, String articleNumber, String colourCode, String stockSizeCode, int quantity,
                    boolean isCartStarter, String webShopOrigin, String startShopOrigin, String increasableState, boolean decreasable, String name,
                    String unLocalizedName, String articleName, String sizeName, boolean availableForPurchase, String estimatedDeliveryDate,
                    String thumbnailUrlSkeleton, String itemPrice, String itemPriceAsValue, String totalPrice, boolean onSale, String oldItemPrice,
                    String oldTotalPrice, String offerDescription, String metricsCategoryId, String variantCode, String oldItemPriceAsValue,
                    String discount, String campaignId, boolean productHasUgc)  {

        mOrderRowId = orderRowId;
        mProductCode = productCode;
        mArticleCode = articleCode;
        mVariantCode = variantCode;
        mActivityArticleNumber = articleNumber;
        mColourCode = colourCode;
        mStockSizeCode = stockSizeCode;
        mQuantity = quantity;
        mIsCartStarter = isCartStarter;
        mWebShopOrigin = webShopOrigin;
        mStartShopOrigin = startShopOrigin;
        mIncreasableState = increasableState;
        mDecreasable = decreasable;

        mName = name;
        mUnlocalizedName = unLocalizedName;
        mArticleName = articleName;
        mSizeName = sizeName;
        mAvailableForPurchase = availableForPurchase;
        mEstimatedDeliveryDate = estimatedDeliveryDate;

        mThumbnailUrlSkeleton = thumbnailUrlSkeleton;
        mItemPrice = itemPrice;
        mItemPriceAsValue = itemPriceAsValue;
        mTotalPrice = totalPrice;
        mOnSale = onSale;
        mOldItemPrice = oldItemPrice;
        mOldItemPriceAsValue = oldItemPriceAsValue;
        mOldTotalPrice = oldTotalPrice;
        mDiscount = discount;

        mOfferDescription = offerDescription;
        mMetricsCategoryId = metricsCategoryId;
        mCampaignId = campaignId;
        mProductHasUgc = productHasUgc;
    }

    /**
     * BagEntry copy constructor.
     * @param bagEntry bag entry to be copied.
     */
    public BagEntry(BagEntry bagEntry) {
        // Shallow copy: the new entry shares the same String references, which strings being
        // immutable makes harmless. Unlike the main constructor, it also carries over the stock
        // level and stock level text.
        mOrderRowId = bagEntry.mOrderRowId;
        mProductCode = bagEntry.mProductCode;
        mArticleCode = bagEntry.mArticleCode;
        mActivityArticleNumber = bagEntry.mActivityArticleNumber;
        mColourCode = bagEntry.mColourCode;
        mStockSizeCode = bagEntry.mStockSizeCode;
        mQuantity = bagEntry.mQuantity;
        mIsCartStarter = bagEntry.mIsCartStarter;
        mWebShopOrigin = bagEntry.mWebShopOrigin;
        mStartShopOrigin = bagEntry.mStartShopOrigin;
        mIncreasableState = bagEntry.mIncreasableState;
        mDecreasable = bagEntry.mDecreasable;

        mName = bagEntry.mName;
        mUnlocalizedName = bagEntry.mUnlocalizedName;
        mArticleName = bagEntry.mArticleName;
        mSizeName = bagEntry.mSizeName;
        mAvailableForPurchase = bagEntry.mAvailableForPurchase;
        mEstimatedDeliveryDate = bagEntry.mEstimatedDeliveryDate;

        mThumbnailUrlSkeleton = bagEntry.mThumbnailUrlSkeleton;
        mItemPrice = bagEntry.mItemPrice;
        mItemPriceAsValue = bagEntry.mItemPriceAsValue;
        mTotalPrice = bagEntry.mTotalPrice;
        mOnSale = bagEntry.mOnSale;
        mOldItemPrice = bagEntry.mOldItemPrice;
        mOldTotalPrice = bagEntry.mOldTotalPrice;

        mOfferDescription = bagEntry.mOfferDescription;
        mMetricsCategoryId = bagEntry.mMetricsCategoryId;
        mVariantCode = bagEntry.mVariantCode;
        mOldItemPriceAsValue = bagEntry.mOldItemPriceAsValue;
        mDiscount = bagEntry.mDiscount;
        mCampaignId = bagEntry.mCampaignId;
        mStockLevelText = bagEntry.mStockLevelText;
        mStockLevel = bagEntry.mStockLevel;
        mProductHasUgc = bagEntry.mProductHasUgc;
    }

    public String getOrderRowId() {
        return mOrderRowId;
    }

    public String getProductCode() {
        return mProductCode;
    }

    public String getArticleCode() {
        return mArticleCode;
    }

    public String getActivityArticleNumber() {
        return mActivityArticleNumber;
    }

    /**
     * One of the identifiers that may change after construction; product, article, colour and
     * variant codes have no setters.
     */
    public void setActivityArticleNumber(String articleNumber) {
        this.mActivityArticleNumber = articleNumber;
    }

    public String getColourCode() {
        return mColourCode;
    }

    public String getStockSizeCode() {
        return mStockSizeCode;
    }

    public void setStockSizeCode(String stockSizeCode) {
        this.mStockSizeCode = stockSizeCode;
    }

    public int getQuantity() {
        return mQuantity;
    }

    /**
     * Only the count changes; the class has no setter for mTotalPrice or mOldTotalPrice, so those
     * keep the strings given at construction.
     */
    public void setQuantity(int quantity) {
        this.mQuantity = quantity;
    }

    public boolean isCartStarter() {
        return mIsCartStarter;
    }

    public String getWebShopOrigin() {
        return mWebShopOrigin;
    }

    public String getStartShopOrigin() {
        return mStartShopOrigin;
    }

    public String getIncreaseableState() {
        return mIncreasableState;
    }

    public boolean isDecreaseable() {
        return mDecreasable;
    }

    public void setDecreaseable(boolean decreasable) {
        this.mDecreasable = decreasable;
    }

    public void setIncreaseableState(String increasableState) {
        this.mIncreasableState = increasableState;
    }

    public String getName() {
        return mName;
    }

    public String getUnlocalizedName() {
        return mUnlocalizedName;
    }

    /**
     * Returns the unlocalized name if it is set, otherwise the regular name.
     * @return product name as string
     */
    public String getMetricsProductName() {
        // TextUtils.isEmpty treats both null and a zero-length string as empty, so an unlocalized
        // name of null or "" makes this return getName(), while any other value, even a single
        // space, is returned unchanged.
        if(!TextUtils.isEmpty(getUnlocalizedName())) {
            return getUnlocalizedName();
        } else {
            return getName();
        }
    }

    public String getArticleName() {
        return mArticleName;
    }

    public String getSizeName() {
        return mSizeName;
    }

    public boolean isAvailableForPurchase() {
        return mAvailableForPurchase;
    }

    public String getEstimatedDeliveryDate() {
        return mEstimatedDeliveryDate;
    }

    public void setEstimatedDeliveryDate(String estimatedDeliveryDate) {
        this.mEstimatedDeliveryDate = estimatedDeliveryDate;
    }

    public String getThumbnailUrlSkeleton() {
        return mThumbnailUrlSkeleton;
    }

    public String getItemPrice() {
        return mItemPrice;
    }

    public String getItemPriceAsValue() {
        return mItemPriceAsValue;
    }

    public String getTotalPrice() {
        return mTotalPrice;
    }

    public boolean isOnSale() {
        return mOnSale;
    }

    public String getOldItemPrice() {
        return mOldItemPrice;
    }

    public String getOldTotalPrice() {
        return mOldTotalPrice;
    }

    public void setStockLevel(String stockLevel) {
        this.mStockLevel = stockLevel;
    }

    public void setStockLevelText(String stockText) { this.mStockLevelText = stockText; }

    public String getOfferDescription() {
        return mOfferDescription;
    }

    public void setOfferDescription(String offerDescription) {
        this.mOfferDescription = offerDescription;
    }

    public String getMetricsCategoryId() {
        return mMetricsCategoryId;
    }

    /**
     * Returns the boxed value, which by the way the field is set is never null, so unboxing it at
     * a call site does not throw.
     */
    public Boolean isProductHasUgc() {
        return mProductHasUgc;
    }

    public String getVariantCode() {
        return mVariantCode;
    }

    /**
     * Leaves the decision to FewProductsUtil.isMatchingLow with the raw stock level string, which
     * is still null if setStockLevel was never called on this entry or on the one it was copied
     * from.
     */
    public boolean isStockLevelLow() {
        return FewProductsUtil.isMatchingLow(mStockLevel);
    }

    public String getStockLevelText() {
        return mStockLevelText;
    }

    public String getOldItemPriceAsValue() {
        return mOldItemPriceAsValue;
    }

    public String getDiscount() {
        return mDiscount;
    }

    public String getCampaignId() {
        return mCampaignId;
    }

    /**
     * Replaces only the value form of the item price; mItemPrice and mTotalPrice are left as they
     * were.
     */
    public void setItemPriceAsValue(String itemPriceAsValue) {
        mItemPriceAsValue = itemPriceAsValue;
    }

    @Override
    public String toString() {
        // Lists every field except mStockLevel and mStockLevelText, and prints mProductHasUgc
        // under the key mUgcShown. The direct toString() call on that field relies on it being
        // non-null, as both constructors ensure.
        return "BagEntry{" +
                "mOrderRowId='" + mOrderRowId + '\'' +
                ", mProductCode='" + mProductCode + '\'' +
                ", mArticleCode='" + mArticleCode + '\'' +
                ", mActivityArticleNumber='" + mActivityArticleNumber + '\'' +
                ", mColourCode='" + mColourCode + '\'' +
                ", mStockSizeCode='" + mStockSizeCode + '\'' +
                ", mQuantity=" + mQuantity +
                ", mIsCartStarter=" + mIsCartStarter +
                ", mWebShopOrigin='" + mWebShopOrigin + '\'' +
                ", mStartShopOrigin='" + mStartShopOrigin + '\'' +
                ", mIncreasableState='" + mIncreasableState + '\'' +
                ", mDecreasable=" + mDecreasable +
                ", mName='" + mName + '\'' +
                ", mUnlocalizedName='" + mUnlocalizedName + '\'' +
                ", mArticleName='" + mArticleName + '\'' +
                ", mSizeName='" + mSizeName + '\'' +
                ", mAvailableForPurchase=" + mAvailableForPurchase +
                ", mEstimatedDeliveryDate='" + mEstimatedDeliveryDate + '\'' +
                ", mThumbnailUrlSkeleton='" + mThumbnailUrlSkeleton + '\'' +
                ", mItemPrice='" + mItemPrice + '\'' +
                ", mItemPriceAsValue='" + mItemPriceAsValue + '\'' +
                ", mTotalPrice='" + mTotalPrice + '\'' +
                ", mOnSale=" + mOnSale +
                ", mOldItemPrice='" + mOldItemPrice + '\'' +
                ", mOldTotalPrice='" + mOldTotalPrice + '\'' +
                ", mOfferDescription='" + mOfferDescription + '\'' +
                ", mMetricsCategoryId='" + mMetricsCategoryId + '\'' +
                ", mVariantCode='" + mVariantCode + '\'' +
                ", mOldItemPriceAsValue='" + mOldItemPriceAsValue + '\'' +
                ", mDiscount='" + mDiscount + '\'' +
                ", mCampaignId='" + mCampaignId + '\'' +
                ", mUgcShown='" + mProductHasUgc.toString() + '\'' +
                '}';
    }

}
