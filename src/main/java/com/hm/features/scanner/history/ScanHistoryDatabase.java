package com.hm.features.scanner.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.hm.features.scanner.ScannedProduct;
import com.hm.features.store.products.Product;
import com.hm.utils.DebugUtils;
import com.hm.utils.LocalizationFramework;

import java.util.ArrayList;

public class ScanHistoryDatabase extends SQLiteOpenHelper {

    /**
     * Every query below is limited to the current market, so one file holds the history of several
     * countries side by side.
     */
    private static final String DATABASE_NAME = "scan_history.db";
    /** version number to upgrade database version we can do by incrementing the version number */
    private static final int VERSION = 7;

    private static final String TABLE_NAME = "scanned_items";

    // Table columns
    private static final String ID = "_id";
    private static final String MARKET = "market";
    private static final String PRODUCT_CODE = "product_code";
    private static final String PRODUCT_NAME = "product_name";
    private static final String ARTICLE_CODE = "article_code";
    private static final String PRICE = "price";
    private static final String OLD_PRICE = "old_price";
    private static final String ON_SALE = "on_sale";
    private static final String MULTI_PRICE = "multi_price";
    private static final String IMAGE_URL = "image_url";
    private static final String IMAGE_TYPE = "image_type";
    private static final String BARCODE_DATA = "barcode_data";
    private static final String AVAILABLE_ONLINE = "available_online";
    private static final String RESOLVED = "resolved";
    private static final String TIMESTAMP = "timestamp";

    /** the number of seconds in 30 days */
    private static final long ONE_MONTH_IN_EPOCH_TIME = 60 * 60 * 24 * 30;

    /** singleton instance of scan history database */
    private static ScanHistoryDatabase sInstance;

    /** listener for database changes */
    private OnDbChangedListener mListener;

    /**
     * The constructor.
     *
     * @param appReference
     *            a reference to the application context
     */
    private ScanHistoryDatabase(Context appReference) {
        super(appReference, DATABASE_NAME, null, VERSION);
    }

    /**
     * Returns the singleton instance of the scan history database.
     *
     * @param context
     *            a reference to the application context
     * @return the scan history database
     */
    public static synchronized ScanHistoryDatabase getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept so the singleton does not hold on to an activity.
            sInstance = new ScanHistoryDatabase(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE " + TABLE_NAME + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + MARKET + " TEXT, " + PRODUCT_CODE + " TEXT, " + PRODUCT_NAME
                        + " TEXT, " + ARTICLE_CODE + " TEXT, " + PRICE + " TEXT, " + OLD_PRICE + " TEXT, " + ON_SALE + " TEXT, " + MULTI_PRICE + " TEXT, "
                        + IMAGE_URL + " TEXT, " + IMAGE_TYPE + " TEXT, " + BARCODE_DATA + " TEXT, " + AVAILABLE_ONLINE + " INTEGER, " + RESOLVED + " INTEGER, "
                        + TIMESTAMP + " INTEGER)");
    }

    /**
     * dropping TABLE and creating again
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops all history; no rows are migrated.
        if (oldVersion != newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }

    /**
     * Add a product to the scan history database.
     *
     * @param context
     *            a reference to the application context
     * @param product
     *            the product to be added to the database
     */
    public void addScannedProduct(Context context, ScannedProduct product) {
        // Checking for duplicates and then inserting must happen under one lock, or two callers
        // could both pass the check and insert twice.
        synchronized (this) {
            boolean wasDatabaseUpdated = addScanHistoryProduct(context, product);
            if (wasDatabaseUpdated && (mListener != null)) {
                mListener.onDbChanged(this);
            }
        }
    }

    /**
     * Add a product to the scan history database.
     *
     * @param context
     *            a reference to the application context
     * @param product
     *            the product to be added to the database
     * @return <code>true</code> if database was updated, <code>false</code> otherwise
     */
    private boolean addScanHistoryProduct(Context context, ScannedProduct product) {
        // Make sure we do not add duplicate products.
        // We compare identifier barcodes.
        if (containsItem(context, product.getBarcodes())) {
            // A null barcode array is treated as already present, so such a product is never
            // stored.
            return false;
        }

        // Products without an article code are only compared by barcode.
        String articleCode = product.getArticleCode();
        // A product with an article code is also skipped if another row in this market has that
        // code under different barcodes.
        if ((articleCode != null) && containsItem(context, articleCode)) {
            return false;
        }

        ContentValues values = new ContentValues();

        values.put(MARKET, LocalizationFramework.getLocaleCountry(context));

        StringBuilder sb = new StringBuilder();
        // Barcodes are joined with "|", the same way as buildBarcodeString, so the stored value
        // can be matched exactly and split on read.
        for (String s : product.getBarcodes()) {
            if (sb.length() != 0) {
                sb.append("|");
            }
            sb.append(s);
        }
        values.put(BARCODE_DATA, sb.toString());
        values.put(AVAILABLE_ONLINE, product.isAvailableOnline());
        values.put(RESOLVED, product.isResolved());

        // Without an article code only the market, barcodes and flags are written, and the product
        // columns stay NULL.
        if (articleCode != null) {
            appendProductInfo(context, product, values);
        }
        insertValues(values);

        return true;
    }

    /**
     * Append additional info of product to values container
     *
     * @param context
     *            a reference to the application context
     * @param product
     *            ScannedProduct whose information will be written to ContentValues
     * @param values
     *            the ContentValues where ScannedProduct information will be written
     */
    private void appendProductInfo(Context context, ScannedProduct product, ContentValues values) {
        String thumbUrl = getThumbUrl(context, product);
        values.put(PRODUCT_CODE, product.getProductCode());
        values.put(PRODUCT_NAME, product.getName());
        values.put(ARTICLE_CODE, product.getArticleCode());
        values.put(PRICE, product.getPrice());
        values.put(OLD_PRICE, product.getOldPrice());
        values.put(ON_SALE, product.isOnSale());
        values.put(MULTI_PRICE, product.isMultiPrice());
        values.put(IMAGE_URL, thumbUrl);
        values.put(IMAGE_TYPE, product.getImageType());
    }

    /**
     * Get needed image URL for product thumbnails.
     *
     * @param context
     *            a reference to the application context
     * @param product
     *            ScannedProduct whose thumb url we are looking for.
     * @return url
     */
    private String getThumbUrl(Context context, ScannedProduct product) {
        String url = "";

        try {
            // A missing article or image array throws NullPointerException, which is caught below
            // and leaves the URL empty.
            Product.ProductImage[] images = product.getCurrentArticle().productImages;

            // Just try to find a product image that we can show the customer.
            for (Product.ProductImage currentProduct : images) {
                // A front still-life image is preferred; otherwise the first image is used.
                if (currentProduct.imageType.equals("STILL_LIFE_FRONT")) {
                    url = Product.createImageUrl(currentProduct.imageUrlSkeleton, context);
                    break;
                }
            }

            if (TextUtils.isEmpty(url) && (images.length > 0)) {
                url = Product.createImageUrl(images[0].imageUrlSkeleton, context);
            }
        } catch (NullPointerException e) {
            DebugUtils.error("Could not get image URL.", e);
        }

        return url;
    }

    /**
     * Update <code>product</code> in the scan history database.
     *
     * @param context
     *            a reference to the application context
     * @param product
     *            the product to be updated in the database
     */
    public void updateScannedProduct(Context context, ScannedProduct product) {
        synchronized (this) {
            // Update is delete then insert, so the row gets a new id and a fresh timestamp and
            // moves to the top of the history.
            boolean isRemoved = removeScannedProduct(context, product.getBarcodes());
            boolean isAdded = addScanHistoryProduct(context, product);

            boolean wasDatabaseUpdated = isRemoved || isAdded;
            if (wasDatabaseUpdated && (mListener != null)) {
                mListener.onDbChanged(this);
            }
        }
    }

    /**
     * Get a list of items in the scan history database.
     *
     * @param context
     *            a reference to the application context
     * @return a list of items
     */
    public ArrayList<ScannedProduct> getScannedProducts(Context context) {
        synchronized (this) {
            // Rows older than 30 days are deleted on every read, so they never reach the list.
            purgeScanHistory();

            String[] columns = {ID, MARKET, PRODUCT_CODE, PRODUCT_NAME, ARTICLE_CODE, PRICE, OLD_PRICE, ON_SALE,
                    MULTI_PRICE, IMAGE_URL, IMAGE_TYPE, BARCODE_DATA, AVAILABLE_ONLINE, RESOLVED, TIMESTAMP};

            String[] whereArgs = {LocalizationFramework.getLocaleCountry(context)};
            String where = MARKET + "=?";

            SQLiteDatabase db = this.getWritableDatabase();
            ArrayList<ScannedProduct> productList = new ArrayList<ScannedProduct>();
            // Newest scans come first.
            Cursor cursor = db.query(TABLE_NAME, columns, where, whereArgs, null, null, TIMESTAMP + " DESC");

            if (cursor.moveToFirst()) {
                do {
                    // The booleans were stored by ContentValues as 1 or 0, so they are read back
                    // by comparing the integer with 1.
                    boolean isAvailableOnline = (cursor.getInt(cursor.getColumnIndex(AVAILABLE_ONLINE)) == 1) ? true : false;
                    boolean isResolved = (cursor.getInt(cursor.getColumnIndex(RESOLVED)) == 1) ? true : false;

                    String barcodeString = cursor.getString(cursor.getColumnIndex(BARCODE_DATA));
                    // Split needs an escaped pipe because split takes a regular expression.
                    String[] barcodeData = (barcodeString != null) ? barcodeString.split("\\|") : null;

                    productList.add(new ScannedProduct(
                            cursor.getInt(cursor.getColumnIndex(ID)),
                            cursor.getString(cursor.getColumnIndex(PRODUCT_CODE)),
                            cursor.getString(cursor.getColumnIndex(ARTICLE_CODE)),
                            cursor.getString(cursor.getColumnIndex(PRODUCT_NAME)),
                            cursor.getString(cursor.getColumnIndex(IMAGE_URL)),
                            cursor.getString(cursor.getColumnIndex(PRICE)),
                            cursor.getString(cursor.getColumnIndex(OLD_PRICE)),
                            cursor.getInt(cursor.getColumnIndex(ON_SALE)) == 1,
                            false,
                            null,
                            cursor.getString(cursor.getColumnIndex(IMAGE_TYPE)),
                            cursor.getInt(cursor.getColumnIndex(MULTI_PRICE)) == 1,
                            isAvailableOnline, isResolved, barcodeData)
                            );
                } while (cursor.moveToNext());
            }

            cursor.close();
            // Closing here means the next call reopens the database; callers run one at a time
            // under the lock.
            db.close();

            return productList;
        }
    }

    /**
     * Checks if the given item is contained in the database.
     *
     * @param context
     *            a reference to the application context
     * @param barcodes
     *            the identifier barcodes
     * @return <code>true</code> if product already exists in scan history
     */
    private boolean containsItem(Context context, String[] barcodes) {
        synchronized (this) {
            if (barcodes != null) {
                String[] columns = {BARCODE_DATA};
                String where = MARKET + "=? AND " + BARCODE_DATA + "=?";
                // The barcodes must match the stored string exactly and in the same order; a
                // different order counts as a different product.
                String[] whereArgs = {LocalizationFramework.getLocaleCountry(context), buildBarcodeString(barcodes)};

                return containsItem(columns, where, whereArgs);
            } else {
                return true;
            }
        }
    }

    /**
     * Checks if the given item is contained in the database.
     *
     * @param context
     *            a reference to the application context
     * @param articleCode
     *            the retrieved article code
     * @return <code>true</code> if product already exists in scan history
     */
    private boolean containsItem(Context context, String articleCode) {
        synchronized (this) {
            if (articleCode != null) {
                String[] columns = {ARTICLE_CODE};
                String where = MARKET + "=? AND " + ARTICLE_CODE + "=?";
                String[] whereArgs = {LocalizationFramework.getLocaleCountry(context), articleCode};

                return containsItem(columns, where, whereArgs);
            } else {
                return true;
            }
        }
    }

    private boolean containsItem(String[] columns, String where, String[] whereArgs) {
        SQLiteDatabase db = getReadableDatabase();
        boolean containsItem = false;

        // With no known market nothing is queried and the item counts as absent.
        if (whereArgs[0] != null) {
            Cursor c = db.query(TABLE_NAME, columns, where, whereArgs, null, null, null);
            containsItem = c.moveToFirst();
            c.close();
        }
        db.close();

        return containsItem;
    }

    /**
     * Returns the number of items in the scan history database.
     *
     * @param context
     *            a reference to the application context
     * @return the number of items in the database
     */
    public int getCount(Context context) {
        synchronized (this) {
            int productCount = 0;
            String[] columns = {ARTICLE_CODE};
            String where = MARKET + "=?";
            String[] whereArgs = {LocalizationFramework.getLocaleCountry(context)};

            SQLiteDatabase db = getReadableDatabase();

            if (whereArgs[0] != null) {
                Cursor c = db.query(TABLE_NAME, columns, where, whereArgs, null, null, null);
                productCount = c.getCount();
                c.close();
            }

            db.close();
            return productCount;
        }
    }

    /**
     * Removes an item from the scan history database.
     *
     * @param context
     *            a reference to the application context
     * @param barcodes
     *            the identifier barcodes of the product which should be removed
     */
    public boolean removeScannedProduct(Context context, String[] barcodes) {
        synchronized (this) {
            SQLiteDatabase db = getWritableDatabase();
            String where = MARKET + "=? AND " + BARCODE_DATA + "=?";

            // Null barcodes short-circuit, so delete is never called and false is returned.
            boolean wasDeleted = ((barcodes != null) && (db.delete(TABLE_NAME, where,
                    new String[]{LocalizationFramework.getLocaleCountry(context), buildBarcodeString(barcodes)}) > 0));

            db.close();
            return wasDeleted;
        }
    }

    public void clear(Context context) {
        synchronized (this) {
            SQLiteDatabase db = getWritableDatabase();
            String where = MARKET + "=?";
            String[] whereArgs = {LocalizationFramework.getLocaleCountry(context)};

            // Only the current market's rows are removed; other markets keep their history.
            int numDeleted = db.delete(TABLE_NAME, where, whereArgs);

            db.close();
            if ((numDeleted > 0) && (mListener != null)) {
                mListener.onDbChanged(this);
            }
        }
    }

    /**
     * Joins the the array of barcodes into one String.
     *
     * @param barcodes
     *            a list of identifier barcodes
     * @return a String representing the barcodes
     */
    private String buildBarcodeString(String[] barcodes) {
        StringBuilder sb = new StringBuilder();
        for (String s : barcodes) {
            if (sb.length() != 0) {
                sb.append("|");
            }
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * Add values to the database along with timestamp.
     *
     * @param values
     *            the values to be added to the database
     */
    private void insertValues(ContentValues values) {
        // Seconds since the epoch, to match the purge cutoff.
        long timestamp = System.currentTimeMillis() / 1000;
        values.put(TIMESTAMP, timestamp);

        SQLiteDatabase db = getWritableDatabase();
        // The nullColumnHack is only used when values is empty, which never happens here because
        // the market and timestamp are always set.
        db.insert(TABLE_NAME, "", values);

        db.close();
    }

    /**
     * Purges old entries from the database.
     */
    private void purgeScanHistory() {
        // The cutoff is now minus 30 days in seconds; rows stamped before it are deleted.
        String[] whereArgs = {String.valueOf((System.currentTimeMillis() / 1000) - ONE_MONTH_IN_EPOCH_TIME)};
        String where = TIMESTAMP + "<?";

        SQLiteDatabase db = getWritableDatabase();

        int count = db.delete(TABLE_NAME, where, whereArgs);
        if (count > 0) {
            DebugUtils.log("Purged " + count + " item(s) from the scan history database");
        }

        db.close();
    }

    /**
     * Listener for database changes
     */
    public interface OnDbChangedListener {
        /**
         * When database changes.
         *
         * @param db the database in which the changes occurred
         */
        void onDbChanged(ScanHistoryDatabase db);
    }

    /**
     * Set for database change listener.
     */
    public void setOnDbChangedListener(OnDbChangedListener listener) {
        synchronized (this) {
            mListener = listener;
        }
    }
}
