/*
 * Parses a UGC feed response and attaches product details to each post. Gson maps the posts, while
 * org.json reads the displayArticles object into a map whose keys are article ids. Each post's
 * featured ids are then matched against that map, and every match is parsed into a Product.
 * getUgcModel returns null until handleJsonData has run.
 */
package com.hm.features.ugc.parser;

import android.content.Context;

import com.google.gson.Gson;
import com.hm.features.store.products.DisplayProductsParser;
import com.hm.features.store.products.Product;
import com.hm.features.ugc.model.PostsModel;
import com.hm.features.ugc.model.UgcModel;
import com.hm.scom.JsonHandler;
import com.hm.utils.json.JSONUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UgcParser implements JsonHandler {

    private static final String KEY_ARTICLES = "displayArticles";

    private final Context mContext;

    private UgcModel mUgcModel;

    private JSONUtils mJSONUtils = new JSONUtils();

    /**
     * Keyed by displayArticles id. The map is not cleared between handleJsonData calls, so keys
     * from earlier responses remain.
     */
    private HashMap<String, JSONObject> mDisplayArticles = new HashMap<>();

    public UgcParser(Context context) {
        mContext = context;
    }

    @Override
    public void handleJsonData(final String data) throws JSONException {

        JSONObject jsonResponse = new JSONObject(data);
        Gson gson = new Gson();
        mUgcModel = new UgcModel();
        mUgcModel = gson.fromJson(data, UgcModel.class);

        // displayArticles
        JSONObject jsonArticles = mJSONUtils.getJSONObject(jsonResponse, KEY_ARTICLES);
        Iterator keys = jsonArticles.keys();

        while (keys.hasNext()) {
            String currentDynamicKey = (String) keys.next();

            JSONObject currentDynamicValue = jsonArticles.getJSONObject(currentDynamicKey);

            mDisplayArticles.put(currentDynamicKey, currentDynamicValue);
        }

        // Throws if posts is missing, since it is iterated without a null check. A post without a
        // featuredArticles list gets an empty map.
        for (PostsModel postModel : mUgcModel.getPosts()) {
            HashMap<String, Product> featuredArticles = new HashMap<>();
            if (postModel.getFeaturedArticles() != null)
            for (String id : postModel.getFeaturedArticles()) {
                // Null ids are skipped, and an id with no matching display entry gets no map
                // entry.
                if (id != null) {
                    for (String displayArticlesID : mDisplayArticles.keySet()) {
                        // Ids match without regard to case, but the product is stored under the
                        // post's own id. For example, post id "ab12" finds key "AB12" and is
                        // stored as "ab12". If several keys differ only in case, the last one
                        // iterated wins.
                        if (displayArticlesID.equalsIgnoreCase(id)) {
                            Product product = parseArticle(mDisplayArticles.get(displayArticlesID));
                            featuredArticles.put(id, product);
                        }
                    }
                }
            }
            postModel.setFeatureArticles(featuredArticles);
        }

    }

    private Product parseArticle(JSONObject jsonData) {
        return new DisplayProductsParser(mContext).parseProduct(jsonData);
    }

    public UgcModel getUgcModel() {
        return mUgcModel;
    }
}
