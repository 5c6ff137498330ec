/*
 * Parses gift-card products: each JSON object first goes through
 * DisplayProductsParser.parseProduct for the shared product fields, then its webUrl is read and
 * both are copied into a GiftCardProduct through its Builder. Only the fields handed to the
 * builder carry over from the parsed Product.
 */
package com.hm.features.store.products;

import android.content.Context;

import com.hm.utils.json.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftCardParser {

    private static final String WEB_URL = "webUrl";

    private JSONUtils mJSONUtils;
    private DisplayProductsParser mDisplayProductsParser;

	public GiftCardParser(final Context context) {
        mJSONUtils = new JSONUtils();
		mDisplayProductsParser = new DisplayProductsParser(context);
	}

    /**
     * Returns a fresh list on each call, keeping the array order; entries for which getJSONObject
     * yields null are skipped.
     */
    public List<GiftCardProduct> parseGiftCards(final JSONArray productsJsonArray) {
        final List<GiftCardProduct> giftCards = new ArrayList<>();

        for (int index = 0; index < productsJsonArray.length(); index++) {
            JSONObject productJsonIndex = mJSONUtils.getJSONObject(productsJsonArray, index);
            if (productJsonIndex != null) {
                GiftCardProduct product = parseGiftCard(productJsonIndex);
                giftCards.add(product);
            }
        }

        return giftCards;
    }

	private GiftCardProduct parseGiftCard(final JSONObject jsonObject) {
        Product parsedProduct = mDisplayProductsParser.parseProduct(jsonObject); // Parse out the basic product data
        String webUrl = mJSONUtils.getString(jsonObject, WEB_URL); // Then parse out what actually makes it a GiftCard product

        return newGiftCard(parsedProduct, webUrl);
	}

    /**
     * The thumbnail is the primary image URL, or the secondary one when the primary is null; when
     * both are null the thumbnail is null.
     */
    private GiftCardProduct newGiftCard(Product parsedProduct, String webUrl) {
        String thumbnailUrl = parsedProduct.getPrimaryImageUrl();
        if (thumbnailUrl == null) {
            thumbnailUrl = parsedProduct.getSecondaryImageUrl();
        }
        // Copies code, name, image type, sale flag, price, availability and tracking ticket id.
        // parseProduct does not add to the inner parser's product list, so that list stays empty.
        GiftCardProduct.Builder builder = GiftCardProduct.newBuilder()
                                                         .productCode(parsedProduct.getProductCode())
                                                         .name(parsedProduct.getName())
                                                         .thumbnailUrl(thumbnailUrl)
                                                         .imageType(parsedProduct.getImageType())
                                                         .onSale(parsedProduct.isOnSale())
                                                         .price(parsedProduct.getPrice())
                                                         .webUrl(webUrl)
                                                         .availability(parsedProduct.getAvailability())
                                                         .eSalesTicketId(parsedProduct.getESalesTicketId());
        return builder.build();
    }
}
