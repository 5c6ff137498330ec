// Stand-in for the outside visual search service (not part of the app) that the image search
// uploads a cropped photo to: a multipart form (image, score_min, limit, fl) with basic
// authentication by the user and password of the market properties (properties.json). It finds the
// photo's dominant colour and answers, best first, the catalogue's articles whose colour is at
// least score_min alike, at most limit of them, in the service's JSON form: status, error, and
// result[].value_map with the fields that fl names (article_id).
package shopserver.imagesearch;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import shopserver.Part;
import shopserver.Request;
import shopserver.Response;
import shopserver.ShopServer;
import shopserver.product.Catalogue;

/**
 * Registers one POST route. Its handler first compares the Authorization header with Basic
 * credentials built from the properties, then splits the multipart body and decodes the image. It
 * bins the pixels at 4 bits per channel and takes the mean of the fullest bin as the photo's
 * colour. Each catalogue article's hex rgb is scored as 1 minus its distance to that colour
 * divided by the black-to-white distance. Scores at or above score_min are kept, sorted best first
 * and cut to limit. A failed check or unreadable image answers status fail with a one-entry error
 * array.
 */
public class ImageSearchEndpoints implements Part {

    private final JsonObject properties = ShopServer.readJson("/shopserver/imagesearch/properties.json")
            .getAsJsonObject().getAsJsonObject("all");

    @Override
    public void register(ShopServer server) {
        server.route("POST", "/imagesearch/uploadsearch", this::uploadSearch);
    }

    private Response uploadSearch(Request request) {
        String user = properties.get("hmrest.imagesearch.username").getAsString();
        String password = properties.get("hmrest.imagesearch.password").getAsString();
        String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.ISO_8859_1));
        if (!expected.equals(request.header("Authorization"))) {
            return Response.status(401, answer("fail", "Unauthorized.", new JsonArray()).toString());
        }
        Map<String, byte[]> form = multipart(request);
        BufferedImage image = null;
        try {
            image = form.containsKey("image") ? ImageIO.read(new ByteArrayInputStream(form.get("image"))) : null;
        } catch (IOException e) {
            // answered below as an unreadable image
        }
        if (image == null) {
            return Response.json(answer("fail", "The image could not be read.", new JsonArray()));
        }
        double scoreMin = number(form, "score_min", 0);
        int limit = (int) number(form, "limit", 10);
        List<String> fields = List.of(text(form, "fl", "").split(","));

        int[] colour = dominantColour(image);
        List<Object[]> scored = new ArrayList<>();
        for (Catalogue.Article a : Catalogue.articles()) {
            double score = likeness(colour, Integer.parseInt(a.rgb, 16));
            if (score >= scoreMin) {
                scored.add(new Object[]{a, score});
            }
        }
        scored.sort((x, y) -> Double.compare((Double) y[1], (Double) x[1]));
        JsonArray result = new JsonArray();
        for (Object[] s : scored.subList(0, Math.min(limit, scored.size()))) {
            Catalogue.Article a = (Catalogue.Article) s[0];
            JsonObject hit = new JsonObject();
            hit.addProperty("im_name", a.code);
            hit.addProperty("score", Math.round((Double) s[1] * 1000) / 1000.0);
            JsonObject valueMap = new JsonObject();
            if (fields.contains("article_id")) {
                valueMap.addProperty("article_id", a.code);
            }
            hit.add("value_map", valueMap);
            result.add(hit);
        }
        return Response.json(answer("OK", null, result));
    }

    private static JsonObject answer(String status, String error, JsonArray result) {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        JsonArray errors = new JsonArray();
        if (error != null) {
            errors.add(error);
        }
        json.add("error", errors);
        json.add("result", result);
        return json;
    }

    /** The most frequent colour (4 bits a channel), as the mean of the pixels that have it. */
    static int[] dominantColour(BufferedImage image) {
        Map<Integer, long[]> bins = new HashMap<>();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
                long[] bin = bins.computeIfAbsent((r >> 4) << 8 | (g >> 4) << 4 | (b >> 4), k -> new long[4]);
                bin[0] += r;
                bin[1] += g;
                bin[2] += b;
                bin[3]++;
            }
        }
        long[] top = bins.values().stream().max((p, q) -> Long.compare(p[3], q[3])).orElseThrow();
        return new int[]{(int) (top[0] / top[3]), (int) (top[1] / top[3]), (int) (top[2] / top[3])};
    }

    /** 1 for the same colour, 0 for black against white. */
    static double likeness(int[] colour, int rgb) {
        double dr = colour[0] - ((rgb >> 16) & 0xff), dg = colour[1] - ((rgb >> 8) & 0xff), db = colour[2] - (rgb & 0xff);
        return 1 - Math.sqrt(dr * dr + dg * dg + db * db) / Math.sqrt(3 * 255 * 255);
    }

    private static double number(Map<String, byte[]> form, String name, double otherwise) {
        try {
            return Double.parseDouble(text(form, name, ""));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String text(Map<String, byte[]> form, String name, String otherwise) {
        byte[] value = form.get(name);
        return value == null ? otherwise : new String(value, StandardCharsets.UTF_8).trim();
    }

    /** The fields of a multipart/form-data body by name, each as its bytes. */
    static Map<String, byte[]> multipart(Request request) {
        Map<String, byte[]> fields = new HashMap<>();
        String type = request.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return fields;
        }
        String boundary = "--" + type.substring(at + "boundary=".length()).replace("\"", "").split(";")[0].trim();
        byte[] body = request.bodyBytes();
        // ISO-8859-1 keeps one char a byte, so positions in the text are positions in the body
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf(boundary);
        while (start >= 0) {
            int headersStart = start + boundary.length() + 2;
            int next = text.indexOf("\r\n" + boundary, headersStart);
            int headersEnd = text.indexOf("\r\n\r\n", headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = text.substring(headersStart, headersEnd);
            int name = headers.indexOf("name=\"");
            if (name >= 0) {
                String key = headers.substring(name + 6, headers.indexOf('"', name + 6));
                byte[] value = new byte[next - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, value, 0, value.length);
                fields.put(key, value);
            }
            start = next + 2;
        }
        return fields;
    }
}
