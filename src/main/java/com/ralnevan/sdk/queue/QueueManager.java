/*
 * Keeps jobs as JSON rows under the subclass's content path. add writes a row and starts the given
 * service, which repeats peek, do the job, success until peek returns null. peek and success both
 * re-read the first row, so each job must end with success before the next peek, or the same job
 * comes back.
 */
package com.ralnevan.sdk.queue;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.ralnevan.sdk.db.DatabaseEntries;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * A retry queue kept in the SDK's Provider: add() stores a job and starts the service that works
 * the queue; the service takes the oldest job (peek) and drops it once done (success).
 */
public class QueueManager {
	/**
	 * The lock is static, so all queues and instances in the process share it and add, peek,
	 * success and clearQueue never interleave.
	 */
	private static final Object LOCK = new Object();
	private final Context context;
	private final Uri uri;

	QueueManager(Context context, String path) {
		this.context = context;
		this.uri = DatabaseEntries.uri(context, path);
	}

	public void add(Service service, HashMap<String, String> data) {
		synchronized (LOCK) {
			ContentValues values = new ContentValues();
			values.put(DatabaseEntries.DATA, new JSONObject(data).toString());
			context.getContentResolver().insert(uri, values);
		}
		// Only the service's class is used. The start follows the insert, so the service finds the
		// row.
		context.startService(new Intent(context, service.getClass()));
	}

	/** The oldest job's data, or null when the queue is empty. */
	public HashMap<String, String> peek() {
		synchronized (LOCK) {
			Cursor c = context.getContentResolver().query(uri, new String[]{DatabaseEntries.ID, DatabaseEntries.DATA}, null, null, null);
			try {
				// Returning null is the signal that the queue is empty.
				if (c == null || !c.moveToFirst()) {
					return null;
				}
				HashMap<String, String> data = new HashMap<String, String>();
				JSONObject json = new JSONObject(c.getString(1));
				for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
					String key = keys.next();
					data.put(key, json.getString(key));
				}
				return data;
			} catch (JSONException e) {
				// Unreadable JSON gives an empty map, not null, so the worker still sees a job;
				// the row stays until success drops it.
				return new HashMap<String, String>();
			} finally {
				if (c != null) c.close();
			}
		}
	}

	/** Drops the oldest job: it is done. */
	public void success() {
		synchronized (LOCK) {
			Cursor c = context.getContentResolver().query(uri, new String[]{DatabaseEntries.ID}, null, null, null);
			try {
				if (c != null && c.moveToFirst()) {
					// The delete uses the first row's id, which is the row peek read if nothing
					// changed in between.
					context.getContentResolver().delete(uri, DatabaseEntries.ID + "=?", new String[]{c.getString(0)});
				}
			} finally {
				if (c != null) c.close();
			}
		}
	}

	public int elementCount() {
		Cursor c = context.getContentResolver().query(uri, new String[]{DatabaseEntries.ID}, null, null, null);
		try {
			// Returns 0 when the provider gives no cursor.
			return c == null ? 0 : c.getCount();
		} finally {
			if (c != null) c.close();
		}
	}

	public void clearQueue() {
		synchronized (LOCK) {
			context.getContentResolver().delete(uri, null, null);
		}
	}
}
