// Stand-in for the shop's server (not part of the app): the shopping bag (details, count, add,
// remove, change size, change article, increase and decrease quantity, item details, the PRA
// steps), the bag's recommended products, the favourites list and the checkout pages. The bag and
// the favourites are kept per session (the session cookie); articles, sizes, prices and stock come
// from the product part's catalogue (shopserver.product.Catalogue).
package shopserver.bag;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import shopserver.Part;
import shopserver.Request;
import shopserver.Response;
import shopserver.ShopServer;
import shopserver.product.Catalogue;

public class BagEndpoints implements Part {

    static final String SESSION_ROWS = "bag.rows";
    static final String SESSION_FAVORITES = "bag.favorites";

    static final double FREE_SHIPPING = 50.0;
    static final double FREIGHT_FEE = 4.95;

    /** Error codes the app's bag screens react to. */
    static final int ERROR_INVALID = 1000;
    static final int ERROR_OUT_OF_STOCK = 1001;

    @Override
    public void register(ShopServer server) {
        // normal services: base + market (one segment, language_country) + path
        server.route("GET", "/{m}/bag", this::details);
        server.route("GET", "/{m}/bag/count", this::count);
        server.route("POST", "/{m}/bag/add", this::add);
        server.route("POST", "/{m}/bag/add/quickorder", this::add);
        server.route("POST", "/{m}/bag/remove", this::remove);
        server.route("POST", "/{m}/bag/increase", r -> changeQuantity(r, 1));
        server.route("POST", "/{m}/bag/decrease", r -> changeQuantity(r, -1));
        server.route("POST", "/{m}/bag/change/size", this::changeSize);
        server.route("POST", "/{m}/bag/change/article", this::changeArticle);
        server.route("GET", "/{m}/bag/item/{article}/{size}", this::itemDetails);
        server.route("GET", "/{m}/bag/pra3", r -> pra(r, 3));
        server.route("GET", "/{m}/bag/pra4", r -> pra(r, 4));
        // v2 services: base + /v2 + market + path
        server.route("GET", "/v2/{m}/recommendations/bag", this::recommendedForBag);
        server.route("GET", "/v2/{m}/recommendations/emptybag", this::recommendedForEmptyBag);
        // favourites: the my-style host (the same server) + url_favorites [+ /article]
        server.route("*", "/mystyle/favorites", this::favoritesList);
        server.route("*", "/mystyle/favorites/{article}", this::favorite);
        // web pages of checkout: the web-view base (/web) + /country/language + path
        server.route("GET", "/web/{country}/{language}/checkout", this::checkoutPage);
        server.route("POST", "/web/{country}/{language}/checkout/place", this::placeOrder);
    }

    // ---- the session's bag

    static final class Row {
        final int id;
        String article;
        String size;
        int quantity;
        final String origin;

        Row(int id, String article, String size, int quantity, String origin) {
            this.id = id;
            this.article = article;
            this.size = size;
            this.quantity = quantity;
            this.origin = origin;
        }
    }

    @SuppressWarnings("unchecked")
    static List<Row> rows(Request request) {
        return (List<Row>) request.session().computeIfAbsent(SESSION_ROWS, k -> new ArrayList<Row>());
    }

    @SuppressWarnings("unchecked")
    static Set<String> favorites(Request request) {
        return (Set<String>) request.session().computeIfAbsent(SESSION_FAVORITES, k -> new LinkedHashSet<String>());
    }

    private static Row find(List<Row> rows, String article, String size) {
        for (Row row : rows) {
            if (row.article.equals(article) && row.size.equals(size)) {
                return row;
            }
        }
        return null;
    }

    static int count(List<Row> rows) {
        int n = 0;
        for (Row row : rows) {
            n += row.quantity;
        }
        return n;
    }

    /** The session's bag id, made with its first request. */
    private static String bagId(Request request) {
        return (String) request.session().computeIfAbsent("bag.id", k -> UUID.randomUUID().toString());
    }

    // ---- endpoints

    private Response details(Request request) {
        synchronized (request.session()) {
            return xml(bagXml(request, rows(request)));
        }
    }

    private Response count(Request request) {
        synchronized (request.session()) {
            return xml("<shoppingBagCount><badgeCount>" + count(rows(request)) + "</badgeCount></shoppingBagCount>");
        }
    }

    private Response add(Request request) {
        String article = request.param("activityArticleNumber");
        String size = request.param("stockSizeCode");
        Catalogue.Article a = Catalogue.article(article);
        Catalogue.Size s = a == null ? null : a.size(size);
        if (s == null) {
            return error(ERROR_INVALID, "The article can't be found.");
        }
        synchronized (request.session()) {
            List<Row> rows = rows(request);
            Row row = find(rows, article, size);
            int wanted = (row == null ? 0 : row.quantity) + 1;
            if (wanted > s.stock) {
                return error(ERROR_OUT_OF_STOCK, s.stock == 0 ? "This size is sold out." : "There are no more items of this size in stock.");
            }
            boolean starter = rows.isEmpty();
            String origin = request.param("webShopOrigin") == null ? "PD" : request.param("webShopOrigin");
            if (row == null) {
                row = new Row(nextRowId(rows), article, size, 1, origin);
                rows.add(row);
            } else {
                row.quantity++;
            }
            StringBuilder x = new StringBuilder("<addToShoppingBag>");
            tag(x, "totalNoItemsInBag", count(rows));
            tag(x, "shoppingBagId", bagId(request));
            tag(x, "isCartStarter", starter);
            tag(x, "webShopOrigin", row.origin);
            tag(x, "startShopOrigin", row.origin);
            tag(x, "itemPriceAsValue", value(a.price));
            // 0.00 when not on sale: the app's parser always reads it
            tag(x, "oldItemPriceAsValue", value(a.oldPrice != null ? a.oldPrice : 0));
            tag(x, "quantity", row.quantity);
            x.append("</addToShoppingBag>");
            return xml(x.toString());
        }
    }

    private Response remove(Request request) {
        synchronized (request.session()) {
            List<Row> rows = rows(request);
            Row row = find(rows, request.param("activityArticleNumber") + "", request.param("stockSizeCode") + "");
            if (row == null) {
                return error(ERROR_INVALID, "The item is no longer in your shopping bag.");
            }
            rows.remove(row);
            return xml(bagXml(request, rows));
        }
    }

    private Response changeQuantity(Request request, int step) {
        synchronized (request.session()) {
            List<Row> rows = rows(request);
            Row row = find(rows, request.param("activityArticleNumber") + "", request.param("stockSizeCode") + "");
            if (row == null) {
                return error(ERROR_INVALID, "The item is no longer in your shopping bag.");
            }
            Catalogue.Article a = Catalogue.article(row.article);
            int wanted = row.quantity + step;
            if (wanted < 1) {
                return error(ERROR_INVALID, "The quantity can't be less than one.");
            }
            if (wanted > a.size(row.size).stock) {
                return error(ERROR_OUT_OF_STOCK, "There are no more items of this size in stock.");
            }
            row.quantity = wanted;
            return xml(itemXml(request.host(), rows, row));
        }
    }

    private Response changeSize(Request request) {
        synchronized (request.session()) {
            List<Row> rows = rows(request);
            Row row = find(rows, request.param("activityArticleNumber") + "", request.param("oldStockSizeCode") + "");
            if (row == null) {
                return error(ERROR_INVALID, "The item is no longer in your shopping bag.");
            }
            return moveRow(request, rows, row, row.article, request.param("stockSizeCode"));
        }
    }

    private Response changeArticle(Request request) {
        synchronized (request.session()) {
            List<Row> rows = rows(request);
            Row row = find(rows, request.param("activityArticleNumber") + "", request.param("stockSizeCode") + "");
            if (row == null) {
                return error(ERROR_INVALID, "The item is no longer in your shopping bag.");
            }
            Catalogue.Article now = Catalogue.article(row.article);
            Catalogue.Article next = Catalogue.article(request.param("newArticleCode"));
            if (next == null || !next.product.code.equals(now.product.code)) {
                return error(ERROR_INVALID, "The colour can't be found.");
            }
            // the same size in the other colour
            Catalogue.Size size = next.size(now.size(row.size).name);
            if (size == null) {
                return error(ERROR_OUT_OF_STOCK, "This size is not available in that colour.");
            }
            return moveRow(request, rows, row, next.code, size.code);
        }
    }

    /** Moves a row to another article or size; into a row already in the bag, the two combine. */
    private Response moveRow(Request request, List<Row> rows, Row row, String article, String size) {
        Catalogue.Article a = Catalogue.article(article);
        Catalogue.Size s = a == null ? null : a.size(size);
        if (s == null) {
            return error(ERROR_INVALID, "The size can't be found.");
        }
        Row other = find(rows, article, size);
        if (other == row) {
            return xml(itemXml(request.host(), rows, row));
        }
        int wanted = row.quantity + (other == null ? 0 : other.quantity);
        if (wanted > s.stock) {
            return error(ERROR_OUT_OF_STOCK, s.stock == 0 ? "This size is sold out." : "There are not enough items of this size in stock.");
        }
        if (other != null) {
            other.quantity = wanted;
            rows.remove(row);
            return xml(itemXml(request.host(), rows, other, true));
        }
        row.article = article;
        row.size = size;
        return xml(itemXml(request.host(), rows, row));
    }

    private Response itemDetails(Request request) {
        synchronized (request.session()) {
            List<Row> rows = rows(request);
            Row row = find(rows, request.pathParam("article"), request.pathParam("size"));
            if (row == null) {
                return error(ERROR_INVALID, "The item is no longer in your shopping bag.");
            }
            return xml(itemXml(request.host(), rows, row));
        }
    }

    /** The old bag screen's recommendation areas (PRA3, PRA4) on their own. */
    private Response pra(Request request, int step) {
        synchronized (request.session()) {
            return Response.json(recommendations(request.host(), rows(request), "PRA" + step));
        }
    }

    /** The bag's recommendation areas: other colours of the products in the bag, then everything else. */
    private Response recommendedForBag(Request request) {
        synchronized (request.session()) {
            return Response.json(recommendations(request.host(), rows(request), "PRA3", "PRA4"));
        }
    }

    private Response recommendedForEmptyBag(Request request) {
        return Response.json(recommendations(request.host(), new ArrayList<Row>(), "PRA8"));
    }

    private JsonObject recommendations(String host, List<Row> rows, String... types) {
        Set<String> inBag = new LinkedHashSet<>();
        Set<String> products = new LinkedHashSet<>();
        for (Row row : rows) {
            inBag.add(row.article);
            products.add(Catalogue.article(row.article).product.code);
        }
        JsonArray areas = new JsonArray();
        for (String type : types) {
            // PRA3: the other colours of what is in the bag; PRA4 and PRA8: other products
            boolean sameProducts = "PRA3".equals(type);
            JsonArray list = new JsonArray();
            for (Catalogue.Article a : Catalogue.articles()) {
                if (!inBag.contains(a.code) && products.contains(a.product.code) == sameProducts && list.size() < 10) {
                    list.add(Catalogue.displayArticle(a, host));
                }
            }
            JsonObject area = new JsonObject();
            area.addProperty("type", type);
            area.addProperty("title", sameProducts ? "Other colours" : "You may also like");
            area.add("displayArticles", list);
            areas.add(area);
        }
        JsonObject answer = new JsonObject();
        answer.add("areas", areas);
        return answer;
    }

    // ---- favourites

    private Response favoritesList(Request request) {
        synchronized (request.session()) {
            Set<String> favorites = favorites(request);
            if ("PUT".equals(request.method()) || "POST".equals(request.method())) {
                JsonObject body = JsonParser.parseString(request.body()).getAsJsonObject();
                String article = body.has("referenceid") ? body.get("referenceid").getAsString() : null;
                Catalogue.Article a = Catalogue.article(article);
                if (a == null) {
                    return jsonError(ERROR_INVALID, "The article can't be found.");
                }
                favorites.add(a.code);
                return Response.json(favoriteJson(a, true, request.host()));
            }
            JsonArray list = new JsonArray();
            List<String> newestFirst = new ArrayList<>(favorites);
            for (int i = newestFirst.size() - 1; i >= 0; i--) {
                list.add(favoriteJson(Catalogue.article(newestFirst.get(i)), true, request.host()));
            }
            return Response.json(list);
        }
    }

    private Response favorite(Request request) {
        synchronized (request.session()) {
            Set<String> favorites = favorites(request);
            String article = request.pathParam("article");
            Catalogue.Article a = Catalogue.article(article);
            if (a == null) {
                return jsonError(ERROR_INVALID, "The article can't be found.");
            }
            if ("DELETE".equals(request.method())) {
                if (!favorites.remove(a.code)) {
                    return jsonError(ERROR_INVALID, "The article is not among your favourites.");
                }
                return Response.json(favoriteJson(a, false, request.host()));
            }
            return Response.json(favoriteJson(a, favorites.contains(a.code), request.host()));
        }
    }

    private static JsonObject favoriteJson(Catalogue.Article a, boolean favorite, String host) {
        JsonObject json = new JsonObject();
        json.add("mainarticle", displayArticle(a, host));
        json.addProperty("isFavorite", favorite);
        return json;
    }

    // ---- checkout pages

    private Response checkoutPage(Request request) {
        synchronized (request.session()) {
            List<Row> rows = rows(request);
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title>Checkout</title></head><body><h1>Checkout</h1>");
            if (rows.isEmpty()) {
                html.append("<p>Your shopping bag is empty.</p><a href=\"hm-app://viewState?state=back&where=hmbridge://bag\">Back to the bag</a>");
            } else {
                html.append("<table>");
                for (Row row : rows) {
                    Catalogue.Article a = Catalogue.article(row.article);
                    html.append("<tr><td>").append(esc(a.product.name)).append(" (").append(esc(a.colourName)).append(", ")
                            .append(esc(a.size(row.size).name)).append(")</td><td>").append(row.quantity).append("</td><td>")
                            .append(esc(Catalogue.format(a.price * row.quantity))).append("</td></tr>");
                }
                html.append("</table><p>Delivery: ").append(esc(Catalogue.format(freightFee(rows)))).append("</p><p>Total: ")
                        .append(esc(Catalogue.format(total(rows) + freightFee(rows)))).append("</p>")
                        .append("<form name=\"checkout\" method=\"post\" action=\"checkout/place\"><button>Place order</button></form>");
            }
            return Response.html(html.append("</body></html>").toString());
        }
    }

    /** Places the order: the bag is emptied and the thank-you page tells the app. */
    private Response placeOrder(Request request) {
        synchronized (request.session()) {
            List<Row> rows = rows(request);
            if (rows.isEmpty()) {
                return Response.html("<!DOCTYPE html><html><body><p>Your shopping bag is empty.</p>"
                        + "<a href=\"hm-app://viewState?state=back&where=hmbridge://bag\">Back to the bag</a></body></html>");
            }
            String total = Catalogue.format(total(rows) + freightFee(rows));
            int items = count(rows);
            rows.clear();
            return Response.html("<!DOCTYPE html><html><head><title>Thank you</title></head><body><h1>Thank you for your order</h1><p>"
                    + items + " items, " + esc(total) + "</p>"
                    + "<a id=\"done\" href=\"hm-app://viewState?state=success&where=hmbridge://purchase\">Done</a>"
                    + "<a id=\"register\" href=\"hm-app://viewState?state=error&where=hmbridge://register/guest\">Save your details</a>"
                    + "</body></html>");
        }
    }

    // ---- answers

    private static double total(List<Row> rows) {
        double total = 0;
        for (Row row : rows) {
            total += Catalogue.article(row.article).price * row.quantity;
        }
        return total;
    }

    /** The delivery fee: the bag's answer shows it and the checkout charges it. */
    private static double freightFee(List<Row> rows) {
        return rows.isEmpty() || total(rows) >= FREE_SHIPPING ? 0 : FREIGHT_FEE;
    }

    private static double totalBeforeDiscount(List<Row> rows) {
        double total = 0;
        for (Row row : rows) {
            Catalogue.Article a = Catalogue.article(row.article);
            total += (a.oldPrice != null ? a.oldPrice : a.price) * row.quantity;
        }
        return total;
    }

    /** The bag as the app's BagEntryParser reads it. */
    static String bagXml(Request request, List<Row> rows) {
        StringBuilder x = new StringBuilder("<shoppingBag>");
        tag(x, "shoppingBagId", bagId(request));
        x.append("<rows>");
        for (Row row : rows) {
            Catalogue.Article a = Catalogue.article(row.article);
            Catalogue.Size s = a.size(row.size);
            x.append("<row>");
            tag(x, "orderRowId", row.id);
            tag(x, "productCode", a.product.code);
            tag(x, "articleCode", a.code);
            tag(x, "activityArticleNumber", a.code);
            tag(x, "colourCode", a.colourCode);
            tag(x, "stockSizeCode", s.code);
            tag(x, "quantity", row.quantity);
            tag(x, "isCartStarter", row == rows.get(0));
            tag(x, "webShopOrigin", row.origin);
            tag(x, "startShopOrigin", row.origin);
            tag(x, "increasableState", row.quantity < s.stock ? "INCREASABLE" : "NON_INCREASABLE");
            tag(x, "decreaseable", row.quantity > 1);
            tag(x, "productName", a.product.name);
            tag(x, "unlocalizedProductName", a.product.name);
            tag(x, "colour", a.colourName);
            tag(x, "name", s.name);
            tag(x, "soldOut", s.stock == 0);
            tag(x, "estimatedDeliveryDate", deliveryDate());
            tag(x, "url", a.imageSkeleton(request.host(), 1));
            tag(x, "itemPrice", Catalogue.format(a.price));
            tag(x, "itemPriceAsValue", value(a.price));
            tag(x, "totalPrice", Catalogue.format(a.price * row.quantity));
            if (a.oldPrice != null) {
                tag(x, "sale", true);
                tag(x, "oldItemPrice", Catalogue.format(a.oldPrice));
                tag(x, "oldItemPriceAsValue", value(a.oldPrice));
                tag(x, "oldTotalPrice", Catalogue.format(a.oldPrice * row.quantity));
            }
            if (s.stock > 0 && s.stock <= Catalogue.FEW_LEFT) {
                tag(x, "stockLevel", "LOW");
                tag(x, "stockLevelText", "Only " + s.stock + " left");
            }
            x.append("</row>");
        }
        x.append("</rows>");
        // after the rows: the app's parser clears it at each row's start
        tag(x, "lastAccessedDate", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date()));
        double total = total(rows);
        double before = totalBeforeDiscount(rows);
        double fee = freightFee(rows);
        x.append("<totals>");
        x.append("<totalBeforeDiscount>");
        tag(x, "price", Catalogue.format(before));
        x.append("</totalBeforeDiscount>");
        if (before > total) {
            x.append("<totalDiscount>");
            tag(x, "price", Catalogue.format(before - total));
            x.append("</totalDiscount>");
        }
        x.append("<productSubtotal>");
        tag(x, "price", Catalogue.format(total));
        x.append("</productSubtotal>");
        x.append("<freightFee>");
        tag(x, "fee", Catalogue.format(fee));
        x.append("</freightFee>");
        x.append("<totalPrice>");
        tag(x, "price", Catalogue.format(total + fee));
        x.append("</totalPrice>");
        tag(x, "noticePreliminaryCosts", "Delivery costs are preliminary.");
        tag(x, "noticeDiscountcodesAddedCheckout", "Discount codes are added at checkout.");
        tag(x, "noticeSavedXDays", "Your bag is saved for 30 days.");
        x.append("</totals>");
        if (!rows.isEmpty() && total < FREE_SHIPPING) {
            tag(x, "spotlightOfferMessage", "Free shipping from " + Catalogue.format(FREE_SHIPPING));
        }
        x.append("</shoppingBag>");
        return x.toString();
    }

    private static String itemXml(String host, List<Row> rows, Row row) {
        return itemXml(host, rows, row, false);
    }

    /** One bag item with its product's colours and sizes, as the app's BagProductInfoParser reads it. */
    static String itemXml(String host, List<Row> rows, Row row, boolean combined) {
        Catalogue.Article a = Catalogue.article(row.article);
        Catalogue.Size current = a.size(row.size);
        StringBuilder x = new StringBuilder("<shoppingBagItem>");
        tag(x, "totalNoItemsInBag", count(rows));
        tag(x, "combinedRows", combined);
        tag(x, "unlocalizedProductName", a.product.name);
        tag(x, "metricCategoryID", a.product.code);
        tag(x, "activityArticleNumber", a.code);
        tag(x, "activityArticleNumberFormated", a.code);
        tag(x, "description", a.product.name);
        tag(x, "quantity", row.quantity);
        tag(x, "increasableState", row.quantity < current.stock ? "INCREASABLE" : "NON_INCREASABLE");
        tag(x, "decreaseable", row.quantity > 1);
        tag(x, "itemPriceAsValue", value(a.price));
        tag(x, "estimatedDeliveryDate", deliveryDate());
        x.append("<article>");
        tag(x, "code", a.code);
        tag(x, "availability", current.stock > 0 ? "AVAILABLE_FOR_PURCHASE" : "NOT_AVAILABLE");
        x.append("<variant>");
        tag(x, "id", current.code);
        tag(x, "price", Catalogue.format(a.price));
        if (a.oldPrice != null) {
            tag(x, "oldPrice", Catalogue.format(a.oldPrice));
        }
        x.append("</variant>");
        x.append("</article>");
        for (Catalogue.Article other : a.product.articles) {
            x.append("<alternativeArticle>");
            tag(x, "code", other.code);
            tag(x, "description", other.colourName);
            x.append("<colour>");
            tag(x, "code", other.colourCode);
            x.append("</colour>");
            tag(x, "rgb", other.rgb);
            tag(x, "availability", other.inStock() ? "AVAILABLE_FOR_PURCHASE" : "NOT_AVAILABLE");
            x.append("<image>");
            tag(x, "type", "STILL_LIFE_FRONT");
            tag(x, "url", other.imageSkeleton(host, 1));
            x.append("</image>");
            x.append("</alternativeArticle>");
        }
        for (Catalogue.Size s : a.sizes) {
            x.append("<alternativeVariant>");
            tag(x, "id", s.code);
            tag(x, "variantCode", s.variantCode);
            tag(x, "activityArticleNumber", a.code);
            tag(x, "name", s.name);
            tag(x, "availability", s.stock > 0 ? "AVAILABLE_FOR_PURCHASE" : "NOT_AVAILABLE");
            tag(x, "price", Catalogue.format(a.price));
            x.append("</alternativeVariant>");
        }
        x.append("</shoppingBagItem>");
        return x.toString();
    }

    /** Deliveries take three days. */
    private static String deliveryDate() {
        return new SimpleDateFormat("d MMMM", Locale.ENGLISH).format(new Date(System.currentTimeMillis() + 3L * 24 * 3600 * 1000));
    }

    /** The catalogue's display article with what the favourites list reads besides. */
    private static JsonObject displayArticle(Catalogue.Article a, String host) {
        JsonObject json = Catalogue.displayArticle(a, host);
        json.addProperty("activityArticleNumber", a.code);
        json.addProperty("colourDescription", a.colourName);
        json.addProperty("stockState", a.inStock() ? "IN_STOCK" : "OUT_OF_STOCK");
        JsonArray sizes = new JsonArray();
        for (Catalogue.Size s : a.sizes) {
            JsonObject size = new JsonObject();
            size.addProperty("stockSize", s.code);
            size.addProperty("sizeName", s.name);
            sizes.add(size);
        }
        json.add("availableSizeInfo", sizes);
        return json;
    }

    static String value(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    private static int nextRowId(List<Row> rows) {
        int id = 1;
        for (Row row : rows) {
            id = Math.max(id, row.id + 1);
        }
        return id;
    }

    static void tag(StringBuilder x, String name, Object value) {
        x.append('<').append(name).append('>').append(esc(String.valueOf(value))).append("</").append(name).append('>');
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Response xml(String body) {
        return Response.text("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).withHeader("Content-Type", "text/xml; charset=utf-8");
    }

    static Response error(int code, String message) {
        StringBuilder x = new StringBuilder("<errorResponse>");
        tag(x, "errorCode", code);
        tag(x, "message", message);
        return xml(x.append("</errorResponse>").toString());
    }

    private static Response jsonError(int code, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("errorCode", code);
        json.addProperty("message", message);
        return Response.status(400, json.toString()).withHeader("Content-Type", "application/json; charset=utf-8");
    }
}
