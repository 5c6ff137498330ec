package com.hm.images;

import android.content.Context;
import android.widget.ImageView;

import com.hm.preview.PreviewUtils;
import com.squareup.picasso.Picasso;

/**
 * Lazy-loaded singleton responsible for loading images. Uses picasso under the hood.
 *
 */
public class ImageLoader {

  private static ImageLoader mInstance;

  /**
   * Picasso instance used for image loading.
   */
  Picasso mPicasso;

  /**
   * Gets the only instance of the ImageLoader. Only the instance creation is synchronized.
   *
   * @param context The context within which the rest of the operations are carried out.
   * @return The only instance of ImageLoader.
   * @throws RuntimeException When the instance could not be created.
   */
  public static ImageLoader getInstance(Context context) {
    // Every call takes the lock, not just the first.
    synchronized (ImageLoader.class) {
      if (mInstance == null) {
        try {
          // The application context is kept so that no activity is held by the singleton.
          mInstance = new ImageLoader(context.getApplicationContext());
        } catch (RuntimeException e) {
          throw new RuntimeException("Unable create an instance of image loader, probably because the " +
              "first call to getInstance was made on a background thread.", e);
        }
      }
    }
    return mInstance;
  }

  /**
   * Drops the current instance so that the next call to getInstance creates a new one.
   */
  public static void scrapImageLoader() {
    // Not synchronized with getInstance.
    mInstance = null;
  }

  /**
   * Constructor is declared protected.
   *
   * @param context The context within which the rest of the operations are carried out.
   */
  protected ImageLoader(Context context) {
    mPicasso = new Picasso.Builder(context).build();
    mPicasso.setIndicatorsEnabled(PreviewUtils.isPicassoDebugIndicator(context));
  }

  /**
   * Pauses the current call, to be resumed later on.
   *
   * @param tag Reference to the current call.
   */
  public void pauseTag(Object tag) {
    mPicasso.pauseTag(tag);
  }

  /**
   * Resumes a call previously paused.
   *
   * @param tag Reference to the current call.
   */
  public void resumeTag(Object tag) {
    mPicasso.resumeTag(tag);
  }

  /**
   * @param url The url of the image to be loaded
   */
  public ImageRequestCreator load(String url) {
    // Only URLs ending exactly in ".gif" take the GIF path; the match is case-sensitive, so ".GIF"
    // goes through Picasso.
    if (url != null && url.endsWith(".gif")) {
      return new GifImageRequestCreator(url);
    }
    return new PicassoImageRequestCreator(mPicasso, url);
  }

  public void cancelRequest(ImageView imageView) {
    mPicasso.cancelRequest(imageView);
  }

  public void cancelTag(final Object tag) {
    mPicasso.cancelTag(tag);
  }
}
