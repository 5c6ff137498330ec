/*
 * Renders one campaign page thumbnail in a list and opens the campaign viewer when clicked.
 * setCampaignPage stores the page set and this item's index. It builds a sized thumbnail URL and
 * starts an ImageLoader load, with a placeholder that fades out once a bitmap arrives. A touch
 * listener shows an overlay while pressed and, on click, starts CampaignViewerActivity with the
 * pages and start position. The static sEnabled flag is shared by all items: the first click
 * disables every item until enableTouch is called. Until setCampaignPage runs, mPosition is unset
 * and all touch callbacks do nothing.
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

public class CampaignOverviewItem extends RelativeLayout
{
  private static final int POSITION_NOT_SET = -1;

  /**
   * Shared by every instance; set false when a viewer is launched and set true again only by
   * enableTouch.
   */
  private static boolean sEnabled = true;

  private String mCampaignName;
  private String mSlideName;
  private String mCampaignCode;
  private String mShareLink;
  private CampaignPage[] mPages;
  private int mPosition = POSITION_NOT_SET;

  private CancellableImageView mThumbView;
  private ImageView mPlaceholderView;
  private ImageView mOverlayView;

  private ExtendedTouchListener mTouchListener;

  private String mThumbUrl;
  private int mThumbSize;

  private Animation mHidePlaceholderAnimation;

  public CampaignOverviewItem(Context pContext, AttributeSet pAttrs)
  {
    super(pContext, pAttrs);

    //Get thumb size
    mThumbSize = pContext.getResources().getDimensionPixelSize(R.dimen.campaign_overview_item_thumbnail_size);

    //Animation
    mHidePlaceholderAnimation = AnimationUtils.loadAnimation(pContext, R.anim.product_listing_item_placeholder_fade_out);
  }

  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();

    //Thumb image view
    mThumbView = (CancellableImageView) findViewById(R.id.campaign_overview_item_cancellableimageview_thumb);

    //Placeholder view
    mPlaceholderView = (ImageView) findViewById(R.id.campaign_overview_item_imageview_placeholder);

    //Overlay view
    mOverlayView = (ImageView) findViewById(R.id.campaign_overview_item_imageview_overlay);

    //Touch listener
    mTouchListener = new ExtendedTouchListener(new Runnable()
    {

      // Of the three callbacks, the first shows the pressed overlay, the second does nothing and
      // the third hides it.
      @Override
      public void run()
      {
        if (sEnabled && mPosition != POSITION_NOT_SET)
        {
          mOverlayView.setVisibility(VISIBLE);
        }
      }
    }, new Runnable()
    {

      @Override
      public void run()
      {
      }
    }, new Runnable()
    {
      @Override
      public void run()
      {
        if (sEnabled && mPosition != POSITION_NOT_SET)
        {
          mOverlayView.setVisibility(INVISIBLE);
        }
      }
    }, new OnClickListener()
    {
      @Override
      public void onClick(View pV)
      {
        if (sEnabled && mPosition != POSITION_NOT_SET)
        {
          // Cleared before starting the activity so a second tap on this or any other item cannot
          // launch a second viewer.
          sEnabled = false;

          Intent i = new Intent(getContext(), CampaignViewerActivity.class);
          i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          i.putExtra("campaign_name", mCampaignName);
          i.putExtra("campaign_code", mCampaignCode);
          i.putExtra("category_name", mSlideName);
          i.putExtra("share_link", mShareLink);
          // The whole page array goes in the extra, together with this item's index as the start
          // position.
          i.putExtra("pages", mPages);
          i.putExtra("start_position", mPosition);

          getContext().startActivity(i);
        }
      }
    });
    mTouchListener.setOnPressDelay(getContext().getResources().getInteger(R.integer.on_press_delay));

    setOnTouchListener(mTouchListener);
  }

  /**
   * Resets the pressed state and optionally reloads the thumb image.
   */
  public void reset(boolean pImageLoaderRequest)
  {
    // Cancels any pending press before hiding the overlay so the overlay is not shown again
    // afterwards.
    mTouchListener.cancelPress();

    mOverlayView.setVisibility(INVISIBLE);

    // Reloads with the stored mThumbUrl, so this path needs setCampaignPage to have run first.
    if (pImageLoaderRequest)
    {
      setImageThumb();
    }
  }

  public void setCampaignPage(CampaignPage[] pPages, int pPosition, String pCampaignName, String pSlideName, String pShareLink, String pCampaignCode)
  {
    mPages = pPages;
    mPosition = pPosition;
    mCampaignName = pCampaignName;
    mSlideName = pSlideName;
    mShareLink = pShareLink;
    mCampaignCode = pCampaignCode;

    //Create thumb url
    mThumbUrl = createThumbUrl(mPages[mPosition].getThumbnailUrl());

    //Set thumb
    setImageThumb();
  }

  private void setImageThumb()
  {
    // Drops the previous load and listener and blanks the image, so a reused item shows its
    // placeholder until the new URL's bitmap arrives.
    mThumbView.cancelImageLoaderTask();
    mThumbView.setBitmapSetListener(null);
    mThumbView.setImageBitmap(null);
    mPlaceholderView.setVisibility(VISIBLE);
    mPlaceholderView.clearAnimation();

    ImageLoader imageLoader = ImageLoader.getInstance(getContext());
    ImageLoader.ImageLoaderTask task = imageLoader.setImageToView(mThumbUrl, mThumbView, true, true);

    // Stored so the next setImageThumb call can cancel this load.
    mThumbView.setImageLoaderTask(task);
    mThumbView.setBitmapSetListener(new CancellableImageView.BitmapSetListener(mThumbUrl)
    {
      @Override
      public void onImageBitmapSet(Bitmap pImageBitmap)
      {
        // The listener removes itself after its first call; a null bitmap leaves the placeholder
        // visible.
        mThumbView.setBitmapSetListener(null);

        if (pImageBitmap != null)
        {
          mPlaceholderView.startAnimation(mHidePlaceholderAnimation);
        }
      }
    });
  }

  /*
   * Helper method to create the thumb url.
   */
  private String createThumbUrl(String pRawShell)
  {
    // Concatenates the http prefix, the raw path, the size tag formatted with mThumbSize twice and
    // the chain suffix, then turns every space into '+', so a raw path "a b" becomes "a+b".
    return (getContext().getString(R.string.http) + pRawShell + getContext().getString(R.string.lp_size_tag, mThumbSize, mThumbSize) + getContext().getString(R.string.lp_campaign_chain))
        .replaceAll(" ", "+");
  }

  /**
   * The only way to clear the lock set by a click.
   */
  protected static void enableTouch()
  {
    sEnabled = true;
  }

  /**
   * Recycles the thumbnail bitmap and detaches it; the item stays empty until setImageThumb loads
   * again.
   */
  public void clearImages()
  {
    Drawable d = mThumbView.getDrawable();
    if (d instanceof BitmapDrawable)
    {
      // Make sure we release the bitmap itself.
      Bitmap bmp = ((BitmapDrawable) d).getBitmap();
      if (bmp != null)
      {
        bmp.recycle();
      }

      // We make sure the imageView no longer refers to the bitmap drawable.
      mThumbView.setImageBitmap(null);
    }
  }
}
