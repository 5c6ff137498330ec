/*
 * Coordinates the store locator screen. It keeps the selected country filter, the concept filters
 * and the country's full store list. It starts requests through StoreLocatorApi and receives their
 * results as listener callbacks on this same object. Store lists from a country load, a text
 * search or a position search are narrowed by the concept filters, then pushed to the view's list
 * and map. The selected country is also pushed to the shared FilterProvider singleton, so the two
 * must stay in step, and a persisted counter decides whether the location permission may still be
 * requested.
 */
package com.hm.features.storelocator;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.hm.R;
import com.hm.app.HMProperties;
import com.hm.features.storelocator.api.StoreLocatorApi;
import com.hm.features.storelocator.api.model.Store;
import com.hm.features.storelocator.api.model.StoreLocatorFilter;
import com.hm.features.storelocator.base.StoreLocatorBaseViewModel;
import com.hm.features.storelocator.filter.FilterProvider;
import com.hm.features.storelocator.search.GoogleSearchAdapter;
import com.hm.features.storelocator.search.OnSearchResultsListener;
import com.hm.features.storelocator.search.SearchAdapter;
import com.hm.features.storelocator.search.SearchSuggestionsProvider;
import com.hm.features.storelocator.search.StoreLocatorSearchAdapter;
import com.hm.features.storelocator.search.StoreLocatorSearchQuery;
import com.hm.text.Texts;
import com.hm.utils.LocalizationFramework;
import com.hm.utils.LocationUtil;
import com.hm.utils.PermissionsUtil;
import com.hm.widget.searchview.SearchQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StoreLocatorViewModel extends StoreLocatorBaseViewModel
        implements StoreLocatorApi.OnStoresReceivedListener, OnSearchResultsListener,
        SearchSuggestionsProvider.OnSuggestionsUpdatedListener {

    private static final String SHARED_PREFERENCES_NAME = "com.hm.features.storelocator.search.SearchHistoryManager";
    private static final String SHARED_PREFERENCES_KEY_LOCATION_DENIED_COUNT = "locationDeniedCount";

    /**
     * Number of denials after which the app stops asking. With 1, a stored count of 0 gives 0 < 1,
     * so it asks once; after one denial 1 < 1 is false.
     */
    private static final int ALLOWED_PERMISSION_REQUEST_COUNT = 1;


    /**
     * Selected country, whose id is sent with every store request. It starts as the device locale
     * country with no display name.
     */
    private StoreLocatorFilter mCountryFilter;
    /**
     * Concept filters keyed by string, where an empty map means no concept filtering. It must not
     * be null, because applyConceptFilters reads it directly.
     */
    private HashMap<String, StoreLocatorFilter> mConceptFilters;
    /**
     * Full store list of the selected country. It is null until the first country load returns and
     * serves as the fallback when there is no search result.
     */
    private List<Store> mAllStores;
    private FilterProvider mFilterProvider = FilterProvider.getInstance();

    public StoreLocatorViewModel(Context context, StoreLocatorView storeLocatorFragmentView) {
        super(context, storeLocatorFragmentView);
        mConceptFilters = new HashMap<>();

        mCountryFilter = new StoreLocatorFilter(LocalizationFramework.getLocaleCountry(context),
                null);
    }

    @Override
    public String getCountryCode() {
        return mCountryFilter.getId();
    }

    public StoreLocatorFilter getCountryFilter() {
        return mCountryFilter;
    }

    @Override
    public SearchAdapter getSearchAdapter(SearchQuery searchQuery) {
        // Only a StoreLocatorSearchQuery of type STORE_SEARCH_QUERY gets the store adapter.
        // Location queries and any other SearchQuery fall through to the Google adapter, which is
        // fed by the suggestions provider.
        if (searchQuery instanceof StoreLocatorSearchQuery) {
            if (((StoreLocatorSearchQuery) searchQuery).getQueryType()
                    == StoreLocatorSearchQuery.QueryType.STORE_SEARCH_QUERY) {
                return new StoreLocatorSearchAdapter(mContext);
            }
        }

        return new GoogleSearchAdapter(mContext, getSearchSuggestionsProvider());
    }

    public void loadAllStores() {
        StoreLocatorApi.getAllStoresForCountry(mContext, mCountryFilter.getId(), this);
    }

    public void initFilters() {
        // Publishes the current country to the shared FilterProvider, then asks it to load the
        // country filter list.
        mFilterProvider.setSelectedCountry(mCountryFilter);
        mFilterProvider.loadCountryFilters(mContext);
    }

    public void applyCountryFilter(StoreLocatorFilter countryFilter) {
        // Countries are compared by id, ignoring case. Choosing the same country again does
        // nothing. A real change clears the previous search result, updates the filter shared with
        // FilterProvider and reloads that country's stores.
        if (!countryFilter.getId().equalsIgnoreCase(mCountryFilter.getId())) {
            clearSearchResult();

            mCountryFilter = countryFilter;

            mFilterProvider.setSelectedCountry(mCountryFilter);

            loadAllStores();
        }
    }

    @Override
    public void searchForStores(SearchQuery searchQuery) {
        super.searchForStores(searchQuery);
    }

    public void searchForStores(LatLng location) {
        // Loading starts here. If a coordinate is null, StoreLocatorApi reports
        // onSearchRequestError instead. Results arrive in onSearchResultReceived with a null
        // query.
        getStoreLocatorView().startLoading();

        StoreLocatorApi.getStoresBasedOnPosition(mContext, this, location.latitude, location.longitude,
                mCountryFilter.getId(), getSearchRadiusInMeters());
    }

    public HashMap<String, StoreLocatorFilter> getConceptFilters() {
        return mConceptFilters;
    }

    public String getSearchHint() {
        return Texts.get(mContext, "store.locator.searchbar.placeholder");
    }

    /* ---- OnStoresReceivedListener ---- */
    @Override
    public void onAllStoresForCountryReceived(List<Store> stores) {
        // Kept so that a later concept-filter change without a search result can refilter it.
        // FilterProvider receives the same unfiltered list.
        mAllStores = stores;
        mFilterProvider.setAllStores(mAllStores);

        //If location permissions were granted *and* location is enabled,
        //then onSearchResultReceived display stores nearby and update map automatically.
        if (!PermissionsUtil.hasLocationPermission(mContext)
                || !LocationUtil.isLocationEnabled(mContext)) {

            // Only this branch draws the map and stops loading. When permission is granted and
            // location is enabled, this callback does nothing further.
            List<Store> filteredStores = applyConceptFilters(mAllStores);

            StoreLocatorView view = getStoreLocatorView();
            updateMap(filteredStores, false);
            view.stopLoading();
        }
    }

    @Override
    public void onStoresRequestError() {
        StoreLocatorView view = getStoreLocatorView();
        view.showErrorMessage();
    }

    /* ---- OnSearchResultsListener ---- */
    @Override
    public void onSearchResultReceived(List<Store> stores, SearchQuery searchQuery) {
        super.onSearchResultReceived(stores, searchQuery);

        StoreLocatorView view = getStoreLocatorView();
        // A null result stays null all the way to the view, and the results count becomes 0.
        List<Store> filteredStores = stores != null ? applyConceptFilters(stores) : null;
        view.updateStoresList(filteredStores);
        updateMap(filteredStores, true);
        setSearchResultsCount(filteredStores != null ? filteredStores.size() : 0);
    }

    public void updateConceptFilters(HashMap<String, StoreLocatorFilter> conceptFilters) {
        // The new map replaces the old one by reference, so later changes the caller makes to it
        // also affect filtering.
        mConceptFilters = conceptFilters;

        // With a search result, the filtered result refreshes the list and the count. Without one,
        // only the map is updated, showing the filtered country stores, or an empty list if none
        // have loaded yet.
        List<Store> stores = getStoresSearchResult();
        if (stores != null) {
            stores = applyConceptFilters(stores);
            getStoreLocatorView().updateStoresList(stores);
            setSearchResultsCount(stores.size());
        } else {
            stores = mAllStores != null ? applyConceptFilters(mAllStores) : new ArrayList<>();
        }

        updateMap(stores, true);
    }

    @Override
    public String getRadiusInMetersProperty() {
        String propertyName = mContext.getString(R.string.property_store_locator_radius_in_meters);

        return HMProperties.getProperty(mContext, propertyName);
    }

    public void onAreaSearchButtonClick() {
        LatLng mapCenter = getStoreLocatorView().getCameraPosition();

        searchForStores(mapCenter);
    }

    private List<Store> applyConceptFilters(List<Store> stores) {
        // An empty filter map returns the input list itself, not a copy. Otherwise a new list
        // keeps, in their original order, the stores whose appliesToFilters returns true.
        if (mConceptFilters.isEmpty()) {
            return stores;
        }

        List<Store> filteredStores = new ArrayList<>();
        for (Store store : stores) {
            if (store.appliesToFilters(mConceptFilters)) {
                filteredStores.add(store);
            }
        }

        return filteredStores;
    }

    public boolean shouldAskForLocationPermission() {
        return getLocationDeniedCount() < ALLOWED_PERMISSION_REQUEST_COUNT;
    }

    public void incrementLocationDeniedCount() {
        int deniedCount = getLocationDeniedCount() + 1;

        // apply() writes asynchronously, and the count lasts across launches in private
        // preferences.
        mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putInt(SHARED_PREFERENCES_KEY_LOCATION_DENIED_COUNT, deniedCount).apply();
    }

    private int getLocationDeniedCount() {
        // Yields 0 when nothing has been stored yet.
        return mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getInt(SHARED_PREFERENCES_KEY_LOCATION_DENIED_COUNT, 0);
    }
}
