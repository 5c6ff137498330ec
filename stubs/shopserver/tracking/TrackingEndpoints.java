// Stand-in for the shop's server (not part of the app): the tracking part.
// - POST /tracking/tealium: the tag-management collect endpoint; records each call (page views and
//   events with the values the app computed) in ShopServer.records().
// - GET /tracking/coremetrics?ci=..&..: the older analytics tagging calls (query only); recorded.
// - GET /abtest/experiments?token=..&user=..&tag.market=..: the A/B-testing service; answers the
//   experiments of the market (experiments.json) with the variation of this user: the same user
//   always gets the same variation. A request without token is refused (401).
// - /v2/{locale}/tracking/info: the eSales track token. GET hands out a new token, or keeps the one
//   sent in X-Track-Token if the server knows it; PUT with a known token and a JSON-patch body
//   {"op":"replace","path":"/customer-ref","value":id} links the token to a customer (400 for any
//   other body, 404 for an unknown token). The token travels back in the X-Track-Token header.
//   POST .../click/{ticket} records the click on a ticket.
// - the sharing endpoints: see SharingEndpoints.
package shopserver.tracking;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import shopserver.Part;
import shopserver.Request;
import shopserver.Response;
import shopserver.ShopServer;

public class TrackingEndpoints implements Part {
    public static final String TRACK_TOKEN_HEADER = "X-Track-Token";

    private JsonArray experiments;
    /** eSales track token -> customer ref ("" until linked). */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    @Override
    public void register(ShopServer server) {
        experiments = ShopServer.readJson("/shopserver/tracking/experiments.json").getAsJsonObject().getAsJsonArray("experiments");
        server.recordAt("POST", "/tracking/tealium");
        server.recordAt("GET", "/tracking/coremetrics");
        server.route("GET", "/abtest/experiments", this::experiments);
        server.route("GET", "/v2/{locale}/tracking/info", this::getToken);
        server.route("PUT", "/v2/{locale}/tracking/info", this::putCustomer);
        server.recordAt("POST", "/v2/{locale}/tracking/info/click/{ticket}");
        new SharingEndpoints().register(server);
    }

    /** The customer linked to an eSales token, "" if none yet, null for an unknown token. */
    public String customerOf(String token) {
        return tokens.get(token);
    }

    private Response experiments(Request request) {
        String token = request.param("token");
        if (token == null || token.isEmpty()) {
            return Response.status(401, "{\"error\":\"missing API token\"}");
        }
        String user = request.param("user") == null ? "" : request.param("user");
        String market = request.param("tag.market");
        JsonArray answer = new JsonArray();
        for (JsonElement e : experiments) {
            JsonObject experiment = e.getAsJsonObject();
            if (!runsIn(experiment, market)) {
                continue;
            }
            JsonArray variations = experiment.getAsJsonArray("variations");
            int bucket = Math.floorMod((user + "/" + experiment.get("id").getAsString()).hashCode(), variations.size());
            JsonObject variation = variations.get(bucket).getAsJsonObject();
            JsonObject out = new JsonObject();
            out.addProperty("id", experiment.get("id").getAsString());
            out.addProperty("key", experiment.get("key").getAsString());
            out.addProperty("description", experiment.get("description").getAsString());
            out.addProperty("variationId", variation.get("id").getAsString());
            out.addProperty("variationKey", variation.get("key").getAsString());
            out.addProperty("state", "running".equals(experiment.get("state").getAsString())
                    ? "optimizelyExperimentDataStateRunning" : "optimizelyExperimentDataStateDeactivated");
            answer.add(out);
        }
        JsonObject root = new JsonObject();
        root.add("experiments", answer);
        return Response.json(root);
    }

    private static boolean runsIn(JsonObject experiment, String market) {
        for (JsonElement m : experiment.getAsJsonArray("markets")) {
            String code = m.getAsString();
            if ("*".equals(code) || code.equalsIgnoreCase(market)) {
                return true;
            }
        }
        return false;
    }

    private Response getToken(Request request) {
        String token = request.header(TRACK_TOKEN_HEADER);
        if (token == null || !tokens.containsKey(token)) {
            token = UUID.randomUUID().toString();
            tokens.put(token, "");
        }
        return Response.json("{}").withHeader(TRACK_TOKEN_HEADER, token);
    }

    private Response putCustomer(Request request) {
        String token = request.header(TRACK_TOKEN_HEADER);
        if (token == null || !tokens.containsKey(token)) {
            return Response.status(404, "{\"error\":\"unknown track token\"}");
        }
        JsonObject patch;
        try {
            patch = JsonParser.parseString(request.body()).getAsJsonObject();
        } catch (RuntimeException e) {
            return Response.status(400, "{\"error\":\"body is no JSON object\"}");
        }
        if (!patch.has("op") || !"replace".equals(patch.get("op").getAsString())
                || !patch.has("path") || !"/customer-ref".equals(patch.get("path").getAsString())
                || !patch.has("value") || patch.get("value").getAsString().isEmpty()) {
            return Response.status(400, "{\"error\":\"expected a replace of /customer-ref with a value\"}");
        }
        tokens.put(token, patch.get("value").getAsString());
        return Response.json("{}").withHeader(TRACK_TOKEN_HEADER, token);
    }
}
