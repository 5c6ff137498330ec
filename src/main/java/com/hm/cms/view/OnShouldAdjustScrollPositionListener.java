package com.hm.cms.view;

/**
 * Listener interface for adjusting scroll position inside the Cms RecyclerView.
 */
public interface OnShouldAdjustScrollPositionListener {

    /**
     * invoked when scrolled position for the item in RecyclerView should be adjusted.
     *
     * @param position to adjust the scrolling position of.
     */
    void adjustScrollPositionForItem(final int position);

}
