/*
 * Adapter for the search-preview suggestion list. Each row is a SearchItemSuggestionView bound to
 * one suggestion and to the latest typed term. The click listener is handed to rows when they are
 * created. setItems swaps the data without notifying, so the caller must trigger the refresh.
 */
package com.hm.features.store;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.hm.R;
import com.hm.features.search.OnSuggestionClickedListener;
import com.hm.search.Model.SuggestionTermElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to display search items for the preview view
 */

public class SearchItemAdapter extends RecyclerView.Adapter<SearchItemAdapter.ViewHolder> {

    private String mLatestTerm;
    private OnSuggestionClickedListener mOnSuggestionClickedListener;
    /**
     * Owned copy of the suggestions, never null; replaced wholesale by setItems.
     */
    private List<SuggestionTermElement> mSearches = new ArrayList<>();

    public void setOnSuggestionClickedListener(OnSuggestionClickedListener onSuggestionClickedListener) {
        mOnSuggestionClickedListener = onSuggestionClickedListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final SearchItemSuggestionView view = (SearchItemSuggestionView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_item_suggestion, parent, false);
        // The listener is captured when a row is created, so setting a new one later does not
        // reach rows that already exist.
        view.setOnSuggestionClickedListener(mOnSuggestionClickedListener);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final SuggestionTermElement suggestionTermElement = mSearches.get(position);
        final SearchItemSuggestionView view = (SearchItemSuggestionView) holder.itemView;
        // Every row gets the same latest term along with its own element.
        view.bindSearchItem(mLatestTerm, suggestionTermElement);
    }

    @Override
    public int getItemCount() {
        return mSearches.size();
    }

    /**
     * Clears the list before copying, so the result holds only the new elements. A null list
     * throws after the clear, which leaves the adapter empty.
     */
    public void setItems(String latestTerm, List<SuggestionTermElement> suggestionTermElements) {
        mSearches.clear();
        mSearches.addAll(suggestionTermElements);
        mLatestTerm = latestTerm;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(final SearchItemSuggestionView itemView) {
            super(itemView);
        }
    }
}
