/*
 * Loads a GIF from a URL into an ImageView through OkHttp; the loader routes URLs ending in .gif
 * here instead of to Picasso. Each into call clears the view, cancels the view's earlier GIF call,
 * and records the new call in a static map keyed weakly by view. It then downloads on OkHttp's
 * threads. The decoded drawable is posted back to the view and applied only if that call is still
 * the one recorded, so a view that was rebound keeps its newer image. The chainable options return
 * the same object and leave the request unchanged.
 */
package com.hm.images;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import pl.droidsonroids.gif.GifDrawable;

public class GifImageRequestCreator implements ImageRequestCreator {

  /**
   * Shared by all instances; getOkHttpClient creates it on first use.
   */
  private static OkHttpClient sOkHttpClient;

  /**
   * Latest GIF call per view; only touched on the UI thread.
   */
  private static final Map<ImageView, Call> sPendingCalls = new WeakHashMap<ImageView, Call>();

  String mUrl;

  public GifImageRequestCreator(String url) {
    mUrl = url;
  }

  @Override
  public void into(ImageView imageView) {
    into(imageView, null);
  }

  @Override
  public void into(final ImageView imageView, final ImageRequestCallback callback) {
    // Clears the old image at once, so the view shows nothing rather than the previous item while
    // the download runs.
    imageView.setImageDrawable(null);
    Request request = new Request.Builder()
            .url(mUrl)
            .build();
    Call call = getOkHttpClient().newCall(request);
    // Cancel must come before put, or it would remove and cancel the new call instead of the old
    // one.
    cancelRequest(imageView);
    sPendingCalls.put(imageView, call);
    call.enqueue(new Callback() {
      @Override
      public void onFailure(final Call call, final IOException e) {
      }

      @Override
      public void onResponse(final Call call, final Response response) throws IOException {
        // Decoding runs on the OkHttp callback thread, not the UI thread; only the finished
        // drawable is posted.
        final GifDrawable drawable = new GifDrawable(response.body().bytes());
        imageView.post(new Runnable() {
          @Override
          public void run() {
            // If cancelRequest ran or a newer call replaced this one, the result is dropped. For
            // example, a view bound to A and then to B: A's late response finds B's call in the
            // map and returns.
            if (sPendingCalls.get(imageView) != call) {
              return;
            }
            // Removing the entry marks the view as idle, so later cancels find nothing to cancel.
            sPendingCalls.remove(imageView);
            imageView.setImageDrawable(drawable);
            if (callback != null) {
              callback.onRequestCompleted(true);
            }
          }
        });
      }
    });
  }

  /**
   * Cancels the GIF call still pending for the view, so that a view rebound to another image does
   * not get the late GIF; called on the UI thread.
   */
  static void cancelRequest(ImageView imageView) {
    // remove both forgets the call and returns it; null means no call is pending for the view.
    Call previous = sPendingCalls.remove(imageView);
    if (previous != null) {
      previous.cancel();
    }
  }

  private OkHttpClient getOkHttpClient() {
    if (sOkHttpClient == null) {
      sOkHttpClient = new OkHttpClient();
    }
    return sOkHttpClient;
  }

  @Override
  public void into(final ImageTarget target) {
    // Not implemented
  }

  @Override
  public ImageRequestCreator noCache() {
    return this;
  }

  @Override
  public ImageRequestCreator useLegacyTarget() {
    return this;
  }

  @Override
  public ImageRequestCreator placeholder(final int resId) {
    return this;
  }

  @Override
  public ImageRequestCreator placeholder(final Drawable drawable) {
    return this;
  }

  @Override
  public ImageRequestCreator error(final int resId) {
    return this;
  }

  @Override
  public ImageRequestCreator error(final Drawable drawable) {
    return this;
  }

  @Override
  public ImageRequestCreator tag(final Object tag) {
    return this;
  }

  @Override
  public ImageRequestCreator noFade() {
    return this;
  }

  @Override
  public ImageRequestCreator fit() {
    return this;
  }

  @Override
  public Bitmap get() throws IOException {
    return null;
  }

  @Override
  public void fetch() {

  }
}
