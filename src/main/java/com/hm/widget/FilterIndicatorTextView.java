/*
 * Builds, in code, a horizontal row of two single-line labels. One is a fixed localized title; the
 * other lists the active filters and is ellipsized at the end when too long. The divider between
 * filter names defaults to a string resource padded with spaces. setDivider can replace it, but
 * the change affects only later calls to setActiveFilters.
 */
package com.hm.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.text.Texts;
import com.hm.utils.TypefaceCache;

public class FilterIndicatorTextView extends LinearLayout {

	private TextView mTitleView;
	private TextView mContentView;
	private String mDivider;

	public FilterIndicatorTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);

		mTitleView = new TextView(context);
		mTitleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mTitleView.setSingleLine();
		mTitleView.setText(Texts.get(context, "filter.indicator.title"));
		mTitleView.setTextColor(context.getResources().getColor(R.color.text_dark_normal));

		mContentView = new TextView(context);
		mContentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mContentView.setSingleLine();
		mContentView.setEllipsize(TextUtils.TruncateAt.END);
		mContentView.setTextColor(context.getResources().getColor(R.color.text_dark_normal));

        // In the layout editor, isInEditMode is true, so typeface loading is skipped there.
        if (!isInEditMode()) {
            mTitleView.setTypeface(TypefaceCache.getTypeface(context, context.getString(R.string.font_regular)));
            mContentView.setTypeface(TypefaceCache.getTypeface(context, context.getString(R.string.font_bold)));
        }

		addView(mTitleView);
		addView(mContentView);

		// Spaces are added around the resource divider here, while a divider passed to setDivider
		// is used exactly as given.
		mDivider = " " + context.getString(R.string.filter_indicator_divider) + " ";
	}

	public void setDivider(String divider) {
		mDivider = divider;
	}

	public void setActiveFilters(String[] filters) {
		// An empty array returns early and leaves the previously shown filters in place.
		if (filters.length == 0) {
			return;
		}
		StringBuilder stringBuilder = new StringBuilder();
		// The leading space separates the content from the title. For example, {"Red", "Blue"}
		// with the divider " / " produces " Red / Blue".
		stringBuilder.append(" ");
		stringBuilder.append(filters[0]);
		for (int i = 1; i < filters.length; i++) {
			stringBuilder.append(mDivider);
			stringBuilder.append(filters[i]);
		}
		mContentView.setText(stringBuilder.toString());
	}
}
