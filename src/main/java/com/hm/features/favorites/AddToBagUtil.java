/*
 * Sends an add-to-bag request for a favorite's selected product size and reports the result
 * through FavoriteCallback. On success, it stores the returned bag total, bag id and spotlight
 * message before calling onFavoriteMoved. On failure, it passes the parser's error to
 * onFavoriteMoveError.
 */
package com.hm.features.favorites;

import android.content.Context;

import com.hm.R;
import com.hm.features.store.bag.data.BagManager;
import com.hm.features.store.products.Product;
import com.hm.features.store.view.AddToBagParser;
import com.hm.scom.Callback;
import com.hm.scom.HmRequest;
import com.hm.scom.HmResponse;
import com.hm.scom.WebService;
import com.hm.utils.SpotlightMessageUtils;

public class AddToBagUtil {
  /**
   * Adds a favorite to the bag
   */
  public static void addFavoriteToBag(final Context context, final Favorite favorite,
          final FavoriteCallback favoriteCallback) {
    final Product product = favorite.getProduct();
    // A favorite with no product or no selected size returns here without invoking either callback
    // method, so the caller is never told.
    if (product == null || product.getSize() == null) {
      return;
    }
    WebService.Service service = WebService.Service.SHOPPING_BAG_ADD_ARTICLE;
    String bagIdParameter = BagManager.getBagIdParameter(context);
    // The bag id parameter is prefixed with "&" so it joins the body as an extra field; when no
    // bag id is known, an empty string is used instead.
    String post =
            context.getString(R.string.add_to_bag_content, product.getSize().activityArticleNumber, product
                    .getSize().code, "PD", bagIdParameter != null ? "&" + bagIdParameter : "", "");
    // The parser is held in a final local because the callback reads its parsed values after the
    // request completes.
    final AddToBagParser addToBagParser = new AddToBagParser();
    HmRequest request =
            new HmRequest.Builder(context).post(post).service(service).parser(addToBagParser).create();
    request.enqueue(new Callback() {
      @Override
      public void onResponse(HmResponse response) {
        if (response.isSuccess()) {
          BagManager.setBagTotalNumber(addToBagParser.getTotalNumberOfItemsInBag());
          // The returned bag id is stored so that later requests can send it through
          // getBagIdParameter.
          BagManager.setBagId(context, addToBagParser.getShoppingBagId());
          SpotlightMessageUtils.getInstance().setBagSpotlightMessage(context,
                  addToBagParser.getSpotlightOfferMessage());
          favoriteCallback.onFavoriteMoved(favorite);
        } else {
          favoriteCallback.onFavoriteMoveError(addToBagParser.getError());
        }
      }
    });
  }
}
