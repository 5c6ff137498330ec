package com.ralnevan.sdk.alarm;

import android.content.Context;

import com.ralnevan.sdk.Endpoint;
import com.ralnevan.sdk.SdkData;
import com.ralnevan.sdk.queue.RegistrationQueueManger;
import com.ralnevan.sdk.util.HttpHelper;
import com.ralnevan.sdk.util.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Provides helper methods used to tag the user on Ralnevan service
 */
class RalnevanTagManager {

    // logging tag
    private final static String TAG = "RalnevanTagManager";

    /**
     * Adds a tag to an XID.
     * 
     * @return true if the tag was successfully posted to Ralnevan Tagging service; false otherwise.
     */
    public static boolean addTag(Context context, String tag) {
        Logger.i(TAG, "---- adding tag: " + tag);
        String[] tags = { tag };
        return addTag(context, tags);
    }

    /**
     * Adds tags to an xid
     * 
     * @param tags the string array of tags to add
     */
    public static boolean addTag(Context context, String[] tags) {
        // Does nothing and returns false when there is no xid or the array is empty. A non-empty
        // but blank xid still goes through.
        if (SdkData.getXid(context) != null && tags.length > 0) {
            String appKey = SdkData.getAppKey(context);
            String xid = SdkData.getXid(context);

            try {
                // Concatenating the array prints its identity, not the tag values.
                Logger.d(TAG, "Adding tag/s = " + tags + " with xid = " + SdkData.getXid(context)
                        + " and appKey " + appKey);
                // The xid and app key are placed in the URL unencoded; only the tag values are
                // URL-encoded.
                String sTaggingURL = Endpoint.getInstance().getTaggingURL() + xid
                        + "/addtag?appKey=" + appKey + getTagString(tags);

                Logger.d(TAG, "Tag query: " + sTaggingURL);
                HttpHelper.Response response = HttpHelper.post(sTaggingURL);
                Logger.d(TAG, "Response from add tag is : " + response.toString());

                // Only HTTP 204 counts as success. A null response would throw, because only
                // MalformedURLException and IOException are caught.
                if (response.getHttpResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                    return true;
                }
            } catch (MalformedURLException e) {
                Logger.e(TAG, "Tag faild", e);
            } catch (IOException e) {
                Logger.e(TAG, "Tag faild", e);
            }
        }
        return false;
    }

    /**
     * Produces one "&tag=" pair per tag, e.g. {"a b","c"} gives "&tag=a+b&tag=c". This uses the
     * platform-default-charset form of URLEncoder.encode.
     */
    private static String getTagString(String[] tags) {
        String tagsString = "";
        for (String tag : tags) {
            tagsString += "&tag=" + URLEncoder.encode(tag);
        }

        return tagsString;
    }

    /**
     * Gets all of the current tags associated with the specified XID.
     * 
     * @return An array of strings where the values are an array of all the current tags associated
     *         with the current xid
     */
    public static ArrayList<String> getTags(Context context, String appKey, String xid) {
        // Returns null on any failure, including a non-JSON body or a missing "tags" key. Callers
        // must tell null apart from an empty list.
        String sTaggingURL = Endpoint.getInstance().getTaggingURL() + xid + "/tags?appKey="
                + appKey;
        Logger.d(TAG, "getTags query: " + sTaggingURL);

        try {

            HttpHelper.Response response = HttpHelper.get(sTaggingURL);
            // {"tags":["T","T","TT"]}
            Logger.i(TAG, "Get Tags response: " + response.toString());
            // A 204 response normally has no body, so parsing it fails and the method returns
            // null.
            if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK
                    || response.getHttpResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                String responseMessage = response.getResponseMessage();
                JSONObject jsonResopose = new JSONObject(responseMessage);
                JSONArray jsonArray = new JSONArray(jsonResopose.getString("tags"));
                // The JSONArray constructor either succeeds or throws, so this check never fails.
                if (jsonArray != null) {
                    ArrayList<String> result = new ArrayList<String>();
                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                        // Non-string array elements are turned into their string form.
                        result.add(jsonArray.get(i).toString());
                    }
                    return result;
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "Error: ", e);
        }

        return null;
    }

    static boolean isUpdateQueueEmpty(Context context) {
        RegistrationQueueManger regManager = RegistrationQueueManger.getRegistrationQueue(context);
        // True only when the registration queue has no pending elements.
        return !(regManager.elementCount() >= 1);
    }

    /**
     * Removes a tag from an XID.
     */
    public static boolean unTag(Context context, String tag) {
        Logger.i(TAG, "---- unTag: " + tag);
        String[] tags = { tag };
        return unTag(context, tags);
    }

    /**
     * Removes tags from an XID.
     */
    public static boolean unTag(Context context, String[] tags) {
        // Do not allow the user to unatg while the update queue is in progress, update must finish
        // before a tag removal.
        if (!isUpdateQueueEmpty(context)) {
            Logger.i(TAG, "||||| unTag faild update in progress |||||");
            return false;
        }

        if (SdkData.getXid(context) != null && tags.length > 0) {
            String sTaggingURL = Endpoint.getInstance().getTaggingURL() + SdkData.getXid(context)
                    + "/untag?appKey=" + SdkData.getAppKey(context) + getTagString(tags);

            Logger.d(TAG, "unTag query: " + sTaggingURL);
            try {
                // Like addTag, only HTTP 204 counts as success. A null response throws and is not
                // caught.
                if (HttpHelper.post(sTaggingURL).getHttpResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                    Logger.d(TAG, "unTag Succeed");
                    return true;
                }
            } catch (MalformedURLException e) {
                Logger.e(TAG, "Tag faild", e);
            } catch (IOException e) {
                Logger.e(TAG, "Tag faild", e);
            }
        }
        return false;
    }
}
