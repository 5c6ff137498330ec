// Stand-in for the shop's server (not part of the app): the club's web pages that the app shows in
// its web view. An event's page lists the member's booked events and books the event (once per
// member, while places are left); the landing page leads to the sign-up page, which makes a
// signed-in user a member once the club's terms are accepted; the leave page ends the membership
// once it is confirmed. Sign-up and leave end with the redirect to the app's callback
// (hm-app://viewState, hm-app://context) that the web view hands to the app. Offers and news have
// pictures of one colour.
package shopserver.loyalty;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import javax.imageio.ImageIO;

import shopserver.Request;
import shopserver.Response;

final class ClubPages {

    private final LoyaltyEndpoints club;

    ClubPages(LoyaltyEndpoints club) {
        this.club = club;
    }

    // ---- events

    Response event(Request request) {
        JsonObject event = club.offer(request.pathParam("id"));
        if (event == null || !"EVENT".equals(LoyaltyEndpoints.str(event, "type"))) {
            return Response.status(404, "no such event");
        }
        return eventPage(request, event, null);
    }

    Response book(Request request) {
        JsonObject event = club.offer(request.pathParam("id"));
        if (event == null || !"EVENT".equals(LoyaltyEndpoints.str(event, "type"))) {
            return Response.status(404, "no such event");
        }
        JsonObject user = Members.signedIn(request);
        String id = LoyaltyEndpoints.str(event, "id");
        String message;
        synchronized (club) {
            if (user == null || !Members.isMember(user)) {
                message = "Only club members can book club events. Please log in.";
            } else if (club.bookings(user).contains(id)) {
                message = "You have already booked this event.";
            } else if (club.placesLeft(event) == 0) {
                message = "Sorry, this event is fully booked.";
            } else {
                club.bookings(user).add(id);
                message = "You are booked for " + LoyaltyEndpoints.str(event, "title") + ".";
            }
        }
        return eventPage(request, event, message);
    }

    private Response eventPage(Request request, JsonObject event, String message) {
        String id = LoyaltyEndpoints.str(event, "id");
        StringBuilder body = new StringBuilder();
        body.append("<h1 id=\"title\">").append(esc(LoyaltyEndpoints.str(event, "title"))).append("</h1>")
                .append("<p id=\"start\">").append(esc(LoyaltyEndpoints.str(event, "formattedStart"))).append("</p>")
                .append("<p id=\"places\">").append(club.placesLeft(event)).append(" places left</p>");
        if (message != null) {
            body.append("<p id=\"message\">").append(esc(message)).append("</p>");
        }
        body.append("<form method=\"post\" action=\"/web/club/events/").append(esc(id)).append("/book\">")
                .append("<button type=\"submit\">Book</button></form>");
        JsonObject user = Members.signedIn(request);
        if (user != null) {
            body.append("<h2>Your booked events</h2><ul id=\"bookings\">");
            for (JsonObject offer : club.allOffers()) {
                if (club.bookings(user).contains(LoyaltyEndpoints.str(offer, "id"))) {
                    body.append("<li><a href=\"/club/events/").append(esc(LoyaltyEndpoints.str(offer, "id"))).append("\">")
                            .append(esc(LoyaltyEndpoints.str(offer, "title"))).append("</a>, ")
                            .append(esc(LoyaltyEndpoints.str(offer, "formattedStart"))).append("</li>");
                }
            }
            body.append("</ul>");
        }
        return Response.html(page(LoyaltyEndpoints.str(event, "title"), body.toString()));
    }

    // ---- the club's landing page (for those who are not members) and sign-up

    Response landing(Request request) {
        return Response.html(page("The club", "<h1>The club</h1><p>Points on every purchase, offers only for members"
                + " and invitations to club events.</p><a id=\"join\" href=\"signup\">Join the club</a>"));
    }

    /** GET shows the form; POST with terms=yes makes the signed-in user a member (a club number, the welcome points). */
    Response signUp(Request request) {
        JsonObject user = Members.signedIn(request);
        if (user == null) {
            return Response.html(page("Join the club", "<p>Please <a href=\"hm-app://login\">log in</a> to join the club.</p>"));
        }
        if (Members.isMember(user)) {
            return Response.html(page("Join the club", "<p id=\"message\">You are already a club member.</p>"));
        }
        String error = null;
        if ("POST".equals(request.method())) {
            if (!"yes".equals(request.param("terms"))) {
                error = "Please accept the club's terms to join.";
            } else {
                JsonObject record = Members.club(user);
                record.addProperty("membershipStatus", Members.FULL);
                record.addProperty("clubNumber", "7009" + String.format("%06d",
                        Integer.parseInt("0" + LoyaltyEndpoints.str(user, "customerId").replaceAll("\\D", ""))));
                record.addProperty("pointsBalance", club.welcomePoints());
                record.addProperty("membershipStartDate", LocalDate.now().toString());
                return redirect("hm-app://viewState?state=success&where=hmbridge://joined-club");
            }
        }
        return Response.html(page("Join the club", (error == null ? "" : "<p id=\"message\">" + esc(error) + "</p>")
                + "<p>Hi " + esc(LoyaltyEndpoints.str(user, "greeting")) + ", membership is free.</p>"
                + "<form method=\"post\"><label><input type=\"checkbox\" name=\"terms\" value=\"yes\"> I accept the club's terms</label>"
                + "<button type=\"submit\">Join</button></form>"));
    }

    // ---- leave

    /** GET shows the form; POST with confirm=yes ends the membership: the points are gone, the bookings cancelled. */
    Response leave(Request request) {
        JsonObject user = Members.signedIn(request);
        if (user == null) {
            return Response.html(page("Leave the club", "<p>Please <a href=\"hm-app://login\">log in</a> first.</p>"));
        }
        if (!Members.isMember(user)) {
            return Response.html(page("Leave the club", "<p id=\"message\">You are not a club member.</p>"));
        }
        int points = Members.points(user);
        String error = null;
        if ("POST".equals(request.method())) {
            if (!"yes".equals(request.param("confirm"))) {
                error = "Please confirm that you want to leave the club.";
            } else {
                JsonObject record = Members.club(user);
                record.addProperty("membershipStatus", Members.SUBSCRIBER);
                record.addProperty("pointsBalance", 0);
                record.remove("clubNumber");
                club.bookings(user).clear();
                String message = "You have left the club." + (points > 0 ? " Your " + points + " points have expired." : "");
                return redirect("hm-app://context?status=success&message="
                        + URLEncoder.encode(message, StandardCharsets.UTF_8).replace("+", "%20"));
            }
        }
        return Response.html(page("Leave the club", (error == null ? "" : "<p id=\"message\">" + esc(error) + "</p>")
                + "<p>If you leave the club, your " + points + " points will expire.</p>"
                + "<form method=\"post\"><label><input type=\"checkbox\" name=\"confirm\" value=\"yes\"> I want to leave the club</label>"
                + "<button type=\"submit\">Leave</button></form>"));
    }

    /** An offer's or news item's picture: a PNG of one colour taken from its name. */
    static Response image(Request request) throws IOException {
        BufferedImage image = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(Color.HSBtoRGB((request.pathParam("name").hashCode() & 0xff) / 255f, 0.3f, 0.9f)));
        graphics.fillRect(0, 0, 96, 64);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Response.bytes(png.toByteArray(), "image/png");
    }

    // ---- helpers

    private static Response redirect(String location) {
        return Response.status(302, "").withHeader("Location", location);
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
