/*
 * Flattens a TrackableBagEntries object into per-product tracking lists. Each
 * getTrackingParameters call reads the entries again, uses a ProductsComponent for the id and name
 * keys, then adds one list per product attribute under its own key. Campaign ids and UGC flags are
 * added only when nonNullElemExist finds a value; every other key is put without a check, null or
 * not.
 */
package com.hm.metrics.telium.components;

import com.hm.features.store.bag.tracking.TrackableBagEntries;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Shop5Component implements TealiumTrackableComponent {
    private static final String UDO_KEY_PRODUCT_ARTICLE_ID = "product_article_id";
    private static final String UDO_KEY_PRODUCT_VARIANT_ID = "product_variant_id";
    private static final String UDO_KEY_PRODUCT_PRICE = "product_price";
    private static final String UDO_KEY_PRODUCT_QUANTITY = "product_quantity";
    private static final String UDO_KEY_PRODUCT_CATEGORY = "product_category";
    private static final String UDO_KEY_PRODUCT_COLOR_CODE = "product_color_code";
    private static final String UDO_KEY_PRODUCT_SIZE_CODE = "product_size_code";
    private static final String UDO_KEY_PRODUCT_ACTIVITY_ARTICLE = "product_activity_article";
    private static final String UDO_KEY_PRODUCT_CART_STARTER = "product_cart_starter";
    private static final String UDO_KEY_PRODUCT_SHOP_ORIGIN = "product_shop_origin";
    private static final String UDO_KEY_PRODUCT_START_ORIGIN = "product_start_origin";
    private static final String UDO_KEY_PRODUCT_LIST_PRICE = "product_list_price";
    private static final String UDO_KEY_PRODUCT_CURRENCY = "product_currency";
    private static final String UDO_KEY_PRODUCT_DISCOUNT = "product_discount";
    private static final String UDO_KEY_PRODUCT_LOCALE = "product_locale";
    private static final String UDO_KEY_PRODUCT_SUBTOTAL = "product_subtotal";
    private static final String UDO_KEY_PRODUCT_CAMPAIGN_ID = "product_campaign_id";
    private static final String UDO_KEY_PRODUCT_UGC = "product_ugc";


    /**
     * Package-private and not final, so code in the package can replace the entries after
     * construction; a null here makes getTrackingParameters throw on its first getter call.
     */
    TrackableBagEntries mEntries;

    public Shop5Component(TrackableBagEntries mEntries) {
        this.mEntries = mEntries;
    }

    @Override
    public Map<String, Object> getTrackingParameters() {
        Map<String, Object> params = new HashMap<>();

        // A short-lived ProductsComponent supplies product_id and product_name, so those key names
        // match what ProductComponent emits.
        ProductsComponent productsComponent = new ProductsComponent();
        productsComponent.setProductNames(mEntries.getNames());
        productsComponent.setProductIds(mEntries.getProductCodes());
        params.putAll(productsComponent.getTrackingParameters());

        // Each value is the list the entries object returns, put by reference with no copying or
        // length check, so index alignment across keys rests on TrackableBagEntries.
        params.put(UDO_KEY_PRODUCT_ARTICLE_ID, mEntries.getArticleCodes());
        params.put(UDO_KEY_PRODUCT_VARIANT_ID, mEntries.getVariantCodes());
        params.put(UDO_KEY_PRODUCT_QUANTITY, mEntries.getQuantities());
        params.put(UDO_KEY_PRODUCT_PRICE, mEntries.getItemPriceAsValues());
        params.put(UDO_KEY_PRODUCT_CATEGORY, mEntries.getMetricsCategoryIds());
        params.put(UDO_KEY_PRODUCT_COLOR_CODE, mEntries.getColourCodes());
        params.put(UDO_KEY_PRODUCT_SIZE_CODE, mEntries.getStockSizeCodes());

        params.put(UDO_KEY_PRODUCT_ACTIVITY_ARTICLE, mEntries.getActivityArticleNumbers());
        params.put(UDO_KEY_PRODUCT_CART_STARTER, mEntries.getCartStarters());
        params.put(UDO_KEY_PRODUCT_SHOP_ORIGIN, mEntries.getWebShopOrigins());
        params.put(UDO_KEY_PRODUCT_START_ORIGIN, mEntries.getStartShopOrigins());
        // The list price key takes the old item prices, while product_price above takes current
        // ones.
        params.put(UDO_KEY_PRODUCT_LIST_PRICE, mEntries.getOldItemPriceAsValues());
        params.put(UDO_KEY_PRODUCT_CURRENCY, mEntries.getCurrencies());
        params.put(UDO_KEY_PRODUCT_DISCOUNT, mEntries.getDiscounts());
        params.put(UDO_KEY_PRODUCT_LOCALE, mEntries.getLocales());
        params.put(UDO_KEY_PRODUCT_SUBTOTAL, mEntries.getTotalPrices());

        // optional keys are only sent when at least one entry has a value
        if(nonNullElemExist(mEntries.getCampaignIds())) {
            params.put(UDO_KEY_PRODUCT_CAMPAIGN_ID, mEntries.getCampaignIds());
        }
        if(nonNullElemExist(mEntries.getProductHasUgcs())) {
            params.put(UDO_KEY_PRODUCT_UGC, mEntries.getProductHasUgcs());
        }

        return params;
    }

    /**
     * Returns true at the first non-null element, so [null, "C1"] passes and the whole list, nulls
     * included, is sent; an empty list or [null, null] gives false and the key is left out. A null
     * list throws when iterated.
     */
    private <E> boolean nonNullElemExist(List<E> l) {
        for(E e : l) {
            if(e != null) {
                return true;
            }
        }
        return false;
    }
}
