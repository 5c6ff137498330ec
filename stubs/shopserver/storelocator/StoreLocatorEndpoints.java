// Stand-in for the shop's server (not part of the app): the store locator's countries, a country's
// stores, stores near a position (within the radius, nearest first), store search and search
// suggestions by city or store name; and the outside places-autocomplete and geocoding services
// that the app reaches through their URL settings, answering from a small list of places.
package shopserver.storelocator;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import shopserver.Part;
import shopserver.Request;
import shopserver.Response;
import shopserver.ShopServer;

public class StoreLocatorEndpoints implements Part {

    private static final double EARTH_RADIUS_METERS = 6371000;
    private static final int MAX_SUGGESTIONS = 8;

    private final JsonObject data = ShopServer.readJson("/shopserver/storelocator/stores.json").getAsJsonObject();

    @Override
    public void register(ShopServer server) {
        server.route("GET", "/storelocator/{version}/{locale}/countries", this::countries);
        server.route("GET", "/storelocator/{version}/{locale}/stores/location", this::storesByLocation);
        server.route("GET", "/storelocator/{version}/{locale}/stores/{country}", this::storesOfCountry);
        server.route("POST", "/storelocator/{version}/{locale}/search", this::search);
        server.route("POST", "/storelocator/{version}/{locale}/suggestions", this::suggestions);
        server.route("GET", "/external/places", this::places);
        server.route("GET", "/external/geocode", this::geocode);
    }

    // ---- store locator

    Response countries(Request request) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("countries").entrySet()) {
            JsonObject country = new JsonObject();
            country.addProperty("countryId", e.getKey());
            country.addProperty("name", e.getValue().getAsString());
            list.add(country);
        }
        JsonObject countries = new JsonObject();
        countries.add("storeCountry", list);
        JsonObject response = new JsonObject();
        response.add("countries", countries);
        JsonObject root = new JsonObject();
        root.add("storeCountriesResponse", response);
        return Response.json(root);
    }

    Response storesOfCountry(Request request) {
        String country = request.pathParam("country");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject store : stores()) {
            if (str(store, "countryCode").equalsIgnoreCase(country)) {
                found.add(store);
            }
        }
        return storesResponse(found);
    }

    /** Query parameters lat, lng, radius (meters) and country (optional). */
    Response storesByLocation(Request request) {
        double lat;
        double lng;
        int radius;
        try {
            lat = Double.parseDouble(request.param("lat"));
            lng = Double.parseDouble(request.param("lng"));
            radius = Integer.parseInt(request.param("radius"));
        } catch (RuntimeException e) {
            return Response.status(400, "{\"errorCode\":\"INVALID_PARAMETERS\",\"message\":\"lat, lng and radius are required numbers\"}");
        }
        if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
            return Response.status(400, "{\"errorCode\":\"INVALID_PARAMETERS\",\"message\":\"no such position\"}");
        }
        String country = request.param("country");
        boolean anyCountry = country == null || country.isEmpty() || "null".equals(country);
        List<JsonObject> found = new ArrayList<>();
        Map<JsonObject, Double> distance = new LinkedHashMap<>();
        for (JsonObject store : stores()) {
            double d = distanceMeters(lat, lng, store.get("lat").getAsDouble(), store.get("lng").getAsDouble());
            if (d <= radius && (anyCountry || str(store, "countryCode").equalsIgnoreCase(country))) {
                found.add(store);
                distance.put(store, d);
            }
        }
        found.sort(Comparator.comparingDouble(distance::get));
        return storesResponse(found);
    }

    /** The body's searchString: a suggestion "City (n)" finds the city's stores, other text matches name, city or address. */
    Response search(Request request) {
        JsonObject body = requestBody(request);
        if (body == null) {
            return Response.status(400, "{\"errorCode\":\"INVALID_REQUEST\"}");
        }
        String text = plain(str(body, "searchString"));
        String country = str(body, "countryCode");
        List<JsonObject> found = new ArrayList<>();
        if (!text.isEmpty()) {
            for (JsonObject store : storesIn(country)) {
                if (matches(store, text)) {
                    found.add(store);
                }
            }
        }
        return storesResponse(found);
    }

    /** Cities starting with the text as "City (stores)", then stores whose name starts with it. */
    Response suggestions(Request request) {
        JsonObject body = requestBody(request);
        if (body == null) {
            return Response.status(400, "{\"errorCode\":\"INVALID_REQUEST\"}");
        }
        String text = plain(str(body, "searchString")).toLowerCase(Locale.ROOT);
        Map<String, Integer> cities = new LinkedHashMap<>();
        List<String> names = new ArrayList<>();
        if (!text.isEmpty()) {
            for (JsonObject store : storesIn(str(body, "countryCode"))) {
                String city = str(store, "city");
                if (city.toLowerCase(Locale.ROOT).startsWith(text)) {
                    cities.merge(city, 1, Integer::sum);
                }
                if (str(store, "name").toLowerCase(Locale.ROOT).startsWith(text)) {
                    names.add(str(store, "name"));
                }
            }
        }
        JsonArray list = new JsonArray();
        cities.forEach((city, count) -> list.add(city + " (" + count + ")"));
        names.forEach(list::add);
        while (list.size() > MAX_SUGGESTIONS) {
            list.remove(list.size() - 1);
        }
        JsonObject suggestions = new JsonObject();
        suggestions.add("suggestion", list);
        JsonObject response = new JsonObject();
        response.add("suggestions", suggestions);
        JsonObject root = new JsonObject();
        root.add("storeSearchSuggestionsResponse", response);
        return Response.json(root);
    }

    // ---- outside services: places autocomplete and geocoding

    Response places(Request request) {
        String input = request.param("input");
        if (input == null || input.trim().isEmpty()) {
            return Response.json("{\"status\":\"INVALID_REQUEST\",\"predictions\":[]}");
        }
        String text = input.trim().toLowerCase(Locale.ROOT);
        String country = request.param("country");
        JsonArray predictions = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("places")) {
            JsonObject place = e.getAsJsonObject();
            boolean inCountry = country == null || country.isEmpty() || str(place, "country").equalsIgnoreCase(country);
            // A place is predicted only when its whole description starts with the input; real
            // autocomplete services also match words further into a place's description.
            if (inCountry && str(place, "description").toLowerCase(Locale.ROOT).startsWith(text)) {
                JsonObject prediction = new JsonObject();
                prediction.addProperty("description", str(place, "description"));
                predictions.add(prediction);
            }
        }
        JsonObject root = new JsonObject();
        root.addProperty("status", predictions.size() == 0 ? "ZERO_RESULTS" : "OK");
        root.add("predictions", predictions);
        return Response.json(root);
    }

    Response geocode(Request request) {
        String address = request.param("address");
        JsonObject root = new JsonObject();
        JsonArray results = new JsonArray();
        root.add("results", results);
        if (address == null || address.trim().isEmpty()) {
            root.addProperty("status", "INVALID_REQUEST");
            root.addProperty("error_message", "Missing the 'address' parameter.");
            return Response.json(root);
        }
        String text = address.trim().toLowerCase(Locale.ROOT);
        for (JsonElement e : data.getAsJsonArray("places")) {
            JsonObject place = e.getAsJsonObject();
            // Only a place whose description or name equals the address, ignoring case and outer
            // spaces, gives a result, and the loop stops at the first one, so the answer holds at
            // most one result; a real geocoding service also resolves partial or differently
            // written addresses and can answer with several results.
            if (str(place, "description").toLowerCase(Locale.ROOT).equals(text)
                    || str(place, "name").toLowerCase(Locale.ROOT).equals(text)) {
                JsonObject location = new JsonObject();
                location.add("lat", place.get("lat"));
                location.add("lng", place.get("lng"));
                JsonObject geometry = new JsonObject();
                geometry.add("location", location);
                JsonObject result = new JsonObject();
                result.addProperty("formatted_address", str(place, "description"));
                result.add("geometry", geometry);
                results.add(result);
                break;
            }
        }
        root.addProperty("status", results.size() == 0 ? "ZERO_RESULTS" : "OK");
        return Response.json(root);
    }

    // ---- helpers

    static double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.sqrt(a));
    }

    private List<JsonObject> stores() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("stores")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private List<JsonObject> storesIn(String country) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject store : stores()) {
            if (country == null || country.isEmpty() || str(store, "countryCode").equalsIgnoreCase(country)) {
                list.add(store);
            }
        }
        return list;
    }

    private static boolean matches(JsonObject store, String text) {
        String t = text.toLowerCase(Locale.ROOT);
        if (str(store, "name").toLowerCase(Locale.ROOT).contains(t) || str(store, "city").toLowerCase(Locale.ROOT).equals(t)) {
            return true;
        }
        for (JsonElement line : store.getAsJsonArray("address")) {
            if (line.getAsString().toLowerCase(Locale.ROOT).contains(t)) {
                return true;
            }
        }
        return false;
    }

    /** The search text without wildcards and without a suggestion's " (n)" store count. */
    private static String plain(String text) {
        return text.replace("*", "").replaceAll("\\s*\\(\\d+\\)$", "").trim();
    }

    private static JsonObject requestBody(Request request) {
        try {
            JsonObject body = JsonParser.parseString(request.body()).getAsJsonObject();
            return body.getAsJsonObject("storeSearchSuggestionsRequest");
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** storesCompleteResponse > storesComplete > storeComplete: an array, or one object for one store. */
    private Response storesResponse(List<JsonObject> found) {
        JsonArray list = new JsonArray();
        for (JsonObject store : found) {
            list.add(storeJson(store));
        }
        JsonObject complete = new JsonObject();
        if (list.size() == 1) {
            complete.add("storeComplete", list.get(0));
        } else {
            complete.add("storeComplete", list);
        }
        JsonObject response = new JsonObject();
        response.add("storesComplete", complete);
        JsonObject root = new JsonObject();
        root.add("storesCompleteResponse", response);
        return Response.json(root);
    }

    private JsonObject storeJson(JsonObject store) {
        JsonObject json = new JsonObject();
        json.addProperty("storeId", str(store, "storeId"));
        json.addProperty("name", str(store, "name"));
        json.addProperty("city", str(store, "city"));
        String countryCode = str(store, "countryCode");
        json.addProperty("countryCode", countryCode);
        json.addProperty("country", str(data.getAsJsonObject("countries"), countryCode));
        json.addProperty("phone", str(store, "phone"));
        json.addProperty("latitude", store.get("lat").getAsString());
        json.addProperty("longitude", store.get("lng").getAsString());
        if (store.has("openingDate")) {
            json.addProperty("displayOpeningDate", str(store, "openingDate"));
        }
        JsonObject region = new JsonObject();
        region.addProperty("regionId", countryCode + "-" + str(store, "region").toUpperCase(Locale.ROOT));
        region.addProperty("name", str(store, "region"));
        json.add("region", region);
        json.add("address", wrap("addressLine", store.getAsJsonArray("address")));
        json.add("openingHours", wrap("openingHour", data.getAsJsonArray("openingHours")));
        if (store.has("exceptions")) {
            json.add("openingHourExceptions", wrap("openingHourException", store.getAsJsonArray("exceptions")));
        }
        JsonArray concepts = named(store.getAsJsonArray("concepts"), "concepts", "conceptId");
        json.add("campaignConcepts", wrap("campaignConcept", concepts));
        JsonArray departments = named(store.getAsJsonArray("departments"), "departments", "departmentId");
        for (JsonElement department : departments) {
            department.getAsJsonObject().add("concepts", wrap("concept", concepts.deepCopy()));
        }
        json.add("departmentsWithConcepts", wrap("departmentWithConcepts", departments));
        return json;
    }

    private JsonArray named(JsonArray ids, String table, String idKey) {
        JsonArray list = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject item = new JsonObject();
            item.addProperty(idKey, id.getAsString());
            item.addProperty("name", str(data.getAsJsonObject(table), id.getAsString()));
            list.add(item);
        }
        return list;
    }

    private static JsonObject wrap(String key, JsonArray items) {
        JsonObject object = new JsonObject();
        object.add(key, items);
        return object;
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
