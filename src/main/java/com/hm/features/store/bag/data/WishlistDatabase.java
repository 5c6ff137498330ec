/*
 * Stores wishlist products in one SQLite table and reads them back as bag entries. Each row is
 * tagged with the market (locale country) that was current when it was written. Every read, update
 * and delete filters on that market, so each country sees only its own entries. One shared helper
 * is handed out through getInstance, and its synchronized methods serialize access. Each method
 * opens the database, runs one query or write, and closes it before returning.
 */
package com.hm.features.store.bag.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hm.features.store.products.Product;
import com.hm.utils.LocalizationFramework;

import java.util.ArrayList;

public class WishlistDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "wish_list.db";
    /**
     * Raising this value makes onUpgrade drop and recreate the table on existing installs, which
     * discards their stored entries.
     */
    private static final int VERSION = 2;
    /**
     * Shared instance, created lazily by getInstance and cleared by destroy.
     */
    private static WishlistDatabase sInstance;

    private static final String TABLE_NAME = "entries";
    private static final String MARKET = "market";
    private static final String ENTRY_PRODUCT_CODE = "product_code";
    private static final String ENTRY_ARTICLE_CODE = "article_code";
    private static final String ENTRY_NAME = "name";
    private static final String ENTRY_UNLOCALIZED_NAME = "unlocalized_name";
    private static final String ENTRY_COLOUR_NAME = "colour_name";
    private static final String ENTRY_SIZE_RANGE = "size_name";
    private static final String ENTRY_THUMBNAIL_URL_SKELETON = "thumbnail_url_skeleton";
    private static final String ENTRY_ITEM_PRICE = "item_price";
    private static final String ENTRY_ON_SALE = "on_sale";
    private static final String ENTRY_OLD_ITEM_PRICE = "old_item_price";
    private static final String ENTRY_OFFER_DESCRIPTION = "offer_description";

    private WishlistDatabase(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    /**
     * Synchronized so two threads racing on the first call cannot create two helpers. The
     * application context is kept so the helper does not hold on to the caller's shorter-lived
     * context.
     */
    public static synchronized WishlistDatabase getInstance(Context context) {

        if (sInstance == null) {
            sInstance = new WishlistDatabase(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The AUTOINCREMENT _id gives each row a rising identifier, which getBagEntries sorts on.
        // on_sale is an integer column holding 1 or 0, and prices are kept as text.
        String query = "CREATE TABLE " +
                TABLE_NAME +
                " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                MARKET +
                " TEXT, " +
                ENTRY_PRODUCT_CODE +
                " TEXT, " +
                ENTRY_ARTICLE_CODE +
                " TEXT, " +
                ENTRY_NAME +
                " TEXT, " +
                ENTRY_UNLOCALIZED_NAME +
                " TEXT, " +
                ENTRY_COLOUR_NAME +
                " TEXT, " +
                ENTRY_SIZE_RANGE +
                " TEXT, " +
                ENTRY_THUMBNAIL_URL_SKELETON +
                " TEXT, " +
                ENTRY_ITEM_PRICE +
                " TEXT, " +
                ENTRY_ON_SALE +
                " INT, " +
                ENTRY_OLD_ITEM_PRICE +
                " TEXT, " +
                ENTRY_OFFER_DESCRIPTION +
                " TEXT)";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Any version difference, for example 1 to 2, drops the whole table and rebuilds it
        // through onCreate. Entries for all markets are lost rather than migrated.
        if (oldVersion != newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }

    /**
     * Inserts a new row for the product's current article in the current market. It does not look
     * for an existing row with the same article code, so two calls store two rows.
     */
    protected synchronized void addItem(Context context, Product product) {
        Product.ProductImage[] productImages = product.getCurrentArticle().productImages;
        // Prefer the front still-life image as thumbnail, otherwise fall back to the first image
        String thumbnailUrlSkeleton = null;
        for (Product.ProductImage productImage : productImages) {
            if (productImage.imageType.equals("STILL_LIFE_FRONT")) {
                thumbnailUrlSkeleton = productImage.imageUrlSkeleton;
                break;
            }
        }
        // If none of the images is typed STILL_LIFE_FRONT, the first image is used. An empty image
        // array leaves the thumbnail null.
        if (thumbnailUrlSkeleton == null && productImages.length > 0) {
            thumbnailUrlSkeleton = productImages[0].imageUrlSkeleton;
        }
        ContentValues values = new ContentValues();
        // The market is read at write time and reads filter on the same value, so a row written
        // under one country is hidden after the country changes.
        values.put(MARKET, LocalizationFramework.getLocaleCountry(context));
        values.put(ENTRY_PRODUCT_CODE, product.getProductCode());
        values.put(ENTRY_ARTICLE_CODE, product.getCurrentArticle().articleCode);
        values.put(ENTRY_NAME, product.getName());
        values.put(ENTRY_UNLOCALIZED_NAME, product.getUnlocalizedName());
        values.put(ENTRY_COLOUR_NAME, product.getCurrentArticle().description);
        values.put(ENTRY_SIZE_RANGE, product.getCurrentArticle().sizeRange);
        values.put(ENTRY_THUMBNAIL_URL_SKELETON, thumbnailUrlSkeleton);
        values.put(ENTRY_ITEM_PRICE, product.getCurrentArticle().getPrice());
        values.put(ENTRY_OLD_ITEM_PRICE, product.getCurrentArticle().oldPrice);
        // getBagEntries maps only the value 1 back to true.
        values.put(ENTRY_ON_SALE, product.isOnSale() ? 1 : 0);
        values.put(ENTRY_OFFER_DESCRIPTION, product.getCurrentArticle().promotionMarkerText);

        SQLiteDatabase db = WishlistDatabase.this.getWritableDatabase();
        db.insert(TABLE_NAME, "", values);
        db.close();
    }

    /**
     * Rewrites every stored column, including the article code, of the current market's rows whose
     * article code equals oldArticleCode. If no row matches, nothing is written; this method never
     * inserts.
     */
    protected synchronized void updateItem(Context context, Product product, String oldArticleCode) {
        Product.ProductImage[] productImages = product.getCurrentArticle().productImages;
        // Prefer the front still-life image as thumbnail, otherwise fall back to the first image
        String thumbnailUrlSkeleton = null;
        for (Product.ProductImage productImage : productImages) {
            if (productImage.imageType.equals("STILL_LIFE_FRONT")) {
                thumbnailUrlSkeleton = productImage.imageUrlSkeleton;
                break;
            }
        }
        if (thumbnailUrlSkeleton == null && productImages.length > 0) {
            thumbnailUrlSkeleton = productImages[0].imageUrlSkeleton;
        }
        ContentValues values = new ContentValues();
        values.put(MARKET, LocalizationFramework.getLocaleCountry(context));
        values.put(ENTRY_PRODUCT_CODE, product.getProductCode());
        values.put(ENTRY_ARTICLE_CODE, product.getCurrentArticle().articleCode);
        values.put(ENTRY_NAME, product.getName());
        values.put(ENTRY_UNLOCALIZED_NAME, product.getUnlocalizedName());
        values.put(ENTRY_COLOUR_NAME, product.getCurrentArticle().description);
        values.put(ENTRY_SIZE_RANGE, product.getCurrentArticle().sizeRange);
        values.put(ENTRY_THUMBNAIL_URL_SKELETON, thumbnailUrlSkeleton);
        values.put(ENTRY_ITEM_PRICE, product.getCurrentArticle().getPrice());
        values.put(ENTRY_OLD_ITEM_PRICE, product.getCurrentArticle().oldPrice);
        values.put(ENTRY_ON_SALE, product.isOnSale() ? 1 : 0);
        values.put(ENTRY_OFFER_DESCRIPTION, product.getCurrentArticle().promotionMarkerText);

        SQLiteDatabase db = WishlistDatabase.this.getWritableDatabase();
        // Because matching uses the old code, switching an entry from article A to B rewrites the
        // A row in place. The row keeps its _id and therefore its place in the list.
        db.update(TABLE_NAME, values, MARKET + "=? AND " + ENTRY_ARTICLE_CODE + "=?", new String[]{LocalizationFramework.getLocaleCountry(context), oldArticleCode});
        db.close();
    }

    /**
     * Returns one BagEntry per row of the current market, newest first because _id rises with each
     * insert. An empty result gives an empty list.
     */
    protected synchronized ArrayList<BagEntry> getBagEntries(Context context) {
        ArrayList<BagEntry> bagEntryArrayList = new ArrayList<>();
        String[] projection = {"_id", MARKET, ENTRY_PRODUCT_CODE, ENTRY_ARTICLE_CODE, ENTRY_NAME, ENTRY_UNLOCALIZED_NAME, ENTRY_COLOUR_NAME, ENTRY_SIZE_RANGE, ENTRY_THUMBNAIL_URL_SKELETON, ENTRY_ITEM_PRICE, ENTRY_ON_SALE, ENTRY_OLD_ITEM_PRICE, ENTRY_OFFER_DESCRIPTION};
        SQLiteDatabase db = WishlistDatabase.this.getWritableDatabase();
        Cursor cursor = db.query(TABLE_NAME, projection, MARKET + "=?", new String[]{LocalizationFramework.getLocaleCountry(context)}, null, null, "_id DESC");

        if (cursor.moveToFirst()) {
            do {
                // Only the stored columns come from the row; the other constructor arguments are
                // fixed null, zero, false or true values.
                BagEntry bagEntry = new BagEntry(null,
                        cursor.getString(cursor.getColumnIndex(ENTRY_PRODUCT_CODE)),
                        cursor.getString(cursor.getColumnIndex(ENTRY_ARTICLE_CODE)),
                        null,
                        null,
                        null,
                        0,
                        false,
                        null,
                        null,
                        null,
                        false,
                        cursor.getString(cursor.getColumnIndex(ENTRY_NAME)),
                        cursor.getString(cursor.getColumnIndex(ENTRY_UNLOCALIZED_NAME)),
                        cursor.getString(cursor.getColumnIndex(ENTRY_COLOUR_NAME)),
                        cursor.getString(cursor.getColumnIndex(ENTRY_SIZE_RANGE)),
                        true,
                        null,
                        cursor.getString(cursor.getColumnIndex(ENTRY_THUMBNAIL_URL_SKELETON)),
                        cursor.getString(cursor.getColumnIndex(ENTRY_ITEM_PRICE)),
                        null,
                        null,
                        cursor.getInt(cursor.getColumnIndex(ENTRY_ON_SALE)) == 1,
                        cursor.getString(cursor.getColumnIndex(ENTRY_OLD_ITEM_PRICE)),
                        null,
                        cursor.getString(cursor.getColumnIndex(ENTRY_OFFER_DESCRIPTION)),
                        null,
                        null,
                        null,
                        null,
                        null,
                        false);
                bagEntryArrayList.add(bagEntry);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return bagEntryArrayList;
    }

    /**
     * Counts the current market's rows, with each duplicate article row counted separately. If the
     * locale country is null, no query runs and the result is 0.
     */
    public synchronized int getItemCount(Context context) {
        int count = 0;
        SQLiteDatabase db = getReadableDatabase();

        String[] projection = {ENTRY_ARTICLE_CODE};
        String locale = LocalizationFramework.getLocaleCountry(context);

        if (locale != null) {
            String[] selectionArgs = {locale};
            Cursor cursor = db.query(TABLE_NAME, projection, MARKET + "=?",
                    selectionArgs, null, null, null);
            count = cursor.getCount();
            cursor.close();
        }
        db.close();
        return count;
    }

    /**
     * True when at least one row in the current market has this article code.
     */
    protected synchronized boolean containsItem(Context context, String articleCode) {
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();
        boolean hasObject;
        String[] projection = {ENTRY_ARTICLE_CODE};

        try {
            cursor = db.query(TABLE_NAME, projection, MARKET + "=? AND " + ENTRY_ARTICLE_CODE + "=?", new String[]{LocalizationFramework.getLocaleCountry(context), articleCode}, null, null, null);
            hasObject = cursor.moveToFirst();
        } finally {

            // The finally block closes the cursor and the database even when the query throws. In
            // that case the exception propagates and no value is returned.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return hasObject;
    }

    /**
     * Deletes every row in the current market with this article code, so duplicates all go. No
     * matching row is not an error.
     */
    protected synchronized void removeItem(Context context, String articleCode) {
        SQLiteDatabase db = getWritableDatabase();

        try {

            db.delete(TABLE_NAME, MARKET + "=? AND " + ENTRY_ARTICLE_CODE + "=?", new String[]{LocalizationFramework.getLocaleCountry(context), articleCode});
        } finally {

            if (db != null) {

                db.close();
            }
        }
    }

    /**
     * Deletes only the current market's rows; entries saved under other countries remain.
     */
    public synchronized void clear(Context context) {
        SQLiteDatabase db = getWritableDatabase();

        db.delete(TABLE_NAME, MARKET + "=?", new String[]{LocalizationFramework.getLocaleCountry(context)});
        db.close();
    }

    /**
     * Drops the shared reference so the next getInstance builds a new helper. It does not close
     * the old one.
     */
    public static void destroy() {
        sInstance = null;
    }

}
