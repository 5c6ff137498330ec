/*
 * Caches the shopping bag in a local SQLite database as three tables: bag entries, a totals row
 * and a last-accessed date. Every row is tagged with the current locale country, so bags for
 * different markets stay apart in one file. Callers get the single helper through getInstance.
 * update replaces the current market's rows in one transaction by clearing them and then inserting
 * entries, totals and date, and the getters read them back for the same market. Every public
 * method locks the helper instance, opens the database and closes it again before returning, so
 * calls from different threads in this process run one at a time.
 */
package com.hm.features.store.bag.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hm.utils.LocalizationFramework;

import java.util.ArrayList;

/**
 * Extends SQLiteOpenHelper, so the framework runs onCreate on the first open of the file and
 * onUpgrade when the stored schema version is below VERSION.
 */
public class BagDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "shopping_bag.db";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open, and onUpgrade
     * throws away every stored bag for every market.
     */
    private static final int VERSION = 20;

    private static final String TABLE_BAG_ENTRIES = "bag_entries";
    private static final String TABLE_TOTALS = "bag_totals";
    private static final String TABLE_LAST_ACCESSED = "last_accessed";
    /**
     * This column exists in all three tables and holds LocalizationFramework.getLocaleCountry for
     * the context at write time; every query and delete below filters on it.
     */
    private static final String MARKET = "market";

    private final static String ENTRY_ORDER_ROW_ID = "order_row_id";
    private final static String ENTRY_PRODUCT_CODE = "product_code";
    private final static String ENTRY_ARTICLE_CODE = "article_code";
    private final static String ENTRY_ACTIVITY_ARTICLE_NUMBER = "activity_article_number";
    private final static String ENTRY_COLOUR_CODE = "colour_code";
    private final static String ENTRY_STOCK_SIZE_CODE = "stock_size_code";
    private final static String ENTRY_QUANTITY = "quantity";
    private final static String ENTRY_IS_CART_STARTER = "is_cart_starter";
    private final static String ENTRY_WEB_SHOP_ORIGIN = "web_shop_origin";
    private final static String ENTRY_START_SHOP_ORIGIN = "start_shop_origin";
    private final static String ENTRY_INCREASABLE_STATE = "increasable_state";
    /**
     * Declared TEXT in the schema but written as 1 or 0 and read back with getInt compared to 1,
     * the same as the INT flag columns.
     */
    private final static String ENTRY_DECREASABLE = "decreasable";
    private final static String ENTRY_NAME = "name";
    private final static String ENTRY_UNLOCALIZED_NAME = "unlocalized_name";
    /**
     * Filled from BagEntry.getArticleName in addBagEntry, and its value goes back into the same
     * constructor position when read.
     */
    private final static String ENTRY_COLOUR_NAME = "colour_name";
    private final static String ENTRY_SIZE_NAME = "size_name";
    private final static String ENTRY_AVAILABLE_FOR_PURCHASE = "available_for_purchase";
    private final static String ENTRY_ESTIMATED_DELIVERY_DATE = "estimated_delivery_date";
    private final static String ENTRY_THUMBNAIL_URL_SKELETON = "thumbnail_url_skeleton";
    private final static String ENTRY_ITEM_PRICE = "item_price";
    private final static String ENTRY_ITEM_PRICE_AS_VALUE = "item_price_as_value";
    private final static String ENTRY_TOTAL_PRICE = "total_price";
    private final static String ENTRY_ON_SALE = "on_sale";
    private final static String ENTRY_OLD_ITEM_PRICE = "old_item_price";
    private final static String ENTRY_OLD_TOTAL_PRICE = "old_total_price";
    private final static String ENTRY_OFFER_DESCRIPTION = "offer_description";
    private final static String ENTRY_METRICS_CATEGORY_ID = "metrics_category_id";
    private final static String ENTRY_VARIANT_CODE = "variant_code";
    private final static String ENTRY_OLD_ITEM_PRICE_AS_VALUE = "old_item_price_as_value";
    private final static String ENTRY_DISCOUNT = "discount";
    private final static String ENTRY_CAMPAIGN_ID = "campaign_id";
    private final static String ENTRY_IS_UGC_SHOWN = "ugc_shown";

    private final static String TOTALS_TOTAL_PRICE_BEFORE_DISCOUNT = "total_price_before_discount";
    private final static String TOTALS_TOTAL_DISCOUNT = "total_discount";
    private final static String TOTALS_TOTAL_FREIGHT_FEE = "total_freight_fee";
    private final static String TOTALS_TOTAL_PRICE = "total_price";
    private final static String TOTALS_PRODUCT_SUBTOTAL = "product_subtotal";
    private final static String TOTALS_DISCLAIMER = "disclaimer";

    private static final String LAST_ACCESSED_DATE = "date";

    /**
     * Shared helper, created lazily by getInstance and dropped by destroy; every synchronized
     * block below locks on it.
     */
    private static BagDatabase sInstance;

    private BagDatabase(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    /**
     * Synchronized so that two threads making the first call at the same time still build only one
     * helper. The application context is stored because the instance can outlive the caller's own
     * context.
     */
    public static synchronized BagDatabase getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new BagDatabase(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Flags are stored as INT 1 or 0, and prices, dates and codes as the TEXT the BagEntry and
     * BagTotals getters return. The _id column is generated by SQLite and is never passed back to
     * callers.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_BAG_ENTRIES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + MARKET + " TEXT, " + ENTRY_ORDER_ROW_ID + " TEXT, " + ENTRY_PRODUCT_CODE + " TEXT, " + ENTRY_ARTICLE_CODE + " TEXT, " + ENTRY_ACTIVITY_ARTICLE_NUMBER + " TEXT, " + ENTRY_COLOUR_CODE + " TEXT, " + ENTRY_STOCK_SIZE_CODE + " TEXT, " + ENTRY_QUANTITY + " INT, " + ENTRY_IS_CART_STARTER + " INT, " + ENTRY_WEB_SHOP_ORIGIN + " TEXT, " + ENTRY_START_SHOP_ORIGIN + " TEXT, " + ENTRY_INCREASABLE_STATE + " TEXT, " + ENTRY_DECREASABLE + " TEXT, " + ENTRY_NAME + " TEXT, " + ENTRY_UNLOCALIZED_NAME + " TEXT, " + ENTRY_COLOUR_NAME + " TEXT, " + ENTRY_SIZE_NAME + " TEXT, " + ENTRY_AVAILABLE_FOR_PURCHASE + " INT, " + ENTRY_ESTIMATED_DELIVERY_DATE + " TEXT, " + ENTRY_THUMBNAIL_URL_SKELETON + " TEXT, " + ENTRY_ITEM_PRICE + " TEXT, " + ENTRY_ITEM_PRICE_AS_VALUE + " TEXT, " + ENTRY_TOTAL_PRICE + " TEXT, " + ENTRY_ON_SALE + " INT, " + ENTRY_OLD_ITEM_PRICE + " TEXT, " + ENTRY_OLD_TOTAL_PRICE + " TEXT, " + ENTRY_OFFER_DESCRIPTION + " TEXT, " + ENTRY_METRICS_CATEGORY_ID + " TEXT, " + ENTRY_VARIANT_CODE + " TEXT, " + ENTRY_OLD_ITEM_PRICE_AS_VALUE + " TEXT, "+ ENTRY_DISCOUNT + " TEXT, "+ ENTRY_CAMPAIGN_ID + " TEXT, "+ ENTRY_IS_UGC_SHOWN + " INT)");
        // Holds the bag totals; update leaves one row per market, because it clears that market's
        // rows before inserting.
        db.execSQL("CREATE TABLE " + TABLE_TOTALS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + MARKET + " TEXT, " + TOTALS_TOTAL_PRICE_BEFORE_DISCOUNT + " TEXT, " + TOTALS_TOTAL_DISCOUNT + " TEXT, " + TOTALS_TOTAL_FREIGHT_FEE + " TEXT, " + TOTALS_TOTAL_PRICE + " TEXT, " + TOTALS_PRODUCT_SUBTOTAL + " TEXT, " + TOTALS_DISCLAIMER + " TEXT)");
        // Holds one date string per market, written alongside the entries and totals.
        db.execSQL("CREATE TABLE " + TABLE_LAST_ACCESSED + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + MARKET + " TEXT, " + LAST_ACCESSED_DATE + " TEXT)");
    }

    /**
     * Runs only when the stored version is older than VERSION.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Nothing is migrated, so the bag stays empty until the next update call stores it again.
        if(oldVersion != newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_BAG_ENTRIES); // On upgrade all tables are dropped and recreated empty
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_TOTALS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_LAST_ACCESSED);
            onCreate(db);
        }
    }

    // Shopping bag entries

    protected void update(Context context, ArrayList<BagEntry> bagEntries, BagTotals bagTotals, String lastAccessedDate) {
        // Locks the same monitor as the readers, so a reader in this process never sees the
        // market's bag half replaced.
        synchronized (BagDatabase.this) {
            final SQLiteDatabase db = getWritableDatabase();
            // Clearing and inserting share one transaction. If any step throws,
            // setTransactionSuccessful is skipped, endTransaction rolls back, and the previous bag
            // for this market is kept.
            db.beginTransaction();
            try {
                // Only the current market's rows are deleted; rows stored under other locale
                // countries stay untouched.
                clear(context, db);
                // bagEntries and bagTotals must not be null, because iterating or calling getters
                // on null throws before commit and rolls the whole update back.
                addBagEntries(context, bagEntries, db);
                addBagTotals(context, bagTotals, db);
                addLastAccessedDate(context, lastAccessedDate, db);
                db.setTransactionSuccessful();
            }
            finally {
                db.endTransaction();
                // The helper reopens the database on the next getWritableDatabase or
                // getReadableDatabase call, so closing here after every update is how every method
                // in this class works.
                db.close();
            }
        }
    }

    /**
     * Inserts one row per list element, in list order; an empty list inserts nothing and leaves
     * the market with no entries.
     */
    private void addBagEntries(Context context, ArrayList<BagEntry> entries, SQLiteDatabase db) {
        for(BagEntry entry : entries) {
            addBagEntry(context, entry, db);
        }
    }

    /**
     * Maps one BagEntry to one row of the entries table. The market value comes from the context
     * at insert time, not from the entry, so a later reader only sees it under the same locale
     * country.
     */
    private void addBagEntry(Context context, BagEntry entry, SQLiteDatabase db) {
        final ContentValues values = new ContentValues();
        values.put(MARKET, LocalizationFramework.getLocaleCountry(context));
        values.put(ENTRY_ORDER_ROW_ID, entry.getOrderRowId());
        values.put(ENTRY_PRODUCT_CODE, entry.getProductCode());
        values.put(ENTRY_ARTICLE_CODE, entry.getArticleCode());
        values.put(ENTRY_ACTIVITY_ARTICLE_NUMBER, entry.getActivityArticleNumber());
        values.put(ENTRY_COLOUR_CODE, entry.getColourCode());
        values.put(ENTRY_STOCK_SIZE_CODE, entry.getStockSizeCode());
        values.put(ENTRY_QUANTITY, entry.getQuantity());
        // Booleans become 1 or 0 so the readers can restore them by comparing with 1.
        values.put(ENTRY_IS_CART_STARTER, entry.isCartStarter() ? 1 : 0);
        values.put(ENTRY_WEB_SHOP_ORIGIN, entry.getWebShopOrigin());
        values.put(ENTRY_START_SHOP_ORIGIN, entry.getStartShopOrigin());
        values.put(ENTRY_INCREASABLE_STATE, entry.getIncreaseableState());
        values.put(ENTRY_DECREASABLE, entry.isDecreaseable() ? 1 : 0);
        values.put(ENTRY_NAME, entry.getName());
        values.put(ENTRY_UNLOCALIZED_NAME, entry.getUnlocalizedName());
        values.put(ENTRY_COLOUR_NAME, entry.getArticleName());
        values.put(ENTRY_SIZE_NAME, entry.getSizeName());
        values.put(ENTRY_AVAILABLE_FOR_PURCHASE, entry.isAvailableForPurchase() ? 1 : 0);
        values.put(ENTRY_ESTIMATED_DELIVERY_DATE, entry.getEstimatedDeliveryDate());
        values.put(ENTRY_THUMBNAIL_URL_SKELETON, entry.getThumbnailUrlSkeleton());
        values.put(ENTRY_ITEM_PRICE, entry.getItemPrice());
        values.put(ENTRY_ITEM_PRICE_AS_VALUE, entry.getItemPriceAsValue());
        values.put(ENTRY_TOTAL_PRICE, entry.getTotalPrice());
        values.put(ENTRY_ON_SALE, entry.isOnSale() ? 1 : 0);
        values.put(ENTRY_OLD_ITEM_PRICE, entry.getOldItemPrice());
        values.put(ENTRY_OLD_TOTAL_PRICE, entry.getOldTotalPrice());
        values.put(ENTRY_OFFER_DESCRIPTION, entry.getOfferDescription());
        values.put(ENTRY_METRICS_CATEGORY_ID, entry.getMetricsCategoryId());
        values.put(ENTRY_VARIANT_CODE, entry.getVariantCode());
        values.put(ENTRY_OLD_ITEM_PRICE_AS_VALUE, entry.getOldItemPriceAsValue());
        values.put(ENTRY_DISCOUNT, entry.getDiscount());
        values.put(ENTRY_CAMPAIGN_ID, entry.getCampaignId());
        values.put(ENTRY_IS_UGC_SHOWN, entry.isProductHasUgc() ? 1 : 0);
        db.insert(TABLE_BAG_ENTRIES, "", values);
    }

    /**
     * Returns every entry of the current market in the order the query yields them. It returns an
     * empty list, never null, when none are stored.
     */
    public ArrayList<BagEntry> getBagEntries(Context context) {
        synchronized (BagDatabase.this) {
            ArrayList<BagEntry> bagEntries = new ArrayList<BagEntry>();
            // The projection includes _id and market, but the constructor below reads neither of
            // them.
            final String BAG_ENTRIES_ARGS[] = {"_id", MARKET, ENTRY_ORDER_ROW_ID, ENTRY_PRODUCT_CODE, ENTRY_ARTICLE_CODE, ENTRY_ACTIVITY_ARTICLE_NUMBER, ENTRY_COLOUR_CODE, ENTRY_STOCK_SIZE_CODE, ENTRY_QUANTITY, ENTRY_IS_CART_STARTER, ENTRY_WEB_SHOP_ORIGIN, ENTRY_START_SHOP_ORIGIN, ENTRY_INCREASABLE_STATE, ENTRY_DECREASABLE, ENTRY_NAME, ENTRY_UNLOCALIZED_NAME, ENTRY_COLOUR_NAME, ENTRY_SIZE_NAME, ENTRY_AVAILABLE_FOR_PURCHASE, ENTRY_ESTIMATED_DELIVERY_DATE, ENTRY_THUMBNAIL_URL_SKELETON, ENTRY_ITEM_PRICE, ENTRY_ITEM_PRICE_AS_VALUE, ENTRY_TOTAL_PRICE, ENTRY_ON_SALE, ENTRY_OLD_ITEM_PRICE, ENTRY_OLD_TOTAL_PRICE, ENTRY_OFFER_DESCRIPTION, ENTRY_METRICS_CATEGORY_ID, ENTRY_VARIANT_CODE, ENTRY_OLD_ITEM_PRICE_AS_VALUE, ENTRY_DISCOUNT, ENTRY_CAMPAIGN_ID, ENTRY_IS_UGC_SHOWN};
            final SQLiteDatabase db = getWritableDatabase();
            // The market filter makes entries written under another locale country invisible here.
            // For example, rows stored while the locale country was one value are not returned
            // after it changes to another.
            final Cursor cursor = db.query(TABLE_BAG_ENTRIES, BAG_ENTRIES_ARGS, MARKET + "=?", new String[]{LocalizationFramework.getLocaleCountry(context)}, null, null, null);
            if(cursor.moveToFirst()) {
                do {
                    // The arguments are positional and must follow the parameter order of the
                    // BagEntry constructor. Each flag is true only when its column holds exactly
                    // 1, so 0 or any other value reads as false.
                    BagEntry entry = new BagEntry(
                            cursor.getString(cursor.getColumnIndex(ENTRY_ORDER_ROW_ID)),
                            cursor.getString(cursor.getColumnIndex(ENTRY_PRODUCT_CODE)),
                            cursor.getString(cursor.getColumnIndex(ENTRY_ARTICLE_CODE)),
                            cursor.getString(cursor.getColumnIndex(ENTRY_ACTIVITY_ARTICLE_NUMBER)),
                            cursor.getString(cursor.getColumnIndex(ENTRY_COLOUR_CODE)),
                            cursor.getString(cursor.getColumnIndex(ENTRY_STOCK_SIZE_CODE)),
                            cursor.getInt(cursor.getColumnIndex(ENTRY_QUANTITY)),
                            cursor.getInt(cursor.getColumnIndex(ENTRY_IS_CART_STARTER)) == 1,
                            cursor.getString(cursor.getColumnIndex(ENTRY_WEB_SHOP_ORIGIN)),
                            cursor.getString(cursor.getColumnIndex(ENTRY_START_SHOP_ORIGIN)),
                            cursor.getString(cursor.getColumnIndex(ENTRY_INCREASABLE_STATE)),
                            cursor.getInt(cursor.getColumnIndex(ENTRY_DECREASABLE)) == 1,
                            cursor.getString(cursor.getColumnIndex(ENTRY_NAME)),
                            cursor.getString(cursor.getColumnIndex(ENTRY_UNLOCALIZED_NAME)),
                            cursor.getString(cursor.getColumnIndex(ENTRY_COLOUR_NAME)),
                            cursor.getString(cursor.getColumnIndex(ENTRY_SIZE_NAME)),
                            cursor.getInt(cursor.getColumnIndex(ENTRY_AVAILABLE_FOR_PURCHASE)) == 1,
                            cursor.getString(cursor.getColumnIndex(ENTRY_ESTIMATED_DELIVERY_DATE)),
                            cursor.getString(cursor.getColumnIndex(ENTRY_THUMBNAIL_URL_SKELETON)),
                            cursor.getString(cursor.getColumnIndex(ENTRY_ITEM_PRICE)),
                            cursor.getString(cursor.getColumnIndex(ENTRY_ITEM_PRICE_AS_VALUE)),
                            cursor.getString(cursor.getColumnIndex(ENTRY_TOTAL_PRICE)),
                            cursor.getInt(cursor.getColumnIndex(ENTRY_ON_SALE)) == 1,
                            cursor.getString(cursor.getColumnIndex(ENTRY_OLD_ITEM_PRICE)),
                            cursor.getString(cursor.getColumnIndex(ENTRY_OLD_TOTAL_PRICE)),
                            cursor.getString(cursor.getColumnIndex(ENTRY_OFFER_DESCRIPTION)),
                            cursor.getString(cursor.getColumnIndex(ENTRY_METRICS_CATEGORY_ID)),
                            cursor.getString(cursor.getColumnIndex(ENTRY_VARIANT_CODE)),
                            cursor.getString(cursor.getColumnIndex(ENTRY_OLD_ITEM_PRICE_AS_VALUE)),
                            cursor.getString(cursor.getColumnIndex(ENTRY_DISCOUNT)),
                            cursor.getString(cursor.getColumnIndex(ENTRY_CAMPAIGN_ID)),
                            cursor.getInt(cursor.getColumnIndex(ENTRY_IS_UGC_SHOWN)) == 1
                    );
                    bagEntries.add(entry);
                }
                while(cursor.moveToNext());
            }
            // The cursor is closed before the database it reads from.
            cursor.close();
            db.close();
            return bagEntries;
        }
    }

    /**
     * Looks up one entry in the current market by activity article number and stock size code. It
     * returns null when no row matches, and the first row returned when several do.
     */
    protected BagEntry getEntry(Context context, String articleCode, String stockSizeCode) {
        synchronized (BagDatabase.this) {
            BagEntry bagEntry = null;

            final String BAG_ENTRIES_ARGS[] = {"_id", MARKET, ENTRY_ORDER_ROW_ID, ENTRY_PRODUCT_CODE, ENTRY_ARTICLE_CODE, ENTRY_ACTIVITY_ARTICLE_NUMBER, ENTRY_COLOUR_CODE, ENTRY_STOCK_SIZE_CODE, ENTRY_QUANTITY, ENTRY_IS_CART_STARTER, ENTRY_WEB_SHOP_ORIGIN, ENTRY_START_SHOP_ORIGIN, ENTRY_INCREASABLE_STATE, ENTRY_DECREASABLE, ENTRY_NAME, ENTRY_UNLOCALIZED_NAME, ENTRY_COLOUR_NAME, ENTRY_SIZE_NAME, ENTRY_AVAILABLE_FOR_PURCHASE, ENTRY_ESTIMATED_DELIVERY_DATE, ENTRY_THUMBNAIL_URL_SKELETON, ENTRY_ITEM_PRICE, ENTRY_ITEM_PRICE_AS_VALUE, ENTRY_TOTAL_PRICE, ENTRY_ON_SALE, ENTRY_OLD_ITEM_PRICE, ENTRY_OLD_TOTAL_PRICE, ENTRY_OFFER_DESCRIPTION, ENTRY_METRICS_CATEGORY_ID, ENTRY_VARIANT_CODE, ENTRY_OLD_ITEM_PRICE_AS_VALUE, ENTRY_DISCOUNT, ENTRY_CAMPAIGN_ID, ENTRY_IS_UGC_SHOWN};
            final SQLiteDatabase db = getWritableDatabase();
            // The articleCode argument is compared with the activity_article_number column, and
            // all three bind values are matched as exact strings.
            final Cursor cursor = db.query(TABLE_BAG_ENTRIES, BAG_ENTRIES_ARGS, MARKET + "=? AND " + ENTRY_ACTIVITY_ARTICLE_NUMBER + "=? AND " + ENTRY_STOCK_SIZE_CODE + "=?", new String[]{LocalizationFramework.getLocaleCountry(context), articleCode, stockSizeCode}, null, null, null);
            if (cursor.moveToFirst()) {
                // Same positional mapping as in getBagEntries; a change to the BagEntry
                // constructor must be made in both places.
                bagEntry = new BagEntry(
                        cursor.getString(cursor.getColumnIndex(ENTRY_ORDER_ROW_ID)),
                        cursor.getString(cursor.getColumnIndex(ENTRY_PRODUCT_CODE)),
                        cursor.getString(cursor.getColumnIndex(ENTRY_ARTICLE_CODE)),
                        cursor.getString(cursor.getColumnIndex(ENTRY_ACTIVITY_ARTICLE_NUMBER)),
                        cursor.getString(cursor.getColumnIndex(ENTRY_COLOUR_CODE)),
                        cursor.getString(cursor.getColumnIndex(ENTRY_STOCK_SIZE_CODE)),
                        cursor.getInt(cursor.getColumnIndex(ENTRY_QUANTITY)),
                        cursor.getInt(cursor.getColumnIndex(ENTRY_IS_CART_STARTER)) == 1,
                        cursor.getString(cursor.getColumnIndex(ENTRY_WEB_SHOP_ORIGIN)),
                        cursor.getString(cursor.getColumnIndex(ENTRY_START_SHOP_ORIGIN)),
                        cursor.getString(cursor.getColumnIndex(ENTRY_INCREASABLE_STATE)),
                        cursor.getInt(cursor.getColumnIndex(ENTRY_DECREASABLE)) == 1,
                        cursor.getString(cursor.getColumnIndex(ENTRY_NAME)),
                        cursor.getString(cursor.getColumnIndex(ENTRY_UNLOCALIZED_NAME)),
                        cursor.getString(cursor.getColumnIndex(ENTRY_COLOUR_NAME)),
                        cursor.getString(cursor.getColumnIndex(ENTRY_SIZE_NAME)),
                        cursor.getInt(cursor.getColumnIndex(ENTRY_AVAILABLE_FOR_PURCHASE)) == 1,
                        cursor.getString(cursor.getColumnIndex(ENTRY_ESTIMATED_DELIVERY_DATE)),
                        cursor.getString(cursor.getColumnIndex(ENTRY_THUMBNAIL_URL_SKELETON)),
                        cursor.getString(cursor.getColumnIndex(ENTRY_ITEM_PRICE)),
                        cursor.getString(cursor.getColumnIndex(ENTRY_ITEM_PRICE_AS_VALUE)),
                        cursor.getString(cursor.getColumnIndex(ENTRY_TOTAL_PRICE)),
                        cursor.getInt(cursor.getColumnIndex(ENTRY_ON_SALE)) == 1,
                        cursor.getString(cursor.getColumnIndex(ENTRY_OLD_ITEM_PRICE)),
                        cursor.getString(cursor.getColumnIndex(ENTRY_OLD_TOTAL_PRICE)),
                        cursor.getString(cursor.getColumnIndex(ENTRY_OFFER_DESCRIPTION)),
                        cursor.getString(cursor.getColumnIndex(ENTRY_METRICS_CATEGORY_ID)),
                        cursor.getString(cursor.getColumnIndex(ENTRY_VARIANT_CODE)),
                        cursor.getString(cursor.getColumnIndex(ENTRY_OLD_ITEM_PRICE_AS_VALUE)),
                        cursor.getString(cursor.getColumnIndex(ENTRY_DISCOUNT)),
                        cursor.getString(cursor.getColumnIndex(ENTRY_CAMPAIGN_ID)),
                        cursor.getInt(cursor.getColumnIndex(ENTRY_IS_UGC_SHOWN)) == 1
                );
            }
            cursor.close();
            db.close();
            return bagEntry;
        }
    }

    // Shopping bag totals

    private void addBagTotals(Context context, BagTotals totals, SQLiteDatabase db) {
        // Writes the single totals row for the current market. The disclaimer column receives
        // getCombinedShoppingBagInformation, and getBagTotals passes it back as the last
        // constructor argument.
        ContentValues values = new ContentValues();
        values.put(MARKET, LocalizationFramework.getLocaleCountry(context));
        values.put(TOTALS_TOTAL_PRICE_BEFORE_DISCOUNT, totals.getTotalPriceBeforeDiscount());
        values.put(TOTALS_TOTAL_DISCOUNT, totals.getTotalDiscount());
        values.put(TOTALS_TOTAL_FREIGHT_FEE, totals.getFreightFee());
        values.put(TOTALS_TOTAL_PRICE, totals.getTotalPrice());
        values.put(TOTALS_PRODUCT_SUBTOTAL, totals.getProductSubtotal());
        values.put(TOTALS_DISCLAIMER, totals.getCombinedShoppingBagInformation());
        db.insert(TABLE_TOTALS, "", values);
    }

    /**
     * Returns the totals of the current market, or null when none have been stored since the last
     * clear or schema rebuild.
     */
    public BagTotals getBagTotals(Context context) {
        synchronized (BagDatabase.this) {
            BagTotals bagTotals = null;
            final String BAG_TOTALS_ARGS[] = {"_id", MARKET, TOTALS_TOTAL_PRICE_BEFORE_DISCOUNT, TOTALS_TOTAL_DISCOUNT, TOTALS_TOTAL_FREIGHT_FEE, TOTALS_TOTAL_PRICE, TOTALS_PRODUCT_SUBTOTAL, TOTALS_DISCLAIMER};
            final SQLiteDatabase db = getWritableDatabase();
            final Cursor cursor = db.query(TABLE_TOTALS, BAG_TOTALS_ARGS, MARKET + "=?", new String[]{LocalizationFramework.getLocaleCountry(context)}, null, null, null);
            // Only the first row is read, which matches the one row per market that update leaves
            // behind.
            if(cursor.moveToFirst()) {
                bagTotals = new BagTotals(
                        cursor.getString(cursor.getColumnIndex(TOTALS_TOTAL_PRICE_BEFORE_DISCOUNT)),
                        cursor.getString(cursor.getColumnIndex(TOTALS_TOTAL_DISCOUNT)),
                        cursor.getString(cursor.getColumnIndex(TOTALS_TOTAL_FREIGHT_FEE)),
                        cursor.getString(cursor.getColumnIndex(TOTALS_TOTAL_PRICE)),
                        cursor.getString(cursor.getColumnIndex(TOTALS_PRODUCT_SUBTOTAL)),
                        cursor.getString(cursor.getColumnIndex(TOTALS_DISCLAIMER))
                );
            }
            cursor.close();
            db.close();
            return bagTotals;
        }
    }

    // Shopping bag last accessed date

    private void addLastAccessedDate(Context context, String date, SQLiteDatabase db) {
        // Stores the date string exactly as given; it is not parsed or validated here.
        ContentValues values = new ContentValues();
        values.put(MARKET, LocalizationFramework.getLocaleCountry(context));
        values.put(LAST_ACCESSED_DATE, date);
        db.insert(TABLE_LAST_ACCESSED, "", values);
    }

    /**
     * Returns the stored date string for the current market, or null when no row exists.
     */
    public String getLastAccessedDate(Context context) {
        synchronized (BagDatabase.this) {
            String date = null;
            final String LAST_ACCESSED_DATE_ARGS[] = {"_id", MARKET, LAST_ACCESSED_DATE};
            final SQLiteDatabase db = getWritableDatabase();
            final Cursor cursor = db.query(TABLE_LAST_ACCESSED, LAST_ACCESSED_DATE_ARGS, MARKET + "=?", new String[]{LocalizationFramework.getLocaleCountry(context)}, null, null, null);
            if(cursor.moveToFirst()) {
                date = cursor.getString(cursor.getColumnIndex(LAST_ACCESSED_DATE));
            }
            cursor.close();
            db.close();
            return date;
        }
    }

    // Shopping bag product count

    public int getNumProductsInBag(Context context) {
        // Adds up the quantity column instead of counting rows. For example, one entry with
        // quantity 3 and one with quantity 2 give 5.
        synchronized (BagDatabase.this) {
            // This is the only reader here that asks for a readable rather than a writable
            // database.
            final SQLiteDatabase db = getReadableDatabase();
            final String[] selectionArgs = {LocalizationFramework.getLocaleCountry(context)};
            int numProductsInBag = 0;
            // When no locale country is available, the query is skipped and the method returns 0.
            if (selectionArgs[0] != null) {
                // Over zero matching rows, SQL SUM yields NULL rather than 0, so the result
                // depends on how the cursor converts NULL to an int.
                final Cursor cursor = db.rawQuery("SELECT SUM(" + ENTRY_QUANTITY + ") FROM " + TABLE_BAG_ENTRIES + " WHERE " + MARKET + "=?", selectionArgs);
                if(cursor.moveToFirst()) {
                    numProductsInBag = cursor.getInt(0);
                }
                cursor.close();
            }
            db.close();
            return numProductsInBag;
        }
    }

    /**
     * Removes the current market's rows from all three tables, using a database of its own. The
     * deletes are not wrapped in a transaction here.
     */
    public void clear(Context context) {
        synchronized (BagDatabase.this) {
            SQLiteDatabase db = getWritableDatabase();
            clear(context, db);
            db.close();
        }
    }

    /**
     * Takes the caller's open database, so that update can run these deletes inside its own
     * transaction. The same bind value is used for all three tables.
     */
    private void clear(Context context, SQLiteDatabase db) {
        final String[] selectionArgs = {LocalizationFramework.getLocaleCountry(context)};
        db.delete(TABLE_BAG_ENTRIES, MARKET + "=?", selectionArgs);
        db.delete(TABLE_TOTALS, MARKET + "=?", selectionArgs);
        db.delete(TABLE_LAST_ACCESSED, MARKET + "=?", selectionArgs);
    }

    /**
     * Only drops the reference, so the next getInstance builds a fresh helper. The database file
     * and its rows stay as they are.
     */
    public static void destroy() {
        sInstance = null;
    }
}
