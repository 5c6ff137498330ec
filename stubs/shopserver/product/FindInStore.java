// Stand-in for the shop's server (not part of the app): find in store. For an article, the stores
// (the store locator's, storelocator/stores.json) within the radius of the given point that hold
// it, nearest first, each with the sizes it holds (none for an article sold online only). A
// store's stock of an article in a size is a fixed number derived from the three codes, so some
// stores hold a size and others don't.
package shopserver.product;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import shopserver.Request;
import shopserver.Response;
import shopserver.ShopServer;

final class FindInStore {

    private static final double EARTH_RADIUS_METERS = 6371000;
    private static final JsonObject STORES = ShopServer.readJson("/shopserver/storelocator/stores.json").getAsJsonObject();

    void register(ShopServer server) {
        // the find-in-store host (property hmrest.findinstore.sis.url) is this server
        server.route("GET", "/findinstore/{country}/product/{product}/article/{article}", this::stores);
    }

    /** Items of the article in this size that the store holds (0 to 4). */
    static int stock(String storeId, String article, String size) {
        int hash = (storeId + "|" + article + "|" + size).hashCode() & 0x7fffffff;
        return Math.max(0, hash % 6 - 1);
    }

    static double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.sqrt(a));
    }

    private Response stores(Request request) {
        Catalogue.Article article = Catalogue.article(request.pathParam("article"));
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(request.param("lat"));
            lng = Double.parseDouble(request.param("lng"));
        } catch (RuntimeException e) {
            return Response.status(400, "{\"message\":\"lat and lng are required\"}");
        }
        double radius = parse(request.param("radius"), 50000);
        int max = (int) parse(request.param("max"), 20);

        List<JsonObject> found = new ArrayList<>();
        List<Double> distances = new ArrayList<>();
        if (article != null && article.inStores) {
            for (JsonElement e : STORES.getAsJsonArray("stores")) {
                JsonObject store = e.getAsJsonObject();
                double distance = distanceMeters(lat, lng, store.get("lat").getAsDouble(), store.get("lng").getAsDouble());
                if (distance > radius) {
                    continue;
                }
                JsonArray sizes = new JsonArray();
                for (Catalogue.Size size : article.sizes) {
                    int quantity = stock(store.get("storeId").getAsString(), article.code, size.name);
                    if (quantity > 0) {
                        JsonObject s = new JsonObject();
                        s.addProperty("sizeCode", size.name);
                        s.addProperty("avaiQty", Integer.toString(quantity));
                        s.addProperty("traffLightInd", "G");
                        sizes.add(s);
                    }
                }
                if (sizes.size() == 0) {
                    continue;
                }
                found.add(storeJson(store, sizes));
                distances.add(distance);
            }
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < found.size(); i++) {
            order.add(i);
        }
        order.sort(Comparator.comparingDouble(distances::get));
        JsonArray list = new JsonArray();
        for (int i = 0; i < order.size() && i < max; i++) {
            list.add(found.get(order.get(i)));
        }
        JsonObject complete = new JsonObject();
        complete.add("storeComplete", list);
        JsonObject response = new JsonObject();
        response.add("storesComplete", complete);
        JsonObject json = new JsonObject();
        json.add("storesCompleteResponse", response);
        return Response.json(json);
    }

    private static JsonObject storeJson(JsonObject store, JsonArray sizes) {
        JsonObject json = new JsonObject();
        json.addProperty("storeId", store.get("storeId").getAsString());
        json.addProperty("name", store.get("name").getAsString());
        json.addProperty("city", store.get("city").getAsString());
        String country = store.get("countryCode").getAsString();
        json.addProperty("country", STORES.getAsJsonObject("countries").get(country).getAsString());
        json.addProperty("countryCode", country);
        json.addProperty("phone", store.get("phone").getAsString());
        JsonObject address = new JsonObject();
        address.add("addressLine", store.getAsJsonArray("address"));
        json.add("address", address);
        JsonObject hours = new JsonObject();
        hours.add("openingHour", STORES.getAsJsonArray("openingHours"));
        json.add("openingHours", hours);
        json.addProperty("latitude", store.get("lat").getAsString());
        json.addProperty("longitude", store.get("lng").getAsString());
        JsonObject sizeBlock = new JsonObject();
        sizeBlock.add("size", sizes);
        json.add("sizes", sizeBlock);
        return json;
    }

    private static double parse(String value, double fallback) {
        try {
            return value == null ? fallback : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
