/*
 * Holds a copy of the bag's entries and builds a BagItem for each one. Every row gets the
 * activity, its position, and whether its entry starts the sold-out part of the list.
 */
package com.hm.features.store.bag;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hm.R;
import com.hm.features.store.bag.data.BagEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The bag list's rows, one BagItem per entry in the order the bag holds them, so a row's position
 * is the index that the bag's product viewer opens. The first entry that can't be bought after
 * one that can shows the sold-out divider above it.
 */
public class BagAdapter extends BaseAdapter {

	private final Activity mActivity;
	private final List<BagEntry> mEntries = new ArrayList<BagEntry>();

	public BagAdapter(Activity activity) {
		mActivity = activity;
	}

	public void setEntries(List<BagEntry> entries) {
		mEntries.clear();
		// A null list or array empties the bag instead of throwing.
		if (entries != null) {
			mEntries.addAll(entries);
		}
		notifyDataSetChanged();
	}

	public void setEntries(BagEntry[] entries) {
		setEntries(entries == null ? null : Arrays.asList(entries));
	}

	/**
	 * Lets the rows take taps again after one of them opened a screen or asked about a delete.
	 */
	public void enableItems() {
		// A static call on BagItem, so it reopens every row at once.
		BagItem.enableTouch();
	}

	@Override
	public int getCount() {
		return mEntries.size();
	}

	@Override
	public BagEntry getItem(int position) {
		return mEntries.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when entries are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A convertView that isn't a BagItem is ignored and a new row is inflated.
		BagItem item = convertView instanceof BagItem ? (BagItem) convertView
				: (BagItem) LayoutInflater.from(mActivity).inflate(R.layout.bag_item, parent, false);
		item.setActivity(mActivity);
		// A recycled row may still show a press left from its previous entry.
		item.resetPressedState();
		BagEntry entry = mEntries.get(position);
		// With availability yes, yes, no, no only position 2 is marked. A bag whose first entry is
		// sold out gets no divider, because position 0 never qualifies.
		boolean firstSoldOut = !entry.isAvailableForPurchase()
				&& position > 0 && mEntries.get(position - 1).isAvailableForPurchase();
		item.setEntry(entry, position, firstSoldOut);
		return item;
	}
}
