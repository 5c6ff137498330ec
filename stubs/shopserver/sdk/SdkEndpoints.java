// Stand-in for the shop's server (not part of the app): the proximity-marketing SDK's own server,
// reached through the SDK's URL setting (Endpoint.setCustomEndpoint("http://localhost:port",
// "http://localhost:port/service/2.5")).
// - POST /2.0/users/register: {appKey, installID, registrationID, ...}; unknown app key or no
//   registration id: 400; else {"xid": ...}, the same xid again for the same install.
// - POST /2.0/users/{xid}/update?appKey=: 204, unknown xid 404.
// - POST /2.0/tags/{xid}/addtag|untag?appKey=&tag=: 204; GET /2.0/tags/{xid}/tags: {"tags":[...]};
//   an unknown xid or an app key that is not the device's: 404 / 403.
// - POST /2.0/metrics/user/{xid}?appKey=: {"metrics":[{action, value}]}, kept per device; 204.
// - POST /2.0/location/{xid}/update: the device's last position; 204.
// - GET /2.0/rn/{xid}/details?appKey=&mid=: the rich message mid (sdk.json "rich") as
//   {"response":"SUCCESS","messages":[{subject, content, date, actionData, actionLabel}]}; an
//   unknown mid: {"response":"FAILURE"}.
// - POST /service/2.5/beacons/{appKey}/local {major, maxBeacons}: the beacon rules of that major;
//   POST /service/2.5/locations/{appKey}/local {latitude, longitude, maxLocations}: the geofences,
//   nearest first, at most maxLocations.
// - POST /service/2.5/beacons/{appKey}/{event} {xid, beaconRegionId}: records the event; an
//   "enter" puts the rule's message in the device's push outbox (pushes()), as the real server
//   would send it through the push service; other events send nothing. Unknown region: 404.
// - POST /service/2.5/locations/{appKey}/enter|exit {xid, regionId}: the same for a geofence.
package shopserver.sdk;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import shopserver.Part;
import shopserver.Request;
import shopserver.Response;
import shopserver.ShopServer;

public class SdkEndpoints implements Part {

    /** One registered device as the server keeps it. */
    public static final class Device {
        public final String xid;
        public final String installId;
        public volatile String appKey;
        public volatile String registrationId;
        public final Set<String> tags = Collections.synchronizedSet(new LinkedHashSet<>());
        public final List<String> metrics = Collections.synchronizedList(new ArrayList<>());
        public final List<String> events = Collections.synchronizedList(new ArrayList<>());
        /** Messages to push: {NOTIF_ID, NOTIFICATION_TITLE, NOTIFICATION_CONTENT} by the SDK's extra keys. */
        public final List<Map<String, String>> pushes = Collections.synchronizedList(new ArrayList<>());
        public volatile String location;

        Device(String xid, String installId) {
            this.xid = xid;
            this.installId = installId;
        }
    }

    private static final Map<String, Device> DEVICES = new ConcurrentHashMap<>();
    private final Set<String> apps = new LinkedHashSet<>();
    private JsonArray beacons;
    private JsonArray locations;
    private JsonArray rich;

    public static Map<String, Device> devices() {
        return DEVICES;
    }

    @Override
    public void register(ShopServer server) {
        JsonObject data = ShopServer.readJson("/shopserver/sdk/sdk.json").getAsJsonObject();
        for (JsonElement app : data.getAsJsonArray("apps")) {
            apps.add(app.getAsString());
        }
        beacons = data.getAsJsonArray("beacons");
        locations = data.getAsJsonArray("locations");
        rich = data.getAsJsonArray("rich");
        server.route("POST", "/2.0/users/register", this::registerDevice);
        server.route("POST", "/2.0/users/{xid}/update", this::update);
        server.route("POST", "/2.0/tags/{xid}/addtag", r -> tag(r, true));
        server.route("POST", "/2.0/tags/{xid}/untag", r -> tag(r, false));
        server.route("GET", "/2.0/tags/{xid}/tags", this::tags);
        server.route("POST", "/2.0/metrics/user/{xid}", this::metrics);
        server.route("POST", "/2.0/location/{xid}/update", this::location);
        server.route("GET", "/2.0/rn/{xid}/details", this::richDetails);
        server.route("POST", "/service/2.5/beacons/{key}/local", this::beaconRules);
        server.route("POST", "/service/2.5/locations/{key}/local", this::geofences);
        server.route("POST", "/service/2.5/beacons/{key}/{event}", r -> event(r, beacons, "beaconRegionId"));
        server.route("POST", "/service/2.5/locations/{key}/{event}", r -> event(r, locations, "regionId"));
    }

    private static JsonObject body(Request r) {
        try {
            return JsonParser.parseString(r.body()).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String str(JsonObject o, String name) {
        return o != null && o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    private Response registerDevice(Request r) {
        JsonObject b = body(r);
        String appKey = str(b, "appKey");
        String installId = str(b, "installID");
        String registrationId = str(b, "registrationID");
        if (appKey == null || !apps.contains(appKey)) {
            return Response.status(400, "unknown appKey");
        }
        if (registrationId == null || registrationId.isEmpty() || installId == null) {
            return Response.status(400, "registrationID and installID are required");
        }
        Device device = null;
        for (Device d : DEVICES.values()) {
            if (d.installId.equals(installId)) device = d;
        }
        if (device == null) {
            device = new Device(UUID.randomUUID().toString(), installId);
            DEVICES.put(device.xid, device);
        }
        device.appKey = appKey;
        device.registrationId = registrationId;
        JsonObject answer = new JsonObject();
        answer.addProperty("xid", device.xid);
        return Response.json(answer);
    }

    /** The device of the path's xid, if the app key matches; else the error answer in err[0]. */
    private Device device(Request r, Response[] err) {
        Device d = DEVICES.get(r.pathParam("xid"));
        if (d == null) {
            err[0] = Response.status(404, "unknown xid");
        } else if (r.param("appKey") != null && !r.param("appKey").equals(d.appKey)) {
            err[0] = Response.status(403, "appKey does not match the device");
            return null;
        }
        return d;
    }

    private Response update(Request r) {
        Device d = DEVICES.get(r.pathParam("xid"));
        if (d == null) {
            return Response.status(404, "unknown xid");
        }
        JsonObject b = body(r);
        if (str(b, "appKey") != null) {
            if (!apps.contains(str(b, "appKey"))) return Response.status(400, "unknown appKey");
            d.appKey = str(b, "appKey");
        }
        if (str(b, "registrationID") != null) d.registrationId = str(b, "registrationID");
        return Response.status(204, "");
    }

    private Response tag(Request r, boolean add) {
        Response[] err = new Response[1];
        Device d = device(r, err);
        if (d == null) return err[0];
        String tag = r.param("tag");
        if (tag == null || tag.isEmpty()) return Response.status(400, "no tag");
        if (add) d.tags.add(tag); else d.tags.remove(tag);
        return Response.status(204, "");
    }

    private Response tags(Request r) {
        Response[] err = new Response[1];
        Device d = device(r, err);
        if (d == null) return err[0];
        JsonArray tags = new JsonArray();
        synchronized (d.tags) {
            for (String t : d.tags) tags.add(t);
        }
        JsonObject answer = new JsonObject();
        answer.add("tags", tags);
        return Response.json(answer);
    }

    private Response metrics(Request r) {
        Response[] err = new Response[1];
        Device d = device(r, err);
        if (d == null) return err[0];
        JsonObject b = body(r);
        if (b == null || !b.has("metrics")) return Response.status(400, "no metrics");
        for (JsonElement m : b.getAsJsonArray("metrics")) {
            d.metrics.add(str(m.getAsJsonObject(), "action") + " " + str(m.getAsJsonObject(), "value"));
        }
        return Response.status(204, "");
    }

    private Response location(Request r) {
        Response[] err = new Response[1];
        Device d = device(r, err);
        if (d == null) return err[0];
        JsonObject b = body(r);
        if (b == null || !b.has("lat") || !b.has("lng")) return Response.status(400, "no position");
        d.location = b.get("lat").getAsDouble() + "," + b.get("lng").getAsDouble();
        return Response.status(204, "");
    }

    private Response richDetails(Request r) {
        Response[] err = new Response[1];
        if (device(r, err) == null) return err[0];
        JsonObject answer = new JsonObject();
        JsonArray messages = new JsonArray();
        for (JsonElement m : rich) {
            if (m.getAsJsonObject().get("mid").getAsString().equals(r.param("mid"))) messages.add(m);
        }
        answer.addProperty("response", messages.size() > 0 ? "SUCCESS" : "FAILURE");
        answer.add("messages", messages);
        return Response.json(answer);
    }

    private Response beaconRules(Request r) {
        if (!apps.contains(r.pathParam("key"))) return Response.status(404, "unknown appKey");
        JsonObject b = body(r);
        if (b == null || !b.has("major")) return Response.status(400, "no major");
        int major = b.get("major").getAsInt();
        int max = b.has("maxBeacons") ? b.get("maxBeacons").getAsInt() : Integer.MAX_VALUE;
        JsonArray rules = new JsonArray();
        for (JsonElement rule : beacons) {
            if (rule.getAsJsonObject().get("major").getAsInt() == major && rules.size() < max) rules.add(rule);
        }
        JsonObject answer = new JsonObject();
        answer.add("beacons", rules);
        return Response.json(answer);
    }

    private Response geofences(Request r) {
        if (!apps.contains(r.pathParam("key"))) return Response.status(404, "unknown appKey");
        JsonObject b = body(r);
        if (b == null || !b.has("latitude") || !b.has("longitude")) return Response.status(400, "no position");
        double lat = b.get("latitude").getAsDouble();
        double lng = b.get("longitude").getAsDouble();
        int max = b.has("maxLocations") ? b.get("maxLocations").getAsInt() : Integer.MAX_VALUE;
        List<JsonObject> sorted = new ArrayList<>();
        for (JsonElement l : locations) sorted.add(l.getAsJsonObject());
        sorted.sort((x, y) -> Double.compare(distance(lat, lng, x), distance(lat, lng, y)));
        JsonArray answerList = new JsonArray();
        for (JsonObject l : sorted.subList(0, Math.min(max, sorted.size()))) answerList.add(l);
        JsonObject answer = new JsonObject();
        answer.add("locations", answerList);
        return Response.json(answer);
    }

    private static double distance(double lat, double lng, JsonObject l) {
        double dLat = Math.toRadians(l.get("latitude").getAsDouble() - lat);
        double dLng = Math.toRadians(l.get("longitude").getAsDouble() - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(l.get("latitude").getAsDouble())) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Response event(Request r, JsonArray rules, String idField) {
        if (!apps.contains(r.pathParam("key"))) return Response.status(404, "unknown appKey");
        String event = r.pathParam("event");
        JsonObject b = body(r);
        Device d = DEVICES.get(String.valueOf(str(b, "xid")));
        if (d == null) return Response.status(404, "unknown xid");
        String regionId = str(b, idField);
        JsonObject rule = null;
        for (JsonElement e : rules) {
            if (e.getAsJsonObject().get(idField).getAsString().equals(regionId)) rule = e.getAsJsonObject();
        }
        if (rule == null) return Response.status(404, "unknown region");
        d.events.add(event + " " + regionId);
        if ("enter".equals(event)) {
            Map<String, String> push = new ConcurrentHashMap<>();
            push.put("com.ralnevan.sdk.NOTIF_ID", regionId + "-" + d.events.size());
            push.put("com.ralnevan.sdk.NOTIFICATION_TITLE", rule.get("title").getAsString());
            push.put("com.ralnevan.sdk.NOTIFICATION_CONTENT", rule.get("message").getAsString());
            d.pushes.add(push);
        }
        return Response.status(204, "");
    }
}
