// Stand-in for the shop's server (not part of the app): the product catalogue (products.json beside
// this file): products with their colours (articles), sizes with stock, prices, images, category,
// related and style-with products. Other parts of the stand-in read it through this class. Prices
// are formatted in the currency of the market of the request being answered.
package shopserver.product;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import shopserver.Request;
import shopserver.ShopServer;

public final class Catalogue {

    /** A size with this many items or fewer shows "few left". */
    public static final int FEW_LEFT = 3;

    private static final String DATA = "/shopserver/product/products.json";
    /** The markets' properties, whose "hmrest.currency" names each market's currency. */
    private static final String MARKET_PROPERTIES = "/shopserver/core/properties.json";

    public static final class Size {
        /**
         * The size's id, one that all colours of the product share (the product's code and the
         * size's name): the app names the size by it with an article, and finds the chosen size
         * in another colour by it.
         */
        public final String code;
        /** The size in this colour (its code in products.json). */
        public final String variantCode;
        public final String name;
        public final int stock;

        Size(String code, String variantCode, String name, int stock) {
            this.code = code;
            this.variantCode = variantCode;
            this.name = name;
            this.stock = stock;
        }
    }

    public static final class Article {
        public final Product product;
        public final String code;
        public final String colourCode;
        public final String colourName;
        public final String rgb;
        public final double price;
        public final Double oldPrice;
        /** How many pictures the article has (image names are code-1 .. code-n). */
        public final int images;
        public final List<Size> sizes;
        /** False for an article sold online only: no store holds it. */
        public final boolean inStores;

        Article(Product product, JsonObject json) {
            this.product = product;
            code = json.get("code").getAsString();
            colourCode = json.get("colourCode").getAsString();
            colourName = json.get("colourName").getAsString();
            rgb = json.has("rgb") ? json.get("rgb").getAsString() : "000000";
            price = json.get("price").getAsDouble();
            oldPrice = json.has("oldPrice") ? json.get("oldPrice").getAsDouble() : null;
            images = json.has("images") ? json.get("images").getAsInt() : 1;
            inStores = !json.has("inStores") || json.get("inStores").getAsBoolean();
            List<Size> list = new ArrayList<>();
            for (JsonElement s : json.getAsJsonArray("sizes")) {
                JsonObject size = s.getAsJsonObject();
                String name = size.get("name").getAsString();
                list.add(new Size(product.code + "-" + name, size.get("code").getAsString(), name,
                        size.has("stock") ? size.get("stock").getAsInt() : 10));
            }
            sizes = Collections.unmodifiableList(list);
        }

        public Size size(String codeOrName) {
            for (Size s : sizes) {
                if (s.code.equals(codeOrName) || s.name.equals(codeOrName)) {
                    return s;
                }
            }
            return null;
        }

        public boolean inStock() {
            for (Size s : sizes) {
                if (s.stock > 0) {
                    return true;
                }
            }
            return false;
        }

        /** The URL of picture n (1-based) of this article on the given host ("localhost:18080"). */
        public String imageUrl(String host, int n) {
            return "http://" + imageSkeleton(host, n);
        }

        /**
         * Picture n's address without its scheme ("localhost:18080/img/product/..."), the form in
         * which the app's product info, bag, scan and account readers take it and put the app's
         * own scheme in front.
         */
        public String imageSkeleton(String host, int n) {
            return host + "/img/product/" + code + "-" + n + ".png";
        }
    }

    public static final class Product {
        public final String code;
        public final String name;
        public final String description;
        public final String categoryName;
        public final String categoryPath;
        public final List<Article> articles = new ArrayList<>();
        public final List<String> related = new ArrayList<>();
        public final List<String> styleWith = new ArrayList<>();

        Product(JsonObject json) {
            code = json.get("code").getAsString();
            name = json.get("name").getAsString();
            description = json.has("description") ? json.get("description").getAsString() : "";
            JsonObject category = json.has("category") ? json.getAsJsonObject("category") : new JsonObject();
            categoryName = category.has("name") ? category.get("name").getAsString() : "";
            categoryPath = category.has("path") ? category.get("path").getAsString() : "";
            for (JsonElement a : json.getAsJsonArray("articles")) {
                articles.add(new Article(this, a.getAsJsonObject()));
            }
            for (String key : new String[]{"related", "styleWith"}) {
                if (json.has(key)) {
                    for (JsonElement e : json.getAsJsonArray(key)) {
                        (key.equals("related") ? related : styleWith).add(e.getAsString());
                    }
                }
            }
        }
    }

    private static Map<String, Product> sProducts;
    private static Map<String, Article> sArticles;
    private static JsonObject sMarkets;

    private Catalogue() {
    }

    private static synchronized void load() {
        if (sProducts == null) {
            Map<String, Product> products = new LinkedHashMap<>();
            Map<String, Article> articles = new LinkedHashMap<>();
            for (JsonElement p : ShopServer.readJson(DATA).getAsJsonObject().getAsJsonArray("products")) {
                Product product = new Product(p.getAsJsonObject());
                products.put(product.code, product);
                for (Article a : product.articles) {
                    articles.put(a.code, a);
                }
            }
            sProducts = products;
            sArticles = articles;
            sMarkets = ShopServer.readJson(MARKET_PROPERTIES).getAsJsonObject();
        }
    }

    /** The product with this code, or null. */
    public static Product product(String code) {
        load();
        return code == null ? null : sProducts.get(code);
    }

    /** The article (a product in one colour) with this code, or null. */
    public static Article article(String code) {
        load();
        return code == null ? null : sArticles.get(code);
    }

    public static List<Product> products() {
        load();
        return new ArrayList<>(sProducts.values());
    }

    public static List<Article> articles() {
        load();
        return new ArrayList<>(sArticles.values());
    }

    /** A price in the currency of the market of the request being answered ("£ 19.99"). */
    public static String format(double amount) {
        return String.format(Locale.ROOT, "%s %.2f", Currency.getInstance(currency()).getSymbol(Locale.ROOT), amount);
    }

    /**
     * The currency code of the market of the request being answered: the market's "hmrest.currency"
     * property, the market found by the locale in its path ("en_gb") or by the country in its path or
     * parameters; EUR for a request that names no market.
     */
    public static String currency() {
        Request request = ShopServer.current();
        String country = null;
        if (request != null) {
            String locale = request.pathParam("m") != null ? request.pathParam("m") : request.pathParam("locale");
            country = locale != null ? locale.substring(locale.indexOf('_') + 1)
                    : request.pathParam("country") != null ? request.pathParam("country") : request.param("country");
        }
        load();
        JsonObject market = country == null ? null : sMarkets.getAsJsonObject(country.toLowerCase(Locale.ROOT));
        return market != null && market.has("hmrest.currency") ? market.get("hmrest.currency").getAsString() : "EUR";
    }

    /**
     * An article in the "display article" form that the app's DisplayProductsParser reads (listings,
     * recommendations, fetch by article): codes, name, prices, pictures, colour swatches, sizes.
     */
    public static JsonObject displayArticle(Article a, String host) {
        JsonObject json = new JsonObject();
        json.addProperty("productNumber", a.product.code);
        json.addProperty("articleCode", a.code);
        json.addProperty("castorProductNumber", a.product.code);
        json.addProperty("castorArticleNumber", a.code);
        json.addProperty("name", a.product.name);
        JsonObject price = new JsonObject();
        price.addProperty("formattedPrice", format(a.price));
        if (a.oldPrice != null) {
            price.addProperty("formattedOldPrice", format(a.oldPrice));
            price.addProperty("onSale", true);
        }
        json.add("priceInfo", price);
        json.add("primaryImage", image(a.imageUrl(host, 1), "FASHION_FRONT"));
        if (a.images > 1) {
            json.add("secondaryImage", image(a.imageUrl(host, 2), "STILL_LIFE_FRONT"));
        }
        JsonArray swatches = new JsonArray();
        for (Article colour : a.product.articles) {
            JsonObject swatch = new JsonObject();
            swatch.addProperty("colour", "#" + colour.rgb);
            swatch.addProperty("articleCode", colour.code);
            swatches.add(swatch);
        }
        json.add("availableSwatches", swatches);
        JsonArray categories = new JsonArray();
        JsonObject category = new JsonObject();
        category.addProperty("name", a.product.categoryName);
        category.addProperty("path", a.product.categoryPath);
        categories.add(category);
        json.add("primaryCategory", categories);
        JsonArray sizes = new JsonArray();
        for (int i = 0; i < a.sizes.size(); i++) {
            Size s = a.sizes.get(i);
            JsonObject size = new JsonObject();
            size.addProperty("stockSize", s.code);
            size.addProperty("sizeName", s.name);
            size.addProperty("sdsSizeCode", s.name);
            size.addProperty("sizeRowId", i);
            size.addProperty("stockState", s.stock <= 0 ? "OutOfStock" : s.stock <= FEW_LEFT ? "FewPiecesLeft" : "Available");
            sizes.add(size);
        }
        json.add("sizes", sizes);
        return json;
    }

    private static JsonObject image(String url, String type) {
        JsonObject image = new JsonObject();
        image.addProperty("url", url);
        image.addProperty("type", type);
        return image;
    }
}
