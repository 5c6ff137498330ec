/*
 * Base for HTTP clients of a region web service, whose path segment and id field name come from
 * subclass overrides of service() and regionIdField(). regionsNearby posts a JSON body
 * synchronously and returns the array stored under the service name, while RegisterEventTask posts
 * an event on a background thread. Both build URLs from the two-plus base URL, then the service
 * name and app key, then either "local" or the event name, and both send and accept JSON.
 */
package com.ralnevan.sdk.beacons;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.ralnevan.sdk.Endpoint;
import com.ralnevan.sdk.SdkData;
import com.ralnevan.sdk.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class LocalRegionClient {
  protected final static String TAG = LocalRegionClient.class.getName();
  protected Context context;

  public LocalRegionClient(Context context) {
    this.context = context;
  }

  /**
   * The base version only logs and returns null; both the URL path and the response key depend on
   * a subclass overriding it.
   */
  protected String service() {
    Logger.e(TAG, "Do not use this class directly, use a subclass with 'public String service()' defined.");
    return null; // Overridden and used by subclass
  }

  protected String regionIdField() {
    Logger.e(TAG, "Do not use this class directly, use a subclass with 'public String regionIdField()' defined.");
    return null; // Overridden and used by subclass
  }

  JSONArray regionsNearby(JSONObject json) {
    String key          = SdkData.getAppKey(context);
    String url          = Endpoint.getInstance().getTwoPlusURL();
    // With base path b, service s and app key k, the result is b/s/k/local.
    String absolute_url = Uri.parse(url).buildUpon().appendPath(service()).appendPath(key).appendPath("local").build().toString();
    Logger.d(TAG, String.format("Regions nearby service: %s url: %s", service(), absolute_url));

    JSONArray json_array;
    HttpClient client = new DefaultHttpClient();
    HttpPost request = new HttpPost(absolute_url);
    request.setHeader("Content-Type", "application/json");
    request.setHeader("Accept", "application/json");
    // Assigned only on the 200 path; every other path returns null first, so the parse below
    // always has a filled stream.
    ByteArrayOutputStream outstream;

    try {
      // string to builtin byte array rep
      byte[] bytes = json.toString().getBytes("UTF-8");
      ByteArrayEntity byte_array_entity = new ByteArrayEntity(bytes);

      // set body
      request.setEntity(byte_array_entity);
      HttpResponse response = client.execute(request);
      StatusLine statusLine = response.getStatusLine();
      // A non-200 reply has its body closed and becomes an IOException, which the catch turns into
      // a null result.
      if (statusLine.getStatusCode() == HttpStatus.SC_OK){
        outstream = new ByteArrayOutputStream();
        response.getEntity().writeTo(outstream);
        outstream.close();
      } else {
        response.getEntity().getContent().close();
        throw new IOException(statusLine.getReasonPhrase());
      }

    } catch (Exception e) {
      // Any failure here, from encoding to network to status, returns null, which callers can tell
      // apart from an empty array.
      Logger.e(TAG, "Could not assemble region request", e);
      return null;
    }

    // read to json object
    try {
      // A body that is not JSON or lacks the service key yields an empty array instead of null.
      JSONObject jobject = new JSONObject(outstream.toString());
      json_array = jobject.getJSONArray(service());
    } catch (JSONException e) {
      Logger.e(TAG, "No beacons listed in web service", e);
      json_array = new JSONArray();
    }

    return json_array;
  }

  /**
   * Expects two parameters, the event name used as the last path segment and the region id sent in
   * the body; it returns nothing to the caller.
   */
  protected class RegisterEventTask extends AsyncTask<String, String, Void> {
    @Override
    protected Void doInBackground(String... params) {
      if (params.length != 2) {
        Logger.e(TAG, "Wrong number of args for RegisterEventTask");
      } else {
        // urls
        String event = params[0];
        String key = SdkData.getAppKey(context);
        String xid = SdkData.getXid(context);
        String url = Endpoint.getInstance().getTwoPlusURL();
        String absolute_url = Uri.parse(url).buildUpon().appendPath(service()).appendPath(key).appendPath(event).build().toString();
        Logger.d(TAG, String.format("Register event %s, service: %s url: %s", event, service(), absolute_url));

        // setup json request
        JSONObject json = new JSONObject();

        try {

          json.put("xid", xid);
          // The id's field name comes from the subclass, so each service receives its own key.
          json.put(regionIdField(), params[1]);

          // prepare http request
          HttpClient httpclient = new DefaultHttpClient();
          HttpPost request = new HttpPost(absolute_url);
          request.setHeader("Content-Type", "application/json");
          request.setHeader("Accept", "application/json");

          // string to builtin byte array rep
          byte[] bytes = json.toString().getBytes("UTF-8");
          ByteArrayEntity byteArrayEntity = new ByteArrayEntity(bytes);

          // set body and execute
          request.setEntity(byteArrayEntity);
          HttpResponse response = httpclient.execute(request);

          StatusLine statusLine = response.getStatusLine();
          // Only 204 No Content counts as success; any other status or exception is logged and the
          // event is dropped without a retry.
          if(statusLine.getStatusCode() != HttpStatus.SC_NO_CONTENT) {
            response.getEntity().getContent().close();
            throw new IOException(statusLine.getReasonPhrase());
          }

        } catch (Exception e) {
          Logger.e(TAG, "Could not assemble event registration request", e);
          return null;
        }
      }
      return null;
    }
  }
}
