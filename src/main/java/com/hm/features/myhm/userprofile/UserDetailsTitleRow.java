package com.hm.features.myhm.userprofile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hm.R;

/**
 * Represents a title row in the container layout, a row with just a text.
 * Is to be used as a "break" to indicate a distinction between sets of user information rows.
 */
public class UserDetailsTitleRow implements UserDetailsAbstractRow {

    private String mTitle;

    public UserDetailsTitleRow(final String s) {
        this.mTitle = s;
    }

    @Override
    public View getView(Context context, ViewGroup parent) {
        TextView v = (TextView) LayoutInflater.from(context).inflate(R.layout.my_profile_user_details_title_row, parent, false);
        v.setText(this.mTitle);
        return v;
    }

    /**
     * Only a null title hides the row; an empty string still shows an empty title.
     */
    @Override
    public boolean isValid() {
        if (this.mTitle == null) {
            return false;
        }
        return true;
    }
}
