/*
 * Turns a search-preview JSON string into a SearchPreviewApiModel. handleJsonData parses the text
 * and creates a fresh model. It then reads, in order, the matchingProducts block (title and
 * products), the suggestedTerms and suggestedCategories blocks, the searchInfo block, and the
 * didYouMeanTerms and noHitsSuggestions blocks. Each suggestion block holds a suggestions array
 * whose entries go through one shared builder, which tags each element with a SearchTypeEnum value
 * for its block. The term and category lists are parser fields shared with the model, while the
 * did-you-mean and no-hits lists are built fresh on each call.
 */
package com.hm.search.Parser;

import android.content.Context;

import com.hm.features.store.SearchType;
import com.hm.features.store.products.DisplayProductsParser;
import com.hm.features.store.products.Product;
import com.hm.scom.JsonHandler;
import com.hm.search.Model.SearchPreviewApiModel;
import com.hm.search.Model.SuggestionTermElement;
import com.hm.utils.json.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPreviewParser implements JsonHandler {

    private JSONUtils mJSONUtils;

    private Context mContext;

    /**
     * Top-level keys of the response. SUGGESTIONS is the array key inside each suggestion block.
     */
    private static final String MATCHING_PRODUCTS = "matchingProducts";

    private static final String SUGGESTED_TERMS = "suggestedTerms";

    private static final String SUGGESTED_CATEGORIES = "suggestedCategories";

    private static final String SUGGESTIONS = "suggestions";

    private static final String NO_HITS = "noHitsSuggestions";

    /**
     * TERM is read both from each suggestion entry and from the searchInfo block.
     */
    private static final String TERM = "term";

    private static final String CATEGORY = "category";

    private static final String DETAILTEXT = "detailText";

    private static final String DISPLAYTEXT = "displayText";

    private static final String LINK = "link";

    private static final String DISPLAY_ARTICLES = "displayArticles";

    private static final String DID_YOU_MEAN_TERMS = "didYouMeanTerms";

    private static final String SEARCH_INFO = "searchInfo";

    private static final String TITLE = "title";

    private static final String CORRECTED_TERM = "correctedTerm";

    private static final String BLOCKED_TERM = "blockedTerm";

    private List<Product> mProducts;

    /**
     * Created once in the constructor and appended to by parseSuggestedTerms. The model receives
     * this same list object.
     */
    private List<SuggestionTermElement> suggestionTerms;

    /**
     * Same pattern as suggestionTerms, holding DEPARTMENT-tagged entries.
     */
    private List<SuggestionTermElement> suggestionCategories;

    private SearchPreviewApiModel mSearchPreviewApiModel;

    private boolean mAbortCalled = false;

    public SearchPreviewParser(Context context) {
        mJSONUtils = new JSONUtils();
        mProducts = new ArrayList<Product>();
        suggestionTerms = new ArrayList<SuggestionTermElement>();
        suggestionCategories = new ArrayList<SuggestionTermElement>();
        mContext = context;
    }

    @Override
    public void handleJsonData(String jsonData) throws JSONException {
        mAbortCalled = false;
        JSONObject jsonObject = null;
        // A malformed string throws JSONException here, before mSearchPreviewApiModel is replaced,
        // so the previous model remains. The fresh model must exist before the readers run,
        // because each of them calls its setters.
        jsonObject = new JSONObject(jsonData);
        mSearchPreviewApiModel = new SearchPreviewApiModel();
        parseTitle(jsonObject);
        parseDisplayArticles(jsonObject);
        parseSuggestedTerms(jsonObject);
        parseSuggestedCategories(jsonObject);
        parseSearchInfo(jsonObject);
        parseDidYouMean(jsonObject);
        parseNoHits(jsonObject);
    }

    /**
     * Copies term, blockedTerm and correctedTerm from searchInfo. Without that block, all three
     * stay null on the new model.
     */
    private void parseSearchInfo(final JSONObject jsonTerm) {
        if (null != jsonTerm) {
            JSONObject jsonBlock = mJSONUtils.getJSONObject(jsonTerm, SEARCH_INFO);
            if (null != jsonBlock) {
                mSearchPreviewApiModel.setSearchInfoTerm(mJSONUtils.getString(jsonBlock, TERM));
                mSearchPreviewApiModel.setBlockedTerm(mJSONUtils.getString(jsonBlock, BLOCKED_TERM));
                mSearchPreviewApiModel.setCorrectedTerm(mJSONUtils.getString(jsonBlock, CORRECTED_TERM));
            }
        }
    }

    /**
     * Starts from a new local list that hides the suggestionTerms field, so the field is untouched
     * and each response gets only its own did-you-mean entries. Without the block, the model keeps
     * the empty list its constructor made.
     */
    private void parseDidYouMean(final JSONObject jsonSuggestions) {
        if (null != jsonSuggestions) {
            JSONObject jsonBlock = mJSONUtils.getJSONObject(jsonSuggestions, DID_YOU_MEAN_TERMS);
            if (null != jsonBlock) {
                List<SuggestionTermElement> suggestionTerms = new ArrayList<SuggestionTermElement>();
                JSONArray mSuggestionsArray = mJSONUtils.getJSONArray(jsonBlock, SUGGESTIONS);
                for (int arrayCount = 0; arrayCount < mSuggestionsArray.length(); arrayCount++) {
                    JSONObject mSuggestionObject = mJSONUtils.getJSONObject(mSuggestionsArray, arrayCount);
                    suggestionTerms = parseSuggestionJSONObject(mSuggestionObject, suggestionTerms, SearchType.SearchTypeEnum.DID_YOU_MEAN);
                }
                mSearchPreviewApiModel.setDidYouMeanSuggestions(suggestionTerms);
            }
        }
    }

    /**
     * Works like parseDidYouMean but tags entries NO_HITS. For example, two array entries give the
     * model a new list of two NO_HITS elements.
     */
    private void parseNoHits(final JSONObject jsonSuggestions) {
        if (null != jsonSuggestions) {
            JSONObject jsonBlock = mJSONUtils.getJSONObject(jsonSuggestions, NO_HITS);
            if (null != jsonBlock) {
                List<SuggestionTermElement> suggestionTerms = new ArrayList<SuggestionTermElement>();
                JSONArray mSuggestionsArray = mJSONUtils.getJSONArray(jsonBlock, SUGGESTIONS);
                for (int arrayCount = 0; arrayCount < mSuggestionsArray.length(); arrayCount++) {
                    JSONObject mSuggestionObject = mJSONUtils.getJSONObject(mSuggestionsArray, arrayCount);
                    suggestionTerms = parseSuggestionJSONObject(mSuggestionObject, suggestionTerms, SearchType.SearchTypeEnum.NO_HITS);
                }
                mSearchPreviewApiModel.setNoHitsSuggestions(suggestionTerms);
            }
        }
    }

    /**
     * Appends DEPARTMENT-tagged entries to the suggestionCategories field rather than to a new
     * list, then passes that field to the model when the block exists.
     */
    private void parseSuggestedCategories(final JSONObject jsonSuggestions) {
        if (null != jsonSuggestions) {
            JSONObject jsonBlock = mJSONUtils.getJSONObject(jsonSuggestions, SUGGESTED_CATEGORIES);
            if (null != jsonBlock) {
                JSONArray mSuggestionsArray = mJSONUtils.getJSONArray(jsonBlock, SUGGESTIONS);
                for (int arrayCount = 0; arrayCount < mSuggestionsArray.length(); arrayCount++) {
                    JSONObject mSuggestionObject = mJSONUtils.getJSONObject(mSuggestionsArray, arrayCount);
                    suggestionCategories = parseSuggestionJSONObject(mSuggestionObject, suggestionCategories, SearchType.SearchTypeEnum.DEPARTMENT);
                }
                mSearchPreviewApiModel.setSuggestionCategories(suggestionCategories);
            }
        }
    }

    /**
     * Appends SUGGESTION-tagged entries to the suggestionTerms field. For example, three entries
     * in suggestedTerms.suggestions add three elements, and getSuggestionTerms then returns the
     * same list the model holds.
     */
    private void parseSuggestedTerms(final JSONObject jsonSuggestions) {
        if (null != jsonSuggestions) {
            JSONObject jsonBlock = mJSONUtils.getJSONObject(jsonSuggestions, SUGGESTED_TERMS);
            if (null != jsonBlock) {
                JSONArray mSuggestionsArray = mJSONUtils.getJSONArray(jsonBlock, SUGGESTIONS);
                for (int arrayCount = 0; arrayCount < mSuggestionsArray.length(); arrayCount++) {
                    JSONObject mSuggestionObject = mJSONUtils.getJSONObject(mSuggestionsArray, arrayCount);
                    // The builder returns the list it was given, so this reassignment keeps the
                    // same reference.
                    suggestionTerms = parseSuggestionJSONObject(mSuggestionObject, suggestionTerms, SearchType.SearchTypeEnum.SUGGESTION);
                }
                mSearchPreviewApiModel.setSuggestionTerms(suggestionTerms);
            }
        }
    }

    /**
     * Reads link, term, category, detailText and displayText into a new element and sets the given
     * search type. It appends the element to the passed list and returns that list, so callers can
     * either reassign the result or ignore it.
     */
    private List<SuggestionTermElement> parseSuggestionJSONObject(final JSONObject mSuggestionObject, final List<SuggestionTermElement> suggestionTerms, final SearchType.SearchTypeEnum searchType) {
        SuggestionTermElement suggestionTerm = new SuggestionTermElement();
        suggestionTerm.setLink(mJSONUtils.getString(mSuggestionObject, LINK));
        suggestionTerm.setTerm(mJSONUtils.getString(mSuggestionObject, TERM));
        suggestionTerm.setCategory(mJSONUtils.getString(mSuggestionObject, CATEGORY));
        suggestionTerm.setDetailText(mJSONUtils.getString(mSuggestionObject, DETAILTEXT));
        suggestionTerm.setDisplayText(mJSONUtils.getString(mSuggestionObject, DISPLAYTEXT));
        suggestionTerm.setSearchType(searchType);
        suggestionTerms.add(suggestionTerm);
        return suggestionTerms;
    }

    /**
     * Always sets the title, using null when matchingProducts is missing.
     */
    private void parseTitle(JSONObject jsonProducts) {
        String title = null;
        if (null != jsonProducts) {
            JSONObject matchingProducts = mJSONUtils.getJSONObject(jsonProducts, MATCHING_PRODUCTS);
            if (null != matchingProducts) {
                title = mJSONUtils.getString(matchingProducts, TITLE);
            }
        }
        mSearchPreviewApiModel.setTitle(title);
    }

    /**
     * Builds a new DisplayProductsParser on each call. If matchingProducts is absent, mProducts
     * keeps its last value (the first time, the constructor's empty list), and the model receives
     * that.
     */
    private void parseDisplayArticles(final JSONObject jsonProducts) {
        DisplayProductsParser displayProductParser = new DisplayProductsParser(mContext);
        if (null != jsonProducts) {
            JSONObject matchingProducts = mJSONUtils.getJSONObject(jsonProducts, MATCHING_PRODUCTS);
            if (null != matchingProducts) {
                displayProductParser.parseProducts(mJSONUtils.getJSONArray(matchingProducts, DISPLAY_ARTICLES));
                mProducts = displayProductParser.getProducts();
            }
        }
        mSearchPreviewApiModel.setDisplayArticles(mProducts);
    }

    /**
     * Returns live field lists shared with the model, so changes made through them show up in the
     * model too.
     */
    public List<Product> getProductArticles() {
        return mProducts;
    }

    public List<SuggestionTermElement> getSuggestionTerms() {
        return suggestionTerms;
    }

    public List<SuggestionTermElement> getSuggestionCategories() {
        return suggestionCategories;
    }

    /**
     * Returns null until the first handleJsonData call.
     */
    public SearchPreviewApiModel getSearchPreviewApiModel() {
        return mSearchPreviewApiModel;
    }
}
