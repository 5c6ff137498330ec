/*
 * Parses a product listing JSON response into products, gift cards, pagination, search info,
 * filters, refinement categories, tracking IDs and recommended products, handing each section to
 * its own parser. handleJsonData must run first; afterwards the getters and populateSearchResult
 * read the stored results. populateSearchResult copies them into a SearchResult and merges
 * refinement data with what that result already holds. Each handleJsonData call replaces most
 * results, while recommended products are appended to the list created by the constructor.
 */
package com.hm.features.store.products;

import android.content.Context;

import com.hm.features.store.productlisting.Pagination;
import com.hm.features.store.productlisting.SearchResult;
import com.hm.features.store.productlisting.filter.FilterCollection;
import com.hm.features.store.productlisting.filter.FilterCollectionParser;
import com.hm.features.store.productlisting.refine.Refinement;
import com.hm.features.store.productlisting.refine.RefinementCategory;
import com.hm.features.store.productlisting.refine.RefinementsParser;
import com.hm.features.store.productlisting.search.SearchInfoElement;
import com.hm.features.store.productlisting.search.SearchInfoElementParser;
import com.hm.merch.recommended.PraCategory;
import com.hm.merch.recommended.RecommendedProductsParser;
import com.hm.merch.related.RelatedProduct;
import com.hm.scom.JsonHandler;
import com.hm.utils.json.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisplayProductListingParser implements JsonHandler {

    private static final String SEARCH_INFO = "searchInfo";

    private static final String COUNT = "count";
    private static final String PAGE = "page";
    private static final String PAGINATION = "pagination";

    private static final String PRODUCTS = "displayArticles";
    private static final String CATEGORY_NODES = "categories";

    private static final String CONTENT = "content";
    private static final String RECOMMENDED_PRODUCTS = "recommendations";

    private static final String TRACKING_INFO = "trackingInfo";
    private static final String METRIC_PAGE_ID = "metricPageID";
    private static final String METRIC_CATEGORY_ID = "metricCategoryID";

    private JSONUtils jsonUtils;

    private Context mContext;

    private boolean mAbortCalled;

    private List<Product> mProducts;
    private List<RelatedProduct> mRecommendedProducts;
    private List<GiftCardProduct> mGiftCards;
    private String mRecommendedTitle;

    private Pagination mPagination;
    private String mMetricPageId;
    private String mMetricCategoryId;
    private List<RefinementCategory> mRefinementCategories;
    private FilterCollection mFilters;
    private SearchInfoElement mSearchInfoElement;

    public DisplayProductListingParser(Context context) {
        jsonUtils = new JSONUtils();

        mAbortCalled = false;

        mProducts = new ArrayList<Product>();
        mRecommendedProducts = new ArrayList<RelatedProduct>();
        mGiftCards = new ArrayList<GiftCardProduct>();

        mContext = context;
    }

    @Override
    public void handleJsonData(String jsonData) throws JSONException {
        mAbortCalled = false;
        // Malformed JSON throws JSONException here, before any stored result is replaced.
        JSONObject rootNode = new JSONObject(jsonData);
        parsePagination(rootNode);
        parseSearchInfoElement(rootNode);
        parseProducts(rootNode);
        parseFilters(rootNode);
        parseRefinements(rootNode);
        parseTrackingInfo(rootNode);
        parseGiftCards(rootNode);
        parseRecommendedProducts(rootNode);
    }

    public List<Product> getProducts() {
        return mProducts;
    }

    public List<GiftCardProduct> getGiftCards() {
        return mGiftCards;
    }

    public Pagination getPagination() {
        return mPagination;
    }

    public List<RelatedProduct> getRecommendedProducts() {
        return mRecommendedProducts;
    }

    public String getRecommendedTitle() {
        return mRecommendedTitle;
    }

    /**
     * Call after handleJsonData. Pagination, search info, tracking IDs and filters are overwritten
     * on the result, while an existing refinement is reused so its earlier state survives.
     */
    public void populateSearchResult(SearchResult searchResult) {
        searchResult.setPagination(mPagination);
        searchResult.updateSearchInfoElement(mSearchInfoElement);
        searchResult.setMetricPageId(mMetricPageId);
        searchResult.setMetricCategoryId(mMetricCategoryId);

        Refinement refinement = searchResult.getRefinement();
        if (refinement == null) {
            refinement = new Refinement();
        }

        // An empty or missing category list leaves the refinement's existing categories untouched
        // instead of clearing them.
        if (mRefinementCategories != null && !mRefinementCategories.isEmpty()) {
            refinement.setRefinementCategories(mRefinementCategories);
        }

        // Without a current category, take the category path from the override link
        if (refinement.getCurrentRefinementCategory() == null && searchResult.getCategoriesAndFilterOverride() != null) {
            // getCategory returns null when the link lacks a categories parameter, and that null
            // is passed on as the path.
            String categories = getCategory(searchResult.getCategoriesAndFilterOverride());
            refinement.setCurrentCategoryPathFromHmBridgeLink(categories);
        }

        searchResult.setRefinement(refinement);
        searchResult.setFilters(mFilters);
    }

    public void abort() {
        mAbortCalled = true;
    }

    private void parsePagination(JSONObject rootNode) {
        JSONObject paginationNode = jsonUtils.getJSONObject(rootNode, PAGINATION);
        if (paginationNode != null) {
            // The count field becomes rows per page and page becomes pages to load; the Pagination
            // constructor takes pages first.
            int rowsPerPage = jsonUtils.getInt(paginationNode, COUNT);
            int pagesToLoad = jsonUtils.getInt(paginationNode, PAGE);
            mPagination = new Pagination(pagesToLoad, rowsPerPage);
        } else {
            // Resetting to null keeps a previous response's pagination from surviving when this
            // response has none.
            mPagination = null;
        }
    }

    private void parseSearchInfoElement(JSONObject rootNode) {
        SearchInfoElementParser searchInfoElementParser = new SearchInfoElementParser();
        // The node may be absent; SearchInfoElementParser accepts a null node and still produces
        // an element.
        JSONObject searchInfoObject = jsonUtils.getJSONObject(rootNode, SEARCH_INFO);
        searchInfoElementParser.parseSearchInfoElement(searchInfoObject);
        mSearchInfoElement = searchInfoElementParser.getSearchInfoElement();
    }

    private void parseProducts(JSONObject rootNode) {
        DisplayProductsParser productParser = new DisplayProductsParser(mContext);
        JSONArray productsJson = jsonUtils.getJSONArray(rootNode, PRODUCTS);
        productParser.parseProducts(productsJson);
        // The product list is replaced by the sub-parser's list rather than merged with earlier
        // products.
        mProducts = productParser.getProducts();
    }

    private void parseRecommendedProducts(JSONObject rootNode) {
        RecommendedProductsParser recommendedProductParser = new RecommendedProductsParser(mContext);

        // isNull is true both for a missing key and an explicit JSON null, so either case skips
        // recommendations entirely.
        if (!rootNode.isNull(RECOMMENDED_PRODUCTS)) {
            JSONArray recommendedProductsJson = jsonUtils.getJSONArray(rootNode, RECOMMENDED_PRODUCTS);

            // Every recommendation object feeds the same parser, which collects products and
            // titles per category; only the PRA10 category is kept below.
            for (int i = 0; i < recommendedProductsJson.length(); i++) {
                JSONObject recommendedObject = jsonUtils.getJSONObject(recommendedProductsJson, i);
                recommendedProductParser.parseProducts(recommendedObject);
            }

            if (recommendedProductParser.getRelatedProductsMap().containsKey(PraCategory.PRA10)) {
                // Adds to the existing list instead of replacing it.
                mRecommendedProducts.addAll(recommendedProductParser.getRelatedProductsMap().get(PraCategory.PRA10));
            }
            if (recommendedProductParser.getRelatedProductsTitles().containsKey(PraCategory.PRA10)) {
                // The title keeps its earlier value when this response has no PRA10 title.
                mRecommendedTitle = recommendedProductParser.getRelatedProductsTitles().get(PraCategory.PRA10);
            }
        }
    }

    private void parseGiftCards(JSONObject rootNode) {
        GiftCardParser cardParser = new GiftCardParser(mContext);
        // Gift cards are read from the content array of the root object.
        JSONArray giftCardsJson = jsonUtils.getJSONArray(rootNode, CONTENT);
        mGiftCards = cardParser.parseGiftCards(giftCardsJson);
    }

    private void parseRefinements(JSONObject rootNode) {
        RefinementsParser refinementsParser = new RefinementsParser(mContext);
        refinementsParser.parseRefinements(rootNode);
        // An empty list here is ignored later by populateSearchResult.
        mRefinementCategories = refinementsParser.getRefinementCategories();
    }

    private void parseFilters(JSONObject rootNode) {
        FilterCollectionParser filterCollectionParser = new FilterCollectionParser();
        filterCollectionParser.parseFilters(rootNode);
        mFilters = filterCollectionParser.getFilterCollection();
    }

    private void parseTrackingInfo(JSONObject rootNode) {
        JSONObject trackingInfoNode = jsonUtils.getJSONObject(rootNode, TRACKING_INFO);
        // Without a tracking node, the IDs from the previous parse are kept.
        if (trackingInfoNode != null) {
            mMetricPageId = jsonUtils.getString(trackingInfoNode, METRIC_PAGE_ID);
            mMetricCategoryId = jsonUtils.getString(trackingInfoNode, METRIC_CATEGORY_ID);
        }
    }

    /**
     * Extracts the value of the first categories parameter from an ampersand-separated string,
     * matching the name case-insensitively and trimming the value. For "sort=new&Categories=
     * men_shirts &page=2" it returns "men_shirts". A pair with no value or an extra "=" does not
     * split into exactly two parts and is skipped. If no pair matches, null is returned.
     */
    private String getCategory(String hmBridgeLink) {
        String category = null;

        String[] params = hmBridgeLink.split("&");
        for (String param : params) {
            String[] name = param.split("=");
            if (name != null && name.length == 2 && name[0].equalsIgnoreCase(CATEGORY_NODES)) {
                category = name[1].trim();
                break;
            }
        }

        return category;
    }

}
