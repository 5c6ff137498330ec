/*
 * Mutable holder pairing a stock size string with a size name, both null until set; DisplayArticle
 * keeps a list of these.
 */
package com.hm.product.displayarticle;

public class AvailableSizeInfo {

    private String stockSize;
    private String sizeName;

    public String getStockSize() {
        return stockSize;
    }

    public void setStockSize(String value) {
        stockSize = value;
    }

    public String getSizeName() {
        return sizeName;
    }

    public void setSizeName(String value) {
        sizeName = value;
    }

}
