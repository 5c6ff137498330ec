// Stand-in for the shop's server (not part of the app): an answer to one request.
package shopserver;

import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Response {
    final int code;
    final String body;
    final byte[] data;
    final List<String[]> headers = new ArrayList<>();

    private Response(int code, String body, String contentType) {
        this.code = code;
        this.body = body == null ? "" : body;
        this.data = this.body.getBytes(StandardCharsets.UTF_8);
        headers.add(new String[]{"Content-Type", contentType});
    }

    public static Response json(String json) {
        return new Response(200, json, "application/json; charset=utf-8");
    }

    public static Response json(JsonElement json) {
        return json(json.toString());
    }

    public static Response text(String text) {
        return new Response(200, text, "text/plain; charset=utf-8");
    }

    public static Response html(String html) {
        return new Response(200, html, "text/html; charset=utf-8");
    }

    public static Response status(int code, String body) {
        return new Response(code, body, "text/plain; charset=utf-8");
    }

    /** A binary answer (an image, ...). */
    public static Response bytes(byte[] data, String contentType) {
        return new Response(200, data, contentType);
    }

    private Response(int code, byte[] data, String contentType) {
        this.code = code;
        this.body = "";
        this.data = data;
        headers.add(new String[]{"Content-Type", contentType});
    }

    /** Replaces a header of the same name (Content-Type included); other names add a header. */
    public Response withHeader(String name, String value) {
        headers.removeIf(h -> h[0].equalsIgnoreCase(name) && !"Set-Cookie".equalsIgnoreCase(name));
        headers.add(new String[]{name, value});
        return this;
    }

    public Response withCookie(String name, String value) {
        headers.add(new String[]{"Set-Cookie", name + "=" + value + "; Path=/"});
        return this;
    }

    public int code() {
        return code;
    }

    public String body() {
        return body;
    }
}
