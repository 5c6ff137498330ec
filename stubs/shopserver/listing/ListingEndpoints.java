// Stand-in for the shop's server (not part of the app): departments' category trees, product
// listings (paged, narrowed by search term, categories, sizes, colours and concepts, sorted, with
// the filters' and categories' counts computed from the matching articles), and the product
// search's guide (trending terms: the data's, then what was searched here most) and preview
// (term and category suggestions, did-you-mean for a misspelt term, top matching products).
package shopserver.listing;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import shopserver.Part;
import shopserver.Request;
import shopserver.Response;
import shopserver.ShopServer;
import shopserver.listing.Listing.Article;
import shopserver.listing.Listing.Category;

public class ListingEndpoints implements Part {

    /** How often each term found products here, for the trending searches. */
    static final Map<String, Integer> SEARCHED = new ConcurrentHashMap<>();

    private static final int PREVIEW_PRODUCTS = 4;
    private static final int MAX_SUGGESTIONS = 5;

    @Override
    public void register(ShopServer server) {
        server.route("GET", "/v2/{locale}/products/display", this::display);
        server.route("GET", "/v2/{locale}/products/categories", this::categories);
        server.route("GET", "/v2/{locale}/search/guide", this::guide);
        server.route("GET", "/v2/{locale}/search/preview", this::preview);
        // department and product pages (CMS pages); the directory's templates point here
        server.route("GET", "/content/department/{locale}/{department}", this::departmentPage);
        server.route("GET", "/content/products/{locale}/*", this::productsPage);
    }

    // ---- department pages: the department's navigation and its product list

    Response departmentPage(Request request) {
        return page(request.pathParam("department"));
    }

    /** A sub-department's page: the rest of the path is the category shown ("men/jeans"). */
    Response productsPage(Request request) {
        return page(request.pathParam("*"));
    }

    private Response page(String id) {
        Listing listing = Listing.get();
        Category category = id == null ? null : listing.categories.get(id.toLowerCase(Locale.ROOT));
        if (category == null) {
            return Response.status(404, "{\"errorCode\":\"NOT_FOUND\",\"message\":\"no department " + id + "\"}");
        }
        JsonObject texts = listing.data.getAsJsonObject("texts");
        Category top = category.pathFromTop().get(0);
        JsonArray components = new JsonArray();
        JsonObject navigation = new JsonObject();
        navigation.addProperty("type", "productNavigation");
        components.add(navigation);
        JsonObject products = new JsonObject();
        products.addProperty("type", "productList");
        products.addProperty("categories", category.id);
        products.addProperty("departmentCategory", top.id);
        products.addProperty("newArrivalsCategory", top.id);
        products.addProperty("noHitsMessage", Listing.str(texts, "noHitsMessage"));
        products.addProperty("noHitsHint", Listing.str(texts, "noHitsHint"));
        products.addProperty("departmentLinkText", Listing.str(texts, "departmentLinkText") + " " + top.name);
        products.addProperty("newArrivalsLinkText", Listing.str(texts, "newArrivalsLinkText"));
        components.add(products);
        JsonObject json = new JsonObject();
        json.add("components", components);
        JsonObject metrics = new JsonObject();
        metrics.addProperty("pageId", category.id);
        metrics.addProperty("categoryId", category.id);
        json.add("metrics", metrics);
        return Response.json(json);
    }

    // ---- product listing

    Response display(Request request) {
        Listing listing = Listing.get();
        String term = trim(request.param("term"));
        String corrected = null;
        List<Article> found = listing.articles;
        if (term != null) {
            found = search(listing, term);
            if (found.isEmpty()) {
                corrected = correct(listing, term);
                if (corrected != null) {
                    found = search(listing, corrected);
                }
            }
            if (!found.isEmpty()) {
                SEARCHED.merge((corrected != null ? corrected : term).toLowerCase(Locale.ROOT), 1, Integer::sum);
            }
        }
        Set<String> categories = set(request.param("categories"));
        Set<String> sizes = set(request.param("sizes"));
        Set<String> colours = set(request.param("colors"));
        Set<String> concepts = set(request.param("concepts"));

        Predicate<Article> inCategories = a -> categories.isEmpty() || categories.stream().anyMatch(a::inCategory);
        Predicate<Article> inSizes = a -> sizes.isEmpty() || sizes.stream().anyMatch(a::hasSizeNamed);
        Predicate<Article> inColours = a -> colours.isEmpty() || colours.contains(a.colourCode);
        Predicate<Article> inConcepts = a -> concepts.isEmpty() || a.concepts().stream().anyMatch(concepts::contains);

        List<Article> matching = filter(found, inCategories.and(inSizes).and(inColours).and(inConcepts));
        sort(matching, request.param("sort"));

        int pageSize = intParam(request.param("pageSize"), 32);
        int page = Math.max(1, intParam(request.param("page"), 1));
        JsonArray articles = new JsonArray();
        for (int i = (page - 1) * pageSize; i < Math.min(matching.size(), page * pageSize); i++) {
            articles.add(listing.displayArticle(matching.get(i), request.host()));
        }

        JsonObject json = new JsonObject();
        JsonObject pagination = new JsonObject();
        pagination.addProperty("page", page);
        pagination.addProperty("count", matching.size());
        json.add("pagination", pagination);
        json.add("displayArticles", articles);

        JsonObject searchInfo = new JsonObject();
        searchInfo.addProperty("phrase", term);
        if (corrected != null) {
            searchInfo.addProperty("correctedPhrase", corrected);
        }
        JsonArray suggestions = new JsonArray();
        if (term != null && matching.isEmpty()) {
            for (String trending : trending(listing)) {
                JsonObject label = new JsonObject();
                label.addProperty("label", trending);
                suggestions.add(label);
            }
        }
        searchInfo.add("suggestions", suggestions);
        json.add("searchInfo", searchInfo);

        // Each filter's counts leave out that filter's own choice, so the other values stay
        // selectable.
        JsonObject filter = new JsonObject();
        filter.add("sizeFilterCategories", sizeFilters(listing, filter(found, inCategories.and(inColours).and(inConcepts)), sizes));
        filter.add("colours", colourFilters(filter(found, inCategories.and(inSizes).and(inConcepts)), colours));
        filter.add("concepts", conceptFilters(filter(found, inCategories.and(inSizes).and(inColours)), concepts));
        json.add("filter", filter);

        json.add("categories", categoryTree(listing.departments,
                filter(found, inSizes.and(inColours).and(inConcepts)), categories, term != null));

        JsonObject tracking = new JsonObject();
        tracking.addProperty("metricPageID", term != null ? "search" : "listing");
        tracking.addProperty("metricCategoryID", String.join(",", categories));
        json.add("trackingInfo", tracking);
        return Response.json(json);
    }

    static List<Article> search(Listing listing, String term) {
        String[] words = term.toLowerCase(Locale.ROOT).trim().split("\\s+");
        return filter(listing.articles, a -> {
            String text = a.searchText();
            for (String word : words) {
                if (!Listing.containsWord(text, word)) {
                    return false;
                }
            }
            return true;
        });
    }

    /** The term with each unknown word replaced by the nearest known word (at most two edits), or null. */
    static String correct(Listing listing, String term) {
        List<String> vocabulary = listing.vocabulary();
        StringBuilder corrected = new StringBuilder();
        boolean changed = false;
        for (String word : term.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            String best = word;
            if (!vocabulary.contains(word)) {
                int bestDistance = 3;
                for (String known : vocabulary) {
                    int d = distance(word, known);
                    if (d < bestDistance) {
                        bestDistance = d;
                        best = known;
                    }
                }
                if (best.equals(word)) {
                    return null;
                }
                changed = true;
            }
            corrected.append(corrected.length() == 0 ? "" : " ").append(best);
        }
        return changed ? corrected.toString() : null;
    }

    static int distance(String a, String b) {
        int[] previous = new int[b.length() + 1];
        int[] current = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            previous[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            current[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                current[j] = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1), previous[j - 1] + cost);
            }
            int[] t = previous;
            previous = current;
            current = t;
        }
        return previous[b.length()];
    }

    static void sort(List<Article> articles, String sort) {
        if ("PRICE".equals(sort)) {
            articles.sort(Comparator.comparingDouble((Article a) -> a.price).thenComparingInt(a -> a.order));
        } else if ("PRICE_DESC".equals(sort)) {
            articles.sort(Comparator.comparingDouble((Article a) -> -a.price).thenComparingInt(a -> a.order));
        } else if ("NEWFROM_DESC".equals(sort)) {
            articles.sort(Comparator.comparingInt((Article a) -> -a.order));
        }
    }

    private JsonArray sizeFilters(Listing listing, List<Article> articles, Set<String> selected) {
        JsonArray groups = new JsonArray();
        Set<String> grouped = new HashSet<>();
        List<String> allSizes = new ArrayList<>();
        for (Article a : listing.articles) {
            for (String[] s : a.sizes) {
                if (!allSizes.contains(s[1])) {
                    allSizes.add(s[1]);
                }
            }
        }
        for (var g : listing.data.getAsJsonArray("sizeCategories")) {
            JsonObject group = g.getAsJsonObject();
            List<String> names = new ArrayList<>();
            if (group.has("sizes")) {
                for (var s : group.getAsJsonArray("sizes")) {
                    if (allSizes.contains(s.getAsString())) {
                        names.add(s.getAsString());
                    }
                }
            } else {
                // the group without a list takes the sizes no other group lists
                for (String s : allSizes) {
                    if (!grouped.contains(s)) {
                        names.add(s);
                    }
                }
            }
            grouped.addAll(names);
            if (names.isEmpty()) {
                continue;
            }
            JsonArray sizes = new JsonArray();
            for (String name : names) {
                long count = articles.stream().filter(a -> a.hasSizeNamed(name)).count();
                sizes.add(filterValue(name, name, count > 0, selected.contains(name)));
            }
            JsonObject json = new JsonObject();
            json.addProperty("id", Listing.str(group, "id"));
            json.addProperty("label", Listing.str(group, "label"));
            json.add("sizes", sizes);
            groups.add(json);
        }
        return groups;
    }

    private JsonArray colourFilters(List<Article> articles, Set<String> selected) {
        Map<String, Article> colours = new LinkedHashMap<>();
        for (Article a : Listing.get().articles) {
            colours.putIfAbsent(a.colourCode, a);
        }
        JsonArray json = new JsonArray();
        for (Article a : colours.values()) {
            boolean any = articles.stream().anyMatch(x -> x.colourCode.equals(a.colourCode));
            JsonObject value = filterValue(a.colourCode, a.colourName, any, selected.contains(a.colourCode));
            int rgb = Integer.parseInt(a.rgb.replace("#", ""), 16);
            JsonObject colour = new JsonObject();
            colour.addProperty("red", (rgb >> 16) & 0xff);
            colour.addProperty("green", (rgb >> 8) & 0xff);
            colour.addProperty("blue", rgb & 0xff);
            value.add("colour", colour);
            json.add(value);
        }
        return json;
    }

    private JsonArray conceptFilters(List<Article> articles, Set<String> selected) {
        Set<String> concepts = new java.util.LinkedHashSet<>();
        for (Category c : Listing.get().categories.values()) {
            if (c.concept != null) {
                concepts.add(c.concept);
            }
        }
        JsonArray json = new JsonArray();
        for (String concept : concepts) {
            boolean any = articles.stream().anyMatch(a -> a.concepts().contains(concept));
            json.add(filterValue(concept, concept, any, selected.contains(concept)));
        }
        return json;
    }

    private static JsonObject filterValue(String id, String name, boolean selectable, boolean selected) {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("name", name);
        json.addProperty("selectable", selectable);
        json.addProperty("selected", selected);
        return json;
    }

    /** Categories with their counts among the given articles; for a search, empty ones are left out. */
    static JsonArray categoryTree(Collection<Category> categories, List<Article> articles, Set<String> selected, boolean dropEmpty) {
        JsonArray json = new JsonArray();
        for (Category c : categories) {
            long count = articles.stream().filter(a -> a.inCategory(c.id)).count();
            if (dropEmpty && count == 0) {
                continue;
            }
            JsonObject node = new JsonObject();
            node.addProperty("id", c.id);
            node.addProperty("name", c.name);
            node.addProperty("path", c.id);
            node.addProperty("count", count);
            node.addProperty("selected", selected.contains(c.id));
            node.addProperty("groupKey", c.group);
            node.add("groupInfo", c.groups);
            JsonObject tracking = new JsonObject();
            tracking.addProperty("metricPageID", c.id);
            tracking.addProperty("metricCategoryID", c.id);
            node.add("trackingInfo", tracking);
            node.add("children", categoryTree(c.children, articles, selected, dropEmpty));
            json.add(node);
        }
        return json;
    }

    // ---- a department's categories

    Response categories(Request request) {
        Listing listing = Listing.get();
        String department = trim(request.param("department"));
        Category top = department == null ? null : listing.categories.get(department.toLowerCase(Locale.ROOT));
        if (department != null && top == null) {
            return Response.status(404, "{\"errorCode\":\"NOT_FOUND\",\"message\":\"no department " + department + "\"}");
        }
        List<Category> tree = top == null ? listing.departments : Arrays.asList(top);
        JsonObject json = new JsonObject();
        json.add("categories", categoryTree(tree, listing.articles, new HashSet<>(), false));
        return Response.json(json);
    }

    // ---- search guide and preview

    Response guide(Request request) {
        Listing listing = Listing.get();
        JsonObject texts = listing.data.getAsJsonObject("texts");
        JsonObject json = new JsonObject();

        List<String> trending = trending(listing);
        JsonObject recommended = new JsonObject();
        recommended.addProperty("type", "PRA14");
        recommended.addProperty("id", "topsearch");
        recommended.addProperty("title", Listing.str(texts, "topProductsTitle"));
        JsonArray top = new JsonArray();
        if (!trending.isEmpty()) {
            List<Article> found = search(listing, trending.get(0));
            for (int i = 0; i < Math.min(PREVIEW_PRODUCTS, found.size()); i++) {
                top.add(listing.displayArticle(found.get(i), request.host()));
            }
        }
        recommended.add("displayArticles", top);
        JsonObject tracking = new JsonObject();
        tracking.addProperty("crossSale", "search");
        tracking.addProperty("panelPath", "topsearch");
        recommended.add("trackingInfo", tracking);
        json.add("recommendedProducts", recommended);

        JsonObject helpIcons = new JsonObject();
        helpIcons.add("helpIcons", listing.data.getAsJsonArray("helpIcons"));
        json.add("helpIcons", helpIcons);

        JsonObject trendingSearches = new JsonObject();
        trendingSearches.addProperty("title", Listing.str(texts, "trendingTitle"));
        JsonArray terms = new JsonArray();
        for (String term : trending) {
            JsonObject t = new JsonObject();
            t.addProperty("text", term);
            terms.add(t);
        }
        trendingSearches.add("trendingSearches", terms);
        json.add("trendingSearches", trendingSearches);

        JsonObject history = new JsonObject();
        history.addProperty("title", Listing.str(texts, "historyTitle"));
        history.addProperty("clearLabel", Listing.str(texts, "clearLabel"));
        json.add("searchHistory", history);
        return Response.json(json);
    }

    /** Terms searched here most (with hits) first, then the data's trending terms; five at most. */
    static List<String> trending(Listing listing) {
        List<String> terms = new ArrayList<>(SEARCHED.keySet());
        terms.sort(Comparator.comparingInt((String t) -> -SEARCHED.get(t)).thenComparing(t -> t));
        for (var t : listing.data.getAsJsonArray("trending")) {
            if (!terms.contains(t.getAsString())) {
                terms.add(t.getAsString());
            }
        }
        return terms.subList(0, Math.min(MAX_SUGGESTIONS, terms.size()));
    }

    Response preview(Request request) {
        Listing listing = Listing.get();
        String term = trim(request.param("q"));
        if (term == null) {
            return Response.status(400, "{\"errorCode\":\"MISSING_TERM\",\"message\":\"q is required\"}");
        }
        String lower = term.toLowerCase(Locale.ROOT);
        JsonObject json = new JsonObject();
        JsonObject searchInfo = new JsonObject();
        searchInfo.addProperty("term", term);

        List<Article> found = search(listing, term);
        String corrected = null;
        if (found.isEmpty()) {
            corrected = correct(listing, term);
            if (corrected != null) {
                found = search(listing, corrected);
                searchInfo.addProperty("correctedTerm", corrected);
            }
        }
        json.add("searchInfo", searchInfo);

        // words that start with the term's last word, most products first
        String[] words = lower.trim().split("\\s+");
        String prefix = words[words.length - 1];
        String head = lower.trim().substring(0, lower.trim().length() - prefix.length());
        List<JsonObject> terms = new ArrayList<>();
        for (String word : listing.vocabulary()) {
            if (word.startsWith(prefix)) {
                String suggestion = head + word;
                int hits = search(listing, suggestion).size();
                if (hits > 0) {
                    JsonObject s = suggestionJson(suggestion, null, suggestion, hits + " products");
                    s.addProperty("hits", hits);
                    terms.add(s);
                }
            }
        }
        terms.sort(Comparator.comparingInt((JsonObject s) -> -s.get("hits").getAsInt()));
        JsonArray termArray = new JsonArray();
        for (int i = 0; i < Math.min(MAX_SUGGESTIONS, terms.size()); i++) {
            terms.get(i).remove("hits");
            termArray.add(terms.get(i));
        }
        JsonObject suggestedTerms = new JsonObject();
        suggestedTerms.add("suggestions", termArray);
        json.add("suggestedTerms", suggestedTerms);

        // categories holding the matching products
        String searched = corrected != null ? corrected : term;
        JsonArray categoryArray = new JsonArray();
        for (Category c : listing.categories.values()) {
            if (!c.children.isEmpty()) {
                continue;
            }
            final List<Article> hits = found;
            long count = hits.stream().filter(a -> a.inCategory(c.id)).count();
            if (count > 0 && categoryArray.size() < MAX_SUGGESTIONS) {
                categoryArray.add(suggestionJson(searched, c.id, searched + " in " + c.name, c.parent != null ? c.parent.name : null));
            }
        }
        JsonObject suggestedCategories = new JsonObject();
        suggestedCategories.add("suggestions", categoryArray);
        json.add("suggestedCategories", suggestedCategories);

        if (corrected != null) {
            JsonArray didYouMean = new JsonArray();
            didYouMean.add(suggestionJson(corrected, null, corrected, null));
            JsonObject block = new JsonObject();
            block.add("suggestions", didYouMean);
            json.add("didYouMeanTerms", block);
        } else if (found.isEmpty()) {
            JsonArray noHits = new JsonArray();
            for (String trending : trending(listing)) {
                noHits.add(suggestionJson(trending, null, trending, null));
            }
            JsonObject block = new JsonObject();
            block.add("suggestions", noHits);
            json.add("noHitsSuggestions", block);
        }

        JsonObject matching = new JsonObject();
        JsonArray products = new JsonArray();
        for (int i = 0; i < Math.min(PREVIEW_PRODUCTS, found.size()); i++) {
            products.add(listing.displayArticle(found.get(i), request.host()));
        }
        matching.addProperty("title", found.isEmpty() ? null
                : Listing.str(listing.data.getAsJsonObject("texts"), "matchingProductsTitle"));
        matching.add("displayArticles", products);
        json.add("matchingProducts", matching);
        return Response.json(json);
    }

    private static JsonObject suggestionJson(String term, String category, String displayText, String detailText) {
        JsonObject json = new JsonObject();
        json.addProperty("term", term);
        if (category != null) {
            json.addProperty("category", category);
        }
        json.addProperty("displayText", displayText);
        if (detailText != null) {
            json.addProperty("detailText", detailText);
        }
        return json;
    }

    // ---- helpers

    static List<Article> filter(List<Article> articles, Predicate<Article> predicate) {
        List<Article> result = new ArrayList<>();
        for (Article a : articles) {
            if (predicate.test(a)) {
                result.add(a);
            }
        }
        return result;
    }

    private static Set<String> set(String commaList) {
        Set<String> set = new java.util.LinkedHashSet<>();
        if (commaList != null) {
            for (String s : commaList.split(",")) {
                if (!s.trim().isEmpty()) {
                    set.add(s.trim());
                }
            }
        }
        return set;
    }

    private static String trim(String s) {
        return s == null || s.trim().isEmpty() ? null : s.trim();
    }

    private static int intParam(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
