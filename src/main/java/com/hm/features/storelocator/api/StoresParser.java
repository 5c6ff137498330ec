/*
 * Turns a store-search JSON response into a list of Store objects. handleJsonData unwraps the
 * response through parseStoresArray and walks each store entry. For each entry it reads the flat
 * text fields and hands the campaign-concept and department groups to ConceptsParser and
 * DepartmentsParser. It turns the address, opening-hour and exception groups into string lists
 * with parseStringArray, then builds the region and coordinates. Only when a SizeMapper was
 * supplied does it also build the in-stock sizes. The shared JSONUtils and the result list are
 * recreated at the start of every handleJsonData call, so the private helpers only work inside
 * that call, and getStores reflects the latest response.
 */
package com.hm.features.storelocator.api;

import android.text.TextUtils;

import com.hm.features.store.products.Product;
import com.hm.features.storelocator.api.model.Store;
import com.hm.features.storelocator.api.model.StoreConcept;
import com.hm.features.storelocator.api.model.StoreDepartment;
import com.hm.features.storelocator.api.model.StoreRegion;
import com.hm.scom.JsonHandler;
import com.hm.utils.DebugUtils;
import com.hm.utils.json.JSONUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoresParser implements JsonHandler{

    /**
     * These first three keys form the envelope path storesCompleteResponse, then storesComplete,
     * then storeComplete, which parseStoresArray walks down to reach the store entries.
     */
    private static final String KEY_STORES_COMPLETE_RESPONSE = "storesCompleteResponse";
    private static final String KEY_STORES_COMPLETE = "storesComplete";
    private static final String KEY_STORE_COMPLETE = "storeComplete";
    private static final String KEY_DISPLAY_OPENING_DATE = "displayOpeningDate";
    private static final String KEY_SIZES = "sizes";
    private static final String KEY_SIZE = "size";
    private static final String KEY_SIZE_CODE = "sizeCode";
    /**
     * parseStoreSizes reads both this quantity key and the traffic-light key from each size entry.
     * A size is kept only when the quantity is above zero and the indicator equals
     * Store.SIZE_TRAFFIC_LIGHT_INDICATOR_GREEN.
     */
    private static final String KEY_SIZE_AVAILABLE_QUANTITY = "avaiQty";
    private static final String KEY_SIZE_TRAFFIC_LIGHT_INDICATOR = "traffLightInd";
    private static final String KEY_STORE_ID = "storeId";
    private static final String KEY_STORE_NAME = "name";
    private static final String KEY_CITY = "city";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_REGION = "region";
    private static final String KEY_REGION_ID = "regionId";
    /**
     * Same key text as KEY_STORE_NAME, but it is looked up in the region object rather than in the
     * store object.
     */
    private static final String KEY_REGION_NAME = "name";
    private static final String KEY_COUNTRY_CODE = "countryCode";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_CAMPAIGN_CONCEPTS = "campaignConcepts";
    private static final String KEY_CAMPAIGN_CONCEPT = "campaignConcept";
    private static final String KEY_DEPARTMENTS_WITH_CONCEPTS = "departmentsWithConcepts";
    private static final String KEY_DEPARTMENT_WITH_CONCEPTS = "departmentWithConcepts";
    private static final String KEY_OPENING_HOURS = "openingHours";
    private static final String KEY_OPENING_HOUR = "openingHour";
    private static final String KEY_OPENING_HOUR_EXCEPTIONS = "openingHourExceptions";
    private static final String KEY_STORE_OPENING_HOUR_EXCEPTION = "openingHourException";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_ADDRESS_LINE = "addressLine";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_LATITUDE = "latitude";
    /**
     * Assigned afresh in handleJsonData; every private helper reads through it, so none of them
     * can run before the first handleJsonData call.
     */
    private JSONUtils mJsonUtils;
    private ConceptsParser mConceptsParser = new ConceptsParser();
    private DepartmentsParser mDepartmentsParser = new DepartmentsParser();
    /**
     * Null until the first handleJsonData call; each later call replaces it with a new list
     * instead of appending to it.
     */
    private ArrayList<Store> mStores;
    /**
     * Null when the no-argument constructor was used, and that null is what switches size parsing
     * off for every store.
     */
    private SizeMapper mSizeMapper;

    /**
     * Creates a parser that ignores the sizes block of every store, leaving each Store's sizes
     * null.
     */
    public StoresParser() {
    }

    /**
     * Creates a parser that also reads in-stock sizes, translating each store size code into a
     * product size element through the given mapper.
     */
    public StoresParser(final SizeMapper sizeMapper) {
        this.mSizeMapper = sizeMapper;
    }

    /**
     * If any envelope level comes back null, parseStoresArray returns an empty array, so the loop
     * never runs and mStores ends up empty rather than null.
     */
    @Override
    public void handleJsonData(String jsonValue) throws JSONException {
        // Both are reset before anything else, because parseStoresArray and the other helpers use
        // mJsonUtils and no stores may carry over from an earlier response.
        mJsonUtils = new JSONUtils();
        mStores = new ArrayList<>();
        JSONArray jsonStoresArray = parseStoresArray(jsonValue);
        int numberOfStores = jsonStoresArray.length();
        for (int storeIndex = 0; storeIndex < numberOfStores; storeIndex++) {
            JSONObject jsonStoreObject = mJsonUtils.getJSONObject(jsonStoresArray, storeIndex);
            Store store = new Store();
            // Set general store data.
            String storeId = mJsonUtils.getString(jsonStoreObject, KEY_STORE_ID);
            store.setStoreId(storeId);
            String displayOpeningDate = mJsonUtils.getString(jsonStoreObject, KEY_DISPLAY_OPENING_DATE);
            store.setDisplayOpeningDate(displayOpeningDate);
            String storeName = mJsonUtils.getString(jsonStoreObject, KEY_STORE_NAME);
            store.setName(storeName);
            String city = mJsonUtils.getString(jsonStoreObject, KEY_CITY);
            store.setCity(city);
            String country = mJsonUtils.getString(jsonStoreObject, KEY_COUNTRY);
            store.setCountry(country);
            String countryCode = mJsonUtils.getString(jsonStoreObject, KEY_COUNTRY_CODE);
            store.setCountryCode(countryCode);
            String phone = mJsonUtils.getString(jsonStoreObject, KEY_PHONE);
            store.setPhone(phone);
            // Set campaign concepts info.
            JSONObject jsonCampaignsConceptsObject = mJsonUtils.optJSONObject(jsonStoreObject, KEY_CAMPAIGN_CONCEPTS);
            List<StoreConcept> campaignConcepts = mConceptsParser.parseConcepts(jsonCampaignsConceptsObject,
                    KEY_CAMPAIGN_CONCEPT);
            store.setCampaignConcepts(campaignConcepts);
            // Set departments with concepts info.
            JSONObject jsonDepartmentsWithConceptsObject = mJsonUtils.optJSONObject(jsonStoreObject,
                    KEY_DEPARTMENTS_WITH_CONCEPTS);
            List<StoreDepartment> departmentsWithConcepts = mDepartmentsParser.parseDepartments(
                    jsonDepartmentsWithConceptsObject, KEY_DEPARTMENT_WITH_CONCEPTS);
            store.setDepartmentsWithConcepts(departmentsWithConcepts);
            // Set address lines.
            JSONObject jsonAddressesObject = mJsonUtils.optJSONObject(jsonStoreObject, KEY_ADDRESS);
            // parseStringArray gives null when the group object is null and an empty list when the
            // group holds only an empty string, so the Store can tell the two apart.
            List<String> addressLines = parseStringArray(jsonAddressesObject, KEY_ADDRESS_LINE);
            store.setAddressLines(addressLines);
            // Set opening hours.
            JSONObject jsonOpeningHoursObject = mJsonUtils.optJSONObject(jsonStoreObject, KEY_OPENING_HOURS);
            List<String> openingHours = parseStringArray(jsonOpeningHoursObject, KEY_OPENING_HOUR);
            store.setOpeningHours(openingHours);
            // Set opening hours exceptions.
            JSONObject jsonOpeningHoursExceptionsObject = mJsonUtils.optJSONObject(jsonStoreObject,
                    KEY_OPENING_HOUR_EXCEPTIONS);
            List<String> openingHoursExceptions = parseStringArray(jsonOpeningHoursExceptionsObject,
                    KEY_STORE_OPENING_HOUR_EXCEPTION);
            store.setOpeningHoursExceptions(openingHoursExceptions);
            // Set store region.
            JSONObject jsonRegionObject = mJsonUtils.getJSONObject(jsonStoreObject, KEY_REGION);
            StoreRegion storeRegion = parseRegion(jsonRegionObject);
            store.setStoreRegion(storeRegion);
            // Try parse and set store longitude and latitude.
            Double longitude;
            Double latitude;
            String storeLongitude = mJsonUtils.getString(jsonStoreObject, KEY_LONGITUDE);
            String storeLatitude = mJsonUtils.getString(jsonStoreObject, KEY_LATITUDE);
            // Both strings are parsed before either setter runs, so a failure on either leaves
            // both coordinates null. For example, "18.06" and "" leave the store with no
            // coordinates at all. Catching Exception also covers a null string.
            try {
                longitude = Double.parseDouble(storeLongitude);
                latitude = Double.parseDouble(storeLatitude);
                store.setLongitude(longitude);
                store.setLatitude(latitude);
            } catch (Exception e) {
                DebugUtils.error("Failed to parse longitude/latitude double value.", e);
            }

            //Parse store's available sizes if requested.
            if (mSizeMapper != null) {
                // Without a mapper this block is skipped and the store's sizes stay null, which
                // containsSizeWithJoshuaSizeCode treats as no match.
                final JSONObject jsonSizesObject = mJsonUtils.optJSONObject(jsonStoreObject, KEY_SIZES);
                final List<Product.SizeInfoElement> storeProductSizes = parseStoreSizes(jsonSizesObject);
                store.setStoreSizes(storeProductSizes);
            }

            mStores.add(store);
        }
    }

    /**
     * Returns the parser's own list from the latest handleJsonData call, not a copy, or null if
     * handleJsonData has never been called.
     */
    public ArrayList<Store> getStores() {
        return mStores;
    }

    /**
     * Parses String array in JSON structure which can contain just one string but at the same time JSON Array. This
     * case is handled here.
     *
     * @param object JSON string array to parse.
     * @param key    JSON key for parsing request.
     * @return List of parsed items, or null if object is null
     */
    private List<String> parseStringArray(JSONObject object, String key) {
        if (object == null) return null;
        List<String> stringsList = new ArrayList<String>();

        // The array form is tried first: a key holding ["A","B"] gives two items, while a plain
        // "A" falls to the else branch and gives one. Array elements are added without the
        // emptiness check that the single value gets.
        JSONArray stringsArray = mJsonUtils.optJSONArray(object, key);
        if (stringsArray != null) { // its JSON Array - we have multiple values
            for (int index = 0; index < stringsArray.length(); index++) stringsList.add(mJsonUtils.getString
                    (stringsArray, index));
        } else { // its not JSON Array - we have single value
            String value = mJsonUtils.getString(object, key);
            if (!TextUtils.isEmpty(value)) stringsList.add(value);
        }

        return stringsList;
    }

    /**
     * Each envelope level is looked up only when the previous level was non-null, so a gap
     * anywhere returns the empty array created at the top.
     */
    private JSONArray parseStoresArray(String jsonResponse) {
        JSONArray storesArray = new JSONArray();
        JSONObject storesWrapperObject = mJsonUtils.getJSONObject(jsonResponse);

        JSONObject storesCompleteResponse = null;
        if (storesWrapperObject != null) storesCompleteResponse = mJsonUtils.getJSONObject(storesWrapperObject,
                KEY_STORES_COMPLETE_RESPONSE);

        JSONObject storesCompleteObject = null;
        if (storesCompleteResponse != null) storesCompleteObject = mJsonUtils.getJSONObject(storesCompleteResponse,
                KEY_STORES_COMPLETE);

        if (storesCompleteObject != null) {
            // storeComplete may hold an array or a single object. An array is returned as is, and
            // a single object is wrapped in a one-element array, so the caller's loop handles both
            // the same way.
            JSONArray storeCompleteArray = mJsonUtils.optJSONArray(storesCompleteObject, KEY_STORE_COMPLETE);
            if (storeCompleteArray != null) {
                return storeCompleteArray;
            }

            JSONObject storeCompleteObject = mJsonUtils.optJSONObject(storesCompleteObject, KEY_STORE_COMPLETE);
            if (storeCompleteObject != null) {
                storesArray.put(storeCompleteObject);
            }
        }

        return storesArray;
    }

    /**
     * Returns null for a null region object; otherwise it copies the id and name strings exactly
     * as JSONUtils returns them.
     */
    private StoreRegion parseRegion(JSONObject regionObject) {
        if (regionObject != null) {
            StoreRegion region = new StoreRegion();
            region.setRegionId(mJsonUtils.getString(regionObject, KEY_REGION_ID));
            region.setRegionName(mJsonUtils.getString(regionObject, KEY_REGION_NAME));
            return region;
        }
        return null;
    }

    /**
     * Parsing a JSON array looking like this ->
     * <p/>
     * "size": [
     * {
     * "sizeCode": "S",
     * "avaiQty": "14",
     * "traffLightInd": "G"
     * },
     * <p/>
     * This method maps each size that has stock (avaiQty>0) and is green (traffLightInd=G) to its size info
     * element via the size mapper. Sizes the mapper doesn't know are skipped.
     *
     * @param sizesObject a JSON object looking like {"size": [{"sizeCode": "S","avaiQty": "14","traffLightInd": "G" }
     * @return a sorted list of the size info elements, or null if there is no size array
     */
    private List<Product.SizeInfoElement> parseStoreSizes(final JSONObject sizesObject) {
        JSONArray sizesJSONArray = mJsonUtils.optJSONArray(sizesObject, KEY_SIZE);
        if (sizesJSONArray == null && sizesObject != null) {
            // A single size comes as a bare object instead of an array.
            final JSONObject singleSizeObject = mJsonUtils.optJSONObject(sizesObject, KEY_SIZE);
            if (singleSizeObject != null) {
                sizesJSONArray = new JSONArray();
                sizesJSONArray.put(singleSizeObject);
            }
        }

        // Example: entries S/14/G, M/0/G and L/3/Y keep only S, since M has no stock and L is not
        // green. S then survives only if the mapper knows its code.
        if (sizesJSONArray != null) {

            final ArrayList<Product.SizeInfoElement> sizeInfoList = new ArrayList<>();

            for (int idx = 0; idx < sizesJSONArray.length(); idx++) {
                final JSONObject sizeAvailabilityJSONObject = mJsonUtils.getJSONObject(sizesJSONArray, idx); // {"sizeCode":"S","avaiQty":"39","traffLightInd":"G"},
                final int quantity = mJsonUtils.getInt(sizeAvailabilityJSONObject, KEY_SIZE_AVAILABLE_QUANTITY); // available quantity
                final String light = mJsonUtils.getString(sizeAvailabilityJSONObject, KEY_SIZE_TRAFFIC_LIGHT_INDICATOR); // traffic light indicator
                // TextUtils.isEmpty runs first and stops the equals call from running on a null
                // indicator.
                if (!TextUtils.isEmpty(light) && light.equals(Store.SIZE_TRAFFIC_LIGHT_INDICATOR_GREEN) && quantity > 0) {
                    final String findInStoreSize = mJsonUtils.getString(sizeAvailabilityJSONObject, KEY_SIZE_CODE);
                    final Product.SizeInfoElement sizeInfoElement = mSizeMapper.getSizeInfoElementByFindInStoreCode
                            (findInStoreSize);
                    if (sizeInfoElement != null) {
                        sizeInfoList.add(sizeInfoElement);
                    }
                }
            }

            // The list is returned even when empty. A sizes block whose entries all fail the
            // filter gives an empty list, while a missing block gives null. Sorting uses
            // SizeInfoElement's natural ordering.
            if (sizeInfoList.size() > 0) {
                Collections.sort(sizeInfoList);
            }
            return sizeInfoList;
        }
        return null;
    }
}
