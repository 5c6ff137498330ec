/*
 * Callback that ItemsListAdapter calls with the clicked trending search entry.
 */
package com.hm.search.listener;

import com.hm.search.Model.TrendingSearchElement;

public interface TrendingSearchClickListener {

    void onItemClick(TrendingSearchElement trendingSearchElement);
}
