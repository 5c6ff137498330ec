/*
 * Shows one filter page: either a single-choice country list or a multi-choice concept list,
 * picked by the filter type in the arguments. newInstance packs countries, concepts, the selected
 * country, the selected concepts and the type into the argument bundle, and onCreate reads them
 * back. onCreateView builds the matching adapter, and the done button hands the adapter's choice
 * to the host's OnFiltersSelectedListener before going back. On the concept page, the menu item
 * store_locator_filter serves as a clear-filters icon, which the concept adapter toggles through
 * setShowClearFiltersIcon.
 */
package com.hm.features.storelocator.filter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.hm.R;
import com.hm.app.HMFragment;
import com.hm.features.storelocator.api.model.StoreLocatorFilter;
import com.hm.text.Texts;
import com.hm.widget.TrueTypeButton;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterFragment extends HMFragment
		implements StoreLocatorConceptFilterAdapter.MenuIconChangeListener {

	/**
	 * The country checked when the page opens; the user's new choice is read from the country
	 * adapter, not from this field.
	 */
	private StoreLocatorFilter mSelectedCountry;

	private StoreLocatorCountryFilterAdapter mStoreLocatorFilterAdapter;

	private StoreLocatorConceptFilterAdapter mStoreLocatorConceptFilterAdapter;

	private ArrayList<StoreLocatorFilter> mCountries;
	/**
	 * Maps concept id to concept filter; the concept adapter copies it and builds its rows from
	 * it.
	 */
	private HashMap<String, StoreLocatorFilter> mConcepts;
	/**
	 * Seeds the concept adapter's checked set, and decides on the concept page whether the clear
	 * icon shows on open.
	 */
	private HashMap<String, StoreLocatorFilter> mSelectedConcepts;
	/**
	 * Set only in onCreateOptionsMenu and kept so that onDetach can restore the main heading.
	 */
	private android.support.v7.app.ActionBar mActionBar;
	private Menu mMenu;

	/**
	 * Expected to equal StoreLocatorFilterActivity.FILTER_COUNTRY or FILTER_CONCEPT; any other
	 * value leaves the list without an adapter and makes the done button report nothing.
	 */
	private int mFilterType;

	private OnFiltersSelectedListener mOnFiltersSelectedListener;

	/**
	 * Sets the filters for countries and concepts as well their selected counterparts.
	 * @param countryFilters all available countries
	 * @param conceptFilters all available concepts
	 * @param selectedCountry the currently selected country
	 * @param selectedConcepts the currently selected concepts
	 * @param filterType the type of filter to show
	 * @return filterfragment with the passed arguments
	 */
	public static FilterFragment newInstance(ArrayList<StoreLocatorFilter> countryFilters, HashMap<String,
			StoreLocatorFilter> conceptFilters, StoreLocatorFilter selectedCountry, HashMap<String,
			StoreLocatorFilter> selectedConcepts, int filterType) {
		FilterFragment fragment = new FilterFragment();
		Bundle args = new Bundle();
		// These keys must match the ones onCreate reads; the maps go in as Serializable because
		// Bundle has no put method for HashMap.
		args.putParcelableArrayList("filter_countries", countryFilters);
		args.putSerializable("filter_concepts", conceptFilters);
		args.putParcelable("filter_selected_country", selectedCountry);
		args.putSerializable("filter_selected_concepts", selectedConcepts);
		args.putInt("filter_type", filterType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments are only missing if the fragment was built without newInstance; then every
		// field stays null or zero.
		if (getArguments() != null) {
			mFilterType = getArguments().getInt("filter_type");
			mCountries = getArguments().getParcelableArrayList("filter_countries");
			mSelectedCountry = getArguments().getParcelable("filter_selected_country");
			// Unchecked cast that holds because newInstance stored a HashMap under this key.
			mConcepts = (HashMap<String, StoreLocatorFilter>) (getArguments().getSerializable(
					"filter_concepts"));
			mSelectedConcepts = (HashMap<String,
					StoreLocatorFilter>) (getArguments().getSerializable("filter_selected_concepts"));
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement OnFiltersSelectedListener, or this cast throws
		// ClassCastException.
		mOnFiltersSelectedListener = (OnFiltersSelectedListener) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.store_locator_filter_main_layout, container, false);
		// Without this call, onCreateOptionsMenu is never called, so mMenu stays null and the
		// clear icon cannot be toggled.
		setHasOptionsMenu(true);
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.store_locator_filter_list);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(layoutManager);

		TrueTypeButton doneButton = (TrueTypeButton) view.findViewById(R.id.store_locator_filter_done_button);
		// Only the adapter for the current type is created; the done handler checks the same type,
		// so it reads the adapter that exists.
		if (mFilterType == StoreLocatorFilterActivity.FILTER_COUNTRY) {
			mStoreLocatorFilterAdapter = new StoreLocatorCountryFilterAdapter(mCountries, mSelectedCountry);
			recyclerView.setAdapter(mStoreLocatorFilterAdapter);
		} else if (mFilterType == StoreLocatorFilterActivity.FILTER_CONCEPT) {
			mStoreLocatorConceptFilterAdapter = new StoreLocatorConceptFilterAdapter(getContext(), mConcepts,
					mSelectedConcepts, this);
			recyclerView.setAdapter(mStoreLocatorConceptFilterAdapter);
		}

		doneButton.setOnClickListener(v -> {
			if (mFilterType == StoreLocatorFilterActivity.FILTER_COUNTRY) {
				mOnFiltersSelectedListener.onCountrySelected(mStoreLocatorFilterAdapter.getSelectedCountry());
			} else if (mFilterType == StoreLocatorFilterActivity.FILTER_CONCEPT) {
				mOnFiltersSelectedListener.onConceptsSelected(mStoreLocatorConceptFilterAdapter
						.getCurrentlySelectedConcepts());
			}
			// Leaving through back pressed detaches the fragment, and onDetach then resets the
			// menu and title.
			getActivity().onBackPressed();
		});
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		mMenu = menu;
		// Assumes the host activity is a StoreLocatorFilterActivity.
		mActionBar = ((StoreLocatorFilterActivity) getActivity()).getSupportActionBar();
		if (mActionBar != null) {
			if (mFilterType == StoreLocatorFilterActivity.FILTER_COUNTRY) {
				// The country page is single-choice, so the clear icon stays hidden there.
				mMenu.findItem(R.id.store_locator_filter).setVisible(false);
				mActionBar.setTitle(Texts.get(getContext(), "store.locator.filter.countryPage.navigation.title"));
			} else {
				// The icon shows on open only if some concept was already selected when the page
				// was created.
				setShowClearFiltersIcon(!mSelectedConcepts.isEmpty());
				mActionBar.setTitle(Texts.get(getContext(), "store.locator.filter.conceptPage.navigation.title"));
			}

		}
	}

	@Override
	public void onDetach() {
		// Hides the clear icon and restores the main heading on leaving, for whichever of
		// mMenu and mActionBar onCreateOptionsMenu has set.
		if (mMenu != null) {
			mMenu.findItem(R.id.store_locator_filter).setVisible(false);
		}
		if (mActionBar != null) {
			mActionBar.setTitle(Texts.get(getContext(), "store.locator.heading"));
		}
		super.onDetach();
	}

	@Override
	public void setShowClearFiltersIcon(boolean showIcon) {
		// Relies on mMenu from onCreateOptionsMenu; the adapter calls this on clicks, which happen
		// after the menu exists.
		MenuItem item = mMenu.findItem(R.id.store_locator_filter);
		if (item != null) {
			if (showIcon) {
				item.setVisible(true);
				// Clearing empties the adapter's set and rebinds every row, so the "all" row
				// becomes checked again.
				item.setOnMenuItemClickListener(i -> {
					mStoreLocatorConceptFilterAdapter.clearSelectedConcepts();
					return true;
				});
			} else {
				item.setVisible(false);
			}
		}
	}

	/**
	 * Implemented by the host activity; receives the result of the done button.
	 */
	public interface OnFiltersSelectedListener {
		void onCountrySelected(StoreLocatorFilter country);

		void onConceptsSelected(HashMap<String, StoreLocatorFilter> concepts);
	}
}
