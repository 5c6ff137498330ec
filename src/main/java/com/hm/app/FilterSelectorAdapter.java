package com.hm.app;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adapter for a popdown list of named rows, each with a checked state; clicking a row toggles it
 * and redraws the list.
 */
public class FilterSelectorAdapter extends BaseAdapter {

    private Context mContext;

    private List<CheckableRowData> mRowDataList;

    private int mFilterMode;

    /**
     * Row data is built once here; values and selected are not kept, so later changes to those
     * arrays do not reach the adapter.
     */
    public FilterSelectorAdapter(Context c, String[] values, boolean[] selected, int filterMode) {
        mContext = c;
        mRowDataList = buildRowData(values, selected);
        mFilterMode = filterMode;
    }

    public int getCount() {
        if (mRowDataList == null) {
            return 0;
        }
        return mRowDataList.size();
    }

    public CheckableRowData getItem(int position) {
        return mRowDataList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are recycled through a ViewHolder stored as the view tag, so only freshly inflated
     * views pay for findViewById.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.popdown_selector_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.rowTitle =
                (TextView) convertView.findViewById(R.id.popdown_selector_item_textview);
            viewHolder.checkBoxImage =
                (ImageView) convertView.findViewById(R.id.popdown_selector_item_imageview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final CheckableRowData rowData = getItem(position);
        // A checked row is drawn bold with a checked box, an unchecked row normal with an empty
        // box.
        viewHolder.rowTitle.setTypeface(null, rowData.isChecked() ? Typeface.BOLD : Typeface.NORMAL);
        viewHolder.rowTitle.setText(rowData.getName());
        viewHolder.checkBoxImage.setImageResource(
            rowData.isChecked() ? R.drawable.general_checkbox_checked
                : R.drawable.general_checkbox_unchecked);

        // The listener is set again on every bind because a recycled view may still hold the
        // listener of the row it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Filter mode 1 allows only a single checked row
                if (mFilterMode == 1) {
                    // Every other row is cleared and this row toggled, so clicking the checked row
                    // again leaves no row checked.
                    for (int i = 0; i < mRowDataList.size(); i++) {
                        if (i == position) {
                            rowData.toggle();
                        } else {
                            mRowDataList.get(i).setChecked(false);
                        }
                    }
                } else {
                    mRowDataList.get(position).toggle();
                }
                // Redraws all rows, since in single-check mode rows other than the clicked one may
                // have changed.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Takes a string array of menu names and a boolean array of the checked items. If checkedItems
     * is not of the same length as menuItems it will be ignored and all items will be set to
     * unchecked.
     *
     * @param menuItems The names of the menu items
     * @param checkedItems Whether the menu items are checked or not
     * @return The list of checkableRowData items
     */
    private List<CheckableRowData> buildRowData(String[] menuItems, boolean[] checkedItems) {
        List<CheckableRowData> rowData = new ArrayList<CheckableRowData>();
        if (menuItems != null) {
            // A missing or mismatched checked array falls back to all rows unchecked, e.g. 3 names
            // with 2 flags gives 3 unchecked rows.
            if ((checkedItems == null) || (checkedItems.length != menuItems.length)) {
                checkedItems = new boolean[menuItems.length];
                Arrays.fill(checkedItems, false);
            }

            for (int i = 0; i < menuItems.length; i++) {
                rowData.add(new CheckableRowData(menuItems[i], checkedItems[i]));
            }
        }
        return rowData;
    }

    /**
     * Gets a list of boolean values. One boolean for each item in the list of menu items If the
     * item was checked when this method was invoked the value will be true
     *
     * @return A list of booleans where the indices correspond to the same indices in the menu item
     *         list
     */
    public boolean[] getCheckedStates() {
        // Indices match the order of the values array given to the constructor.
        boolean[] checked = new boolean[mRowDataList.size()];
        for (int i = 0; i < checked.length; i++) {
            checked[i] = mRowDataList.get(i).isChecked();
        }
        return checked;
    }

    private static class ViewHolder {

        TextView rowTitle;
        ImageView checkBoxImage;
    }

    private static class CheckableRowData implements Checkable {

        private boolean mChecked;
        private String mName;

        public CheckableRowData(String name, boolean checked) {
            mChecked = checked;
            mName = name;
        }

        public String getName() {
            return mName;
        }

        public boolean isChecked() {
            return mChecked;
        }

        public void toggle() {
            mChecked = !mChecked;

        }

        public void setChecked(boolean checked) {
            mChecked = checked;
        }
    }
}
