// Stand-in for the shop's server (not part of the app): sharing.
// - /twitter/...: the sharing service's OAuth 1.0a sign-in, as the served signpost library speaks
//   it. Every signed call is checked: known consumer key, HMAC-SHA1 signature over the request
//   with the consumer secret and the token secret, known token.
//   request_token -> authorize (a sign-in form; the right password redirects to the app's callback
//   with oauth_verifier, "cancel" with denied=) -> access_token (verifier checked) ->
//   1.1/account/verify_credentials.json.
package shopserver.tracking;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import shopserver.Request;
import shopserver.Response;
import shopserver.ShopServer;

public class SharingEndpoints {

    private final Map<String, String> consumers = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    /** token -> {secret, callback, verifier, user}; request and access tokens alike. */
    private final Map<String, Map<String, String>> tokens = new ConcurrentHashMap<>();
    private int port;

    void register(ShopServer server) {
        port = server.port();
        JsonObject data = ShopServer.readJson("/shopserver/tracking/twitter_users.json").getAsJsonObject();
        for (Map.Entry<String, JsonElement> c : data.getAsJsonObject("consumers").entrySet()) {
            consumers.put(c.getKey(), c.getValue().getAsString());
        }
        for (JsonElement u : data.getAsJsonArray("users")) {
            users.put(u.getAsJsonObject().get("screen_name").getAsString(), u.getAsJsonObject());
        }
        server.route("POST", "/twitter/oauth/request_token", this::requestToken);
        server.route("GET", "/twitter/oauth/authorize", this::authorizeForm);
        server.route("POST", "/twitter/oauth/authorize", this::authorize);
        server.route("POST", "/twitter/oauth/access_token", this::accessToken);
        server.route("GET", "/twitter/1.1/account/verify_credentials.json", this::verifyCredentials);
    }

    private Response requestToken(Request request) {
        Map<String, String> oauth = oauthParams(request);
        Response refused = checkSignature(request, oauth, "");
        if (refused != null) {
            return refused;
        }
        String callback = oauth.get("oauth_callback");
        if (callback == null || callback.isEmpty()) {
            return Response.status(400, "oauth_callback missing");
        }
        String token = "rt-" + UUID.randomUUID();
        Map<String, String> info = new ConcurrentHashMap<>();
        info.put("secret", UUID.randomUUID().toString());
        info.put("callback", callback);
        tokens.put(token, info);
        return Response.text("oauth_token=" + enc(token) + "&oauth_token_secret=" + enc(info.get("secret"))
                + "&oauth_callback_confirmed=true");
    }

    private Response authorizeForm(Request request) {
        String token = request.param("oauth_token");
        if (token == null || !tokens.containsKey(token)) {
            return Response.status(400, "unknown request token");
        }
        return Response.html(form(token, null));
    }

    private static String form(String token, String error) {
        return "<html><body><h1>Sign in to share</h1>" + (error == null ? "" : "<p class=\"error\">" + error + "</p>")
                + "<form method=\"post\" action=\"/twitter/oauth/authorize\">"
                + "<input type=\"hidden\" name=\"oauth_token\" value=\"" + token + "\"/>"
                + "<input name=\"username\"/><input name=\"password\" type=\"password\"/>"
                + "<input type=\"submit\" value=\"Authorize app\"/><input type=\"submit\" name=\"cancel\" value=\"Cancel\"/>"
                + "</form></body></html>";
    }

    /** The form's post: parameters in the body, form-encoded. */
    private Response authorize(Request request) {
        Map<String, String> form = formParams(request.body());
        String token = form.get("oauth_token");
        Map<String, String> info = token == null ? null : tokens.get(token);
        if (info == null || info.get("callback") == null) {
            return Response.status(400, "unknown request token");
        }
        // A callback of "oob" is used here as if it were a URL, so the redirect goes to
        // "oob?oauth_token=..."; the real service treats "oob" as the PIN flow and shows the
        // verifier to the user instead of redirecting.
        String callback = info.get("callback");
        String sep = callback.contains("?") ? "&" : "?";
        if (form.containsKey("cancel")) {
            tokens.remove(token);
            return Response.status(302, "").withHeader("Location", callback + sep + "denied=" + enc(token));
        }
        JsonObject user = users.get(String.valueOf(form.get("username")));
        if (user == null || !user.get("password").getAsString().equals(form.get("password"))) {
            return Response.html(form(token, "Wrong user name or password."));
        }
        String verifier = UUID.randomUUID().toString().substring(0, 8);
        info.put("verifier", verifier);
        info.put("user", user.get("screen_name").getAsString());
        return Response.status(302, "").withHeader("Location", callback + sep + "oauth_token=" + enc(token) + "&oauth_verifier=" + verifier);
    }

    private Response accessToken(Request request) {
        Map<String, String> oauth = oauthParams(request);
        Map<String, String> info = tokens.get(String.valueOf(oauth.get("oauth_token")));
        if (info == null || info.get("callback") == null) {
            return Response.status(401, "unknown request token");
        }
        Response refused = checkSignature(request, oauth, info.get("secret"));
        if (refused != null) {
            return refused;
        }
        if (info.get("verifier") == null || !info.get("verifier").equals(oauth.get("oauth_verifier"))) {
            return Response.status(401, "wrong verifier");
        }
        tokens.remove(oauth.get("oauth_token"));
        String token = "at-" + UUID.randomUUID();
        Map<String, String> access = new ConcurrentHashMap<>();
        access.put("secret", UUID.randomUUID().toString());
        access.put("user", info.get("user"));
        tokens.put(token, access);
        JsonObject user = users.get(info.get("user"));
        return Response.text("oauth_token=" + enc(token) + "&oauth_token_secret=" + enc(access.get("secret"))
                + "&user_id=" + user.get("id").getAsString() + "&screen_name=" + enc(info.get("user")));
    }

    /** The signed-in user of a call signed with an access token, or null. */
    private JsonObject accessUser(Request request, Map<String, String> oauth) {
        Map<String, String> info = tokens.get(String.valueOf(oauth.get("oauth_token")));
        if (info == null || info.get("callback") != null) {
            return null;
        }
        return checkSignature(request, oauth, info.get("secret")) == null ? users.get(info.get("user")) : null;
    }

    private Response verifyCredentials(Request request) {
        JsonObject user = accessUser(request, oauthParams(request));
        if (user == null) {
            return Response.status(401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
        }
        // Only id_str, screen_name and name are returned here, whereas the real verify_credentials
        // returns the full user object, with the numeric id and many more fields.
        JsonObject out = new JsonObject();
        out.addProperty("id_str", user.get("id").getAsString());
        out.addProperty("screen_name", user.get("screen_name").getAsString());
        out.addProperty("name", user.get("name").getAsString());
        return Response.json(out);
    }

    // --- OAuth 1.0a ---

    /** The oauth_* parameters of the Authorization header ("OAuth k="v", ..."). */
    static Map<String, String> oauthParams(Request request) {
        Map<String, String> params = new TreeMap<>();
        String header = request.header("Authorization");
        if (header == null || !header.startsWith("OAuth ")) {
            return params;
        }
        for (String part : header.substring(6).split(",")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2) {
                params.put(dec(kv[0]), dec(kv[1].replaceAll("^\"|\"$", "")));
            }
        }
        params.remove("realm");
        return params;
    }

    /** null when the call is signed by a known consumer with the given token secret; else the refusal. */
    private Response checkSignature(Request request, Map<String, String> oauth, String tokenSecret) {
        String consumerSecret = consumers.get(String.valueOf(oauth.get("oauth_consumer_key")));
        if (consumerSecret == null) {
            return Response.status(401, "unknown consumer");
        }
        if (!"HMAC-SHA1".equals(oauth.get("oauth_signature_method")) || oauth.get("oauth_signature") == null) {
            return Response.status(401, "unsigned request");
        }
        // oauth_timestamp and oauth_nonce go into the signed string, but no check ever looks at
        // their values here, unlike the sharing service, which refuses a call whose timestamp is
        // too far off (error 135).
        TreeMap<String, List<String>> all = new TreeMap<>();
        for (Map.Entry<String, String> e : oauth.entrySet()) {
            if (!"oauth_signature".equals(e.getKey())) {
                all.computeIfAbsent(enc(e.getKey()), k -> new ArrayList<>()).add(enc(e.getValue()));
            }
        }
        // query parameters and form fields alike
        for (Map.Entry<String, String> e : request.params().entrySet()) {
            all.computeIfAbsent(enc(e.getKey()), k -> new ArrayList<>()).add(enc(e.getValue()));
        }
        StringBuilder normalized = new StringBuilder();
        for (Map.Entry<String, List<String>> e : all.entrySet()) {
            List<String> values = new ArrayList<>(e.getValue());
            Collections.sort(values);
            for (String v : values) {
                normalized.append(normalized.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(v);
            }
        }
        String url = "http://localhost:" + port + request.path();
        String base = request.method().toUpperCase() + "&" + enc(url) + "&" + enc(normalized.toString());
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((enc(consumerSecret) + "&" + enc(tokenSecret)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
            return expected.equals(oauth.get("oauth_signature")) ? null : Response.status(401, "bad signature");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> formParams(String body) {
        Map<String, String> params = new TreeMap<>();
        if (body == null || body.isEmpty()) {
            return params;
        }
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(dec(kv[0]), kv.length > 1 ? dec(kv[1]) : "");
        }
        return params;
    }

    static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8)
                .replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static String dec(String s) {
        return java.net.URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
