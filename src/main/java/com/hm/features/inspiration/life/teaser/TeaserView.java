/*
 * Base layout for a single full-size teaser. onFinishInflate binds the child views, locks both
 * images to a 1.5 ratio and prepares one placeholder fade-out. setTeaser resets the image area,
 * resolves the image URL into mPendingUrl and starts the load. It then fills the texts and sets a
 * click handler that opens the article route with the teaser. Every load carries a shared tag, so
 * the static pause and resume calls hold and release all teaser image requests together.
 */
package com.hm.features.inspiration.life.teaser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMProperties;
import com.hm.images.AspectLockedImageView;
import com.hm.images.ImageLoader;
import com.hm.images.ImageRequestCallback;
import com.hm.navigation.Router;
import com.hm.text.Texts;
import com.hm.utils.ReducedAnimationListener;

public abstract class TeaserView extends RelativeLayout {

    /**
     * Shared by every TeaserView load, so pauseTag and resumeTag act on all of them at once.
     */
    public static final String IMAGE_LOADING_TAG = "IMAGE_LOADING_TAG";

    private TextView mDateView;
    private TextView mSubcategoryView;
    private TextView mHeadlineView;
    private TextView mBodyView;

    private TextView mLinkView;

    private AspectLockedImageView mPlaceholderView;
    private AspectLockedImageView mImageView;

    private Teaser mTeaser;
    /**
     * One animation instance per view, reused for every teaser this view shows.
     */
    private Animation mHidePlaceholderAnimation;
    private String mPendingUrl;

    public TeaserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run before setTeaser, because the child fields and the animation are null until
     * inflation finishes.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mPlaceholderView = (AspectLockedImageView) findViewById(R.id.teaser_imageview_placeholder);
        mImageView = (AspectLockedImageView) findViewById(R.id.teaser_imageview);
        mDateView = (TextView) findViewById(R.id.teaser_textview_date);
        mSubcategoryView = (TextView) findViewById(R.id.teaser_textview_subcategory);
        mHeadlineView = (TextView) findViewById(R.id.teaser_textview_headline);
        mBodyView = (TextView) findViewById(R.id.teaser_textview_body);
        mLinkView = (TextView) findViewById(R.id.teaser_textview_link);

        mPlaceholderView.lockAspectRatio(AspectLockedImageView.DimensionToChange.VERTICAL, 1.5f);
        mImageView.lockAspectRatio(AspectLockedImageView.DimensionToChange.VERTICAL, 1.5f);

        mHidePlaceholderAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.product_listing_item_placeholder_fade_out);
        mHidePlaceholderAnimation.setAnimationListener(new ReducedAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mPlaceholderView.setVisibility(INVISIBLE);
                mPlaceholderView.clearAnimation();
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setTeaser(final Teaser teaser, boolean portrait) {
        // The same object reference skips the whole rebind, including the image reload.
        if (mTeaser == teaser) {
            return;
        }
        mTeaser = teaser;

        // Show the placeholder and blank the image before the new load, so the previous teaser's
        // picture is not left visible.
        mPlaceholderView.clearAnimation();
        mPlaceholderView.setVisibility(VISIBLE);
        mPlaceholderView.invalidate();
        mImageView.setImageBitmap(null);
        mImageView.invalidate();

        String imageUrl = portrait ? teaser.getLargeImage() : teaser.getSmallImage();
        mPendingUrl = buildImageUrl(imageUrl);

        loadImage();

        mDateView.setText(teaser.getDate());
        mSubcategoryView.setText(teaser.getSubcategoryTitle());
        mHeadlineView.setText(teaser.getHeadline());
        mBodyView.setText(teaser.getBody());

        String linkTitle = teaser.isVideoTeaser() ? Texts.get(getContext(), "life.video.teaser.button.text") : Texts
                .get(getContext(), "life.teaser.button.text");
        mLinkView.setText(linkTitle);

        // The listener is replaced on each rebind and captures this teaser, which it passes as a
        // Serializable under "extra_teaser".
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("extra_teaser", teaser);
                Router.gotoLink(getContext().getString(R.string.router_link_life_article), bundle, getContext());

            }
        });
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
     * Pauses requests that carry IMAGE_LOADING_TAG through the ImageLoader singleton;
     * resumeImageLoading releases them.
     */
    public static void pauseImageLoading(Context context) {
        ImageLoader.getInstance(context).pauseTag(IMAGE_LOADING_TAG);
    }

    public static void resumeImageLoading(Context context) {
        ImageLoader.getInstance(context).resumeTag(IMAGE_LOADING_TAG);
    }

    private void loadImage() {
        if (mPendingUrl == null) {
            return;
        }

        final String url = mPendingUrl;
        mPendingUrl = null;
        ImageLoader.getInstance(getContext()).load(url).tag(IMAGE_LOADING_TAG).into(mImageView, new ImageRequestCallback() {

            @Override
            public void onRequestCompleted(boolean success) {
                // Fades only if a drawable actually arrived, so after a failed load the
                // placeholder stays visible.
                if (mImageView.getDrawable() != null) {
                    mPlaceholderView.startAnimation(mHidePlaceholderAnimation);
                }
            }
        });
    }

    /**
     * Subclass hook that maps a uri to a URL; nothing in this class calls it.
     */
    protected abstract String buildUrl(String uri);
}
