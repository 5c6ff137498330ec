/*
 * Shows one ColorFilter as a tappable row with a color swatch and the filter name. A tap, honored
 * only while sEnabled is set, toggles the row's selected state, copies it into the filter and
 * reports the filter through onFilterClicked. The setSelected override switches the label between
 * bold and regular fonts, so the label view must exist before setSelected is first called.
 */
package com.hm.features.store.productlisting.filter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.utils.TypefaceCache;

public class ColorFilterView extends FilterView {

    // Color filter object
    private ColorFilter mFilter;

    // Filter text view
    private TextView mTextView;

    // Color filter view constructor
    public ColorFilterView(Context context, ColorFilter filter) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.product_listing_filter_color, this);
        mFilter = filter;

        // Orient views horizontally
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // Set padding
        int verticalPadding = getResources().getDimensionPixelSize(
                R.dimen.search_result_filter_box_vertical_padding);
        setPadding(0, verticalPadding, 0, verticalPadding);

        // Set category color
        ImageView colorImageView = (ImageView) findViewById(R.id.search_result_filter_color_imageview);
        // The array needs at least three entries, which are used as red, green and blue, each
        // 0–255.
        int[] color = mFilter.getColor();
        colorImageView.setBackgroundColor(Color.rgb(color[0], color[1], color[2]));

        // Set label
        mTextView = (TextView) findViewById(R.id.search_result_filter_color_textview);
        mTextView.setText(mFilter.getName());

        // Set listener
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (sEnabled) {
                    // The view is toggled first and the new state is then copied into the filter,
                    // so onFilterClicked sees the updated filter.
                    setSelected(!isSelected());
                    mFilter.setSelected(isSelected());
                    onFilterClicked(mFilter);
                }
            }
        });

        // The initial state comes from the filter. This call runs after mTextView is assigned
        // because the override below sets the label's typeface.
        setSelected(mFilter.isSelected());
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
        if (!(o instanceof ColorFilter)) {
            return false;
        }
        ColorFilter otherFilter = (ColorFilter) o;

        // Equality is by filter id against a ColorFilter argument; if the other filter's id is
        // null, the result is false.
        return otherFilter.getId() != null && otherFilter.getId().equals(mFilter.getId());
    }

    @Override
    public int hashCode() {
        return mFilter.getId().hashCode();
    }
}
