/*
 * Callback that ItemsListAdapter calls with the search term of a clicked history row.
 */
package com.hm.search.listener;

import com.hm.utils.SearchTerm;

public interface SearchHistoryClickListener {
    void onItemClick(SearchTerm searchTerm);
}
