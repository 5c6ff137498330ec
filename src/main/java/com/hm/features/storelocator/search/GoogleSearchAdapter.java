/*
 * Turns a typed place into coordinates with the geocoder, then asks one of two store backends for
 * stores near that point and passes the outcome to the listener held by the base class.
 * searchForStores saves the country, radius and query in base-class state, which later callbacks
 * read. The adapter registers itself as the listener for both the geocoder and the backend, so
 * results come back through the four callback methods. The product constructor switches the
 * backend from a plain position search to a product availability lookup.
 */
package com.hm.features.storelocator.search;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.hm.features.findinstore.api.FindInStoreApi;
import com.hm.features.store.products.Product;
import com.hm.features.storelocator.api.SizeMapper;
import com.hm.features.storelocator.api.StoreLocatorApi;
import com.hm.features.storelocator.api.model.Store;
import com.hm.google.geocoding.GeoCoder;
import com.hm.widget.searchview.SearchQuery;
import com.hm.widget.searchview.SearchSuggestion;

import java.util.ArrayList;
import java.util.List;

public class GoogleSearchAdapter extends SearchAdapter implements OnSearchResultsListener, GeoCoder.OnLocationRequestListener {

    private SearchSuggestionsProvider mSearchSuggestionsProvider;
    /**
     * Only the product constructor sets this, which makes findStores call FindInStoreApi instead
     * of StoreLocatorApi.
     */
    private boolean mSearchForStoresWithProduct;
    private Product mProduct;
    /**
     * Passed unchanged to the product lookup and read nowhere else; it stays zero with the
     * two-argument constructor.
     */
    private int mMaxNumberOfStores;

    public GoogleSearchAdapter(Context context, SearchSuggestionsProvider searchSuggestionsProvider) {
        super(context);
        this.mSearchSuggestionsProvider = searchSuggestionsProvider;
    }

    /**
     * Delegates to the two-argument constructor and then turns on product mode; product must be
     * non-null, because findStores reads its sizes and numbers.
     */
    public GoogleSearchAdapter(Context context, SearchSuggestionsProvider searchSuggestionsProvider, Product product, int maxNumberOfStores) {
        this(context, searchSuggestionsProvider);
        mSearchForStoresWithProduct = true;
        mProduct = product;
        mMaxNumberOfStores = maxNumberOfStores;
    }

    @Override
    public void searchForStores(SearchQuery searchQuery, String countryCode, int searchRadius) {

        setCountryCode(countryCode);

        // A free-text query is swapped for a location query built from the first cached Google
        // suggestion, if there is one.
        if (searchQuery.isFreeTextSearch()) {
            searchQuery = makeQueryFromSuggestion(searchQuery);
        }

        // Saved before geocoding because notifySearchResultReceived hands this stored query to the
        // listener along with the stores.
        setOriginalQuery(searchQuery);
        setSearchRadius(searchRadius);
        GeoCoder.getLocationFromName(getContext(), searchQuery.getQueryText(), this);
    }

    @Override
    public void onLocationReceived(LatLng latLng) {

        // A null location counts as "no stores", so the listener gets an empty list rather than an
        // error.
        if (latLng != null) {
            double latitude = latLng.latitude;
            double longitude = latLng.longitude;
            findStores(latitude, longitude);
        } else {
            notifySearchResultReceived(new ArrayList<Store>());
        }
    }

    /**
     * A geocoding failure is also reported as an empty result; only backend failures reach
     * notifySearchRequestError.
     */
    @Override
    public void onLocationRequestError() {
        notifySearchResultReceived(new ArrayList<Store>());
    }

    /**
     * The backend's originalQuery is ignored; the base class forwards the query saved in
     * searchForStores instead.
     */
    @Override
    public void onSearchResultReceived(List<Store> stores, SearchQuery originalQuery) {
        notifySearchResultReceived(stores);
    }

    @Override
    public void onSearchRequestError() {
        notifySearchRequestError();
    }

    /**
     * The typed text is kept as the visible text while the suggestion's text is what gets
     * geocoded. For example, typing "oxf" when the first suggestion reads "Oxford, UK" geocodes
     * "Oxford, UK". With no suggestion, the typed text is used as is, only retyped as a location
     * query.
     */
    private SearchQuery makeQueryFromSuggestion(SearchQuery query) {
        SearchSuggestion searchSuggestion = mSearchSuggestionsProvider.getFirstGoogleSuggestion();
        SearchQuery newSearchQuery = new StoreLocatorSearchQuery(query.getQueryText(), StoreLocatorSearchQuery.QueryType.LOCATION_SEARCH_QUERY);

        if (searchSuggestion != null) {
            newSearchQuery.setVisibleQueryText(query.getQueryText());
            newSearchQuery.setQueryText(searchSuggestion.getSearchQueryText());
        }

        return newSearchQuery;
    }

    /**
     * The two backends take the same coordinates in opposite argument orders: longitude first here,
     * latitude first in the store locator call.
     */
    private void findStores(double latitude, double longitude) {

        // The country code is only used by the store locator branch; the product lookup gets the
        // store limit instead.
        if (mSearchForStoresWithProduct) {
            FindInStoreApi.getStoresForProduct(
                getContext(),
                this,
                new SizeMapper(mProduct.getSizesInfoElements()),
                mProduct.getCastorProductNumber(),
                mProduct.getCastorArticleNumber(),
                longitude,
                latitude,
                getSearchRadius(),
                mMaxNumberOfStores
            );

        } else {
            StoreLocatorApi.getStoresBasedOnPosition(getContext(), this, latitude, longitude, getCountryCode(), getSearchRadius());
        }
    }
}
