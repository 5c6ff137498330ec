/*
 * Renders one info-box row: the constructor stores the text, and getView inflates the info-box
 * layout as a TextView showing it. isValid returns true unconditionally, so the validity check
 * never filters this row out, even with null or empty text.
 */
package com.hm.features.myhm.userprofile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hm.R;

/**
 * Represents an info box row in the container layout.
 */
public class UserDetailsInfoBoxRow implements UserDetailsAbstractRow {

    private String mText;

    public UserDetailsInfoBoxRow(final String text){
        this.mText = text;
    }

    @Override
    public View getView(Context context, ViewGroup parent) {
        // The layout's root must itself be a TextView for this cast to work; attachToRoot is
        // false, so the caller must add the returned view to the parent itself.
        TextView v = (TextView)LayoutInflater.from(context).inflate(R.layout.my_profile_user_details_info_box_row, parent, false);
        v.setText(this.mText);

        return v;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
