package com.hm.images;

/**
 * Allows you to be notified when the image loading request finished.
 */
public interface ImageRequestCallback {
  /**
   * success is false when the image could not be loaded.
   */
  void onRequestCompleted(final boolean success);
}
