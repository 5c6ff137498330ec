// Stand-in for the shop's server (not part of the app): the club's members are the login part's
// users (shopserver.login, its users.json), and a user's "club" record there (membershipStatus,
// clubNumber, pointsBalance) is what sign-in, the profile and the account's club page answer. The
// loyalty part changes that record when a user joins or leaves or spends points, so it reaches the
// login part's user records here (the login part keeps them in its own instance, unexported).
package shopserver.loyalty;

import com.google.gson.JsonObject;


import shopserver.Part;
import shopserver.Parts;
import shopserver.Request;
import shopserver.login.LoginEndpoints;

final class Members {

    static final String FULL = "FULL";
    static final String SUBSCRIBER = "SUBSCRIBER";

    private Members() {
    }

    /** The signed-in user's record, or null for a visitor. */
    static JsonObject signedIn(Request request) {
        for (Part part : Parts.ALL) {
            if (part instanceof LoginEndpoints) {
                return ((LoginEndpoints) part).currentUser(request);
            }
        }
        throw new IllegalStateException("the login part is not registered");
    }

    /** The user's club record, made empty for a user who never had one. */
    static JsonObject club(JsonObject user) {
        if (!user.has("club")) {
            user.add("club", new JsonObject());
        }
        return user.getAsJsonObject("club");
    }

    static boolean isMember(JsonObject user) {
        JsonObject club = club(user);
        return club.has("membershipStatus") && FULL.equals(club.get("membershipStatus").getAsString());
    }

    static int points(JsonObject user) {
        JsonObject club = club(user);
        return club.has("pointsBalance") ? club.get("pointsBalance").getAsInt() : 0;
    }

    static String clubNumber(JsonObject user) {
        JsonObject club = club(user);
        return club.has("clubNumber") ? club.get("clubNumber").getAsString() : "";
    }
}
