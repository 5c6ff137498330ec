package com.hm.features.favorites;

import com.hm.app.HMError;

/**
 * An interface for user actions on favorites in the adapter
 */
public interface FavoriteCallback {
  /**
   * Add the favorite to the bag.
   */
  void addToBag(Favorite favorite);

  /**
   * Handle the result of removing a favorite
   */
  void removed(boolean success);

  /**
   * Handle the case when the favorite is successfully moved
   */
  void onFavoriteMoved(Favorite favorite);

  /**
   * Handle the case when the favorite cannot be moved
   */
  void onFavoriteMoveError(HMError error);
}
