/*
 * Lays out one underlined, clickable label per key of a map from department names to StoreConcept
 * lists, wrapping the labels over at most five stacked rows. setItems first puts every label in
 * the first row so it gets measured. The next onLayout then clears the rows and redistributes the
 * labels by their measured widths, once per setItems call. Tapping a label shows a tooltip listing
 * the names of the concepts stored under its text.
 */
package com.hm.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.storelocator.api.model.StoreConcept;
import com.hm.utils.tooltip.Tooltip;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WrappableTextViewsLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Labels that do not fit in this many rows are left out of the layout.
     */
    private static final int MAX_NUMBER_OF_ROWS = 5;

    private List<TableRow> mRows = new ArrayList<>();

    private List<TextView> mTextViews = new ArrayList<>();

    /**
     * Keyed by label text; onClick looks the concepts up again by the clicked label's text.
     */
    private Map<String, List<StoreConcept>> mItems;

    private Tooltip.Builder mTooltipBuilder;

    /**
     * False after setItems until onLayout has redistributed the labels, so redistribution happens
     * once per setItems and not on every layout pass.
     */
    private boolean mViewComplete;

    public WrappableTextViewsLayout(Context context) {
        super(context);
        initView();
    }

    public WrappableTextViewsLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WrappableTextViewsLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void setItems(Map<String, List<StoreConcept>> items) {
        mViewComplete = false;
        mItems = items;
        clearAllRows();
        // A fresh list, so labels from earlier items are not redistributed again.
        mTextViews = new ArrayList<>();
        addTextViewsToFirstRow(mItems);
        invalidate();
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
        if (!mViewComplete) {
            // Removing every label from its row first lets it be added to a new row without still
            // having a parent.
            clearAllRows();
            organizeRows();
            mViewComplete = true;
        }
    }

    @Override
    public void onClick(View view) {
        if (mTooltipBuilder != null) {
            mTooltipBuilder.setCancelable(true);
        }
        if (view instanceof TextView) {
            // The label was set from underlined HTML, but its plain text is the map key, which
            // subDepartments uses for the lookup.
            showPopup(view, ((TextView) view).getText().toString());
        }
    }

    public void showPopup(View view, String text) {
        mTooltipBuilder = new Tooltip.Builder(view, R.style.Tooltip)
            .setCancelable(true)
            .setDismissOnClick(false)
            .setCornerRadius(20.0f)
            .setArrowWidth(R.dimen.tooltip_arrow_width)
            .setGravity(Gravity.BOTTOM)
            .setTextSize(R.dimen.tooltip_content_text_size)
            .setText(subDepartments(text));
        mTooltipBuilder.show();
    }

    private void initView() {
        setOrientation(VERTICAL);
        mRows = createAndAddAllRows();
    }

    /**
     * Joins the concept names under the key with newlines and drops the final newline. An unknown
     * key, an empty list or a null map gives an empty builder.
     */
    private StringBuilder subDepartments(String departmentName) {
        StringBuilder builder = new StringBuilder();
        Context context = getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (mItems != null) {
            List<StoreConcept> subDepartments = mItems.get(departmentName);
            if (subDepartments != null) {
                for (StoreConcept concept : subDepartments) {
                    builder.append(concept.getName());
                    builder.append("\n");
                }
            }
        }

        if (builder.lastIndexOf("\n") >= 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder;
    }

    /**
     * Greedy fill: label widths add up until the sum exceeds the layout width, and then that label
     * starts the next row. With width 300 and labels of 120, 150 and 80, the first two share row 0
     * (270) and the third opens row 1 at 80. Past the last row the method returns, leaving the
     * remaining labels out.
     */
    private void organizeRows() {
        int width = getWidth();
        int rowIndex = 0;
        int rowWidth = 0;
        for (TextView textView : mTextViews) {
            rowWidth += textView.getWidth();
            if (rowWidth > width) {
                rowIndex++;
                if (rowIndex >= mRows.size()) {
                    return;
                }
                rowWidth = textView.getWidth();
            }
            mRows.get(rowIndex).addView(textView);
        }
    }

    private List<TableRow> createAndAddAllRows() {
        Context context = getContext();
        List<TableRow> rows = new ArrayList<>();
        for (int i = 0; i < MAX_NUMBER_OF_ROWS; i++) {
            // Each row gets its own TableLayout, stacked by this vertical layout.
            TableLayout layout = new TableLayout(context);
            TableRow row = new TableRow(context);
            rows.add(row);
            layout.addView(row);
            addView(layout);
        }
        return rows;
    }

    private void addTextViewsToFirstRow(final Map<String, List<StoreConcept>> data) {
        if (data != null) {
            TableRow row = mRows.get(0);
            for (Map.Entry<String, ?> entry : data.entrySet()) {
                TrueTypeTextView textView = new TrueTypeTextView(getContext(), null);
                textView.setPadding(0, 20, 40, 20);
                textView.setTextColor(Color.BLACK);
                textView.setText(Html.fromHtml("<u>" + entry.getKey() + "</u>"));
                textView.setTextSize(12.0f);
                textView.setOnClickListener(this);
                mTextViews.add(textView);
                row.addView(textView);
            }
        }
    }

    private void clearAllRows() {
        for (TableRow row : mRows) {
            row.removeAllViews();
        }
    }
}
