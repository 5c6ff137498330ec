/*
 * Exposes three SQLite tables (stats, TagQueue, RegistrationQueue) as content URIs under an
 * authority built from the app's package name. onCreate builds the UriFactory first, then the
 * UriMatcher that reads its authority, then the database helper. The CRUD methods map the matched
 * URI to a table name, open the database through getWritableDatabase and tell the content resolver
 * about changes. If the database cannot be opened, they skip the work and return 0 or null.
 */
package com.ralnevan.sdk.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.ralnevan.sdk.db.DatabaseEntries.DatabaseHelper;
import com.ralnevan.sdk.util.Log;

import java.util.Arrays;

public class Provider extends ContentProvider {
	// Create the constants used to differentiate between the different URI
	private static final int REGISTRATIONS = 300;
	private static final int TAGS = 200;
	private static final int METRICS = 100;
	private static final int METRIC_ID = 101;

	// Helper that opens the provider's database
	private DatabaseHelper dbHelper;
	/**
	 * Static, so it is shared by every Provider instance and rebuilt on each onCreate with that
	 * instance's authority.
	 */
	private static UriMatcher uriMatcher;
    private UriFactory uriFactory;

	@Override
	public boolean onCreate() {
        // Must run before initUriMatcher, which reads the authority from uriFactory.
        uriFactory = new UriFactory(getContext());
        initUriMatcher();
		dbHelper = new DatabaseHelper(getContext());
		return (dbHelper == null) ? false : true;
	}

	// Builds the UriMatcher used to dispatch incoming URIs.
	void initUriMatcher() {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(uriFactory.getAuthority(), "metrics",METRICS);
        // The "#" wildcard matches one numeric segment, so metrics/5 maps to METRIC_ID while plain
        // metrics maps to METRICS.
        uriMatcher.addURI(uriFactory.getAuthority(), "metrics/#",
          METRIC_ID);
		uriMatcher.addURI(uriFactory.getAuthority(), "tags", TAGS);
		uriMatcher.addURI(uriFactory.getAuthority(), "registrations", REGISTRATIONS);
	}

	/**
	 * Returns null when the helper is null or opening the database throws; the exception is logged
	 * and not rethrown, so callers must null-check the result.
	 */
	private SQLiteDatabase getWritableDatabase(DatabaseHelper db) {
		SQLiteDatabase writeableDB = null;
		try {
			if (db != null) {
				writeableDB = db.getWritableDatabase();
			}
		} catch (Exception e) {
			Log.error("Provider", "Error while getting writableDataBase");
		}
		return writeableDB;
	}

	// Builds the provider authority and content URIs from the package name
    static class UriFactory {
        private final String authority;

        /**
         * For a package named com.example.app the authority becomes
         * com.example.app.RALNEVAN_PROVIDER.
         */
        UriFactory(Context context){authority = context.getPackageName() +".RALNEVAN_PROVIDER";}

        String getAuthority(){return this.authority;}

        Uri getTagsUri() {
            return Uri.parse("content://"+authority +"/tags");
        }

        Uri getRegistrationsUri() {
            return Uri.parse("content://"+authority +"/registrations");
        }

        Uri getMetricsUri(){
            return Uri.parse("content://" + authority + "/metrics");
        }
    }

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db;
		int count = 0;
		String table;
		// An unmatched URI, including the metrics/# form, throws here before any database is
		// opened.
		switch (uriMatcher.match(uri)) {
		case METRICS:
			table = "stats";
			break;

		case TAGS:
			table = "TagQueue";
			break;

		case REGISTRATIONS:
			table = "RegistrationQueue";
			break;

		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}

		db = getWritableDatabase(dbHelper);
		if (db != null) {
			count = db.delete(table, selection, selectionArgs);
			// Notifies on the URI as passed, even when no rows were deleted.
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case METRICS:
			return "vnd.ralnevan.cursor.dir/stats";
		case METRIC_ID:
			return "vnd.ralnevan.cursor.item/stats";
		case TAGS:
			return "vnd.ralnevan.cursor.dir/tags";
		case REGISTRATIONS:
			return "vnd.ralnevan.cursor.dir/registrations";
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Calling values.toString() here means values must be non-null.
		Log.debug("Provider", "insert(uri=" + uri + ", values="
				+ values.toString() + ")");

		long row;
		Uri _uri = null;
		SQLiteDatabase db;

		// The match is computed up front, but the unknown-URI exception is reached only when a
		// database was obtained; otherwise the method returns null.
		int match = uriMatcher.match(uri);
		db = getWritableDatabase(dbHelper);
		if (db != null) {
			switch (match) {
			case METRICS:
				row = db.insert("stats", null, values);

				// If record is added successfully
				if (row > 0) {
					_uri = ContentUris.withAppendedId(uriFactory.getMetricsUri(), row);
					getContext().getContentResolver().
					notifyChange(_uri, null);
				} else {
					throw new SQLException("Failed to insert row into " + uri);
				}
				break;
			case TAGS:
				row = db.insert("TagQueue", null, values);

				// If record is added successfully
				if (row > 0) {
					_uri = ContentUris.withAppendedId(uriFactory.getTagsUri(), row);
					getContext().getContentResolver().
					notifyChange(_uri, null);
				} else {
					throw new SQLException("Failed to insert row into " + uri);
				}
				break;

			case REGISTRATIONS:
				row = db.insert("RegistrationQueue", null, values);
	
				// If record is added successfully
				if (row > 0) {
					_uri = ContentUris.withAppendedId(uriFactory.getRegistrationsUri(), row);
					getContext().getContentResolver().
					notifyChange(_uri, null);
				} else {
					throw new SQLException("Failed to insert row into " + uri);
				}
				break;
			default:
				throw new UnsupportedOperationException("Unknown uri: " + uri);
			}
		}
		return _uri;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Log.debug("Provider", "query(uri=" + uri + ", proj="
				+ Arrays.toString(projection) + ")");

		// The builder is only given a table name, so a selection or sort order from the caller
		// reaches SQLite as passed.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		Cursor c = null;
		SQLiteDatabase db = null;

		switch (uriMatcher.match(uri)) {
		case METRICS:
			qb.setTables("stats");
			break;

		case TAGS:
			qb.setTables("TagQueue");
			break;

		case REGISTRATIONS:
			qb.setTables("RegistrationQueue");
			break;

		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}

		// Queries also open the database for writing, through the same null-returning helper.
		db = getWritableDatabase(dbHelper);
		if (db != null) {
			// The table, projection, selection and sort order reach the builder; grouping and
			// having are always passed as null.
			c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
			// The cursor watches this URI and its descendants, so inserts that notify an item URI
			// such as tags/7 also refresh cursors on tags.
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}
		// Null when the database could not be opened.
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Log.debug("Provider", "update(uri=" + uri + ", values="
				+ values.toString() + ")");
		SQLiteDatabase db;
		int count = 0;
		String table;

		switch (uriMatcher.match(uri)) {
		case METRICS:
			table = "stats";
			break;

		case TAGS:
			table = "TagQueue";
			break;

		case REGISTRATIONS:
			table = "RegistrationQueue";
			break;

		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}

		db = getWritableDatabase(dbHelper);
		if (db != null) {
			// Returns the number of rows changed; notification below fires on the passed URI even
			// when that number is 0.
			count = db.update(table, values, selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}
}
