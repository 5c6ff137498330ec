/*
 * Image view that remembers the loader used for its last URL, so it can cancel that request later,
 * and that darkens itself while a preview toggle is on.
 */
package com.hm.images;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.hm.preview.PreviewUtils;

public class CancellableImageView extends AppCompatImageView {

  protected ImageLoader mImageLoader;

  public CancellableImageView(final Context context) {
    super(context);
  }

  public CancellableImageView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Until this runs the loader is null, and cancelImageRequest does nothing.
   */
  public void setImageUrl(final String url, final ImageLoader imageLoader) {
    mImageLoader = imageLoader;
    createImageRequestCreator(url).into(this);
  }

  protected ImageRequestCreator createImageRequestCreator(final String url) {
    // Subclasses can override this to configure the request before into is called on it.
    return mImageLoader.load(url);
  }

  public void cancelImageRequest() {
    if (mImageLoader != null) {
      mImageLoader.cancelRequest(this);
    }
  }

  @Override
  protected void onDraw(final Canvas canvas) {
    super.onDraw(canvas);
    if (PreviewUtils.isTintImagesToggledOn(getContext())) {
      // Drawn after the image, so a translucent black layer with alpha 0x19 sits over it.
      canvas.drawARGB(0x19, 0x00, 0x00, 0x00);
    }
  }
}
