package com.hm.utils;

import android.text.TextUtils;

import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.Actions;
import com.google.firebase.appindexing.builders.Indexables;
import com.hm.app.DeepLink;
import com.hm.features.store.products.Product;

public class AppIndexUtil {

    /**
     * Create an Indexable for Product.
     * 
     * @param product
     * @return the Indexable
     */
    public static Indexable indexableFor(Product product) {
        // Null product yields null, as does an empty name or deep link below.
        if(product == null){
            return null;
        }
        Product.ProductArticle currentArticle = product.getCurrentArticle();
        // Prefers the currently selected article's code, falling back to the product's own article
        // code.
        String articleCode = currentArticle != null? currentArticle.articleCode: product.getArticleCode();
        String deepLink = DeepLink.forProduct(product.getProductCode(), articleCode);
        return indexableFor(product.getName(), deepLink);
    }

    /**
     * Create an Indexable for product.
     * 
     * @param productName the name of the Product
     * @param deepLink the deep link url for the Product
     * @return the Indexable
     */
    public static Indexable indexableFor(String productName, String deepLink) {
        // Both name and deep link must be non-empty; otherwise no Indexable is built.
        if (TextUtils.isEmpty(productName) || TextUtils.isEmpty(deepLink)){
            return null;
        }
        return Indexables.newSimple(productName, deepLink);
    }

    /**
     * Create an Action for Product.
     * 
     * @param product
     * @return the Action
     */
    public static Action actionFor(Product product) {
        if(product == null){
            return null;
        }
        Product.ProductArticle currentArticle = product.getCurrentArticle();
        // Same article code fallback as indexableFor, so the Action and Indexable point at the
        // same deep link.
        String articleCode = currentArticle != null? currentArticle.articleCode: product.getArticleCode();
        String deepLink = DeepLink.forProduct(product.getProductCode(), articleCode);
        return actionFor(product.getName(), deepLink);
    }
    
    /**
     * Create an Action for Product.
     * 
     * @param productName the name of the Product
     * @param deepLink the deep link url for the Product
     * @return the Action
     */
    public static Action actionFor(String productName, String deepLink) {
        // Same emptiness rule as indexableFor; nothing is logged when it returns null.
        if (TextUtils.isEmpty(productName) || TextUtils.isEmpty(deepLink)){
            return null;
        }
        DebugUtils.log("Indexing name " + productName);
        DebugUtils.log("Indexing deeplink " + deepLink);
        return Actions.newView(productName, deepLink);
    }

}
