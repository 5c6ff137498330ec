/*
 * Feeds a RecyclerView with one SizeFilterView per selectable size. The list is filtered once in
 * the constructor, so adapter positions refer to the reduced list, and a later change to a
 * filter's selectable flag is not reflected.
 */
package com.hm.features.store.productlisting.filter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SizeFilterAdapter extends RecyclerView.Adapter<SizeFilterAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private List<SizeFilter> mSizeFilters;

    public SizeFilterAdapter(List<SizeFilter> sizeFilters) {
        mSizeFilters = removeNonSelectable(sizeFilters);
    }

    /**
     * Copies into a new list and leaves the caller's list untouched. For example, sizes S
     * (selectable), M (not selectable) and L (selectable) give two rows, with S at position 0 and
     * L at position 1.
     */
    private List<SizeFilter> removeNonSelectable(List<SizeFilter> sizeFilters) {
        List<SizeFilter> selectableSizeFilters = new ArrayList<>();
        for (SizeFilter sizeFilter : sizeFilters) {
            if (sizeFilter.isSelectable()) {
                selectableSizeFilters.add(sizeFilter);
            }
        }
        return selectableSizeFilters;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SizeFilterView view = new SizeFilterView(parent.getContext());
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates SizeFilterView items.
        SizeFilter sizeFilter = mSizeFilters.get(position);
        ((SizeFilterView) holder.itemView).setSizeFilter(sizeFilter);
    }

    @Override
    public int getItemCount() {
        return mSizeFilters.size();
    }
}
