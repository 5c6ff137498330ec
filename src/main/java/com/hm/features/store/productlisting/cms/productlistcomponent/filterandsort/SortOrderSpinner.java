/*
 * Spinner offering four sort orders under a fixed title row. Item 0 is the title, and items 1 to 4
 * map to SORT_ORDERS shifted by one, both when labels are built and when selections are read or
 * set. Every pick is reported to OnSortOrderSelectionListener, and the spinner then snaps back to
 * the title while the adapter keeps the chosen position.
 */
package com.hm.features.store.productlisting.cms.productlistcomponent.filterandsort;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.hm.R;
import com.hm.features.store.productlisting.SearchResult.SortOrder;
import com.hm.features.store.productlisting.SortSpinnerAdapter;
import com.hm.text.Texts;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("AppCompatCustomView")
public class SortOrderSpinner extends Spinner {

    /**
     * This order fixes spinner positions 1 to 4, and createSortItems builds the labels in the same
     * order.
     */
    private static final SortOrder[] SORT_ORDERS = {
            SortOrder.RelevanceDesc,
            SortOrder.NewFromDesc,
            SortOrder.PriceAsc,
            SortOrder.PriceDesc
    };

    /**
     * Must be set before the user picks an option; FilterAndSortView sets it in init.
     */
    private OnSortOrderSelectionListener mListener;

    private SortSpinnerAdapter mSpinnerAdapter;

    public interface OnSortOrderSelectionListener {
        void onSortOrderSelected(SortOrder sortOrder);
    }

    public SortOrderSpinner(Context context) {
        super(context);
        init();
    }

    public SortOrderSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        setupSortSpinner();
    }

    public void setSelectedSortOrder(SortOrder sortOrder) {
        // A null or unlisted order falls back to 0, the title row; PriceAsc, at array index 2,
        // gives position 3.
        int sortPositionIndex = 0;
        for (int i = 0; i < SORT_ORDERS.length; i++) {
            if (sortOrder == SORT_ORDERS[i]) {
                sortPositionIndex = i + 1; //accounting for the additional name item in the list of items
                break;
            }
        }

        // setSelection is not called, so onItemSelected and the listener are not triggered from
        // here.
        mSpinnerAdapter.setSelectedPosition(sortPositionIndex);
    }


    public void setOnSortOrderSelectionListener(OnSortOrderSelectionListener listener) {
        mListener = listener;
    }

    private void setupSortSpinner() {
        List<String> sortItems = createSortItems();
        mSpinnerAdapter = new SortSpinnerAdapter(getContext(),
                R.layout.product_listing_sort_item,
                R.id.search_result_sort_item_textview_name,
                sortItems);
        setAdapter(mSpinnerAdapter);
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                // Position 0 arrives from the initial layout and from the setSelection(0) below,
                // and is ignored.
                if (position != 0) {
                    mSpinnerAdapter.setSelectedPosition(position);
                    mListener.onSortOrderSelected(SORT_ORDERS[position - 1]); //accounting for the additional name item in the list of items
                }
                // Snapping back to the title keeps it shown and lets the same option be picked
                // again, since Spinner reports only a change of selection; the resulting
                // position-0 callback is skipped by the check above.
                setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private List<String> createSortItems() {
        List<String> sortItems = new ArrayList<>();
        // The title goes first so the option labels start at position 1.
        sortItems.add(Texts.get(getContext(), "search.result.sort.button.title"));

        for (SortOrder sortOrder : SORT_ORDERS) {
            // An order added to SORT_ORDERS without a case here would add no label and shift every
            // later position.
            switch (sortOrder) {
                case RelevanceDesc:
                    sortItems.add(Texts.get(getContext(), "search.sort.option.relevance"));
                    break;
                case PriceAsc:
                    sortItems.add(Texts.get(getContext(), "search.sort.option.price"));
                    break;
                case PriceDesc:
                    sortItems.add(Texts.get(getContext(), "search.sort.option.price.desc"));
                    break;
                case NewFromDesc:
                    sortItems.add(Texts.get(getContext(), "search.sort.option.newfrom"));
                    break;
            }
        }
        return sortItems;
    }
}
