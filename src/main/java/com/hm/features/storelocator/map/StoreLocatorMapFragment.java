/*
 * Shows a list of stores as pins on a Google map, keeps one pin highlighted as the selected store,
 * and reports pin taps, user pans, area searches and expand-button clicks to a listener taken from
 * the host activity or parent fragment. The map arrives asynchronously: onMapReady styles it and
 * builds the pin icons, and work that needs a fully loaded map is put off through the map-loaded
 * callback or held as a pending store in mRecentlySelectedStore. mMarkerStoreHashMap links each
 * marker to its store and is rebuilt on every store update. Bottom map padding is a base part plus
 * an additional part, and changes to the additional part are animated. Each fragment lifecycle
 * call is forwarded to the MapView.
 */
package com.hm.features.storelocator.map;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.hm.R;
import com.hm.databinding.StoreLocatorMapFragmentBinding;
import com.hm.features.findinstore.FindInStoreActivity;
import com.hm.features.storelocator.api.model.Store;
import com.hm.utils.DebugUtils;
import com.hm.utils.ImageUtil;
import com.hm.utils.ScreenUtils;
import com.hm.utils.ViewUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreLocatorMapFragment extends Fragment implements GoogleMap.OnMarkerClickListener, OnMapReadyCallback {

    /**
     * Argument key for a store to select once the map is ready; when it is present, onMapReady
     * selects that store instead of registering the pan listener.
     */
    private static final String EXTRA_STORE_TO_BE_ON_MAP = "storeToBeOnMap";
    private static final int DEFAULT_ZOOM = 15;
    /**
     * Pixel padding around the store bounds: the search value is used when storesFound is true,
     * the country value when it is false.
     */
    private int mCameraPixelPaddingSearch;
    private int mCameraPixelPaddingCountry;
    /**
     * Base bottom padding starts at one third of the screen height and can be replaced by
     * setBaseMapPadding; the additional part comes from setAdditionalPaddingForMap; the current
     * value is the last target handed to the map.
     */
    private int mBaseMapPadding;
    private int mAdditionalMapPadding;
    private int mCurrentMapPadding;
    private ValueAnimator mMapPaddingHeightAnimator;
    private StoreLocatorMapListener mStoreLocatorMapListener;
    private StoreLocatorMapFragmentBinding mMapContainerFragmentBinding;
    private GoogleMap mMap;
    private Marker mSelectedMarker;
    private BitmapDescriptor mSelectedMapPin;
    private BitmapDescriptor mUnselectedMapPin;
    /**
     * Each marker on the map, mapped to its store; setStores clears and refills it, and
     * setStoreSelected adds to it when a store has no marker yet.
     */
    private HashMap<Marker, Store> mMarkerStoreHashMap = new HashMap<>();
    private boolean mIsExpanded;
    /**
     * Store waiting to be selected because the map had not loaded; whichever map-loaded callback
     * or updateStores call applies it sets this back to null.
     */
    private Store mRecentlySelectedStore;
    /**
     * Set once the map-loaded callback runs; setStoreSelected queues instead of acting while it is
     * false, and updateStores defers its camera work.
     */
    private boolean mMapIsLoaded = false;
    //== == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == =
    //  Fragment Initialization
    //== == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == =

    public static StoreLocatorMapFragment newInstance(final Store selectedStore) {
        // selectedStore may be null, which onMapReady treats the same as having no argument.
        final StoreLocatorMapFragment storeLocatorMapFragment = new StoreLocatorMapFragment();
        final Bundle arg = new Bundle();
        arg.putParcelable(EXTRA_STORE_TO_BE_ON_MAP, selectedStore);
        storeLocatorMapFragment.setArguments(arg);
        return storeLocatorMapFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws a RuntimeException when neither the activity nor the parent fragment implements
        // StoreLocatorMapListener, so the fragment cannot get past onCreate without one.
        initStoreLocatorMapListener();
        if (mMapContainerFragmentBinding != null && mMapContainerFragmentBinding.storeLocatorMapView != null) {
            mMapContainerFragmentBinding.storeLocatorMapView.onCreate(savedInstanceState);
        }

        // A failed initialization is only logged; setup carries on.
        if (MapsInitializer.initialize(getActivity().getApplicationContext()) != ConnectionResult.SUCCESS) {
            DebugUtils.log("Google Play services not available.");
        }

        // Converts 50dp to pixels using the display density, e.g. 50 × 3.0 = 150 px on a density-3
        // screen; intValue truncates any fraction.
        mCameraPixelPaddingSearch = Float.valueOf(TypedValue
            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()))
            .intValue();
        mCameraPixelPaddingCountry = Float.valueOf(TypedValue
            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics()))
            .intValue();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mMapContainerFragmentBinding = DataBindingUtil
            .inflate(inflater, R.layout.store_locator_map_fragment, container, false);
        mMapContainerFragmentBinding.setMapFragment(this);
        // The map height follows the activity root view height, or the screen height if there is
        // no root view; mOnRootLayoutChangeListener keeps it in step afterwards.
        final View rootView = ViewUtils.getRootViewForActivity(getActivity());
        if (rootView != null) {
            rootView.addOnLayoutChangeListener(mOnRootLayoutChangeListener);
        }
        mMapContainerFragmentBinding.storeLocatorMapView.getLayoutParams().height =
            rootView != null ? rootView.getHeight() : ScreenUtils.getScreenHeight(getContext());
        // For example, a 1920 px tall screen gives 640 px of bottom padding.
        mBaseMapPadding = ScreenUtils.getScreenHeight(getActivity()) / 3;
        mMapContainerFragmentBinding.storeLocatorMapView.onCreate(savedInstanceState);
        // mMap stays null until onMapReady runs, which is why the public methods check it.
        mMapContainerFragmentBinding.storeLocatorMapView.getMapAsync(this);
        return mMapContainerFragmentBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration from onCreateView so the root view stops resizing a map view
        // that has been torn down.
        final View rootView = ViewUtils.getRootViewForActivity(getActivity());
        if (rootView != null) {
            rootView.removeOnLayoutChangeListener(mOnRootLayoutChangeListener);
        }
    }

    //== == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == =
    //  Map Initialization
    //== == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == =

    @Override
    public void onMapReady(final GoogleMap map) {
        mMap = map;
        mMap.setOnMarkerClickListener(this);
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.store_locator_map_style));
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setCompassEnabled(false);
        // Bottom padding shrinks the map's usable area, moving the camera centre up to leave room
        // for content laid over the bottom of the map.
        mMap.setPadding(0, 0, 0, mBaseMapPadding);

        // The my-location layer is turned on only if the permission is already granted;
        // enableMyLocation repeats this check later.
        if (getContext() != null && android.support.v4.content.ContextCompat
            .checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }
        final Drawable unselectedMarker = getResources().getDrawable(R.drawable.store_locator_map_pin_unselected);
        final Drawable selectedMarker = getResources().getDrawable(R.drawable.store_locator_map_pin_selected);

        // Both pin icons are built once and reused for every marker; setStores and
        // setStoreSelected rely on them existing.
        mUnselectedMapPin = ImageUtil.getBitmapDescriptorFromDrawable(unselectedMarker);
        mSelectedMapPin = ImageUtil.getBitmapDescriptorFromDrawable(selectedMarker);
        mMapContainerFragmentBinding.storeLocatorMapView.onResume();

        // With a store argument, that store is selected and centred (queued if the map has not
        // loaded yet) and no pan listener is set; without one, user gestures report onMapPanned.
        if (getArguments() != null && getArguments().getParcelable(EXTRA_STORE_TO_BE_ON_MAP) != null) {
            final Store selectedStore = getArguments().getParcelable(EXTRA_STORE_TO_BE_ON_MAP);
            setStoreSelected(selectedStore, true);
        } else {
            mMap.setOnCameraMoveStartedListener(reason -> {
                // reason 1: camera moved by a user gesture
                if (reason == 1 && mStoreLocatorMapListener != null) {
                    mStoreLocatorMapListener.onMapPanned();
                }
            });
        }
        // Marks the map as loaded and applies any store that setStoreSelected queued before
        // loading finished; updateStores may replace this callback with its own.
        mMap.setOnMapLoadedCallback(() -> {
            mMapIsLoaded = true;
            if (mRecentlySelectedStore != null) {
                setStoreSelected(mRecentlySelectedStore, true);
                mRecentlySelectedStore = null;
            }
        });
    }

    /**
     * Resets the previous pin to the unselected icon and z-index 0, then raises the tapped pin so
     * it draws above the others. Returning false lets the map's default marker-click behaviour
     * still run.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        if (mSelectedMarker != null) {
            mSelectedMarker.setIcon(mUnselectedMapPin);
            mSelectedMarker.setZIndex(0f);
        }
        marker.setIcon(mSelectedMapPin);
        marker.setZIndex(1f);
        mSelectedMarker = marker;
        // A marker missing from mMarkerStoreHashMap only logs and notifies nobody.
        if (mStoreLocatorMapListener != null && mMarkerStoreHashMap.containsKey(marker)) {
            mStoreLocatorMapListener.onStoreSelectedOnMap(mMarkerStoreHashMap.get(marker), mIsExpanded);
        } else {
            DebugUtils.log("No listener attached");
        }
        return false;
    }

    //== == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == =
    //  Map Update Methods
    //== == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == =

    public void updateStores(final List<Store> stores, final boolean storesFound) {
        // Works in three stages: with no map yet, it requests one, runs onMapReady if still needed
        // and calls itself again; with a map that has not loaded, it calls itself again from the
        // loaded callback; otherwise it draws the markers and moves the camera. Each retry
        // re-enters with the same arguments.
        if (mMap == null) {
            // Needs mMapContainerFragmentBinding, so onCreateView must already have run.
            mMapContainerFragmentBinding.storeLocatorMapView.getMapAsync(map -> {
                // Skips setup when the getMapAsync request from onCreateView has already delivered
                // the map.
                if (mMap == null) {
                    onMapReady(map);
                }
                updateStores(stores, storesFound);
            });
        } else if (!mMapIsLoaded) {
            // This registration takes the place of the one from onMapReady, so any queued store
            // left after the recursive call is applied here instead.
            mMap.setOnMapLoadedCallback(() -> {
                mMapIsLoaded = true;
                updateStores(stores, storesFound);
                if (mRecentlySelectedStore != null) {
                    setStoreSelected(mRecentlySelectedStore, true);
                    mRecentlySelectedStore = null;
                }
            });
        } else {
            // A null result means the list was empty or no store had coordinates; in that case it
            // only logs.
            final LatLngBounds bounds = setStores(stores);
            if (bounds != null) {
                // Found stores get an animated fit with the 50dp padding; otherwise the camera
                // jumps to fit with the 100dp padding.
                if (storesFound) {
                    // Auto-selection happens only when the listener is a FindInStoreActivity: a
                    // queued store takes priority, otherwise the first store in the list is used.
                    if (mStoreLocatorMapListener != null && mStoreLocatorMapListener instanceof FindInStoreActivity) {
                        if (mRecentlySelectedStore != null) {
                            // moveCamera is false because the bounds animation below positions the
                            // camera.
                            setStoreSelected(mRecentlySelectedStore, false);
                            mRecentlySelectedStore = null;
                        } else {
                            setStoreSelected(stores.get(0), false);
                        }
                    }
                    mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, mCameraPixelPaddingSearch));
                } else {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, mCameraPixelPaddingCountry));
                }
            } else {
                DebugUtils.log("No stores returned to map");
            }
        }
    }

    private LatLngBounds setStores(final List<Store> storesList) {
        // The old selection is dropped because its marker is removed below.
        mSelectedMarker = null;
        // Clear previous results
        if (!mMarkerStoreHashMap.isEmpty()) {
            for (final Marker marker : mMarkerStoreHashMap.keySet()) {
                marker.remove();
            }
            mMarkerStoreHashMap.clear();
        }
        if (storesList.isEmpty()) {
            return null;
        }

        final BitmapDescriptor unselectedMarker = mUnselectedMapPin;
        LatLng latLng;
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (final Store store : storesList) {
            // Stores without both coordinates get no marker and do not widen the bounds.
            if (store.getLatitude() != null && store.getLongitude() != null) {
                latLng = new LatLng(store.getLatitude(), store.getLongitude());
                builder.include(latLng);
                final MarkerOptions markerOptions = new MarkerOptions().position(latLng)
                    .icon(unselectedMarker);
                mMarkerStoreHashMap.put(mMap.addMarker(markerOptions), store);
            }
        }
        // A non-empty list in which every store lacked coordinates also returns null, because
        // building a LatLngBounds.Builder with no points throws IllegalStateException.
        if (mMarkerStoreHashMap.isEmpty()) {
            return null;
        }
        return builder.build();
    }

    /**
     * The stored flag is reported by onMarkerClick and onExpandMapButtonClick, and the button's
     * drawable state is switched to match.
     */
    public void setMapExpanded(final boolean isExpanded) {
        mIsExpanded = isExpanded;
        // positive attribute id for the expanded state, negative for collapsed
        final int[] imageState =
            new int[] { (mIsExpanded ? 1 : -1) * 2130969044 };
        mMapContainerFragmentBinding.expandMapButton.setImageState(imageState, true);
    }

    /**
     * Applied at once without animation, and always base plus additional whatever mIsExpanded is;
     * before the map exists only the field changes.
     */
    public void setBaseMapPadding(final int paddingBottom) {
        mBaseMapPadding = paddingBottom;
        if (mMap != null) {
            mCurrentMapPadding = mBaseMapPadding + mAdditionalMapPadding;
            mMap.setPadding(0, 0, 0, mCurrentMapPadding);
        }
    }

    /**
     * Expanded maps use only the additional padding, collapsed maps use base plus additional.
     * Example: collapsed, current 640, base 640, new additional 200 animates 640 → 840.
     */
    public void setAdditionalPaddingForMap(final int paddingBottom) {
        mAdditionalMapPadding = paddingBottom;
        if (mMap != null) {
            if (mIsExpanded) {
                startAnimatingMapPaddingHeight(mCurrentMapPadding, mAdditionalMapPadding);
                // The target is recorded immediately, so a later call animates from the target
                // even if this animation is still running.
                mCurrentMapPadding = mAdditionalMapPadding;
            } else {
                startAnimatingMapPaddingHeight(mCurrentMapPadding, mBaseMapPadding + mAdditionalMapPadding);
                mCurrentMapPadding = mBaseMapPadding + mAdditionalMapPadding;
            }
        }
    }

    public void enableMyLocation() {
        if (getContext() != null && mMap != null && android.support.v4.content.ContextCompat
            .checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Before the map loads, the store is queued and replaces any store queued earlier.
     * containsValue compares with equals but the loop matches by reference, so only the same Store
     * instance finds its marker; an equal copy only logs.
     */
    public void setStoreSelected(final Store store, final boolean moveCamera) {
        if (!mMapIsLoaded) {
            // became visible before we have the map to set the store location
            // save it so we can use it when the map is loaded
            mRecentlySelectedStore = store;
            return;
        }

        if (mMarkerStoreHashMap.containsValue(store)) {
            Marker marker = null;
            for (final Map.Entry<Marker, Store> entry : mMarkerStoreHashMap.entrySet()) {
                if (entry.getValue() == store) {
                    marker = entry.getKey();
                    break;
                }
            }

            if (marker != null) {
                if (mSelectedMarker != null) {
                    mSelectedMarker.setIcon(mUnselectedMapPin);
                    mSelectedMarker.setZIndex(0f);
                }
                marker.setIcon(mSelectedMapPin);
                marker.setZIndex(1f);
                mSelectedMarker = marker;
                if (moveCamera) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                }
            } else {
                DebugUtils.log("Store not found on map");
            }
        } else {
            // A store with no marker gets a new pin drawn selected and the camera jumps to it at
            // zoom 15, whatever moveCamera says; a store without coordinates is ignored.
            DebugUtils.log("Store not found on map, adding it!");

            if (store.getLatitude() != null && store.getLongitude() != null) {
                final LatLng latLng = new LatLng(store.getLatitude(), store.getLongitude());

                final MarkerOptions markerOptions = new MarkerOptions().position(latLng)
                    .icon(mSelectedMapPin);
                mSelectedMarker = mMap.addMarker(markerOptions);
                mSelectedMarker.setZIndex(1f);
                mMarkerStoreHashMap.put(mSelectedMarker, store);

                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM));
            }
        }
    }

    //== == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == =
    //  Various callbacks
    //== == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == =

    // When search button pressed, pass the LatLng of the center of the map to the listener
    public void onAreaSearch() {
        if (mStoreLocatorMapListener != null && mMap != null) {
            // mMap is null until onMapReady has run, so no search is triggered before then.
            final LatLng center = mMap.getCameraPosition().target;
            mStoreLocatorMapListener.onAreaSearchTriggered(center);
        }
    }

    /**
     * mMap is dereferenced without a check, so this is only valid after onMapReady.
     */
    public LatLng getCameraPosition() {
        return mMap.getCameraPosition().target;
    }

    public void onExpandMapButtonClick() {
        if (mStoreLocatorMapListener != null) {
            // Reports the state before any change; mIsExpanded only changes through
            // setMapExpanded.
            mStoreLocatorMapListener.onExpandButtonClicked(mIsExpanded);
        }
    }

    /**
     * Cancels a running animation so two animators do not both write the padding; the new one
     * starts from the given value.
     */
    private void startAnimatingMapPaddingHeight(final int from, final int to) {
        if (mMapPaddingHeightAnimator != null && mMapPaddingHeightAnimator.isRunning()) {
            mMapPaddingHeightAnimator.cancel();
        }
        mMapPaddingHeightAnimator = ValueAnimator.ofInt(from, to);
        mMapPaddingHeightAnimator.addUpdateListener(valueAnimator -> {
            final int value = (int) valueAnimator.getAnimatedValue();
            if (mMap != null) {
                mMap.setPadding(0, 0, 0, value);
            } else {
                // If the map is gone the animator stops itself instead of writing padding.
                mMapPaddingHeightAnimator.cancel();
            }
        });
        mMapPaddingHeightAnimator.start();
    }

    //== == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == =
    //  Listener for root layout change to change map height
    //== == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == =

    private View.OnLayoutChangeListener mOnRootLayoutChangeListener =
        (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // Runs on every root layout pass, but only resizes and requests layout when the height
            // has actually changed, so it does not trigger layout again and again.
            final View rootView = ViewUtils.getRootViewForActivity(getActivity());
            if (rootView != null) {
                final int height = rootView.getHeight();
                if (mMapContainerFragmentBinding.storeLocatorMapView.getLayoutParams().height != height) {
                    mMapContainerFragmentBinding.storeLocatorMapView.getLayoutParams().height = height;
                    mMapContainerFragmentBinding.storeLocatorMapView.requestLayout();
                }
            }
        };

    //== == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == =
    //  Fragment Lifecycle
    //== == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == =

    @Override
    public void onStart() {
        super.onStart();
        // MapView needs each lifecycle call forwarded; the null checks cover calls made before
        // onCreateView creates the binding.
        if (mMapContainerFragmentBinding != null && mMapContainerFragmentBinding.storeLocatorMapView != null) {
            mMapContainerFragmentBinding.storeLocatorMapView.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapContainerFragmentBinding != null && mMapContainerFragmentBinding.storeLocatorMapView != null) {
            mMapContainerFragmentBinding.storeLocatorMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapContainerFragmentBinding != null && mMapContainerFragmentBinding.storeLocatorMapView != null) {
            mMapContainerFragmentBinding.storeLocatorMapView.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mMapContainerFragmentBinding != null && mMapContainerFragmentBinding.storeLocatorMapView != null) {
            mMapContainerFragmentBinding.storeLocatorMapView.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapContainerFragmentBinding != null && mMapContainerFragmentBinding.storeLocatorMapView != null) {
            mMapContainerFragmentBinding.storeLocatorMapView.onDestroy();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapContainerFragmentBinding != null && mMapContainerFragmentBinding.storeLocatorMapView != null) {
            mMapContainerFragmentBinding.storeLocatorMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapContainerFragmentBinding != null && mMapContainerFragmentBinding.storeLocatorMapView != null) {
            mMapContainerFragmentBinding.storeLocatorMapView.onLowMemory();
        }
    }

    //== == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == =
    //  StoreLocatorMapFragment -> StoreLocatorMapListener callback controller
    //== == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == =

    private void initStoreLocatorMapListener() {
        // The listener is resolved once, here, and kept for the fragment's lifetime.
        mStoreLocatorMapListener = getStoreLocatorMapListener();
        if (mStoreLocatorMapListener == null) {
            throw new RuntimeException(
                "Parent Activity/Fragment must implement " + StoreLocatorMapListener.class.getName());
        }
    }

    private StoreLocatorMapListener getStoreLocatorMapListener() {
        final FragmentActivity activity = getActivity();
        final Fragment parentFragment = getParentFragment();
        // The activity is checked first, so it wins when both the activity and the parent fragment
        // implement the interface.
        if (activity instanceof StoreLocatorMapListener) {
            return (StoreLocatorMapListener) activity;
        } else if (parentFragment instanceof StoreLocatorMapListener) {
            return (StoreLocatorMapListener) parentFragment;
        }
        return null;
    }
}
