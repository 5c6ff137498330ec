// Stand-in for the shop's server (not part of the app): the directory (where a market's start page
// and the department page templates are), the CMS start page, the product carousel's articles and
// the feature promotions. The start page is built for each request from the product part's data
// file (product/products.json): a sale banner counting the reduced articles, a teaser per product
// (one CTA per colour), a carousel and a campaign list of article codes, a scope bar with one tab
// per product category, plain slides of the reduced articles and a campaign image with a text
// overlay (the best reduction) and those articles. A locale that is no market of
// core/markets.json gets 404.
// Feature promotions come from featurepromotions.json beside this class, those of the locale's
// country.
package shopserver.cms;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shopserver.Part;
import shopserver.Request;
import shopserver.Response;
import shopserver.ShopServer;
import shopserver.product.Catalogue;

public class CmsEndpoints implements Part {

    static final String PRODUCTS = "/shopserver/product/products.json";
    static final String PROMOTIONS = "/shopserver/cms/featurepromotions.json";
    static final String MARKETS = "/shopserver/core/markets.json";
    /** language_country, as the app's url_market_part writes it */
    private static final Pattern LOCALE = Pattern.compile("([a-z]{2})_([a-z]{2})");

    @Override
    public void register(ShopServer server) {
        server.route("GET", "/content/directory/{locale}", this::directory);
        server.route("GET", "/content/startpage/{locale}", this::startPage);
        server.route("GET", "/v2/{locale}/featurepromotions", this::featurePromotions);
        server.route("GET", "/v2/{locale}/recommendations/carousel", this::carousel);
    }

    /** Whether language_country is one of the markets of core/markets.json, in one of its languages. */
    static boolean isMarket(Matcher locale) {
        if (!locale.matches()) {
            return false;
        }
        for (JsonElement region : ShopServer.readJson(MARKETS).getAsJsonObject().getAsJsonArray("regions")) {
            for (JsonElement c : region.getAsJsonObject().getAsJsonArray("countries")) {
                JsonObject country = c.getAsJsonObject();
                if (country.get("code").getAsString().equals(locale.group(2))) {
                    for (JsonElement language : country.getAsJsonArray("languages")) {
                        if (language.getAsJsonObject().get("code").getAsString().equals(locale.group(1))) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    // ---- directory: where the start page of a market is

    private Response directory(Request request) {
        String locale = request.pathParam("locale");
        if (!isMarket(LOCALE.matcher(locale))) {
            return Response.status(404, "unknown market " + locale);
        }
        JsonObject json = new JsonObject();
        // without a scheme: the app puts its own in front
        json.addProperty("startUrl", request.header("Host") + "/content/startpage/" + locale);
        // the listing part's department and product pages
        json.addProperty("departmentTemplateUrl", request.header("Host") + "/content/department/" + locale + "/{department}");
        json.addProperty("subdepartmentTemplateUrl", request.header("Host") + "/content/products/" + locale + "/{category}");
        return Response.json(json);
    }

    // ---- the start page

    private Response startPage(Request request) {
        Matcher locale = LOCALE.matcher(request.pathParam("locale"));
        if (!isMarket(locale)) {
            return Response.status(404, "unknown market " + request.pathParam("locale"));
        }
        return Response.json(startPage(locale.group(2), request.header("Host")));
    }

    public static JsonObject startPage(String country, String host) {
        List<JsonObject> products = new ArrayList<>();
        for (JsonElement p : ShopServer.readJson(PRODUCTS).getAsJsonObject().getAsJsonArray("products")) {
            products.add(p.getAsJsonObject());
        }
        JsonArray components = new JsonArray();

        // sale banner: how many articles are reduced and by how much at most
        List<JsonObject[]> reduced = new ArrayList<>();
        int bestPercent = 0;
        for (JsonObject p : products) {
            for (JsonElement a : p.getAsJsonArray("articles")) {
                JsonObject article = a.getAsJsonObject();
                if (article.has("oldPrice")) {
                    reduced.add(new JsonObject[] {p, article});
                    double old = article.get("oldPrice").getAsDouble();
                    bestPercent = Math.max(bestPercent, (int) Math.round(100 * (old - article.get("price").getAsDouble()) / old));
                }
            }
        }
        if (!reduced.isEmpty()) {
            JsonObject banner = component("banner");
            banner.addProperty("bannerType", "directLinkBanner");
            banner.addProperty("headline", "Sale");
            banner.addProperty("textColor", "#FFFFFF");
            banner.addProperty("countdownTime", "");
            banner.addProperty("useBackgroundColor", true);
            banner.addProperty("backgroundColor", "#CC071E");
            banner.addProperty("preamble", reduced.size() + " items reduced, up to " + bestPercent + "% off");
            banner.addProperty("promotionId", "sale");
            banner.addProperty("promotionName", "Sale banner");
            banner.add("ctas", ctas(cta("Shop sale", "hmbridge://products/sale/men")));
            components.add(banner);
        }

        // teasers: one per product, linking to its first article; several colours: one CTA each
        JsonObject teasers = component("teaserContainer");
        teasers.addProperty("headline", "New arrivals");
        JsonArray teaserList = new JsonArray();
        for (JsonObject p : products) {
            teaserList.add(teaser(p, host));
        }
        teasers.add("teasers", teaserList);
        components.add(teasers);

        // carousel of every product's first article
        JsonObject carousel = component("productCarousel");
        carousel.addProperty("headline", "Recommended for you");
        carousel.addProperty("promotionId", "carousel");
        JsonArray codes = new JsonArray();
        for (JsonObject p : products) {
            codes.add(firstArticle(p).get("code").getAsString());
        }
        carousel.add("articleCodes", codes);
        components.add(carousel);

        // scope bar: one tab per category, its products as teasers
        Map<String, JsonArray> byCategory = new LinkedHashMap<>();
        for (JsonObject p : products) {
            String category = p.getAsJsonObject("category").get("name").getAsString();
            byCategory.computeIfAbsent(category, k -> new JsonArray()).add(teaser(p, host));
        }
        JsonObject scopeBar = component("scopeBar");
        scopeBar.addProperty("headline", "Shop by category");
        JsonArray categories = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byCategory.entrySet()) {
            JsonObject category = new JsonObject();
            category.addProperty("categoryName", e.getKey());
            category.add("teasers", e.getValue());
            categories.add(category);
        }
        scopeBar.add("categories", categories);
        components.add(scopeBar);

        if (!reduced.isEmpty()) {
            // plain slides of the reduced articles, and the same articles as a campaign list
            JsonObject slides = component("plainSlideContainer");
            slides.addProperty("autoPlayDelay", 4000);
            JsonArray slideList = new JsonArray();
            JsonArray reducedCodes = new JsonArray();
            for (JsonObject[] r : reduced) {
                JsonObject slide = teaser(r[0], r[1], host);
                slide.addProperty("preamble", Catalogue.format(r[1].get("price").getAsDouble()) + " (was "
                        + Catalogue.format(r[1].get("oldPrice").getAsDouble()) + ")");
                slideList.add(slide);
                reducedCodes.add(r[1].get("code").getAsString());
            }
            slides.add("slides", slideList);
            components.add(slides);

            // a campaign image of the first reduced article, its text overlay on top
            JsonObject image = component("campaignImage");
            image.addProperty("mobileImagePath", "http://" + host + "/img/product/" + reduced.get(0)[1].get("code").getAsString() + "-1.png");
            image.addProperty("imageAspectRatio", 1.5f);
            image.addProperty("gradient", true);
            image.addProperty("textColor", "#FFFFFF");
            image.addProperty("viewProductsText", "View products");
            image.add("articleCodes", reducedCodes);
            JsonObject text = new JsonObject();
            text.addProperty("type", "campaignImageText");
            text.addProperty("vignette", "Sale");
            text.addProperty("headline", "Up to " + bestPercent + "% off");
            text.addProperty("preamble", reduced.size() + " items reduced");
            text.addProperty("textColor", "#FFFFFF");
            text.addProperty("textSize", "large");
            text.addProperty("textPosition", "centerCenter");
            text.addProperty("textAlignment", "center");
            text.add("ctas", ctas(cta("Shop sale", "hmbridge://products/sale/men")));
            JsonArray widgets = new JsonArray();
            widgets.add(text);
            image.add("widgets", widgets);
            components.add(image);

            JsonObject headline = component("headline");
            headline.addProperty("text", "Last chance");
            components.add(headline);
            JsonObject campaign = component("campaignProductList");
            campaign.addProperty("campaignId", "sale");
            campaign.add("articleCodes", reducedCodes);
            components.add(campaign);
        }

        JsonObject page = new JsonObject();
        page.add("components", components);
        JsonObject metrics = new JsonObject();
        metrics.addProperty("pageId", "startpage_" + country);
        metrics.addProperty("categoryId", "START");
        page.add("metrics", metrics);
        return page;
    }

    private static JsonObject teaser(JsonObject product, String host) {
        return teaser(product, firstArticle(product), host);
    }

    private static JsonObject teaser(JsonObject product, JsonObject article, String host) {
        JsonObject teaser = new JsonObject();
        teaser.addProperty("promotionId", article.get("code").getAsString());
        teaser.addProperty("promotionName", product.get("name").getAsString());
        teaser.addProperty("promotionCreative", article.get("image").getAsString());
        teaser.addProperty("headline", product.get("name").getAsString());
        teaser.addProperty("preamble", Catalogue.format(article.get("price").getAsDouble()));
        teaser.addProperty("vignette", product.getAsJsonObject("category").get("name").getAsString());
        teaser.addProperty("smallImagePath", "http://" + host + "/img/product/" + article.get("code").getAsString() + "-1.png");
        teaser.addProperty("mediumImagePath", "http://" + host + "/img/product/" + article.get("code").getAsString() + "-1.png");
        teaser.addProperty("largeImagePath", "http://" + host + "/img/product/" + article.get("code").getAsString() + "-1.png");
        teaser.addProperty("aspectRatio", 1.5f);
        teaser.addProperty("textPosition", "bottomLeft");
        teaser.addProperty("textAlignment", "left");
        teaser.addProperty("textSize", "medium");
        teaser.addProperty("textStyle", "regular");
        teaser.addProperty("textColor", "#000000");
        JsonArray ctas = new JsonArray();
        JsonArray articles = product.getAsJsonArray("articles");
        if (article != firstArticle(product) || articles.size() == 1) {
            ctas.add(cta("Shop now", pdpLink(product, article)));
        } else {
            for (JsonElement a : articles) {
                JsonObject colour = a.getAsJsonObject();
                ctas.add(cta(colour.get("colourName").getAsString(), pdpLink(product, colour)));
            }
        }
        teaser.add("ctas", ctas);
        return teaser;
    }

    /** The product page's app link, as the app's PDPRouteHandler reads it. */
    private static String pdpLink(JsonObject product, JsonObject article) {
        return "hmbridge://pdp/" + product.get("code").getAsString() + "?article=" + article.get("code").getAsString();
    }

    private static JsonObject firstArticle(JsonObject product) {
        return product.getAsJsonArray("articles").get(0).getAsJsonObject();
    }

    private static JsonObject component(String type) {
        JsonObject json = new JsonObject();
        json.addProperty("type", type);
        return json;
    }

    private static JsonObject cta(String text, String appLink) {
        JsonObject json = new JsonObject();
        json.addProperty("text", text);
        json.addProperty("appLink", appLink);
        return json;
    }

    private static JsonArray ctas(JsonObject... ctas) {
        JsonArray array = new JsonArray();
        for (JsonObject cta : ctas) {
            array.add(cta);
        }
        return array;
    }

    // ---- the product carousel's products: the articles named first in "pinned" (codes joined
    // with ",", then "|" and the pinned product's other fields), those in stock

    private Response carousel(Request request) {
        String pinned = request.param("pinned");
        JsonArray articles = new JsonArray();
        if (pinned != null) {
            String host = request.header("Host");
            for (String code : pinned.split("\\|")[0].split(",")) {
                Catalogue.Article article = Catalogue.article(code.trim());
                if (article != null && article.inStock()) {
                    articles.add(Catalogue.displayArticle(article, host));
                }
            }
        }
        JsonObject area = new JsonObject();
        area.addProperty("type", "PRA1");
        area.addProperty("title", "Recommended for you");
        area.add("displayArticles", articles);
        JsonArray areas = new JsonArray();
        areas.add(area);
        JsonObject json = new JsonObject();
        json.add("areas", areas);
        return Response.json(json);
    }

    // ---- feature promotions

    private Response featurePromotions(Request request) {
        Matcher locale = LOCALE.matcher(request.pathParam("locale"));
        if (!isMarket(locale)) {
            return Response.status(404, "unknown market " + request.pathParam("locale"));
        }
        String country = locale.group(2);
        JsonArray features = new JsonArray();
        for (JsonElement f : ShopServer.readJson(PROMOTIONS).getAsJsonObject().getAsJsonArray("features")) {
            JsonObject feature = f.getAsJsonObject();
            JsonArray countries = feature.getAsJsonArray("countries");
            if (!countries.contains(new JsonPrimitive("*")) && !countries.contains(new JsonPrimitive(country))) {
                continue;
            }
            JsonObject out = new JsonObject();
            out.addProperty("code", feature.get("code").getAsString());
            out.addProperty("title", feature.get("title").getAsString());
            out.addProperty("desc", feature.get("desc").getAsString());
            JsonObject presentation = new JsonObject();
            String image = feature.get("image").getAsString();
            presentation.addProperty("url", image.isEmpty() ? "" : "http://" + request.header("Host") + "/img/promotion/" + image);
            out.add("presentation", presentation);
            features.add(out);
        }
        JsonObject json = new JsonObject();
        json.add("features", features);
        return Response.json(json);
    }
}
