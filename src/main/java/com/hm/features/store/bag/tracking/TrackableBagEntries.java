/*
 * Tracking view of bag entries as parallel string lists, one getter per field. In the
 * implementation built by TrackableBagEntriesFactory, the same position in each list the factory
 * fills describes the same entry.
 */
package com.hm.features.store.bag.tracking;

import java.util.List;

public interface TrackableBagEntries {

    List<String> getProductCodes();

    List<String> getArticleCodes();

    List<String> getActivityArticleNumbers();

    List<String> getColourCodes();

    List<String> getStockSizeCodes();

    List<String> getQuantities();

    List<String> getCartStarters();

    List<String> getWebShopOrigins();

    List<String> getStartShopOrigins();

    List<String> getNames();

    List<String> getItemPriceAsValues();

    List<String> getMetricsCategoryIds();

    List<String> getVariantCodes();

    List<String> getOldItemPriceAsValues();

    List<String> getDiscounts();

    List<String> getCampaignTypes();

    List<String> getCampaignIds();

    List<String> getLocales();

    List<String> getCurrencies();

    List<String> getTotalPrices();

    List<String> getProductHasUgcs();

}
