// Stand-in for the shop's server (not part of the app): a user's pending deliveries with their
// totals computed from the rows' quantities and prices.
package shopserver.login;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import shopserver.Xml;
import shopserver.product.Catalogue;

import static shopserver.login.LoginEndpoints.string;

final class PendingOrdersXml {
    private PendingOrdersXml() {
    }

    /** The user's deliveries; host ("localhost:18080") is the server's address as the request reached it. */
    static Xml of(JsonObject user, String host) {
        double fee = user.has("deliveryFee") ? user.get("deliveryFee").getAsDouble() : 0;
        JsonArray deliveries = user.has("pendingDeliveries") ? user.getAsJsonArray("pendingDeliveries") : new JsonArray();
        Xml all = new Xml("pendingOrders");
        int items = 0;
        double total = 0;
        boolean first = true;
        for (JsonElement d : deliveries) {
            JsonObject delivery = d.getAsJsonObject();
            String tag = first ? "nextDelivery" : "comingDelivery";
            first = false;
            int count = 0;
            double products = 0;
            Xml rows = new Xml("rows");
            for (JsonElement r : delivery.getAsJsonArray("rows")) {
                JsonObject row = r.getAsJsonObject();
                int quantity = row.get("quantity").getAsInt();
                double unit = row.get("unitPrice").getAsDouble();
                count += quantity;
                products += quantity * unit;
                rows.open("row")
                        .value("rowId", string(row, "rowId"))
                        .value("productId", string(row, "productId"))
                        .value("articleId", string(row, "articleId"))
                        .value("activityArticleNumber", string(row, "articleId"))
                        .value("name", string(row, "name"))
                        .open("color").value("name", string(row, "color")).close("color")
                        .open("size").value("name", string(row, "size")).close("size")
                        .value("quantity", String.valueOf(quantity))
                        .value("maxQuantity", string(row, "maxQuantity"))
                        .value("deliveryDateRange", string(delivery, "dateRange"))
                        .value("unitPrice", Money.format(unit))
                        .value("totalPrice", Money.format(quantity * unit))
                        .value("sale", "false")
                        .value("discountRow", "false");
                image(rows, string(row, "articleId"), host);
                rows.close("row");
            }
            items += count;
            total += products + fee;
            all.open(tag)
                    .value("key", string(delivery, "key"))
                    .value("formattedDeliveryHeader", string(delivery, "header"))
                    .value("numberOfItems", String.valueOf(count))
                    .value("paymentMethod", string(delivery, "paymentMethod"))
                    .value("shippingDetails", string(delivery, "shippingDetails"))
                    .value("totalBeforeDiscount", Money.format(products))
                    .value("totalAfterDiscount", Money.format(products))
                    .value("deliveryFee", Money.format(fee))
                    .value("packageTotal", Money.format(products + fee))
                    .raw(rows.toString())
                    .close(tag);
        }
        JsonObject address = user.has("address") ? user.getAsJsonObject("address") : new JsonObject();
        all.open("deliveryLocation")
                .value("name", string(user, "firstName") + " " + string(user, "lastName"))
                .value("addressLine1", string(address, "street"))
                .value("postalCode", string(address, "postalCode"))
                .value("city", string(address, "city"))
                .close("deliveryLocation");
        all.open("summary")
                .value("numberOfItems", String.valueOf(items))
                .value("total", Money.format(total))
                .close("summary");
        return all;
    }

    /** The article's picture in the form that the app completes with its own scheme; none for an unknown article. */
    static void image(Xml x, String articleCode, String host) {
        Catalogue.Article article = Catalogue.article(articleCode);
        if (article != null) {
            x.open("image").value("url", article.imageSkeleton(host, 1)).close("image");
        }
    }
}
