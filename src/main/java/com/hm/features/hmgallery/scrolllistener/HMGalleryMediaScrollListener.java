/*
 * Subclasses supply onLoadMore. Pages are counted from 1, so the first request asks for page 2.
 * mLoading blocks further requests until the layout manager reports more items than at the last
 * growth, and mPreviousTotal records that count.
 */
package com.hm.features.hmgallery.scrolllistener;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when the grid is scrolled down to within a few items of its end; it asks
 * once per page, again only after the adapter has grown.
 */
public abstract class HMGalleryMediaScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 4;

    private final GridLayoutManager mLayoutManager;
    private int mPreviousTotal;
    private boolean mLoading;
    private int mCurrentPage = 1;

    public HMGalleryMediaScrollListener(GridLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Upward scrolls, and passes where dy is 0, are ignored.
        if (dy <= 0) {
            return;
        }
        int totalItemCount = mLayoutManager.getItemCount();
        // A request ends only when the item count grows. If a page adds nothing, mLoading stays
        // true and no further page is requested.
        if (mLoading && totalItemCount > mPreviousTotal) {
            mLoading = false;
            mPreviousTotal = totalItemCount;
        }
        int lastVisible = mLayoutManager.findLastVisibleItemPosition();
        // For example, with 20 items and item 16 the last one visible, 16 + 4 >= 20, so page 2 is
        // requested.
        if (!mLoading && lastVisible + VISIBLE_THRESHOLD >= totalItemCount) {
            mLoading = true;
            mCurrentPage++;
            onLoadMore(mCurrentPage);
        }
    }

    public abstract void onLoadMore(int page);
}
