/*
 * Shows one size as a clickable label whose text colour follows the selection and enabled state. A
 * click writes the toggle back into the bound SizeFilter and then notifies the shared listener.
 */
package com.hm.features.store.productlisting.filter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.hm.R;

public class SizeFilterView extends FilterView {
    private SizeFilter mFilter;
    private TextView mTextView;

    public SizeFilterView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.product_listing_filter_size, this);
        mTextView = (TextView) findViewById(R.id.search_result_filter_size_textview);
    }

    /**
     * Rebinding replaces both the filter and the click listener, so a recycled view acts on the
     * size it currently shows.
     */
    public void setSizeFilter(SizeFilter filter) {
        mFilter = filter;
        mTextView.setText(mFilter.getName());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sEnabled) {
                    // The view's own selected flag is toggled first and then copied into the
                    // model, so the filter passed to the listener already carries the new state.
                    SizeFilterView.this.setSelected(!isSelected());
                    mFilter.setSelected(isSelected());
                    SizeFilterView.this.onFilterClicked(mFilter);
                }
            }
        });
        // A disabled view is shown deselected even when the model says it is selected.
        setSelected(isEnabled() && mFilter.isSelected());
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Disabled takes precedence over selection: enabled and selected gives white text, enabled
        // and unselected gives dark text, and disabled always gives the disabled dark colour.
        int textColor = isEnabled() ? (selected ? R.color.text_white_normal : R.color.text_dark) : R.color.text_dark_disabled;
        mTextView.setTextColor(ContextCompat.getColor(getContext(), textColor));
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof SizeFilter) {
            SizeFilter filter = (SizeFilter) o;
            return ((filter.getId() != null) && (filter.getId().equals(mFilter.getId())));
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return mFilter.getId().hashCode();
    }

}
