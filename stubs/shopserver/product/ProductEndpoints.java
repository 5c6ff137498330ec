// Stand-in for the shop's server (not part of the app): the product page's endpoints: product info
// (all colours of a product with sizes, stock, prices and images), quick order (one article, by
// code or by a printed catalogue's article number),
// related and style-with products (the recommendation areas), display articles fetched by code,
// the size guide page (the product's sizes) and find in store. Everything is computed from the catalogue (Catalogue, products.json).
package shopserver.product;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Set;

import shopserver.Part;
import shopserver.Request;
import shopserver.Response;
import shopserver.ShopServer;
import shopserver.Xml;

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
        server.route("GET", "/web/{country}/{language}/sizeguide", this::sizeGuide);
        new FindInStore().register(server);
    }

    // ---- product info

    private Response productInfo(Request request) {
        Catalogue.Product product = Catalogue.product(request.pathParam("code"));
        if (product == null) {
            return error(ERROR_NOT_FOUND, "The product can't be found.");
        }
        Xml x = new Xml("detailProduct");
        productHead(x, product);
        // the product's own availability, read before its colours'
        x.value("availability", availability(product));
        // a path under the web view's base and market, as the app appends it there
        x.value("sizeGuideLink", "/sizeguide?product=" + product.code);
        for (Catalogue.Article a : product.articles) {
            article(x, a, request.host());
        }
        return xml(x.document());
    }

    /** The size guide page that the product page's size guide opens: the product's sizes. */
    private Response sizeGuide(Request request) {
        Catalogue.Product product = Catalogue.product(request.param("product"));
        if (product == null) {
            return Response.status(404, "No such product.");
        }
        Set<String> sizes = new LinkedHashSet<>();
        for (Catalogue.Article a : product.articles) {
            for (Catalogue.Size s : a.sizes) {
                sizes.add(s.name);
            }
        }
        Xml page = new Xml("html").open("body").value("h1", "Size guide: " + product.name).open("ul");
        for (String size : sizes) {
            page.value("li", size);
        }
        return Response.html(page.close("ul").close("body").document());
    }

    private Response quickOrder(Request request) {
        Catalogue.Article a = quickOrderArticle(request.pathParam("article"));
        if (a == null) {
            return error(ERROR_PRODUCT_NOT_AVAILABLE, "The article can't be found.");
        }
        Xml x = new Xml("product");
        productHead(x, a.product);
        // the catalogue's quick order reads these two
        x.value("productCode", a.product.code).value("productName", a.product.name);
        x.value("availability", availability(a));
        article(x, a, request.host());
        return xml(x.document());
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
        x.value("name", product.name)
                .value("description", product.description)
                .value("metricCategoryID", product.categoryPath)
                .value("titleName", product.name);
    }

    private static String availability(Catalogue.Article a) {
        return a.inStock() ? "AVAILABLE_FOR_PURCHASE" : "SOLD_OUT";
    }

    /** A product is for sale while any of its colours is. */
    private static String availability(Catalogue.Product product) {
        for (Catalogue.Article a : product.articles) {
            if (a.inStock()) {
                return availability(a);
            }
        }
        return "SOLD_OUT";
    }

    /** One colour: its code must come first, as the app reads it right after the article tag. */
    private static void article(Xml x, Catalogue.Article a, String host) {
        x.open("article").value("code", a.code)
                .open("colour").value("code", a.colourCode).close("colour")
                .value("rgb", a.rgb)
                .value("castorArticleId", a.code)
                .value("price", Catalogue.format(a.price));
        if (a.oldPrice != null) {
            x.value("oldPrice", Catalogue.format(a.oldPrice))
                    .open("saleOffer").value("markerText", "Sale").close("saleOffer");
        }
        x.value("availability", availability(a))
                .value("availableInStore", Boolean.toString(a.inStores))
                // the product's page on the shop's public site, a path after the market part (/en_gb/...)
                .value("articleLink", "product/" + a.product.code + "?article=" + a.code)
                .value("description", a.colourName)
                .open("fabricSwatch").value("url", a.imageSkeleton(host, 1)).close("fabricSwatch");
        for (int n = 1; n <= a.images; n++) {
            x.open("image").value("code", a.code + "-" + n)
                    .value("url", a.imageSkeleton(host, n))
                    .value("type", n == 1 ? "FASHION_FRONT" : n == 2 ? "STILL_LIFE_FRONT" : "DETAIL")
                    .close("image");
        }
        for (Catalogue.Size s : a.sizes) {
            x.open("variant").value("variantCode", s.variantCode)
                    .open("size").value("id", s.code).value("name", s.name).close("size")
                    .value("availability", s.stock > 0 ? "AVAILABLE_FOR_PURCHASE" : "SOLD_OUT")
                    .value("activityArticleNumber", a.code)
                    .value("price", Catalogue.format(a.price));
            if (s.stock > 0 && s.stock <= Catalogue.FEW_LEFT) {
                x.value("stockLevel", "LOW").value("stockLevelText", "Only a few left");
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
            String host = request.host();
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
                    articles.add(Catalogue.displayArticle(a, request.host()));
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
        return xml(new Xml("errorResponse").value("errorCode", Integer.toString(code))
                .value("message", message).document());
    }
}
