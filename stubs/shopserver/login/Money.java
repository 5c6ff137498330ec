// Stand-in for the shop's server (not part of the app): prices as the shop's pages print them, in
// the currency of the request's market.
package shopserver.login;

import java.util.Locale;

final class Money {
    private Money() {
    }

    static String format(double amount) {
        return String.format(Locale.ROOT, "%.2f %s", amount, shopserver.product.Catalogue.currency());
    }
}
