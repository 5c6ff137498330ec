package com.hm.images;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.hm.R;
import com.hm.utils.DebugUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Provides image loading capabilities, but also encapsulates Picasso specific implementations.
 *
 */
public class PicassoImageRequestCreator implements ImageRequestCreator {

  /**
   * The picasso instance used to load images.
   */
  private final Picasso mPicasso;

  /**
   * Targets of loads into an {@link ImageTarget} that have not finished yet, held strongly because
   * Picasso keeps Targets only weakly.
   */
  private static final Set<Target> sPendingTargets = Collections.synchronizedSet(new HashSet<Target>());

  /**
   * Picasso request creator.
   */
  private RequestCreator mRequestCreator;

  /**
   * Whether to use the legacy image loading approach.
   */
  private boolean mUseLegacyTarget;

  /**
   * Creates a request for the given image path.
   *
   * @param picasso   The Picasso object used internally.
   * @param imagePath The path to the image resource.
   */
  public PicassoImageRequestCreator(Picasso picasso, String imagePath) {
    if (picasso == null) {
      throw new IllegalArgumentException("Argument picasso must not be null");
    }
    mPicasso = picasso;
    // A path containing "http:null" is replaced by null, which Picasso treats as a request with no
    // image.
    mRequestCreator = mPicasso.load(imagePath != null && imagePath.contains("http:null") ? null : imagePath);

    // Dithering applies to every request made through this class: Picasso's drawables are
    // BitmapDrawables, which draw with dithering on (Picasso's RequestCreator has no dither option).
  }

  @Override
  public PicassoImageRequestCreator noCache() {
    mRequestCreator.networkPolicy(NetworkPolicy.NO_CACHE);
    return this;
  }

  @Override
  public PicassoImageRequestCreator useLegacyTarget() {
    mUseLegacyTarget = true;
    return this;
  }

  @Override
  public PicassoImageRequestCreator placeholder(final Drawable drawable) {
    mRequestCreator.placeholder(drawable);
    return this;
  }

  @Override
  public PicassoImageRequestCreator placeholder(int resId) {
    mRequestCreator.placeholder(resId);
    return this;
  }

  @Override
  public PicassoImageRequestCreator error(final Drawable drawable) {
    mRequestCreator.error(drawable);
    return this;
  }

  @Override
  public PicassoImageRequestCreator error(int resId) {
    mRequestCreator.error(resId);
    return this;
  }

  @Override
  public PicassoImageRequestCreator tag(Object tag) {
    mRequestCreator.tag(tag);
    return this;
  }

  @Override
  public ImageRequestCreator noFade() {
    mRequestCreator.noFade();
    return this;
  }

  @Override
  public ImageRequestCreator fit() {
    mRequestCreator.fit();
    return this;
  }

  @Override
  public void into(ImageView imageView) {
    into(imageView, null);
  }

  /**
   * Loads the image passed into the ImageView and calls the finish request method.
   *
   * @param imageView       View to load the image into.
   * @param imageRequestCallback Callback to execute when load is successful or with error.
   */
  @Override
  public void into(final ImageView imageView, final ImageRequestCallback imageRequestCallback) {
    if (imageView == null) {
      // Do nothing if imageView is null
      return;
    }
    // A GIF still loading into this view would overwrite the new image when it arrives.
    GifImageRequestCreator.cancelRequest(imageView);
    // A legacy Target from an earlier load into this same view is cancelled and cleared first, so
    // a late bitmap from it cannot overwrite the new one.
    Object viewTarget = imageView.getTag(R.string.image_loader_target_tag_key);
    if (viewTarget != null && viewTarget instanceof Target) {
      mPicasso.cancelRequest((Target) viewTarget);
      imageView.setTag(R.string.image_loader_target_tag_key, null);
    }

    if (mUseLegacyTarget) {
      requestImageWithLegacyTarget(imageView, imageRequestCallback);
    } else {
      mRequestCreator.into(imageView, new Callback() {
        @Override
        public void onSuccess() {
          // The callback is optional; a null callback makes both outcomes silent.
          if (imageRequestCallback != null) {
            imageRequestCallback.onRequestCompleted(true);
          }
        }

        @Override
        public void onError() {
          if (imageRequestCallback != null) {
            imageRequestCallback.onRequestCompleted(false);
          }
        }
      });
    }
  }

  @Override
  public void into(ImageTarget target) {
    if (target == null) {
      return;
    }
    // Picasso holds targets weakly, so the wrapper is kept in a static set until the load finishes.
    final Target wrapper = new ImageTargetWrapper(target);
    Target holder = new Target() {
      @Override
      public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
        sPendingTargets.remove(this);
        wrapper.onBitmapLoaded(bitmap, from);
      }

      @Override
      public void onBitmapFailed(final Drawable drawable) {
        sPendingTargets.remove(this);
        wrapper.onBitmapFailed(drawable);
      }

      @Override
      public void onPrepareLoad(final Drawable drawable) {
        wrapper.onPrepareLoad(drawable);
      }
    };
    sPendingTargets.add(holder);
    mRequestCreator.into(holder);
  }

  /**
   * Uses the legacy image loading approach, loading through a {@link Target} kept as a tag on the view.
   *
   * @param imageView            View to load the image into.
   * @param imageRequestCallback Callback to execute when load is successful or with error.
   */
  private void requestImageWithLegacyTarget(final ImageView imageView,
                                            final ImageRequestCallback imageRequestCallback) {
    // The view is held weakly so a pending load does not keep a destroyed view alive; if it is
    // gone, the callback is skipped too.
    final WeakReference<ImageView> imageViewWeakReference = new WeakReference<ImageView>(imageView);
    Target target = new Target() {

      @Override
      public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
        if (imageViewWeakReference.get() != null) {
          imageViewWeakReference.get().setImageBitmap(bitmap);
          if (imageRequestCallback != null) {
            imageRequestCallback.onRequestCompleted(true);
          }
        }
      }

      @Override
      public void onBitmapFailed(final Drawable drawable) {
        if (imageViewWeakReference.get() != null) {
          imageViewWeakReference.get().setImageDrawable(drawable);
          if (imageRequestCallback != null) {
            imageRequestCallback.onRequestCompleted(false);
          }
        }
      }

      @Override
      public void onPrepareLoad(final Drawable drawable) {
      }
    };
    // Storing the Target as a view tag gives it a strong reference for as long as the view lives,
    // because Picasso keeps Targets only weakly.
    imageView.setTag(R.string.image_loader_target_tag_key, target);
    mRequestCreator.into(target);
  }

  @Override
  public Bitmap get() throws IOException {
    try {
      return mRequestCreator.get();
    } catch (IllegalStateException e) {
      // Picasso throws IllegalStateException for unusable requests, such as a null path or a call
      // on the main thread; that is turned into a null result.
      DebugUtils.warn("Incorrect image url supplied", e);
      return null;
    }
  }

  @Override
  public void fetch() {
    mRequestCreator.fetch();
  }
}
