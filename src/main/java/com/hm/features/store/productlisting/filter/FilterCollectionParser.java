/*
 * Turns the "filter" object of a product-listing JSON response into a FilterCollection holding
 * size filter categories, concept filters and colour filters. parseFilters is the entry point: it
 * creates a fresh collection and then walks the three arrays in that order. Each per-item helper
 * adds straight into the shared mFilterCollection field rather than returning its items. Call
 * parseFilters before getFilterCollection, since the getter just hands back whatever the last
 * successful parse built.
 */
package com.hm.features.store.productlisting.filter;

import com.hm.utils.json.JSONUtils;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the filters-JSONObject to Java objects
 */
public class FilterCollectionParser {
    private static final String FILTER = "filter";
    private static final String SIZE_FILTER_CATEGORIES = "sizeFilterCategories";
    private static final String SIZES = "sizes";
    private static final String CONCEPTS = "concepts";
    private static final String COLOURS = "colours";
    private static final String COLOUR = "colour";
    private static final String LABEL = "label";
    private static final String NAME = "name";
    private static final String ID = "id";
    private static final String SELECTABLE = "selectable";
    private static final String SELECTED = "selected";
    private static final String RED = "red";
    private static final String GREEN = "green";
    private static final String BLUE = "blue";
    private final JSONUtils mJsonUtils = new JSONUtils();
    /**
     * Shared target of every add call below. It is replaced only when the input carries a "filter"
     * object, so a response without one leaves the earlier result, or null if there was none, in
     * place.
     */
    private FilterCollection mFilterCollection;

    public void parseFilters(JSONObject json) {
        JSONObject filterJson = mJsonUtils.getJSONObject(json, FILTER);
        if (filterJson != null) {
            // The collection must exist before the helpers run, because each of them adds into
            // this field instead of returning a result.
            mFilterCollection = new FilterCollection();
            parseSizeFilterCategories(filterJson);
            parseConceptFilters(filterJson);
            parseColorFilters(filterJson);
        }
    }

    /**
     * Each array entry that comes back as a JSON object becomes one SizeFilterCategory; entries
     * that are not objects are skipped.
     */
    private void parseSizeFilterCategories(JSONObject filterJson) {
        JSONArray sizeFilterCategories = mJsonUtils.getJSONArray(filterJson, SIZE_FILTER_CATEGORIES);
        for (int i = 0; i < sizeFilterCategories.length(); i++) {
            JSONObject sizeFilterCategoryJson = mJsonUtils.getJSONObject(sizeFilterCategories, i);
            if (sizeFilterCategoryJson != null) {
                parseSizeFilterCategory(sizeFilterCategoryJson);
            }
        }
    }

    private void parseSizeFilterCategory(JSONObject sizeFilterCategoryJson) {
        SizeFilterCategory sizeFilterCategory = new SizeFilterCategory();

        // id "," is replaced by "." to consolidate the id, e.g.: id:"34" && id:"34,5" => "34.5"
        String id = mJsonUtils.getString(sizeFilterCategoryJson, ID);

        // A category without an id is dropped entirely, sizes included, so it never reaches the
        // collection.
        if (null != id) {
            sizeFilterCategory.setId(id.replace(',', '.'));
            sizeFilterCategory.setLabel(mJsonUtils.getString(sizeFilterCategoryJson, LABEL));
            sizeFilterCategory.setSizeFilters(parseSizeFilters(sizeFilterCategoryJson));
            mFilterCollection.addSizeFilterCategory(sizeFilterCategory);
        }
    }

    /**
     * Builds the sizes of one category. Entries that are not objects, or for which parseSizeFilter
     * returns null because they lack an id, are left out, so the list can be empty but is never
     * null.
     */
    private Collection<SizeFilter> parseSizeFilters(JSONObject sizeFilterCategoryJson) {
        JSONArray sizeFilters = mJsonUtils.getJSONArray(sizeFilterCategoryJson, SIZES);
        Collection<SizeFilter> sizeFilterCollection = new ArrayList<>();
        for (int i = 0; i < sizeFilters.length(); i++) {
            JSONObject sizeFilterJson = mJsonUtils.getJSONObject(sizeFilters, i);
            if (sizeFilterJson != null) {
                SizeFilter sizeFilter = parseSizeFilter(sizeFilterJson);
                if (sizeFilter != null) {
                    sizeFilterCollection.add(sizeFilter);
                }
            }
        }
        return sizeFilterCollection;
    }

    /**
     * Returns null instead of a half-filled SizeFilter when the id is missing, and
     * parseSizeFilters uses that as its signal to skip the entry.
     */
    private SizeFilter parseSizeFilter(JSONObject sizeFilterJson) {
        // id "," is replaced by "." to consolidate the id, e.g.: id:"34" && id:"34,5" => "34.5"
        String id = mJsonUtils.getString(sizeFilterJson, ID);

        if (null != id) {
            String modifiedId = id.replace(',', '.');
            SizeFilter sizeFilter = new SizeFilter();
            sizeFilter.setId(modifiedId);
            sizeFilter.setSelectable(mJsonUtils.getBoolean(sizeFilterJson, SELECTABLE));
            sizeFilter.setSelected(mJsonUtils.getBoolean(sizeFilterJson, SELECTED));
            sizeFilter.setName(mJsonUtils.getString(sizeFilterJson, NAME));
            return sizeFilter;
        }
        return null;
    }

    /**
     * Concept entries have no required field, so every object entry becomes a ConceptFilter even
     * when its id or name is absent.
     */
    private void parseConceptFilters(JSONObject filterJson) {
        JSONArray conceptFilters = mJsonUtils.getJSONArray(filterJson, CONCEPTS);
        for (int i = 0; i < conceptFilters.length(); i++) {
            JSONObject conceptFilterJson = mJsonUtils.getJSONObject(conceptFilters, i);
            if (conceptFilterJson != null) {
                parseConceptFilter(conceptFilterJson);
            }
        }
    }

    private void parseConceptFilter(JSONObject conceptFilters) {
        ConceptFilter conceptFilter = new ConceptFilter();
        conceptFilter.setSelectable(mJsonUtils.getBoolean(conceptFilters, SELECTABLE));
        conceptFilter.setSelected(mJsonUtils.getBoolean(conceptFilters, SELECTED));
        conceptFilter.setName(mJsonUtils.getString(conceptFilters, NAME));
        conceptFilter.setId(mJsonUtils.getString(conceptFilters, ID));
        mFilterCollection.addFilter(conceptFilter);
    }

    /**
     * Each entry is handed on to parseColorFilter, which decides whether it is kept.
     */
    private void parseColorFilters(JSONObject filterJson) {
        JSONArray colorFilters = mJsonUtils.getJSONArray(filterJson, COLOURS);
        for (int i = 0; i < colorFilters.length(); i++) {
            JSONObject colorFilterJson = mJsonUtils.getJSONObject(colorFilters, i);
            parseColorFilter(colorFilterJson);
        }
    }

    /**
     * The RGB values sit in a nested "colour" object, while selectable, selected, name and id sit
     * on the entry itself. An entry without the nested object yields no filter.
     */
    private void parseColorFilter(JSONObject colorFilters) {
        JSONObject colourJson = mJsonUtils.getJSONObject(colorFilters, COLOUR);

        if (colourJson != null) {
            ColorFilter colorFilter = new ColorFilter();
            colorFilter.setSelectable(mJsonUtils.getBoolean(colorFilters, SELECTABLE));
            colorFilter.setSelected(mJsonUtils.getBoolean(colorFilters, SELECTED));
            colorFilter.setName(mJsonUtils.getString(colorFilters, NAME));
            colorFilter.setId(mJsonUtils.getString(colorFilters, ID));
            colorFilter.setColor(parseColorString(colourJson));
            mFilterCollection.addFilter(colorFilter);
        }
    }

    /**
     * Packs the channels in red, green, blue index order, e.g. {"red":255,"green":0,"blue":128}
     * gives {255, 0, 128}. Readers of the array depend on that order.
     */
    private int[] parseColorString(JSONObject colourJson) {
        int red = mJsonUtils.getInt(colourJson, RED);
        int green = mJsonUtils.getInt(colourJson, GREEN);
        int blue = mJsonUtils.getInt(colourJson, BLUE);
        return new int[] {red, green, blue };
    }

    public FilterCollection getFilterCollection() {
        return mFilterCollection;
    }
}
