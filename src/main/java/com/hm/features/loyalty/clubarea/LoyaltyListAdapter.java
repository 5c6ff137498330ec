/*
 * Adapts a list of LoyaltyItem to list rows. Each row is inflated from loyalty_listitem as a
 * LoyaltyListItemView, recycled through convertView, and bound with the bookings flag given at
 * construction. setItems only swaps the list reference and does not notify observers.
 */
package com.hm.features.loyalty.clubarea;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hm.R;
import com.hm.features.loyalty.LoyaltyItem;

import java.util.ArrayList;
import java.util.List;

public class LoyaltyListAdapter extends BaseAdapter {

	private List<? extends LoyaltyItem> mItems;
	private Context mContext;
	private boolean mBookingsEnabled;
	
	@SuppressWarnings("unchecked")
	public LoyaltyListAdapter(Context context, boolean bookingsEnabled) {
		// An empty list lets getCount work before setItems is called.
		mItems = (List<? extends LoyaltyItem>) new ArrayList();
		mContext = context;
		mBookingsEnabled = bookingsEnabled;
	}

	public void setItems(List<? extends LoyaltyItem> items) {
		// Items must not be null, because getCount calls size on this list.
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public LoyaltyItem getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LoyaltyListItemView itemView;

		if (convertView != null) {
			// The cast relies on every recycled row having come from this adapter's layout.
			itemView = (LoyaltyListItemView) convertView;
		} else {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			itemView = (LoyaltyListItemView) inflater.inflate(R.layout.loyalty_listitem, parent, false);
		}

		itemView.setLoyaltyListItem(getItem(position), mBookingsEnabled);

		return itemView;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids are not stable when the list changes.
		return position;
	}
}
