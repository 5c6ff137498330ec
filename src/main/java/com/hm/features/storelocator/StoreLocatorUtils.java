/*
 * Shared static helpers and state for the store locator: they format a store's distance and its
 * department list for display, cache the device's last known location, and hold one process-wide
 * set of store filters. getFilters fetches the filters from the server once, keeps them in
 * sFilters and notifies the single registered FiltersLoadedListener. Callers then switch
 * individual filters on, and applyAllActiveFilters keeps a store only if it passes every active
 * one. The filter loops run under sFilterLock, and clearAllFilters drops the array so the next
 * getFilters call fetches again.
 */
package com.hm.features.storelocator;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.hm.scom.HmRequest;
import com.hm.scom.WebService;
import com.hm.settings.distanceunit.DistanceUnitUtils;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.LocalizationFramework;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

public class StoreLocatorUtils {

    /**
     * Returns an empty string when both of the store's coordinates are -1. Otherwise it measures
     * the straight-line distance from mCurrentLocation, converts it to the user's unit and wraps
     * it in the localized short-unit text. For example, 12,345 m in kilometers is 12.345, which is
     * above 10 and rounds to "12". 4,321 m gives 4.321, which keeps one decimal as 4.3 and is
     * formatted with the default locale's decimal separator.
     */
    public static String getDistanceString(Context context, Location mCurrentLocation, Store store) {
        String distance;
        double longitude = store.getLongitude();
        double latitude = store.getLatitude();
        // Only the pair -1/-1 is treated as a store with no position; a store with just one
        // coordinate at -1 is still measured.
        if (longitude == -1 && latitude == -1) {
            distance = "";
        } else {
            float[] results = new float[1];
            // distanceBetween writes the distance in meters into results[0].
            Location.distanceBetween(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), latitude, longitude, results);
            int distanceUnit = DistanceUnitUtils.getDistanceUnit(context);
            float dist;
            switch (distanceUnit) {
                case 0: // kilometers
                    dist = results[0] / 1000;
                    break;
                case 1: // miles
                    dist = results[0] / 1609.344f;
                    break;
                // Any other unit code keeps meters, and the second switch then adds no unit label,
                // so the bare number is returned.
                default:
                    dist = results[0];
            }
            // Values above 10 become whole numbers. Values at or below 10 keep one decimal: 9.96
            // gives Math.round(99.6) = 100, then 10.0, which NumberFormat prints as "10".
            if (dist > 10) {
                distance = Integer.toString(Math.round(dist));
            } else {
                distance = NumberFormat.getInstance().format(Math.round(dist * 10f) / 10f);
            }
            switch (distanceUnit) {
                case 0:
                    distance = Texts.get(context, "store.locator.dist.kilometers.short", distance);
                    break;
                case 1:
                    distance = Texts.get(context, "store.locator.dist.miles.short", distance);
                    break;
            }
        }
        return distance;
    }

    /**
     * Upper-cases names in the default locale and joins concepts first, then departments, with " -
     * ". For example, concept Home with departments Ladies and Kids gives "HOME - LADIES - KIDS".
     * With neither, the result is an empty string.
     */
    public static String getDepartmentsString(Store store) {
        ArrayList<String> list = new ArrayList<String>();
        for (StoreConcept sc : store.getConcepts()) {
            list.add(sc.getName().toUpperCase(Locale.getDefault()));
        }
        for (StoreDepartment sd : store.getDepartments()) {
            list.add(sd.getName().toUpperCase(Locale.getDefault()));
        }
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            buf.append(list.get(i));
            if (i < list.size() - 1) {
                buf.append(" - ");
            }
        }
        return buf.toString();
    }

    /**
     * Milliseconds for which getCurrentLocation reuses sStoredLocation.
     */
    private static final int CACHED_LOCATION_LIFESPAN = 60000;
    /**
     * Wall-clock milliseconds until which sStoredLocation is returned as is; 0 forces a fresh
     * lookup on the next call.
     */
    private static long sLocationExpiryTime = 0;
    private static Location sStoredLocation;

    /**
     * Inside the cache window it returns the stored value, which can be null. Otherwise it picks
     * the best enabled provider for default Criteria and caches that provider's last known
     * location for 60 seconds. With no enabled provider it returns null and leaves the cache
     * untouched, so the next call asks again.
     */
    public static Location getCurrentLocation(Context context) {
        long cline = System.currentTimeMillis();
        if (cline < sLocationExpiryTime) {
            return sStoredLocation;
        } else {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            String locationProvider = locationManager.getBestProvider(new Criteria(), true);
            if (locationProvider == null) {
                return null;
            } else {
                sLocationExpiryTime = cline + CACHED_LOCATION_LIFESPAN;
                sStoredLocation = locationManager.getLastKnownLocation(locationProvider);
                return sStoredLocation;
            }
        }
    }

    /**
     * One selectable filter: its type decides whether apply matches the store's departments or its
     * concepts by id, and mActive decides whether applyAllActiveFilters consults it at all.
     */
    public static class Filter {
        public final static int TYPE_NONE = 0;
        public final static int TYPE_DEPARTMENT = 1;
        public final static int TYPE_CONCEPT = 2;
        private String mName;
        private String mId;
        private int mType;
        private boolean mActive = false;

        public Filter(int type) {
            mType = type;
        }

        public void setName(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }

        public void setId(String id) {
            mId = id;
        }

        protected String getId() {
            return mId;
        }

        public void setActive(boolean active) {
            mActive = active;
        }

        public boolean isActive() {
            return mActive;
        }

        /**
         * Department and concept filters pass only if some entry of the matching list has an id
         * equal to mId, so mId must be set for those types. TYPE_NONE and any unknown type accept
         * every store.
         */
        public boolean apply(Store store) {
            switch (mType) {
                case TYPE_DEPARTMENT:
                    ArrayList<StoreDepartment> sds = store.getDepartments();
                    int len = sds.size();
                    for (int i = 0; i < len; i++) {
                        if (mId.equals(sds.get(i).getId())) {
                            return true;
                        }
                    }
                    return false;
                case TYPE_CONCEPT:
                    ArrayList<StoreConcept> scs = store.getConcepts();
                    len = scs.size();
                    for (int i = 0; i < len; i++) {
                        if (mId.equals(scs.get(i).getId())) {
                            return true;
                        }
                    }
                    return false;
            }
            return true;
        }
    }

    /**
     * Null until a fetch succeeds. The result of a failed fetch is returned to the caller but
     * never stored here.
     */
    protected static Filter[] sFilters;
    protected static final ReentrantLock sFilterLock = new ReentrantLock();
    /**
     * True only while a non-null location pushed by pushMockLocation is in place.
     */
    private static boolean mFakeLocation;

    /**
     * The first call with a non-null context blocks on the server request while holding
     * sFilterLock and keeps the result for later calls. A nonzero parser status returns a fresh
     * empty array without storing it or notifying the listener, so a later call retries. Every
     * other path notifies the listener, even when it returns the cached array. The return is null
     * if nothing is loaded and context is null or the null-filter test flag is set.
     */
    public static Filter[] getFilters(Context context) {
        if (sFilters == null && context != null && !sNullFilterTest) {
            DebugUtils.log("Retrieving StoreLocator filters from server");
            sFilterLock.lock();
            try {
                StoreFilterParser parser = new StoreFilterParser();
                HmRequest hmRequest = new HmRequest.Builder(context).get().service(WebService.Service.STORE_LOCATOR_FILTERS)
                        .serviceArguments(LocalizationFramework.getLocale(context)).parser(parser).create();
                // Success is judged from the parser's response status, not from the request's
                // status.
                hmRequest.execute().getStatus();
                if (parser.getResponseStatus() == 0) {
                    sFilters = parser.getFilters();
                } else {
                    return new Filter[0];
                }
            } finally {
                sFilterLock.unlock();
            }
        }
        if (mListener != null) {
            mListener.filtersLoaded();
        }
        return sFilters;
    }

    public static boolean gotFilters() {
        return sFilters != null;
    }

    /**
     * Leaves the loaded filters in place and only switches each one off, so every store passes
     * afterwards.
     */
    public static void resetAllFilters() {
        DebugUtils.log("Resetting all StoreLocator filters");
        sFilterLock.lock();
        try {
            if (sFilters != null) {
                for (Filter f : sFilters) {
                    f.setActive(false);
                }
            }
        } finally {
            sFilterLock.unlock();
        }
    }

    public static void clearAllFilters() {
        sFilters = null;
    }

    /**
     * When true, getFilters never fetches and returns whatever is loaded, which is null if nothing
     * is.
     */
    private static boolean sNullFilterTest = false;

    protected static void setNullFilterTest(boolean state) {
        sNullFilterTest = state;
    }

    /**
     * Active filters combine with AND. With no filters loaded, or none active, every store passes.
     */
    public static boolean applyAllActiveFilters(Store store) {
        sFilterLock.lock();
        try {
            if (sFilters != null) {
                for (Filter f : sFilters) {
                    if (f.isActive() && !f.apply(store)) {
                        return false;
                    }
                }
            }
        } finally {
            sFilterLock.unlock();
        }
        return true;
    }

    /**
     * Names come back in the order of sFilters.
     */
    public static String[] getActiveFilterNames() {
        ArrayList<String> names = new ArrayList<String>();
        sFilterLock.lock();
        try {
            if (sFilters != null) {
                for (Filter f : sFilters) {
                    if (f.isActive()) {
                        names.add(f.getName());
                    }
                }
            }
        } finally {
            sFilterLock.unlock();
        }
        return names.toArray(new String[names.size()]);
    }

    /**
     * A non-null location is returned by getCurrentLocation for the next 300000 ms (five minutes)
     * and is flagged as fake. Null clears both the flag and the expiry, so the next call queries
     * the LocationManager.
     */
    public static void pushMockLocation(Location location) {
        sStoredLocation = location;
        if (sStoredLocation == null) {
            sLocationExpiryTime = 0;
            mFakeLocation = false;
        } else {
            sLocationExpiryTime = System.currentTimeMillis() + 300000;
            mFakeLocation = true;
        }
    }

    public static boolean isFakeLocation() {
        return mFakeLocation;
    }

    /**
     * Only one listener is kept; each call to setFiltersLoadedListener replaces the previous one.
     */
    private static StoreLocatorUtils.FiltersLoadedListener mListener;

    public static void setFiltersLoadedListener(StoreLocatorUtils.FiltersLoadedListener listener) {
        mListener = listener;
    }

    public interface FiltersLoadedListener {

        public void filtersLoaded();
    }

}
