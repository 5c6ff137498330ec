// Stand-in for the shop's server (not part of the app): the photo gallery service (customer and
// category media in pages with a next link, one photo with its uploader, the products tagged in a
// photo, reporting a photo), the user photos of a product page, and the My Style feed. The photos
// are made from gallery.json (uploaders, categories) and the product part's catalogue: photo n
// shows two of the articles of the categories' product paths, and a category holds the photos of
// its paths.
// Reports are kept per server; a report needs a reason and an e-mail address, once per address.
package shopserver.gallery;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import shopserver.Part;
import shopserver.Request;
import shopserver.Response;
import shopserver.ShopServer;
import shopserver.product.Catalogue;

public class GalleryEndpoints implements Part {

    private static final String DATA = "/shopserver/gallery/gallery.json";
    private static final String PROPERTIES = "/shopserver/gallery/properties.json";
    private static final int DEFAULT_LIMIT = 20;
    private static final int MAX_UGC_POSTS = 10;

    static final class Photo {
        String id;
        String source;
        String username;
        String name;
        int width;
        int height;
        final List<Catalogue.Article> articles = new ArrayList<>();

        boolean shows(Catalogue.Product product) {
            for (Catalogue.Article a : articles) {
                if (a.product == product) {
                    return true;
                }
            }
            return false;
        }
    }

    private JsonObject data;
    private String customerId;
    private String galleryToken;
    private String ugcToken;
    /** Newest first. */
    private final List<Photo> photos = new ArrayList<>();

    @Override
    public synchronized void register(ShopServer server) {
        if (data == null) {
            load();
        }
        // the reports of this server: media id -> the addresses that reported it
        Map<String, Set<String>> reports = new ConcurrentHashMap<>();
        server.route("GET", "/gallery/customers/{customer}/media/{sort}", this::customerMedia);
        server.route("GET", "/gallery/categories/{category}/media/{sort}", this::categoryMedia);
        server.route("GET", "/gallery/media/{id}", this::photo);
        server.route("GET", "/gallery/media/{id}/streams", this::products);
        server.route("POST", "/gallery/media/{id}/reports", r -> report(r, reports));
        server.route("GET", "/v2/{m}/ugc/pdp/{article}", this::ugcOfProduct);
        server.route("GET", "/mystyle/myfeed", this::myStyleFeed);
    }

    private void load() {
        data = ShopServer.readJson(DATA).getAsJsonObject();
        JsonObject properties = ShopServer.readJson(PROPERTIES).getAsJsonObject().getAsJsonObject("all");
        customerId = properties.get("hmrest.app.hmgallery.request.customerid").getAsString();
        galleryToken = properties.get("hmrest.app.hmgallery.request.authtoken").getAsString();
        ugcToken = properties.get("hmrest.pdp.ugc.request.authtoken").getAsString();
        List<Catalogue.Article> articles = new ArrayList<>();
        for (Catalogue.Article a : Catalogue.articles()) {
            for (JsonElement c : data.getAsJsonArray("categories")) {
                if (c.getAsJsonObject().getAsJsonArray("paths").contains(new JsonPrimitive(a.product.categoryPath))
                        && !articles.contains(a)) {
                    articles.add(a);
                }
            }
        }
        JsonArray uploaders = data.getAsJsonArray("uploaders");
        int count = data.get("photos").getAsInt();
        int firstId = data.get("firstId").getAsInt();
        for (int n = count - 1; n >= 0; n--) {
            Photo photo = new Photo();
            photo.id = String.valueOf(firstId + n);
            JsonObject uploader = uploaders.get(n % uploaders.size()).getAsJsonObject();
            photo.username = uploader.get("username").getAsString();
            photo.name = uploader.get("name").getAsString();
            photo.source = uploader.get("source").getAsString();
            photo.width = 1080;
            photo.height = n % 2 == 0 ? 1350 : 1080;
            photo.articles.add(articles.get(n % articles.size()));
            Catalogue.Article second = articles.get((n * 5 + 3) % articles.size());
            if (!photo.articles.contains(second)) {
                photo.articles.add(second);
            }
            photos.add(photo);
        }
    }

    private Photo find(String id) {
        for (Photo photo : photos) {
            if (photo.id.equals(id)) {
                return photo;
            }
        }
        return null;
    }

    // ---- media lists

    private Response customerMedia(Request request) {
        if (!customerId.equals(request.pathParam("customer"))) {
            return error(404, "Unknown customer");
        }
        return page(request, photos);
    }

    private Response categoryMedia(Request request) {
        JsonObject category = null;
        for (JsonElement c : data.getAsJsonArray("categories")) {
            if (c.getAsJsonObject().get("id").getAsString().equals(request.pathParam("category"))) {
                category = c.getAsJsonObject();
            }
        }
        if (category == null) {
            return error(404, "Unknown category");
        }
        List<Photo> inCategory = new ArrayList<>();
        for (Photo photo : photos) {
            if (inCategory(photo, category)) {
                inCategory.add(photo);
            }
        }
        return page(request, inCategory);
    }

    private static boolean inCategory(Photo photo, JsonObject category) {
        for (Catalogue.Article a : photo.articles) {
            for (JsonElement path : category.getAsJsonArray("paths")) {
                if (a.product.categoryPath.equals(path.getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** limit photos from offset; a next link (host and path, no scheme) while more remain. */
    private Response page(Request request, List<Photo> list) {
        if (!galleryToken.equals(request.param("auth_token"))) {
            return error(401, "Invalid auth token");
        }
        int offset;
        int limit;
        try {
            offset = request.param("offset") == null ? 0 : Integer.parseInt(request.param("offset"));
            limit = request.param("limit") == null ? DEFAULT_LIMIT : Integer.parseInt(request.param("limit"));
        } catch (NumberFormatException e) {
            return error(400, "Invalid offset or limit");
        }
        if (offset < 0 || limit <= 0) {
            return error(400, "Invalid offset or limit");
        }
        String host = request.host();
        JsonArray media = new JsonArray();
        for (int i = offset; i < Math.min(list.size(), offset + limit); i++) {
            Photo photo = list.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("id", photo.id);
            item.addProperty("source", photo.source);
            item.addProperty("original_image_width", String.valueOf(photo.width));
            item.addProperty("original_image_height", String.valueOf(photo.height));
            item.add("images", images(photo, host));
            media.add(item);
        }
        JsonObject links = new JsonObject();
        if (offset + limit < list.size()) {
            StringBuilder next = new StringBuilder(host).append(request.path()).append('?');
            for (Map.Entry<String, String> param : request.params().entrySet()) {
                if (!param.getKey().equals("limit") && !param.getKey().equals("offset")) {
                    next.append(param.getKey()).append('=').append(encode(param.getValue())).append('&');
                }
            }
            JsonObject href = new JsonObject();
            href.addProperty("href", next.append("offset=").append(offset + limit).toString());
            links.add("next", href);
        }
        JsonObject embedded = new JsonObject();
        embedded.add("media", media);
        JsonObject page = new JsonObject();
        page.add("_links", links);
        page.add("_embedded", embedded);
        return ok(page);
    }

    private static JsonObject images(Photo photo, String host) {
        JsonObject images = new JsonObject();
        images.addProperty("mobile", "http://" + host + "/img/gallery/" + photo.id + ".png?w=" + photo.width / 4
                + "&h=" + photo.height / 4);
        images.addProperty("normal", "http://" + host + "/img/gallery/" + photo.id + ".png?w=" + photo.width / 2
                + "&h=" + photo.height / 2);
        return images;
    }

    // ---- one photo and its products

    private Response photo(Request request) {
        if (!galleryToken.equals(request.param("auth_token"))) {
            return error(401, "Invalid auth token");
        }
        Photo photo = find(request.pathParam("id"));
        if (photo == null) {
            return error(404, "Unknown media");
        }
        String host = request.host();
        JsonObject item = new JsonObject();
        item.addProperty("id", photo.id);
        item.addProperty("source", photo.source);
        item.addProperty("original_source", postUrl(photo, host));
        item.addProperty("original_image_width", String.valueOf(photo.width));
        item.addProperty("original_image_height", String.valueOf(photo.height));
        item.add("images", images(photo, host));
        JsonObject uploader = new JsonObject();
        uploader.addProperty("name", photo.name);
        uploader.addProperty("username", photo.username);
        JsonObject embedded = new JsonObject();
        embedded.add("uploader", uploader);
        item.add("_embedded", embedded);
        return ok(item);
    }

    private Response products(Request request) {
        if (!galleryToken.equals(request.param("auth_token"))) {
            return error(401, "Invalid auth token");
        }
        Photo photo = find(request.pathParam("id"));
        if (photo == null) {
            return error(404, "Unknown media");
        }
        JsonArray stream = new JsonArray();
        for (Catalogue.Article a : photo.articles) {
            JsonObject tag = new JsonObject();
            tag.addProperty("tag_based_key", a.code);
            tag.addProperty("name", a.product.name);
            stream.add(tag);
        }
        JsonObject embedded = new JsonObject();
        embedded.add("stream", stream);
        JsonObject products = new JsonObject();
        products.add("_embedded", embedded);
        return ok(products);
    }

    private static String postUrl(Photo photo, String host) {
        return "http://" + host + "/web/" + photo.source + "/" + photo.username + "/" + photo.id;
    }

    // ---- report a photo

    private Response report(Request request, Map<String, Set<String>> reports) {
        String token = request.param("auth_token");
        if (!galleryToken.equals(token) && !ugcToken.equals(token)) {
            return error(401, "Invalid auth token");
        }
        Photo photo = find(request.pathParam("id"));
        if (photo == null) {
            return error(404, "Unknown media");
        }
        String email = request.param("email") == null ? "" : request.param("email").trim();
        String reason = request.param("reason") == null ? "" : request.param("reason").trim();
        if (reason.isEmpty()) {
            return error(400, "A reason is required");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return error(400, "A valid e-mail address is required");
        }
        if (!reports.computeIfAbsent(photo.id, k -> ConcurrentHashMap.newKeySet()).add(email.toLowerCase())) {
            return error(409, "This photo has already been reported");
        }
        ShopServer.record(request);
        JsonObject report = new JsonObject();
        report.addProperty("media", photo.id);
        report.addProperty("email", email);
        report.addProperty("reason", reason);
        report.addProperty("reports", reports.get(photo.id).size());
        JsonObject json = new JsonObject();
        json.add("metadata", metadata(201, "Created"));
        json.add("data", report);
        return Response.status(201, json.toString()).withHeader("Content-Type", "application/json; charset=utf-8");
    }

    // ---- user photos of a product page

    private Response ugcOfProduct(Request request) {
        String code = request.pathParam("article");
        Catalogue.Article article = Catalogue.article(code);
        Catalogue.Product product = article != null ? article.product : Catalogue.product(code);
        if (product == null) {
            JsonObject error = new JsonObject();
            error.addProperty("httpStatus", 404);
            error.addProperty("developerMsg", "Unknown article " + code);
            JsonObject json = new JsonObject();
            json.add("error", error);
            return Response.status(404, json.toString()).withHeader("Content-Type", "application/json; charset=utf-8");
        }
        String host = request.host();
        JsonArray posts = new JsonArray();
        JsonObject displayArticles = new JsonObject();
        for (Photo photo : photos) {
            if (posts.size() == MAX_UGC_POSTS) {
                break;
            }
            if (!photo.shows(product)) {
                continue;
            }
            JsonObject post = new JsonObject();
            post.addProperty("userId", photo.username);
            post.addProperty("userFullName", photo.name);
            post.addProperty("socialNetwork", photo.source);
            post.addProperty("mediaId", photo.id);
            JsonObject images = images(photo, host);
            post.addProperty("imageUrlMobile", images.get("mobile").getAsString());
            post.addProperty("imageUrlNormal", images.get("normal").getAsString());
            post.addProperty("userAvatarImageUrl", avatar(photo, host));
            post.addProperty("userPostUrl", postUrl(photo, host));
            post.addProperty("ranking", String.valueOf(posts.size() + 1));
            JsonArray featured = new JsonArray();
            for (Catalogue.Article a : photo.articles) {
                featured.add(a.code);
                displayArticles.add(a.code, Catalogue.displayArticle(a, host));
            }
            post.add("featuredArticles", featured);
            posts.add(post);
        }
        JsonObject json = new JsonObject();
        json.add("posts", posts);
        json.add("displayArticles", displayArticles);
        return Response.json(json);
    }

    private static String avatar(Photo photo, String host) {
        return "http://" + host + "/img/avatar/" + photo.username + ".png?w=48&h=48";
    }

    // ---- My Style

    /**
     * The feed of the products of a department ("" or none: all): each product in stock once, as an
     * article, a look or a user photo in turn, with the in-stock articles to style it with.
     */
    private Response myStyleFeed(Request request) {
        String department = request.param("department");
        String prefix = "";
        if (department != null && !department.isEmpty()) {
            JsonObject departments = data.getAsJsonObject("departments");
            if (!departments.has(department)) {
                JsonObject error = new JsonObject();
                error.addProperty("httpStatus", 400);
                error.addProperty("developerMsg", "Unknown department " + department);
                JsonObject json = new JsonObject();
                json.add("error", error);
                return Response.status(400, json.toString()).withHeader("Content-Type", "application/json; charset=utf-8");
            }
            prefix = departments.get(department).getAsString();
        }
        String host = request.host();
        JsonArray types = data.getAsJsonArray("feedTypes");
        JsonArray feed = new JsonArray();
        for (Catalogue.Product product : Catalogue.products()) {
            Catalogue.Article main = null;
            for (Catalogue.Article a : product.articles) {
                if (main == null && a.inStock()) {
                    main = a;
                }
            }
            if (main == null || !product.categoryPath.startsWith(prefix)) {
                continue;
            }
            String type = types.get(feed.size() % types.size()).getAsString();
            Photo photo = null;
            for (Photo p : photos) {
                if (photo == null && p.shows(product)) {
                    photo = p;
                }
            }
            if (type.equals("USERGENERATEDCONTENT") && photo == null) {
                type = "ARTICLE";
            }
            JsonObject mainArticle = Catalogue.displayArticle(main, host);
            JsonArray styleWith = new JsonArray();
            for (String code : product.styleWith) {
                Catalogue.Article a = Catalogue.article(code);
                if (a != null && a.inStock()) {
                    styleWith.add(code);
                }
            }
            mainArticle.add("styleWithArticles", styleWith);
            JsonObject item = new JsonObject();
            item.addProperty("feeditemtype", type);
            item.add("mainarticle", mainArticle);
            if (type.equals("USERGENERATEDCONTENT")) {
                JsonObject resolution = new JsonObject();
                resolution.addProperty("url", images(photo, host).get("normal").getAsString());
                JsonObject images = new JsonObject();
                images.add("standard_resolution", resolution);
                JsonObject user = new JsonObject();
                user.addProperty("username", photo.username);
                user.addProperty("profile_picture", avatar(photo, host));
                JsonObject ugc = new JsonObject();
                ugc.add("images", images);
                ugc.add("user", user);
                item.add("userGeneratedContent", ugc);
            }
            feed.add(item);
        }
        return Response.json(feed);
    }

    // ---- answers

    private static JsonObject metadata(int code, String message) {
        JsonObject metadata = new JsonObject();
        metadata.addProperty("code", code);
        metadata.addProperty("message", message);
        metadata.addProperty("version", "v2.2");
        return metadata;
    }

    private static Response ok(JsonObject payload) {
        JsonObject json = new JsonObject();
        json.add("metadata", metadata(200, "OK"));
        json.add("data", payload);
        return Response.json(json);
    }

    /** The gallery service's error form: its metadata block with the code. */
    private static Response error(int code, String message) {
        JsonObject json = new JsonObject();
        json.add("metadata", metadata(code, message));
        return Response.status(code, json.toString()).withHeader("Content-Type", "application/json; charset=utf-8");
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
