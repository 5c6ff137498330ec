/*
 * Holds the text fields of one Style-with article as the parser sets them, and turns them into a
 * Product for the product viewer.
 */
package com.hm.features.store.view.stylewith;

import com.hm.features.store.products.Product;

import java.io.Serializable;

/**
 * Represents the one article in a Style-with group.
 */
public class StyleWithArticle implements Serializable {
    /**
     * Fixed rather than computed, so the serialized form does not change with unrelated edits to
     * the class.
     */
    private static final long serialVersionUID = -2496474558847810101L;

    private String mProductCode;
    private String mArticleCode;
    private String mName;
    private String mImageUrl;
    private String mDescription;
    private String mImageType;
    /**
     * Price is kept as the parsed text, not as a number.
     */
    private String mPrice;

    public String getName() {
        return mName;
    }

    public void setName(final String name) {
        mName = name;
    }

    public void setProductCode(final String productCode) {
        mProductCode = productCode;
    }

    public String getProductCode() {
        return mProductCode;
    }

    public void setArticleCode(final String articleCode) {
        mArticleCode = articleCode;
    }

    public String getArticleCode() {
        return mArticleCode;
    }

    public void setDescription(final String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setImageUrl(final String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getImageType() {
        return mImageType;
    }

    public void setImageType(final String imageType) {
        mImageType = imageType;
    }

    public void setPrice(final String price) {
        mPrice = price;
    }

    public String getPrice() {
        return mPrice;
    }

    /**
     * Represents the method used for converting the article to a product entry
     * 
     * @return the Product instance
     */
    public Product convertToProduct() {
        // Only product code, article code, description, image URL and price are passed; name and
        // image type are dropped, and the remaining arguments are null or false.
        return new Product(mProductCode, mArticleCode, mDescription, mImageUrl, mPrice, null,
                false, false, null);
    }
}
