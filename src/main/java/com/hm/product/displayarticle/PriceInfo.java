/*
 * Two nullable, preformatted price strings, both null until set. Nothing here parses or compares
 * them, and toString prints both as a multi-line block.
 */
package com.hm.product.displayarticle;

/**
 * The prices of an article as the server formats them: the price and, when reduced, the old one.
 */
public class PriceInfo {

    private String formattedPrice = null;
    /**
     * Null when there is no old price or it was never set; the getter passes that null straight
     * through.
     */
    private String formattedOldPrice = null;

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public void setFormattedPrice(String value) {
        formattedPrice = value;
    }

    public String getFormattedOldPrice() {
        return formattedOldPrice;
    }

    public void setFormattedOldPrice(String value) {
        formattedOldPrice = value;
    }

    @Override
    public String toString() {
        return "class PriceInfo {\n  formattedPrice: " + formattedPrice + "\n  formattedOldPrice: "
                + formattedOldPrice + "\n}\n";
    }
}
