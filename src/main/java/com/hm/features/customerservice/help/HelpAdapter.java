/*
 * Backs a list with a fixed array of help topics: the count, the items and the ids all come from
 * the array index, and each row shows only the topic's title. Rows are built once and then
 * recycled. Every bind replaces the row's click listener, so a click always reports the position
 * the row currently shows.
 */
package com.hm.features.customerservice.help;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm.R;

/**
 * Lists the help topics by their titles, one customer service row each. A click on a row hands its
 * position to the listener.
 */
public class HelpAdapter extends BaseAdapter {

    public interface OnHelpItemClickedListener {
        void onItemClicked(int position);
    }

    private final Context mContext;
    private final HelpTopic[] mHelpTopics;
    private final OnHelpItemClickedListener mListener;

    public HelpAdapter(Context context, HelpTopic[] helpTopics, OnHelpItemClickedListener listener) {
        mContext = context;
        mHelpTopics = helpTopics;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mHelpTopics.length;
    }

    @Override
    public HelpTopic getItem(int position) {
        return mHelpTopics[position];
    }

    /**
     * The id is simply the position, so ids stay stable only while the array keeps its order.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A new row is a LinearLayout with the item layout inflated into it. The icon is hidden
        // once here, and recycled rows keep that hidden state, so binding never has to touch it
        // again.
        if (row == null) {
            row = new LinearLayout(mContext);
            LayoutInflater.from(mContext).inflate(R.layout.cs_item, (ViewGroup) row);
            row.findViewById(R.id.cs_item_imageview_icon).setVisibility(View.GONE);
        }
        ((TextView) row.findViewById(R.id.cs_item_textview_title)).setText(mHelpTopics[position].getTitle());
        // This is set on every bind, not only on creation. Otherwise a recycled row would keep
        // reporting the position it was first built for.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClicked(position);
            }
        });
        return row;
    }
}
