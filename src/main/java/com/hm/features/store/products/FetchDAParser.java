/*
 * Handles a JSON response by reading its displayArticles array and passing it to a
 * DisplayProductsParser, whose accumulated products getProducts then exposes; handleJsonData has
 * to run before getProducts returns anything.
 */
package com.hm.features.store.products;

import android.content.Context;
import android.text.TextUtils;

import com.hm.scom.JsonHandler;
import com.hm.utils.json.JSONUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchDAParser implements JsonHandler {
	
	private final DisplayProductsParser mProductsParser;
	
	private static final String KEY_PRODUCTS = "displayArticles";

	public FetchDAParser(final Context context) {
		mProductsParser = new DisplayProductsParser(context);
	}

	@Override
	public void handleJsonData(String responseString) throws JSONException {
		JSONObject wholeJsonObject = new JSONObject(responseString);
		JSONArray displayedArticles = new JSONUtils().getJSONArray(wholeJsonObject, KEY_PRODUCTS );
		mProductsParser.parseProducts(displayedArticles);
    }

	public List<Product> getProducts() {
		return mProductsParser.getProducts();
	}

	/**
	 * Removes every empty-string entry from the caller's own collection, then joins the rest with
	 * commas, so a, empty, b gives "a,b".
	 */
	public static String parameterListToString(Collection<String> parameters) {
		parameters.removeAll(Arrays.asList(new String[]{""}));
		return TextUtils.join(",", parameters);
	}
}
