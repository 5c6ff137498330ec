/*
 * An ArrayAdapter over single-choice rows. getView takes each row the base class produces and adds
 * its check state and a click handler.
 */
package com.hm.settings.distanceunit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

/**
 * Lists the distance units' names in unit order, the stored one checked; a tap on a row selects
 * its unit (the row's position) through DistanceUnit's listener.
 */
public class DistanceUnitAdapter extends ArrayAdapter<String> {

    public DistanceUnitAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_single_choice);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
        // The check state is read from storage each time a row is bound, so a reused view gets the
        // current state; with miles (1) stored, only position 1 is checked.
        row.setChecked(position == DistanceUnitUtils.getDistanceUnit(getContext()));
        // The row's own click listener handles the tap, and it reports the row's position as the
        // unit.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DistanceUnit.select(position);
            }
        });
        return row;
    }
}
