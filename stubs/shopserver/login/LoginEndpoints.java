// Stand-in for the shop's server (not part of the app): sign-in and the member's account. Checks
// the password against its own users file (users.json beside this class), keeps the signed-in user
// in the session, and answers the account pages (overview, pending orders, order history, club,
// balance, payments, profile) for that user from the same file; password changes and pending-order
// edits are kept in memory for the server's lifetime. The web view's profile and password pages
// (hmrest.webview.url.my.profile.edit.*) are forms that change the same user record.
package shopserver.login;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import shopserver.Part;
import shopserver.Request;
import shopserver.Response;
import shopserver.ShopServer;
import shopserver.Xml;

public class LoginEndpoints implements Part {

    /** The session key holding the signed-in user's name. */
    public static final String SESSION_USER = "login.user";

    private static final int MIN_PASSWORD_LENGTH = 8;

    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private final Map<String, String> rememberMe = new ConcurrentHashMap<>();
    private final Map<String, String> mailifyTokens = new ConcurrentHashMap<>();

    @Override
    public void register(ShopServer server) {
        for (JsonElement user : ShopServer.readJson("/shopserver/login/users.json").getAsJsonArray()) {
            JsonObject copy = user.getAsJsonObject().deepCopy();
            users.put(key(copy.get("userName").getAsString()), copy);
        }
        // normal services: base + "/" + locale + path; v2 services: base + "/v2/" + locale + path
        server.route("POST", "/{locale}/login", this::login);
        server.route("POST", "/{locale}/login/mailify", this::mailify);
        server.route("POST", "/{locale}/login/changepassword", this::changePassword);
        server.route("POST", "/{locale}/login/rememberme", this::rememberMeLogin);
        server.route("GET", "/{locale}/logout", this::logout);
        server.route("GET", "/{locale}/login/state", this::loginState);
        server.route("GET", "/v2/{locale}/my/account", this::myHm);
        server.route("*", "/v2/{locale}/my/pendingorders", this::pendingOrders);
        server.route("GET", "/v2/{locale}/my/orders", this::orderHistory);
        server.route("GET", "/v2/{locale}/my/club", this::club);
        server.route("GET", "/v2/{locale}/my/balance", this::balance);
        server.route("GET", "/v2/{locale}/my/payments", this::payments);
        server.route("GET", "/v2/{locale}/my/profile", this::profile);
        // web-view pages: webview base + market part + the property's path
        server.route("*", "/web/{country}/{language}/account/profile", this::profilePage);
        server.route("*", "/web/{country}/{language}/account/password", this::passwordPage);
    }

    /** The signed-in user of this request's session, or null. */
    public static String signedInUser(Request request) {
        Object user = request.session().get(SESSION_USER);
        return user == null ? null : user.toString();
    }

    private static String key(String userName) {
        return userName.trim().toLowerCase(Locale.ROOT);
    }

    /** The signed-in user's record, or null for a visitor. */
    public JsonObject currentUser(Request request) {
        String name = signedInUser(request);
        return name == null ? null : users.get(key(name));
    }

    // ---- sign-in

    private Response login(Request request) {
        String userName = param(request, "userName");
        String password = param(request, "password");
        if (isEmpty(userName) || isEmpty(password)) {
            return failure("Please enter your e-mail address and password.");
        }
        JsonObject user = users.get(key(userName));
        if (user == null || !password.equals(string(user, "password"))) {
            return failure("The e-mail address or password is incorrect.");
        }
        if (bool(user, "insecurePassword")) {
            Xml xml = new Xml("loginResponse").value("state", "FAILURE_INSECURE_PASSWORD");
            return xml(xml);
        }
        if (user.has("mailifySuggestion")) {
            String token = UUID.randomUUID().toString();
            mailifyTokens.put(token, key(userName));
            Xml xml = new Xml("loginResponse")
                    .value("state", "MAILIFY")
                    .value("mailifyNeeded", "true")
                    .value("mailifyToken", token)
                    .value("mailifyUsernameSuggestion", string(user, "mailifySuggestion"))
                    .value("mailifyUsernameInfoText", "From now on you log in with your e-mail address. Confirm it to continue.");
            return xml(xml);
        }
        return success(request, user);
    }

    private Response mailify(Request request) {
        String original = param(request, "userName");
        String newName = param(request, "newUserName");
        String token = param(request, "mailifyToken");
        String owner = token == null ? null : mailifyTokens.get(token);
        if (original == null || owner == null || !owner.equals(key(original))) {
            return failure("Your session has expired. Please log in again.");
        }
        if (isEmpty(newName) || !newName.contains("@")) {
            return failure("Please enter a valid e-mail address.");
        }
        if (users.containsKey(key(newName)) && !key(newName).equals(owner)) {
            return failure("This e-mail address is already in use.");
        }
        JsonObject user = users.remove(owner);
        mailifyTokens.remove(token);
        user.remove("mailifySuggestion");
        user.addProperty("userName", newName.trim());
        users.put(key(newName), user);
        return success(request, user);
    }

    private Response changePassword(Request request) {
        String userName = param(request, "userName");
        JsonObject user = userName == null ? null : users.get(key(userName));
        String error = setPassword(user, param(request, "oldPassword"), param(request, "newPassword"));
        return error != null ? failure(error) : success(request, user);
    }

    /** Sets the user's new password when the old one is right and the new one allowed; else the reason. */
    private static String setPassword(JsonObject user, String oldPassword, String newPassword) {
        if (user == null || oldPassword == null || !oldPassword.equals(string(user, "password"))) {
            return "The e-mail address or password is incorrect.";
        }
        if (newPassword == null || newPassword.length() < MIN_PASSWORD_LENGTH) {
            return "The new password must have at least " + MIN_PASSWORD_LENGTH + " characters.";
        }
        if (newPassword.equals(oldPassword)) {
            return "The new password must differ from the old one.";
        }
        user.addProperty("password", newPassword);
        user.remove("insecurePassword");
        return null;
    }

    private Response rememberMeLogin(Request request) {
        String token = param(request, "rememberMeToken");
        String owner = token == null ? null : rememberMe.get(token);
        JsonObject user = owner == null ? null : users.get(owner);
        if (user == null) {
            return failure("Please log in again.");
        }
        return success(request, user);
    }

    private Response logout(Request request) {
        String user = signedInUser(request);
        request.session().remove(SESSION_USER);
        if (user != null) {
            rememberMe.values().removeIf(key(user)::equals);
        }
        return xml(new Xml("logoutResponse").value("state", "SUCCESS"));
    }

    private Response loginState(Request request) {
        return xml(new Xml("loginState")
                .value("status", String.valueOf(currentUser(request) != null))
                .value("guest", "false"));
    }

    private Response failure(String message) {
        return xml(new Xml("loginResponse").value("state", "FAILURE").value("message", message));
    }

    private Response success(Request request, JsonObject user) {
        String userName = string(user, "userName");
        request.session().put(SESSION_USER, userName);
        String token = UUID.randomUUID().toString();
        rememberMe.put(token, key(userName));
        JsonObject club = object(user, "club");
        Xml xml = new Xml("loginResponse")
                .value("state", "SUCCESS")
                .value("userName", userName)
                .value("greeting", string(user, "greeting"))
                .value("email", string(user, "email"))
                .value("loginId", string(user, "loginId"))
                .value("customerId", string(user, "customerId"))
                .value("bpId", string(user, "bpId"))
                .value("rememberme", token)
                .value("merged", "-1")
                .value("pointsBalance", String.valueOf(club.has("pointsBalance") ? club.get("pointsBalance").getAsInt() : 0))
                .value("customerLoyaltyId", string(club, "clubNumber"))
                .value("loyaltyClubMembershipStatus", club.has("membershipStatus") ? string(club, "membershipStatus") : "INITIAL")
                .value("expirationPoints", string(club, "expirationPoints"))
                .value("pointsExpirationDateTime", string(club, "pointsExpirationDateTime"));
        return xml(xml);
    }

    // ---- account pages

    private Response notSignedIn() {
        return xml(new Xml("errorResponse").value("errorCode", "1004").value("message", "Please log in to see your account."));
    }

    private Response myHm(Request request) {
        JsonObject user = currentUser(request);
        Xml xml = new Xml("mySite").open("mySiteLinks");
        link(xml, "My orders", "hmbridge://pendingorders", user == null ? 0 : count(user, "pendingDeliveries"));
        link(xml, "My shopping", "hmbridge://myshopping", 0);
        link(xml, "Club", "hmbridge://club", 0);
        link(xml, "Balance", "hmbridge://mybalance", 0);
        link(xml, "Payment", "hmbridge://mypayments", 0);
        link(xml, "My profile", "hmbridge://myprofile", 0);
        xml.close("mySiteLinks").value("mySiteClosed", "false");
        return xml(xml);
    }

    private static void link(Xml xml, String name, String link, int badge) {
        xml.open("mySiteLink").value("name", name).value("link", link).value("enabled", "true")
                .value("secure", "true").value("badge", String.valueOf(badge)).close("mySiteLink");
    }

    /** GET lists the pending deliveries; PUT (deliveryKey, rowId, quantity) changes a row's quantity, 0 removes it. */
    private Response pendingOrders(Request request) {
        JsonObject user = currentUser(request);
        if (user == null) {
            return notSignedIn();
        }
        if ("PUT".equals(request.method()) || "POST".equals(request.method())) {
            String error = changeQuantity(user, param(request, "deliveryKey"), param(request, "rowId"), param(request, "quantity"));
            if (error != null) {
                return xml(new Xml("errorResponse").value("errorCode", "1002").value("message", error));
            }
        }
        return xml(PendingOrdersXml.of(user, request.host()));
    }

    private static String changeQuantity(JsonObject user, String deliveryKey, String rowId, String quantity) {
        int newQuantity;
        try {
            newQuantity = Integer.parseInt(quantity);
        } catch (NumberFormatException | NullPointerException e) {
            return "Invalid quantity.";
        }
        JsonArray deliveries = user.getAsJsonArray("pendingDeliveries");
        for (Iterator<JsonElement> d = deliveries.iterator(); d.hasNext(); ) {
            JsonObject delivery = d.next().getAsJsonObject();
            if (!delivery.get("key").getAsString().equals(deliveryKey)) {
                continue;
            }
            JsonArray rows = delivery.getAsJsonArray("rows");
            for (Iterator<JsonElement> r = rows.iterator(); r.hasNext(); ) {
                JsonObject row = r.next().getAsJsonObject();
                if (!row.get("rowId").getAsString().equals(rowId)) {
                    continue;
                }
                if (newQuantity < 0 || newQuantity > row.get("maxQuantity").getAsInt()) {
                    return "The quantity must be between 0 and " + row.get("maxQuantity").getAsInt() + ".";
                }
                if (newQuantity == 0) {
                    r.remove();
                } else {
                    row.addProperty("quantity", newQuantity);
                }
                if (rows.size() == 0) {
                    d.remove();
                }
                return null;
            }
            return "The item is no longer in this order.";
        }
        return "The order can no longer be changed.";
    }

    private Response orderHistory(Request request) {
        JsonObject user = currentUser(request);
        return user == null ? notSignedIn() : xml(OrderHistoryXml.of(user, request.host()));
    }

    private Response club(Request request) {
        JsonObject user = currentUser(request);
        if (user == null) {
            return notSignedIn();
        }
        JsonObject club = object(user, "club");
        Xml xml = new Xml("club")
                .value("firstName", string(user, "firstName"))
                .value("lastName", string(user, "lastName"))
                .value("clubNumber", string(club, "clubNumber"))
                .value("membershipStartDate", string(club, "membershipStartDate"))
                .value("membershipStopDate", string(club, "membershipStopDate"));
        double accumulated = 0;
        JsonArray purchases = club.has("purchases") ? club.getAsJsonArray("purchases") : new JsonArray();
        for (JsonElement p : purchases) {
            accumulated += p.getAsJsonObject().get("amount").getAsDouble();
        }
        for (String kind : new String[]{"bonus", "goldBonus"}) {
            if (club.has(kind)) {
                JsonObject bonus = club.getAsJsonObject(kind);
                xml.open(kind)
                        .value("currentAmountAsString", Money.format(bonus.get("current").getAsDouble()))
                        .value("amountLeftToNextBonusAsString", Money.format(bonus.get("leftToNext").getAsDouble()))
                        .close(kind);
            }
        }
        xml.value("accumulatedPurchasesAsString", Money.format(accumulated)).open("transactions");
        for (JsonElement p : purchases) {
            JsonObject purchase = p.getAsJsonObject();
            xml.open("transaction")
                    .value("date", string(purchase, "date"))
                    .value("amount", Money.format(purchase.get("amount").getAsDouble()))
                    .value("occasion", string(purchase, "occasion"))
                    .value("shopName", string(purchase, "shop"))
                    .close("transaction");
        }
        return xml(xml.close("transactions"));
    }

    /** The running balance after each transaction, newest last; the current balance is the last one. */
    private Response balance(Request request) {
        JsonObject user = currentUser(request);
        if (user == null) {
            return notSignedIn();
        }
        JsonObject balance = object(user, "balance");
        JsonArray transactions = balance.has("transactions") ? balance.getAsJsonArray("transactions") : new JsonArray();
        double running = 0;
        Xml rows = new Xml("transactions");
        for (JsonElement t : transactions) {
            JsonObject transaction = t.getAsJsonObject();
            running += transaction.get("amount").getAsDouble();
            rows.open("transaction")
                    .value("date", string(transaction, "date"))
                    .value("amount", Money.format(transaction.get("amount").getAsDouble()))
                    .value("occasion", string(transaction, "occasion"))
                    .value("balance", Money.format(running))
                    .close("transaction");
        }
        Xml xml = new Xml("balance")
                .value("currentLimit", Money.format(balance.has("limit") ? balance.get("limit").getAsDouble() : 0))
                .value("currentBalance", Money.format(running))
                .value("monthlyInstallments", Money.format(balance.has("monthlyInstallments") ? balance.get("monthlyInstallments").getAsDouble() : 0))
                .value("eligibleForMonthlyInstallments", String.valueOf(bool(balance, "eligibleForMonthlyInstallments")))
                .raw(rows.toString());
        return xml(xml);
    }

    private Response payments(Request request) {
        JsonObject user = currentUser(request);
        if (user == null) {
            return notSignedIn();
        }
        JsonObject payment = object(user, "payment");
        JsonObject address = object(payment, "billingAddress");
        Xml xml = new Xml("paymentInfo")
                .value("cardBrand", string(payment, "cardBrand"))
                .value("cardNo", string(payment, "cardNo"))
                .value("expiryDate", string(payment, "expiryDate"))
                .open("billingAddress")
                .value("street", string(address, "street"))
                .value("businessName", string(address, "businessName"))
                .value("city", string(address, "city"))
                .value("region", string(address, "region"))
                .value("postalCode", string(address, "postalCode"))
                .close("billingAddress")
                .open("availableCreditCards");
        if (payment.has("availableCreditCards")) {
            for (JsonElement card : payment.getAsJsonArray("availableCreditCards")) {
                xml.value("availableCreditCard", card.getAsString());
            }
        }
        return xml(xml.close("availableCreditCards"));
    }

    private Response profile(Request request) {
        JsonObject user = currentUser(request);
        if (user == null) {
            return Response.status(401, "{\"message\":\"Please log in to see your account.\"}")
                    .withHeader("Content-Type", "application/json; charset=utf-8");
        }
        JsonObject club = object(user, "club");
        JsonObject json = new JsonObject();
        for (String field : new String[]{"userName", "title", "firstName", "lastName", "birthYear", "email", "mobile",
                "phoneNumber", "gender", "greeting"}) {
            if (user.has(field)) {
                json.add(field, user.get(field));
            }
        }
        json.addProperty("clubNumber", string(club, "clubNumber"));
        json.addProperty("fashionNewsletterSubscription", bool(user, "newsletter"));
        json.addProperty("addressChangeable", true);
        if (user.has("address")) {
            json.add("address", user.get("address"));
        }
        if (user.has("country")) {
            json.add("country", user.get("country"));
        }
        JsonObject loyalty = new JsonObject();
        loyalty.addProperty("pointsBalance", String.valueOf(club.has("pointsBalance") ? club.get("pointsBalance").getAsInt() : 0));
        loyalty.addProperty("customerLoyaltyId", string(club, "clubNumber"));
        loyalty.addProperty("bpId", string(user, "bpId"));
        loyalty.addProperty("loyaltyClubMembershipStatus", club.has("membershipStatus") ? string(club, "membershipStatus") : "INITIAL");
        loyalty.addProperty("pendingLoyaltyClubMember", false);
        loyalty.addProperty("expirationPoints", string(club, "expirationPoints"));
        json.add("loyalty", loyalty);
        return Response.json(json);
    }

    // ---- the web view's account forms

    private static final String[] PROFILE_FIELDS = {"firstName", "lastName", "email", "mobile", "phoneNumber"};
    private static final String[] ADDRESS_FIELDS = {"street", "postalCode", "city"};

    /**
     * GET: the signed-in user's details in a form; POST: saves the fields sent to the user record
     * and hands the web view back to the app (hm-app://viewState), whose profile then reloads.
     */
    private Response profilePage(Request request) {
        JsonObject user = currentUser(request);
        if (user == null) {
            return page("My profile", "<p>Please log in to see your account.</p>");
        }
        JsonObject address = object(user, "address");
        if ("POST".equals(request.method())) {
            for (String field : PROFILE_FIELDS) {
                if (request.param(field) != null) {
                    user.addProperty(field, request.param(field).trim());
                }
            }
            for (String field : ADDRESS_FIELDS) {
                if (request.param(field) != null) {
                    address.addProperty(field, request.param(field).trim());
                }
            }
            user.add("address", address);
            // a checkbox is sent only when ticked
            user.addProperty("newsletter", request.param("newsletter") != null);
            return saved();
        }
        StringBuilder form = new StringBuilder("<form method=\"post\">");
        for (String field : PROFILE_FIELDS) {
            form.append(input(field, string(user, field)));
        }
        for (String field : ADDRESS_FIELDS) {
            form.append(input(field, string(address, field)));
        }
        form.append("<p><label><input type=\"checkbox\" name=\"newsletter\"").append(bool(user, "newsletter") ? " checked" : "")
                .append("> Fashion news by e-mail</label></p><p><button type=\"submit\">Save</button></p></form>");
        return page("My profile", form.toString());
    }

    /** GET: the form; POST: changes the signed-in user's password by the same rules as the app's change. */
    private Response passwordPage(Request request) {
        JsonObject user = currentUser(request);
        if (user == null) {
            return page("Change password", "<p>Please log in to see your account.</p>");
        }
        String message = "";
        if ("POST".equals(request.method())) {
            String error = setPassword(user, request.param("oldPassword"), request.param("newPassword"));
            if (error == null) {
                return saved();
            }
            message = "<p>" + escape(error) + "</p>";
        }
        return page("Change password", message + "<form method=\"post\">" + input("oldPassword", "") + input("newPassword", "")
                + "<p><button type=\"submit\">Change password</button></p></form>");
    }

    private static Response saved() {
        return Response.status(302, "").withHeader("Location", "hm-app://viewState?state=success");
    }

    private static String input(String name, String value) {
        String type = name.endsWith("Password") ? "password" : "text";
        return "<p><label>" + name + " <input type=\"" + type + "\" name=\"" + name + "\" value=\"" + escape(value) + "\"></label></p>";
    }

    private static Response page(String title, String body) {
        return Response.html("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- helpers

    /** A query or form field; the body is read as a form whatever its declared type. */
    static String param(Request request, String name) {
        String value = request.param(name);
        return value != null ? value : Forms.parse(request.body()).get(name);
    }

    static Response xml(Xml xml) {
        return Response.text(xml.document()).withHeader("Content-Type", "text/xml; charset=utf-8");
    }

    static String string(JsonObject object, String field) {
        return object != null && object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsString() : "";
    }

    static boolean bool(JsonObject object, String field) {
        return object != null && object.has(field) && object.get(field).getAsBoolean();
    }

    static JsonObject object(JsonObject object, String field) {
        return object != null && object.has(field) ? object.getAsJsonObject(field) : new JsonObject();
    }

    private static int count(JsonObject object, String field) {
        return object.has(field) ? object.getAsJsonArray(field).size() : 0;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
