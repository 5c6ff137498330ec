/*
 * Collects the fields of an add-to-bag response. Each finished element's name is matched against a
 * fixed set of tags, and its text is stored in the matching field; the getters read those fields
 * once parsing has run. Start tags and the end of the document are ignored, so all state comes
 * from element text. Fields whose tag never appears keep their defaults of 0, false or null.
 */
package com.hm.features.store.view;

import com.hm.scom.BaseParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AddToBagParser extends BaseParser {
    private static final String TOTAL_NUMBER_OF_ITEMS_IN_BAG = "totalNoItemsInBag";
    private static final String SHOPPING_BAG_ID = "shoppingBagId";
    private static final String CART_STARTER = "isCartStarter";
    private static final String WEB_SHOP_ORIGIN = "webShopOrigin";
    private static final String START_SHOP_ORIGIN = "startShopOrigin";
    private static final String ITEM_PRICE = "itemPriceAsValue";
    private static final String OLD_ITEM_PRICE = "oldItemPriceAsValue";
    private static final String QUANTITY = "quantity";
    private static final String CAMPAIGN_TYPE = "campaignType";
    private static final String CAMPAIGN_ID = "campaignId";
    private static final String TAG_SPOTLIGHT_OFFER_MESSAGE = "spotlightOfferMessage";

    private int mTotalNumberOfItemsInBag;
    private String mShoppingBagId;
    private boolean mIsCartStarter;
    private String mWebShopOrigin;
    private String mStartShopOrigin;
    private String mItemPrice;
    private String mOriginalItemPrice;
    private String mQuantity;
    private String mCampaignType;
    private String mCampaignId;
    private String mSpotlightOfferMessage;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
    }

    @Override
    public void endElement(String name, String value) throws SAXException {
        if (TOTAL_NUMBER_OF_ITEMS_IN_BAG.equals(name)) {
            // Non-numeric text makes parseInt throw NumberFormatException out of this callback.
            mTotalNumberOfItemsInBag = Integer.parseInt(value);
        } else if (SHOPPING_BAG_ID.equals(name)) {
            mShoppingBagId = value;
        } else if (CART_STARTER.equals(name)) {
            // parseBoolean yields true only for "true" in any letter case; any other text,
            // including null, gives false.
            mIsCartStarter = Boolean.parseBoolean(value);
        } else if (WEB_SHOP_ORIGIN.equals(name)) {
            mWebShopOrigin = value;
        } else if (START_SHOP_ORIGIN.equals(name)) {
            mStartShopOrigin = value;
        } else if (ITEM_PRICE.equals(name)) {
            mItemPrice = value;
        } else if (OLD_ITEM_PRICE.equals(name)) {
            mOriginalItemPrice = value;
        } else if (QUANTITY.equals(name)) {
            mQuantity = value;
        } else if (CAMPAIGN_TYPE.equals(name)) {
            mCampaignType = value;
        } else if (CAMPAIGN_ID.equals(name)) {
            mCampaignId = value;
        } else if (TAG_SPOTLIGHT_OFFER_MESSAGE.equals(name)) {
            mSpotlightOfferMessage = value;
        }
    }

    @Override
    public void endDocument() {
    }

    public int getTotalNumberOfItemsInBag() {
        return mTotalNumberOfItemsInBag;
    }

    public String getShoppingBagId() {
        return mShoppingBagId;
    }

    public boolean getIsCartStarter() {
        return mIsCartStarter;
    }

    public String getWebShopOrigin() {
        return mWebShopOrigin;
    }

    protected String getStartShopOrigin() {
        return mStartShopOrigin;
    }

    /**
     * Falls back to the current price when the old price parses to zero, e.g. old "0.00" with
     * current "19.99" returns "19.99". Old price text that is not a number makes parseFloat throw.
     */
    protected String getOldItemPrice() {
        if (Float.parseFloat(mOriginalItemPrice) == 0.0f) {
            return mItemPrice;
        }

        return mOriginalItemPrice;
    }

    protected String getQuantity() {
        return mQuantity;
    }

    protected String getItemPrice() {
        return mItemPrice;
    }

    protected String getCampaignType() {
        return mCampaignType;
    }

    protected String getCampaignId() {
        return mCampaignId;
    }
    
    public String getSpotlightOfferMessage(){
    	return mSpotlightOfferMessage;
    }
}
