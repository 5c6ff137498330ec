// Stand-in for the shop's server (not part of the app): one request as a route sees it.
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Request {
    private final HttpExchange exchange;
    private final String body;
    private final byte[] bytes;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> pathParams;
    private final Map<String, Object> session;

    Request(HttpExchange exchange, Map<String, String> pathParams, Map<String, Object> session) throws IOException {
        this.exchange = exchange;
        this.pathParams = pathParams;
        this.session = session;
        try (InputStream in = exchange.getRequestBody()) {
            bytes = in.readAllBytes();
            body = new String(bytes, StandardCharsets.UTF_8);
        }
        parseQuery(exchange.getRequestURI().getRawQuery());
        // form fields: a body whose type says it is a form: an urlencoded one, or one of the app's
        // own request types (application/xml, application/vnd.shop-vN+xml) that carry its form fields
        String type = header("Content-Type") == null ? "" : header("Content-Type").toLowerCase(Locale.ROOT);
        if (type.startsWith("application/x-www-form-urlencoded") || type.startsWith("application/xml")
                || type.startsWith("application/vnd.shop-")) {
            parseQuery(body.trim());
        }
    }

    private void parseQuery(String query) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.putIfAbsent(name, value);
        }
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    public String method() {
        return exchange.getRequestMethod();
    }

    public String path() {
        return exchange.getRequestURI().getPath();
    }

    /** "https" for a request that came over TLS, else "http". */
    public String scheme() {
        return exchange instanceof HttpsExchange ? "https" : "http";
    }

    /** A query parameter or urlencoded form field, or null. */
    public String param(String name) {
        return params.get(name);
    }

    public Map<String, String> params() {
        return params;
    }

    /** A {name} segment of the route's pattern, or the rest of the path for "*" under the name "*". */
    public String pathParam(String name) {
        return pathParams.get(name);
    }

    public String body() {
        return body;
    }

    /** The body as sent (an uploaded file). */
    public byte[] bodyBytes() {
        return bytes;
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The server's address as the request reached it, without scheme ("localhost:18080"). */
    public String host() {
        String host = header("Host");
        return host == null ? "localhost" : host;
    }

    /** This client's store, kept across requests by the session cookie. */
    public Map<String, Object> session() {
        return session;
    }

    public String cookie(String name) {
        return cookies(exchange).get(name);
    }

    static Map<String, String> cookies(HttpExchange exchange) {
        Map<String, String> cookies = new HashMap<>();
        List<String> lines = exchange.getRequestHeaders().get("Cookie");
        if (lines != null) {
            for (String line : lines) {
                for (String part : line.split(";")) {
                    int eq = part.indexOf('=');
                    if (eq > 0) {
                        cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                    }
                }
            }
        }
        return cookies;
    }
}
