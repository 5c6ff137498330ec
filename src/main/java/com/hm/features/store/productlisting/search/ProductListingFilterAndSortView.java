/*
 * Wraps an inflated header layout holding refine and filter text views and a sort order spinner.
 * It looks the three children up once inflation finishes and exposes them through getters so
 * callers can attach listeners. Its setClickable override forwards the flag to all three children
 * as well as to itself.
 */
package com.hm.features.store.productlisting.search;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.store.productlisting.cms.productlistcomponent.filterandsort.SortOrderSpinner;

public class ProductListingFilterAndSortView extends LinearLayout {

    private TextView mRefineButton;
    private TextView mFilterButton;
    private SortOrderSpinner mSortOrderSpinner;

    public ProductListingFilterAndSortView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Layout editor previews skip the lookup, so the child fields stay null there.
        if (!isInEditMode()) {
            init();
        }
    }

    private void init() {
        mRefineButton = (TextView) findViewById(R.id.search_result_header_textview_refine);
        mFilterButton = (TextView) findViewById(R.id.search_result_header_textview_filter);
        mSortOrderSpinner = (SortOrderSpinner) findViewById(R.id.search_result_header_spinner_sort);
    }

    public TextView getRefineButton() {
        return mRefineButton;
    }

    public TextView getFilterButton() {
        return mFilterButton;
    }

    public SortOrderSpinner getSortOrderSpinner() {
        return mSortOrderSpinner;
    }

    @Override
    public void setClickable(boolean clickable) {
        // Relies on init having run, because the child fields are null until inflation has
        // finished.
        super.setClickable(clickable);
        mRefineButton.setClickable(clickable);
        mFilterButton.setClickable(clickable);
        mSortOrderSpinner.setClickable(clickable);
    }
}
