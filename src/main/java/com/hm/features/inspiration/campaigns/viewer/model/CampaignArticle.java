/*
 * Codes of one article on a campaign page; the article code is matched against products when
 * drawer items are prepared.
 */
package com.hm.features.inspiration.campaigns.viewer.model;

public class CampaignArticle {
    private String mArticleCode;
    private String mProductCode;

    public String getArticleCode() {
        return mArticleCode;
    }

    public void setArticleCode(String articleCode) {
        mArticleCode = articleCode;
    }

    public String getProductCode() {
        return mProductCode;
    }

    public void setProductCode(String productCode) {
        mProductCode = productCode;
    }
}
