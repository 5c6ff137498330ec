// Stand-in for the shop's server (not part of the app): the content network in front of the shop
// gives each visitor its visitor-prioritisation ("queue") cookie, akavpau_<room>=<expiry>~id=<id>,
// renewed (same id, later expiry) on every answer; the app keeps it and hands it on to its web views.
package shopserver.app;

import java.util.UUID;

import shopserver.Part;
import shopserver.ShopServer;

public class AppEndpoints implements Part {

    static final String QUEUE_COOKIE = "akavpau_shop";

    @Override
    public void register(ShopServer server) {
        server.decorate((request, response) -> {
            String sent = request.cookie(QUEUE_COOKIE);
            String id = sent != null && sent.contains("~id=")
                    ? sent.substring(sent.indexOf("~id=") + 4) : UUID.randomUUID().toString().replace("-", "");
            long expiry = System.currentTimeMillis() / 1000L + 600L;
            response.withCookie(QUEUE_COOKIE, expiry + "~id=" + id);
        });
    }
}
