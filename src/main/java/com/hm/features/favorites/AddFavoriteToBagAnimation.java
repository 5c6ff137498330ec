/*
 * Plays a chain of view animations after a favorite is added to the bag. The article image
 * animates in and then out, then the bag indicator is shown or updated, and finally an exit
 * animation runs on the image. The class is the listener for all five animations, and
 * onAnimationEnd picks the next step by checking which animation object just finished, so the
 * chain only moves forward through that callback. startAnimation reads the bag count once into
 * mItemsInBag, and a later step in the chain writes that count to the indicator.
 */
package com.hm.features.favorites;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.store.bag.data.BagManager;
import com.hm.images.ImageLoader;
import com.hm.product.displayarticle.Media;
import com.hm.utils.ReducedAnimationListener;
import com.hm.utils.json.UrlUtil;

public class AddFavoriteToBagAnimation extends ReducedAnimationListener {
  private final ImageView mImage;
  private Context mContext;
  private TextView mBagIndicator;
  /**
   * Read once in startAnimation and shown later in onAnimationEnd, so the indicator shows the
   * count from the moment the animation began.
   */
  private int mItemsInBag;
  private final Animation mImageInAnimation;
  private final Animation mImageOutAnimation;
  private final Animation mBagIndicatorInAnimation;
  private final Animation mBagIndicatorUpdateAnimation;
  private final Animation mEverythingOutAnimation;

  public AddFavoriteToBagAnimation(final View parentView, TextView bagIndicator) {
    mContext = parentView.getContext();
    mBagIndicator = bagIndicator;

    mEverythingOutAnimation =
            AnimationUtils.loadAnimation(mContext, R.anim.shop_item_details_overlay_out);
    mEverythingOutAnimation.setAnimationListener(this);

    mImageInAnimation = AnimationUtils
            .loadAnimation(mContext, R.anim.favorite_item_details_add_to_bag_image_in);
    mImageInAnimation.setAnimationListener(this);

    mImageOutAnimation =
            AnimationUtils.loadAnimation(mContext, R.anim.favorite_item_details_add_to_bag_image_out);
    mImageOutAnimation.setAnimationListener(this);

    mBagIndicatorInAnimation =
            AnimationUtils.loadAnimation(mContext, R.anim.shop_item_details_add_to_bag_indicator_in);
    mBagIndicatorInAnimation.setAnimationListener(this);

    mBagIndicatorUpdateAnimation = AnimationUtils.loadAnimation(mContext,
            R.anim.shop_item_details_add_to_bag_indicator_update);
    mBagIndicatorUpdateAnimation.setAnimationListener(this);

    // The image view is looked up in parentView's layout by this id and is then used without a
    // null check in both startAnimation and onAnimationEnd.
    mImage = (ImageView) parentView.findViewById(R.id.favorite_article_image_animation);
  }

  public void startAnimation(Favorite item) {
    mItemsInBag = BagManager.getNumProductsInBag(mImage.getContext());
    mImage.setVisibility(View.VISIBLE);
    mImage.startAnimation(mImageInAnimation);
    ImageLoader imageLoader = ImageLoader.getInstance(mContext);
    Media primaryImage = item.getMainArticle().getPrimaryImage();
    Media secondaryImage = item.getMainArticle().getSecondaryImage();
    // The secondary image is used only when it is a still-life front shot; otherwise the primary
    // image is loaded, and that image is read without a null check.
    if (secondaryImage != null) {
      if (secondaryImage.getType().equals(Media.TypeEnum.STILL_LIFE_FRONT)) {
        imageLoader.load(new UrlUtil().createImageUrl(mContext, secondaryImage.getUrl()))
                .into(mImage);
      } else {
        imageLoader.load(new UrlUtil().createImageUrl(mContext, primaryImage.getUrl())).into(mImage);
      }
    } else {
      imageLoader.load(new UrlUtil().createImageUrl(mContext, primaryImage.getUrl())).into(mImage);
    }
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    // Each step is matched by reference, which works because each of the five animations is a
    // separate instance loaded in the constructor.
    if (animation == mImageInAnimation) {
      mImage.startAnimation(mImageOutAnimation);
    } else if (animation == mImageOutAnimation) {
      // The finished animation is detached from the view before the image is hidden, leaving the
      // indicator step as the only thing running.
      mImage.setAnimation(null);
      mImage.setVisibility(View.INVISIBLE);
      if (mBagIndicator != null) {
        // Counts of 100 or more show a fixed string instead of the number; for example, 99 shows
        // "99" and 100 shows the bag_indicator_more_than_ninetynine text.
        if (mItemsInBag < 100) {
          mBagIndicator.setText(Integer.toString(mItemsInBag));
        } else {
          mBagIndicator.setText(R.string.bag_indicator_more_than_ninetynine);
        }
        // At exactly one item, the indicator plays its entrance animation and is made visible; any
        // other count plays the update animation on the indicator as it already is.
        if (mItemsInBag == 1) {
          mBagIndicator.startAnimation(mBagIndicatorInAnimation);
          mBagIndicator.setVisibility(View.VISIBLE);
        } else {
          mBagIndicator.startAnimation(mBagIndicatorUpdateAnimation);
        }
      }
    } else if (animation == mBagIndicatorUpdateAnimation || animation == mBagIndicatorInAnimation) {
      // The end of either indicator animation starts the exit animation. The end of that exit
      // animation matches no branch, so the chain stops there.
      mImage.startAnimation(mEverythingOutAnimation);
      mImage.setVisibility(View.GONE);
    }
  }
}
