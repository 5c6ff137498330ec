/*
 * Stores one row per metric through the content resolver and sends them later. sendMetrics reads
 * all rows in one query, posts them as one JSON array, and deletes exactly the rows it sent, so
 * rows added during a send wait for the next run. Nothing is deleted unless the server answers
 * 2xx.
 */
package com.ralnevan.sdk.metrics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ralnevan.sdk.Endpoint;
import com.ralnevan.sdk.SdkData;
import com.ralnevan.sdk.db.DatabaseEntries;
import com.ralnevan.sdk.util.HttpHelper;
import com.ralnevan.sdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Metrics are stored in the SDK's Provider (table stats) and sent in one batch by
 * MetricsIntentService once the device has an xid; sent rows are removed.
 */
public class RalnevanMetricsManager {
	private static final String TAG = "RalnevanMetricsManager";

	public static void addMetric(Context context, MetricAction action, String value) {
		ContentValues values = new ContentValues();
		// The action is stored as the enum name, e.g. APP_OPENED, next to a free-form value.
		values.put(DatabaseEntries.ACTION, action.name());
		values.put(DatabaseEntries.VALUE, value);
		context.getContentResolver().insert(DatabaseEntries.uri(context, "metrics"), values);
	}

	public static void removeAllMetrics(Context context) {
		context.getContentResolver().delete(DatabaseEntries.uri(context, "metrics"), null, null);
	}

	/**
	 * Sends the stored metrics. True when nothing is left to send; false when the device has no
	 * xid yet or the server did not take them.
	 */
	public static boolean sendMetrics(Context context) {
		String xid = SdkData.getXid(context);
		if (xid == null || xid.length() == 0) {
			// Without an xid the URL cannot be built, so rows stay and false lets the caller retry
			// later.
			return false;
		}
		Uri uri = DatabaseEntries.uri(context, "metrics");
		ArrayList<String> ids = new ArrayList<String>();
		JSONArray metrics = new JSONArray();
		Cursor c = context.getContentResolver().query(uri, new String[]{DatabaseEntries.ID, DatabaseEntries.ACTION, DatabaseEntries.VALUE}, null, null, null);
		try {
			while (c != null && c.moveToNext()) {
				ids.add(c.getString(0));
				metrics.put(new JSONObject().put("action", c.getString(1)).put("value", c.getString(2)));
			}
		} catch (JSONException e) {
			// A JSONException here sends nothing and deletes nothing.
			return false;
		} finally {
			if (c != null) c.close();
		}
		if (ids.isEmpty()) {
			// An empty table counts as success, without a request.
			return true;
		}
		try {
			// The body looks like {"metrics":[{"action":"SN_ACK","value":"42"}]} and goes to the
			// metrics URL + xid + "?appKey=...".
			String body = new JSONObject().put("metrics", metrics).toString();
			HttpHelper.Response response = HttpHelper.postJson(Endpoint.getInstance().getMetricsURL() + xid
					+ "?appKey=" + SdkData.getAppKey(context), body);
			if (response.getHttpResponseCode() / 100 != 2) {
				Logger.e(TAG, "Metrics not sent: " + response);
				return false;
			}
			for (String id : ids) {
				// Deleting by id rather than all rows removes only this batch.
				context.getContentResolver().delete(uri, DatabaseEntries.ID + "=?", new String[]{id});
			}
			return true;
		} catch (JSONException e) {
			return false;
		} catch (IOException e) {
			Logger.e(TAG, "Metrics not sent", e);
			return false;
		}
	}
}
