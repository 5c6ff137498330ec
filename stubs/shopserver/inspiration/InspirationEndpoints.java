// Stand-in for the shop's server (not part of the app): the inspiration part's endpoints. The
// inspiration menu (XML), the campaign headers and each campaign (campaigns.json beside this file) in
// the format of its viewer: a slideshow with slides, free and story texts, calls to action and price
// bubbles; a scroll campaign with image, text and video slides; a new scroll campaign as a CMS page
// (headlines, and campaign images with price widgets). Slides and bubbles name articles of the
// product part's catalogue (Catalogue), whose prices and pictures the app fetches from the product
// part. The life magazine (life.json): navigation, category pages (newest article first, a
// subcategory filters), teaser batches, single articles, the tag search, and each article's page
// (its video and tag links). The external video service (videos.json): playlists, playlist items
// (paged, the uploads playlist newest first) and videos; a wrong API key is refused. Answers depend
// on the market in the request's path: a campaign or menu entry limited to some markets is left out
// elsewhere.
package shopserver.inspiration;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import shopserver.Part;
import shopserver.Request;
import shopserver.Response;
import shopserver.ShopServer;
import shopserver.product.Catalogue;

/**
 * Loads the campaign, life and video data once in register, before the routes are added; every
 * handler then only reads those three objects. Market filtering takes the part of the locale after
 * the underscore. Menu entries list the markets they are hidden in (notIn), campaigns the markets
 * they are shown in (markets), and an entry without that list is everywhere. A campaign's type
 * chooses the slideshow, scroll or CMS builder, and all three take article codes and price bubbles
 * only from slide articles the catalogue knows. Magazine lists are sorted newest first by
 * comparing date strings, then cut into teaser-batch urls of BATCH ids each, which lifeTeasers
 * resolves.
 */
public class InspirationEndpoints implements Part {

    /** Teasers per batch of a category page or a tag search. */
    static final int BATCH = 2;

    private JsonObject campaigns;
    private JsonObject life;
    private JsonObject videos;

    @Override
    public void register(ShopServer server) {
        campaigns = ShopServer.readJson("/shopserver/inspiration/campaigns.json").getAsJsonObject();
        life = ShopServer.readJson("/shopserver/inspiration/life.json").getAsJsonObject();
        videos = ShopServer.readJson("/shopserver/inspiration/videos.json").getAsJsonObject();
        server.route("GET", "/{locale}/inspiration/menu", this::menu);
        server.route("GET", "/campaigns/headers/{locale}", this::headers);
        server.route("GET", "/campaigns/{locale}/{id}", this::campaign);
        server.route("GET", "/life/{locale}/life/navigation", this::lifeNavigation);
        server.route("GET", "/life/{locale}/category/{category}", this::lifeCategory);
        server.route("GET", "/life/{locale}/category/{category}/{sub}", this::lifeCategory);
        server.route("GET", "/life/{locale}/teasers", this::lifeTeasers);
        server.route("GET", "/life/{locale}/article/{id}", this::lifeArticle);
        server.route("GET", "/life/{locale}/tag/search", this::tagSearch);
        server.route("GET", "/web/magazine/{locale}/{category}/{id}", this::articlePage);
        server.route("GET", "/external/youtube/playlists", this::playlists);
        server.route("GET", "/external/youtube/playlistitems", this::playlistItems);
        server.route("GET", "/external/youtube/videos", this::videos);
        server.route("GET", "/external/youtube/watch", request ->
                video(request.param("v")) == null ? Response.status(404, "no video " + request.param("v"))
                        : Response.html("<html><body><h1>" + str(video(request.param("v")), "title") + "</h1></body></html>"));
    }

    /** The country of a "language_country" path segment. */
    private static String country(String locale) {
        int underscore = locale.indexOf('_');
        return underscore < 0 ? locale : locale.substring(underscore + 1);
    }

    private static boolean availableIn(JsonObject item, String key, String country, boolean listed) {
        if (!item.has(key)) {
            return true;
        }
        for (JsonElement c : item.getAsJsonArray(key)) {
            if (c.getAsString().equals(country)) {
                return listed;
            }
        }
        return !listed;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : null;
    }

    // ---- inspiration menu and campaign headers

    private Response menu(Request request) {
        String country = country(request.pathParam("locale"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><inspiration>");
        for (JsonElement e : campaigns.getAsJsonArray("menu")) {
            JsonObject item = e.getAsJsonObject();
            if (!availableIn(item, "notIn", country, false)) {
                continue;
            }
            xml.append("<menuItem><name>").append(str(item, "name")).append("</name>")
                    .append("<labelText>").append(str(item, "label")).append("</labelText>")
                    .append("<labelTextColor>").append(str(item, "textColor")).append("</labelTextColor>")
                    .append("<labelBackgroundColor>").append(str(item, "backgroundColor")).append("</labelBackgroundColor>")
                    // without a scheme: the app puts its own and the size in front and behind
                    .append("<url>").append(request.host()).append("/img/inspiration/").append(str(item, "name")).append("</url>")
                    .append("<link>").append(str(item, "link")).append("</link></menuItem>");
        }
        return Response.text(xml.append("</inspiration>").toString()).withHeader("Content-Type", "text/xml; charset=utf-8");
    }

    private List<JsonObject> campaignsOf(String locale) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : campaigns.getAsJsonArray("campaigns")) {
            if (availableIn(e.getAsJsonObject(), "markets", country(locale), true)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private Response headers(Request request) {
        String locale = request.pathParam("locale");
        String host = request.host();
        JsonArray list = new JsonArray();
        for (JsonObject c : campaignsOf(locale)) {
            JsonObject header = new JsonObject();
            header.addProperty("id", str(c, "id"));
            header.addProperty("alternativeId", str(c, "alternativeId"));
            header.addProperty("title", str(c, "title"));
            header.addProperty("image", host + "/img/campaign/" + str(c, "id") + "?w=720&h=1080");
            header.addProperty("smallImage", host + "/img/campaign/" + str(c, "id") + "?w=360&h=540");
            header.addProperty("categoryId", "CAMPAIGN");
            if (c.has("external")) {
                // no campaign of the app's own: the listing opens its page in the web view
                header.addProperty("pageUrl", "http://" + host + str(c, "external"));
            } else {
                header.addProperty("campaignApiUrl", host + "/campaigns/" + locale + "/" + str(c, "id"));
                header.addProperty("campaignType", str(c, "type"));
            }
            list.add(header);
        }
        JsonObject json = new JsonObject();
        json.add("metrics", metrics("All Campaigns", "INSPIRATION"));
        json.add("campaigns", list);
        return Response.json(json);
    }

    private static JsonObject metrics(String pageId, String categoryId) {
        JsonObject metrics = new JsonObject();
        metrics.addProperty("pageId", pageId);
        metrics.addProperty("categoryId", categoryId);
        return metrics;
    }

    // ---- one campaign, in the format of the viewer its type opens

    private Response campaign(Request request) {
        String locale = request.pathParam("locale");
        for (JsonObject c : campaignsOf(locale)) {
            if (str(c, "id").equals(request.pathParam("id")) && c.has("slides")) {
                String host = request.host();
                switch (str(c, "type")) {
                    case "scroll":
                        return Response.json(scrollCampaign(c, host));
                    case "new_scroll":
                        return Response.json(newScrollCampaign(c, host));
                    default:
                        return Response.json(slideshow(c, host));
                }
            }
        }
        return Response.status(404, "no campaign " + request.pathParam("id") + " in " + locale);
    }

    /** The campaign's articles that the catalogue knows, in slide order, each once. */
    private static JsonObject productList(JsonObject campaign) {
        JsonArray products = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (JsonElement s : campaign.getAsJsonArray("slides")) {
            for (String code : articles(s.getAsJsonObject())) {
                Catalogue.Article a = Catalogue.article(code);
                if (a != null && !seen.contains(code)) {
                    seen.add(code);
                    JsonObject product = new JsonObject();
                    product.addProperty("articleCode", code);
                    product.addProperty("productCode", a.product.code);
                    products.add(product);
                }
            }
        }
        JsonObject list = new JsonObject();
        list.add("products", products);
        return list;
    }

    private static List<String> articles(JsonObject slide) {
        List<String> codes = new ArrayList<>();
        if (slide.has("articles")) {
            for (JsonElement a : slide.getAsJsonArray("articles")) {
                codes.add(a.getAsString());
            }
        }
        return codes;
    }

    private static JsonObject codes(JsonObject slide) {
        JsonArray codes = new JsonArray();
        for (String code : articles(slide)) {
            if (Catalogue.article(code) != null) {
                codes.add(code);
            }
        }
        JsonObject products = new JsonObject();
        products.add("articleCodes", codes);
        return products;
    }

    private static JsonArray bubbles(JsonObject slide) {
        JsonArray bubbles = new JsonArray();
        if (slide.has("bubbles")) {
            for (JsonElement b : slide.getAsJsonArray("bubbles")) {
                JsonObject bubble = b.getAsJsonObject();
                Catalogue.Article a = Catalogue.article(str(bubble, "article"));
                if (a == null) {
                    continue;
                }
                JsonObject module = new JsonObject();
                module.addProperty("left", str(bubble, "left"));
                module.addProperty("top", str(bubble, "top"));
                module.addProperty("anchor", str(bubble, "anchor"));
                module.addProperty("width", "120px");
                module.addProperty("articleCode", a.code);
                module.addProperty("productCode", a.product.code);
                bubbles.add(module);
            }
        }
        return bubbles;
    }

    private static JsonObject texts(String... keysAndValues) {
        JsonObject texts = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            texts.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return texts;
    }

    private static JsonObject slideshow(JsonObject c, String host) {
        boolean perSlide = !"allProducts".equals(str(c, "productsPerSlide"));
        JsonObject json = new JsonObject();
        json.addProperty("id", str(c, "id"));
        json.addProperty("title", str(c, "title"));
        json.addProperty("productsPerSlide", perSlide ? "perSlide" : "allProducts");
        json.add("productList", productList(c));
        json.add("texts", texts("hm.campaign.no.items.in.image", "No products in this picture",
                "hm.campaign.products.in.image", "Products in this picture",
                "hm.campaign.products", "Products in this campaign"));
        JsonArray slides = new JsonArray();
        int n = 0;
        for (JsonElement e : c.getAsJsonArray("slides")) {
            JsonObject slide = e.getAsJsonObject();
            n++;
            JsonObject page = new JsonObject();
            page.addProperty("image", host + "/img/campaign/" + str(c, "id") + "-" + n + "?w=720&h=1080");
            page.addProperty("smallImage", host + "/img/campaign/" + str(c, "id") + "-" + n + "?w=360&h=540");
            page.add("products", codes(slide));
            page.add("priceModules", bubbles(slide));
            JsonArray storyTexts = new JsonArray();
            JsonObject story = new JsonObject();
            story.addProperty("left", "8%");
            story.addProperty("top", "10%");
            story.addProperty("width", "60%");
            story.addProperty("headline", str(slide, "headline"));
            story.addProperty("preamble", str(slide, "preamble"));
            story.addProperty("vignette", str(slide, "vignette"));
            story.addProperty("fontFace", "serif");
            story.addProperty("fontColor", "white");
            storyTexts.add(story);
            page.add("storyTexts", storyTexts);
            JsonArray freeTexts = new JsonArray();
            JsonObject free = new JsonObject();
            free.addProperty("left", "8%");
            free.addProperty("top", "85%");
            free.addProperty("width", "30%");
            free.addProperty("padding", "small");
            free.addProperty("horizontalAnchor", "left");
            free.addProperty("verticalAnchor", "bottom");
            free.addProperty("backgroundColor", "black");
            free.addProperty("fontColor", "white");
            JsonArray boxes = new JsonArray();
            JsonObject box = new JsonObject();
            box.addProperty("text", n + " / " + c.getAsJsonArray("slides").size());
            box.addProperty("fontFace", "sansSerif");
            box.addProperty("fontSize", 14);
            box.addProperty("textAlignment", "left");
            box.addProperty("allCaps", true);
            boxes.add(box);
            free.add("textboxes", boxes);
            freeTexts.add(free);
            page.add("freeTexts", freeTexts);
            JsonArray ctas = new JsonArray();
            if (slide.has("cta")) {
                JsonObject cta = slide.getAsJsonObject("cta").deepCopy();
                cta.addProperty("background", "white");
                cta.addProperty("textColor", "black");
                cta.addProperty("anchor", "left");
                cta.addProperty("left", "8%");
                // above the free text, which ends at 85%
                cta.addProperty("top", "62%");
                ctas.add(cta);
            }
            page.add("callToActions", ctas);
            slides.add(page);
        }
        return withSection(json, slides, c);
    }

    /** The campaign's slides as the page's one section, with the campaign's metrics. */
    private static JsonObject withSection(JsonObject json, JsonArray slides, JsonObject c) {
        JsonObject section = new JsonObject();
        section.add("slides", slides);
        JsonArray sections = new JsonArray();
        sections.add(section);
        json.add("sections", sections);
        json.add("metrics", metrics(str(c, "id"), "CAMPAIGN"));
        return json;
    }

    private static JsonObject scrollCampaign(JsonObject c, String host) {
        JsonObject json = new JsonObject();
        json.addProperty("id", str(c, "id"));
        json.addProperty("title", str(c, "title"));
        json.add("productList", productList(c));
        json.add("texts", texts("hm.campaign.view.products", "View products", "hm.campaign.back.to.top", "Back to top"));
        JsonArray slides = new JsonArray();
        int n = 0;
        for (JsonElement e : c.getAsJsonArray("slides")) {
            JsonObject slide = e.getAsJsonObject();
            n++;
            JsonObject page = new JsonObject();
            page.addProperty("type", str(slide, "type"));
            page.addProperty("image", host + "/img/campaign/" + str(c, "id") + "-" + n + "?w=720&h=960");
            page.addProperty("smallImage", host + "/img/campaign/" + str(c, "id") + "-" + n + "?w=360&h=480");
            page.addProperty("imageAspectRatio", 0.75);
            page.addProperty("showGradient", n == 1);
            page.add("products", codes(slide));
            page.add("priceModules", bubbles(slide));
            JsonObject story = new JsonObject();
            story.addProperty("backgroundColor", "white");
            story.addProperty("fontColor", "black");
            story.addProperty("hasPlate", "text".equals(str(slide, "type")));
            story.addProperty("verticalPosition", "top");
            story.addProperty("horizontalPosition", "left");
            story.add("headline", text(str(slide, "headline")));
            if (slide.has("preamble")) {
                story.add("preamble", text(str(slide, "preamble")));
            }
            page.add("storyTextWithLogo", story);
            if (slide.has("youtubeId")) {
                JsonObject video = new JsonObject();
                video.addProperty("youtubeId", str(slide, "youtubeId"));
                video.addProperty("url", "http://" + host + "/external/youtube/watch?v=" + str(slide, "youtubeId"));
                page.add("video", video);
            }
            slides.add(page);
        }
        return withSection(json, slides, c);
    }

    private static JsonObject text(String text) {
        JsonObject json = new JsonObject();
        json.addProperty("text", text);
        json.addProperty("fontSize", "medium");
        return json;
    }

    /** A CMS page: a campaign container of a headline and an image (its price bubbles as widgets) per slide, then the campaign's article list. */
    private static JsonObject newScrollCampaign(JsonObject c, String host) {
        JsonArray content = new JsonArray();
        JsonArray allCodes = new JsonArray();
        int n = 0;
        for (JsonElement e : c.getAsJsonArray("slides")) {
            JsonObject slide = e.getAsJsonObject();
            n++;
            JsonObject image = new JsonObject();
            image.addProperty("type", "campaignImage");
            image.addProperty("mobileImagePath", host + "/img/campaign/" + str(c, "id") + "-" + n + "?w=720&h=960");
            image.addProperty("imageAspectRatio", 0.75);
            image.addProperty("gradient", true);
            image.addProperty("textColor", "#FFFFFF");
            image.addProperty("textPosition", "bottomLeft");
            image.addProperty("viewProductsText", "View products");
            JsonArray codes = codes(slide).getAsJsonArray("articleCodes");
            image.add("articleCodes", codes);
            allCodes.addAll(codes);
            JsonArray widgets = new JsonArray();
            for (JsonElement b : bubbles(slide)) {
                JsonObject bubble = b.getAsJsonObject();
                JsonObject price = new JsonObject();
                price.addProperty("type", "priceModule");
                price.addProperty("left", str(bubble, "left").replace("%", ""));
                price.addProperty("top", str(bubble, "top").replace("%", ""));
                price.addProperty("campaignId", str(c, "id"));
                price.addProperty("productCampaignId", str(c, "id") + "-" + n);
                price.addProperty("articleCode", str(bubble, "articleCode"));
                widgets.add(price);
            }
            image.add("widgets", widgets);
            JsonObject headline = new JsonObject();
            headline.addProperty("type", "headline");
            headline.addProperty("text", str(slide, "headline") + ": " + str(slide, "preamble"));
            headline.addProperty("textAlignment", "left");
            content.add(headline);
            content.add(image);
        }
        JsonObject list = new JsonObject();
        list.addProperty("type", "campaignProductList");
        list.addProperty("campaignId", str(c, "id"));
        list.add("articleCodes", allCodes);
        content.add(list);
        JsonObject container = new JsonObject();
        container.addProperty("type", "campaignContainer");
        container.add("content", content);
        JsonArray components = new JsonArray();
        components.add(container);
        JsonObject page = new JsonObject();
        page.add("components", components);
        page.add("metrics", metrics(str(c, "id"), "CAMPAIGN"));
        return page;
    }

    // ---- life magazine

    private JsonObject category(String id) {
        return byId(life.getAsJsonArray("categories"), id);
    }

    /** The entry of the list with the id, or null. */
    private static JsonObject byId(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private Response lifeNavigation(Request request) {
        String locale = request.pathParam("locale");
        JsonObject json = new JsonObject();
        json.addProperty("title", str(life, "title"));
        JsonArray links = new JsonArray();
        JsonObject about = new JsonObject();
        about.addProperty("url", str(life, "about"));
        links.add(about);
        json.add("links", links);
        JsonArray categories = new JsonArray();
        for (JsonElement e : life.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject category = navigationEntry(c, "/" + locale + "/category/" + str(c, "id"));
            if (c.has("subcategories")) {
                JsonArray subs = new JsonArray();
                for (JsonElement s : c.getAsJsonArray("subcategories")) {
                    JsonObject sub = s.getAsJsonObject();
                    subs.add(navigationEntry(sub, "/" + locale + "/category/" + str(c, "id") + "/" + str(sub, "id")));
                }
                category.add("subcategory", subs);
            }
            categories.add(category);
        }
        json.add("category", categories);
        return Response.json(json);
    }

    private static JsonObject navigationEntry(JsonObject c, String pageUrl) {
        JsonObject entry = new JsonObject();
        entry.addProperty("id", str(c, "id"));
        entry.addProperty("title", str(c, "title"));
        entry.addProperty("pageurl", pageUrl);
        return entry;
    }

    /** The articles that pass the filter, newest first. */
    private List<JsonObject> articles(java.util.function.Predicate<JsonObject> filter) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : life.getAsJsonArray("articles")) {
            if (filter.test(e.getAsJsonObject())) {
                list.add(e.getAsJsonObject());
            }
        }
        list.sort(Comparator.comparing((JsonObject a) -> str(a, "date")).reversed());
        return list;
    }

    /** Batch urls (relative to the life host) of BATCH articles each. */
    private static JsonArray batches(String locale, List<JsonObject> articles) {
        JsonArray batches = new JsonArray();
        for (int i = 0; i < articles.size(); i += BATCH) {
            StringBuilder ids = new StringBuilder();
            for (int j = i; j < Math.min(i + BATCH, articles.size()); j++) {
                ids.append(ids.length() == 0 ? "" : ",").append(str(articles.get(j), "id"));
            }
            batches.add("/" + locale + "/teasers?ids=" + ids);
        }
        return batches;
    }

    private Response lifeCategory(Request request) {
        String locale = request.pathParam("locale");
        JsonObject category = category(request.pathParam("category"));
        String sub = request.pathParam("sub");
        if (category == null) {
            return Response.status(404, "no category " + request.pathParam("category"));
        }
        List<JsonObject> list = articles(a -> str(a, "category").equals(str(category, "id"))
                && (sub == null || sub.equals(str(a, "subcategory"))));
        JsonObject json = new JsonObject();
        json.add("teasers", batches(locale, list));
        json.add("smallTeaserList", new JsonArray());
        json.add("metrics", metrics("Magazine " + str(category, "title") + (sub == null ? "" : " " + sub), "LIFE"));
        return Response.json(json);
    }

    private Response lifeTeasers(Request request) {
        String locale = request.pathParam("locale");
        String ids = request.param("ids");
        JsonArray teasers = new JsonArray();
        if (ids != null) {
            for (String id : ids.split(",")) {
                for (JsonObject a : articles(x -> str(x, "id").equals(id))) {
                    teasers.add(teaser(a, locale));
                }
            }
        }
        JsonObject json = new JsonObject();
        json.add("teasers", teasers);
        return Response.json(json);
    }

    private Response lifeArticle(Request request) {
        String locale = request.pathParam("locale");
        List<JsonObject> found = articles(a -> str(a, "id").equals(request.pathParam("id")));
        if (found.isEmpty()) {
            return Response.status(404, "no article " + request.pathParam("id"));
        }
        JsonArray teasers = new JsonArray();
        teasers.add(teaser(found.get(0), locale));
        JsonObject json = new JsonObject();
        json.add("teasers", teasers);
        return Response.json(json);
    }

    private JsonObject teaser(JsonObject a, String locale) {
        JsonObject category = category(str(a, "category"));
        JsonObject teaser = new JsonObject();
        teaser.addProperty("articlePath", "/magazine/" + locale + "/" + str(a, "category") + "/" + str(a, "id"));
        teaser.addProperty("formattedArticleDate", str(a, "date"));
        teaser.add("category", navigationEntry(category, null));
        if (a.has("subcategory")) {
            for (JsonElement s : category.getAsJsonArray("subcategories")) {
                if (str(s.getAsJsonObject(), "id").equals(str(a, "subcategory"))) {
                    teaser.add("subcategory", navigationEntry(s.getAsJsonObject(), null));
                }
            }
        }
        teaser.addProperty("title", str(a, "title"));
        teaser.addProperty("preamble", str(a, "preamble"));
        teaser.addProperty("image-small", "/img/life/" + str(a, "id") + "?w=360&h=240");
        teaser.addProperty("image-large", "/img/life/" + str(a, "id") + "?w=720&h=480");
        teaser.addProperty("videoTeaser", a.has("video"));
        JsonArray tags = new JsonArray();
        for (JsonElement t : a.getAsJsonArray("tags")) {
            JsonObject tag = new JsonObject();
            String title = str(life.getAsJsonObject("tags"), t.getAsString());
            tag.addProperty("tagTitle", title);
            tag.addProperty("tagPath", tagLink(locale, t.getAsString(), title));
            tags.add(tag);
        }
        teaser.add("tags", tags);
        return teaser;
    }

    /** The article's page in the app's web view: its text, its video (the app's play link) and its tags (tag search links). */
    private Response articlePage(Request request) {
        String locale = request.pathParam("locale");
        List<JsonObject> found = articles(a -> str(a, "id").equals(request.pathParam("id"))
                && str(a, "category").equals(request.pathParam("category")));
        if (found.isEmpty()) {
            return Response.status(404, "no article " + request.pathParam("id"));
        }
        JsonObject a = found.get(0);
        StringBuilder html = new StringBuilder("<html><head><title>").append(str(a, "title")).append("</title></head><body><h1>")
                .append(str(a, "title")).append("</h1><p>").append(str(a, "preamble")).append("</p>");
        if (a.has("video")) {
            html.append("<p><a href=\"hm-app://youtube?id=").append(str(a, "video")).append("\">Play video</a></p>");
        }
        for (JsonElement t : a.getAsJsonArray("tags")) {
            String title = str(life.getAsJsonObject("tags"), t.getAsString());
            html.append("<a href=\"").append(tagLink(locale, t.getAsString(), title).replace("&", "&amp;")).append("\">")
                    .append(title).append("</a> ");
        }
        return Response.html(html.append("</body></html>").toString());
    }

    /** The app's tag search link: the search's path (base64) and the tag's name. */
    static String tagLink(String locale, String tag, String title) {
        String search = "/" + locale + "/tag/search?tag=" + tag;
        return "hmbridge://life/tag?uri=" + URLEncoder.encode(Base64.getEncoder().encodeToString(search.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8)
                + "&name=" + URLEncoder.encode(title, StandardCharsets.UTF_8);
    }

    private Response tagSearch(Request request) {
        String locale = request.pathParam("locale");
        String tag = request.param("tag");
        JsonObject titles = life.getAsJsonObject("tags");
        List<JsonObject> found = articles(a -> {
            for (JsonElement t : a.getAsJsonArray("tags")) {
                if (t.getAsString().equals(tag)) {
                    return true;
                }
            }
            return false;
        });
        JsonObject json = new JsonObject();
        json.add("teasers", batches(locale, found));
        json.addProperty("totalMatches", found.size());
        json.addProperty("tagTitle", tag != null && titles.has(tag) ? str(titles, tag) : String.valueOf(tag));
        json.addProperty("nextSet", "");
        json.add("metrics", metrics("Tag " + tag, "LIFE"));
        return Response.json(json);
    }

    // ---- the external video service

    /** A request with another API key than the app's is refused as the service does. */
    private Response refused(Request request) {
        if (str(videos, "apiKey").equals(request.param("key"))) {
            return null;
        }
        // The error body holds only code and message, unlike the YouTube Data API, whose error
        // object also carries an errors array and a status.
        JsonObject error = new JsonObject();
        error.addProperty("code", 400);
        error.addProperty("message", "API key not valid.");
        JsonObject json = new JsonObject();
        json.add("error", error);
        return Response.status(400, json.toString()).withHeader("Content-Type", "application/json; charset=utf-8");
    }

    private Response playlists(Request request) {
        Response refused = refused(request);
        if (refused != null) {
            return refused;
        }
        JsonArray items = new JsonArray();
        if (str(videos, "channel").equals(request.param("channel"))) {
            for (JsonElement p : videos.getAsJsonArray("playlists")) {
                JsonObject item = new JsonObject();
                item.addProperty("id", str(p.getAsJsonObject(), "id"));
                JsonObject snippet = new JsonObject();
                snippet.addProperty("title", str(p.getAsJsonObject(), "title"));
                item.add("snippet", snippet);
                items.add(item);
            }
        }
        JsonObject json = new JsonObject();
        json.add("items", items);
        return Response.json(json);
    }

    /** The playlist's video ids: the uploads playlist holds every video, newest first. */
    private List<String> playlist(String id) {
        List<String> ids = new ArrayList<>();
        if (str(videos, "uploads").equals(id)) {
            List<JsonObject> all = new ArrayList<>();
            for (JsonElement v : videos.getAsJsonArray("videos")) {
                all.add(v.getAsJsonObject());
            }
            all.sort(Comparator.comparing((JsonObject v) -> str(v, "publishedAt")).reversed());
            for (JsonObject v : all) {
                ids.add(str(v, "id"));
            }
            return ids;
        }
        for (JsonElement p : videos.getAsJsonArray("playlists")) {
            JsonObject playlist = p.getAsJsonObject();
            if (str(playlist, "id").equals(id) && playlist.has("videos")) {
                for (JsonElement v : playlist.getAsJsonArray("videos")) {
                    ids.add(v.getAsString());
                }
                return ids;
            }
        }
        return null;
    }

    private Response playlistItems(Request request) {
        Response refused = refused(request);
        if (refused != null) {
            return refused;
        }
        List<String> ids = playlist(request.param("playlist"));
        if (ids == null) {
            return Response.status(404, "no playlist " + request.param("playlist"));
        }
        // Any max is accepted here, including values above 50 or below zero, unlike the YouTube
        // Data API, which rejects maxResults outside 0 to 50.
        int max = parse(request.param("max"), 5);
        int start = request.param("page") == null ? 0 : parse(request.param("page").replace("page", ""), 0);
        JsonArray items = new JsonArray();
        for (int i = start; i < Math.min(ids.size(), start + max); i++) {
            JsonObject details = new JsonObject();
            details.addProperty("videoId", ids.get(i));
            JsonObject item = new JsonObject();
            item.add("contentDetails", details);
            items.add(item);
        }
        JsonObject json = new JsonObject();
        if (start + max < ids.size()) {
            // The page token is "page" plus the index of the next item, and the page parameter
            // strips that prefix back off, unlike the YouTube Data API, whose page tokens are
            // opaque strings.
            json.addProperty("nextPageToken", "page" + (start + max));
        }
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("totalResults", ids.size());
        pageInfo.addProperty("resultsPerPage", max);
        json.add("pageInfo", pageInfo);
        json.add("items", items);
        return Response.json(json);
    }

    private static int parse(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private JsonObject video(String id) {
        return byId(videos.getAsJsonArray("videos"), id);
    }

    private Response videos(Request request) {
        Response refused = refused(request);
        if (refused != null) {
            return refused;
        }
        String host = request.host();
        JsonArray items = new JsonArray();
        String ids = request.param("ids");
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            JsonObject v = video(id);
            if (v == null) {
                continue;
            }
            JsonObject snippet = new JsonObject();
            snippet.addProperty("publishedAt", str(v, "publishedAt"));
            snippet.addProperty("title", str(v, "title"));
            snippet.addProperty("description", str(v, "description"));
            JsonObject high = new JsonObject();
            high.addProperty("url", "http://" + host + "/img/video/" + id + "?w=480&h=270");
            JsonObject thumbnails = new JsonObject();
            thumbnails.add("high", high);
            snippet.add("thumbnails", thumbnails);
            JsonObject statistics = new JsonObject();
            // The view count is written as a JSON number in this stub, while the YouTube Data API
            // sends statistics counts as strings.
            statistics.addProperty("viewCount", v.get("views").getAsInt());
            JsonObject details = new JsonObject();
            details.addProperty("duration", str(v, "duration"));
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.add("snippet", snippet);
            item.add("statistics", statistics);
            item.add("contentDetails", details);
            items.add(item);
        }
        JsonObject json = new JsonObject();
        json.add("items", items);
        return Response.json(json);
    }
}
