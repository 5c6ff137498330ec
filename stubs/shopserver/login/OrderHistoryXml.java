// Stand-in for the shop's server (not part of the app): a user's delivered packages with totals
// computed from the rows.
package shopserver.login;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import shopserver.Xml;

import static shopserver.login.LoginEndpoints.string;

final class OrderHistoryXml {
    private OrderHistoryXml() {
    }

    /** The user's delivered packages; host ("localhost:18080") is the server's address as the request reached it. */
    static Xml of(JsonObject user, String host) {
        double fee = user.has("deliveryFee") ? user.get("deliveryFee").getAsDouble() : 0;
        JsonArray packages = user.has("orderHistory") ? user.getAsJsonArray("orderHistory") : new JsonArray();
        Xml all = new Xml("deliveryPackages");
        for (JsonElement p : packages) {
            JsonObject pack = p.getAsJsonObject();
            double total = 0;
            Xml rows = new Xml("orderRows");
            for (JsonElement r : pack.getAsJsonArray("rows")) {
                JsonObject row = r.getAsJsonObject();
                int quantity = row.get("quantity").getAsInt();
                double unit = row.get("unitPrice").getAsDouble();
                total += quantity * unit;
                rows.open("orderRow")
                        .value("name", string(row, "name"))
                        .open("colour").value("name", string(row, "colour")).close("colour")
                        .open("size").value("name", string(row, "size")).close("size")
                        .value("quantity", String.valueOf(quantity))
                        .value("unitPrice", Money.format(unit))
                        .value("totalPrice", Money.format(quantity * unit))
                        .value("activityArticleNumber", string(row, "articleNumber"))
                        .value("orderDate", string(row, "orderDate"));
                PendingOrdersXml.image(rows, string(row, "articleNumber"), host);
                rows.close("orderRow");
            }
            double discount = pack.has("discount") ? pack.get("discount").getAsDouble() : 0;
            all.open("deliveryPackage")
                    .value("deliveryPackageId", string(pack, "id"))
                    .value("type", string(pack, "type"))
                    .value("localizedType", string(pack, "localizedType"))
                    .value("deliveryDate", string(pack, "deliveryDate"))
                    .value("paymentMethod", string(pack, "paymentMethod"))
                    .value("total", Money.format(total))
                    .value("discount", Money.format(discount))
                    .value("totalAfterDiscount", Money.format(total - discount))
                    .value("deliveryFee", Money.format(fee))
                    .value("packageTotal", Money.format(total - discount + fee))
                    .value("trackLinkVisible", "false")
                    .raw(rows.toString())
                    .close("deliveryPackage");
        }
        return all;
    }
}
