package com.hm.metrics.telium;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.hm.utils.DebugUtils;

import java.io.IOException;

/**
 * Obtains the Advertising Id off the main thread and hands it to a {@link Callback}.
 */
public class AdvertisingIdTask extends AsyncTask<String, Integer, String> {
    /**
     * Kept for the whole task, so what is passed in stays referenced until the background work
     * finishes.
     */
    private final Context mContext;
    private final Callback mCallback;

    public interface Callback {
        void onDoneRetrievingAdvertisingId(String advertisingId);
    }

    public AdvertisingIdTask(Context context, Callback callback) {
        mContext = context;
        mCallback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        String advertisingId = null;
        try {
            // await obtaining the advertising info object
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
            // A null id is returned both when ad tracking is limited and when the lookup fails, so
            // callers cannot tell the two apart.
            if (adInfo != null && !adInfo.isLimitAdTrackingEnabled()) {
                // adInfo is not null here and the user has not limited ad tracking
                advertisingId = adInfo.getId();
            }
        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            // these exceptions can all be thrown by
            // AdvertisingIdClient.getAdvertisingIdInfo, all have to be caught
            DebugUtils.warn("Failed to obtain advertising id", e);
        }
        // May be null; the callback must accept null.
        return advertisingId;
    }

    @Override
    protected void onPostExecute(String advertisingId) {
        // Runs on the main thread once the background lookup is done, including when it produced
        // no id.
        mCallback.onDoneRetrievingAdvertisingId(advertisingId);
    }
}
