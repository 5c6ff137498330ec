/*
 * A serializable product hotspot on a campaign page. It holds position, width, content anchor and
 * the article and product codes it was defined with. After initialisation it also holds the
 * matched Product and the slide's category and page ids; bubbles that find no product are removed
 * from their page.
 */
package com.hm.features.inspiration.campaigns.viewer.model;

import com.hm.features.store.products.Product;

import java.io.Serializable;

public class CampaignViewerBubble implements Serializable {

    /**
     * Fixed so serialized instances stay readable as fields change; altering it makes earlier
     * serialized bubbles fail to load.
     */
    private static final long serialVersionUID = 5815967574387264180L;

    private double mX;
    private double mY;
    private String mArticleCode;
    private String mProductCode;
    private BubbleContentAnchor mBubbleContentAnchor;
    /**
     * Null until matched by article code during slide initialisation.
     */
    private Product mProduct;
    /**
     * Copied from the slide together with the page id when the product is set.
     */
    private String mCategoryId;
    private String mPageId;
    private int mWidth;

    public Product getProduct() {
        return mProduct;
    }

    public void setProduct(Product product) {
        mProduct = product;
    }

    public void setX(double x) {
        mX = x;
    }

    public double getX() {
        return mX;
    }

    public void setY(double y) {
        mY = y;
    }

    public double getY() {
        return mY;
    }

    public void setArticleCode(String articleCode) {
        mArticleCode = articleCode;
    }

    public String getArticleCode() {
        return mArticleCode;
    }

    public void setProductCode(String productCode) {
        mProductCode = productCode;
    }

    public String getProductCode() {
        return mProductCode;
    }

    public void setBubbleContentAnchor(BubbleContentAnchor bubbleContentAnchor) {
        mBubbleContentAnchor = bubbleContentAnchor;
    }

    public BubbleContentAnchor getBubbleContentAnchor() {
        return mBubbleContentAnchor;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(String categoryId) {
        mCategoryId = categoryId;
    }

    public String getPageId() {
        return mPageId;
    }

    public void setPageId(String pageId) {
        mPageId = pageId;
    }

    public void setWidth(int width){
        mWidth = width;
    }

    public int getWidth() {
        return mWidth;
    }
}
