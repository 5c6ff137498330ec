/*
 * Turns a JSON array of feed entries into a list of MyStyleItemModel objects that callers read
 * through getProducts. handleJsonData walks the array and only builds a model for entries that
 * have a main article. It delegates the product fields to DisplayProductsParser and then attaches
 * style-with article ids, any additional images, and any user-generated content. The two private
 * helpers use the JSONUtils instance that handleJsonData creates, so they only work once that
 * method has run.
 */
package com.hm.features.myfeed;

import android.content.Context;

import com.google.gson.Gson;
import com.hm.features.store.products.DisplayProductsParser;
import com.hm.features.store.products.Product;
import com.hm.scom.JsonHandler;
import com.hm.utils.json.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFeedParser implements JsonHandler {

    private final DisplayProductsParser mProductsParser;
    private JSONUtils mJsonUtils;
    /**
     * Filled by handleJsonData and never cleared in this class, so a second call appends its items
     * after those of the first.
     */
    private List<MyStyleItemModel> mMyStyleProducts;

    private static final String RESPONSE_KEY_MAINARTICLE = "mainarticle";
    private static final String RESPONSE_KEY_USERGENERATEDCONTENT = "userGeneratedContent";
    private static final String RESPONSE_KEY_FEEDITEM_TYPE = "feeditemtype";
    private static final String RESPONSE_KEY_STYLE_WITH_ARTICLE_IDS = "styleWithArticles";
    private static final String RESPONSE_KEY_IMAGES = "images";
    private static final String RESPONSE_KEY_STANDARD_RESOLUTION = "standard_resolution";
    private static final String RESPONSE_KEY_STANDARD_URL = "url";
    private static final String RESPONSE_KEY_STANDARD_USER = "user";
    private static final String RESPONSE_KEY_STANDARD_USERNAME = "username";
    private static final String RESPONSE_KEY_STANDARD_PROFILE_PICTURE = "profile_picture";
    private static final String RESPONSE_KEY_ADDITIONAL_IMAGES = "additionalImages";

    public MyFeedParser(Context context) {
        mProductsParser = new DisplayProductsParser(context);
        mMyStyleProducts = new ArrayList<>();
        
    }

	@Override
	public void handleJsonData(String jsonResponse) throws JSONException {
		// The helper methods below read this field, which is why it must be assigned before the
		// loop calls them.
		mJsonUtils = new JSONUtils();
		
	    // The response must be a top-level JSON array; any other shape makes this constructor
	    // throw a JSONException that propagates to the caller.
	    JSONArray psv = new JSONArray(jsonResponse);
	    for (int c = 0; c < psv.length(); c++) {
	    	
			final JSONObject mystyleObject = mJsonUtils
					.getJSONObject(psv, c);
			
			JSONObject mainArticle = mJsonUtils.getJSONObject(mystyleObject,
					RESPONSE_KEY_MAINARTICLE);
			final JSONObject ugc = mJsonUtils.getJSONObject(mystyleObject,
					RESPONSE_KEY_USERGENERATEDCONTENT);
			// An entry whose main article comes back null is dropped entirely, even when it
			// carries user-generated content.
			if (mainArticle != null) {
				Product product = mProductsParser.parseProduct(mainArticle);
				final String feedItemType = mJsonUtils.getString(
						mystyleObject, RESPONSE_KEY_FEEDITEM_TYPE);
				JSONArray styleArticleObject = mJsonUtils.getJSONArray(
						mainArticle, RESPONSE_KEY_STYLE_WITH_ARTICLE_IDS);
				// Starts as an empty list, so the model never receives a null id list when
				// styleWithArticles is absent or empty.
				List<String> articleIds = new ArrayList<>();
				if (styleArticleObject != null && styleArticleObject.length() > 0) {
					articleIds = mJsonUtils
							.getStringArray(styleArticleObject);
				}
				MyStyleItemModel myStyleItemModel = new MyStyleItemModel(product,
						feedItemType, articleIds);
				
				JSONArray alternateImagesArray = mJsonUtils.getJSONArray(mainArticle,
						RESPONSE_KEY_ADDITIONAL_IMAGES);
				if(!mJsonUtils.isEmpty(alternateImagesArray)) {
					myStyleItemModel.setAdditionalImages(parseAlternativeImages(alternateImagesArray));						
				}
								
				if(ugc != null)
				{
					myStyleItemModel.setMyStyleUgcModel(parseUserGeneratedContent(ugc));
				}
				mMyStyleProducts.add(myStyleItemModel);
			}
	    }
	}
	private MyStyleUgcModel parseUserGeneratedContent(JSONObject userGeneratedContect)
	{
		JSONObject imagesObject = mJsonUtils.getJSONObject(userGeneratedContect,
				RESPONSE_KEY_IMAGES);
		JSONObject standatdResolutionObject = mJsonUtils.getJSONObject(imagesObject,
				RESPONSE_KEY_STANDARD_RESOLUTION);
		String url = mJsonUtils.getString(standatdResolutionObject, RESPONSE_KEY_STANDARD_URL);
		JSONObject userObject = mJsonUtils.getJSONObject(userGeneratedContect,
				RESPONSE_KEY_STANDARD_USER);
		String userName = mJsonUtils.getString(userObject, RESPONSE_KEY_STANDARD_USERNAME);
		String profilePicture = mJsonUtils.getString(userObject,
				RESPONSE_KEY_STANDARD_PROFILE_PICTURE);
		return new MyStyleUgcModel(url,profilePicture,userName);
	}
	
	/**
	 * Each element is read with getString and handed to Gson as text. A JSONException stops the
	 * loop and returns the images that were parsed up to that point.
	 */
	private ArrayList<MyStyleItemModel.AdditionalImageModel> parseAlternativeImages(JSONArray alternateImagesArray) {

		ArrayList<MyStyleItemModel.AdditionalImageModel> additionalImageModels = new ArrayList<>();
		Gson gson = new Gson();
		try {
			for (int i = 0; i < alternateImagesArray.length(); i++) {
				additionalImageModels.add(gson.fromJson(alternateImagesArray.getString(i), MyStyleItemModel.AdditionalImageModel.class));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return additionalImageModels;
	}

	/**
	 * Returns the live list that the parser keeps appending to, not a snapshot.
	 */
	public List<MyStyleItemModel> getProducts() {
		return mMyStyleProducts;
	}

}
