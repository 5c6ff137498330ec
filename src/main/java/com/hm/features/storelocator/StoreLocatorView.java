/*
 * Contract the store locator screen fulfils for code that holds it as a StoreLocatorView, such as
 * the view model created in the fragment. It covers loading state, search suggestions, list and
 * map results, permission requests, errors and navigation to store details or directions.
 */
package com.hm.features.storelocator;

import com.google.android.gms.maps.model.LatLng;
import com.hm.features.storelocator.api.model.Store;
import com.hm.widget.searchview.SearchSuggestion;

import java.util.List;

public interface StoreLocatorView {

    void startLoading();

    void stopLoading();

    void updateSearchSuggestions(List<SearchSuggestion> searchSuggestions);

    void updateStoresList(List<Store> storeList);

    void clearStoresList();

    /**
     * searchedForStores tells the map whether the list comes from an actual search, which decides
     * if an empty result is reported as an error.
     */
    void updateMap(List<Store> storesSearchResult, boolean searchedForStores);

    void requestLocationPermission();

    void showErrorMessage();

    LatLng getCameraPosition();

    void onStoreSelectedInList(Store store);

    void onStoreListItemClicked();

    void openStoreInformationPage(Store selectedStore);

    void openDirections(Store selectedStore);
}
