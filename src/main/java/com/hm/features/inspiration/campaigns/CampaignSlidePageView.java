/*
 * Renders one campaign page as a tappable thumbnail tile and opens the campaign viewer at that
 * page when tapped. onFinishInflate finds the child views and installs a touch listener, so it
 * must run before reset or setCampaignPage. setCampaignPage stores the whole page array and this
 * tile's index, builds the thumbnail URL and starts an image load that fades out the placeholder
 * once a bitmap arrives. Pressing shows an overlay, releasing hides it, and a click clears a
 * static flag shared by every tile so no further tap does anything until enableTouch sets it
 * again.
 */
package com.hm.features.inspiration.campaigns;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hm.R;
import com.hm.features.inspiration.campaigns.viewer.CampaignViewerActivity;
import com.hm.images.CancellableImageView;
import com.hm.images.ImageLoader;
import com.hm.utils.ExtendedTouchListener;

public class CampaignSlidePageView extends RelativeLayout {
  private static final int POSITION_NOT_SET = -1;
  
  private CampaignPage[] mPages;
  /**
   * Stays -1 until setCampaignPage runs, and while it does, press and click handling do nothing.
   */
  private int mPosition = POSITION_NOT_SET;
  private String mCampaignName;
  private String mCampaignCode;
  private String mSlideName;
  private String mShareLink;
  private CancellableImageView mThumbView;
  private ImageView mPlaceholderView;
  private ImageView mOverlayView;
  private ExtendedTouchListener mTouchListener;
  private String mThumbUrl;
  private int mThumbWidth;
  private int mThumbHeight;
  /**
   * Static, so one click disables touch on every tile at once, which blocks a second viewer launch
   * from a quick double tap.
   */
  private static boolean sEnabled = true;
  private Animation mHidePlaceholderAnimation;
  
  public CampaignSlidePageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // The thumbnail size in pixels is requested from the server through createThumbUrl.
    mThumbWidth = context.getResources().getDimensionPixelSize(R.dimen.campaign_overview_slide_page_thumbnail_width);
    mThumbHeight = context.getResources().getDimensionPixelSize(R.dimen.campaign_overview_slide_page_thumbnail_height);
    mHidePlaceholderAnimation = AnimationUtils.loadAnimation(context, R.anim.product_listing_item_placeholder_fade_out);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    mThumbView = (CancellableImageView) findViewById(R.id.campaign_overview_page_cancellableimageview_thumb);
    mPlaceholderView = (ImageView) findViewById(R.id.campaign_overview_page_imageview_placeholder);
    mOverlayView = (ImageView) findViewById(R.id.campaign_overview_page_imageview_overlay);
    
    // The first runnable shows the pressed overlay, the second does nothing and the third hides
    // the overlay on release or cancel; the click listener launches the viewer.
    mTouchListener = new ExtendedTouchListener(
      new Runnable() {
        @Override
        public void run() {
          if (sEnabled) {
            if (mPosition != POSITION_NOT_SET) {
              mOverlayView.setVisibility(View.VISIBLE);
            }
          }
        }
      },
      new Runnable() {
        @Override
        public void run() { }
      },
      new Runnable() {
        @Override
        public void run() {
          if (sEnabled) {
            // on up/cancel
            if (mPosition != POSITION_NOT_SET) {
              mOverlayView.setVisibility(View.INVISIBLE);      
            }
          }
        }
      }, 
      new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (sEnabled) {
            if (mPosition != POSITION_NOT_SET) {
              // Cleared before launching so later taps on any tile are ignored until enableTouch
              // runs.
              sEnabled = false;
              Intent intent = new Intent(getContext(), CampaignViewerActivity.class);
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              intent.putExtra("campaign_name", mCampaignName);
              intent.putExtra("campaign_code", mCampaignCode);
              intent.putExtra("category_name", mSlideName);
              intent.putExtra("share_link", mShareLink);
              // The viewer receives every page of the slide and starts at this tile's index
              // instead of receiving a single page.
              intent.putExtra("pages", mPages);
              intent.putExtra("start_position", mPosition);
              getContext().startActivity(intent);
            }
          }
        }
      });
    mTouchListener.setOnPressDelay(getContext().getResources().getInteger(R.integer.on_press_delay));
    setOnTouchListener(mTouchListener);
  }

  /**
   * Cancels any pending press and hides the overlay; with resetImage true it reloads the thumbnail
   * from the URL kept by the last setCampaignPage.
   */
  public void reset(boolean resetImage) {
    mTouchListener.cancelPress();
    mOverlayView.setVisibility(View.INVISIBLE);
    if (resetImage) {
      setImageThumb();
    }
  }

  /**
   * Set the campaign page
   * 
   * @param pages - array of pages in the campaign slide
   * @param position - position of this page in the array of pages
   * @param campaignName - name of the campaign we came from
   * @param campaignCode - the code for the campaign we came from
   * @param slideName - name of the category slide we came from
   * @param shareLink - link to share the campaign that this page is open
   */
  public void setCampaignPage(CampaignPage[] pages, int position, String campaignName, String slideName, String shareLink, String campaignCode) {
    mPages = pages;
    mPosition = position;
    mCampaignName = campaignName;
    mSlideName = slideName;
    mShareLink = shareLink;
    mCampaignCode = campaignCode;
    // position must be a valid index into pages, as the adapter checks before calling.
    mThumbUrl = createThumbUrl(mPages[mPosition].getThumbnailUrl());
    setImageThumb();
  }

  /**
   * The previous load and listener are dropped first so a late result for an earlier URL cannot
   * reach this view after it was given a new page. The placeholder is made visible and its fade
   * cleared so it covers the view until the new bitmap arrives.
   */
  private void setImageThumb() { 
    mThumbView.cancelImageLoaderTask();
    mThumbView.setBitmapSetListener(null);
    mThumbView.setImageBitmap(null);
    mPlaceholderView.setVisibility(View.VISIBLE);
    mPlaceholderView.clearAnimation();

    // Initiate new image loader task and reset the cancellable image view on which
    // we load the bitmap.
    ImageLoader imageLoader = ImageLoader.getInstance(getContext());
    ImageLoader.ImageLoaderTask task = imageLoader.setImageToView(mThumbUrl, mThumbView, true, true);
    // Stored on the view so the next call can cancel this load.
    mThumbView.setImageLoaderTask(task);

    mThumbView.setBitmapSetListener(new CancellableImageView.BitmapSetListener(mThumbUrl) {
      @Override
      public void onImageBitmapSet(Bitmap bitmap) {
        // The listener removes itself after its first call, and a null bitmap leaves the
        // placeholder showing.
        mThumbView.setBitmapSetListener(null);
        // Thumb image was loaded, dismiss placeholder.
        if (bitmap != null) {
          mPlaceholderView.startAnimation(mHidePlaceholderAnimation);
        }
      }
    });
  }

  /**
   * Joins the http prefix, the page's URL fragment, a size tag formatted with the thumbnail width
   * and height, and a fixed suffix, then turns every space into '+'.
   */
  private String createThumbUrl(String urlShell) {
    String url = new StringBuilder()
    .append(getContext().getString(R.string.http))
    .append(urlShell)
    .append(getContext().getString(R.string.lp_size_tag, Integer.valueOf(mThumbWidth), Integer.valueOf(mThumbHeight)))
    .append(getContext().getString(R.string.lp_campaign_chain))
    .toString()
    .replaceAll(" ", "+");

    return url;
  }
  
  /**
   * Re-enables touch on the campaign slide page items.
   */
  protected static void enableTouch() {
    // The only place that sets the shared flag back to true after a click.
    sEnabled = true;
  }

  /**
   * Clears the images held by this view in order to free up memory.
   */
  public void clearImages() {
    // Only a BitmapDrawable is handled; its bitmap is recycled and then detached so the view never
    // draws a recycled bitmap.
    Drawable d = mThumbView.getDrawable();

    if (d instanceof BitmapDrawable) {
      Bitmap bmp = ((BitmapDrawable) d).getBitmap();
      if (bmp != null) {
        bmp.recycle();
      }

      mThumbView.setImageBitmap(null);
    }
  }
}
