// Stand-in for the shop's server (not part of the app): the endpoints of startup and the main
// screen: the market list, the market's properties and translations, and the navigation areas of
// the drawer and the action bar, from the data files beside this class (markets.json,
// properties.json, texts.json, navigation.json). Other parts add their own properties and
// translations with a properties.json / texts.json beside their own class (same format), merged in
// here. Answers depend on the market and language in the request's path ("/en_gb/..."): an unknown
// market gets an error answer; every answer (any part's) about a closed market carries the
// site-closed header, about a market with a notice the warning headers.
package shopserver.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import shopserver.Part;
import shopserver.Parts;
import shopserver.Request;
import shopserver.Response;
import shopserver.ShopServer;
import shopserver.Xml;

public class CoreEndpoints implements Part {

    private JsonObject markets;
    private JsonObject navigation;

    @Override
    public void register(ShopServer server) {
        markets = ShopServer.readJson("/shopserver/core/markets.json").getAsJsonObject();
        navigation = ShopServer.readJson("/shopserver/core/navigation.json").getAsJsonObject();
        server.route("GET", "/markets", this::markets);
        server.route("GET", "/{locale}/app/property", this::properties);
        server.route("GET", "/{locale}/app/texts/property", this::texts);
        server.route("GET", "/v2/{locale}/navigation", this::navigation);
        server.route("GET", "/img/*", Images::image);
        server.route("GET", "/web/*", this::webPage);
        // every answer about a closed market, or a market with a notice, carries its status
        server.decorate((request, response) -> {
            Market market = marketOfPath(request.path());
            if (market != null) {
                withMarketStatus(response, market);
            }
        });
    }

    /** The market list, by region: a "countries" element per country, an "entry" per language. */
    private Response markets(Request request) {
        Xml xml = new Xml("markets");
        for (JsonElement r : markets.getAsJsonArray("regions")) {
            JsonObject region = r.getAsJsonObject();
            xml.open("chooseCountryRegion").value("name", str(region, "name"));
            for (JsonElement c : region.getAsJsonArray("countries")) {
                JsonObject country = c.getAsJsonObject();
                xml.open("countries")
                        .value("name", str(country, "name"))
                        .value("code", str(country, "code"))
                        .value("transactional", str(country, "transactional"))
                        .value("platform", str(country, "platform"));
                for (JsonElement l : country.getAsJsonArray("languages")) {
                    JsonObject language = l.getAsJsonObject();
                    xml.open("entry");
                    if (language.has("name")) {
                        xml.value("name", str(language, "name"));
                    }
                    xml.value("code", str(language, "code"))
                            .value("locale", str(language, "code") + "_" + str(country, "code"))
                            .close("entry");
                }
                xml.close("countries");
            }
            xml.close("chooseCountryRegion");
        }
        return Response.text(xml.document()).withHeader("Content-Type", "application/xml; charset=utf-8");
    }

    /** The market's properties: every part's "all" values, then the market's own. */
    private Response properties(Request request) {
        Market market = market(request);
        if (market == null) {
            return unknownMarket(request);
        }
        Map<String, String> properties = new LinkedHashMap<>();
        properties.put("hmrest.market.transactional", str(market.country, "transactional"));
        properties.put("hmrest.market.name", str(market.country, "name"));
        for (JsonObject data : partFiles("properties.json")) {
            putAll(properties, data.getAsJsonObject("all"), request);
            putAll(properties, data.getAsJsonObject(market.countryCode), request);
        }
        Xml xml = new Xml("properties");
        for (Map.Entry<String, String> property : properties.entrySet()) {
            xml.open("property").value("key", property.getKey()).value("value", property.getValue()).close("property");
        }
        return xmlResponse(xml);
    }

    /** The translations in the market's language (every part's texts.json), with the copy version. */
    private Response texts(Request request) {
        Market market = market(request);
        if (market == null) {
            return unknownMarket(request);
        }
        Map<String, String> texts = new LinkedHashMap<>();
        int version = 0;
        for (JsonObject data : partFiles("texts.json")) {
            if (data.has("version")) {
                version = Math.max(version, data.get("version").getAsInt());
            }
            putAll(texts, data.getAsJsonObject(market.language), request);
        }
        Xml xml = new Xml("texts").value("version", String.valueOf(version));
        for (Map.Entry<String, String> text : texts.entrySet()) {
            xml.open("property").value("key", text.getKey()).value("value", text.getValue()).close("property");
        }
        return xmlResponse(xml);
    }

    /**
     * The drawer (MAIN_MENU, its items one level down) and the action bar (TOOLS_MENU, with icons),
     * titled in the market's language; a market that doesn't sell online gets no shopping entries.
     */
    private Response navigation(Request request) {
        Market market = market(request);
        if (market == null) {
            return Response.status(404, "{\"errorCode\":404,\"message\":\"Unknown market " + request.pathParam("locale") + "\"}")
                    .withHeader("Content-Type", "application/json");
        }
        boolean transactional = market.country.get("transactional").getAsBoolean();
        String iconBase = request.header("Host") + "/img/nav/";

        JsonArray mainItems = new JsonArray();
        for (JsonElement item : navigation.getAsJsonArray("mainMenu")) {
            JsonObject converted = navigationItem(item.getAsJsonObject(), market.language, transactional, null);
            if (converted != null) {
                mainItems.add(converted);
            }
        }
        JsonObject mainRoot = new JsonObject();
        mainRoot.add("items", mainItems);
        JsonArray mainWrapper = new JsonArray();
        mainWrapper.add(mainRoot);

        JsonArray toolItems = new JsonArray();
        for (JsonElement item : navigation.getAsJsonArray("toolsMenu")) {
            JsonObject converted = navigationItem(item.getAsJsonObject(), market.language, transactional, iconBase);
            if (converted != null) {
                toolItems.add(converted);
            }
        }

        JsonArray areas = new JsonArray();
        areas.add(area("MAIN_MENU", mainWrapper));
        areas.add(area("TOOLS_MENU", toolItems));
        JsonObject answer = new JsonObject();
        answer.add("areas", areas);
        return Response.json(answer);
    }

    /** A page under the web-view base URL ("hmrest.webview.base.url"): titled after its path, with the query it was asked with. */
    private Response webPage(Request request) {
        String page = request.pathParam("*");
        Xml body = new Xml("html").open("head").value("title", page).close("head")
                .open("body").value("h1", page).value("p", String.valueOf(request.params())).close("body");
        return Response.html(body.document());
    }

    private JsonObject navigationItem(JsonObject item, String language, boolean transactional, String iconBase) {
        if (item.has("transactional") && item.get("transactional").getAsBoolean() && !transactional) {
            return null;
        }
        JsonObject converted = new JsonObject();
        JsonObject titles = item.getAsJsonObject("title");
        converted.addProperty("title", titles.has(language) ? str(titles, language) : str(titles, "en"));
        converted.addProperty("url", str(item, "link"));
        converted.addProperty("code", str(item, "code"));
        JsonArray attributes = new JsonArray();
        if (item.has("pressedColor")) {
            JsonObject attribute = new JsonObject();
            attribute.addProperty("key", "android.icon.pressed.state.color");
            attribute.addProperty("value", str(item, "pressedColor"));
            attributes.add(attribute);
        }
        converted.add("attributes", attributes);
        if (iconBase != null && item.has("icon")) {
            JsonObject presentation = new JsonObject();
            presentation.addProperty("url", iconBase + str(item, "icon") + ".png");
            converted.add("presentation", presentation);
        }
        if (item.has("items")) {
            JsonArray children = new JsonArray();
            for (JsonElement child : item.getAsJsonArray("items")) {
                JsonObject convertedChild = navigationItem(child.getAsJsonObject(), language, transactional, iconBase);
                if (convertedChild != null) {
                    children.add(convertedChild);
                }
            }
            converted.add("items", children);
        }
        return converted;
    }

    private static JsonObject area(String type, JsonArray items) {
        JsonObject area = new JsonObject();
        area.addProperty("type", type);
        area.add("items", items);
        return area;
    }

    /** A closed market answers with the site-closed status; a market with a notice carries the warning headers. */
    private static Response withMarketStatus(Response response, Market market) {
        if (market.country.has("status")) {
            response.withHeader("x-hm-status", str(market.country, "status"));
        }
        if (market.country.has("warning")) {
            JsonObject warning = market.country.getAsJsonObject("warning");
            // the app URL-decodes the title and message
            response.withHeader("x-warning-id", str(warning, "id"))
                    .withHeader("x-warning-header", URLEncoder.encode(str(warning, "title"), StandardCharsets.UTF_8))
                    .withHeader("x-warning-body", URLEncoder.encode(str(warning, "message"), StandardCharsets.UTF_8));
        }
        return response;
    }

    private static Response unknownMarket(Request request) {
        Xml xml = new Xml("errorResponse")
                .value("errorCode", "1001")
                .value("message", "Unknown market " + request.pathParam("locale"));
        return Response.status(404, xml.document()).withHeader("Content-Type", "application/xml; charset=utf-8");
    }

    private static Response xmlResponse(Xml xml) {
        return Response.text(xml.document()).withHeader("Content-Type", "application/xml; charset=utf-8");
    }

    /** The market of a path that starts with a market part ("/en_gb/..." or "/v2/en_gb/..."), or null. */
    private Market marketOfPath(String path) {
        String[] segments = path.replaceAll("^/+", "").split("/");
        int first = segments.length > 1 && segments[0].equals("v2") ? 1 : 0;
        return segments.length > first ? market(segments[first]) : null;
    }

    private Market market(Request request) {
        return market(request.pathParam("locale"));
    }

    /** The market and language of a market part ("en_gb"), or null when the market isn't one of the data set's. */
    private Market market(String locale) {
        int split = locale == null ? -1 : locale.indexOf('_');
        if (split < 0) {
            return null;
        }
        String language = locale.substring(0, split).toLowerCase();
        String countryCode = locale.substring(split + 1).toLowerCase();
        for (JsonElement r : markets.getAsJsonArray("regions")) {
            for (JsonElement c : r.getAsJsonObject().getAsJsonArray("countries")) {
                JsonObject country = c.getAsJsonObject();
                if (!str(country, "code").equals(countryCode)) {
                    continue;
                }
                for (JsonElement l : country.getAsJsonArray("languages")) {
                    if (str(l.getAsJsonObject(), "code").equals(language)) {
                        return new Market(country, countryCode, language);
                    }
                }
            }
        }
        return null;
    }

    private static final class Market {
        final JsonObject country;
        final String countryCode;
        final String language;

        Market(JsonObject country, String countryCode, String language) {
            this.country = country;
            this.countryCode = countryCode;
            this.language = language;
        }
    }

    /** The file of this name beside each registered part's class, core's first. */
    private static Iterable<JsonObject> partFiles(String name) {
        java.util.List<JsonObject> files = new java.util.ArrayList<>();
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (Part part : Parts.ALL) {
            String folder = "/" + part.getClass().getPackage().getName().replace('.', '/') + "/";
            if (seen.add(folder) && CoreEndpoints.class.getResource(folder + name) != null) {
                files.add(ShopServer.readJson(folder + name).getAsJsonObject());
            }
        }
        return files;
    }

    /** "{base}" in a value is this server's address as the request reached it ("https://localhost:18080"), "{host}" without the scheme. */
    private static void putAll(Map<String, String> target, JsonObject values, Request request) {
        if (values == null) {
            return;
        }
        String host = request.header("Host");
        for (Map.Entry<String, JsonElement> entry : values.entrySet()) {
            String value = entry.getValue().isJsonPrimitive() ? entry.getValue().getAsString() : entry.getValue().toString();
            target.put(entry.getKey(), value.replace("{base}", request.scheme() + "://" + host).replace("{host}", host));
        }
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
