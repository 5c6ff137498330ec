/*
 * Supplies spinner rows for a list of LifeCategory items, showing each title in bold in the closed
 * spinner and in normal weight in the dropdown, and reusing a recycled row when one is passed in.
 * It can also find an item's position from its id.
 */
package com.hm.features.inspiration.life;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter for the category spinner.
 */
public class SubcategoryAdapter extends ArrayAdapter<LifeCategory> {

    private final int mResource;
    private final int mTextViewResource;

    /**
     * Both typefaces are built once per adapter and shared by every row it binds.
     */
    private final Typeface mNormalTypeface = Typeface.defaultFromStyle(Typeface.NORMAL);
    private final Typeface mBoldTypeface = Typeface.defaultFromStyle(Typeface.BOLD);

    public SubcategoryAdapter(Context context, int resource, int textViewResourceId, List<LifeCategory> objects) {
        super(context, resource, textViewResourceId, objects);
        mResource = resource;
        mTextViewResource = textViewResourceId;
    }

    // The closed spinner display
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, mBoldTypeface);
    }

    // The dropdown view
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, mNormalTypeface);
    }

    private View getView(int position, View convertView, Typeface typeface) {
        View v;
        if (convertView == null) {
            v = LayoutInflater.from(getContext()).inflate(mResource, null, false);
        } else {
            v = convertView;
        }
        LifeCategory item = getItem(position);
        // The row layout must contain a view with this id, or text is null and setText throws.
        TextView text = (TextView) v.findViewById(mTextViewResource);
        text.setText(item.getTitle());
        text.setTypeface(typeface);
        return v;
    }

    /**
     * Finds the index of a category item with a given id.
     */
    public int getIndexOf(String startCategory) {
        // A linear scan where the first match wins if ids repeat, and -1 means not found; null
        // items are skipped.
        for (int i = 0; i < getCount(); i++) {
            LifeCategory cat = getItem(i);
            if (cat != null && cat.getId().equals(startCategory)) {
                return i;
            }
        }
        return -1;
    }
}
