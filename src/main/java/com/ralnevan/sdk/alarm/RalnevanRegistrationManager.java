/*
 * Builds the JSON bodies for first registration and for registration updates, posts them with
 * HttpHelper, and stores the results in SdkData. register sends the full device profile and reads
 * the xid from a 200 response. On a device with no stored xid it also starts location updates,
 * records a notification-state metric and schedules metrics delivery. It then stores the xid,
 * broadcasts a registration intent, queues tags from an old app key and xid pair to be added
 * again, and saves the OS and SDK versions. update sends a smaller body to a URL built from the
 * stored xid, and both methods return false on any failure instead of throwing.
 */
package com.ralnevan.sdk.alarm;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ralnevan.sdk.DeliveryChannel;
import com.ralnevan.sdk.Endpoint;
import com.ralnevan.sdk.SdkData;
import com.ralnevan.sdk.location.LocationManger;
import com.ralnevan.sdk.metrics.MetricAction;
import com.ralnevan.sdk.metrics.RalnevanMetricsManager;
import com.ralnevan.sdk.queue.TagQueueManger;
import com.ralnevan.sdk.util.HttpHelper;
import com.ralnevan.sdk.util.ISO8601;
import com.ralnevan.sdk.util.Logger;
import com.ralnevan.sdk.wi.AlarmScheduler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RalnevanRegistrationManager: this class is responsible for registering or update registration.
 */
class RalnevanRegistrationManager {

    // logging tag
    private final static String TAG = "RalnevanRegistrationManager";

    /**
     * JSON key read from the registration response body.
     */
    private final static String XID = "xid";

    /**
     * The offset is the default zone's offset in milliseconds at the current instant, daylight
     * saving included, so UTC+2 gives 7200000. installDate is the time the body is built, not a
     * stored value.
     */
    public static String buildRalnevanRegistrationMsg(Context context) throws JSONException {
        JSONObject jsonRequestBody = new JSONObject();
        jsonRequestBody.put("appKey", SdkData.getAppKey(context));
        jsonRequestBody.put("installID", SdkData.getDeviceId(context));
        jsonRequestBody.put("type", DeliveryChannel.getChannelType());
        jsonRequestBody.put("registrationID", SdkData.getRegistrationId(context));
        jsonRequestBody.put("offset", TimeZone.getDefault().getOffset((new Date()).getTime()));
        jsonRequestBody.put("installDate", ISO8601.toString(new Date()));
        jsonRequestBody.put("vOS", android.os.Build.VERSION.SDK_INT);
        jsonRequestBody.put("model", Build.MODEL);
        jsonRequestBody.put("vSDK", "2.6.0");
        // The carrier key is left out entirely when the operator name is null or empty.
        String operatorName = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE))
                .getNetworkOperatorName();
        if (operatorName != null && operatorName.length() != 0) {
            jsonRequestBody.put("carrier", operatorName);
        }
        return jsonRequestBody.toString();
    }

    /**
     * Holds only the versions, the registration id and the offset. appKey is added only when an
     * old key is stored and differs from the current key; with no old key, or an equal one, it is
     * omitted.
     */
    public static String buildRalnevanUpdateMsg(Context context) throws JSONException {
        JSONObject jsonRequestBody = new JSONObject();
        jsonRequestBody.put("vSDK", "2.6.0");
        jsonRequestBody.put("vOS", android.os.Build.VERSION.SDK_INT);
        jsonRequestBody.put("registrationID", SdkData.getRegistrationId(context));
        jsonRequestBody.put("offset", TimeZone.getDefault().getOffset((new Date()).getTime()));
        /* Only add the app key if it has been changed */
        if (SdkData.getOldAppKey(context) != null
                && !SdkData.getOldAppKey(context).equals(SdkData.getAppKey(context))) {
            jsonRequestBody.put("appKey", SdkData.getAppKey(context));
        }
        return jsonRequestBody.toString();
    }

    /**
     * get XID from the response
     */
    public static String getXidFromResponse(HttpHelper.Response response, Context context)
            throws JSONException {
        // Stays null when the body is not JSON or has no string under "xid". The JSONException is
        // caught and logged here, so callers see failure only as a null return.
        String xid = null;

        try {
            String responseString = response.getResponseMessage();
            JSONObject jsonObject = new JSONObject(responseString);
            xid = jsonObject.getString(XID);

        } catch (JSONException e) {
            Logger.e("RalnevanRegistrationManager" + "JSON Exception in reg response: "
                    + "HttpCode:" + response.getHttpResponseCode() + " ,HttpResponseMsg: "
                    + response.getHttpResponseMessage(), e.getMessage());
        }
        return xid;
    }

    /**
     * Returns true only for an HTTP 200 that carries an xid. Every other outcome, thrown
     * exceptions included, returns false so the caller can retry.
     */
    public static boolean register(Context context) {
        Logger.i(TAG, "---- Attempt to register with Ralnevan servers.");
        try {
            String registrationData = buildRalnevanRegistrationMsg(context);
            Logger.d(TAG, "registrationData= " + registrationData);

            HttpHelper.Response response = HttpHelper.postJson(Endpoint.getInstance()
                    .getRegistrationURL(), registrationData);
            Logger.d(TAG, response.getResponseMessage());

            // Any other status, including other 2xx codes, takes the failure branch.
            if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK) {
                String xid = getXidFromResponse(response, context);
                // failed to retrieve the xid
                if (xid == null) {
                    Log.i(TAG, "Error retrieving XID from the response. "
                            + "Recsudule registration retry with backoff.");
                    return false;
                }

                /*
                 * For extra measures, we will check if the xid is already set
                 */
                if (SdkData.getXid(context) == null || SdkData.getXid(context).length() == 0) {
                    // The setup below runs only when no xid is stored yet. A repeat registration
                    // still overwrites the xid and runs the steps after this block, but skips the
                    // location start, the install metric and the scheduling.
                    Logger.d(TAG, "registered successfully with ralnevan servers.");
                    Logger.event(Logger.LogEvent.RALNEVAN_REG, "success", registrationData);

                    // Trigger a repeating location update, if they have been
                    // configured to do so on registration.
                    if (SdkData.isRepetitiveLocUpdateEnabled(context)) {
                        LocationManger.startRepeatingUpdate(context);
                    }

                    // adding a metric
                    if (SdkData.isNotificationEnabled(context)) {
                        // Records AINE when notifications are enabled and AIND otherwise, stamped
                        // with the current time.
                        RalnevanMetricsManager.addMetric(context, MetricAction.AINE,
                                ISO8601.toString(new Date()));
                    } else {
                        RalnevanMetricsManager.addMetric(context, MetricAction.AIND,
                                ISO8601.toString(new Date()));
                    }

                    // Schedules metrics delivery after the install metric has been queued.
                    new AlarmScheduler(context).schedule(new MetricsIntentService(), true, true);
                }

                // Saved only after the check above, so that check sees the previous xid; the new
                // value replaces any old one.
                SdkData.setXid(context, xid);
                DeliveryChannel.broadcastFeedback(context, "com.ralnevan.sdk.SDK_REGISTERED",
                        null, null);

                /* In case of migration, do the tags migration. */
                if (SdkData.getOldAppKeyForTags(context) != null
                        && SdkData.getOldXIDForTags(context) != null) {
                    // Reads the tags kept under the old app key and old xid from the server, then
                    // queues each one as its own ADD_TAG job for the new registration. getTags
                    // returns null on any error, and that case only logs "No Tags". The old values
                    // are not cleared here, so the migration runs again on each successful
                    // register while they remain set.
                    ArrayList<String> oldtags = RalnevanTagManager.getTags(context,
                            SdkData.getOldAppKeyForTags(context),
                            SdkData.getOldXIDForTags(context));
                    if (oldtags != null) {
                        Logger.i(TAG, "Tags from getTags" + oldtags.toString());
                        for (String tag : oldtags) {
                            // Each tag gets its own parameter map and its own queued job.
                            HashMap<String, String> extaParam = new HashMap<String, String>();
                            extaParam.put("tag", tag);
                            extaParam.put("TAG_ACTION_TYPE",
                                    TagIntentService.TagActionType.ADD_TAG.name());
                            (new TagQueueManger(context)).add(new TagIntentService(), extaParam);
                        }
                    } else {
                        Logger.i(TAG, "No Tags....");
                    }
                }
                // The version string saved here is the same literal sent as "vSDK" in both request
                // bodies.
                SdkData.setLastUpdatedOSVer(context, android.os.Build.VERSION.SDK_INT);
                SdkData.setLastUpdatedSDKVer(context, "2.6.0");

                return true;
            } else {
                Logger.e(TAG, "---- Error Registering with Ralnevan: " + response.toString());
                if (null != response) {
                    Logger.e(TAG, "HTTP CODE=" + response.getHttpResponseCode() + " ,HTTP Response= "
                            + response.getHttpResponseMessage());
                }
                return false;
            }
        } catch (JSONException e) {
            Logger.e(TAG, "Error while registering with Ralnevan", e);
        } catch (MalformedURLException e) {
            Logger.e(TAG, "Error while registering with Ralnevan. Malformed registration URL.", e);
        } catch (IOException e) {
            Logger.e(TAG, "Error while registering with Ralnevan", e);
        }
        // Reached only after one of the exceptions above was caught and logged.
        return false;
    }

    /**
     * Unlike register, success here is HTTP 204, and the stored xid is used rather than a new one
     * being fetched.
     */
    public static boolean update(Context context) {
        Logger.i(TAG, "---- Attempt to update registration with ralnevan servers.");

        try {
            String updateDataString = RalnevanRegistrationManager.buildRalnevanUpdateMsg(context);

            // Keeps app insync if app key has been migrated
            String appKey = SdkData.getOldAppKey(context) != null ? SdkData
                    .getOldAppKey(context) : SdkData.getAppKey(context);

            // The xid comes from the path, and the appKey query prefers the stored old key so the
            // server can find the registration under the key it knows. For example, an old key
            // "K1" and xid "abc" give the update URL followed by "abc/update?appKey=K1".
            final String RALNEVAN_UPDATE_URL = Endpoint.getInstance().getUpdateURL()
                    + SdkData.getXid(context) + "/update?appKey=" + appKey;

            Logger.d(TAG, "updateData= " + updateDataString + " ,and the update url is: "
                    + RALNEVAN_UPDATE_URL);

            HttpHelper.Response updateResponse = HttpHelper.postJson(RALNEVAN_UPDATE_URL,
                    updateDataString);

            // Only 204 counts as success; a 200 takes the failure path.
            if (updateResponse != null
                    && updateResponse.getHttpResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                Logger.i(TAG, "---- update successfully");
                Logger.event(Logger.LogEvent.RALNEVAN_REG_UPDATE, "success", updateDataString);
                Logger.d(TAG, "updateData= " + updateDataString);
                // Clear out our keys now that we have update the SDK data
                if (SdkData.getOldAppKey(context) != null) {
                    // Setting the old key equal to the current one stops buildRalnevanUpdateMsg
                    // from adding appKey again, and later URLs then carry the current key.
                    SdkData.setOldAppKey(context, SdkData.getAppKey(context));
                }
                return true;
            }

            Logger.e(TAG, "Error Registering with Ralnevan");
            if (null != updateResponse) {
                Logger.e(TAG,
                        "HTTP CODE=" + updateResponse.getHttpResponseCode() + " ,HTTP Response= "
                                + updateResponse.getHttpResponseMessage());
            }
            return false;

        } catch (JSONException e) {
            Logger.e(TAG, "Error while updating registration with Ralnevan. "
                    + "The SDK was not able to create update request", e);
        } catch (MalformedURLException e) {
            Logger.e(TAG, "Error while updating registration with Ralnevan. Malformed update URL.", e);
        } catch (IOException e) {
            Logger.e(TAG, "Error while updating registration with Ralnevan", e);
        }
        // Reached only after a caught exception; the request-building, URL and network failures
        // are logged separately above.
        return false;
    }
}
