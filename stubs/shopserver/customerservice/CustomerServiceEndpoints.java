// Stand-in for the shop's server (not part of the app): customer service start page and sections
// (help topics, contact, follow us, catalogue) in the customerServicePageElement form that the
// app's CSParser reads, from sections.json, with the sections' web pages (the printed catalogue's
// order page a form whose answer confirms the address sent); and the scanner's
// look-ups: one 22-digit barcode or an 8-digit and two 12-digit barcodes, mapped to the
// catalogue's articles (digits 1-5: product code, digits 6-7: colour number, 01 = the product's
// first colour), answered in the product form that ScanResultParser reads with the scanned colour
// marked selected.
package shopserver.customerservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import shopserver.Part;
import shopserver.Request;
import shopserver.Response;
import shopserver.ShopServer;
import shopserver.product.Catalogue;

public class CustomerServiceEndpoints implements Part {

    private final JsonObject data = ShopServer.readJson("/shopserver/customerservice/sections.json").getAsJsonObject();

    @Override
    public void register(ShopServer server) {
        server.route("GET", "/{m}/customerservice", this::start);
        server.route("GET", "/{m}/customerservice/{section}", this::section);
        server.route("GET", "/{m}/scan/{barcode}", this::scanOne);
        server.route("GET", "/{m}/scan/{a}/{b}/{c}", this::scanThree);
        // web-view pages: webview base + market part + the relative link of a topic
        server.route("*", "/web/{country}/{language}/customer-service/catalogue/order", this::catalogueOrder);
        server.route("GET", "/web/{country}/{language}/customer-service/{section}/{topic}", this::page);
    }

    // ---- customer service

    /** The start page: each entry carries its section's tree, as the start page hands it on. */
    private Response start(Request request) {
        StringBuilder x = new StringBuilder(head()).append("<customerService>");
        for (JsonElement e : data.getAsJsonArray("start")) {
            JsonObject s = e.getAsJsonObject();
            x.append("<customerServicePageElement>").append(leaf("code", str(s, "code")))
                    .append(leaf("name", str(s, "name"))).append(leaf("labelText", str(s, "label")))
                    .append(leaf("type", s.has("type") ? str(s, "type") : "LINK"));
            if (s.has("link")) {
                x.append(leaf("link", str(s, "link")));
            }
            sectionTree(x, str(s, "code"));
            x.append("</customerServicePageElement>");
        }
        return xml(x.append("</customerService>").toString());
    }

    private Response section(Request request) {
        String code = request.pathParam("section");
        if (!data.getAsJsonObject("sections").has(code)) {
            return xml(head() + "<errorResponse>" + leaf("errorCode", "404")
                    + leaf("message", "No such customer service section.") + "</errorResponse>");
        }
        StringBuilder x = new StringBuilder(head()).append("<customerServicePageElement>")
                .append(leaf("code", code)).append(leaf("name", code)).append(leaf("type", "ROOT"));
        for (JsonElement e : data.getAsJsonArray("start")) {
            if (str(e.getAsJsonObject(), "code").equals(code)) {
                x.append(leaf("labelText", str(e.getAsJsonObject(), "label")));
            }
        }
        sectionTree(x, code);
        return xml(x.append("</customerServicePageElement>").toString());
    }

    /**
     * A section's entries as subAreas: a help topic is a label group with its page's relative link
     * and, when it has one, a link child to its FAQ; a group is a label group of links; any other
     * entry is a link.
     */
    private void sectionTree(StringBuilder x, String code) {
        String base = "/customer-service/" + code + "/";
        for (JsonElement e : data.getAsJsonObject("sections").getAsJsonArray(code)) {
            JsonObject t = e.getAsJsonObject();
            boolean topic = t.has("faq");
            boolean group = topic || t.has("items");
            x.append("<subArea>").append(leaf("code", str(t, "code"))).append(leaf("name", str(t, "code")))
                    .append(leaf("labelText", str(t, "label"))).append(leaf("type", group ? "LABELGROUP" : "LINK"));
            if (topic) {
                x.append(leaf("link", base + str(t, "code")));
                if (t.get("faq").getAsBoolean()) {
                    x.append("<subArea>").append(leaf("labelText", "FAQ")).append(leaf("type", "LINK"))
                            .append(leaf("link", base + str(t, "code") + "-faq")).append("</subArea>");
                }
            } else if (t.has("items")) {
                for (JsonElement i : t.getAsJsonArray("items")) {
                    JsonObject item = i.getAsJsonObject();
                    x.append("<subArea>").append(leaf("labelText", str(item, "label"))).append(leaf("type", "LINK"))
                            .append(leaf("link", str(item, "link"))).append("</subArea>");
                }
            } else {
                x.append(leaf("link", str(t, "link")));
            }
            x.append("</subArea>");
        }
    }

    /** A topic's page: its questions and answers (the FAQ page: the same, headed FAQ). */
    private Response page(Request request) {
        String topic = request.pathParam("topic");
        boolean faq = topic.endsWith("-faq");
        String name = faq ? topic.substring(0, topic.length() - 4) : topic;
        JsonArray questions = data.getAsJsonObject("pages").getAsJsonArray(name);
        if (questions == null) {
            return Response.status(404, "No such page.");
        }
        StringBuilder html = new StringBuilder("<html><body><h1>").append(faq ? "FAQ: " : "").append(name).append("</h1>");
        for (JsonElement q : questions) {
            html.append("<h2>").append(q.getAsJsonArray().get(0).getAsString()).append("</h2><p>")
                    .append(q.getAsJsonArray().get(1).getAsString()).append("</p>");
        }
        return Response.html(html.append("</body></html>").toString());
    }

    private static final String[] ORDER_FIELDS = {"name", "street", "postalCode", "city"};

    /** GET: the address form; POST: confirms the order to the address sent, or asks for what is missing. */
    private Response catalogueOrder(Request request) {
        StringBuilder html = new StringBuilder("<html><body><h1>Order a printed catalogue</h1>");
        if ("POST".equals(request.method())) {
            StringBuilder address = new StringBuilder();
            for (String field : ORDER_FIELDS) {
                String value = request.param(field);
                if (value == null || value.trim().isEmpty()) {
                    address = null;
                    break;
                }
                address.append(address.length() == 0 ? "" : ", ").append(value.trim());
            }
            if (address != null) {
                return Response.html(html.append("<p>").append(escape("Thank you. The catalogue will be sent to " + address + "."))
                        .append("</p></body></html>").toString());
            }
            html.append("<p>Please fill in every field.</p>");
        }
        html.append("<form method=\"post\">");
        for (String field : ORDER_FIELDS) {
            String value = request.param(field) == null ? "" : request.param(field);
            html.append("<p><label>").append(field).append(" <input name=\"").append(field).append("\" value=\"")
                    .append(escape(value).replace("\"", "&quot;")).append("\"></label></p>");
        }
        return Response.html(html.append("<p><button type=\"submit\">Order</button></p></form></body></html>").toString());
    }

    // ---- scanner

    private Response scanOne(Request request) {
        String barcode = request.pathParam("barcode");
        return scanned(barcode.length() == 22 ? articleOf(barcode) : null, request);
    }

    private Response scanThree(Request request) {
        Catalogue.Article found = null;
        for (String barcode : new String[]{request.pathParam("a"), request.pathParam("b"), request.pathParam("c")}) {
            if (barcode.length() == 8) {
                found = articleOf(barcode);
            }
        }
        return scanned(found, request);
    }

    /** Digits 1-5 name the product, digits 6-7 its colour (01 = first); null when either is unknown. */
    static Catalogue.Article articleOf(String barcode) {
        if (!barcode.matches("\\d{7,}")) {
            return null;
        }
        Catalogue.Product product = Catalogue.product(barcode.substring(0, 5));
        int colour = Integer.parseInt(barcode.substring(5, 7)) - 1;
        if (product == null || colour < 0 || colour >= product.articles.size()) {
            return null;
        }
        return product.articles.get(colour);
    }

    private Response scanned(Catalogue.Article found, Request request) {
        if (found == null) {
            return xml(head() + "<errorResponse>" + leaf("errorCode", "404")
                    + leaf("message", "The scanned product can't be found.") + "</errorResponse>");
        }
        Catalogue.Product product = found.product;
        StringBuilder x = new StringBuilder(head()).append("<scanResult>")
                .append(leaf("productCode", product.code)).append(leaf("name", product.name))
                .append(leaf("description", product.description));
        for (Catalogue.Article a : product.articles) {
            x.append("<article>").append(leaf("code", a.code))
                    .append(leaf("selected", Boolean.toString(a == found)))
                    .append("<colour>").append(leaf("code", a.colourCode)).append("</colour>")
                    .append(leaf("rgb", a.rgb)).append(leaf("price", Catalogue.format(a.price)))
                    .append(leaf("availability", a.inStock() ? "AVAILABLE_FOR_PURCHASE" : "SOLD_OUT"))
                    .append(leaf("description", a.colourName))
                    .append("<image>").append(leaf("code", a.code + "-1"))
                    .append(leaf("url", a.imageSkeleton(request.host(), 1))).append(leaf("type", "FASHION_FRONT"))
                    .append("</image>");
            for (Catalogue.Size s : a.sizes) {
                x.append("<variant>").append(leaf("variantCode", s.variantCode)).append("<size>")
                        .append(leaf("id", s.code)).append(leaf("name", s.name)).append("</size>")
                        .append(leaf("availability", s.stock > 0 ? "AVAILABLE_FOR_PURCHASE" : "SOLD_OUT"))
                        .append(leaf("price", Catalogue.format(a.price))).append("</variant>");
            }
            x.append("</article>");
        }
        return xml(x.append("</scanResult>").toString());
    }

    // ---- xml

    private static String head() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    }

    private static String str(JsonObject o, String name) {
        return o.get(name).getAsString();
    }

    private static String leaf(String tag, String text) {
        return "<" + tag + ">" + escape(text) + "</" + tag + ">";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Response xml(String body) {
        return Response.text(body).withHeader("Content-Type", "text/xml; charset=utf-8");
    }
}
