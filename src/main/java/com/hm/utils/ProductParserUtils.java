/*
 * One shared instance with no state applies the parsers' article filter. A single pass copies into
 * a new list every article not sold out, plus the requested one whatever its availability.
 */
package com.hm.utils;

import com.hm.features.store.products.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * Rules shared by the parsers of product details.
 */
public class ProductParserUtils {

    private static final ProductParserUtils INSTANCE = new ProductParserUtils();

    public static ProductParserUtils getInstance() {
        return INSTANCE;
    }

    /**
     * The articles (colours) that can still be bought: sold-out ones are left out, except the
     * article asked for, which is kept so its page can still show it. Order is kept.
     */
    public List<Product.ProductArticle> excludeSoldOutArticles(List<Product.ProductArticle> articles,
            String requestedArticleCode) {
        List<Product.ProductArticle> remaining = new ArrayList<Product.ProductArticle>();
        for (Product.ProductArticle article : articles) {
            // Articles A (sold out), B and C (sold out) with C requested give B, C; a null
            // articleCode never matches, even if requestedArticleCode is null.
            if (article.availability != Product.AVAILABILITY_SOLD_OUT
                    || (article.articleCode != null && article.articleCode.equals(requestedArticleCode))) {
                remaining.add(article);
            }
        }
        return remaining;
    }
}
