/*
 * Backs a list of license titles. Touching a row highlights it, and tapping it routes to the
 * license details link with the row position as the license index. One mEnabled flag is shared by
 * every row. The first tap clears it, so later taps and highlight changes are ignored until the
 * hosting fragment calls enableItems, after resetting row backgrounds with resetPressedState.
 */
package com.hm.settings.licenses;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hm.R;
import com.hm.navigation.Router;
import com.hm.utils.ExtendedTouchListener;

public class LicenseOverviewAdapter extends BaseAdapter {
    private Context mContext;
    private String[] mItems;
    private boolean mEnabled = true;

    public LicenseOverviewAdapter(Context context, String[] licences) {
        super();
        this.mContext = context;
        this.mItems = licences;
    }

    @Override
    public int getCount() {
        return mItems.length;
    }

    @Override
    public Object getItem(int position) {
        return mItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Recycled rows are reused, so the background is reset on every bind in case the row still
        // shows the pressed drawable.
        final View v = (view == null) ? LayoutInflater.from(mContext).inflate(R.layout.license_list_item, null) : view;
        v.setBackgroundResource(R.drawable.general_list_item_unselected_bg);
        TextView textView = (TextView) v.findViewById(R.id.license_list_item_textview_text);
        textView.setText(mItems[position]);
        // A new listener is built on each bind so it holds this row's position and view; the
        // second runnable does nothing.
        ExtendedTouchListener touchListener = new ExtendedTouchListener(new Runnable() {
            @Override
            public void run() {
                if (mEnabled) {
                    v.setBackgroundResource(R.drawable.general_list_item_pressed_bg);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {

            }
        }, new Runnable() {
            @Override
            public void run() {
                if (mEnabled) {
                    v.setBackgroundResource(R.drawable.general_list_item_unselected_bg);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag before routing blocks a second tap from opening the details
                // page twice.
                if (mEnabled) {
                    mEnabled = false;
                    Bundle extras = new Bundle();
                    // The row position is used as the license index, so this list's order must
                    // match the arrays that LicenseDetailsFragment reads.
                    extras.putInt(LicenseDetailsFragment.EXTRA_LICENSE_ID, position);
                    Router.gotoLink(mContext.getString(R.string.router_link_licence_details), extras, mContext);
                }
            }
        });
        touchListener.setOnPressDelay(mContext.getResources().getInteger(R.integer.on_press_delay));
        v.setOnTouchListener(touchListener);

        return v;
    }

    protected void resetPressedState(View listItem) {
        listItem.setBackgroundResource(R.drawable.general_list_item_unselected_bg);
    }

    protected void enableItems() {
        this.mEnabled = true;
    }
}
