// Stand-in for the shop's server (not part of the app): the product page's endpoints: product info
// (all colours of a product with sizes, stock, prices and images), quick order (one article, by
// code or by a printed catalogue's article number),
// related and style-with products (the recommendation areas), display articles fetched by code,
// and find in store. Everything is computed from the catalogue (Catalogue, products.json).
package shopserver.product;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import shopserver.Part;
import shopserver.Request;
import shopserver.Response;
import shopserver.ShopServer;

public class ProductEndpoints implements Part {

    /** Error codes of the product info service. */
    static final int ERROR_NOT_FOUND = 404;
    /** The app's HMError.PRODUCT_NOT_AVAILABLE: the quick order shows "not found" for it. */
    static final int ERROR_PRODUCT_NOT_AVAILABLE = 2007;

    @Override
    public void register(ShopServer server) {
        // normal services: base + market + path
        server.route("GET", "/{m}/product/{code}/{article}", this::productInfo);
        server.route("GET", "/{m}/article/{article}/quickorder", this::quickOrder);
        // v2 services: base + /v2 + market + path
        server.route("GET", "/v2/{m}/recommendations/pdp", this::recommendations);
        server.route("GET", "/v2/{m}/products/fetchda", this::fetchDisplayArticles);
        new FindInStore().register(server);
    }

    static String host(Request request) {
        String host = request.header("Host");
        return host == null ? "localhost" : host;
    }

    // ---- product info

    private Response productInfo(Request request) {
        Catalogue.Product product = Catalogue.product(request.pathParam("code"));
        if (product == null) {
            return error(ERROR_NOT_FOUND, "The product can't be found.");
        }
        Xml x = new Xml().open("detailProduct");
        productHead(x, product);
        x.leaf("sizeGuideLink", "http://" + host(request) + "/web/sizeguide");
        for (Catalogue.Article a : product.articles) {
            article(x, a, host(request));
        }
        return xml(x.close("detailProduct").toString());
    }

    private Response quickOrder(Request request) {
        Catalogue.Article a = quickOrderArticle(request.pathParam("article"));
        if (a == null) {
            return error(ERROR_PRODUCT_NOT_AVAILABLE, "The article can't be found.");
        }
        Xml x = new Xml().open("product");
        productHead(x, a.product);
        // the catalogue's quick order reads these two
        x.leaf("productCode", a.product.code).leaf("productName", a.product.name);
        x.leaf("availability", availability(a));
        article(x, a, host(request));
        return xml(x.close("product").toString());
    }

    /**
     * An article code, or a printed catalogue's article number: 6 digits (product code and colour
     * number, 1 = first colour) or 10 digits (product code, 2-digit colour number, 3-digit size).
     */
    static Catalogue.Article quickOrderArticle(String number) {
        Catalogue.Article a = Catalogue.article(number);
        if (a != null || !number.matches("\\d{6}|\\d{10}")) {
            return a;
        }
        Catalogue.Product product = Catalogue.product(number.substring(0, 5));
        int colour = Integer.parseInt(number.length() == 6 ? number.substring(5, 6) : number.substring(5, 7)) - 1;
        return product == null || colour < 0 || colour >= product.articles.size() ? null : product.articles.get(colour);
    }

    private static void productHead(Xml x, Catalogue.Product product) {
        x.leaf("name", product.name)
                .leaf("description", product.description)
                .leaf("metricCategoryID", product.categoryPath)
                .leaf("titleName", product.name);
    }

    private static String availability(Catalogue.Article a) {
        return a.inStock() ? "AVAILABLE_FOR_PURCHASE" : "SOLD_OUT";
    }

    /** One colour: its code must come first, as the app reads it right after the article tag. */
    private static void article(Xml x, Catalogue.Article a, String host) {
        x.open("article").leaf("code", a.code)
                .open("colour").leaf("code", a.colourCode).close("colour")
                .leaf("rgb", a.rgb)
                .leaf("castorArticleId", a.code)
                .leaf("price", Catalogue.format(a.price));
        if (a.oldPrice != null) {
            x.leaf("oldPrice", Catalogue.format(a.oldPrice))
                    .open("saleOffer").leaf("markerText", "Sale").close("saleOffer");
        }
        x.leaf("availability", availability(a))
                .leaf("availableInStore", Boolean.toString(a.inStores))
                .leaf("articleLink", "http://" + host + "/product/" + a.product.code + "?article=" + a.code)
                .leaf("description", a.colourName)
                .open("fabricSwatch").leaf("url", a.imageUrl(host, 1)).close("fabricSwatch");
        for (int n = 1; n <= a.images; n++) {
            x.open("image").leaf("code", a.code + "-" + n)
                    .leaf("url", a.imageUrl(host, n))
                    .leaf("type", n == 1 ? "FASHION_FRONT" : n == 2 ? "STILL_LIFE_FRONT" : "DETAIL")
                    .close("image");
        }
        for (Catalogue.Size s : a.sizes) {
            x.open("variant").leaf("variantCode", s.code)
                    .open("size").leaf("id", s.code).leaf("name", s.name).close("size")
                    .leaf("availability", s.stock > 0 ? "AVAILABLE_FOR_PURCHASE" : "SOLD_OUT")
                    .leaf("activityArticleNumber", a.code)
                    .leaf("price", Catalogue.format(a.price));
            if (s.stock > 0 && s.stock <= Catalogue.FEW_LEFT) {
                x.leaf("stockLevel", "LOW").leaf("stockLevelText", "Only a few left");
            }
            x.close("variant");
        }
        x.close("article");
    }

    // ---- related (PRA1) and style with (PRA9)

    private Response recommendations(Request request) {
        Catalogue.Product product = Catalogue.product(request.param("product"));
        Catalogue.Article article = Catalogue.article(request.param("article"));
        JsonArray areas = new JsonArray();
        if (product != null) {
            String host = host(request);
            areas.add(area("PRA1", null, "You may also like", product.related, host));
            // style with belongs to the picture of the model wearing the chosen colour
            String mediaCode = (article != null ? article.code : product.articles.get(0).code) + "-1";
            areas.add(area("PRA9", mediaCode, "Style with", product.styleWith, host));
        }
        JsonObject json = new JsonObject();
        json.add("areas", areas);
        return Response.json(json);
    }

    private static JsonObject area(String type, String id, String title, Iterable<String> codes, String host) {
        JsonObject area = new JsonObject();
        area.addProperty("type", type);
        if (id != null) {
            area.addProperty("id", id);
        }
        area.addProperty("title", title);
        JsonArray articles = new JsonArray();
        for (String code : codes) {
            Catalogue.Article a = Catalogue.article(code);
            if (a != null && a.inStock()) {
                articles.add(Catalogue.displayArticle(a, host));
            }
        }
        area.add("displayArticles", articles);
        return area;
    }

    // ---- display articles by code

    private Response fetchDisplayArticles(Request request) {
        JsonArray articles = new JsonArray();
        String codes = request.param("articles");
        boolean fallback = Boolean.parseBoolean(request.param("fallback"));
        if (codes != null) {
            for (String code : codes.split(",")) {
                Catalogue.Article a = Catalogue.article(code.trim());
                if (a == null && fallback) {
                    // an unknown colour falls back to the first colour of its product
                    Catalogue.Product p = Catalogue.product(code.trim().split("-")[0]);
                    a = p == null ? null : p.articles.get(0);
                }
                if (a != null) {
                    articles.add(Catalogue.displayArticle(a, host(request)));
                }
            }
        }
        JsonObject json = new JsonObject();
        json.add("displayArticles", articles);
        return Response.json(json);
    }

    // ---- xml

    static Response xml(String body) {
        return Response.text(body).withHeader("Content-Type", "text/xml; charset=utf-8");
    }

    static Response error(int code, String message) {
        return xml(new Xml().open("errorResponse").leaf("errorCode", Integer.toString(code))
                .leaf("message", message).close("errorResponse").toString());
    }

    static final class Xml {
        private final StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

        Xml open(String tag) {
            out.append('<').append(tag).append('>');
            return this;
        }

        Xml close(String tag) {
            out.append("</").append(tag).append('>');
            return this;
        }

        Xml leaf(String tag, String text) {
            open(tag);
            for (char c : text.toCharArray()) {
                out.append(c == '<' ? "&lt;" : c == '>' ? "&gt;" : c == '&' ? "&amp;" : String.valueOf(c));
            }
            return close(tag);
        }

        @Override
        public String toString() {
            return out.toString();
        }
    }
}
