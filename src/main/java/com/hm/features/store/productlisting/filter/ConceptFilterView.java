/*
 * Shows one ConceptFilter's name as a tappable row, bold when selected and regular otherwise. A
 * tap, honored only while sEnabled is set, flips the selected state, stores it in the filter and
 * reports the filter through onFilterClicked. Unlike the color row, this row is disabled when the
 * filter is not selectable, and a disabled row does not start out selected.
 */
package com.hm.features.store.productlisting.filter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.utils.TypefaceCache;

public class ConceptFilterView extends FilterView {

    // Concept filter object
    private ConceptFilter mFilter;

    // Filter text view
    private TextView mTextView;

    public ConceptFilterView(Context context, ConceptFilter filter) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.product_listing_filter_concept, this);
        mFilter = filter;

        // Orient views horizontally
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // Set padding
        int verticalPadding = getResources().getDimensionPixelSize(
                R.dimen.search_result_filter_box_vertical_padding);
        setPadding(0, verticalPadding, 0, verticalPadding);

        // Set label
        mTextView = (TextView) findViewById(R.id.search_result_filter_concept_textview);
        mTextView.setText(mFilter.getName());

        // Set listener
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (sEnabled) {
                    setSelected(!isSelected());
                    mFilter.setSelected(isSelected());
                    onFilterClicked(mFilter);
                }
            }
        });

        // A filter that is not selectable produces a disabled view, so Android does not deliver
        // its clicks, and its selection stays false even if the filter is marked selected.
        setEnabled(mFilter.isSelectable());
        setSelected(isEnabled() && mFilter.isSelected());
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        int typefaceId = isSelected() ? R.string.font_bold : R.string.font_regular;

        Typeface typeface = TypefaceCache.getTypeface(getContext(),
                getContext().getString(typefaceId));
        mTextView.setTypeface(typeface);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ConceptFilter)) {
            return false;
        }
        ConceptFilter otherFilter = (ConceptFilter) o;

        // Unlike ColorFilterView, equality compares filter names rather than ids; if the other
        // filter's name is null, the result is false.
        return otherFilter.getName() != null && otherFilter.getName().equals(mFilter.getName());
    }

    @Override
    public int hashCode() {
        return mFilter.getName().hashCode();
    }
}
