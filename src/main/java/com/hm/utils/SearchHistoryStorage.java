/*
 * Keeps a newest-first list of SearchTerm entries as one JSON string under a single key of a
 * private preferences file. getSearchHistory parses that string and drops expired entries.
 * saveSearchHistoryTerm starts from that filtered list, removes entries that isSameSearch matches
 * with the new term, puts the new term first and writes the whole list back. Expired entries
 * therefore leave storage only on the next save. clearSearchHistory removes the key.
 */
package com.hm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The product search history, newest first, kept in the app's shared preferences as JSON. A term
 * searched again moves to the top; terms past their time to live are left out.
 */
public class SearchHistoryStorage {

    private static final String PREFERENCES_NAME = "com.hm.utils.SearchHistoryStorage";

    private static final String KEY_SEARCH_HISTORY = "searchHistory";

    /**
     * Returns a new mutable list on every call. The list is empty when nothing is stored or when
     * the parse yields null.
     */
    public static List<SearchTerm> getSearchHistory(Context context) {
        String json = prefs(context).getString(KEY_SEARCH_HISTORY, null);
        List<SearchTerm> terms = null;
        if (!TextUtils.isEmpty(json)) {
            terms = new Gson().fromJson(json, new TypeToken<List<SearchTerm>>() { }.getType());
        }
        if (terms == null) {
            return new ArrayList<>();
        }
        // Entries are removed through the iterator so the list can change while it is being
        // walked.
        for (Iterator<SearchTerm> it = terms.iterator(); it.hasNext(); ) {
            if (it.next().isExpired()) {
                it.remove();
            }
        }
        return terms;
    }

    public static void saveSearchHistoryTerm(Context context, SearchTerm term) {
        if (term == null || TextUtils.isEmpty(term.getTitle())) {
            return;
        }
        // Because it starts from the filtered list, a save also drops expired entries from
        // storage.
        List<SearchTerm> terms = getSearchHistory(context);
        for (Iterator<SearchTerm> it = terms.iterator(); it.hasNext(); ) {
            if (term.isSameSearch(it.next())) {
                it.remove();
            }
        }
        // Index 0 keeps the list newest first. For example, history [shirt, jeans] plus a new
        // "Jeans" in the same category becomes [Jeans, shirt].
        terms.add(0, term);
        // apply writes to disk in the background, but a read made right after it already sees the
        // new list.
        prefs(context).edit().putString(KEY_SEARCH_HISTORY, new Gson().toJson(terms)).apply();
    }

    public static void clearSearchHistory(Context context) {
        prefs(context).edit().remove(KEY_SEARCH_HISTORY).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
