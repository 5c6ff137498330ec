/*
 * Drives a favorite toggle button on a product screen against the favorites web service. The
 * constructor captures the button, a progress view and the activity. setupFavoriteButton installs
 * a click handler and asks the server whether the current product's article is a favorite. Each
 * click flips the button's selected state at once, disables it, shows progress and sends an add or
 * delete request through FavoritesManager. The response re-enables the button and sends a Tealium
 * event; failure reverts the selection with an error dialog, success fades in the new icon.
 * mCurrentProduct is the state the click handler reads.
 */
package com.hm.features.favorites;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.hm.R;
import com.hm.app.HMError;
import com.hm.features.store.products.Product;
import com.hm.metrics.telium.Tealium;
import com.hm.text.Texts;
import com.hm.utils.FavoriteUtil;
import com.hm.utils.dialogs.ErrorDialog;

public class FavoritesHelper {

    private ImageView mFavoriteButton;
    /**
     * Set only by setArticleAndUpdateFavoriteButton, and only when favorites are enabled; while
     * null, getCurrentArticleCode yields an empty string for requests and tracking.
     */
    private Product mCurrentProduct;
    private Activity mContext;
    private View mFavoriteProgress;

    public FavoritesHelper(final ImageView favoriteButton, final View favoriteProgress, final Activity context) {
        mContext = context;
        mFavoriteButton = favoriteButton;
        mFavoriteProgress = favoriteProgress;
    }

    /**
     * When favorites are disabled the button is hidden and gets no listener. Otherwise the
     * listener is installed here once and then the product's favorite state is loaded.
     * isMyStyleOrigin is captured by the listener and decides the shop origin sent with tracking.
     */
    public void setupFavoriteButton(final Product currentProduct, final boolean isMyStyleOrigin) {
        mFavoriteProgress.setVisibility(View.INVISIBLE);
        if (!FavoriteUtil.isFavoritesEnabled(mContext)) {
            mFavoriteButton.setVisibility(View.INVISIBLE);
        } else {
            mFavoriteButton.setOnClickListener(v -> {
                // The selection is toggled before the request so the icon state follows the tap
                // immediately; the response handler flips it back if the call fails. Disabling
                // blocks a second request until the callback re-enables the button.
                mFavoriteButton.setSelected(!mFavoriteButton.isSelected());
                mFavoriteButton.setEnabled(false);
                mFavoriteProgress.setVisibility(View.VISIBLE);
                // Reads the already toggled state: a button that was unselected is now selected,
                // so the tap means add.
                if (mFavoriteButton.isSelected()) {
                    // Uses the field rather than the setup argument, so a later
                    // setArticleAndUpdateFavoriteButton call retargets this same listener to
                    // another product.
                    selectAsFavorite(mCurrentProduct, isMyStyleOrigin);
                } else {
                    deleteFavorite(mCurrentProduct, isMyStyleOrigin);
                }
            });
            setArticleAndUpdateFavoriteButton(currentProduct);
        }
    }

    /**
     * Callers can switch to another product without reinstalling the listener.
     * FavoritesManager.isFavorite only calls back on a successful response with a parsed favorite,
     * so on failure the button keeps its previous selected state and icon.
     */
    public void setArticleAndUpdateFavoriteButton(final Product product) {
        if (!FavoriteUtil.isFavoritesEnabled(mContext)) {
            return;
        }
        mCurrentProduct = product;
        FavoritesManager.isFavorite(getCurrentArticleCode(mCurrentProduct), mContext, isFavorite -> {
            if (isFavorite) {
                mFavoriteButton.setSelected(true);
                // The selected flag is set even when no activity is held; only the drawable swap
                // needs it.
                if (mContext != null) {
                    mFavoriteButton.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.favorite_button_active));
                }
            } else {
                mFavoriteButton.setSelected(false);
                if (mContext != null) {
                    mFavoriteButton.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.favorite_button_inactive));
                }
            }
        });
    }

    private void deleteFavorite(Product product, boolean isMyStyleOrigin) {
        // On failure the button returns to selected because the favorite still exists, and a
        // remove error dialog is shown. On success the icon fades to inactive. Re-enabling, hiding
        // progress and tracking run in both branches.
        FavoritesManager.deleteFavorite(getCurrentArticleCode(product), mContext, response -> {
            if (!response.isSuccess()) {
                mFavoriteButton.setSelected(true);
                ErrorDialog.showBasicErrorDialog(mContext, Texts.get(mContext, "favorites.remove.error.header.text"), Texts.get(mContext, "favorites.remove.error.message.text"), null);
            } else {
                fadeOutButton(R.drawable.favorite_button_inactive);
            }
            mFavoriteButton.setEnabled(true);
            mFavoriteProgress.setVisibility(View.INVISIBLE);
            removeFromFavTealiumTracking(product, isMyStyleOrigin);
        });
    }

    private void removeFromFavTealiumTracking(Product product, boolean isMyStyleOrigin) {
        Tealium.Event.CLICK_REMOVE_FROM_FAVOURITES
                .withParam("event_id", "Remove from favorites")
                .withParam("event_article_id", getCurrentArticleCode(product))
                .withParam("event_category", "Favorites")
                .withParam("event_product_id", getCurrentProductCode(product))
                .withParam("event_product_name", getCurrentProductName(product))
                .withParam("event_shop_origin", getShopOrigin(isMyStyleOrigin))
                .track();
    }

    private void selectAsFavorite(Product product, boolean isMyStyleOrigin) {
        FavoritesManager.addFavorite(getCurrentArticleCode(product), mContext, response -> {
            // Mirror of the delete path: failure deselects and lets showAddToFavoritesError pick
            // the dialog from the response's error code; success fades to the active icon.
            if (!response.isSuccess()) {
                mFavoriteButton.setSelected(false);
                showAddToFavoritesError(mContext, response.getHMError());
            } else {
                fadeOutButton(R.drawable.favorite_button_active);
            }
            addToFavTealiumTracking(product, isMyStyleOrigin);
            mFavoriteButton.setEnabled(true);
            mFavoriteProgress.setVisibility(View.INVISIBLE);
        });
    }

    private void addToFavTealiumTracking(Product product, boolean isMyStyleOrigin) {
        Tealium.Event.CLICK_ADD_TO_FAVOURITES
                .withParam("event_id", "Add to favorites")
                .withParam("event_article_id", getCurrentArticleCode(product))
                .withParam("event_category", "Favorites")
                .withParam("event_product_id", getCurrentProductCode(product))
                .withParam("event_product_name", getCurrentProductName(product))
                .withParam("event_shop_origin", getShopOrigin(isMyStyleOrigin))
                .track();
    }

    /**
     * Chains two 200 ms alpha animations: fade to 0, swap the drawable in the end listener, then
     * fade back to 1, so the icon changes while invisible and the transition lasts about 400 ms.
     */
    private void fadeOutButton(final int resultDrawable) {
        final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(mFavoriteButton, "alpha", 1).setDuration(200);
        final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(mFavoriteButton, "alpha", 0).setDuration(200);
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mFavoriteButton.setImageDrawable(ContextCompat.getDrawable(mContext, resultDrawable));
                fadeIn.start();
            }
        });
        fadeOut.start();
    }

    /**
     * Changes visibility only; it neither installs the click listener nor loads the favorite
     * state, which setupFavoriteButton does.
     */
    public void updateFavoriteButtonVisibility() {
        if (!FavoriteUtil.isFavoritesEnabled(mContext)) {
            mFavoriteButton.setVisibility(View.INVISIBLE);
        } else {
            mFavoriteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Prefers the code of the product's current article over the product's own article code, and
     * returns an empty string for a null product.
     */
    private String getCurrentArticleCode(Product product) {
        String result = "";
        if (product != null) {
            result = product.getArticleCode();
            if (product.getCurrentArticle() != null) {
                result = product.getCurrentArticle().articleCode;
            }
        }
        return result;
    }

    private String getCurrentProductCode(Product product) {
        return product != null ? product.getProductCode() : "";
    }

    private String getCurrentProductName(Product product) {
        return product != null ? product.getName() : "";
    }

    /**
     * Static so it can be used without a helper instance. MAX_AMOUNT_FAVORITES_REACHED shows the
     * limit texts; any other code, or a null error, shows the generic add error.
     */
    public static void showAddToFavoritesError(Activity activity, HMError hmError) {
        if(hmError != null && hmError.getCode() == HMError.MAX_AMOUNT_FAVORITES_REACHED) {
            ErrorDialog.showBasicErrorDialog(activity,
                    Texts.get(activity, "favorites.max.amount.reached.title"),
                    Texts.get(activity, "favorites.max.amount.reached.text"), null);
        }else {
            ErrorDialog.showBasicErrorDialog(activity,
                    Texts.get(activity, "favorites.add.error.header.text"),
                    Texts.get(activity, "favorites.add.error.message.text"), null);
        }
    }

    /**
     * "MY_STYLE" when the button lives in the my-style flow, "PDP" otherwise.
     */
    private String getShopOrigin(boolean isMyStyleOrigin) {
        return isMyStyleOrigin ? "MY_STYLE" : "PDP";
    }
}
