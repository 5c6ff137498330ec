package com.hm.features.inspiration.life;

import com.hm.scom.JsonHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for categories in Life. Assumes that the JSON data is on a specific
 * form. Use {@link #getCategories()} to receive a list of
 * {@link LifeCategory}s.
 */
public class LifeNavigationParser implements JsonHandler {

    private static final String TITLE = "title";

    private static final String CATEGORY = "category";

    private static final String SUBCATEGORY = "subcategory";

    private static final String ID = "id";

    private static final String PAGEURL = "pageurl";

    private static final String ID_LINK_URL = "url";

    /**
     * JSON attribute.
     */
    private static final String ID_LINKS = "links";

    /**
     * Categories parsed from the json data.
     */
    private List<LifeCategory> mCategories;

    /**
     * The title at the top of the {@link LifeFragment}.
     */
    private String mTitle;
    private String mAboutContactUrl;


    @Override
    public void handleJsonData(String data) throws JSONException {
        // The title and the links array are required, and a missing one throws out of the handler.
        // Categories are read last, so all three are set only if every step succeeds.
        JSONObject json = new JSONObject(data);

        mTitle = json.getString(TITLE);
        mAboutContactUrl = parseAboutContactUrl(json);
        mCategories = parseCategories(json, CATEGORY);
    }

    /**
     * Parses {@link LifeFragment#mAboutContactUrl}.
     */
    private String parseAboutContactUrl(JSONObject json) throws JSONException {
        JSONArray linksArray = json.getJSONArray(ID_LINKS);
        // pick first link
        JSONObject link = linksArray.getJSONObject(0);
        return link.getString(ID_LINK_URL);
    }

    /**
     * Recursively iterates the category JSON array and parses them into a list
     * of {@link LifeCategory}.
     */
    private List<LifeCategory> parseCategories(JSONObject json, String categoryAttr) throws JSONException {
        JSONArray categories = json.getJSONArray(categoryAttr);
        List<LifeCategory> lifeCategories = new ArrayList<LifeCategory>();
        // Entries that are not objects, or that lack id, title or pageurl, are skipped. Their
        // siblings are still parsed.
        for (int i = 0; i < categories.length(); i++) {
            try {
                JSONObject category = (JSONObject) categories.get(i);
                LifeCategory current = parseCategory(category);
                lifeCategories.add(current);
            } catch (JSONException e) {
                // skip
            }
        }
        return lifeCategories;
    }

    /**
     * Parses a single category from a {@link JSONObject}.
     */
    private LifeCategory parseCategory(JSONObject current) throws JSONException {
        LifeCategory category = new LifeCategory(current.getString(ID), current.getString(TITLE), current.getString(PAGEURL));
        try {
            // A missing "subcategory" key leaves the subcategories null. An empty array gives an
            // empty list, which still gets the "all" entry.
            List<LifeCategory> subs = parseCategories(current, SUBCATEGORY);
            category.setSubCategories(subs);
        } catch (JSONException e) {
            // No subcategory - skip for now
        }
        return category;
    }

    /**
     * @return top level categories parsed earlier which may (or may not) again contain nested categories.
     */
    public List<LifeCategory> getCategories() {
        return mCategories;
    }

    /**
     * @return The title extracted from the main navigation json.
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * @return The about/contact url.
     */
    public String getAboutContactUrl() {
        return mAboutContactUrl;
    }
}
