// Stand-in for the shop's server (not part of the app): the listing's view of the catalogue. The
// articles (a product in one colour, with sizes and price) and each product's category path come
// from the product part's data file (the kids' department has enough of them that its listing takes
// two of the app's pages); the department tree (with a concept per category), size groups, trending
// terms and search texts from departments.json. The sale department's categories ("sale/men") hold
// the reduced articles (those with an old price) of the department of that name.
package shopserver.listing;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import shopserver.ShopServer;

final class Listing {

    static final String PRODUCTS = "/shopserver/product/products.json";
    static final String DEPARTMENTS = "/shopserver/listing/departments.json";

    static final class Category {
        final String id;
        final String name;
        final String concept;
        final List<Category> children = new ArrayList<>();
        Category parent;
        /** The groups its children are shown in on its department page, and the child's group. */
        JsonArray groups;
        String group;

        Category(String id, String name, String concept) {
            this.id = id;
            this.name = name;
            this.concept = concept;
        }

        /** This category and its parents, top first. */
        List<Category> pathFromTop() {
            List<Category> path = new ArrayList<>();
            for (Category c = this; c != null; c = c.parent) {
                path.add(0, c);
            }
            return path;
        }
    }

    static final class Article {
        final String productCode;
        final String code;
        final String name;
        final String colourCode;
        final String colourName;
        final String rgb;
        final double price;
        final Double oldPrice;
        final String image;
        final List<String[]> sizes = new ArrayList<>(); // {code, name, stock}
        final Set<Category> leaves = new LinkedHashSet<>();
        final int order;

        Article(String productCode, String code, String name, String colourCode, String colourName, String rgb,
                double price, Double oldPrice, String image, int order) {
            this.productCode = productCode;
            this.code = code;
            this.name = name;
            this.colourCode = colourCode;
            this.colourName = colourName;
            this.rgb = rgb;
            this.price = price;
            this.oldPrice = oldPrice;
            this.image = image;
            this.order = order;
        }

        boolean inCategory(String id) {
            for (Category leaf : leaves) {
                for (Category c : leaf.pathFromTop()) {
                    if (c.id.equalsIgnoreCase(id)) {
                        return true;
                    }
                }
            }
            return false;
        }

        Set<String> concepts() {
            Set<String> concepts = new LinkedHashSet<>();
            for (Category leaf : leaves) {
                if (leaf.concept != null) {
                    concepts.add(leaf.concept);
                }
            }
            return concepts;
        }

        boolean hasSizeNamed(String sizeName) {
            for (String[] s : sizes) {
                if (s[1].equalsIgnoreCase(sizeName)) {
                    return true;
                }
            }
            return false;
        }

        /** Name, colour and category names, lower case: what a search term is matched against. */
        String searchText() {
            StringBuilder text = new StringBuilder(name).append(' ').append(colourName);
            for (Category leaf : leaves) {
                for (Category c : leaf.pathFromTop()) {
                    text.append(' ').append(c.name);
                }
            }
            return text.toString().toLowerCase(Locale.ROOT);
        }
    }

    private static Listing sInstance;

    final List<Category> departments = new ArrayList<>();
    final Map<String, Category> categories = new LinkedHashMap<>();
    final List<Article> articles = new ArrayList<>();
    final JsonObject data;

    private Listing(JsonObject data, JsonElement products) {
        this.data = data;
        for (JsonElement d : data.getAsJsonArray("departments")) {
            departments.add(readCategory(d.getAsJsonObject(), null));
        }
        JsonArray list = products.isJsonArray() ? products.getAsJsonArray() : products.getAsJsonObject().getAsJsonArray("products");
        int order = 0;
        for (JsonElement p : list) {
            JsonObject product = p.getAsJsonObject();
            String productCode = str(product, "code");
            String name = str(product, "name");
            Category named = null;
            if (product.has("category")) {
                named = categories.get(str(product.getAsJsonObject("category"), "path"));
            }
            for (JsonElement a : product.getAsJsonArray("articles")) {
                JsonObject json = a.getAsJsonObject();
                Article article = new Article(productCode, str(json, "code"), name, str(json, "colourCode"),
                        str(json, "colourName"), json.has("rgb") ? str(json, "rgb") : "000000",
                        json.get("price").getAsDouble(), json.has("oldPrice") ? json.get("oldPrice").getAsDouble() : null,
                        json.has("image") ? str(json, "image") : "", order++);
                for (JsonElement s : json.getAsJsonArray("sizes")) {
                    JsonObject size = s.getAsJsonObject();
                    article.sizes.add(new String[]{str(size, "code"), str(size, "name"),
                            size.has("stock") ? size.get("stock").getAsString() : "10"});
                }
                if (named != null) {
                    article.leaves.add(named);
                    // a reduced article is also in its department's sale category ("sale/men")
                    Category sale = categories.get("sale/" + named.pathFromTop().get(0).id);
                    if (article.oldPrice != null && sale != null) {
                        article.leaves.add(sale);
                    }
                }
                articles.add(article);
            }
        }
    }

    static synchronized Listing get() {
        if (sInstance == null) {
            sInstance = new Listing(ShopServer.readJson(DEPARTMENTS).getAsJsonObject(), ShopServer.readJson(PRODUCTS));
        }
        return sInstance;
    }

    private Category readCategory(JsonObject json, Category parent) {
        Category category = new Category(str(json, "id"), str(json, "name"),
                json.has("concept") ? str(json, "concept") : null);
        category.parent = parent;
        category.groups = json.getAsJsonArray("groups");
        category.group = str(json, "group");
        categories.put(category.id, category);
        if (json.has("children")) {
            for (JsonElement c : json.getAsJsonArray("children")) {
                category.children.add(readCategory(c.getAsJsonObject(), category));
            }
        }
        return category;
    }

    /** A word of a search term matches a whole word or the start of one ("jean" in "Slim Jeans"). */
    static boolean containsWord(String text, String keyword) {
        int from = 0;
        while (true) {
            int i = text.indexOf(keyword, from);
            if (i < 0) {
                return false;
            }
            if (i == 0 || !Character.isLetterOrDigit(text.charAt(i - 1))) {
                return true;
            }
            from = i + 1;
        }
    }

    /** The words that search text is made of, for suggestions and corrections. */
    List<String> vocabulary() {
        Set<String> words = new LinkedHashSet<>();
        for (Article a : articles) {
            for (String w : a.searchText().split("[^\\p{L}\\p{Nd}-]+")) {
                if (w.length() > 1) {
                    words.add(w);
                }
            }
        }
        List<String> list = new ArrayList<>(words);
        Collections.sort(list);
        return list;
    }

    static String str(JsonObject json, String name) {
        JsonElement e = json.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String format(double amount) {
        return shopserver.product.Catalogue.format(amount);
    }

    /** An article as the app's DisplayProductsParser reads it; its picture on the given host ("localhost:18080"). */
    JsonObject displayArticle(Article a, String host) {
        JsonObject json = new JsonObject();
        json.addProperty("productNumber", a.productCode);
        json.addProperty("articleCode", a.code);
        json.addProperty("name", a.name);
        JsonObject image = new JsonObject();
        image.addProperty("url", "http://" + host + "/img/product/" + a.image);
        image.addProperty("type", "FASHION_FRONT");
        json.add("primaryImage", image);
        JsonObject price = new JsonObject();
        price.addProperty("formattedPrice", format(a.price));
        price.addProperty("onSale", a.oldPrice != null);
        if (a.oldPrice != null) {
            price.addProperty("formattedOldPrice", format(a.oldPrice));
        }
        json.add("priceInfo", price);
        JsonArray swatches = new JsonArray();
        for (Article other : articles) {
            if (other.productCode.equals(a.productCode)) {
                JsonObject swatch = new JsonObject();
                swatch.addProperty("colour", "#" + other.rgb.replace("#", ""));
                swatches.add(swatch);
            }
        }
        json.add("availableSwatches", swatches);
        JsonArray primary = new JsonArray();
        for (Category leaf : a.leaves) {
            JsonObject c = new JsonObject();
            c.addProperty("name", leaf.name);
            c.addProperty("path", leaf.id);
            primary.add(c);
        }
        json.add("primaryCategory", primary);
        JsonArray sizes = new JsonArray();
        int row = 0;
        for (String[] s : a.sizes) {
            JsonObject size = new JsonObject();
            size.addProperty("stockSize", s[0]);
            size.addProperty("sizeName", s[1]);
            size.addProperty("stockState", Integer.parseInt(s[2]) > 0 ? "Available" : "OutOfStock");
            size.addProperty("sizeRowId", row++);
            sizes.add(size);
        }
        json.add("sizes", sizes);
        return json;
    }
}
