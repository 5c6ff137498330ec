package com.hm.features.storelocator.filter;

import android.content.Context;

import com.hm.features.storelocator.api.StoreLocatorApi;
import com.hm.features.storelocator.api.model.Store;
import com.hm.features.storelocator.api.model.StoreConcept;
import com.hm.features.storelocator.api.model.StoreDepartment;
import com.hm.features.storelocator.api.model.StoreLocatorConceptFilter;
import com.hm.features.storelocator.api.model.StoreLocatorFilter;
import com.hm.features.storelocator.api.model.StoreLocatorFilterComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide singleton that caches countries and concepts and tells registered observers when
 * both are available.
 */
public class FilterProvider
		implements StoreLocatorApi.OnCountriesReceivedListener, StoreLocatorApi.OnStoresReceivedListener {
	private static final FilterProvider sInstance = new FilterProvider();
	private ArrayList<StoreLocatorFilter> mCountries;
	private StoreLocatorFilter mSelectedCountry;

	private HashMap<String, StoreLocatorFilter> mConcepts;
	private List<FilterObserver> mFilterObservers = new ArrayList<>();

	private FilterProvider() {
		mConcepts = new HashMap<>();
	}

	public static FilterProvider getInstance() {
		return sInstance;
	}

	/**
	 * Registers a filter observer on this filter provider
	 * @param filterObserver the observer to register
	 */
	public void registerObserver(FilterObserver filterObserver) {
		// Duplicate registrations are ignored, so each observer is notified at most once per
		// event.
		if (!mFilterObservers.contains(filterObserver)) {
			mFilterObservers.add(filterObserver);
		}
	}

	/**
	 * Removes the passed filter observer from this filter provider
	 * @param filterObserver the observer to remove
	 */
	public void removeObserver(FilterObserver filterObserver) {
		mFilterObservers.remove(filterObserver);
	}

	/**
	 * Requests the countries from the API
	 * @param context the context used for the request
	 */
	public void loadCountryFilters(Context context) {
		StoreLocatorApi.getCountryFilters(context, this);
	}

	/**
	 * Gets the filters from the Store Locator Service.
	 * Returns true, if there is a new request made to the Store Locator Service
	 * @param context the context used for the requests
	 * @return boolean
	 */
	public boolean getFilters(Context context) {
		boolean hasChanged = false;
		// Only missing data is requested; when both are cached, observers are notified at once and
		// false is returned.
		if (mCountries == null) {
			StoreLocatorApi.getCountryFilters(context, this);
			hasChanged = true;
		}
		if (mConcepts == null) {
			// This requires a selected country; if none has been set, mSelectedCountry is null and
			// this call fails.
			StoreLocatorApi.getAllStoresForCountry(context, mSelectedCountry.getId(), this);
			hasChanged = true;
		}
		if (mConcepts != null && mCountries != null) {
			notifyObservers();
		}
		return hasChanged;
	}

	/**
	 * Sets the selected country and resets the concepts if the country changed
	 * @param selectedCountry the selected country
	 */
	public void setSelectedCountry(StoreLocatorFilter selectedCountry) {
		// Choosing a different country id drops the cached concepts, so the next getFilters call
		// loads stores for that country.
		if (mSelectedCountry == null || !mSelectedCountry.getId().equals(selectedCountry.getId())) {
			mSelectedCountry = selectedCountry;
			mConcepts = null;
		}
	}

	/**
	 * Sets the store list and creates the concepts based on these stores
	 * @param stores the stores to take the concepts from
	 */
	public void setAllStores(List<Store> stores) {
		getConceptsFromStores(stores);
	}

	@Override
	public void onAllStoresForCountryReceived(List<Store> storeList) {
		getConceptsFromStores(storeList);
	}

	@Override
	public void onCountriesReceived(ArrayList<StoreLocatorFilter> countries) {
		mCountries = countries;
		// The received list is sorted in place, which also reorders the caller's list.
		Collections.sort(mCountries, new StoreLocatorFilterComparator());
		notifyObservers();
	}

	@Override
	public void onCountriesRequestError() {
		notifyErrorObservers();
	}

	@Override
	public void onStoresRequestError() {
		notifyErrorObservers();
	}

	private void notifyObservers() {
		// Observers are notified only once both countries and concepts are present.
		if (mCountries != null && mConcepts != null) {
			for (FilterObserver filterObserver : mFilterObservers) {
				filterObserver.onFiltersReceived(mCountries, mConcepts);
			}
		}
	}

	private void notifyErrorObservers() {
		for (FilterObserver filterObserver : mFilterObservers) {
			filterObserver.onErrorReceived();
		}
	}

	/**
	 * The concepts are rebuilt from scratch. Campaign concepts and departments share one map keyed
	 * by id, so a later entry with the same id replaces an earlier one.
	 */
	private void getConceptsFromStores(List<Store> storeList) {
		if (mConcepts == null) {
			mConcepts = new HashMap<>();
		} else {
			mConcepts.clear();
		}
		for (Store store : storeList) {
			List<StoreConcept> conceptList = store.getCampaignConcepts();
			if (conceptList != null) {
				for (StoreConcept concept : conceptList) {
					mConcepts.put(concept.getConceptId(),
							new StoreLocatorConceptFilter(concept.getConceptId(), concept.getName(),
									StoreLocatorConceptFilter.FilterType.CAMPAIGN_CONCEPT_FILTER));
				}
			}
			List<StoreDepartment> departments = store.getDepartmentsWithConcepts();
			if (departments != null) {
				for (StoreDepartment department : departments) {
					mConcepts.put(department.getDepartmentId(),
							new StoreLocatorConceptFilter(department.getDepartmentId(), department.getName(),
									StoreLocatorConceptFilter.FilterType.DEPARTMENT_FILTER));
				}
			}
		}
		notifyObservers();
	}

	/**
	 * A class that needs to register to this FilterProvider, must implement this interface
	 * to act, when the filter data is loaded or an error occurs while loading the data.
	 */
	public interface FilterObserver {
		void onFiltersReceived(ArrayList<StoreLocatorFilter> countries,
				HashMap<String, StoreLocatorFilter> storeConcepts);

		void onErrorReceived();
	}
}
