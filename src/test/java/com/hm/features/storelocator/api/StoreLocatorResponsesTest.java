package com.hm.features.storelocator.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.android.gms.maps.model.LatLng;
import com.hm.features.storelocator.api.model.Store;
import com.hm.features.storelocator.api.model.StoreLocatorConceptFilter;
import com.hm.features.storelocator.api.model.StoreLocatorFilter;
import com.hm.features.storelocator.search.StoreLocatorSearchQuery;
import com.hm.google.geocoding.GeocodingResponse;
import com.hm.google.geocoding.GeocodingResponseParser;
import com.hm.google.places.AutocompletePrediction;
import com.hm.google.places.AutocompletePredictionsParser;
import com.hm.widget.searchview.SearchSuggestion;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import shopserver.ShopServer;

/** The store locator's parsers read what the stand-in server computes for each request. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoreLocatorResponsesTest {
    private static String BASE;
    private static String API;

    @BeforeClass
    public static void startServer() {
        BASE = "http://localhost:" + ShopServer.start(0).port();
        API = BASE + "/storelocator/v1.0/en_SE";
    }

    @Test
    public void storesNearAPositionComeNearestFirstWithinTheRadius() throws Exception {
        List<Store> stores = stores(get(API + "/stores/location?lat=59.3300&lng=18.0700&radius=10000&country=SE"));
        assertEquals(List.of("SE0102", "SE0101", "SE0103"), ids(stores));
        Store gallerian = stores.get(0);
        assertEquals(59.3313, gallerian.getLatitude(), 1e-6);
        assertEquals(18.0686, gallerian.getLongitude(), 1e-6);
        assertEquals(List.of("Hamngatan 37", "111 53 Stockholm"), gallerian.getAddressLines());
        assertEquals(3, gallerian.getOpeningHours().size());
        assertEquals("HOME", gallerian.getDepartmentsWithConcepts().get(1).getDepartmentId());
        assertEquals("BEAUTY", gallerian.getCampaignConcepts().get(0).getConceptId());
    }

    @Test
    public void oneStoreComesAsAnObjectAndNoStoreAsAnEmptyList() throws Exception {
        List<Store> one = stores(get(API + "/stores/location?lat=57.7089&lng=11.9746&radius=5000&country=SE"));
        assertEquals(List.of("SE0201"), ids(one));
        assertEquals(4, one.get(0).getDepartmentsWithConcepts().size());
        assertTrue(stores(get(API + "/stores/location?lat=67.8558&lng=20.2253&radius=100000&country=SE")).isEmpty());
        assertEquals(List.of("DE0101", "DE0102", "DE0103", "DE0201"), ids(stores(get(API + "/stores/DE"))));
    }

    @Test
    public void departmentAndConceptFiltersMustAllMatch() throws Exception {
        List<Store> sweden = stores(get(API + "/stores/SE"));
        HashMap<String, StoreLocatorFilter> filters = new HashMap<>();
        filters.put("KIDS", new StoreLocatorConceptFilter("KIDS", "Kids", StoreLocatorConceptFilter.FilterType.DEPARTMENT_FILTER));
        assertEquals(List.of("SE0101", "SE0103", "SE0201"), ids(matching(sweden, filters)));
        filters.put("DIVIDED", new StoreLocatorConceptFilter("DIVIDED", "Divided", StoreLocatorConceptFilter.FilterType.CAMPAIGN_CONCEPT_FILTER));
        assertEquals(List.of("SE0101", "SE0201"), ids(matching(sweden, filters)));
        // a store without concepts never matches a concept filter
        assertTrue(matching(stores(get(API + "/stores/location?lat=55.605&lng=13.0&radius=2000")), filters).isEmpty());
    }

    @Test
    public void aPositionThatIsNoNumberIsRefused() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(API + "/stores/location?lat=north&lng=18&radius=1000").openConnection();
        assertEquals(400, connection.getResponseCode());
    }

    @Test
    public void countriesBecomeFilters() throws Exception {
        FilterCountriesParser parser = new FilterCountriesParser();
        parser.handleJsonData(get(API + "/countries"));
        ArrayList<StoreLocatorFilter> countries = parser.getCountries();
        assertEquals(3, countries.size());
        assertEquals("SE", countries.get(0).getId());
        assertEquals("Sweden", countries.get(0).getName());
    }

    @Test
    public void aCitySuggestionCarriesItsStoreCountAndSearchesByLocation() throws Exception {
        SearchSuggestionsParser parser = new SearchSuggestionsParser();
        parser.handleJsonData(post(API + "/suggestions", "SE", "sto"));
        List<SearchSuggestion> suggestions = parser.getSuggestions();
        assertEquals(1, suggestions.size());
        StoreLocatorSearchQuery city = (StoreLocatorSearchQuery) suggestions.get(0).getSearchQuery();
        assertEquals("Stockholm (2)", city.getQueryText());
        assertEquals(StoreLocatorSearchQuery.QueryType.LOCATION_SEARCH_QUERY, city.getQueryType());

        parser.handleJsonData(post(API + "/suggestions", "SE", "Gall"));
        StoreLocatorSearchQuery store = (StoreLocatorSearchQuery) parser.getSuggestions().get(0).getSearchQuery();
        assertEquals(StoreLocatorSearchQuery.QueryType.STORE_SEARCH_QUERY, store.getQueryType());
        assertEquals(List.of("SE0102"), ids(stores(post(API + "/search", "SE", store.getQueryText()))));
        assertEquals(List.of("SE0101", "SE0102"), ids(stores(post(API + "/search", "SE", city.getQueryText()))));
    }

    @Test
    public void placesPredictAndGeocodingLocatesAPlace() throws Exception {
        AutocompletePredictionsParser places = new AutocompletePredictionsParser();
        places.handleJsonData(get(BASE + "/external/places?input=" + enc("Ber") + "&language=en&country=DE&key=k"));
        List<AutocompletePrediction> predictions = places.getAutocompletePredictions();
        assertEquals(1, predictions.size());
        assertEquals("Berlin, Germany", predictions.get(0).getDescription());

        GeocodingResponseParser geocoding = new GeocodingResponseParser();
        geocoding.handleJsonData(get(BASE + "/external/geocode?address=" + enc("Berlin, Germany") + "&key=k"));
        GeocodingResponse response = geocoding.getGeocodingResponse();
        assertEquals(GeocodingResponse.STATUS_OK, response.getStatus());
        LatLng location = response.getLocation();
        assertEquals(52.52, location.a, 1e-6);
        assertEquals(13.405, location.b, 1e-6);

        geocoding.handleJsonData(get(BASE + "/external/geocode?address=" + enc("Atlantis") + "&key=k"));
        assertEquals("ZERO_RESULTS", geocoding.getGeocodingResponse().getStatus());
        assertNull(geocoding.getGeocodingResponse().getLocation());
    }

    private static List<Store> stores(String json) throws Exception {
        StoresParser parser = new StoresParser();
        parser.handleJsonData(json);
        return parser.getStores();
    }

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

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String post(String url, String country, String text) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        String body = new com.google.gson.Gson().toJson(new com.hm.features.storelocator.api.model.SearchSuggestionsRequest(country, text));
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
