package com.hm.features.myhm.userprofile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hm.R;

/**
 * Represents a details row in the user profile. A details row has a title and a corresponding
 * value. Both need to be inflated into an xml layout for an entire row to be addded to a list
 * of views.
 */
public class UserDetailsRow implements UserDetailsAbstractRow {

    private String mTitle;
    private String mValue;

    protected UserDetailsRow(final String title, final String value) {
        this.mTitle = title;
        mValue = value;
    }

    /**
     * A value that is null, empty or only whitespace (e.g. "   ") makes the row invalid; the title
     * is not checked.
     */
    @Override
    public boolean isValid() {
        if (this.mValue == null) {
            return false;
        }

        if (this.mValue.trim().length() == 0) {
            return false;
        }

        return true;
    }

    /**
     * Inflated without attaching; the caller adds the view. The layout must contain both the title
     * and value text views.
     */
    @Override
    public View getView(Context context, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.my_profile_user_details_row, parent, false);

        TextView tv = ((TextView) v.findViewById(R.id.my_profile_user_details_row_textview_title));
        tv.setText(this.mTitle);

        tv = ((TextView) v.findViewById(R.id.my_profile_user_details_row_textview_value));
        tv.setText(this.mValue);

        return v;
    }

    protected String getTitle() {
        return this.mTitle;
    }

    protected String getValue() {
        return this.mValue;
    }
}
