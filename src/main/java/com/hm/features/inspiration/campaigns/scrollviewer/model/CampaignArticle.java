package com.hm.features.inspiration.campaigns.scrollviewer.model;

/**
 * Represents an encapsule of article code and product code associated to one slide in the campaign
 */
public class CampaignArticle {

    /**
     * Matched against Product.getArticleCode to choose drawer items; the product code takes no
     * part in that matching.
     */
    private String mArticleCode;

    private String mProductCode;

    public String getArticleCode() {
        return mArticleCode;
    }

    public void setArticleCode(String articleCode) {
        this.mArticleCode = articleCode;
    }

    public String getProductCode() {
        return mProductCode;
    }

    public void setProductCode(String productCode) {
        this.mProductCode = productCode;
    }

}
