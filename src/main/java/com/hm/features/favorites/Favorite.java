package com.hm.features.favorites;

import com.google.a.a.c;
import com.hm.features.store.products.Product;
import com.hm.product.displayarticle.DisplayArticle;

/**
 * Deserialized model. The annotated fields come from JSON. mProduct is not annotated and is only
 * set through setProduct.
 */
public class Favorite {

  @c(a = "mainarticle")
  private DisplayArticle mainArticle;

  /**
   * Accepts either "isFavorite" or "favorite" as the JSON key.
   */
  @c(a = "isFavorite", b = "favorite")
  private boolean favorite;

  private Product mProduct;

  Favorite() {
  }

  public Product getProduct() {
    return mProduct;
  }

  public void setProduct(Product product) {
    this.mProduct = product;

  }

  public boolean isFavorite() {
    return favorite;
  }

  public DisplayArticle getMainArticle() {
    return mainArticle;
  }

}
