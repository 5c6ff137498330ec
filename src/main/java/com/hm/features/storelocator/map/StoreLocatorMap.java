/*
 * A map fragment that creates a StoreMarker entry for each parsed store and uses the first store
 * that passes the active filters to set the initial view. Parser callbacks can arrive off the UI
 * thread, so map calls are posted through runOnUiThread, and the marker list is guarded by
 * synchronizing on mStoreMarkers. mMap is set only through setMap, and onStoreParsed ignores
 * stores until it is. Each map marker gets its filter result when it is created and again in
 * applyFilters. clearMap resets the first-store flag so the next search handles its first store
 * again.
 */
package com.hm.features.storelocator.map;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.c;
import com.google.android.gms.maps.d;
import com.google.android.gms.maps.e;
import com.google.android.gms.maps.f;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.hm.R;
import com.hm.features.storelocator.Store;
import com.hm.features.storelocator.StoreLocatorParser;
import com.hm.features.storelocator.StoreLocatorUtils;
import com.hm.navigation.Router;
import com.hm.utils.DebugUtils;
import com.hm.utils.PermissionsUtil;

import java.util.ArrayList;
import java.util.List;

public class StoreLocatorMap extends f implements StoreLocatorParser.StoreLocatorParserListener {

    /**
     * Value 2 selects the single-store path in onStoreParsed; every other value uses a bounds
     * built from two points.
     */
    private int mSearchType;

    private Context mContext;

    private c mMap;

    /**
     * Stays null when the check in onCreate returns nonzero.
     */
    private com.google.android.gms.maps.model.a_2 mPinImage;

    /**
     * True until the first store that passes the filters arrives; clearMap sets it back to true.
     */
    private boolean mFirstShownStore = true;

    /**
     * Fallback position when the map's own position cannot be read, and the origin for the popup's
     * distance text; may be null.
     */
    private Location mSearchLocation;

    private static final float ZOOM_LEVEL_STRING_SEARCH_DEFAULT = 12.0f;

    private List<StoreMarker> mStoreMarkers = new ArrayList<StoreMarker>();

    /**
     * Kept in a field so the deferred listener in onStoreParsed can apply it later; cleared only
     * after a direct apply succeeds.
     */
    private com.google.android.gms.maps.a_2 mCameraUpdate = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity().getApplicationContext();

        // A nonzero result is only logged, and the fragment carries on without a pin image.
        int googlePlayServices = d.a(mContext);
        if (googlePlayServices != 0) {
            DebugUtils.log("Google Play services not available.");
        } else {
            // get the default map icon
            mPinImage = com.google.android.gms.maps.model.b_2.a(R.drawable.store_locator_map_pin);
        }
    }

    public void setupMapView(int searchType, e onMapReadyCallback) {
        mSearchType = searchType;
        getMapAsync(onMapReadyCallback);
    }

    public void setMap(c map) {
        mMap = map;
    }

    /**
     * Does nothing until mMap is set or while location permission is missing; deactivateMapView
     * follows the same rule.
     */
    public void activateMapView() {
        if (mMap != null) {
            if (PermissionsUtil.hasLocationPermission(mContext)) {
                mMap.a(true);
            }
        }
    }

    public void deactivateMapView() {
        if (mMap != null) {
            if (PermissionsUtil.hasLocationPermission(mContext)) {
                mMap.a(false);
            }
        }
    }

    public void setEnabled(boolean enabled) {
        getView().setEnabled(enabled);
    }

    public void setSearchType(int type) {
        mSearchType = type;
    }

    public void setSearchLocation(Location searchLocation) {
        mSearchLocation = searchLocation;
    }

    /**
     * Every store gets a StoreMarker entry, but only stores with both coordinates other than -1
     * get a map marker. The others keep a null marker, which applyFilters and getStore skip.
     */
    @Override
    public void onStoreParsed(final Store store) {
        if (mMap == null) {
            return;
        }
        synchronized (mStoreMarkers) {
            final StoreMarker storeMarker = new StoreMarker();
            storeMarker.setStore(store);

            if (store.getLatitude() != -1 && store.getLongitude() != -1) {

                // Add marker
                final LatLng storeLocation = new LatLng(store.getLatitude(), store.getLongitude());
                // Computed once on the calling thread and reused by the posted runnables, so a
                // filter change in between is only picked up by applyFilters.
                final boolean showStore = StoreLocatorUtils.applyAllActiveFilters(store);

                // mFirstShownStore is cleared right away on this thread, so later stores skip this
                // block even before the posted runnable runs.
                if (mFirstShownStore && showStore) {
                    // Search type 2: zoom in on the first matching store
                    if (mSearchType == 2) {
                        runOnUiThread(new Runnable() {

                            public void run() {
                                // Remove any previous listeners
                                mMap.a((c.c_2) null);
                                mMap.a(com.google.android.gms.maps.b_2.a(storeLocation,
                                        ZOOM_LEVEL_STRING_SEARCH_DEFAULT));
                            }
                        });


                    } else {
                        // The builder is created here but filled inside the runnable on the UI
                        // thread.
                        final LatLngBounds.a_2 boundsBuilder = LatLngBounds.b();

                        runOnUiThread(new Runnable() {

                            public void run() {
                                LatLng myPos;
                                // Any exception while reading the position from mMap.b() falls
                                // back to mSearchLocation.
                                try {
                                    myPos = new LatLng(mMap.b().getLatitude(), mMap.b().getLongitude());
                                } catch (Exception e) {
                                    myPos = new LatLng(mSearchLocation.getLatitude(), mSearchLocation.getLongitude());
                                }
                                boundsBuilder.a(myPos);
                                boundsBuilder.a(new LatLng(store.getLatitude(), store.getLongitude()));

                                mCameraUpdate = com.google.android.gms.maps.b_2.a(boundsBuilder.a().c(), 12);
                                // An IllegalStateException defers the update. A listener is
                                // registered that applies mCameraUpdate on its next callback and
                                // then unregisters itself by passing null.
                                try {
                                    if (Build.VERSION.SDK_INT == 8) {
                                        // Todo replace with a proper solution for Android 2.2 map talking to Google
                                        // Play services.
                                        mMap.a(mCameraUpdate, 1, null);
                                    } else {
                                        mMap.a(mCameraUpdate);
                                    }
                                    mCameraUpdate = null;
                                } catch (IllegalStateException e) {
                                    // Listen to camera changes, and update when camera is ready
                                    mMap.a(new c.c_2() {
                                        @Override
                                        public void onCameraChange(CameraPosition arg0) {
                                            if (Build.VERSION.SDK_INT == 8) {
                                                mMap.a(mCameraUpdate, 1, null);
                                            } else {
                                                mMap.a(mCameraUpdate);
                                            }
                                            mMap.a((c.c_2) null);
                                        }
                                    });
                                }
                            }
                        });
                    }

                    mFirstShownStore = false;
                }

                // Add the marker on the map
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.a(storeLocation);
                        markerOptions.a(mPinImage);

                        // Add the marker on the map
                        com.google.android.gms.maps.model.c marker = mMap.a(markerOptions);
                        marker.a(showStore);
                        storeMarker.setMarker(marker);
                    }
                });
                mStoreMarkers.add(storeMarker);

            } else {
                mStoreMarkers.add(storeMarker);
            }
        }
    }

    /**
     * Re-evaluates every entry against the current filters, skipping entries that have no map
     * marker yet or never will.
     */
    public void applyFilters() {
        synchronized (mStoreMarkers) {
            for (StoreMarker storeMarker : mStoreMarkers) {
                com.google.android.gms.maps.model.c m = storeMarker.getMarker();
                if (m != null) {
                    m.a(StoreLocatorUtils.applyAllActiveFilters(storeMarker.getStore()));
                }
            }
        }
    }

    /**
     * Drops the runnable without notice when the fragment is not attached to an activity.
     */
    private synchronized void runOnUiThread(Runnable r) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(r);
        }
    }

    /**
     * The marker list and first-store flag are reset at once on the calling thread, while the map
     * call runs later on the UI thread. When the fragment is detached, nothing is reset.
     */
    public void clearMap() {
        Activity a = getActivity();
        if (a != null) {
            a.runOnUiThread(new Runnable() {
                public void run() {
                    if (mMap!=null) {
                        mMap.a();
                    }
                }
            });
            mFirstShownStore = true;
            mStoreMarkers.clear();
        }
    }


    /**
     * Reuses a single popup view, inflated on first use and refilled for each marker;
     * getInfoContents always returns null.
     */
    public class StoreInfoWindowAdapter implements c.b_2 {

        private View mInfoWindow;

        @Override
        public View getInfoContents(com.google.android.gms.maps.model.c marker) {

            return null;
        }

        @Override
        public View getInfoWindow(com.google.android.gms.maps.model.c marker) {
            Store store;
            store = getStore(marker);

            // For a marker with no matching entry, the view is returned unfilled; before any popup
            // has been built, that is null.
            if (store != null) {
                if (mInfoWindow == null) {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    mInfoWindow = inflater.inflate(R.layout.store_locator_map_bubble, null);
                    // Registered only once, at the first inflation. It looks up the store of the
                    // clicked marker and opens store details with the store as a serializable
                    // extra.
                    mMap.a(new c.d() {

                        @Override
                        public void onInfoWindowClick(com.google.android.gms.maps.model.c marker) {
                            Store store = getStore(marker);
                            if (store != null) {
                                Bundle extras = new Bundle();
                                extras.putSerializable("com.hm.features.store.storedetailsactivity.extra_store", store);
                                Router.gotoLink(mContext.getString(R.string.router_link_store_details), extras, mContext);

                            }
                        }
                    });
                }

                TextView mNameTextView = (TextView) mInfoWindow.findViewById(R.id.store_locator_map_bubble_textview_name);
                TextView mAddressTextView = (TextView) mInfoWindow.findViewById(R.id.store_locator_map_bubble_textview_address);
                TextView mDepartmentsTextView = (TextView) mInfoWindow.findViewById(R.id.store_locator_map_bubble_textview_departments);
                TextView openingSoonTextView = (TextView) mInfoWindow.findViewById(R.id.store_locator_map_bubble_textview_opening);
                TextView mDistanceTextView = (TextView) mInfoWindow.findViewById(R.id.store_locator_map_bubble_textview_distance);

                mNameTextView.setText(store.getName());

                // set address
                ArrayList<String> addressList = store.getAddress();
                // Only the first address line is shown.
                if (addressList != null && !addressList.isEmpty()) {
                    mAddressTextView.setText(addressList.get(0));
                }

                // set departments
                if (store.getConcepts().size() > 0 || store.getDepartments().size() > 0) {
                    mDepartmentsTextView.setText(StoreLocatorUtils.getDepartmentsString(store));
                    mDepartmentsTextView.setVisibility(View.VISIBLE);
                } else {
                    mDepartmentsTextView.setVisibility(View.INVISIBLE);
                }

                // show 'opening soon' label
                if (store.getOpeningDate() != null) {
                    openingSoonTextView.setVisibility(View.VISIBLE);
                } else {
                    openingSoonTextView.setVisibility(View.GONE);
                }

                // show distance
                if (mSearchLocation != null) {
                    // Distance is measured from the search location, not the device's position.
                    mDistanceTextView.setText(StoreLocatorUtils.getDistanceString(mContext, mSearchLocation, store));
                }
            }
            return mInfoWindow;

        }

        /**
         * Reads mStoreMarkers while holding its lock.
         */
        private Store getStore(com.google.android.gms.maps.model.c marker) {
            // Linear search comparing markers with equals; returns null when the marker belongs to
            // no entry.
            synchronized (mStoreMarkers) {
                for (StoreMarker storeMarker : mStoreMarkers) {
                    com.google.android.gms.maps.model.c m = storeMarker.getMarker();
                    if (m != null && marker.equals(m)) {
                        return storeMarker.getStore();
                    }
                }
            }
            return null;
        }
    }

}
