/*
 * Backs a RecyclerView that shows either trending searches or search history, never both at once.
 * Whichever setter ran last picks the mode through mIsTrendingSearch. That flag decides the view
 * type, the row count and which list each position reads from. Each layout's holder gets a click
 * handler that reads the clicked row from the matching list at click time and passes it to the
 * listener set for that mode.
 */
package com.hm.search.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hm.R;
import com.hm.search.Model.TrendingSearchElement;
import com.hm.search.listener.SearchHistoryClickListener;
import com.hm.search.listener.TrendingSearchClickListener;
import com.hm.search.viewholder.ListItemViewHolder;
import com.hm.utils.SearchTerm;
import com.hm.utils.SpannedUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class ItemsListAdapter extends RecyclerView.Adapter<ListItemViewHolder> {

    private TrendingSearchClickListener mTrendingSearchClickListener;
    private SearchHistoryClickListener mSearchHistoryClickListener;
    private boolean mIsTrendingSearch;
    /**
     * Both lists belong to the adapter and are only cleared and refilled, never replaced, so the
     * references stay non-null.
     */
    private List<TrendingSearchElement> mTrendingSearches = new ArrayList<>();
    private List<SearchTerm> mSearchTerms = new ArrayList<>();

    private static final int VIEW_TYPE_SEARCH_HISTORY = 0;
    private static final int VIEW_TYPE_TRENDING_SEARCH = 1;

    public void setTrendingSearchClickListener(TrendingSearchClickListener listener) {
        mTrendingSearchClickListener = listener;
    }

    public void setSearchHistoryClickListener(SearchHistoryClickListener listener) {
        mSearchHistoryClickListener = listener;
    }

    /**
     * The entries are copied into the adapter's own list, so later changes to the caller's list do
     * not affect the rows. A null argument makes addAll throw.
     */
    public void setTrendingSearchItems(List<TrendingSearchElement> result) {
        mIsTrendingSearch = true;
        mTrendingSearches.clear();
        mTrendingSearches.addAll(result);
        notifyDataSetChanged();
    }

    public void setSearchHistoryItems(List<SearchTerm> result) {
        mIsTrendingSearch = false;
        mSearchTerms.clear();
        mSearchTerms.addAll(result);
        notifyDataSetChanged();
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Holders are built for the mode given by the view type, so after a mode switch a holder
        // is only rebound to rows of its own layout.
        if (viewType == VIEW_TYPE_TRENDING_SEARCH) {
            View view = LayoutInflater.from(parent.getContext())
              .inflate(R.layout.items_list_single_item, parent, false);
            final ListItemViewHolder trendingSearchItemHolder = new ListItemViewHolder(view);

            // The position is read from the holder when the click happens, not when the row is
            // bound, so a recycled holder reports the row it shows now.
            view.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    if (mTrendingSearchClickListener != null) {
                        int position = trendingSearchItemHolder.getAdapterPosition();
                        mTrendingSearchClickListener.onItemClick(mTrendingSearches.get(position));
                    }
                }
            });
            return trendingSearchItemHolder;
        }
        View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.search_history_list_item, parent, false);

        final ListItemViewHolder mSearchHistoryItemHolder = new ListItemViewHolder(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (mSearchHistoryClickListener != null) {
                    int position = mSearchHistoryItemHolder.getAdapterPosition();
                    mSearchHistoryClickListener.onItemClick(mSearchTerms.get(position));
                }
            }
        });
        return mSearchHistoryItemHolder;
    }

    @Override public void onBindViewHolder(ListItemViewHolder holder, int position) {
        // The mode flag is read again here, so each row is bound from the list that its view type
        // was derived from.
        if (mIsTrendingSearch) {
            SpannedUtil.setHtmlText(holder.mItemTitle,
              mTrendingSearches.get(position).getText());
        } else {
            // The history title is HTML-escaped before being set as HTML text.
            SpannedUtil.setHtmlText(holder.mSearchHistoryTitle,
              StringEscapeUtils.escapeHtml4((mSearchTerms.get(position).getTitle())));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type, which follows the mode. For example, after
        // setSearchHistoryItems with three terms, positions 0 to 2 all return 0 and each needs a
        // search history holder.
        return mIsTrendingSearch ? VIEW_TYPE_TRENDING_SEARCH : VIEW_TYPE_SEARCH_HISTORY;
    }

    @Override
    public int getItemCount() {

        // Counts only the list of the current mode. In trending mode, history entries are ignored
        // even if the list is not empty.
        return (mIsTrendingSearch)
          ? (mTrendingSearches == null) ? 0 : mTrendingSearches.size()
          : (mSearchTerms == null) ? 0 : mSearchTerms.size();
    }

    /**
     * The mode flag is left unchanged, so in trending mode the visible rows and the count stay the
     * same.
     */
    public void clearSearchHistoryAdapter() {
        mSearchTerms.clear();
        notifyDataSetChanged();
    }
}
