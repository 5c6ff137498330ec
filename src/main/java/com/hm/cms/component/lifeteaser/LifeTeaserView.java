/*
 * Renders one Life teaser card as a vertical LinearLayout: an image, a vignette, a headline, a
 * divider and a pressed-state overlay. The constructor styles the container, and each loadModel
 * call stores the model and runs the setup steps in a fixed order. On the first bind, that order
 * also fixes the child order, since each child is created lazily once and then reused. Tapping the
 * card opens the Life article route, passing a Teaser built from the bound model. onAreaVisible
 * reports the bound model to the tracking util.
 */
package com.hm.cms.component.lifeteaser;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.cms.component.lifeteaser.model.LifeTeaserViewModel;
import com.hm.cms.component.tealium.AreaVisibleTrackable;
import com.hm.cms.util.CmsPageUtils;
import com.hm.cms.view.CmsPageComponentView;
import com.hm.features.inspiration.life.teaser.Teaser;
import com.hm.images.AspectLockedImageView;
import com.hm.images.ImageLoader;
import com.hm.metrics.telium.CmsTealiumUtil;
import com.hm.navigation.Router;
import com.hm.utils.TypefaceCache;
import com.hm.utils.json.UrlUtil;

public class LifeTeaserView extends LinearLayout implements AreaVisibleTrackable, CmsPageComponentView<LifeTeaserViewModel> {

    private TextView mHeadlineView;

    private TextView mVignetteView;

    private AspectLockedImageView mTeaserImage;

    /**
     * Read at call time by the click listener and by onAreaVisible, so both always act on the most
     * recently loaded model.
     */
    private LifeTeaserViewModel mTeaserViewModel;
    private View mDividerView;

    private View mPressedStateOverlay;

    private Context mContext;

    public LifeTeaserView(Context context) {
        super(context);
        mContext = context;
        setupTeaser();
    }

    private void setupTeaser() {
        int top = CmsPageUtils.convertPixels(getResources().getInteger(R.integer.life_teaser_teaser_padding_top), mContext);
        int globalHorizontalPadding = CmsPageUtils.convertPixels(getResources().getInteger(R.integer.life_teaser_global_padding_sides), mContext);
        // The bottom padding is zero; the divider and its top margin form the bottom edge of each
        // card.
        setPadding(globalHorizontalPadding, top, globalHorizontalPadding, 0);
        setOrientation(LinearLayout.VERTICAL);

        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.life_teaser_background_color));
    }

    public void loadModel(LifeTeaserViewModel lifeTeaserViewModel) {
        mTeaserViewModel = lifeTeaserViewModel;

        // setupTeaserLink adds no child, so the first child appended on the first bind is the
        // image from the next call.
        setupTeaserLink();
        loadTeaserImage();
        setupVignette();
        setupHeadline();
        setupDivider();
        setupPressedStateOverlay();
    }

    @Override
    public LifeTeaserViewModel getModel() {
        return mTeaserViewModel;
    }

    private void setupDivider() {
        if (mDividerView == null) {
            mDividerView = new View(mContext);
            addView(mDividerView);
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            dividerParams.setMargins(0, CmsPageUtils.convertPixels(getResources().getInteger(R.integer.life_teaser_teaser_divider_margin_top), mContext), 0, 0);
            dividerParams.height = CmsPageUtils.convertPixels(getResources().getInteger(R.integer.life_teaser_teaser_divider_height), mContext);
            mDividerView.setLayoutParams(dividerParams);

            mDividerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.life_teaser_teaser_divider_color));
        }

        // isLast is set by the builder only on the final teaser of a container. INVISIBLE hides
        // that card's divider but keeps its height and margin, so the last card keeps the same
        // overall spacing as the others.
        if (mTeaserViewModel.isLast()) {
            mDividerView.setVisibility(INVISIBLE);
        } else {
            mDividerView.setVisibility(VISIBLE);
        }
    }

    private void setupHeadline() {
        if (mHeadlineView == null) {
            mHeadlineView = new TextView(mContext);
            addView(mHeadlineView);
            mHeadlineView.setGravity(Gravity.CENTER_HORIZONTAL);

            LinearLayout.LayoutParams headlineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            headlineLayoutParams.setMargins(0, CmsPageUtils.convertPixels(getResources().getInteger(R.integer.life_teaser_teaser_headline_margin_top), mContext), 0, 0);
            // The headline is capped at two lines, and longer text ends in an ellipsis.
            mHeadlineView.setMaxLines(2);
            mHeadlineView.setEllipsize(TextUtils.TruncateAt.END);
            mHeadlineView.setLayoutParams(headlineLayoutParams);
        }

        if (TextUtils.isEmpty(mTeaserViewModel.getHeadline())) {
            mHeadlineView.setVisibility(GONE);
        } else {
            mHeadlineView.setVisibility(VISIBLE);

            int headlineColor = ContextCompat.getColor(getContext(), R.color.life_teaser_teaser_headline_color);
            mHeadlineView.setTextColor(headlineColor);
            int headlineSize = CmsPageUtils.convertPixels(getResources().getInteger(R.integer.life_teaser_teaser_headline_size), mContext);
            mHeadlineView.setTextSize(TypedValue.COMPLEX_UNIT_PX, headlineSize);
            Typeface headlineTypeface = TypefaceCache.getTypeface(mContext, getResources().getString(R.string.life_teaser_teaser_headline_font));
            mHeadlineView.setTypeface(headlineTypeface);

            // The headline is uppercased with the default locale. The vignette below is shown
            // exactly as given.
            mHeadlineView.setText(mTeaserViewModel.getHeadline().toUpperCase());
        }
    }

    private void setupVignette() {
        if (mVignetteView == null) {
            mVignetteView = new TextView(mContext);
            addView(mVignetteView);
            mVignetteView.setGravity(Gravity.CENTER_HORIZONTAL);

            LinearLayout.LayoutParams vignetteLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int margin = CmsPageUtils.convertPixels(getResources().getInteger(R.integer.life_teaser_teaser_vignette_margin_top), mContext);
            mVignetteView.setMaxLines(2);
            mVignetteView.setEllipsize(TextUtils.TruncateAt.END);
            vignetteLayoutParams.setMargins(0, margin, 0, 0);
            mVignetteView.setLayoutParams(vignetteLayoutParams);
        }

        // A null or empty vignette is set to GONE, so the headline moves up beneath the image.
        if (TextUtils.isEmpty(mTeaserViewModel.getVignette())) {
            mVignetteView.setVisibility(GONE);
        } else {
            mVignetteView.setVisibility(VISIBLE);

            int vignetteColor = ContextCompat.getColor(getContext(), R.color.life_teaser_teaser_vignette_color);
            mVignetteView.setTextColor(vignetteColor);
            int vignetteSize = CmsPageUtils.convertPixels(getResources().getInteger(R.integer.life_teaser_teaser_vignette_size), mContext);
            mVignetteView.setTextSize(TypedValue.COMPLEX_UNIT_PX, vignetteSize);
            Typeface vignetteTypeface = TypefaceCache.getTypeface(mContext, getResources().getString(R.string.life_teaser_teaser_vignette_font));
            mVignetteView.setTypeface(vignetteTypeface);

            mVignetteView.setText(mTeaserViewModel.getVignette());
        }
    }

    private void setupPressedStateOverlay() {
        // The overlay is created and appended once, after the divider; it carries no model data,
        // so rebinding leaves it untouched.
        if (mPressedStateOverlay == null) {
            FrameLayout.LayoutParams overlayLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mPressedStateOverlay = new View(getContext());
            mPressedStateOverlay.setLayoutParams(overlayLayoutParams);
            mPressedStateOverlay.setBackgroundResource(R.drawable.general_view_pressed_overlay);
            addView(mPressedStateOverlay);
        }
    }

    private void loadTeaserImage() {
        if (mTeaserImage == null) {
            mTeaserImage = new AspectLockedImageView(mContext);
            addView(mTeaserImage);
        }
        // The aspect ratio is relocked on every bind, because each model supplies its own ratio.
        mTeaserImage.lockAspectRatio(AspectLockedImageView.DimensionToChange.VERTICAL, mTeaserViewModel.getImageAspectRatio());
        if ((LinearLayout.LayoutParams) mTeaserImage.getLayoutParams() == null) {
            LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mTeaserImage.setScaleType(ImageView.ScaleType.FIT_XY);
            mTeaserImage.setLayoutParams(imageLayoutParams);
        }

        ImageLoader loader = ImageLoader.getInstance(mContext);

        // The image URL is built from the model's small image by UrlUtil, and each bind starts a
        // new load into the same reused image view.
        loader.load(new UrlUtil().createImageUrl(getContext(), mTeaserViewModel.getSmallImage()))
                .into(mTeaserImage);
    }

    private void setupTeaserLink() {
        // A listener is attached only when the link is non-empty, and a later bind with an empty
        // link does not remove it. For that reason the click handler checks the current model's
        // link again and does nothing when it is empty.
        if (!TextUtils.isEmpty(mTeaserViewModel.getLink())) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(mTeaserViewModel.getLink())) {
                        // The card does not navigate to its own link directly. It wraps the link
                        // path and headline in a Teaser, passes it under "extra_teaser", and opens
                        // the route named by router_link_life_article.
                        Bundle extras = new Bundle();
                        Teaser teaser = new Teaser();
                        teaser.setPath(mTeaserViewModel.getLink());
                        teaser.setHeadline(mTeaserViewModel.getHeadline());
                        extras.putSerializable("extra_teaser", teaser);
                        Router.gotoLink(getContext().getString(R.string.router_link_life_article), extras, getContext());
                    }
                }
            });
        }
    }

    /**
     * Forwards the currently bound model to CmsTealiumUtil when the card's area is reported as
     * visible.
     */
    public void onAreaVisible() {
        CmsTealiumUtil.trackAreaVisible(mTeaserViewModel);
    }
}
