/*
 * The activity wires a data-bound layout, a map fragment and a list fragment to
 * FindInStoreViewModel, which calls back through FindInStoreView. onCreate must create the view
 * model and the fragments before loadSelectedProduct, because the product callback immediately
 * starts the nearby search and uses the list fragment. Store results flow from the view model into
 * both fragments, while map selections, overlay events and search-bar input flow back to the view
 * model. mSearchedNearby makes the automatic location search run once per activity instance; the
 * position button can repeat the search as often as the user likes.
 */
package com.hm.features.findinstore;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.databinding.FindInStoreMainLayoutBinding;
import com.hm.features.storelocator.StoreLocatorUtil;
import com.hm.features.storelocator.api.model.Store;
import com.hm.features.storelocator.list.StoreLocatorListFragment;
import com.hm.features.storelocator.map.MapOverlay;
import com.hm.features.storelocator.map.StoreLocatorMapFragment;
import com.hm.features.storelocator.map.StoreLocatorMapListener;
import com.hm.images.ImageLoader;
import com.hm.navigation.Router;
import com.hm.text.Texts;
import com.hm.utils.CollectionUtil;
import com.hm.utils.KeyboardUtil;
import com.hm.utils.LocationUtil;
import com.hm.utils.PermissionsUtil;
import com.hm.widget.searchview.SearchQuery;
import com.hm.widget.searchview.SearchSuggestion;
import com.hm.widget.searchview.SearchView;

import java.util.List;

/**
 * Find in store: for the article (and size) chosen on the product page, the stores that hold it,
 * nearest first, on a map and in a list. The product page starts it through the router with the
 * extras castorId, selectedSize and variantCode. The product is fetched first; then the stores
 * around the device's position are searched, and the user can search another place.
 */
public class FindInStoreActivity extends HMActivity implements FindInStoreView, StoreLocatorMapListener,
        MapOverlay.MapOverlayListener, SearchView.OnQueryTextListener, SearchView.OnSuggestionListener,
        SearchView.OnSearchViewTouchedListener {

    /**
     * These are the keys a caller uses for the intent extras. Any of them may be absent, in which
     * case null reaches the view model.
     */
    public static final String EXTRA_CASTOR_ID = "castorId";
    public static final String EXTRA_SELECTED_SIZE = "selectedSize";
    public static final String EXTRA_VARIANT_CODE = "variantCode";

    private FindInStoreMainLayoutBinding mBinding;
    private FindInStoreViewModel mViewModel;
    private StoreLocatorMapFragment mMapFragment;
    private StoreLocatorListFragment mListFragment;
    /**
     * This guards the automatic nearby search so that a later product callback does not restart
     * it. It is not saved in the state bundle, so a recreated activity searches again.
     */
    private boolean mSearchedNearby;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent without extras gets an empty bundle, so the getString calls below return null
        // instead of throwing.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        String selectedSize = extras.getString(EXTRA_SELECTED_SIZE);
        mViewModel = new FindInStoreViewModel(this, this, extras.getString(EXTRA_CASTOR_ID), selectedSize,
                extras.getString(EXTRA_VARIANT_CODE));

        // The binding must exist before the listeners below are attached and before any view model
        // callback touches mBinding.
        mBinding = DataBindingUtil.setContentView(this, R.layout.find_in_store_main_layout);
        mBinding.setViewModel(mViewModel);
        setSupportActionBar(mBinding.toolbar);
        setTitle(Texts.get(this, "find.in.store.title"));
        mBinding.storeDetailsOverlay.setMapOverlayListener(this);
        mBinding.searchView.setOnQueryTextListener(this);
        mBinding.searchView.setOnSuggestionListener(this);
        mBinding.searchView.setOnSearchViewTouchedListener(this);

        // On a first start the fragments are created and committed synchronously with commitNow,
        // so they are attached before loadSelectedProduct can call into them. After recreation the
        // fragment manager has already restored them, so they are looked up by container id
        // instead of being added a second time.
        if (savedInstanceState == null) {
            mMapFragment = new StoreLocatorMapFragment();
            mListFragment = StoreLocatorListFragment.newInstance(selectedSize, null);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.find_in_store_map_container, mMapFragment)
                    .add(R.id.find_in_store_list_container, mListFragment)
                    .commitNow();
        } else {
            mMapFragment = (StoreLocatorMapFragment) getSupportFragmentManager().findFragmentById(R.id.find_in_store_map_container);
            mListFragment = (StoreLocatorListFragment) getSupportFragmentManager().findFragmentById(R.id.find_in_store_list_container);
        }
        // This runs on every creation, including after a configuration change, so the product is
        // fetched again each time.
        mViewModel.loadSelectedProduct();
    }

    // ---- the product

    /**
     * The product has arrived: its picture is shown, and the first search, around the device,
     * starts.
     */
    @Override
    public void updateProductImage(String primaryImageUrl, String secondaryImageUrl) {
        // The secondary image wins when present. For example, an empty secondary and a non-empty
        // primary loads the primary. If both are empty nothing is loaded and the thumbnail keeps
        // whatever it showed.
        String url = !TextUtils.isEmpty(secondaryImageUrl) ? secondaryImageUrl : primaryImageUrl;
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance(this).load(url).into(mBinding.storeItemImageviewThumbnail);
        }
        if (!mSearchedNearby) {
            mSearchedNearby = true;
            findNearbyStores();
        }
    }

    /**
     * Without location permission, or when no position can be found, the list shows its location
     * service view instead of searching. With a position, the view model searches around it and
     * the overlay's position button is marked active.
     */
    private void findNearbyStores() {
        if (!PermissionsUtil.hasLocationPermission(this)) {
            mListFragment.showLocationServiceView();
            return;
        }
        LocationUtil.getDeviceLocation(this, new LocationUtil.GetCurrentLocationListener() {
            @Override
            public void onCurrentLocationLoaded(LatLng latLng) {
                mViewModel.searchForProductInStores(latLng);
                mBinding.storeDetailsOverlay.setPositionActivated();
            }

            @Override
            public void onGetLocationFailed() {
                mListFragment.showLocationServiceView();
            }
        });
    }

    @Override
    public boolean isProductSizeNoSize() {
        return mViewModel.isProductSizeNoSize();
    }

    @Override
    public void resetSelectedSize() {
        mListFragment.setSelectedSize(null);
        mViewModel.resetSelectedSize();
    }

    @Override
    public void onBuyOnlineClicked() {
        // Tracking is skipped when the view model has no tracking helper; the same guard protects
        // every tracking call below.
        if (mViewModel.getTrackingHelper() != null) {
            mViewModel.getTrackingHelper().trackBuyOnlineClickEvent(mViewModel.getVariantCode());
        }
        // The screen ends after tracking; no other navigation happens here.
        finish();
    }

    @Override
    public void onNoStoresReturned(String message) {
        if (mViewModel.getTrackingHelper() != null) {
            mViewModel.getTrackingHelper().trackErrorMessage(message, mViewModel.getVariantCode());
        }
    }

    @Override
    public void onStorePageOpened(String storeId) {
        if (mViewModel.getTrackingHelper() != null) {
            mViewModel.getTrackingHelper().trackStorePageOpened(storeId, mViewModel.getVariantCode());
        }
    }

    @Override
    public void onDirectionsOpened(String storeId) {
        if (mViewModel.getTrackingHelper() != null) {
            mViewModel.getTrackingHelper().trackDirectionsOpened(storeId, mViewModel.getVariantCode());
        }
    }

    @Override
    public void onStoreExpanded(String storeId) {
        if (mViewModel.getTrackingHelper() != null) {
            mViewModel.getTrackingHelper().trackStoreExpanded(storeId, mViewModel.getVariantCode());
        }
    }

    // ---- the stores (StoreLocatorView)

    @Override
    public void startLoading() {
        mBinding.loadingSpinner.setVisibility(View.VISIBLE);
    }

    @Override
    public void stopLoading() {
        mBinding.loadingSpinner.setVisibility(View.GONE);
    }

    @Override
    public void updateSearchSuggestions(List<SearchSuggestion> searchSuggestions) {
        mBinding.searchView.setSearchSuggestions(searchSuggestions);
    }

    @Override
    public void updateStoresList(List<Store> storeList) {
        // The location service view is hidden only when stores came back. An empty or null result
        // leaves it as it was, so a prompt shown earlier stays visible.
        if (!CollectionUtil.isEmpty(storeList)) {
            mListFragment.hideLocationServiceView();
        }
        mListFragment.updateStoresList(storeList);
        // Each new result list is shown from the top.
        mListFragment.scrollToTop();
    }

    @Override
    public void clearStoresList() {
        mListFragment.clearStoresList();
    }

    @Override
    public void updateMap(List<Store> storesSearchResult, boolean searchedForStores) {
        mMapFragment.updateStores(storesSearchResult, searchedForStores);
    }

    @Override
    public void requestLocationPermission() {
        mListFragment.showLocationServiceView();
    }

    @Override
    public void showErrorMessage() {
        // The error text replaces the product name, and the spinner is stopped here so an error
        // never leaves it running.
        stopLoading();
        mBinding.storeProductName.setText(Texts.get(this, "find.in.store.error.sorry"));
    }

    @Override
    public LatLng getCameraPosition() {
        // The view model reads the camera position through this method, which needs the map
        // fragment to be attached.
        return mMapFragment.getCameraPosition();
    }

    @Override
    public void onStoreSelectedInList(Store store) {
        // A selection made in the list is mirrored on the map.
        mMapFragment.setStoreSelected(store, true);
    }

    @Override
    public void onStoreListItemClicked() {
        hideKeyBoard();
    }

    @Override
    public void openStoreInformationPage(Store selectedStore) {
        Bundle args = new Bundle();
        // The store travels as a Parcelable under this key, which the store details screen must
        // read under the same name.
        args.putParcelable("arg_store_model", selectedStore);
        Router.gotoLink(getString(R.string.router_link_store_details), args, this);
    }

    @Override
    public void openDirections(Store selectedStore) {
        // The store's coordinates are passed on as strings.
        StoreLocatorUtil.openGoogleMapsDirections(selectedStore.getLatitude().toString(),
                selectedStore.getLongitude().toString(), this);
    }

    // ---- the map

    @Override
    public void onStoreSelectedOnMap(Store selectedStore, boolean isMapExpanded) {
        // Any selection or deselection on the map first switches off the area search; a later pan
        // turns it back on through onMapPanned.
        mViewModel.disableAreaSearch();
        // A null store means the selection was cleared, so the overlay closes. Otherwise the list
        // selection, the overlay's content and the overlay's open state all follow the selected
        // store.
        if (selectedStore != null) {
            mListFragment.setSelectedStore(selectedStore);
            mBinding.storeDetailsOverlay.setStore(selectedStore);
            mBinding.storeDetailsOverlay.openOverlay();
        } else {
            mBinding.storeDetailsOverlay.closeOverlay();
        }
    }

    @Override
    public void onAreaSearchTriggered(LatLng cameraPosition) {
        // This searches around the map's camera, not around the device position.
        mViewModel.searchForProductInStores(cameraPosition);
    }

    @Override
    public void onExpandButtonClicked(boolean currentlyExpanded) {
        // The button toggles, so the new state is the opposite of the one reported.
        mMapFragment.setMapExpanded(!currentlyExpanded);
    }

    @Override
    public void onMapPanned() {
        mViewModel.enableAreaSearch();
    }

    @Override
    public void onOverlayOpened(int overlayHeight) {
        // The map is padded by the overlay's height so that it is not hidden under the overlay.
        // Closing resets the padding to zero, whatever height is reported.
        mMapFragment.setAdditionalPaddingForMap(overlayHeight);
    }

    @Override
    public void onOverlayClosed(int overlayHeight) {
        mMapFragment.setAdditionalPaddingForMap(0);
    }

    @Override
    public void onPositionButtonClick() {
        // Unlike the automatic first search, this runs every time the button is pressed and is not
        // limited by mSearchedNearby.
        hideKeyBoard();
        findNearbyStores();
    }

    @Override
    public void onOverlayBottomButtonClick(Store store) {
        openStoreInformationPage(store);
    }

    // ---- the search bar

    @Override
    public void onQueryTextChange(String queryText) {
        // Every change to the text asks the view model for fresh suggestions.
        mViewModel.loadSearchSuggestions(queryText);
    }

    @Override
    public void onQuerySubmit(SearchQuery searchQuery) {
        // A typed place replaces the device position as the search centre, so the position button
        // is shown as inactive.
        mViewModel.searchForProductInStores(searchQuery);
        mBinding.storeDetailsOverlay.setPositionDeactivated();
        hideKeyBoard();
    }

    @Override
    public void onSuggestionClick(SearchSuggestion suggestion) {
        // The suggestion's query is handed back to the search view to submit, instead of starting
        // a search from here.
        mBinding.searchView.submitSearchQuery(suggestion.getSearchQuery());
    }

    @Override
    public void onSearchViewTouched() {
        // Touching the search bar closes the store overlay and asks for suggestions for the text
        // already typed.
        mBinding.storeDetailsOverlay.closeOverlay();
        mViewModel.loadSearchSuggestions(mBinding.searchView.getText());
    }

    /**
     * Both focus and the keyboard are dropped. Searches, list clicks and the position button call
     * this so the results are not covered.
     */
    private void hideKeyBoard() {
        mBinding.searchView.removeFocusFromEditText();
        KeyboardUtil.hideKeyBoard(this);
    }
}
