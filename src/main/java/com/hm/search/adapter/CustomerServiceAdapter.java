/*
 * Shows a list of help icon elements as rows, each with the element's icon and text in two
 * TextViews of an inflated row layout. The constructor stores the given list as is rather than
 * copying it.
 */
package com.hm.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hm.R;
import com.hm.search.Model.HelpIconElement;

import java.util.List;

public class CustomerServiceAdapter extends BaseAdapter {

    private List<HelpIconElement> mHelpIcons;
    private Context mContext;

    public CustomerServiceAdapter(Context context, List<HelpIconElement> results) {
        mContext = context;
        mHelpIcons = results;
    }

    @Override
    public Object getItem(int position) {
        return mHelpIcons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so no position is ever fetched from it.
        return mHelpIcons == null ? 0 : mHelpIcons.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater =
                (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Only a missing convertView inflates a new row; a recycled row keeps its layout, and both
        // texts are set again on every call.
        if (view == null) {
            view = new View(mContext);
            view = inflater.inflate(R.layout.customer_service_links_item, parent, false);
        }

        TextView icon = (TextView) view.findViewById(R.id.help_icon);
        TextView text = (TextView) view.findViewById(R.id.help_message);
        icon.setText(mHelpIcons.get(position).getIcon());
        text.setText(mHelpIcons.get(position).getText());
        return view;
    }
}
