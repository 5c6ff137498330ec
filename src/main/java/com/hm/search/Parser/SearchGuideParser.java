/*
 * Turns a search-guide JSON string into a SearchGuideApiModel. handleJsonData parses the text,
 * creates a fresh model, then runs the section readers in a fixed order. Five readers take the
 * recommendedProducts block (type, title, products, tracking values, id); help icons, trending
 * searches and search history then each read their own top-level block. Every reader writes into
 * the model held in mSearchGuideApiModel. The icon, trending and product lists are parser fields
 * that are handed to the model by reference, so the parser's getters and the model share the same
 * lists.
 */
package com.hm.search.Parser;

import android.content.Context;

import com.hm.features.store.products.DisplayProductsParser;
import com.hm.features.store.products.Product;
import com.hm.scom.JsonHandler;
import com.hm.search.Model.HelpIconElement;
import com.hm.search.Model.SearchGuideApiModel;
import com.hm.search.Model.TrendingSearchElement;
import com.hm.utils.json.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchGuideParser implements JsonHandler {

	private Context mContext;

	private JSONUtils mJSONUtils;

	private static final String TYPE = "type";

	private static final String TITLE = "title";

	private static final String HELP_ICONS = "helpIcons";

	private static final String TEXT = "text";

	private static final String ICON = "icon";

	private static final String LINK = "link";

	private static final String DISPLAY_ARTICLES = "displayArticles";

	private static final String TRACKING_INFO = "trackingInfo";

	private static final String CROSS_SALE = "crossSale";

	private static final String PANEL_PATH = "panelPath";

	private static final String ID = "id";

	/**
	 * Created once per parser and appended to on every help-icon read. This is also the list given
	 * to the model.
	 */
	private List<HelpIconElement> helpIcons;

	private List<Product> mProducts;

	private SearchGuideApiModel mSearchGuideApiModel;

	private static final String SEARCH_HISTORY = "searchHistory";

	private static final String CLEAR_LABEL = "clearLabel";

	private static final String TRENDING_SEARCHES = "trendingSearches";

	private List<TrendingSearchElement> trendingSearches;

	private static final String RECOMMENDED_PRODUCTS = "recommendedProducts";

	private boolean mAbortCalled = false;

	public SearchGuideParser(Context context) {
		mJSONUtils = new JSONUtils();
		mContext = context;
		helpIcons = new ArrayList<HelpIconElement>();
		mProducts = new ArrayList<Product>();
		trendingSearches = new ArrayList<TrendingSearchElement>();
	}

	/**
	 * A malformed string throws JSONException from the JSONObject constructor before the model is
	 * replaced, so the previous model stays readable. The new model must exist before the readers
	 * run, because each of them calls its setters.
	 */
	@Override
	public void handleJsonData(String jsonData) throws JSONException {
		mAbortCalled = false;
		JSONObject jsonObject = null;
		jsonObject = new JSONObject(jsonData);
		mSearchGuideApiModel = new SearchGuideApiModel();
		parseType(jsonObject);
		parseTitle(jsonObject);
		parseDisplayArticles(jsonObject);
		parseTrackingInfo(jsonObject);
		parseID(jsonObject);
		parseHelpIcons(jsonObject);
		parseTrendingSearches(jsonObject);
		parseSearchHistory(jsonObject);
	}

	/**
	 * Copies the search-history heading and clear label. If the searchHistory block is missing,
	 * both model fields stay null.
	 */
	private void parseSearchHistory(final JSONObject jsonSearchHistory) {
		if (null != jsonSearchHistory) {
			JSONObject jsonBlock = mJSONUtils.getJSONObject(jsonSearchHistory, SEARCH_HISTORY);
			if (null != jsonBlock) {
				mSearchGuideApiModel.setSearchTitle(mJSONUtils.getString(jsonBlock, TITLE));
				mSearchGuideApiModel.setClearLabel(mJSONUtils.getString(jsonBlock, CLEAR_LABEL));
			}
		}
	}

	/**
	 * Reads trendingSearches.title and the nested trendingSearches array, appending each entry to
	 * the field list; an array of three objects adds three elements. The model receives that list
	 * only when the outer block exists.
	 */
	private void parseTrendingSearches(final JSONObject jsonTrendingSearches) {
		if (null != jsonTrendingSearches) {
			JSONObject jsonBlock = mJSONUtils.getJSONObject(jsonTrendingSearches, TRENDING_SEARCHES);
			if (null != jsonBlock) {
				mSearchGuideApiModel.setTrendingSearchTitle(mJSONUtils.getString(jsonBlock, TITLE));
				JSONArray mJSONTrendingSearchArray = mJSONUtils.getJSONArray(jsonBlock, TRENDING_SEARCHES);
				if (null != mJSONTrendingSearchArray) {
					for (int arrayCount = 0; arrayCount < mJSONTrendingSearchArray.length(); arrayCount++) {
						JSONObject mJSONTrendingObject = mJSONUtils.getJSONObject(mJSONTrendingSearchArray, arrayCount);
						// The helper returns the same field list it appended to, so this
						// assignment leaves the reference unchanged.
						trendingSearches = parsetrendingSearchJSONObject(mJSONTrendingObject);
					}
				}
				mSearchGuideApiModel.setTrendingSearches(trendingSearches);
			}
		}
	}

	/**
	 * Builds one element from the entry's link and text and appends it to the shared field list.
	 * It returns that list, not the new element.
	 */
	public List<TrendingSearchElement> parsetrendingSearchJSONObject(final JSONObject mJSONTrendingObject) {
		TrendingSearchElement trendingSearch = new TrendingSearchElement();
		trendingSearch.setLink(mJSONUtils.getString(mJSONTrendingObject, LINK));
		trendingSearch.setText(mJSONUtils.getString(mJSONTrendingObject, TEXT));
		trendingSearches.add(trendingSearch);
		return trendingSearches;
	}

	/**
	 * Unlike the trending reader, this passes the field list to the model whenever the root object
	 * exists. A response without helpIcons therefore still gives the model that list rather than
	 * null.
	 */
	private void parseHelpIcons(final JSONObject jsonHelpIcons) {
		if (null != jsonHelpIcons) {
			JSONObject jsonHelpIcon = mJSONUtils.getJSONObject(jsonHelpIcons, HELP_ICONS);
			if (null != jsonHelpIcon) {
				JSONArray mJSONHelpArray = mJSONUtils.getJSONArray(jsonHelpIcon, HELP_ICONS);
				for (int arrayCount = 0; arrayCount < mJSONHelpArray.length(); arrayCount++) {
					JSONObject mJSONHelpObject = mJSONUtils.getJSONObject(mJSONHelpArray, arrayCount);
					helpIcons = parseHelpIconJSONObject(mJSONHelpObject);
				}
			}
			mSearchGuideApiModel.setHelpIcons(helpIcons);
		}
	}

	/**
	 * Reads link, icon and text into a new element, appends it to helpIcons and returns that same
	 * list.
	 */
	public List<HelpIconElement> parseHelpIconJSONObject(final JSONObject mJSONHelpObject) {
		HelpIconElement helpIcon = new HelpIconElement();
		helpIcon.setLink(mJSONUtils.getString(mJSONHelpObject, LINK));
		helpIcon.setIcon(mJSONUtils.getString(mJSONHelpObject, ICON));
		helpIcon.setText(mJSONUtils.getString(mJSONHelpObject, TEXT));
		helpIcons.add(helpIcon);
		return helpIcons;
	}

	/**
	 * Always calls setType, passing null when recommendedProducts is missing. parseTitle and
	 * parseID follow the same pattern.
	 */
	private void parseType(JSONObject jsonTitle) {
		String type = null;
		if (null != jsonTitle) {
			JSONObject recommendedProducts = mJSONUtils.getJSONObject(jsonTitle, RECOMMENDED_PRODUCTS);
			if (null != recommendedProducts) {
				type = mJSONUtils.getString(recommendedProducts, TYPE);
			}
		}
		mSearchGuideApiModel.setType(type);
	}

	private void parseTitle(JSONObject jsonTitle) {
		String title = null;
		if (null != jsonTitle) {
			JSONObject recommendedProducts = mJSONUtils.getJSONObject(jsonTitle, RECOMMENDED_PRODUCTS);
			if (null != recommendedProducts) {
				title = mJSONUtils.getString(recommendedProducts, TITLE);
			}
		}
		mSearchGuideApiModel.setTitle(title);
	}

	/**
	 * Makes a new DisplayProductsParser on each call. When recommendedProducts is absent,
	 * mProducts keeps its previous value (on first use, the constructor's empty list), and the
	 * model receives that.
	 */
	private void parseDisplayArticles(final JSONObject jsonDisplayArticles) {
		DisplayProductsParser displayProductParser = new DisplayProductsParser(mContext);
		if (null != jsonDisplayArticles) {
			JSONObject recommendedProducts = mJSONUtils.getJSONObject(jsonDisplayArticles, RECOMMENDED_PRODUCTS);
			if (null != recommendedProducts) {
				displayProductParser.parseProducts(mJSONUtils.getJSONArray(recommendedProducts, DISPLAY_ARTICLES));
				mProducts = displayProductParser.getProducts();
			}
		}
		mSearchGuideApiModel.setDisplayArticles(mProducts);
	}

	/**
	 * When recommendedProducts exists, copies crossSale and panelPath from its trackingInfo
	 * object. Otherwise both model fields stay null.
	 */
	private void parseTrackingInfo(final JSONObject jsonTrackingInfo) {
		if (null != jsonTrackingInfo) {
			JSONObject recommendedProducts = mJSONUtils.getJSONObject(jsonTrackingInfo, RECOMMENDED_PRODUCTS);
			if (null != recommendedProducts) {
				JSONObject trackingInfo = mJSONUtils.getJSONObject(recommendedProducts, TRACKING_INFO);
				mSearchGuideApiModel.setCrossSale(mJSONUtils.getString(trackingInfo, CROSS_SALE));
				mSearchGuideApiModel.setPanelPath(mJSONUtils.getString(trackingInfo, PANEL_PATH));
			}
		}
	}

	/**
	 * Returns null until handleJsonData has run once.
	 */
	public SearchGuideApiModel getSearchGuideApiModel() {
		return mSearchGuideApiModel;
	}

	private void parseID(JSONObject jsonID) {
		String id = null;
		if (null != jsonID) {
			JSONObject recommendedProducts = mJSONUtils.getJSONObject(jsonID, RECOMMENDED_PRODUCTS);
			if (null != recommendedProducts) {
				id = mJSONUtils.getString(recommendedProducts, ID);
			}
		}
		mSearchGuideApiModel.setId(id);
	}

	/**
	 * Returns the parser's live lists, which are the same objects stored in the model.
	 */
	public List<Product> getProductArticles() {
		return mProducts;
	}

	public List<HelpIconElement> getHelpIcons() {
		return helpIcons;
	}

	public List<TrendingSearchElement> getTrendingSearches() {
		return trendingSearches;
	}
}
