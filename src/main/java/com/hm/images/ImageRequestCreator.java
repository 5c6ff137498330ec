package com.hm.images;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;

/**
 * Configurable and chainable image request creator.
 *
 */
public interface ImageRequestCreator {

  /**
   * Use the legacy target approach for loading into an {@link ImageView}.
   */
  ImageRequestCreator useLegacyTarget();

  /**
   * Skips the cache when loading the image.
   */
  ImageRequestCreator noCache();

  /**
   * A placeholder image resource to be used while loading the intended image.
   *
   * @param resId The drawable resource id.
   */
  ImageRequestCreator placeholder(final int resId);

  /**
   * A placeholder image Drawable to be used while loading the intended image.
   *
   * @param drawable The drawable.
   */
  ImageRequestCreator placeholder(final Drawable drawable);

  /**
   * An error drawable to be used if the requested image could not be loaded.
   *
   * @param resId The drawable resource id.
   */
  ImageRequestCreator error(final int resId);

  /**
   * An error drawable to be used if the requested image could not be loaded.
   *
   * @param drawable The drawable.
   */
  ImageRequestCreator error(final Drawable drawable);

  /**
   * Attach a tag to this request that can be used to {@link com.hm.images.ImageLoader#cancelTag(Object)} or
   * {@link com.hm.images.ImageLoader#pauseTag(Object)}.
   */
  ImageRequestCreator tag(final Object tag);

  /**
   * Disable brief fade in of images loaded from the disk cache or network.
   */
  ImageRequestCreator noFade();

  /**
   * Resizes the image so that it fits the bounds of the target {@link ImageView}.
   */
  ImageRequestCreator fit();

  /**
   * Synchronously perform the image request and return the resulting bitmap.
   */
  Bitmap get() throws IOException;

  /**
   * Asynchronously fulfills the request into the specified {@link ImageView}.
   */
  void into(ImageView imageView);

  /**
   * Asynchronously fulfills the request into the specified {@link ImageView}. A callback to be invoked when the image
   * has been loaded
   */
  void into(ImageView imageView, ImageRequestCallback callback);

  /**
   * Asynchronously populate the bitmap into the {@link com.hm.images.ImageTarget} {@code target}. Note that this will <b>not</b>
   * automatically fit the bitmap into the specified target.
   */
  void into(ImageTarget target);

  /**
   * Asynchronously fulfills the request without a {@link ImageView} or {@link com.hm.images.ImageTarget}. This is useful
   * when you want to warm up the cache with an resource.
   */
  void fetch();

  /**
   * Adapts an ImageTarget to Picasso's Target by forwarding each of the three callbacks unchanged.
   */
  static class ImageTargetWrapper implements Target {

    private ImageTarget mImageTarget;

    public ImageTargetWrapper(ImageTarget imageTarget) {
      mImageTarget = imageTarget;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
      mImageTarget.onBitmapLoaded(bitmap);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
      mImageTarget.onBitmapFailed(errorDrawable);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
      mImageTarget.onPrepareLoad(placeHolderDrawable);
    }
  }
}
