/*
 * Lists countries with radio buttons for a single choice and keeps that choice as an index into
 * the countries list. The constructor finds the first index whose id matches the given country. A
 * click stores that row's index and rebinds all rows, so only that row's radio stays checked.
 * getSelectedCountry maps the index back to the country.
 */
package com.hm.features.storelocator.filter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.storelocator.api.model.StoreLocatorFilter;

import java.util.ArrayList;

public class StoreLocatorCountryFilterAdapter extends RecyclerView.Adapter<StoreLocatorCountryFilterAdapter.ViewHolder> {
	private ArrayList<StoreLocatorFilter> mCountries;
	/**
	 * Stays -1 when no id matches, so no radio button is checked.
	 */
	private int mCurrentSelectedPosition = -1; // no selection by default

	public StoreLocatorCountryFilterAdapter(ArrayList<StoreLocatorFilter> countries, StoreLocatorFilter
			selectedCountry) {
		mCountries = countries;
		setCurrentlySelectedCountry(selectedCountry);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.store_locator_country_filter_item, parent, false);
		ViewHolder vh = new ViewHolder(v);
		return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.mFilterItem.setText(mCountries.get(holder.getAdapterPosition()).getName());
		holder.mRadioButton.setVisibility(View.VISIBLE);
		holder.mRadioButton.setChecked(mCurrentSelectedPosition == holder.getAdapterPosition());
		holder.itemView.setOnClickListener(v -> {
			mCurrentSelectedPosition = holder.getAdapterPosition();
			// Every row is rebound so the previously checked row is unchecked.
			notifyDataSetChanged();
		});

	}

	@Override
	public int getItemCount() {
		return mCountries.size();
	}

	public StoreLocatorFilter getSelectedCountry() {
		// Reads the country at the stored index, so a selection must exist, from the constructor's
		// match or a click, before this is called.
		return mCountries.get(mCurrentSelectedPosition);
	}

	public void setCurrentlySelectedCountry(StoreLocatorFilter selectedCountry) {
		for (int i = 0; i < mCountries.size(); i++) {
			// Ids that differ only in letter case match, and the break keeps the first match.
			if (mCountries.get(i).getId().equalsIgnoreCase(selectedCountry.getId())) {
				mCurrentSelectedPosition = i;
				break;
			}
		}
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public TextView mFilterItem;
		public RadioButton mRadioButton;

		public ViewHolder(View itemView) {
			super(itemView);
			mFilterItem = (TextView) itemView.findViewById(R.id.store_locator_filter_country_name);
			mRadioButton = (RadioButton) itemView.findViewById(R.id.store_locator_filter_radiobutton);
		}
	}

}
