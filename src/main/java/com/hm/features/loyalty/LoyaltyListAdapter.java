/*
 * Shows loyalty offers and news in a list, building every row from one shared layout and filling
 * it with the text, image, promotional marker and end date of the LoyaltyItem at that position.
 * getView fills a new or recycled row, stores the item as the row's tag and attaches a touch
 * listener. The click handler later reads that tag to choose a destination, either a native offer
 * screen or a web view opened through Router. Images load asynchronously, and a placeholder fades
 * out once the bitmap is set.
 */
package com.hm.features.loyalty;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.loyalty.offer.LoyaltyOfferItem;
import com.hm.images.CancellableImageView;
import com.hm.images.ImageLoader;
import com.hm.navigation.Router;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.ExtendedTouchListener;
import com.hm.utils.ReducedAnimationListener;
import com.hm.utils.WebviewURLBuilder;
import com.hm.widget.CircleView;

import java.util.ArrayList;
import java.util.List;

public class LoyaltyListAdapter extends BaseAdapter
{
    /**
     * View type ids must run from 0 to TYPE_COUNT - 1, as BaseAdapter requires. Both types share
     * one layout but are kept apart, so a recycled row is only reused for the same kind of item.
     */
    private static final int TYPE_OFFER = 0;
    private static final int TYPE_NEWS = 1;
    private static final int TYPE_COUNT = 2;

    private Context mContext;
    /**
     * Starts empty so getCount returns 0 until setItems is called.
     */
    private List<LoyaltyItem> mItems = new ArrayList<>();

    public LoyaltyListAdapter (final Context context)
    {
        mContext = context;
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes to it show up on the next
     * adapter call; the list must not be null, since getCount calls size on it.
     */
    public void setItems (final List<LoyaltyItem> items)
    {
        mItems = items;
    }

    @Override
    public int getCount ()
    {
        return mItems.size();
    }

    @Override
    public Object getItem (final int position)
    {
        return mItems.get(position);
    }

    @Override
    public long getItemId (final int position)
    {
        return 0;
    }

    @Override
    public int getViewTypeCount ()
    {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType (final int position)
    {
        LoyaltyItem item = (LoyaltyItem) getItem(position);
        // Any item that is not a LoyaltyOfferItem, including plain LoyaltyItem instances, is
        // treated as news.
        return item instanceof LoyaltyOfferItem ? TYPE_OFFER : TYPE_NEWS;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView (final int position, View convertView, final ViewGroup parent)
    {
        final int viewType = getItemViewType(position);
        // A new row is inflated without a parent, which the InflateParams suppression covers.
        // Otherwise the recycled view is refilled; Android only passes one of the same view type.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.loyalty_listitem, null);
        }
        LoyaltyItem item = (LoyaltyItem) getItem(position);
        loadImage(
            convertView,
            R.id.loyalty_listitem_image,
            R.id.loyalty_listitem_image_placeholder,
            item.getImageUrl());
        updateTextView(convertView, R.id.loyalty_listitem_title, item.getTitle());
        updateTextView(convertView, R.id.loyalty_listitem_vignette, item.getVignette());
        updateTextViewInContainer(convertView, R.id.loyalty_listitem_item_link_text_area, R.id.loyalty_listitem_link_text, item.getLinkText());
        // Each branch touches only its type-specific views. Because recycling keeps view types
        // apart, a news row never inherits an offer row's marker or end date, and an offer row
        // never inherits a news preamble.
        if (viewType == TYPE_NEWS)
        {
            updateTextView(convertView, R.id.loyalty_listitem_preamble, item.getPreamble());
        }
        else if (viewType == TYPE_OFFER)
        {
            LoyaltyOfferItem offerItem = (LoyaltyOfferItem) item;
            updatePromotionalMarker(convertView, offerItem);
            updateTextViewInContainer(convertView, R.id.loyalty_listitem_valid_until, R.id.loyalty_listitem_end_date, offerItem.getEndDate());
        }
        // The click listener reads this tag, so it must be set on every bind; a recycled view is
        // later tagged with a different item.
        convertView.setTag(item);

        final View overlay = convertView.findViewById(R.id.loyalty_listitem_overlay);
        // A new listener is built on each bind and replaces the previous one on this view.
        ExtendedTouchListener listener = createExtendedTouchListener(overlay);
        convertView.setOnTouchListener(listener);
        return convertView;
    }

    private ExtendedTouchListener createExtendedTouchListener (final View overlay)
    {
        // The first runnable shows the overlay and the third hides it; the second slot is passed
        // null.
        ExtendedTouchListener result = new ExtendedTouchListener(
            new Runnable()
            {
                @Override
                public void run ()
                {
                    overlay.setVisibility(View.VISIBLE);
                }
            },
            null,
            new Runnable()
            {
                @Override
                public void run ()
                {
                    overlay.setVisibility(View.INVISIBLE);
                }
            },
            new View.OnClickListener()
            {
                @Override
                public void onClick (final View view)
                {
                    // Stays false when navigation fails or the tag is neither kind of item,
                    // leaving the overlay as it is.
                    boolean success = false;
                    LoyaltyItem item = (LoyaltyItem) view.getTag();
                    if (item instanceof LoyaltyOfferItem)
                    {
                        LoyaltyOfferItem offer = (LoyaltyOfferItem) item;
                        // ZR01 offers open the native offer screen, all others open in a web view
                        if ("ZR01".equals(offer.getOfferType()))
                        {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("extra_offer_item", offer);
                            success = Router.gotoLink(mContext.getString(R.string.router_link_loyalty_offer), bundle, mContext);
                        }
                        else
                        {
                            success = gotoWebView(offer.getLink());
                        }
                    }
                    else if (item instanceof LoyaltyItem)
                    {
                        success = gotoWebView(item.getLink());
                    }
                    // The overlay is hidden here only after Router reports that it handled the
                    // link.
                    if (success)
                    {
                        overlay.setVisibility(View.INVISIBLE);
                    }
                }
            });
        return result;
    }

    /**
     * Turns a relative link into a full URL with WebviewURLBuilder and opens the web view route
     * with that URL and the localised club title. It returns Router's result so the click handler
     * knows whether to clear the overlay.
     */
    private boolean gotoWebView (final String relUrl)
    {
        Bundle bundle = new Bundle();
        final String url = WebviewURLBuilder.buildWebviewUrl(mContext.getApplicationContext(), relUrl, false);
        bundle.putString("com.hm.app.hmwebviewactivity.extra_url", url);
        bundle.putString("com.hm.app.hmwebviewactivity.extra_title", Texts.get(mContext.getApplicationContext(), "club.title"));
        return Router.gotoLink(mContext.getString(R.string.router_link_webview), bundle, mContext);
    }

    private void updateTextViewInContainer (final View convertView, final int containerViewId, final int textViewId, final String string)
    {
        // A null container leaves the row unchanged.
        View clickableArea = convertView.findViewById(containerViewId);
        if (clickableArea != null)
        {
            // Only null hides the container. An empty string keeps the container visible while
            // updateTextView hides the inner text view, so "" shows the container without its
            // text.
            if (string != null)
            {
                updateTextView(clickableArea, textViewId, string);
                clickableArea.setVisibility(View.VISIBLE);
            }
            else
            {
                clickableArea.setVisibility(View.GONE);
            }
        }
    }

    private void updatePromotionalMarker (final View convertView, final LoyaltyOfferItem offerItem)
    {
        CircleView promotionalMarker = (CircleView) convertView.findViewById(R.id.loyalty_listitem_promotional_marker);
        final String promotionalTitle = offerItem.getPromotionalTitle();
        // A null title hides the whole marker; the colours and text are only set when there is a
        // title to show.
        if (promotionalTitle != null)
        {
            final String promotionalBgColor = offerItem.getPromotionalBgColor();
            TextView titleView = (TextView) convertView.findViewById(R.id.loyalty_listitem_points_impact);
            // Only the exact value "white" gives a white marker with black text; any other colour,
            // or none, gives black with white text.
            if ("white".equals(promotionalBgColor))
            {
                promotionalMarker.setColor(Color.WHITE);
                titleView.setTextColor(Color.BLACK);
            }
            else
            {
                promotionalMarker.setColor(Color.BLACK);
                titleView.setTextColor(Color.WHITE);
            }
            titleView.setText(promotionalTitle);

            promotionalMarker.setVisibility(View.VISIBLE);
        }
        else
        {
            promotionalMarker.setVisibility(View.GONE);
        }
    }

    private void updateTextView (final View convertView, final int textViewId, String text)
    {
        TextView view = (TextView) convertView.findViewById(textViewId);
        // Null and empty text both hide the view, so a recycled row never shows the previous
        // item's text here.
        if (text != null && text.length() > 0)
        {
            try
            {
                // Html.fromHtml strips markup and decodes entities, so "Fish &amp; chips" is shown
                // as "Fish & chips". If decoding throws, the raw text is shown instead.
                text = Html.fromHtml(text).toString();
            }
            catch (final Throwable t)
            {
                DebugUtils.error("Failed to html decode \"" + text + "\", it's probably ok anyway.", t);
            }
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
        else
        {
            view.setVisibility(View.GONE);
        }
    }

    private void loadImage (final View convertView, final int imageViewId, final int placeholderImage, String imageUrl)
    {
        final CancellableImageView imageView = (CancellableImageView) convertView.findViewById(imageViewId);
        final ImageView placeholderView = (ImageView) convertView.findViewById(placeholderImage);

        // The view may be recycled from another row, so its pending load is cancelled first;
        // otherwise an earlier item's image could land on this row.
        imageView.cancelImageLoaderTask();
        // Stops any fade still running and shows the placeholder again until the new bitmap
        // arrives.
        placeholderView.clearAnimation();
        placeholderView.setVisibility(View.VISIBLE);
        placeholderView.invalidate();

        final ImageLoader imageLoader = ImageLoader.getInstance(mContext);
        // Image paths go through the same URL builder as links, so relative paths from the feeds
        // become full URLs.
        final String url = WebviewURLBuilder.buildWebviewUrl(mContext, imageUrl, false);
        // The task is stored on the view so that the next bind of this view can cancel it.
        final ImageLoader.ImageLoaderTask task = imageLoader.setImageToView(url, imageView, true, true);
        imageView.setImageLoaderTask(task);

        final Animation animation = getImageAnimation(placeholderView);
        imageView.setBitmapSetListener(new CancellableImageView.BitmapSetListener(url)
            {
                @Override
                public void onImageBitmapSet (final Bitmap bitmap)
                {
                    // The listener removes itself, so the fade runs only once per load.
                    imageView.setBitmapSetListener(null);
                    placeholderView.startAnimation(animation);
                }
            }
        );
    }

    private Animation getImageAnimation (final ImageView placeholderView)
    {
        // A fresh animation is loaded on each bind, with a listener tied to this row's
        // placeholder.
        final Animation result = AnimationUtils.loadAnimation(mContext, R.anim.product_listing_item_placeholder_fade_out);
        result.setAnimationListener(new ReducedAnimationListener()
            {
                @Override
                public void onAnimationEnd (final Animation animation)
                {
                    // Sets the hidden state on the view itself, so the placeholder stays hidden
                    // after the animation is cleared.
                    placeholderView.setVisibility(View.INVISIBLE);
                    placeholderView.clearAnimation();
                }
            }
        );
        return result;
    }
}
