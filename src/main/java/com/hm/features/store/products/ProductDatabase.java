/*
 * Opens products.db through SQLiteOpenHelper and inserts product rows into one table inside a
 * transaction the caller holds. startBatchAdd returns the writable database with a transaction
 * begun. Each addProductInBatch inserts through that handle, and setBatchAddSuccessfull marks the
 * transaction to commit. endBatchAdd then commits or rolls back. The same database object must be
 * passed to every call, and endBatchAdd must run, for example in a finally block, or the
 * transaction stays open.
 */
package com.hm.features.store.products;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * The products of the listing being browsed, stored by the listing parsers one page at a time in a
 * batch: {@link #startBatchAdd()}, any number of addProductInBatch calls,
 * {@link #setBatchAddSuccessfull(SQLiteDatabase)} when all went in, and always
 * {@link #endBatchAdd(SQLiteDatabase)}; a batch not marked successful leaves nothing behind.
 */
public class ProductDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "products.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Package-visible, so other code in this package can query the table by this name.
     */
    static final String TABLE_PRODUCTS = "products";

    public ProductDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Booleans are stored as INTEGER 0 or 1 and prices as TEXT, so price strings are kept
        // exactly as given. _id increases with each insert.
        db.execSQL("CREATE TABLE " + TABLE_PRODUCTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "product_code TEXT, article_code TEXT, name TEXT, thumbnail_url TEXT, price TEXT, "
                + "old_price TEXT, on_sale INTEGER, on_promotion INTEGER, promotion_marker_text TEXT, "
                + "image_type TEXT, multi_price INTEGER, color_swatches TEXT, esales_ticket TEXT, "
                + "visual_marker_text TEXT, visual_marker_bg_color TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored product and recreates the table empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCTS);
        onCreate(db);
    }

    public SQLiteDatabase startBatchAdd() {
        SQLiteDatabase db = getWritableDatabase();
        // The rows inserted after this become permanent only when endBatchAdd follows a successful
        // mark.
        db.beginTransaction();
        return db;
    }

    public void addProductInBatch(SQLiteDatabase db, String productCode, String articleCode, String name,
            String thumbnailUrl, String price, String oldPrice, boolean onSale, boolean onPromotion,
            String promotionMarkerText, String imageType, boolean multiPrice) {
        // This overload leaves color_swatches, esales_ticket and both visual marker columns NULL.
        db.insert(TABLE_PRODUCTS, null, values(productCode, articleCode, name, thumbnailUrl, price, oldPrice,
                onSale, onPromotion, promotionMarkerText, imageType, multiPrice));
    }

    public void addProductInBatch(SQLiteDatabase db, String productCode, String articleCode, String name,
            String thumbnailUrl, String price, String oldPrice, boolean onSale, boolean onPromotion,
            String promotionMarkerText, String imageType, boolean multiPrice, List<ColorSwatch> colorSwatches,
            String eSalesTicketId, String visualMarkerText, String visualMarkerBgColor) {
        ContentValues values = values(productCode, articleCode, name, thumbnailUrl, price, oldPrice, onSale,
                onPromotion, promotionMarkerText, imageType, multiPrice);
        if (colorSwatches != null) {
            // Colour codes are joined with commas and no spaces, so swatches A, B and C store
            // A,B,C. An empty list stores text with no codes, while a null list leaves the column
            // NULL.
            StringBuilder swatches = new StringBuilder();
            for (ColorSwatch swatch : colorSwatches) {
                swatches.append(swatches.length() == 0 ? "" : ",").append(swatch.getColorCode());
            }
            values.put("color_swatches", swatches.toString());
        }
        values.put("esales_ticket", eSalesTicketId);
        values.put("visual_marker_text", visualMarkerText);
        values.put("visual_marker_bg_color", visualMarkerBgColor);
        // SQLiteDatabase.insert reports failure by returning -1 rather than throwing. The return
        // value is dropped, so one failed row does not end the batch.
        db.insert(TABLE_PRODUCTS, null, values);
    }

    private static ContentValues values(String productCode, String articleCode, String name, String thumbnailUrl,
            String price, String oldPrice, boolean onSale, boolean onPromotion, String promotionMarkerText,
            String imageType, boolean multiPrice) {
        // These column names must match those in onCreate; an unknown column makes the insert
        // fail.
        ContentValues values = new ContentValues();
        values.put("product_code", productCode);
        values.put("article_code", articleCode);
        values.put("name", name);
        values.put("thumbnail_url", thumbnailUrl);
        values.put("price", price);
        values.put("old_price", oldPrice);
        values.put("on_sale", onSale ? 1 : 0);
        values.put("on_promotion", onPromotion ? 1 : 0);
        values.put("promotion_marker_text", promotionMarkerText);
        values.put("image_type", imageType);
        values.put("multi_price", multiPrice ? 1 : 0);
        return values;
    }

    public void setBatchAddSuccessfull(SQLiteDatabase db) {
        // Android allows no further database work between this call and endBatchAdd.
        db.setTransactionSuccessful();
    }

    public void endBatchAdd(SQLiteDatabase db) {
        // Commits if the batch was marked successful; otherwise rolls back every row of the batch.
        db.endTransaction();
    }
}
