/*
 * Queries the beacons service for beacon rules near a given major value and reports region enter,
 * dwell and exit events. It builds on the region request logic of LocalRegionClient by supplying
 * the service name and the region id field it uses. Each event method hands its event type string
 * and region id to a new RegisterEventTask.
 */
package com.ralnevan.sdk.beacons;

import android.content.Context;

import com.ralnevan.sdk.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
class BeaconClient extends LocalRegionClient {
    private BeaconService beaconService;

    public BeaconClient(BeaconService beaconService, Context context) {
        super(context);
        this.beaconService = beaconService;
    }

    @Override
    protected String service() {
        return "beacons";
    }
    @Override
    protected String regionIdField() {
        return "beaconRegionId";
    }

    /**
     * Returns null when either argument is null, or when the response cannot be turned into rules;
     * a null array from regionsNearby also ends up in that catch. Otherwise it returns one
     * BeaconRule per array element, in response order, so an empty array gives an empty list.
     */
    public ArrayList<BeaconRule> beaconsNearbyMajor(Integer filterMajor, Integer numOfBeacons) {
        Logger.d(BeaconService.TAG, "Beacons nearby major Request attempt");
        ArrayList<BeaconRule> payload = null;
        if (filterMajor != null && numOfBeacons != null) {

            JSONObject jsonRequestBody = new JSONObject();
            try {
                jsonRequestBody.put("major", filterMajor);
                jsonRequestBody.put("maxBeacons", numOfBeacons);
            } catch (JSONException e) {
                Logger.e(BeaconService.TAG, "Could not assemble json request");
            }
            JSONArray Beacons = regionsNearby(jsonRequestBody);
            payload = new ArrayList<BeaconRule>();
            try {
                for (int i = 0; i < Beacons.length(); i++) {
                    JSONObject currentBeacon = Beacons.getJSONObject(i);
                    payload.add(new BeaconRule(currentBeacon));
                }
            } catch (Exception e) {
                Logger.e(BeaconService.TAG, "Could not extract json objects from beacon service", e);
                // Drops any rules already parsed, so callers never get a partial list.
                payload = null;
            }
        }
        return payload;
    }

    /**
     * The four register methods differ only in the event type string they send, and each call
     * creates a fresh task object.
     */
    public void registerEnterEventForRegion(String regionId) {
        String eventType = "enter";
        (new RegisterEventTask()).execute(eventType, regionId );
    }

    public void registerDwellEventForRegion(String regionId) {
        String eventType = "dwell";
        (new RegisterEventTask()).execute(eventType, regionId );
    }

    public void registerExitWithDwellEventForRegion(String regionId) {
        String eventType = "exitWithDwell";
        (new RegisterEventTask()).execute(eventType, regionId );
    }

    public void registerExitWithoutDwellEventForRegion(String regionId) {
        String eventType = "exitWithoutDwell";
        (new RegisterEventTask()).execute(eventType, regionId );
    }

}
