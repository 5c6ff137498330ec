/*
 * Product from a related-products list that also carries a sales ticket string, which the adapter
 * reports when the item is clicked.
 */
package com.hm.merch.related;

import com.hm.merch.MerchArticle;

public class RelatedProduct extends MerchArticle {
    private static final long serialVersionUID = 4265644724198794036L;
    private String mESalesTicket;

    public String getESalesTicket() {
        return this.mESalesTicket;
    }

    public void setESalesTicket(String eSalesTicket) {
        this.mESalesTicket = eSalesTicket;
    }
}
