/*
 * Turns a categories JSON response, read from a response body stream or from a JSONObject, into a
 * tree of RefinementCategory objects using Gson. After deserialization each top-level category is
 * walked recursively to link every child to its parent and to resolve image URLs from its images.
 * The top-level list is then returned by getRefinementCategories. Each instance parses once,
 * because the Gson instance is dropped after a parse.
 */
package com.hm.features.store.productlisting.refine;

import android.content.Context;

import com.google.gson.Gson;
import com.hm.utils.json.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class RefinementsParser {

	private static final String TYPE_DETAIL = "DETAIL";
	private static final String TYPE_VIEW_ALL = "VIEW_ALL";
	private final UrlUtil mUrlUtil = new UrlUtil();
	private List<RefinementCategory> mRefinementCategories = new ArrayList<>();
	private Gson mGson;
	private Context mContext;

	public RefinementsParser(Context context) {
		mContext = context;
		mGson = new Gson();
	}

	public void parseRefinements(final ResponseBody inputStream) {
		mRefinementCategories.clear();
		JsonResponse response = mGson.fromJson(inputStream.charStream(), JsonResponse.class);
		setCategories(response);
		// If this parser is ever used for some other purpose than a single json object stream then cache mGson.  
		mGson = null;
	}

	public void parseRefinements(JSONObject jsonObject){
		mRefinementCategories.clear();
		JsonResponse response = mGson.fromJson(jsonObject.toString(), JsonResponse.class);
		setCategories(response);
		mGson = null;
	}

	private void setCategories(JsonResponse response) {
		// A response without categories leaves the list empty rather than null.
		if (response.getCategories() != null){
			for (RefinementCategory category : response.getCategories()) {
				determineParent(category);
				determineImageUrl(category);
			}
			mRefinementCategories = response.getCategories();
		}
	}

	private void determineParent(RefinementCategory refinementCategory) {
		if (refinementCategory.getChildren() == null){
			return;
		}

		for (RefinementCategory child : refinementCategory.getChildren()) {
			child.setParent(refinementCategory);
			determineParent(child);
		}
	}

	/**
	 * Children are handled before the category's own images. For each image, VIEW_ALL sets the
	 * view-all URL, and every other type, DETAIL included, sets the main URL, so when there are
	 * several such images the last one wins.
	 */
	private void determineImageUrl(RefinementCategory category) {
		// Run the process recursively on the children in case they have image urls,
		// for example in VIEW_ALL category
		if (category.getChildren() != null){
			for (RefinementCategory innerCategory : category.getChildren()){
				determineImageUrl(innerCategory);
			}
		}
		if (category.getCategoryImages() == null){
			return;
		}
		for (RefinementCategory.CategoryImage categoryImage : category.getCategoryImages()) {
			String type = categoryImage.getType();
			String imageUrl = mUrlUtil.createImageUrl(mContext, categoryImage.getUrl());
			switch (type) {
				case TYPE_DETAIL:
					category.setImageUrl(imageUrl);
					break;
				case TYPE_VIEW_ALL:
					category.setViewAllImageUrl(imageUrl);
					break;
				default:
					category.setImageUrl(imageUrl);
					break;
			}
		}
	}

	public List<RefinementCategory> getRefinementCategories() {
		return mRefinementCategories;
	}

	/**
	 * Gson target for a JSON object with a categories array; the field is filled by reflection.
	 */
	private static class JsonResponse {
		private List<RefinementCategory> categories;

		public List<RefinementCategory> getCategories() {
			return categories;
		}
	}
}
