/*
 * Turns a shopping-bag XML response into a list of BagEntry objects, one BagTotals object and a
 * few bag-wide strings. endElement receives each element's text and stores it in the field for
 * that tag. When a row element closes, the collected fields become one BagEntry, and startElement
 * clears them again when the next row opens. startElement also records the current and previous
 * tag names and raises flags for offer and variant sections, so endElement can tell apart tags
 * that share a name. The getters are read after parsing, while the bag id is stored through
 * BagManager as soon as its element closes.
 */
package com.hm.features.store.bag.data;

import android.content.Context;

import com.hm.scom.BaseParser;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Row fields are overwritten tag by tag, so a tag that repeats inside one row keeps only its last
 * value.
 */
public class BagEntryParser extends BaseParser {

	// Bag
	private static final String TAG_BAG_TOTALS = "totals";
	private static final String TAG_BAG_ID = "shoppingBagId";
	private static final String TAG_BAG_TOTAL_DISCOUNTS = "totalDiscount";
	private static final String TAG_BAG_PRODUCT_SUBTOTAL = "productSubtotal";
	private static final String TAG_BAG_TOTAL_BEFORE_DISCOUNT = "totalBeforeDiscount";
	private static final String TAG_BAG_FREIGHT_FEE = "freightFee";
	/**
	 * Several totals share this tag name, so endElement picks the target field from mPreviousTag.
	 */
	private static final String TAG_BAG_PRICE = "price";
	private static final String TAG_BAG_FEE = "fee";
	private static final String TAG_LAST_ACCESS_DATE = "lastAccessedDate";
	private static final String TAG_BAG_DISCLAMER_PRELIMINARY_COSTS = "noticePreliminaryCosts";
	private static final String TAG_BAG_DISCLAMER_DISCOUNTS = "noticeDiscountcodesAddedCheckout";
	private static final String TAG_BAG_DISCLAMER_SAVETIME = "noticeSavedXDays";
	private static final String TAG_SPOTLIGHT_OFFER_MESSAGE = "spotlightOfferMessage";

	// Bag entries
	private static final String TAG_ROW = "row";
	private static final String TAG_STOCK_SIZE_CODE = "stockSizeCode";
	private static final String TAG_ARTICLE_CODE = "articleCode";
	private static final String TAG_ACTIVITY_ARTICLE_NUMBER = "activityArticleNumber";
	private static final String TAG_COLOUR_CODE = "colourCode";
	private static final String TAG_STOCK_LEVEL = "stockLevel";
	private static final String TAG_STOCKLEVEL_TEXT = "stockLevelText";
	private static final String TAG_ORDER_ROW_ID = "orderRowId";
	private static final String TAG_PRODUCT_CODE = "productCode";
	private static final String TAG_PRODUCT_NAME = "productName";
	private static final String TAG_COLOUR_NAME = "colour";
	/**
	 * Taken as the size name wherever it closes, since endElement does not check the enclosing
	 * element.
	 */
	private static final String TAG_SIZE_NAME = "name";
	private static final String TAG_ESTIMATED_DELIVERY_DATE = "estimatedDeliveryDate";
	private static final String TAG_IMAGE_URL = "url";
	private static final String TAG_QUANTITY = "quantity";
	private static final String TAG_ITEM_PRICE = "itemPrice";
	private static final String TAG_ITEM_PRICE_AS_VALUE = "itemPriceAsValue";
	private static final String TAG_OLD_ITEM_PRICE_AS_VALUE = "oldItemPriceAsValue";
	/**
	 * Serves twice: as a row's total item price, and as the parent whose price child becomes the
	 * bag total.
	 */
	private static final String TAG_TOTAL_ITEM_PRICE = "totalPrice";
	private static final String TAG_SOLD_OUT = "soldOut";
	private static final String TAG_IS_CART_STARTER = "isCartStarter";
	private static final String TAG_WEB_SHOP_ORIGIN = "webShopOrigin";
	private static final String TAG_START_SHOP_ORIGIN = "startShopOrigin";
	private static final String TAG_INCREASABLE_STATE = "increasableState";
	private static final String TAG_DECREASABLE = "decreaseable";
	private static final String TAG_METRICS_CATEGORY_ID = "metricCategoryID";
	private static final String TAG_CAMPAIGN_ID = "campaignId";
	private static final String TAG_UNLOCALIZED_PRODUCT_NAME = "unlocalizedProductName";
	private static final String TAG_UGC_SHOWN = "ugcShown";
	private static final String TAG_CAMPAIGN_TYPE = "campaignType";

	// Sub tags
	private final static String TAG_SALE = "sale";
	private final static String TAG_OLD_ITEM_PRICE = "oldItemPrice";
	private final static String TAG_OLD_TOTAL_ITEM_PRICE = "oldTotalPrice";
	private final static String TAG_OFFER = "offer";
	/**
	 * Only read while inside an offer element; descriptions elsewhere are ignored.
	 */
	private static final String TAG_DESCRIPTION = "description";
	private final static String TAG_DISCOUNT = "discount";

	private static final String TAG_VARIANT_CODE = "variantCode";
	private final static String TAG_VARIANT = "variant";

	/**
	 * Grows with each closed row and is never cleared here, so one parser instance handles one
	 * response.
	 */
	private ArrayList<BagEntry> mBagEntries;

	// Base elements for current BagEntry
	private String mOrderRowId, mProductCode, mArticleCode,
			mActivityArticleNumber, mColourCode, mStockSizeCode;
	private int mQuantity;
	private boolean mIsCartStarter;
	private String mWebShopOrigin;
	/**
	 * mPreviousTag is the element opened just before mCurrentTag. After totalDiscount and then
	 * price open, mCurrentTag is price and mPreviousTag is totalDiscount.
	 */
	private String mCurrentTag, mPreviousTag;
	private String mStartShopOrigin, mLastAccessedDate;
	private String mIncreasableState;
	private boolean mDecreasable;
	private String mMetricsCategoryId;
	private boolean mUgcShown;
	private String mCampaignId;

	private String mName, mColourName, mSizeName, mEstimatedDeliveryDate,
			mThumbnailUrlSkeleton, mItemPrice, mItemPriceAsValue,
			mTotalItemPrice;
	/**
	 * Availability starts as true and is only turned false by a soldOut value of true.
	 */
	private boolean mOnSale, mAvailableForPurchase = true;
	private String mOldTotalItemPrice, mOldItemPrice, mOfferDescription,
			mStockLevel, mStockLevelText, mUnlocalizedName, mVariantCode,
			mOldItemPriceAsValue, mDiscount;

	/**
	 * Stays null until a totals element closes.
	 */
	private BagTotals mTotalPrice;

	private String mBagDisclamerPrelCosts;
	private String mBagDisclamerDiscounts;
	private String mBagDisclamerSavetime;
	private String mBagFreightFeePrice;
	private String mBagTotalDiscount;
	private String mBagTotalPrice;
	private String mBagProductSubtotal;

	private String mSpotlightOfferMessage;

	/**
	 * Set between the opening and closing of offer and variant, so that nested tags with shared
	 * names can be told apart.
	 */
	private boolean mIsInOffersTag;
	private boolean mIsInVariantTag;

	private String mBagTotalPriceBeforeDiscount;

	private Context mContext;

	public BagEntryParser(Context context) {
		mBagEntries = new ArrayList<BagEntry>();
		mContext = context;
	}

	public void startElement(String eventUri, String tagName,
			String qualifiedName, Attributes attr) {
		// Shifted before the name check so that every opening tag, rows included, updates the
		// history.
		mPreviousTag = mCurrentTag;
		mCurrentTag = tagName;
		// A new row clears the previous row's values so that nothing carries over into the next
		// BagEntry.
		if (TAG_ROW.equals(tagName)) {
			mOrderRowId = null;
			mProductCode = null;
			mArticleCode = null;
			mActivityArticleNumber = null;
			mColourCode = null;
			mStockSizeCode = null;
			mQuantity = 0;
			mIsCartStarter = false;
			mWebShopOrigin = null;
			mStartShopOrigin = null;
			mIncreasableState = null;
			mDecreasable = false;
			mMetricsCategoryId = null;
			mUgcShown = false;

			mName = null;
			mColourName = null;
			mSizeName = null;
			mEstimatedDeliveryDate = null;
			mThumbnailUrlSkeleton = null;
			mItemPrice = null;
			mItemPriceAsValue = null;
			mTotalItemPrice = null;
			mOnSale = false;
			mOldTotalItemPrice = null;
			mOldItemPrice = null;
			mOfferDescription = null;
			mVariantCode = null;
			mStockLevel = null;
			mStockLevelText = null;
			mOldItemPriceAsValue = null;
			mDiscount = null;
			mCampaignId = null;
			// A row without soldOut counts as purchasable.
			mAvailableForPurchase = true;
		} else if (TAG_OFFER.equals(tagName)) {
			mIsInOffersTag = true;
		} else if (TAG_VARIANT.equals(tagName)) {
			mIsInVariantTag = true;
		}
	}

	public void endElement(String tagName, String value) {
		if (TAG_ROW.equals(tagName)) {
			// Built only when the row closes, so its child tags must close first. Stock level and
			// stock text are passed through setters rather than the constructor.
			final BagEntry entry = new BagEntry(new BagEntry(mOrderRowId, mProductCode,
					mArticleCode, mActivityArticleNumber, mColourCode,
					mStockSizeCode, mQuantity, mIsCartStarter, mWebShopOrigin,
					mStartShopOrigin, mIncreasableState, mDecreasable, mName,
					mUnlocalizedName, mColourName, mSizeName,
					mAvailableForPurchase, mEstimatedDeliveryDate,
					mThumbnailUrlSkeleton, mItemPrice, mItemPriceAsValue,
					mTotalItemPrice, mOnSale, mOldItemPrice, mOldTotalItemPrice,
					mOfferDescription, mMetricsCategoryId, mVariantCode,
					mOldItemPriceAsValue, mDiscount, mCampaignId, mUgcShown));
			entry.setStockLevel(mStockLevel);
			entry.setStockLevelText(mStockLevelText);
			// Entries are appended in document order.
			mBagEntries.add(entry);
		} else if (TAG_ORDER_ROW_ID.equals(tagName)) {
			mOrderRowId = value;
		} else if (TAG_PRODUCT_CODE.equals(tagName)) {
			mProductCode = value;
		} else if (TAG_ARTICLE_CODE.equals(tagName)) {
			mArticleCode = value;
		} else if ((TAG_ACTIVITY_ARTICLE_NUMBER.equals(tagName))
				&& !mIsInVariantTag) {
			mActivityArticleNumber = value;
		} else if (TAG_VARIANT_CODE.equals(tagName)) {
			mVariantCode = value;
		} else if (TAG_COLOUR_CODE.equals(tagName)) {
			mColourCode = value;
		} else if (TAG_STOCK_SIZE_CODE.equals(tagName)) {
			mStockSizeCode = value;
		} else if (TAG_QUANTITY.equals(tagName)) {
			// parseInt throws NumberFormatException for empty or non-numeric text; for example,
			// "2" gives 2.
			mQuantity = Integer.parseInt(value);
		} else if (TAG_IS_CART_STARTER.equals(tagName)) {
			// parseBoolean yields true only for "true" in any letter case; any other text, or
			// null, gives false.
			mIsCartStarter = Boolean.parseBoolean(value);
		} else if (TAG_WEB_SHOP_ORIGIN.equals(tagName)) {
			mWebShopOrigin = value;
		} else if (TAG_START_SHOP_ORIGIN.equals(tagName)) {
			mStartShopOrigin = value;
		} else if (TAG_LAST_ACCESS_DATE.equals(tagName)) {
			mLastAccessedDate = value;
		} else if (TAG_INCREASABLE_STATE.equals(tagName)) {
			mIncreasableState = value;
		} else if (TAG_DECREASABLE.equals(tagName)) {
			mDecreasable = Boolean.parseBoolean(value);
		} else if (TAG_METRICS_CATEGORY_ID.equals(tagName)) {
			mMetricsCategoryId = value;
		} else if (TAG_CAMPAIGN_ID.equals(tagName)) {
			mCampaignId = value;
		} else if (TAG_UGC_SHOWN.equals(tagName)) {
			mUgcShown = Boolean.parseBoolean(value);

			// Looks for metadata fields specific to Bag Entry items.
		} else if (TAG_PRODUCT_NAME.equals(tagName)) {
			mName = value;
		} else if (TAG_UNLOCALIZED_PRODUCT_NAME.equals(tagName)) {
			mUnlocalizedName = value;
		} else if (TAG_COLOUR_NAME.equals(tagName)) {
			mColourName = value;
		} else if (TAG_SIZE_NAME.equals(tagName)) {
			mSizeName = value;
		} else if (TAG_SOLD_OUT.equals(tagName)) {
			// Inverted: a soldOut value of "true" makes the row unavailable.
			mAvailableForPurchase = !Boolean.parseBoolean(value);
		} else if (TAG_ESTIMATED_DELIVERY_DATE.equals(tagName)) {
			mEstimatedDeliveryDate = value;
		} else if (TAG_IMAGE_URL.equals(tagName)) {
			mThumbnailUrlSkeleton = value;
		} else if (TAG_ITEM_PRICE.equals(tagName)) {
			mItemPrice = value;
		} else if (TAG_ITEM_PRICE_AS_VALUE.equals(tagName)) {
			mItemPriceAsValue = value;
		} else if (TAG_TOTAL_ITEM_PRICE.equals(tagName)) {
			mTotalItemPrice = value;
		} else if (TAG_SALE.equals(tagName)) {
			mOnSale = Boolean.parseBoolean(value);
		} else if (TAG_OLD_ITEM_PRICE.equals(tagName)) {
			mOldItemPrice = value;
		} else if (TAG_OLD_ITEM_PRICE_AS_VALUE.equals(tagName)) {
			mOldItemPriceAsValue = value;
		} else if (TAG_OLD_TOTAL_ITEM_PRICE.equals(tagName)) {
			mOldTotalItemPrice = value;
		} else if (TAG_DISCOUNT.equals(tagName)) {
			mDiscount = value;
		} else if (TAG_BAG_DISCLAMER_PRELIMINARY_COSTS.equals(tagName)) {
			mBagDisclamerPrelCosts = value;
		} else if (TAG_BAG_DISCLAMER_SAVETIME.equals(tagName)) {
			mBagDisclamerSavetime = value;
		} else if (TAG_BAG_DISCLAMER_DISCOUNTS.equals(tagName)) {
			mBagDisclamerDiscounts = value;
		} else if (TAG_BAG_TOTALS.equals(tagName)) {
			// Built from the price, fee and disclaimer values that closed before this element; a
			// value not yet seen is passed as null.
			mTotalPrice = new BagTotals(mContext, mBagTotalPriceBeforeDiscount,
					mBagTotalDiscount, mBagFreightFeePrice, mBagTotalPrice, mBagProductSubtotal,
					mBagDisclamerPrelCosts, mBagDisclamerDiscounts,
					mBagDisclamerSavetime);
		} else if (TAG_BAG_PRICE.equals(tagName)) {
			// The enclosing tag tells which total this price belongs to
			if (TAG_BAG_TOTAL_BEFORE_DISCOUNT.equals(mPreviousTag)) {
				// Trace: in <totalDiscount><price>5</price></totalDiscount>, opening price makes
				// mPreviousTag totalDiscount, so "5" lands in mBagTotalDiscount. A price under any
				// other parent is dropped.
				mBagTotalPriceBeforeDiscount = value;
			} else if (TAG_BAG_PRODUCT_SUBTOTAL.equals(mPreviousTag)) {
				mBagProductSubtotal = value;
			} else if (TAG_BAG_TOTAL_DISCOUNTS.equals(mPreviousTag)) {
				mBagTotalDiscount = value;
			} else if (TAG_TOTAL_ITEM_PRICE.equals(mPreviousTag)) {
				mBagTotalPrice = value;
			}
		} else if (TAG_BAG_FEE.equals(tagName)) {
			mBagFreightFeePrice = value;
		} else if (TAG_LAST_ACCESS_DATE.equals(tagName)) {
			mLastAccessedDate = value;
		} else if (TAG_SPOTLIGHT_OFFER_MESSAGE.equals(tagName)) {
			mSpotlightOfferMessage = value;
		} else if (TAG_OFFER.equals(tagName)) {
			// Leaving the offer stops description capture.
			mIsInOffersTag = false;
		} else if (TAG_VARIANT.equals(tagName)) {
			mIsInVariantTag = false;
		} else if (TAG_DESCRIPTION.equals(tagName) && mIsInOffersTag) {
			mOfferDescription = value;
		} else if (TAG_BAG_ID.equals(tagName)) {
			// Stored right away, before parsing finishes and independent of whether the request
			// later succeeds.
			BagManager.setBagId(mContext, value);
		} else if (TAG_STOCKLEVEL_TEXT.equals(tagName)) {
			mStockLevelText = value;
		} else if (TAG_STOCK_LEVEL.equals(tagName)) {
			mStockLevel = value;
		}
	}

	/**
	 * No work is needed at document end, because rows and totals are finished as their own
	 * elements close.
	 */
	public void endDocument() {
	}

	/**
	 * Returns the parser's own list, so later changes to it are visible to the parser as well.
	 */
	public ArrayList<BagEntry> getBagEntries() {
		return mBagEntries;
	}

	public String getLastAccessedDate() {
		return mLastAccessedDate;
	}

	/**
	 * 
	 * @return the Totals Object of the analyzed Bag
	 */
	public BagTotals getBagTotals() {
		// Null if the response had no totals element.
		return mTotalPrice;
	}

	public String getSpotlightOfferMessage() {
		return mSpotlightOfferMessage;
	}

}
