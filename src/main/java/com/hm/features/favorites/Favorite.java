/*
 * Gson-mapped favorite holding the display article and a favorite flag, which is read from either
 * "isFavorite" or "favorite"; the Product is attached afterwards through setProduct.
 */
package com.hm.features.favorites;

import com.google.gson.annotations.SerializedName;
import com.hm.features.store.products.Product;
import com.hm.product.displayarticle.DisplayArticle;

public class Favorite {

  @SerializedName(value = "mainarticle")
  private DisplayArticle mainArticle;

  @SerializedName(value = "isFavorite", alternate = "favorite")
  private boolean favorite;

  /**
   * A null product marks the favorite as not shoppable: the adapter shows the disabled overlay and
   * AddToBagUtil returns early.
   */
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
