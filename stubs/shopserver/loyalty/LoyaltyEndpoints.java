// Stand-in for the shop's server (not part of the app): the loyalty club. The club area's
// navigation (the addresses of the lists below), the member's customer info (club card number and
// points), the member's offers (vouchers and events, from club.json beside this class), the club
// news, each event's booking details, and redeeming an offer: it costs the offer's points, and a
// voucher is redeemed once. Its web pages: an event's page with its booking form and the member's
// booked events, the sign-up form and the leave form. Members are the login part's users
// (Members); bookings and redeemed offers are kept for the server's lifetime.
package shopserver.loyalty;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import shopserver.Part;
import shopserver.Request;
import shopserver.Response;
import shopserver.ShopServer;

public class LoyaltyEndpoints implements Part {

    /** The redeem answer's result codes (RedeemOfferParser reads 200 as done). */
    static final int OK = 200;
    static final int BAD_REQUEST = 400;
    static final int NOT_SIGNED_IN = 401;
    static final int NOT_ENOUGH_POINTS = 402;
    static final int NOT_A_MEMBER = 403;
    static final int UNKNOWN_OFFER = 404;
    static final int ALREADY_REDEEMED = 409;

    private final Map<String, JsonObject> offers = new LinkedHashMap<>();
    private final List<JsonObject> news = new ArrayList<>();
    private int welcomePoints;
    /** Offers redeemed and events booked, by user name. */
    private final Map<String, Set<String>> redeemed = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> booked = new ConcurrentHashMap<>();

    @Override
    public void register(ShopServer server) {
        JsonObject club = ShopServer.readJson("/shopserver/loyalty/club.json").getAsJsonObject();
        offers.clear();
        news.clear();
        redeemed.clear();
        booked.clear();
        for (JsonElement offer : club.getAsJsonArray("offers")) {
            offers.put(offer.getAsJsonObject().get("id").getAsString(), offer.getAsJsonObject());
        }
        for (JsonElement item : club.getAsJsonArray("news")) {
            news.add(item.getAsJsonObject());
        }
        welcomePoints = club.get("welcomePoints").getAsInt();
        // normal service: base + "/" + locale + path; the rest are the addresses that navigation gives
        server.route("GET", "/{locale}/club/navigation", this::navigation);
        server.route("GET", "/club/{locale}/customer", this::customer);
        server.route("GET", "/club/{locale}/offers", this::offers);
        server.route("GET", "/club/{locale}/news", this::news);
        server.route("POST", "/club/{locale}/offers/{id}/redeem", this::redeem);
        server.route("GET", "/club/{locale}/events/{id}/info", this::eventInfo);
        // web pages: the web-view base (/web) + the page's path, with /country/language where the app adds it
        ClubPages pages = new ClubPages(this);
        server.route("GET", "/web/club/events/{id}", pages::event);
        server.route("POST", "/web/club/events/{id}/book", pages::book);
        server.route("GET", "/web/{country}/{language}/club/landing", pages::landing);
        server.route("*", "/web/{country}/{language}/club/signup", pages::signUp);
        server.route("*", "/web/{country}/{language}/club/leave", pages::leave);
        server.route("GET", "/web/club/img/{name}", ClubPages::image);
    }

    // ---- the club area's services

    private Response navigation(Request request) {
        String base = "/club/" + request.pathParam("locale");
        JsonObject json = new JsonObject();
        json.addProperty("customerInfo", base + "/customer");
        json.addProperty("offerList", base + "/offers");
        json.addProperty("newsList", base + "/news");
        json.addProperty("eventBookingInfo", base + "/events/{offer_id}/info");
        return Response.json(json);
    }

    private Response customer(Request request) {
        JsonObject user = Members.signedIn(request);
        if (user == null || !Members.isMember(user)) {
            return error(user == null ? NOT_SIGNED_IN : NOT_A_MEMBER);
        }
        JsonObject json = new JsonObject();
        json.addProperty("clid", Members.clubNumber(user));
        json.addProperty("pointsBalance", String.valueOf(Members.points(user)));
        return Response.json(json);
    }

    /** The member's offers not yet redeemed; the error is told inside the answer, as the offers parser reads it. */
    private Response offers(Request request) {
        JsonObject answer = new JsonObject();
        JsonArray propositions = new JsonArray();
        answer.add("propositions", propositions);
        JsonObject user = Members.signedIn(request);
        if (user == null || !Members.isMember(user)) {
            JsonObject error = new JsonObject();
            error.addProperty("httpStatus", user == null ? NOT_SIGNED_IN : NOT_A_MEMBER);
            answer.add("error", error);
            return Response.json(answer);
        }
        String locale = request.pathParam("locale");
        int balance = Members.points(user);
        Set<String> used = of(redeemed, user);
        for (JsonObject offer : offers.values()) {
            String id = str(offer, "id");
            if (used.contains(id)) {
                continue;
            }
            boolean event = "EVENT".equals(str(offer, "type"));
            JsonObject p = new JsonObject();
            p.addProperty("propositionID", id);
            p.addProperty("offerParentType", str(offer, "type"));
            p.addProperty("link", (event ? "/club/events/" : "/club/offers/") + id);
            p.addProperty("redeemLink", "/club/" + locale + "/offers/" + id + "/redeem");
            p.addProperty("offerNameLinkAEM", id);
            copy(offer, "title", p, "offerTitle");
            copy(offer, "vignette", p, "offerVignette");
            copy(offer, "preamble", p, "offerPreamble");
            copy(offer, "what", p, "whatText");
            copy(offer, "endDate", p, "formattedEndDate");
            copy(offer, "conditions", p, "conditions");
            copy(offer, "onlineConditions", p, "onlineConditions");
            copy(offer, "redeemText", p, "redeemText");
            for (String image : new String[]{"imageSmall", "imageLarge", "detailPageImageSmall", "detailPageImageLarge"}) {
                p.addProperty(image, "/club/img/" + id + (image.endsWith("Large") ? "-large.png" : ".png"));
            }
            if (offer.has("points")) {
                int cost = offer.get("points").getAsInt();
                p.addProperty("pointsImpact", String.valueOf(cost));
                if (cost > balance) {
                    p.addProperty("notEnoughPointsFlag", true);
                    p.addProperty("notEnoughPointsText", "You need " + (cost - balance) + " more points for this offer.");
                }
            }
            if (offer.has("barcodePrefix")) {
                p.addProperty("offerDiscountCodeStore", barcode(offer, user));
            }
            if (offer.has("marker")) {
                p.add("promotionalMarker", offer.get("marker"));
            }
            JsonObject metrics = new JsonObject();
            metrics.addProperty("pageId", "Club offer " + id);
            metrics.addProperty("categoryId", "CLUB_OFFER");
            p.add("metrics", metrics);
            propositions.add(p);
        }
        return Response.json(answer);
    }

    /** The store code of a member's voucher: the offer's prefix and the member's club number. */
    static String barcode(JsonObject offer, JsonObject user) {
        return str(offer, "barcodePrefix") + Members.clubNumber(user).replaceAll("\\D", "");
    }

    private Response news(Request request) {
        JsonArray items = new JsonArray();
        for (JsonObject item : news) {
            JsonObject n = new JsonObject();
            n.addProperty("link", "/club/news/" + str(item, "id"));
            n.addProperty("imageSmall", "/club/img/" + str(item, "id") + ".png");
            n.addProperty("imageLarge", "/club/img/" + str(item, "id") + "-large.png");
            copy(item, "title", n, "title");
            copy(item, "vignette", n, "vignette");
            copy(item, "preamble", n, "preamble");
            copy(item, "linkText", n, "linkText");
            items.add(n);
        }
        JsonObject answer = new JsonObject();
        answer.add("news", items);
        return Response.json(answer);
    }

    /** status INTERESTED records a look at the offer; ACCEPTED redeems it: the points are spent, once. */
    private Response redeem(Request request) {
        JsonObject user = Members.signedIn(request);
        JsonObject offer = offers.get(request.pathParam("id"));
        String status = request.param("status");
        int result;
        if (user == null) {
            result = NOT_SIGNED_IN;
        } else if (!Members.isMember(user)) {
            result = NOT_A_MEMBER;
        } else if (offer == null || !str(offer, "id").equals(request.param("propositionId"))) {
            result = UNKNOWN_OFFER;
        } else if ("INTERESTED".equals(status)) {
            result = OK;
        } else if (!"ACCEPTED".equals(status) || !"VOUCHER".equals(str(offer, "type"))) {
            result = BAD_REQUEST;
        } else {
            synchronized (this) {
                Set<String> used = of(redeemed, user);
                int cost = offer.has("points") ? offer.get("points").getAsInt() : 0;
                if (used.contains(str(offer, "id"))) {
                    result = ALREADY_REDEEMED;
                } else if (cost > Members.points(user)) {
                    result = NOT_ENOUGH_POINTS;
                } else {
                    used.add(str(offer, "id"));
                    Members.club(user).addProperty("pointsBalance", Members.points(user) - cost);
                    result = OK;
                }
            }
        }
        ShopServer.record(request);
        JsonObject answer = new JsonObject();
        answer.addProperty("result", result);
        return Response.json(answer);
    }

    /** An event's booking details: its registration type and the places left, and whether this member has booked. */
    private Response eventInfo(Request request) {
        JsonObject event = offers.get(request.pathParam("id"));
        if (event == null || !"EVENT".equals(str(event, "type"))) {
            return Response.status(404, "{\"error\":{\"httpStatus\":404,\"developerMsg\":\"no such event\"}}")
                    .withHeader("Content-Type", "application/json; charset=utf-8");
        }
        JsonObject json = new JsonObject();
        json.addProperty("registrationType", str(event, "registrationType"));
        if ("EVENT_BOOKING".equals(str(event, "registrationType"))) {
            int left = placesLeft(event);
            JsonObject user = Members.signedIn(request);
            String mine = user != null && of(booked, user).contains(str(event, "id")) ? "Booked by you. " : "";
            json.addProperty("availability", left == 0 ? "FULL" : left <= 3 ? "LIMITED" : "AVAILABLE");
            json.addProperty("availabilityText", mine + (left == 0 ? "Fully booked"
                    : left == 1 ? "Only 1 place left" : "Only " + left + " places left"));
            copy(event, "lastRegistration", json, "lastRegistrationDateText");
        } else {
            json.addProperty("availability", "NOT_APPLICABLE");
        }
        return Response.json(json);
    }

    // ---- state that the pages share

    JsonObject offer(String id) {
        return offers.get(id);
    }

    Iterable<JsonObject> allOffers() {
        return offers.values();
    }

    int welcomePoints() {
        return welcomePoints;
    }

    int placesLeft(JsonObject event) {
        int taken = 0;
        for (Set<String> events : booked.values()) {
            if (events.contains(str(event, "id"))) {
                taken++;
            }
        }
        return Math.max(0, event.get("places").getAsInt() - taken);
    }

    Set<String> bookings(JsonObject user) {
        return of(booked, user);
    }

    private static Set<String> of(Map<String, Set<String>> map, JsonObject user) {
        return map.computeIfAbsent(str(user, "userName").toLowerCase(java.util.Locale.ROOT),
                k -> java.util.Collections.synchronizedSet(new LinkedHashSet<>()));
    }

    private static Response error(int status) {
        return Response.status(status, "{\"error\":{\"httpStatus\":" + status + ",\"developerMsg\":\""
                + (status == NOT_SIGNED_IN ? "not signed in" : "not a club member") + "\"}}")
                .withHeader("Content-Type", "application/json; charset=utf-8");
    }

    static String str(JsonObject object, String field) {
        return object != null && object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsString() : "";
    }

    private static void copy(JsonObject from, String field, JsonObject to, String as) {
        if (from.has(field)) {
            to.add(as, from.get(field));
        }
    }
}
