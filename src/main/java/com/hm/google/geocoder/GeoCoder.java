/*
 * Resolves a free-text place name to a LatLng off the main thread. getLocationFromName starts an
 * AsyncTask whose background step asks the platform Geocoder for at most one match. Its
 * post-execute step runs on the main thread and reports to the listener. There are three outcomes:
 * coordinates, null when nothing matched, or the error callback when the Geocoder threw an
 * IOException.
 */
package com.hm.google.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.hm.utils.CollectionUtil;
import com.hm.utils.DebugUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class handles geocoding operations - transforming addresses (or places) into coordinates (longitude/latitude)
 * Launches an async task for communicating with the Geocoder class and returns the given location.
 */
public class GeoCoder {

    /**
     * A callback pair that receives a match, null for no match, or a failure notice.
     */
    public interface OnLocationRequestListener {
        public void onLocationReceived(LatLng latLng);
        public void onLocationRequestError();
    }

    public static void getLocationFromName(final Context context, final String name, final OnLocationRequestListener listener) {
        GetLocationFromNameTask getLocationFromNameTask = new GetLocationFromNameTask(context, listener);
        // A new task is created for each request, because an AsyncTask instance can only be
        // executed once.
        getLocationFromNameTask.execute(name);
    }

    private static class GetLocationFromNameTask extends AsyncTask<String, Void, Address> {
        private Geocoder mGeocoder;
        private OnLocationRequestListener mOnLocationRequestListener;
        /**
         * Set in the background step and read in onPostExecute, which AsyncTask runs after
         * doInBackground completes.
         */
        private boolean mRequestFailed;

        GetLocationFromNameTask(Context context, OnLocationRequestListener onLocationReceivedListener) {
            this.mGeocoder = new Geocoder(context);
            this.mOnLocationRequestListener = onLocationReceivedListener;
        }

        @Override
        protected Address doInBackground(String... parameters) {
            String address = parameters[0];
            // Starts empty, so an IOException falls through to a null result instead of failing on
            // the list.
            List<Address> addresses = new ArrayList<Address>();
            try {
                // Get the first matching address
                addresses = mGeocoder.getFromLocationName(address, 1);
            } catch (IOException e) {
                mRequestFailed = true;
                DebugUtils.error("Failed to get location from Geocoder for query: " + address, e);
            }
            return !CollectionUtil.isEmpty(addresses) ? addresses.get(0) : null;
        }

        @Override
        protected void onPostExecute(Address address) {
            super.onPostExecute(address);
            // Without a listener the result is dropped.
            if (mOnLocationRequestListener != null) {
                if (!mRequestFailed) {
                    if (address != null) {
                        LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
                        mOnLocationRequestListener.onLocationReceived(latLng);
                    } else {
                        // No match is reported as a null location rather than an error, so callers
                        // must check for null.
                        mOnLocationRequestListener.onLocationReceived(null);
                    }
                } else {
                    mOnLocationRequestListener.onLocationRequestError();
                }
            }
        }
    }
}
