/*
 * Exercises SearchHistoryStorage on Robolectric's shared preferences by saving terms, reading them
 * back in order, clearing them, and leaving out stored entries whose expiry has passed. The second
 * test writes the stored JSON straight into the preference file and key that the storage reads, so
 * it depends on that exact format.
 */
package com.hm.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The search history the search landing shows: newest first, one entry a search, old ones gone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SearchHistoryStorageTest {

    private final Context mContext = ApplicationProvider.getApplicationContext();

    @Test
    public void aRepeatedSearchMovesToTheTopAndClearEmptiesTheHistory() {
        SearchHistoryStorage.saveSearchHistoryTerm(mContext, new SearchTerm("jeans", null));
        SearchHistoryStorage.saveSearchHistoryTerm(mContext, new SearchTerm("t-shirt", null));
        SearchHistoryStorage.saveSearchHistoryTerm(mContext, new SearchTerm("jeans", "men/jeans"));
        // An entry with the same title, ignoring case, and the same category replaces the earlier
        // one. Here jeans with no category gives way to JEANS, while jeans under men/jeans stays
        // as its own entry. The list ends as [JEANS, jeans in men/jeans, t-shirt].
        SearchHistoryStorage.saveSearchHistoryTerm(mContext, new SearchTerm("JEANS", null));
        // an empty term is not kept
        SearchHistoryStorage.saveSearchHistoryTerm(mContext, new SearchTerm("", null));

        List<SearchTerm> history = SearchHistoryStorage.getSearchHistory(mContext);
        assertEquals(3, history.size());
        assertEquals("JEANS", history.get(0).getTitle());
        assertEquals("men/jeans", history.get(1).getCategory());
        assertEquals("t-shirt", history.get(2).getTitle());

        SearchHistoryStorage.clearSearchHistory(mContext);
        assertTrue(SearchHistoryStorage.getSearchHistory(mContext).isEmpty());
    }

    @Test
    public void termsPastTheirTimeToLiveAreLeftOut() {
        // dress carries an expiry of 1000, which the storage must treat as past. jeans uses
        // searchTermsTimeToLive() as its expiry and must survive the read.
        String expired = "[{\"title\":\"dress\",\"expires\":1000},{\"title\":\"jeans\",\"expires\":"
                + SearchTermUtil.searchTermsTimeToLive() + "}]";
        mContext.getSharedPreferences("com.hm.utils.SearchHistoryStorage", Context.MODE_PRIVATE)
                .edit().putString("searchHistory", expired).commit();

        List<SearchTerm> history = SearchHistoryStorage.getSearchHistory(mContext);
        assertEquals(1, history.size());
        assertEquals("jeans", history.get(0).getTitle());
    }
}
