/*
 * Stores push notifications in a SQLite table, with every row tagged by the market (the locale
 * country from LocalizationFramework), and reads them back as Notification objects. All callers
 * share one instance from getInstance. addItem writes a row and sends a local broadcast that
 * receivers subscribe to through the register and unregister methods. getItem and getItemsByMarket
 * rebuild Notification objects from the same column set. A separate in-memory list holds
 * notifications queued for deletion: they are subtracted from the unread count until
 * removeNotifications deletes their rows. close() drops the shared instance, so the next
 * getInstance call builds a new helper with an empty queue.
 */
package com.hm.features.notifications;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.support.v4.content.LocalBroadcastManager;

import com.hm.utils.DebugUtils;
import com.hm.utils.LocalizationFramework;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Manages a database designed to store push notifications.
 */
public class NotificationDatabase extends SQLiteOpenHelper {

	/**
	 * VERSION is passed to SQLiteOpenHelper, so raising it runs onUpgrade on existing installs. A
	 * new column therefore needs both an onCreate entry and an upgrade step.
	 */
	private static final String NAME = "notifications.db";
	private static final int VERSION = 8;
	private static final String TABLE_NAME = "items";

	/**
	 * Autoincremented row id; getItem, removeItem and markAsViewed use it as the notification id.
	 */
	private static final String COLUMN_ID = BaseColumns._ID;
	private static final String COLUMN_DATE = "date";
	private static final String COLUMN_INBOX_TITLE = "title";
	private static final String COLUMN_NOTIFICATION_TITLE = "notification_title";
	private static final String COLUMN_SHORT_TEXT = "content";
	private static final String COLUMN_LONG_TEXT = "content_long_text";
	private static final String COLUMN_LINK = "link";
	private static final String COLUMN_LINK_LABEL = "link_label";
	private static final String COLUMN_BUTTON_1_LABEL = "button_1_label";
	private static final String COLUMN_BUTTON_2_LABEL = "button_2_label";
	private static final String COLUMN_BUTTON_1_LINK = "button_1_link";
	private static final String COLUMN_BUTTON_2_LINK = "button_2_link";
	private static final String COLUMN_PICTURE = "picture";
	private static final String COLUMN_VIDEO = "video";

	/**
	 * The market column is written on insert and filtered on in every query, but it is not in
	 * QUERY_PROJECTION, so it is never copied into a Notification.
	 */
	private static final String COLUMN_MARKET = "market";
	private static final String COLUMN_NEW = "new";
	private static final String COLUMN_UNREAD = "unread";
	/**
	 * An expiration time of 0 means the row never expires; both removeOldItems and
	 * getUnreadNotifications test for it.
	 */
	private static final String COLUMN_EXPIRATION_TIME = "expiration_time";
	private static final String COLUMN_CATEGORY = "category";
	private static final String COLUMN_META_CONTENT = "meta_content";
	private static final String COLUMN_META_MEDIUM = "meta_medium";
	private static final String COLUMN_META_SOURCE = "meta_source";
	private static final String COLUMN_META_NAME = "meta_name";
	private static final String COLUMN_META_TERM = "meta_term";
	private static final String COLUMN_M_ID = "m_id";
	private static final String COLUMN_D_ID = "d_id";
	private static final String COLUMN_SHOW_EXPIRATION_DATE = "show_expiration_date";
	private static final String COLUMN_LAYOUT_TYPE = "layout_type";

	/**
	 * Readers look up each column with getColumnIndex, so the order here does not matter. Every
	 * name must exist in the table, though, or the query fails.
	 */
	private static final String[] QUERY_PROJECTION = {
			COLUMN_ID,
			COLUMN_DATE,
			COLUMN_INBOX_TITLE,
			COLUMN_NOTIFICATION_TITLE,
			COLUMN_SHORT_TEXT,
			COLUMN_LONG_TEXT,
			COLUMN_LINK,
			COLUMN_LAYOUT_TYPE, COLUMN_LINK_LABEL,
			COLUMN_BUTTON_1_LABEL,
			COLUMN_BUTTON_2_LABEL,
			COLUMN_BUTTON_1_LINK,
			COLUMN_BUTTON_2_LINK,
			COLUMN_PICTURE,
			COLUMN_VIDEO,
			COLUMN_NEW,
			COLUMN_UNREAD,
			COLUMN_EXPIRATION_TIME,
			COLUMN_CATEGORY, COLUMN_META_CONTENT, COLUMN_META_MEDIUM,
			COLUMN_META_SOURCE,
			COLUMN_META_NAME,
			COLUMN_META_TERM,
			COLUMN_M_ID,
			COLUMN_D_ID,
			COLUMN_SHOW_EXPIRATION_DATE};

	/**
	 * Placeholders are bound positionally: the market first, then the row id for QUERY_SELECTION.
	 */
	private static final String QUERY_MARKET_SELECTION = COLUMN_MARKET + "=?";
	private static final String QUERY_SELECTION = QUERY_MARKET_SELECTION + " AND " + COLUMN_ID + "=?";
	/**
	 * Newest notifications first.
	 */
	private static final String QUERY_ORDER_BY = COLUMN_DATE + " DESC";

	private static final String EVENT_NOTIFICATION_DATABASE_UPDATED = "com.hm.notification_database_updated";

	/**
	 * Shared instance, guarded by the class lock in both getInstance and close.
	 */
	private static NotificationDatabase mInstance;

	/**
	 * Held only in memory and never persisted, so it is lost when the process ends or close()
	 * discards this instance.
	 */
	private List<Notification> mNotificationsToDelete;

	private NotificationDatabase(final Context context) {
		super(context, NAME, null, VERSION);
		mNotificationsToDelete = new ArrayList<Notification>();
	}

	/**
	 * The check and the creation share one lock, so concurrent first calls build only one helper.
	 * The context from the first call is the one kept; contexts passed later are ignored.
	 */
	public static NotificationDatabase getInstance(final Context context) {
		synchronized (NotificationDatabase.class) {
			if(mInstance == null) {
				mInstance = new NotificationDatabase(context);
			}
		}
		return mInstance;
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		// Fresh installs get the full current schema here and never run onUpgrade. Unlike the
		// upgrade path, show_expiration_date has no DEFAULT here, but addItem always sets it.
		db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
				+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_MARKET + " TEXT, "
				+ COLUMN_DATE + " INTEGER, "
				+ COLUMN_INBOX_TITLE + " TEXT, "
				+ COLUMN_NOTIFICATION_TITLE + " TEXT, "
				+ COLUMN_SHORT_TEXT + " TEXT, "
				+ COLUMN_LONG_TEXT + " TEXT, "
				+ COLUMN_LINK + " TEXT, "
				+ COLUMN_LAYOUT_TYPE + " TEXT, "
				+ COLUMN_LINK_LABEL + " TEXT, "
				+ COLUMN_BUTTON_1_LABEL + " TEXT, "
				+ COLUMN_BUTTON_2_LABEL + " TEXT, "
				+ COLUMN_BUTTON_1_LINK + " TEXT, "
				+ COLUMN_BUTTON_2_LINK + " TEXT, "
				+ COLUMN_PICTURE + " TEXT, "
				+ COLUMN_VIDEO + " TEXT, "
				+ COLUMN_NEW + " INTEGER, "
				+ COLUMN_UNREAD + " INTEGER, "
				+ COLUMN_EXPIRATION_TIME + " INTEGER,"
				+ COLUMN_CATEGORY + " TEXT,"
				+ COLUMN_META_CONTENT + " TEXT,"
				+ COLUMN_META_MEDIUM + " TEXT,"
				+ COLUMN_META_SOURCE + " TEXT,"
				+ COLUMN_META_NAME + " TEXT,"
				+ COLUMN_META_TERM + " TEXT,"
				+ COLUMN_M_ID + " TEXT,"
				+ COLUMN_D_ID + " TEXT,"
				+ COLUMN_SHOW_EXPIRATION_DATE + " INTEGER)");
	}

	/**
	 * Inserts the notification only if no row with its message id (its row id when it has none)
	 * exists in the current market. The method returns the new row id, or -1 when the row already
	 * existed or the insert failed. The update broadcast is sent in every case.
	 */
	public synchronized long addItem(final Context context, final Notification notification) {
		DebugUtils.log("Persisting notification: " + notification);
		long id = -1;
		final SQLiteDatabase db = getWritableDatabase();
		// Example: with no mId and notification id 42, the args are {country, "42"}, matched
		// against _id. With mId "abc", they are {country, "abc"}, matched against m_id.
		final String[] selectionArgs = new String[]{LocalizationFramework.getLocaleCountry(context),
				notification.getMId() != null ? notification.getMId() : Long.toString(notification.getNotificationId())};
		Cursor c = null;
		try {
			// The duplicate check uses the m_id column when the notification has one, and the row
			// id otherwise.
			c = db.query(TABLE_NAME, null, notification.getMId() != null ? QUERY_MARKET_SELECTION + " AND " + COLUMN_M_ID + "=?"
					: QUERY_SELECTION, selectionArgs, null, null, null);
			// An empty cursor means no matching row exists in this market, so the insert goes
			// ahead.
			if(!c.moveToFirst()) {
				final ContentValues values = new ContentValues();
				values.put(COLUMN_MARKET, LocalizationFramework.getLocaleCountry(context));
				values.put(COLUMN_DATE, notification.getDate());
				values.put(COLUMN_INBOX_TITLE, notification.getInboxTitle());
				values.put(COLUMN_NOTIFICATION_TITLE, notification.getNotificationTitle());
				values.put(COLUMN_SHORT_TEXT, notification.getShortText());
				values.put(COLUMN_LONG_TEXT, notification.getLongText());
				values.put(COLUMN_LINK, notification.getLink());
				values.put(COLUMN_LAYOUT_TYPE, notification.getLayoutType());
				values.put(COLUMN_LINK_LABEL, notification.getLinkLabel());
				values.put(COLUMN_BUTTON_1_LABEL, notification.getButton1Label());
				values.put(COLUMN_BUTTON_2_LABEL, notification.getButton2Label());
				values.put(COLUMN_BUTTON_1_LINK, notification.getButton1DeepLink());
				values.put(COLUMN_BUTTON_2_LINK, notification.getButton2DeepLink());
				values.put(COLUMN_PICTURE, notification.getPictureUrl());
				values.put(COLUMN_VIDEO, notification.getVideoUrl());
				// New rows start flagged as new and unread; markAsViewed later clears only the
				// unread flag.
				values.put(COLUMN_NEW, 1);
				values.put(COLUMN_UNREAD, 1);
				values.put(COLUMN_EXPIRATION_TIME, notification.getExpirationDate());
				values.put(COLUMN_CATEGORY, notification.getCategory());
				values.put(COLUMN_META_CONTENT, notification.getMetaContent());
				values.put(COLUMN_META_MEDIUM, notification.getMetaMedium());
				values.put(COLUMN_META_SOURCE, notification.getMetaSource());
				values.put(COLUMN_META_NAME, notification.getMetaName());
				values.put(COLUMN_META_TERM, notification.getMetaTerm());
				// The boolean is bound as 1 or 0, which is why the readers test the column with ==
				// 1.
				values.put(COLUMN_SHOW_EXPIRATION_DATE, notification.shouldShowExpirationDate());
				values.put(COLUMN_M_ID, notification.getMId());
				values.put(COLUMN_D_ID, notification.getDId());
				// insert returns -1 on failure, and that value is passed back to the caller
				// unchanged.
				id = db.insert(TABLE_NAME, "", values);
			}
		} finally {
			// The cursor is closed before the database. The helper reopens the database on the
			// next get*Database call.
			if(c != null) {
				c.close();
			}
			if(db != null) {
				db.close();
			}
		}

		// Sent after the database is closed and whether or not a row was inserted. addItem is the
		// only method here that broadcasts.
		broadcastDatabaseUpdatedEvent(context);
		return id;
	}

	/**
	 * Deletes only the row with this id in the current market; a row from another market is left
	 * alone. No broadcast is sent.
	 */
	protected synchronized void removeItem(final Context context, final long id) {
		final SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_NAME, QUERY_SELECTION, new String[]{LocalizationFramework.getLocaleCountry(context),
				Long.toString(id)});
	}

	/**
	 * Removes every row whose non-zero expiration time is at or before the current moment in epoch
	 * milliseconds.
	 */
	void removeOldItems() {
		final SQLiteDatabase db = getWritableDatabase();
		// Locale.US keeps the %d number in ASCII digits, because it is pasted into SQL text. The
		// statement has no market filter, so expired rows from every market are deleted.
		db.execSQL(String.format(Locale.US,"DELETE FROM %s WHERE %s != 0 AND %s <= %d", TABLE_NAME, COLUMN_EXPIRATION_TIME,
				COLUMN_EXPIRATION_TIME, System.currentTimeMillis()));
	}

	/**
	 * Returns null when the current market has no row with this id. Note the constructor's
	 * argument order, which differs from the column order: notificationTitle comes before
	 * inboxTitle, and expirationDate before unread.
	 */
	public synchronized Notification getItem(final Context context, final long id) {
		Notification notification = null;
		final SQLiteDatabase db = getReadableDatabase();
		final String[] selectionArgs = new String[]{LocalizationFramework.getLocaleCountry(context),
				Long.toString(id)};
		final Cursor cursor = db.query(TABLE_NAME, QUERY_PROJECTION, QUERY_SELECTION,
				selectionArgs, null, null, null);
		try {
			if(cursor.moveToFirst()) {
				final long notificationId = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
				final long date = cursor.getLong(cursor.getColumnIndex(COLUMN_DATE));
				final String inboxTitle = cursor.getString(cursor.getColumnIndex(COLUMN_INBOX_TITLE));
				final String notificationTitle = cursor.getString(cursor.getColumnIndex(COLUMN_NOTIFICATION_TITLE));
				final String shortText = cursor.getString(cursor.getColumnIndex(COLUMN_SHORT_TEXT));
				final String longText = cursor.getString(cursor.getColumnIndex(COLUMN_LONG_TEXT));
				final String link = cursor.getString(cursor.getColumnIndex(COLUMN_LINK));
				final String layoutType = cursor.getString(cursor.getColumnIndex(COLUMN_LAYOUT_TYPE));
				final String linkLabel = cursor.getString(cursor.getColumnIndex(COLUMN_LINK_LABEL));
				final String button1Label = cursor.getString(cursor.getColumnIndex(COLUMN_BUTTON_1_LABEL));
				final String button2Label = cursor.getString(cursor.getColumnIndex(COLUMN_BUTTON_2_LABEL));
				final String button1DeepLink = cursor.getString(cursor.getColumnIndex(COLUMN_BUTTON_1_LINK));
				final String button2DeepLink = cursor.getString(cursor.getColumnIndex(COLUMN_BUTTON_2_LINK));
				final String pictureUrl = cursor.getString(cursor.getColumnIndex(COLUMN_PICTURE));
				final String videoUrl = cursor.getString(cursor.getColumnIndex(COLUMN_VIDEO));
				// Only a stored value of exactly 1 reads as unread.
				final boolean unread = cursor.getInt(cursor.getColumnIndex(COLUMN_UNREAD)) == 1;
				final long expirationDate = cursor.getLong(cursor.getColumnIndex(COLUMN_EXPIRATION_TIME));
				final String category = cursor.getString(cursor.getColumnIndex(COLUMN_CATEGORY));
				final String metaContent = cursor.getString(cursor.getColumnIndex(COLUMN_META_CONTENT));
				final String metaMedium = cursor.getString(cursor.getColumnIndex(COLUMN_META_MEDIUM));
				final String metaSource = cursor.getString(cursor.getColumnIndex(COLUMN_META_SOURCE));
				final String metaName = cursor.getString(cursor.getColumnIndex(COLUMN_META_NAME));
				final String metaTerm = cursor.getString(cursor.getColumnIndex(COLUMN_META_TERM));
				final String mId = cursor.getString(cursor.getColumnIndex(COLUMN_M_ID));
				final String dId = cursor.getString(cursor.getColumnIndex(COLUMN_D_ID));
				final boolean showExpirationDate = cursor.getInt(cursor.getColumnIndex(COLUMN_SHOW_EXPIRATION_DATE)) == 1;
				notification = new Notification(notificationId, date, notificationTitle, inboxTitle, shortText,
						longText, link, layoutType, linkLabel, button1Label, button2Label, button1DeepLink, button2DeepLink, expirationDate, unread, pictureUrl, videoUrl,
						category, metaContent, metaMedium, metaSource, metaName, metaTerm, mId, dId, showExpirationDate);
			}
		} finally {
			cursor.close();
		}
		return notification;
	}

	/**
	 * Returns every row of the current market, newest first, as a new list that is empty when none
	 * match. Expired rows are not filtered out here, unlike in getUnreadNotifications.
	 */
	public List<Notification> getItemsByMarket(final Context context) {
		List<Notification> items = new ArrayList<Notification>();
		final SQLiteDatabase db = getReadableDatabase();
		final Cursor cursor = db.query(TABLE_NAME, QUERY_PROJECTION, QUERY_MARKET_SELECTION,
				new String[]{LocalizationFramework.getLocaleCountry(context)}, null, null,
				QUERY_ORDER_BY);
		try {
			while(cursor.moveToNext()) {
				final long id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
				final long date = cursor.getLong(cursor.getColumnIndex(COLUMN_DATE));
				final String inboxTitle = cursor.getString(cursor.getColumnIndex(COLUMN_INBOX_TITLE));
				final String notificationTitle = cursor.getString(cursor.getColumnIndex(COLUMN_NOTIFICATION_TITLE));
				final String shortText = cursor.getString(cursor.getColumnIndex(COLUMN_SHORT_TEXT));
				final String longText = cursor.getString(cursor.getColumnIndex(COLUMN_LONG_TEXT));
				final String link = cursor.getString(cursor.getColumnIndex(COLUMN_LINK));
				final String layoutType = cursor.getString(cursor.getColumnIndex(COLUMN_LAYOUT_TYPE));
				final String linkLabel = cursor.getString(cursor.getColumnIndex(COLUMN_LINK_LABEL));
				final String button1Label = cursor.getString(cursor.getColumnIndex(COLUMN_BUTTON_1_LABEL));
				final String button2Label = cursor.getString(cursor.getColumnIndex(COLUMN_BUTTON_2_LABEL));
				final String button1DeepLink = cursor.getString(cursor.getColumnIndex(COLUMN_BUTTON_1_LINK));
				final String button2DeepLink = cursor.getString(cursor.getColumnIndex(COLUMN_BUTTON_2_LINK));
				final String pictureUrl = cursor.getString(cursor.getColumnIndex(COLUMN_PICTURE));
				final String videoUrl = cursor.getString(cursor.getColumnIndex(COLUMN_VIDEO));
				final boolean unread = cursor.getInt(cursor.getColumnIndex(COLUMN_UNREAD)) == 1;
				final long expirationDate = cursor.getLong(cursor.getColumnIndex(COLUMN_EXPIRATION_TIME));
				final String category = cursor.getString(cursor.getColumnIndex(COLUMN_CATEGORY));
				final String metaContent = cursor.getString(cursor.getColumnIndex(COLUMN_META_CONTENT));
				final String metaMedium = cursor.getString(cursor.getColumnIndex(COLUMN_META_MEDIUM));
				final String metaSource = cursor.getString(cursor.getColumnIndex(COLUMN_META_SOURCE));
				final String metaName = cursor.getString(cursor.getColumnIndex(COLUMN_META_NAME));
				final String metaTerm = cursor.getString(cursor.getColumnIndex(COLUMN_META_TERM));
				final String mId = cursor.getString(cursor.getColumnIndex(COLUMN_M_ID));
				final String dId = cursor.getString(cursor.getColumnIndex(COLUMN_D_ID));
				final boolean showExpirationDate = cursor.getInt(cursor.getColumnIndex(COLUMN_SHOW_EXPIRATION_DATE)) == 1;
				items.add(new Notification(id, date, notificationTitle, inboxTitle, shortText, longText, link, layoutType, linkLabel,
						button1Label, button2Label, button1DeepLink, button2DeepLink, expirationDate, unread, pictureUrl, videoUrl, category,metaContent, metaMedium, metaSource, metaName, metaTerm, mId, dId, showExpirationDate));
			}
		} finally {
			cursor.close();
		}
		return items;
	}

	/**
	 * Counts rows in the current market that are unread and not expired, meaning an expiration of
	 * 0 or one at or after now. It then subtracts the queued notifications that are unread.
	 * Example: 5 matching rows with 2 unread notifications queued gives 3. If the query throws,
	 * the exception is swallowed and the count starts from 0.
	 */
	public synchronized int getUnreadNotifications(final Context context) {
		int size = 0;
		try {
			SQLiteDatabase db = getReadableDatabase();

			final Cursor c = db.query(TABLE_NAME, null,
					COLUMN_MARKET + "=? AND " + COLUMN_UNREAD + "=? AND (" + COLUMN_EXPIRATION_TIME + "=0 OR " + COLUMN_EXPIRATION_TIME + ">=?)",
					new String[] {LocalizationFramework.getLocaleCountry(context), "1", Long.toString(System.currentTimeMillis())}, null, null, null);
			// getCount needs no row reads; the null projection only widens the columns fetched.
			size = c.getCount();
			c.close();
		} catch(Exception e) {	}
		// This uses the isRead state of the queued Notification objects, not of their database
		// rows.
		size -= countNotificationsSoonToBeDeletedThatAreUnread();
		return size;
	}

	/**
	 * Counts the queued notifications whose isRead returns false.
	 */
	private int countNotificationsSoonToBeDeletedThatAreUnread() {
		int count = 0;
		for (Notification notification : mNotificationsToDelete) {
			if(!notification.isRead()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Clears the unread flag for this id in the current market only. It sends no broadcast, so
	 * registered receivers are not told.
	 */
	public synchronized void markAsViewed(final Context context, final long id) {
		final ContentValues values = new ContentValues();
		values.put(COLUMN_UNREAD, 0);
		final SQLiteDatabase db = getReadableDatabase();
		db.update(TABLE_NAME, values, QUERY_SELECTION, new String[]{LocalizationFramework.getLocaleCountry(context),
				Long.toString(id)});
	}

	/**
	 * Receivers registered here fire whenever addItem runs.
	 */
	public void registerDatabaseUpdatedBroadcastReceiver(final Context context, final BroadcastReceiver receiver) {
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(EVENT_NOTIFICATION_DATABASE_UPDATED));
	}

	/**
	 * Removes the receiver from every filter it was registered with through LocalBroadcastManager.
	 */
	public void unregisterDatabaseUpdatedBroadcastReceiver(final Context context, final BroadcastReceiver receiver) {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
	}

	private void broadcastDatabaseUpdatedEvent(final Context context) {
		final Intent intent = new Intent(EVENT_NOTIFICATION_DATABASE_UPDATED);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Takes the instance lock and then the class lock. getInstance takes only the class lock, so
	 * the two cannot deadlock. Clearing mInstance makes the next getInstance build a fresh helper,
	 * and the pending-delete queue starts empty.
	 */
	@Override
	public synchronized void close() {
		super.close();
		synchronized (NotificationDatabase.class) {
			mInstance = null;
		}
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {

		// Upgrades from versions 1 and 2 drop the table and recreate it, which loses stored
		// notifications. From version 3 onward, each column step runs for every version above
		// oldVersion.
		switch (oldVersion) {
			case 1:
			case 2:
				db.execSQL("DROP TABLE " + TABLE_NAME);
				// onCreate already builds the current schema, so the return is required. Falling
				// through would re-add existing columns, and SQLite rejects a duplicate column.
				onCreate(db);
				return;
			default:
				break;
		}

		//added in version 4
		if (oldVersion <= 3 && newVersion > 3) {
			addColumn(db, COLUMN_LONG_TEXT, "TEXT");
			addColumn(db, COLUMN_BUTTON_1_LABEL, "TEXT");
			addColumn(db, COLUMN_BUTTON_2_LABEL, "TEXT");
			addColumn(db, COLUMN_BUTTON_1_LINK, "TEXT");
			addColumn(db, COLUMN_BUTTON_2_LINK, "TEXT");
			addColumn(db, COLUMN_PICTURE, "TEXT");
			addColumn(db, COLUMN_CATEGORY, "TEXT");
			addColumn(db, COLUMN_NOTIFICATION_TITLE, "TEXT");
			// DEFAULT 0 gives existing rows a false value instead of NULL.
			addColumn(db, COLUMN_SHOW_EXPIRATION_DATE, "INTEGER", "0");
		}

		//added in version 5
		if (oldVersion <= 4 && newVersion > 4) {
			addColumn(db, COLUMN_META_CONTENT, "TEXT");
			addColumn(db, COLUMN_META_MEDIUM, "TEXT");
			addColumn(db, COLUMN_META_SOURCE, "TEXT");
			addColumn(db, COLUMN_META_NAME, "TEXT");
			addColumn(db, COLUMN_META_TERM, "TEXT");
		}

		//added in version 6
		if (oldVersion <= 5 && newVersion > 5) {
			addColumn(db, COLUMN_M_ID, "TEXT");
			addColumn(db, COLUMN_D_ID, "TEXT");
		}

		//added in version 7
		if (oldVersion <= 6 && newVersion > 6) {
			addColumn(db, COLUMN_LAYOUT_TYPE, "TEXT");
		}

		//added in version 8
		if (oldVersion <= 7 && newVersion > 7) {
			addColumn(db, COLUMN_VIDEO, "TEXT");
		}
	}

	/**
	 * The row stays in the database until removeNotifications runs. A List keeps duplicates, so
	 * the same notification can be queued twice.
	 */
	public void addNotificationToDelete(final Notification notification) {
		mNotificationsToDelete.add(notification);
	}

	public void removeNotificationToDelete(final Notification notification) {
		// List.remove drops only the first entry equal to this notification.
		mNotificationsToDelete.remove(notification);
	}

	/**
	 * Deletes each queued row in the current market, then drops those entries from the queue. They
	 * are collected into a separate list because removing from mNotificationsToDelete inside the
	 * for-each loop would throw ConcurrentModificationException. No broadcast is sent.
	 */
	public void removeNotifications(final Context context) {
		List<Notification> deletedNotifications = new ArrayList<Notification>();
		for (Notification notification : mNotificationsToDelete) {
			removeItem(context, notification.getNotificationId());
			deletedNotifications.add(notification);
		}
		mNotificationsToDelete.removeAll(deletedNotifications);
	}

	private void addColumn(final SQLiteDatabase db, final String columnName, final String columnType) {
		// The SQL is built by concatenation; every caller here passes class constants.
		db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + columnName + " " + columnType);
	}

	private void addColumn(final SQLiteDatabase db, final String columnName, final String columnType, final String defaultValue) {
		// defaultValue is inserted into the SQL as literal text, for example "0".
		db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + columnName + " " + columnType + " DEFAULT " + defaultValue);
	}
}
