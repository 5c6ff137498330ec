// Stand-in for the shop's server (not part of the app): the app's server log (ServerLogger posts
// warnings and errors there), kept in ShopServer.records().
package shopserver.core;

import shopserver.Part;
import shopserver.Response;
import shopserver.ShopServer;

public class RecorderEndpoints implements Part {
    @Override
    public void register(ShopServer server) {
        server.route("POST", "/{locale}/app/log", request -> {
            ShopServer.record(request);
            String level = request.param("level");
            String status = level == null || request.param("message") == null ? "INVALID" : "OK";
            return Response.text("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><status>" + status + "</status></response>")
                    .withHeader("Content-Type", "application/xml; charset=utf-8");
        });
    }
}
