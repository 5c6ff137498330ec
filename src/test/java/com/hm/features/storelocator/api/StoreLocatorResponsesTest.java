/*
 * Starts one local shop server for the whole class on a free port, fetches stores and search
 * suggestions over plain HTTP, and feeds the raw JSON to the app's own StoresParser and
 * SearchSuggestionsParser. The filter test narrows the Swedish stores by adding to one shared
 * filter map, so each assertion sees every filter added before it. The suggestion test reuses one
 * parser for two posts and reads only the first suggestion after each. get and post assert a 200
 * status before reading, so a failing endpoint fails at the request rather than in parsing.
 */
package com.hm.features.storelocator.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.hm.features.storelocator.api.model.Store;
import com.hm.features.storelocator.api.model.StoreLocatorConceptFilter;
import com.hm.features.storelocator.api.model.StoreLocatorFilter;
import com.hm.features.storelocator.search.StoreLocatorSearchQuery;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import shopserver.ShopServer;

/** The store locator's own rules on the server's answers: filters that must all match, suggestions that are places or stores. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoreLocatorResponsesTest {
    private static String API;

    @BeforeClass
    public static void startServer() {
        // Port 0 lets the server pick a free port; the resulting base URL carries the locale path
        // that every request below appends to.
        API = "http://localhost:" + ShopServer.start(0).port() + "/storelocator/v1.0/en_SE";
    }

    @Test
    public void departmentAndConceptFiltersMustAllMatch() throws Exception {
        List<Store> sweden = stores(get(API + "/stores/SE"));
        HashMap<String, StoreLocatorFilter> filters = new HashMap<>();
        // A department filter on its own keeps three stores.
        filters.put("KIDS", new StoreLocatorConceptFilter("KIDS", "Kids", StoreLocatorConceptFilter.FilterType.DEPARTMENT_FILTER));
        assertEquals(List.of("SE0101", "SE0103", "SE0201"), ids(matching(sweden, filters)));
        // Adding a campaign-concept filter keeps only stores that match both, so SE0103 drops out:
        // filters are combined with and, not or.
        filters.put("DIVIDED", new StoreLocatorConceptFilter("DIVIDED", "Divided", StoreLocatorConceptFilter.FilterType.CAMPAIGN_CONCEPT_FILTER));
        assertEquals(List.of("SE0101", "SE0201"), ids(matching(sweden, filters)));
        // a store without concepts never matches a concept filter
        assertTrue(matching(stores(get(API + "/stores/location?lat=55.605&lng=13.0&radius=2000")), filters).isEmpty());
    }

    @Test
    public void aSuggestionEndingInAStoreCountIsAPlaceAndAnyOtherAStore() throws Exception {
        SearchSuggestionsParser parser = new SearchSuggestionsParser();
        parser.handleJsonData(post(API + "/suggestions", "SE", "sto"));
        // The first suggestion for "sto" ends in a store count in parentheses, which the parser
        // turns into a location query that keeps that text.
        StoreLocatorSearchQuery city = (StoreLocatorSearchQuery) parser.getSuggestions().get(0).getSearchQuery();
        assertEquals("Stockholm (2)", city.getQueryText());
        assertEquals(StoreLocatorSearchQuery.QueryType.LOCATION_SEARCH_QUERY, city.getQueryType());

        // The same parser is fed new data, and the assertion below reads the first suggestion
        // after this second parse.
        parser.handleJsonData(post(API + "/suggestions", "SE", "Gall"));
        StoreLocatorSearchQuery store = (StoreLocatorSearchQuery) parser.getSuggestions().get(0).getSearchQuery();
        assertEquals(StoreLocatorSearchQuery.QueryType.STORE_SEARCH_QUERY, store.getQueryType());
    }

    private static List<Store> stores(String json) throws Exception {
        StoresParser parser = new StoresParser();
        parser.handleJsonData(json);
        return parser.getStores();
    }

    /**
     * Keeps the input order, so the expected id lists are compared in the order the server
     * returned.
     */
    private static List<Store> matching(List<Store> stores, HashMap<String, StoreLocatorFilter> filters) {
        List<Store> found = new ArrayList<>();
        for (Store store : stores) {
            if (store.appliesToFilters(filters)) {
                found.add(store);
            }
        }
        return found;
    }

    private static List<String> ids(List<Store> stores) {
        List<String> ids = new ArrayList<>();
        for (Store store : stores) {
            ids.add(store.getStoreId());
        }
        return ids;
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Reading the status sends the request; a non-200 answer fails here instead of as an
        // exception from getInputStream.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String post(String url, String country, String text) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        // setDoOutput must be set before getOutputStream, or the connection refuses to write a
        // body.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        // The body is the app's own request model serialised by Gson, so the server sees the field
        // names the app sends.
        String body = new com.google.gson.Gson().toJson(new com.hm.features.storelocator.api.model.SearchSuggestionsRequest(country, text));
        // Closing the stream completes the body before the status is read below.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
