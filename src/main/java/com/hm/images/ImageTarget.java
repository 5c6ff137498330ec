package com.hm.images;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Target of image download.
 */
public interface ImageTarget {
  /**
   * Callback when an image has been successfully loaded.
   * <p/>
   * <strong>Note:</strong> You must not recycle the bitmap.
   */
  void onBitmapLoaded(Bitmap bitmap);

  /**
   * @param drawable the drawable to display
   */
  void onBitmapFailed(Drawable drawable);

  /**
   * Callback invoked right before the request is submitted.
   *
   * @param placeHolderDrawable drawable to display
   */
  void onPrepareLoad(Drawable placeHolderDrawable);


}
