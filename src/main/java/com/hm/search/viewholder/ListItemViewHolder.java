/*
 * Looks up both title views once. In trending mode ItemsListAdapter binds mItemTitle, and in
 * history mode it binds mSearchHistoryTitle.
 */
package com.hm.search.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.hm.R;

public class ListItemViewHolder extends RecyclerView.ViewHolder {

    public TextView mItemTitle;
    public TextView mSearchHistoryTitle;

    public ListItemViewHolder(View itemView) {
        super(itemView);
        mItemTitle = (TextView) itemView.findViewById(R.id.list_item_textview);
        mSearchHistoryTitle = (TextView) itemView.findViewById(R.id.search_item_textview);
    }
}
