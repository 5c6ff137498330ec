/*
 * Builds a set of compact teaser cards from a list of Teaser objects, capped at two or three cards
 * by screen width. setTeasers clears the children and calls getSmallTeaser for each card.
 * getSmallTeaser inflates a layout and shows a placeholder. It resolves the image reference
 * through buildImageUrl and passes the result to loadImage through the shared mPendingUrl field.
 * It then fills the texts and sets a click handler that opens the article route with the teaser.
 * When the image request completes, the placeholder fades out and its animation listener hides it.
 */
package com.hm.features.inspiration.life.teaser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMProperties;
import com.hm.images.AspectLockedImageView;
import com.hm.images.ImageLoader;
import com.hm.images.ImageRequestCallback;
import com.hm.navigation.Router;
import com.hm.text.Texts;
import com.hm.utils.ReducedAnimationListener;
import com.hm.utils.ScreenUtils;

import java.util.List;

public class SmallTeasersView extends LinearLayout {

    private List<Teaser> mTeasers;
    private Context mContext;
    /**
     * Hand-off slot between getSmallTeaser and loadImage: it is set just before loadImage runs and
     * cleared by it, so it is null between card builds; null means there is no image to load.
     */
    private String mPendingUrl;

    public SmallTeasersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void setTeasers(List<Teaser> teasers, boolean portrait) {

        // Reference comparison: passing the same list object again does nothing even if its
        // contents changed, while a different list with equal contents is rebuilt.
        if (teasers == mTeasers) {
            return;
        }
        mTeasers = teasers;

        removeAllViews();

        // count caps the cards at getSmallTeaserCount(); with 5 teasers on a screen wider than
        // 600, only the first 3 get views, and the loop still walks the rest without adding any.
        int count = 0;
        for (final Teaser teaser : mTeasers) {
            if (count < getSmallTeaserCount()) {
                count++;
                addView(getSmallTeaser(teaser, portrait));
            }
        }
    }

    private View getSmallTeaser(final Teaser teaser, boolean portrait) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with this view as parent for layout params but not attached (false), because
        // setTeasers adds it itself.
        View view = inflater.inflate(R.layout.life_small_teaser, this, false);

        TextView subcategoryTextView = (TextView) view.findViewById(R.id.teaser_textview_subcategory);
        TextView headlineTextView = (TextView) view.findViewById(R.id.teaser_textview_headline);
        TextView bodyTextView = (TextView) view.findViewById(R.id.teaser_textview_body);
        TextView linkTextView = (TextView) view.findViewById(R.id.teaser_textview_link);

        // Each card gets its own Animation, because its listener hides that card's placeholder.
        final Animation animation = AnimationUtils.loadAnimation(getContext(),
                R.anim.product_listing_item_placeholder_fade_out);

        final AspectLockedImageView placeholderImageView = (AspectLockedImageView) view
                .findViewById(R.id.teaser_imageview_placeholder);
        final AspectLockedImageView imageView = (AspectLockedImageView) view.findViewById(R.id.teaser_imageview);

        // Placeholder and image lock the same 1.3 ratio with the vertical dimension changing, so
        // the placeholder covers the same box as the image.
        placeholderImageView.lockAspectRatio(AspectLockedImageView.DimensionToChange.VERTICAL, 1.3f);
        imageView.lockAspectRatio(AspectLockedImageView.DimensionToChange.VERTICAL, 1.3f);

        animation.setAnimationListener(new ReducedAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                placeholderImageView.setVisibility(INVISIBLE);
                placeholderImageView.clearAnimation();
            }
        });

        // Reset the placeholder to visible with no running animation, so it covers the image until
        // the load completes.
        placeholderImageView.clearAnimation();
        placeholderImageView.setVisibility(VISIBLE);
        placeholderImageView.invalidate();

        // Recycle the previous bitmap after clearing the image view
        Drawable d = imageView.getDrawable();
        Bitmap b = null;

        if (d instanceof BitmapDrawable) {
            b = ((BitmapDrawable) d).getBitmap();
        }
        // The drawable is detached before the bitmap is recycled, so the view never holds a
        // recycled bitmap; if the view holds no BitmapDrawable, b stays null and nothing is
        // recycled.
        imageView.setImageBitmap(null);
        if (b != null) {
            b.recycle();
        }

        imageView.invalidate();

        // Portrait picks the large image and otherwise the small one; a null or empty value gives
        // a null URL, so loadImage skips the request and the placeholder stays shown.
        String imageUrl = portrait ? teaser.getLargeImage() : teaser.getSmallImage();
        mPendingUrl = buildImageUrl(imageUrl);

        loadImage(imageView, placeholderImageView, animation);

        subcategoryTextView.setText(teaser.getSubcategoryTitle());
        headlineTextView.setText(teaser.getHeadline());
        bodyTextView.setText(teaser.getBody());
        linkTextView.setText(teaser.isVideoTeaser() ? Texts.get(getContext(), "life.video.teaser.button.text") : Texts
                .get(getContext(), "life.teaser.button.text"));

        // The teaser goes into the bundle as a Serializable under "extra_teaser", which is what
        // Teaser's Serializable implementation allows.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("extra_teaser", teaser);
                Router.gotoLink(getContext().getString(R.string.router_link_life_article), bundle, getContext());
            }
        });

        return view;
    }

    @SuppressWarnings("unused")
    private void resetPressedState(View view) {
        view.setVisibility(INVISIBLE);
    }

    private String buildImageUrl(final String relativeImageUrl) {
        if (TextUtils.isEmpty(relativeImageUrl)) {
            return null;
        }
        StringBuilder builder = new StringBuilder();

        if (relativeImageUrl.startsWith("//")) {
            builder.append("https://");
            builder.append(relativeImageUrl.substring(2));
        } else if (relativeImageUrl.startsWith("/")) {
            builder.append(HMProperties.getProperty(getContext(),
                    getContext().getString(R.string.property_life_image_hostname)));
            builder.append(relativeImageUrl);
        } else {
            builder.append("https://");
            builder.append(relativeImageUrl);
        }
        return builder.toString();
    }

    /**
     * Consumes mPendingUrl by copying it and clearing the field, then starts a load into
     * imageView. The callback starts the fade whatever success is, so the placeholder hides even
     * when the load fails.
     */
    private void loadImage(final ImageView imageView, final ImageView placeholderImageView, final Animation animation) {
        if (mPendingUrl == null) {
            return;
        }

        final String url = mPendingUrl;
        mPendingUrl = null;
        ImageLoader.getInstance(getContext()).load(url).into(imageView, new ImageRequestCallback() {
            @Override
            public void onRequestCompleted(boolean success) {
                placeholderImageView.startAnimation(animation);

            }
        });
    }

    /**
     * A device-independent width above 600 gives 3 cards and anything else gives 2, so exactly 600
     * gives 2.
     */
    private int getSmallTeaserCount() {
        return ScreenUtils.getDeviceIndependentScreenWidth(mContext) > 600 ? 3 : 2;
    }
}
