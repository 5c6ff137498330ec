/*
 * Flattens bag entries into parallel string lists for tracking, where position i in each list
 * filled by the loop describes the i-th entry. The list-based buildBagEntry does the flattening
 * and wraps the lists in an anonymous TrackableBagEntries. The product-based overload first turns
 * one product, with its current article and chosen size, into a single BagEntry and then hands it
 * to the list-based one. Missing values get fixed fallbacks so the lists stay the same length. The
 * factory holds no state besides its eagerly created singleton.
 */
package com.hm.features.store.bag.tracking;

import android.content.Context;
import android.text.TextUtils;

import com.hm.R;
import com.hm.app.HMProperties;
import com.hm.features.store.bag.data.BagEntry;
import com.hm.features.store.products.Product;
import com.hm.metrics.telium.GlobalTrackingData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrackableBagEntriesFactory {

    /**
     * Created when the class loads; the private constructor leaves getInstance as the only way to
     * reach it.
     */
    private static final TrackableBagEntriesFactory sInstance = new TrackableBagEntriesFactory();
    /**
     * Fallback for a missing discount, and the value recorded as every entry's total price.
     */
    private static final String SUBTOTAL_0 = "0";

    private TrackableBagEntriesFactory() {
    }

    public static TrackableBagEntriesFactory getInstance() {

        return sInstance;
    }

    /**
     * Each list is presized to the entry count. An empty entry list gives a result whose lists are
     * all empty.
     */
    public TrackableBagEntries buildBagEntry(final Context context, List<BagEntry> entryList) {

        final List<String> productCodes = new ArrayList(entryList.size());
        final List<String> articleCodes = new ArrayList(entryList.size());
        final List<String> activityArticleNumbers = new ArrayList(entryList.size());
        final List<String> colourCodes = new ArrayList(entryList.size());
        final List<String> stockSizeCodes = new ArrayList(entryList.size());
        final List<String> quantities = new ArrayList(entryList.size());
        final List<String> cartStarters = new ArrayList(entryList.size());
        final List<String> webShopOrigins = new ArrayList(entryList.size());
        final List<String> startShopOrigins = new ArrayList(entryList.size());
        final List<String> names = new ArrayList(entryList.size());
        final List<String> itemPriceAsValues = new ArrayList(entryList.size());
        final List<String> metricsCategoryIds = new ArrayList(entryList.size());
        final List<String> variantCodes = new ArrayList(entryList.size());
        final List<String> oldItemPriceAsValues = new ArrayList(entryList.size());
        final List<String> discounts = new ArrayList(entryList.size());
        final List<String> campaignTypes = new ArrayList(entryList.size());
        final List<String> campaignIds = new ArrayList(entryList.size());
        final List<String> locales = new ArrayList(entryList.size());
        final List<String> currencies = new ArrayList(entryList.size());
        final List<String> totalPrices = new ArrayList(entryList.size());
        final List<String> productHasUgcs = new ArrayList(entryList.size());


        // Entries are visited in list order, so index i in, for example, productCodes and
        // quantities refers to the same entry.
        for (BagEntry bagEntry : entryList) {
            productCodes.add(bagEntry.getProductCode());
            articleCodes.add(bagEntry.getArticleCode());
            activityArticleNumbers.add(bagEntry.getActivityArticleNumber());
            colourCodes.add(bagEntry.getColourCode());
            stockSizeCodes.add(bagEntry.getStockSizeCode());
            // A quantity of 3 is tracked as the string "3".
            quantities.add(String.valueOf(bagEntry.getQuantity()));
            // Cart starter is tracked as "Yes" or "No" rather than as a boolean.
            cartStarters.add(bagEntry.isCartStarter() ? "Yes" : "No");
            webShopOrigins.add(bagEntry.getWebShopOrigin());
            startShopOrigins.add(bagEntry.getStartShopOrigin());
            names.add(bagEntry.getMetricsProductName());
            itemPriceAsValues.add(bagEntry.getItemPriceAsValue());
            metricsCategoryIds.add(bagEntry.getMetricsCategoryId());
            variantCodes.add(bagEntry.getVariantCode());
            oldItemPriceAsValues.add(bagEntry.getOldItemPriceAsValue());
            // A null discount becomes "0" and a null campaign id becomes an empty string, so
            // neither list gets a null element.
            discounts.add(bagEntry.getDiscount() != null ? bagEntry.getDiscount() : SUBTOTAL_0);
            campaignIds.add(bagEntry.getCampaignId() != null ? bagEntry.getCampaignId() : "");
            // Locale and currency are looked up again on every pass and added once per entry. A
            // bag of three entries therefore gets three identical locale values.
            locales.add(GlobalTrackingData.getSessionLocale(context));
            currencies.add(HMProperties.getProperty(context, context.getString(R.string.property_currency_code)));
            // Every entry's total price is the constant "0".
            totalPrices.add(SUBTOTAL_0);
            // An entry with null UGC gives "", so this list lines up with the entries. For
            // example, a true value gives "TRUE".
            if (bagEntry.isProductHasUgc() != null) {
                productHasUgcs.add(Boolean.toString(bagEntry.isProductHasUgc()).toUpperCase());
            } else {
                productHasUgcs.add("");
            }
        }


        // The returned object hands out the lists built above, not copies. A change a caller makes
        // to one list is seen by every later call to that getter.
        return new TrackableBagEntries() {
            @Override
            public List<String> getProductCodes() {
                return productCodes;
            }

            @Override
            public List<String> getArticleCodes() {
                return articleCodes;
            }

            @Override
            public List<String> getActivityArticleNumbers() {
                return activityArticleNumbers;
            }

            @Override
            public List<String> getColourCodes() {
                return colourCodes;
            }

            @Override
            public List<String> getStockSizeCodes() {
                return stockSizeCodes;
            }

            @Override
            public List<String> getQuantities() {
                return quantities;
            }

            @Override
            public List<String> getCartStarters() {
                return cartStarters;
            }

            @Override
            public List<String> getWebShopOrigins() {
                return webShopOrigins;
            }

            @Override
            public List<String> getStartShopOrigins() {
                return startShopOrigins;
            }

            @Override
            public List<String> getNames() {
                return names;
            }

            @Override
            public List<String> getItemPriceAsValues() {
                return itemPriceAsValues;
            }

            @Override
            public List<String> getMetricsCategoryIds() {
                return metricsCategoryIds;
            }

            @Override
            public List<String> getVariantCodes() {
                return variantCodes;
            }

            @Override
            public List<String> getOldItemPriceAsValues() {
                return oldItemPriceAsValues;
            }

            @Override
            public List<String> getDiscounts() {
                return discounts;
            }

            @Override
            public List<String> getCampaignTypes() {
                return campaignTypes;
            }

            @Override
            public List<String> getCampaignIds() {
                return campaignIds;
            }

            @Override
            public List<String> getLocales() {
                return locales;
            }

            @Override
            public List<String> getCurrencies() {
                return currencies;
            }

            @Override
            public List<String> getTotalPrices() {
                return totalPrices;
            }

            @Override
            public List<String> getProductHasUgcs() {
                return productHasUgcs;
            }
        };
    }

    /**
     * Builds tracking data for a single product; the caller supplies quantity and prices as
     * strings.
     */
    public TrackableBagEntries buildBagEntry(Context context, Product product,
                                             boolean cartStarter, String webShopOrigin,
                                             String startShopOrigin,
                                             String oldItemPriceAsValue, String quantity,
                                             String itemPriceAsValue, String campaignId,
                                             String campaignType, Boolean productHasUgc) {

        // Without a product, a current article or a selected size there is nothing to track. The
        // result then has only empty lists instead of throwing.
        if (product == null || product.getCurrentArticle() == null || product.getSize() == null) {

            return buildBagEntry(context, Collections.<BagEntry>emptyList());
        } else {

            Product.ProductArticle productArticle = product.getCurrentArticle();
            Product.ProductSize productSize = product.getSize();
            // An empty or null quantity becomes 0; otherwise it is parsed, so "2" gives 2 and
            // non-numeric text throws NumberFormatException. The campaign id is kept only when a
            // campaign type is given, and a null UGC flag becomes false.
            BagEntry bagEntry = new BagEntry(null, product.getProductCode(),
                    productArticle.articleCode, productSize.activityArticleNumber,
                    productArticle.colorCode, productSize.code,
                    TextUtils.isEmpty(quantity) ? 0 : Integer.parseInt(quantity), cartStarter,
                    webShopOrigin,
                    startShopOrigin, null, false, product.getName(),
                    product.getUnlocalizedName(), null, productSize.name, false, null, null, itemPriceAsValue,
                    itemPriceAsValue, "0",
                    product.isOnSale(), null, null, null, product.getMetricsCategoryId(),
                    productSize.variantCode, oldItemPriceAsValue,
                    productArticle.discount, campaignType != null ? campaignId : null, productHasUgc != null && productHasUgc
            );

            // Wrapping the entry in a one-element list gives each list filled in the loop exactly
            // one element.
            return buildBagEntry(context, Collections.singletonList(bagEntry));
        }

    }
}
