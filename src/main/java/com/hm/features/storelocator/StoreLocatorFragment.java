/*
 * Runs a store locator screen with a list page and a map page under a search bar. Search, filter
 * and location events go to a view model, and results come back through the StoreLocatorView
 * callbacks. onCreate builds the view model and settles the cached permission flag before
 * onCreateView wires the pager, search view and top area and starts loading stores and filters.
 * Most updates reach the list and map fragments registered by the pager adapter. The top-area
 * handlers keep the map padding matched to the toolbar, search bar and tabs, and hide or show them
 * when the map expands or collapses.
 */
package com.hm.features.storelocator;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.LatLng;
import com.hm.R;
import com.hm.app.HMFragment;
import com.hm.databinding.StoreLocatorBinding;
import com.hm.features.storelocator.api.model.Store;
import com.hm.features.storelocator.api.model.StoreLocatorFilter;
import com.hm.features.storelocator.filter.StoreLocatorFilterActivity;
import com.hm.features.storelocator.list.StoreLocatorListFragment;
import com.hm.features.storelocator.map.MapOverlay;
import com.hm.features.storelocator.map.StoreLocatorMapFragment;
import com.hm.features.storelocator.map.StoreLocatorMapListener;
import com.hm.features.storelocator.util.StoreLocatorUtil;
import com.hm.features.storelocator.util.TopAreaAnimationHandler;
import com.hm.features.storelocator.util.TopAreaLayoutChangeHandler;
import com.hm.navigation.Router;
import com.hm.text.Texts;
import com.hm.utils.CollectionUtil;
import com.hm.utils.KeyboardUtil;
import com.hm.utils.LocationUtil;
import com.hm.utils.PermissionsUtil;
import com.hm.utils.ScreenUtils;
import com.hm.utils.dialogs.ErrorDialog;
import com.hm.widget.searchview.SearchQuery;
import com.hm.widget.searchview.SearchSuggestion;
import com.hm.widget.searchview.SearchView;

import java.util.HashMap;
import java.util.List;

/**
 * Acts as the view for the view model and as the listener for the tabs, map, overlay and search
 * view, so every user and data event funnels through this one fragment.
 */
public class StoreLocatorFragment extends HMFragment implements TabLayout.OnTabSelectedListener, StoreLocatorView,
        MapOverlay.MapOverlayListener, StoreLocatorMapListener, SearchView.OnQueryTextListener,
        SearchView.OnSearchViewTouchedListener, SearchView.OnSuggestionListener {

    private StoreLocatorBinding mStoreLocatorBinding;
    private StoreLocatorPagerAdapter mPagerAdapter;
    private StoreLocatorViewModel mViewModel;
    /**
     * Request codes let onActivityResult tell the filter screen's result apart from the
     * server-down screen's result.
     */
    private static final int REQUEST_ID_FILTER = 1;
    private static final int REQUEST_ID_SERVER_DOWN = 2;
    /**
     * Cached permission state. onResume compares it with the live permission to spot a grant made
     * while the screen was not in front.
     */
    private boolean mLocationPermissionGranted;
    /**
     * Set when the position button triggers the permission prompt, so that a grant then runs a
     * nearby search even if results already exist; cleared after every permission result.
     */
    private boolean mLocationRequestedFromLocationSearch;
    private TopAreaLayoutChangeHandler mOnTopAreaLayoutChangeHandler;
    private TopAreaAnimationHandler mTopAreaAnimationHandler;
    /**
     * Adds the status bar height to the combined top-area height, so the map's base padding clears
     * the status bar as well as the toolbar, search bar and tabs.
     */
    private TopAreaLayoutChangeHandler.OnTopAreaHeightChangeListener mOnTopAreaHeightChangeListener
            = new TopAreaLayoutChangeHandler.OnTopAreaHeightChangeListener() {
        @Override
        public void onHeightChange(int height) {
            setMapPadding(height + ScreenUtils.getStatusBarHeight(getActivity()));
        }
    };

    /**
     * Extra keys shared with the filter screen: the current filters go out under these keys and
     * the chosen ones come back under the same keys.
     */
    public static final String EXTRA_FILTER_SELECTED_COUNTRY = "filter_selected_country";
    public static final String EXTRA_FILTER_SELECTED_CONCEPTS = "filter_selected_concepts";
    public static final String EXTRA_COUNTRY_LIST = "filter_countries";
    public static final String EXTRA_CONCEPT_LIST = "filter_concepts";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model receives this fragment as its StoreLocatorView, which is how loading,
        // results and errors are pushed back here.
        mViewModel = new StoreLocatorViewModel(getContext(), this);
        LocationUtil.isGooglePlayServicesAvailable(getActivity());
        // Runs before any view exists, so mLocationPermissionGranted is already decided when
        // onCreateView chooses whether to search nearby.
        checkLocationPermission();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mStoreLocatorBinding = DataBindingUtil.inflate(inflater, R.layout.store_locator, container, false);
        mStoreLocatorBinding.setViewModel(mViewModel);
        // The spinner found here is what startLoading and stopLoading show and hide.
        setupLoadingSpinner(mStoreLocatorBinding.getRoot(), R.id.store_locator_fragment_loading_spinner);

        mStoreLocatorBinding.storeDetailsOverlay.setMapOverlayListener(this);

        // The pager must be set up first, since the map padding listener, updateStoresList and the
        // other callbacks all reach the pages through mPagerAdapter.
        initViewPager();
        initSearchView();
        setupTopArea();
        mViewModel.loadAllStores();
        mViewModel.initFilters();
        // Without permission, no nearby search starts here; it waits for
        // onLocationPermissionGranted or the position button.
        if(mLocationPermissionGranted){
            findNearbyStores();
        }

        return mStoreLocatorBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the height listeners attached in setupTopArea, so they don't keep firing
        // against a destroyed binding.
        mOnTopAreaLayoutChangeHandler.removeLayoutListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        final boolean hasLocationPermission = PermissionsUtil.hasLocationPermission(getContext());
        // Acts only on a change from denied to granted, such as a grant made in system settings
        // while paused. A revoked permission leaves the cached flag untouched.
        if (hasLocationPermission != mLocationPermissionGranted && hasLocationPermission) {
            onLocationPermissionGranted();
        }
    }

    @Override
    public void onDetach() {
        // expandMap hides the status bar and the activity's toolbar, so they are restored here
        // before the fragment leaves the activity.
        if(isMapExpanded()){
            ScreenUtils.showStatusBar(getActivity());
            mTopAreaAnimationHandler.showTopArea(null);
        }
        super.onDetach();
    }

    @Override
    public void startLoading() {
        showLoadingSpinner();
    }

    @Override
    public void stopLoading() {
        hideLoadingSpinner();
    }

    @Override
    public void updateSearchSuggestions(final List<SearchSuggestion> searchSuggestions) {
        mStoreLocatorBinding.searchView.setSearchSuggestions(searchSuggestions);
    }

    @Override
    public void updateStoresList(List<Store> storeList) {
        StoreLocatorListFragment listFragment = mPagerAdapter.getListFragment();
        // The location-service prompt is hidden only when there are stores to show; an empty list
        // leaves it as it was.
        if (!CollectionUtil.isEmpty(storeList)) {
            listFragment.hideLocationServiceView();
        }
        listFragment.updateStoresList(storeList);
        // Scrolling to the top makes each new result set start from its first store.
        listFragment.scrollToTop();
    }

    @Override
    public void clearStoresList() {
        mPagerAdapter.getListFragment().clearStoresList();
    }

    @Override
    public void updateMap(List<Store> storesSearchResult, boolean searchedForStores) {
        mPagerAdapter.getMapFragment().updateStores(storesSearchResult, searchedForStores);
        // The "no stores" dialog appears only when the map page is selected, a store search
        // actually ran, and it returned nothing. On the list page an empty result just shows an
        // empty list.
        if (mPagerAdapter.getSelectedItem() instanceof StoreLocatorMapFragment && CollectionUtil.isEmpty(storesSearchResult) && searchedForStores) {
            ErrorDialog.showErrorDialogPopup(getActivity(), Texts.get(getActivity(), "find.in.store.error.sorry"), Texts.get(getActivity(), "store.locator.error.no.stores"), null);
        }
    }

    public void setMapPadding(int padding) {
        mPagerAdapter.getMapFragment().setBaseMapPadding(padding);
    }

    @Override
    public void requestLocationPermission() {
        PermissionsUtil.askForLocationPermissionFromFragment(this);
    }

    @Override
    public LatLng getCameraPosition() {
        return mPagerAdapter.getMapFragment().getCameraPosition();
    }

    @Override
    public void showErrorMessage() {
        // The server-down screen's result always closes this screen (see REQUEST_ID_SERVER_DOWN in
        // onActivityResult).
        final Intent intent = new Intent(mActivity, StoreLocatorServerDownScreen.class);
        startActivityForResult(intent, REQUEST_ID_SERVER_DOWN);
    }

    @Override
    public void onSuggestionClick(SearchSuggestion suggestion) {
        // Submits through the search view instead of calling the view model, so a picked
        // suggestion follows the same path as a typed query.
        mStoreLocatorBinding.searchView.submitSearchQuery(suggestion.getSearchQuery());
    }

    @Override
    public void onQueryTextChange(String searchqueryText) {
        mViewModel.loadSearchSuggestions(searchqueryText);
    }

    @Override
    public void onQuerySubmit(SearchQuery searchQuery) {
        mViewModel.searchForStores(searchQuery);
        // A text search is not based on the device position, so the position indicator is switched
        // off. findNearbyStores switches it back on.
        mStoreLocatorBinding.storeDetailsOverlay.setPositionDeactivated();
        hideKeyBoard();
    }

    @Override
    public void onSearchViewTouched() {
        mStoreLocatorBinding.storeDetailsOverlay.closeOverlay();
        // Touching the search box closes the store overlay and reloads suggestions for whatever
        // text is already there.
        mViewModel.loadSearchSuggestions(mStoreLocatorBinding.searchView.getText());
    }

    /**
     * There are three outcomes: permission held sets the flag true; permission missing but still
     * worth asking shows the prompt; otherwise the flag is set false.
     */
    private void checkLocationPermission() {
        if (!hasLocationPermission()) {
            if (mViewModel.shouldAskForLocationPermission()) {
                // The flag stays at its default false until onRequestPermissionsResult reports the
                // outcome.
                requestLocationPermission();
            } else {
                mLocationPermissionGranted = false;
            }
        } else {
            mLocationPermissionGranted = true;
        }
    }

    private boolean hasLocationPermission() {
        return PermissionsUtil.hasLocationPermission(getContext());
    }

    private void initViewPager() {
        mPagerAdapter = new StoreLocatorPagerAdapter(getContext(), getChildFragmentManager());
        mStoreLocatorBinding.viewPager.setAdapter(mPagerAdapter);
        mStoreLocatorBinding.tabLayout.setupWithViewPager(mStoreLocatorBinding.viewPager);

        mStoreLocatorBinding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mPagerAdapter.setCurrentPosition(position);
                // Position 1 is the map page; switching to any other page closes the store details
                // overlay that belongs to the map.
                if (position != 1) {
                    mStoreLocatorBinding.storeDetailsOverlay.closeOverlay();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The tab listener is added separately from the page listener, so tab taps also hide the
        // keyboard and turn off area search.
        mStoreLocatorBinding.tabLayout.addOnTabSelectedListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ID_FILTER:
                if (resultCode == Activity.RESULT_OK) {
                    // Country and concepts are applied independently, and each only when the
                    // filter screen returned a value for it.
                    if(data.getParcelableExtra(EXTRA_FILTER_SELECTED_COUNTRY) != null) {
                        StoreLocatorFilter selectedStoreLocatorFilter = data.getParcelableExtra(EXTRA_FILTER_SELECTED_COUNTRY);
                        // Compares ids with the current country filter. For example, re-picking
                        // the same country gives false, and no fresh nearby search runs.
                        boolean countriesFilterChanged = !mViewModel.getCountryFilter().getId().equals(selectedStoreLocatorFilter.getId());
                        mViewModel.applyCountryFilter(selectedStoreLocatorFilter);
                        if (hasLocationPermission() && countriesFilterChanged) {
                            findNearbyStores();
                        }
                    }
                    if(data.getSerializableExtra(EXTRA_FILTER_SELECTED_CONCEPTS) != null) {
                        // The concept selection comes back as a serialized map and is handed to
                        // the view model unchanged.
                        mViewModel.updateConceptFilters((HashMap) data.getSerializableExtra(EXTRA_FILTER_SELECTED_CONCEPTS));
                    }
                }
                break;
            case REQUEST_ID_SERVER_DOWN:
                // Any result from the server-down screen, including cancel, finishes this screen.
                finish();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], @NonNull int[] grantResults) {
        if (requestCode == PermissionsUtil.REQUEST_CODE_LOCATION) {
            // An empty grantResults array, as when the request is interrupted, is treated the same
            // as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onLocationPermissionGranted();
            } else {
                mViewModel.incrementLocationDeniedCount();
                // A denial shows the list page's location-service view in place of nearby results.
                mPagerAdapter.getListFragment().showLocationServiceView();
            }
        }
        // Cleared for every request code, so a later grant made outside the position button does
        // not force a nearby search.
        mLocationRequestedFromLocationSearch = false;
    }

    public void onLocationPermissionGranted() {
        // Searches nearby only if the user asked through the position button or there are no
        // results yet, so a late grant does not replace an existing search.
        if (mLocationRequestedFromLocationSearch || CollectionUtil.isEmpty(mViewModel.getStoresSearchResult())) {
            findNearbyStores();
        }
        // The map's my-location layer is enabled only after permission is confirmed.
        mPagerAdapter.getMapFragment().enableMyLocation();
        mLocationPermissionGranted = true;
        mPagerAdapter.getListFragment().hideLocationServiceView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.store_locator_filter_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.store_locator_filter:
                openFilterSelector();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openFilterSelector() {
        final Intent intent = new Intent(mActivity, StoreLocatorFilterActivity.class);
        // The current filters are passed so the filter screen opens on the present selection.
        intent.putExtra(EXTRA_FILTER_SELECTED_COUNTRY, mViewModel.getCountryFilter());
        intent.putExtra(EXTRA_FILTER_SELECTED_CONCEPTS, mViewModel.getConceptFilters());
        startActivityForResult(intent, REQUEST_ID_FILTER);
    }

    @Override
    public void onStoreSelectedOnMap(Store store, boolean openOverlayOnly) {
        // Selecting a store on the map ends any pending search-this-area offer.
        mViewModel.disableAreaSearch();
        if (store != null) {
            mPagerAdapter.getListFragment().setSelectedStore(store);
            mStoreLocatorBinding.storeDetailsOverlay.setStore(store);
        } else {
            mStoreLocatorBinding.storeDetailsOverlay.closeOverlay();
        }
        // With openOverlayOnly false, the map expands, and the overlay opens only after the hide
        // animation and only for a real store. With true, the overlay opens at once without
        // expanding.
        if (!openOverlayOnly) {
            expandMap(store != null);
        } else {
            if (store != null) {
                mStoreLocatorBinding.storeDetailsOverlay.openOverlay();
            }
        }

    }

    @Override
    public void onStoreSelectedInList(Store selectedStore) {
        // The map selection is made with its second argument true; onStoreSelectedOnMap handles
        // map-side selections.
        mPagerAdapter.getMapFragment().setStoreSelected(selectedStore, true);
    }

    @Override
    public void onStoreListItemClicked() {
        hideKeyBoard();
    }

    @Override
    public void openStoreInformationPage(Store selectedStore) {
        Bundle args = new Bundle();
        args.putParcelable("arg_store_model", selectedStore);
        // The store travels to the details page as a parcelable under the key the router's target
        // reads.
        Router.gotoLink(this.getActivity().getString(R.string.router_link_store_details), args, this.getActivity());
    }

    @Override
    public void onPositionButtonClick() {
        hideKeyBoard();
        // Without permission, the flag is set first so the eventual grant runs a nearby search
        // even though results may already be shown.
        if(mLocationPermissionGranted) {
            findNearbyStores();
        } else {
            mLocationRequestedFromLocationSearch = true;
            PermissionsUtil.askForLocationPermissionFromFragment(this);
        }
    }

    private void findNearbyStores() {
        // The location lookup is asynchronous; the search and the position indicator only update
        // once a location arrives.
        LocationUtil.getDeviceLocation(getActivity(), new LocationUtil.GetCurrentLocationListener() {
            @Override
            public void onCurrentLocationLoaded(LatLng latLng) {
                mViewModel.searchForStores(latLng);
                mStoreLocatorBinding.storeDetailsOverlay.setPositionActivated();
            }

            @Override
            public void onGetLocationFailed() {
                // A failed lookup shows the same location-service view as a denied permission.
                mPagerAdapter.getListFragment().showLocationServiceView();
            }
        });
    }

    @Override
    public void openDirections(Store selectedStore) {
        StoreLocatorUtil.openGoogleMapsDirections(selectedStore.getLatitude().toString(),
                selectedStore.getLongitude().toString(), getActivity());
    }

    @Override
    public void onOverlayBottomButtonClick(Store selectedStore) {
        openStoreInformationPage(selectedStore);
    }

    @Override
    public void onExpandButtonClicked(boolean overlayExpanded) {
        // The button toggles: an already expanded map collapses, otherwise the map expands without
        // opening the overlay.
        if (overlayExpanded) {
            collapseMap();
        } else {
            expandMap(false);
        }
    }

    @Override
    public void onAreaSearchTriggered(LatLng cameraCenter) {
        // Area search uses the camera centre supplied by the map. onMapPanned enables the option,
        // and selecting a store or a tab disables it.
        mViewModel.searchForStores(cameraCenter);
    }

    @Override
    public void onMapPanned() {
        mViewModel.enableAreaSearch();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        hideKeyBoard();
        mViewModel.disableAreaSearch();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        hideKeyBoard();
    }

    @Override
    public void onOverlayClosed(int overlayHeight) {
        // Extra map padding tracks the overlay: zero when closed, the overlay's height when open,
        // so map content is not hidden under it.
        mPagerAdapter.getMapFragment().setAdditionalPaddingForMap(0);
    }

    @Override
    public void onOverlayOpened(final int overlayHeight) {
        mPagerAdapter.getMapFragment().setAdditionalPaddingForMap(overlayHeight);
    }

    /**
     * Marks the map expanded, hides the status bar and animates the top area away.
     * openOverlayAfterAnimation defers opening the overlay until the animation ends.
     */
    private void expandMap(final boolean openOverlayAfterAnimation) {
        mPagerAdapter.getMapFragment().setMapExpanded(true);
        ScreenUtils.hideStatusBar(getActivity());
        mTopAreaAnimationHandler.hideTopArea(new TopAreaAnimationHandler.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                if(openOverlayAfterAnimation) {
                    mStoreLocatorBinding.storeDetailsOverlay.openOverlay();
                }
            }
        });
        hideKeyBoard();
    }

    private void collapseMap() {
        mPagerAdapter.getMapFragment().setMapExpanded(false);
        ScreenUtils.showStatusBar(getActivity());
        mTopAreaAnimationHandler.showTopArea(new TopAreaAnimationHandler.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                // Once shown again, the search bar area goes back to wrapping its content.
                // isMapExpanded treats a zero height of this area as the expanded state.
                mStoreLocatorBinding.storelocatorSearchbarArea.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        });
    }

    @Override
    protected boolean handleBack() {
        // On the map page, back first closes an open overlay, then collapses an expanded map, and
        // only otherwise falls through to the default handling.
        if (mStoreLocatorBinding.viewPager.getCurrentItem() == 1) {
            if (mStoreLocatorBinding.storeDetailsOverlay.closeOverlay()) {
                return true;
            } else if (isMapExpanded()) {
                collapseMap();
                return true;
            }
        }
        return super.handleBack();
    }

    private void initSearchView() {
        mStoreLocatorBinding.searchView.setOnQueryTextListener(this);
        mStoreLocatorBinding.searchView.setOnSuggestionListener(this);
        mStoreLocatorBinding.searchView.setOnSearchViewTouchedListener(this);
    }

    private void setupTopArea() {
        // The activity's toolbar, the search bar area and the tabs form the top area; both
        // handlers work on this same array.
        final View[] topAreaViews = {(Toolbar) getActivity().findViewById(R.id.toolbar), mStoreLocatorBinding.storelocatorSearchbarArea, mStoreLocatorBinding.tabLayout};
        mOnTopAreaLayoutChangeHandler = new TopAreaLayoutChangeHandler(topAreaViews);
        mOnTopAreaLayoutChangeHandler.listenForHeightChange(mOnTopAreaHeightChangeListener);
        mTopAreaAnimationHandler = new TopAreaAnimationHandler(topAreaViews);
    }

    private void hideKeyBoard() {
        mStoreLocatorBinding.searchView.removeFocusFromEditText();
        KeyboardUtil.hideKeyBoard(getActivity());
    }

    private boolean isMapExpanded() {
        // Expansion is read from the search bar area's current height and not kept as a separate
        // flag.
        return mStoreLocatorBinding.storelocatorSearchbarArea.getHeight() == 0;
    }

}
