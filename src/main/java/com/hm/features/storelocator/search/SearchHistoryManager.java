/*
 * Keeps a newest-first list of past queries, stored as Gson JSON under one key in a private
 * SharedPreferences file. Each addToHistory reads the whole list, changes it and writes it back.
 * Nothing is cached in memory, so every read reflects the last write.
 */
package com.hm.features.storelocator.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.hm.widget.searchview.SearchQuery;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryManager {

    private static final String SHARED_PREFERENCES_NAME = "com.hm.features.storelocator.search.SearchHistoryManager";
    private static final String SHARED_PREFERENCES_KEY_SEARCH_HISTORY = "searchHistory";

    private int mMaxHistorySize;
    private SharedPreferences mSharedPreferences;
    private Gson mGson;


    public class SearchHistory {
        /**
         * Gson serializes this field, and its element type makes deserialization rebuild
         * StoreLocatorSearchQuery objects. add casts to that type, so other SearchQuery types
         * throw ClassCastException.
         */
        List<StoreLocatorSearchQuery> mSearchQueries = new ArrayList<>();

        /**
         * Returns a new list, so callers cannot change the stored history through it.
         */
        public List<SearchQuery> getSearchQueries() {
            return new ArrayList<SearchQuery>(mSearchQueries);
        }

        /**
         * Inserting at index 0 keeps the newest first, so removeLastItem drops the oldest.
         */
        void add(SearchQuery query) {
            mSearchQueries.add(0, (StoreLocatorSearchQuery) query);
        }

        void removeLastItem() {
            if (getSize() > 0) {
                mSearchQueries.remove(getSize() - 1);
            }
        }

        boolean containsItem(SearchQuery item) {
            for (SearchQuery query : mSearchQueries) {
                // Duplicates are found with SearchQuery.equalsIgnoreCase, not equals.
                if (query.equalsIgnoreCase(item)) {
                    return true;
                }
            }
            return false;
        }

        int getSize() {
            return mSearchQueries.size();
        }
    }

    /**
     * Constructor
     * @param context
     * @param maxHistorySize - max amount of search history entries to be kept
     */
    public SearchHistoryManager(Context context, int maxHistorySize) {
        mMaxHistorySize = maxHistorySize;
        mSharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        mGson = new Gson();
    }

    public void addToHistory(SearchQuery searchQuery) {
        SearchHistory searchHistory = getSearchHistory();

        // A repeated query is not moved to the front; it keeps its old position.
        if (!searchHistory.containsItem(searchQuery)) {
            searchHistory.add(searchQuery);
        }

        // Trims one entry per call. With a limit of 5 and 5 stored, a new query makes 6, and the
        // oldest is removed to get back to 5.
        if (searchHistory.getSize() > mMaxHistorySize) {
            searchHistory.removeLastItem();
        }

        saveSearchHistory(searchHistory);
    }

    public SearchHistory getSearchHistory() {

        String jsonSearchHistory = mSharedPreferences.getString(SHARED_PREFERENCES_KEY_SEARCH_HISTORY, null);

        // A missing or empty stored string yields a fresh, empty history.
        if (!TextUtils.isEmpty(jsonSearchHistory)) {
            return mGson.fromJson(jsonSearchHistory, SearchHistory.class);

        } else {
            return new SearchHistory();
        }
    }

    private void saveSearchHistory(SearchHistory searchHistory) {
        String jsonSearchHistory = mGson.toJson(searchHistory);
        // apply writes the preferences in the background instead of blocking the caller.
        mSharedPreferences.edit().putString(SHARED_PREFERENCES_KEY_SEARCH_HISTORY, jsonSearchHistory).apply();
    }
}
