/*
 * Lists concept filters with a checkbox each, plus a built-in "all" row at position 0 that shows
 * checked whenever no concept is selected. The constructor copies both input maps, so toggling
 * rows leaves the caller's maps untouched. Each click updates mCurrentlySelectedConcepts, tells
 * the MenuIconChangeListener whether to show the clear icon, and rebinds row 0 so the "all"
 * checkbox stays in step.
 */
package com.hm.features.storelocator.filter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.storelocator.api.model.StoreLocatorFilter;
import com.hm.text.Texts;

import java.util.ArrayList;
import java.util.HashMap;

public class StoreLocatorConceptFilterAdapter extends RecyclerView.Adapter<StoreLocatorConceptFilterAdapter.ViewHolder> {
	private HashMap<String, StoreLocatorFilter> mConceptsHashMap = new HashMap<>();
	private ArrayList<StoreLocatorFilter> mConcepts = new ArrayList<>();
	private HashMap<String, StoreLocatorFilter> mCurrentlySelectedConcepts = new HashMap<>();
	private MenuIconChangeListener mMenuIconChangeListener;

	public StoreLocatorConceptFilterAdapter(Context context, HashMap<String, StoreLocatorFilter> concepts,
			HashMap<String, StoreLocatorFilter> selectedConcepts, MenuIconChangeListener menuIconChangeListener) {
		mCurrentlySelectedConcepts.putAll(selectedConcepts);
		mMenuIconChangeListener = menuIconChangeListener;
		mConceptsHashMap.putAll(concepts);
		// Row 0 has id "0" and the localized "all" label; it is never added to the selected map,
		// because its click branch only clears.
		mConcepts.add(new StoreLocatorFilter(Integer.toString(0),
				Texts.get(context, "store.locator.filter.all")));
		// Rows follow HashMap key order, so their order is not defined by the caller's map.
		for (String key : mConceptsHashMap.keySet()) {
			mConcepts.add(mConceptsHashMap.get(key));
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.store_locator_concept_filter_item, parent, false);
		ViewHolder vh = new ViewHolder(v);
		return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {

		holder.mFilterItem.setText(mConcepts.get(holder.getAdapterPosition()).getName());

		// With nothing selected, row 0 shows checked and every concept row unchecked; once one
		// concept is selected, row 0 shows unchecked on its next bind.
		if (isSelected(mConcepts.get(holder.getAdapterPosition())) || (
				holder.getAdapterPosition() == 0 && mCurrentlySelectedConcepts.isEmpty())) {
			holder.mCheckBox.setChecked(true);
		} else {
			holder.mCheckBox.setChecked(false);
		}

		holder.itemView.setOnClickListener(v -> {
			// Tapping an unchecked "all" row clears every selection; tapping it while checked does
			// nothing, so it cannot be unchecked directly.
			if (holder.getAdapterPosition() == 0) {
				if (!holder.mCheckBox.isChecked()) {
					mMenuIconChangeListener.setShowClearFiltersIcon(false);
					clearSelectedConcepts();
				}
			} else {
				// The checkbox is set here directly, because only row 0 is rebound after a toggle.
				if (holder.mCheckBox.isChecked()) {
					holder.mCheckBox.setChecked(false);
					mCurrentlySelectedConcepts.remove(mConcepts.get(holder.getAdapterPosition()).getId());
					// Removing the last selection hides the icon and rebinds row 0 so "all" shows
					// checked again.
					if (mCurrentlySelectedConcepts.isEmpty()) {
						mMenuIconChangeListener.setShowClearFiltersIcon(false);
						notifyItemChanged(0);
					}
				} else {
					holder.mCheckBox.setChecked(true);
					mCurrentlySelectedConcepts.put(mConcepts.get(holder.getAdapterPosition()).getId(),
							mConcepts.get(holder.getAdapterPosition()));
					mMenuIconChangeListener.setShowClearFiltersIcon(true);

					notifyItemChanged(0);
				}

			}
		});
	}

	@Override
	public int getItemCount() {
		return mConcepts.size();
	}

	/**
	 * Returns the live map, so the done button gets the state at the moment of the tap.
	 */
	public HashMap<String, StoreLocatorFilter> getCurrentlySelectedConcepts() {
		return mCurrentlySelectedConcepts;
	}

	private boolean isSelected(StoreLocatorFilter concept) {
		return mCurrentlySelectedConcepts.containsKey(concept.getId());
	}

	public void clearSelectedConcepts() {
		mCurrentlySelectedConcepts.clear();
		// A full rebind unchecks every concept row and checks the "all" row.
		notifyDataSetChanged();
	}


	public interface MenuIconChangeListener {
		void setShowClearFiltersIcon(boolean showIcon);
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public TextView mFilterItem;
		public CheckBox mCheckBox;

		public ViewHolder(View itemView) {
			super(itemView);
			mFilterItem = (TextView) itemView.findViewById(R.id.store_locator_filter_concept_name);
			mCheckBox = (CheckBox) itemView.findViewById(R.id.store_locator_filter_checkbox);
		}
	}

}
