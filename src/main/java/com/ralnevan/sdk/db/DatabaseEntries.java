/*
 * Holds the column names shared by the metrics and queue code, builds the content URIs they query,
 * and creates the three tables on first open. Every table has an AUTOINCREMENT _id, so ids grow
 * with insertion order and are never reused.
 */
package com.ralnevan.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The SDK database behind Provider: the metrics table (stats) and the two retry queues (TagQueue,
 * RegistrationQueue), each queue row holding one job's data as JSON.
 */
public final class DatabaseEntries {
	public static final String ID = "_id";
	public static final String ACTION = "action";
	public static final String VALUE = "value";
	public static final String DATA = "data";

	private DatabaseEntries() {
	}

	/** content://<package>.RALNEVAN_PROVIDER/<path>, as Provider's UriFactory builds it. */
	public static Uri uri(Context context, String path) {
		return Uri.parse("content://" + context.getPackageName() + ".RALNEVAN_PROVIDER/" + path);
	}

	public static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			// The database file is ralnevan_sdk.db at schema version 1. SQLiteOpenHelper calls
			// onCreate only when that file does not exist yet.
			super(context, "ralnevan_sdk.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE stats (_id INTEGER PRIMARY KEY AUTOINCREMENT, action TEXT, value TEXT)");
			db.execSQL("CREATE TABLE TagQueue (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)");
			db.execSQL("CREATE TABLE RegistrationQueue (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
