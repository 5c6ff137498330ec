/*
 * Static front end to the shared WishlistDatabase. Each call fetches the singleton through
 * getInstance and forwards to it, passing the context so the database scopes the work to the
 * current market. One static listener can be told of changes, and only removeItem notifies it.
 */
package com.hm.features.store.bag.data;

import android.content.Context;
import android.text.TextUtils;

import com.hm.features.store.products.Product;

import java.util.ArrayList;

public class WishlistManager {

    /**
     * Holds one listener at a time: setting another replaces it, and null turns notification off.
     */
    private static WishlistListener sWishlistStorageListener;

    public static void addItem(Context context, Product product) {
        WishlistDatabase wishlistDatabase = WishlistDatabase.getInstance(context);
        wishlistDatabase.addItem(context, product);
    }

    public static void updateItem(Context context, Product product, String oldArticleCode) {

        WishlistDatabase wishlistDatabase = WishlistDatabase.getInstance(context);
        // If a different new article is already in the list, the old row is deleted rather than
        // updated, so the list never holds the same article twice.
        String newArticleCode = product.getCurrentArticle().articleCode;
        // Example: moving an entry from article A to B while B is already saved deletes the A row
        // and leaves the B row unchanged. Otherwise the A row is rewritten with the product's
        // current data.
        if (!TextUtils.equals(newArticleCode, oldArticleCode)
                && wishlistDatabase.containsItem(context, newArticleCode)) {
            wishlistDatabase.removeItem(context, oldArticleCode);
        } else {
            wishlistDatabase.updateItem(context, product, oldArticleCode);
        }

    }

    public static BagEntry[] getBagEntries(Context context) {

        WishlistDatabase wishlistDatabase = WishlistDatabase.getInstance(context);
        ArrayList<BagEntry> wishlistEntries = wishlistDatabase.getBagEntries(context);
        // The array keeps the database's newest-first order.
        return wishlistEntries.toArray(new BagEntry[wishlistEntries.size()]);
    }

    public static int getItemCount(Context context) {
        WishlistDatabase wishlistDatabase = WishlistDatabase.getInstance(context);
        return wishlistDatabase.getItemCount(context);
    }

    public static boolean containsItem(Context context, String articleCode) {
        WishlistDatabase wishlistDatabase = WishlistDatabase.getInstance(context);
        return wishlistDatabase.containsItem(context, articleCode);
    }

    public static void removeItem(Context context, String articleCode) {
        WishlistDatabase wishlistDatabase = WishlistDatabase.getInstance(context);
        wishlistDatabase.removeItem(context, articleCode);
        notifyBagListener();
    }

    private static void notifyBagListener() {
        if (sWishlistStorageListener != null) {
            sWishlistStorageListener.wishlistUpdated();
        }
    }

    public static void setListener(WishlistListener listener) {

        sWishlistStorageListener = listener;
    }

    public interface WishlistListener {

        void wishlistUpdated();
    }
}
