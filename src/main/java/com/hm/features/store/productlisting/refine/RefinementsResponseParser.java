/*
 * Connects the request layer's JSON handler callbacks to RefinementsParser. Each handler, whether
 * given a stream or a string, runs a new RefinementsParser and keeps its category list.
 * getRefinementCategories returns that list, which stays null until a handler has run.
 */
package com.hm.features.store.productlisting.refine;

import android.content.Context;

import com.hm.scom.JsonHandler;
import com.hm.scom.JsonStreamHandler;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RefinementsResponseParser implements JsonHandler, JsonStreamHandler {
	
	private List<RefinementCategory> mRefinementCategories;
	private final Context mContext;

	public RefinementsResponseParser(Context context) {
		mContext = context;
	}

	@Override
	public void handleJsonData(final ResponseBody inputStream) {
		RefinementsParser parser = new RefinementsParser(mContext);
		parser.parseRefinements(inputStream);
		mRefinementCategories = parser.getRefinementCategories();
		// The body is closed here after parsing, so it can't be read again.
		inputStream.close();
	}

	@Override
	public void handleJsonData(String jsonString) throws JSONException{
		JSONObject jsonObject = new JSONObject(jsonString);
		parseRefinements(jsonObject);
	}

	private void parseRefinements(final JSONObject jsonObject){
		RefinementsParser parser = new RefinementsParser(mContext);
		parser.parseRefinements(jsonObject);
		mRefinementCategories = parser.getRefinementCategories();
	}
	
	public List<RefinementCategory> getRefinementCategories() {
		return mRefinementCategories;
	}
}
