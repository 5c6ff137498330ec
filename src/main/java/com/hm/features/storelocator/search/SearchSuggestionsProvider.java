/*
 * Gathers autocomplete suggestions for the store search field from the store locator API and
 * Google Places and pushes one merged list to a single listener. Which providers are used, and in
 * what order, comes from an app property read once at construction. A query of three or more
 * characters clears the cached lists and starts the requests. Each reply or error stores its list
 * and re-merges every cache, so the listener can be called once per provider for each query.
 * Shorter queries show the search history instead. GoogleSearchAdapter also reads the cached
 * Google list through getFirstGoogleSuggestion.
 */
package com.hm.features.storelocator.search;

import android.content.Context;
import android.text.TextUtils;

import com.hm.R;
import com.hm.app.HMProperties;
import com.hm.features.storelocator.api.StoreLocatorApi;
import com.hm.google.places.AutocompletePrediction;
import com.hm.google.places.GooglePlacesApi;
import com.hm.utils.CollectionUtil;
import com.hm.utils.LocalizationFramework;
import com.hm.widget.searchview.SearchQuery;
import com.hm.widget.searchview.SearchSuggestion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchSuggestionsProvider implements GooglePlacesApi.OnAutocompletePredictionsListener {
    private final static int MAX_NR_OF_GOOGLE_SUGGESTIONS = 5;

    /**
     * Maps property tokens to providers; tokens that do not match become UNKNOWN, which fetching
     * and merging both skip.
     */
    private enum AutocompleteProvider {
        GOOGLE_PLACES(PROPERTY_VALUE_MAP_PROVIDER),
        STORE_LOCATOR(PROPERTY_VALUE_STORE_LOCATOR),
        UNKNOWN("");

        /**
         * Filled once in the static block from each constant's value; the lookup is exact and
         * case-sensitive.
         */
        static Map<String, AutocompleteProvider> sStringToValueMap = new HashMap<>();
        static {
            for (AutocompleteProvider type : values()) {
                sStringToValueMap.put(type.getValue(), type);
            }
        }

        private String mValue;
        /**
         * For example, "MAPPROVIDER" gives GOOGLE_PLACES, while " MAPPROVIDER" with a leading
         * space gives UNKNOWN.
         */
        static AutocompleteProvider parse(String value) {
            AutocompleteProvider foundType = sStringToValueMap.get(value);
            return foundType == null ? UNKNOWN : foundType;
        }
        AutocompleteProvider(String value) { mValue = value; }
        String getValue() { return mValue; }
    }

    private static final String PROPERTY_VALUE_MAP_PROVIDER = "MAPPROVIDER";
    private static final String PROPERTY_VALUE_STORE_LOCATOR = "STORELOCATOR";
    private static final String PROPERTY_SUGGESTIONS_PROVIDER_DELIMITER = ",";

    private Context mContext;
    private OnSuggestionsUpdatedListener mOnSuggestionsUpdatedListener;
    private List<AutocompleteProvider> mAutocompleteProviders;
    private SearchHistoryManager mSearchHistoryManager;

    /**
     * For both caches, null means no reply yet for the current query; an empty list means the
     * reply was empty or failed.
     */
    private List<SearchSuggestion> mStoreLocatorSuggestions;
    private List<SearchSuggestion> mGoogleSuggestions;

    private StoreLocatorApi.OnSearchSuggestionsListener mOnStoreLocatorSuggestionsListener = new StoreLocatorApi.OnSearchSuggestionsListener() {
        @Override
        public void onSuggestionsReceived(List<SearchSuggestion> searchSuggestions) {
            mStoreLocatorSuggestions = searchSuggestions;
            // Only STORE_SEARCH_QUERY suggestions are kept; location-type entries from this API
            // are dropped.
            mStoreLocatorSuggestions = filterOnStoreSuggestions(mStoreLocatorSuggestions);
            concatenateSuggestionsAndNotify();
        }

        @Override
        public void onErrorReceived() {
            mStoreLocatorSuggestions = new ArrayList<>();
            concatenateSuggestionsAndNotify();
        }
    };

    public interface OnSuggestionsUpdatedListener {
        void onSuggestionsUpdated(List<SearchSuggestion> searchSuggestions);
    }

    /**
     * The provider list is read from the property only here, so later property changes are not
     * seen by this instance.
     */
    public SearchSuggestionsProvider(Context context, SearchHistoryManager searchHistoryManager, OnSuggestionsUpdatedListener listener) {
        mContext = context;
        mOnSuggestionsUpdatedListener = listener;
        mSearchHistoryManager = searchHistoryManager;
        mAutocompleteProviders = getAutocompleteProviders(mContext);
    }

    public void querySuggestions(String countryCode, String query) {

        // Needs at least three characters: "abc" starts a fetch, "ab" shows history. query must be
        // non-null.
        if (query.length() > 2) {
            clearSearchSuggestions();
            fetchSearchSuggestionsFromProviders(countryCode, query);

        } else {
            // History entries are shown with the history icon; this branch leaves the cached
            // provider lists untouched.
            notifyOnSuggestionsUpdatedListener(toSearchSuggestions(mSearchHistoryManager.getSearchHistory()));
        }
    }

    private void fetchSearchSuggestionsFromProviders(String countryCode, String query) {

        // contains keeps duplicate property tokens from sending duplicate requests, but
        // concatenateSuggestionsAndNotify walks the list itself, so a duplicated provider appears
        // twice in the merged output.
        if (mAutocompleteProviders.contains(AutocompleteProvider.STORE_LOCATOR)) {
            StoreLocatorApi.getSearchSuggestions(mContext, countryCode, query, mOnStoreLocatorSuggestionsListener);
        }

        if (mAutocompleteProviders.contains(AutocompleteProvider.GOOGLE_PLACES)) {
            String iso639xLangCode = LocalizationFramework.getLocaleLanguage(mContext);
            GooglePlacesApi.getAutocompletePredictions(mContext, query, iso639xLangCode, countryCode, this);
        }
    }

    @Override
    public void onPredictionsReceived(List<AutocompletePrediction> predictions) {
        List<SearchSuggestion> searchSuggestions = new ArrayList<>();
        // Every prediction becomes a LOCATION_SEARCH_QUERY, so Google suggestions get the location
        // icon.
        for (AutocompletePrediction prediction : predictions) {
            StoreLocatorSearchQuery query = new StoreLocatorSearchQuery(prediction.getDescription(), StoreLocatorSearchQuery.QueryType.LOCATION_SEARCH_QUERY);
            searchSuggestions.add(new StoreLocatorSearchSuggestion(query, false));
        }
        mGoogleSuggestions = searchSuggestions;
        concatenateSuggestionsAndNotify();
    }

    @Override
    public void onAutocompletePredictionsError() {
        mGoogleSuggestions = new ArrayList<>();
        concatenateSuggestionsAndNotify();
    }

    /**
     * Returns null until Google has answered with at least one prediction. It reads the uncapped
     * list, and that list may belong to the latest query sent to querySuggestions.
     */
    public SearchSuggestion getFirstGoogleSuggestion() {

        if (!CollectionUtil.isEmpty(mGoogleSuggestions)) {
            return mGoogleSuggestions.get(0);
        }

        return null;
    }

    private List<AutocompleteProvider> getAutocompleteProviders(Context context) {
        List<AutocompleteProvider> autocompleteProviders = new ArrayList<>();
        // The property name comes from a string resource. Tokens are split on commas without
        // trimming, so "STORELOCATOR,MAPPROVIDER" gives [STORE_LOCATOR, GOOGLE_PLACES].
        String propertySuggestionsProvider = HMProperties.getProperty(context, context.getString(R.string.property_find_in_store_autosuggestions_source));

        if (!TextUtils.isEmpty(propertySuggestionsProvider)) {
            String[] strProviders = propertySuggestionsProvider.split(PROPERTY_SUGGESTIONS_PROVIDER_DELIMITER);

            for (String strProvider : strProviders) {
                AutocompleteProvider provider = AutocompleteProvider.parse(strProvider);
                autocompleteProviders.add(provider);
            }
        }

        return autocompleteProviders;
    }

    private List<SearchSuggestion> toSearchSuggestions(SearchHistoryManager.SearchHistory searchHistory) {
        List<SearchSuggestion> searchSuggestions = new ArrayList<>();
        List<SearchQuery> searchQueries = searchHistory.getSearchQueries();

        if (searchQueries != null) {
            for (SearchQuery query : searchQueries) {
                searchSuggestions.add(new StoreLocatorSearchSuggestion(query, true));
            }
        }

        return searchSuggestions;
    }

    private List<SearchSuggestion> filterOnStoreSuggestions(List<SearchSuggestion> suggestions) {
        List<SearchSuggestion> filteredSuggestions = new ArrayList<>();

        if (suggestions != null) {
            for (SearchSuggestion suggestion : suggestions) {
                // Assumes the store locator API returns StoreLocatorSearchSuggestion items; any
                // other type throws ClassCastException.
                StoreLocatorSearchSuggestion storeLocatorSuggestion = (StoreLocatorSearchSuggestion) suggestion;

                if (storeLocatorSuggestion.getQueryType() == StoreLocatorSearchQuery.QueryType.STORE_SEARCH_QUERY) {
                    filteredSuggestions.add(suggestion);
                }
            }
        }

        return filteredSuggestions;
    }

    private List<SearchSuggestion> getSearchSuggestionsByProvider(AutocompleteProvider provider) {
        List<SearchSuggestion> searchSuggestions = new ArrayList<>();

        switch (provider) {
            case STORE_LOCATOR:
                if (mStoreLocatorSuggestions != null) {
                    searchSuggestions.addAll(mStoreLocatorSuggestions);
                }
                break;
            // Caps Google results at MAX_NR_OF_GOOGLE_SUGGESTIONS: eight predictions yield the
            // first five, in order.
            case GOOGLE_PLACES:
                if (mGoogleSuggestions != null) {
                    for (SearchSuggestion suggestion : mGoogleSuggestions) {
                        if (searchSuggestions.size() < MAX_NR_OF_GOOGLE_SUGGESTIONS) {
                            searchSuggestions.add(suggestion);
                        }
                    }
                }
                break;
        }

        return searchSuggestions;
    }

    /**
     * Merges in property order, and a provider that has not answered adds nothing. With
     * "STORELOCATOR,MAPPROVIDER", Google answering first with 3 shows those 3; the store reply
     * with 2 then shows 2 store items followed by 3 Google items.
     */
    private void concatenateSuggestionsAndNotify() {
        List<SearchSuggestion> searchSuggestions = new ArrayList<>();

        for (AutocompleteProvider provider : mAutocompleteProviders) {
            searchSuggestions.addAll(getSearchSuggestionsByProvider(provider));
        }

        notifyOnSuggestionsUpdatedListener(searchSuggestions);
    }

    /**
     * Run before each new fetch so the next merge reflects only replies that arrive after it.
     */
    private void clearSearchSuggestions() {
        mGoogleSuggestions = null;
        mStoreLocatorSuggestions = null;
    }

    private void notifyOnSuggestionsUpdatedListener(List<SearchSuggestion> searchSuggestions) {
        if (mOnSuggestionsUpdatedListener != null) {
            mOnSuggestionsUpdatedListener.onSuggestionsUpdated(searchSuggestions);
        }
    }
}
