/*
 * Builds the heading block shown above a run of Life teasers: a vertical LinearLayout holding a
 * headline, a byline and a tappable link. The constructor styles the container, and each loadModel
 * call stores the model and then refreshes the three TextViews. Each TextView is created lazily on
 * the first bind and reused on later binds. Their order in the layout is fixed by the order of the
 * setup calls in loadModel. Any part whose text is missing is set to GONE, so the same view can be
 * rebound to another model without rebuilding its children.
 */
package com.hm.cms.component.lifeteaser;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.cms.component.lifeteaser.model.LifeTeaserHeadlineViewModel;
import com.hm.cms.util.CmsPageUtils;
import com.hm.cms.view.CmsPageComponentView;
import com.hm.navigation.Router;
import com.hm.utils.TypefaceCache;

/**
 * Headline for Life teasers
 */
public class LifeTeaserHeadlineView extends LinearLayout implements CmsPageComponentView<LifeTeaserHeadlineViewModel> {
    private TextView mHeadlineView;


    private TextView mBylineView;

    /**
     * The currently bound model; every setup method and the link click listener read it, so it
     * must be assigned before any of them run.
     */
    private LifeTeaserHeadlineViewModel mHeadlineViewModel;

    private TextView mLinkView;
    private Context mContext;

    public LifeTeaserHeadlineView(Context context) {
        super(context);
        mContext = context;
        setupContainer();
    }

    /**
     * The model must be non-null, because each setup method dereferences it without a check.
     * Assigning the field first is required, since the setup calls below read it instead of taking
     * a parameter.
     */
    public void loadModel(LifeTeaserHeadlineViewModel lifeTeaserHeadlineViewModel) {
        mHeadlineViewModel = lifeTeaserHeadlineViewModel;
        // Reapplies the same padding, orientation and background the constructor set; each call
        // sets absolute values, so repeating it has no cumulative effect.
        setupContainer();
        // On the first bind this call order also sets the child order (headline, byline, link),
        // because each setup method appends its view the first time it runs.
        setupHeadline();
        setupByline();
        setupLink();
    }

    @Override
    public LifeTeaserHeadlineViewModel getModel() {
        return mHeadlineViewModel;
    }

    private void setupContainer() {
        // Resource integers go through CmsPageUtils.convertPixels before use, and the results are
        // used as pixel padding; the horizontal value is the same one used for the link's padding
        // and by LifeTeaserView.
        int top = CmsPageUtils.convertPixels(getResources().getInteger(R.integer.life_teaser_headline_padding_top), mContext);
        int bottom = CmsPageUtils.convertPixels(getResources().getInteger(R.integer.life_teaser_headline_padding_bottom), mContext);
        int globalHorizontalPadding = CmsPageUtils.convertPixels(getResources().getInteger(R.integer.life_teaser_global_padding_sides), mContext);
        setPadding(globalHorizontalPadding, top, globalHorizontalPadding, bottom);
        setOrientation(LinearLayout.VERTICAL);

        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.life_teaser_background_color));
    }

    private void setupHeadline() {
        // The TextView is created and added only once, so rebinding never adds duplicate children;
        // the later code only updates visibility, style and text.
        if (mHeadlineView == null) {
            mHeadlineView = new TextView(mContext);
            mHeadlineView.setGravity(Gravity.CENTER_HORIZONTAL);
            addView(mHeadlineView);

            LinearLayout.LayoutParams headlineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            headlineLayoutParams.setMargins(0, CmsPageUtils.convertPixels(getResources().getInteger(R.integer.life_teaser_headline_headline_margin_top), mContext), 0, 0);
            mHeadlineView.setLayoutParams(headlineLayoutParams);
        }

        // TextUtils.isEmpty is true for both null and "", so a missing headline hides the view;
        // GONE also drops its top margin from the layout.
        if (TextUtils.isEmpty(mHeadlineViewModel.getHeadline())) {
            mHeadlineView.setVisibility(GONE);
        } else {
            mHeadlineView.setVisibility(VISIBLE);

            int headlineColor = ContextCompat.getColor(getContext(), R.color.life_teaser_headline_headline_color);
            mHeadlineView.setTextColor(headlineColor);
            int headlineSize = CmsPageUtils.convertPixels(getResources().getInteger(R.integer.life_teaser_headline_headline_size), mContext);
            // The size is already converted to pixels, so it is applied in COMPLEX_UNIT_PX; a
            // scaled unit would convert it a second time.
            mHeadlineView.setTextSize(TypedValue.COMPLEX_UNIT_PX, headlineSize);
            Typeface headlineTypeface = TypefaceCache.getTypeface(mContext, getResources().getString(R.string.life_teaser_headline_headline_font));
            mHeadlineView.setTypeface(headlineTypeface);

            // toUpperCase() without a Locale argument uses the device's default locale.
            mHeadlineView.setText(mHeadlineViewModel.getHeadline().toUpperCase());
        }
    }

    private void setupByline() {
        if (mBylineView == null) {
            mBylineView = new TextView(mContext);
            addView(mBylineView);
            mBylineView.setGravity(Gravity.CENTER_HORIZONTAL);

            LinearLayout.LayoutParams bylineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            bylineLayoutParams.setMargins(0, CmsPageUtils.convertPixels(getResources().getInteger(R.integer.life_teaser_headline_byline_margin_top), mContext), 0, 0);
            mBylineView.setLayoutParams(bylineLayoutParams);
        }

        // Same rule as the headline: a null or empty byline hides the view, including its top
        // margin.
        if (TextUtils.isEmpty(mHeadlineViewModel.getByLine())) {
            mBylineView.setVisibility(GONE);
        } else {
            mBylineView.setVisibility(VISIBLE);

            int bylineColor = ContextCompat.getColor(getContext(), R.color.life_teaser_headline_byline_color);
            mBylineView.setTextColor(bylineColor);
            int bylineSize = CmsPageUtils.convertPixels(getResources().getInteger(R.integer.life_teaser_headline_byline_size), mContext);
            mBylineView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bylineSize);
            Typeface bylineTypeface = TypefaceCache.getTypeface(mContext, getResources().getString(R.string.life_teaser_headline_byline_font));
            mBylineView.setTypeface(bylineTypeface);

            mBylineView.setText(mHeadlineViewModel.getByLine().toUpperCase());
        }
    }

    private void setupLink() {
        if (mLinkView == null) {
            mLinkView = new TextView(mContext);
            // The background and padding are applied only when the view is created, because they
            // do not depend on the model.
            mLinkView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.life_teaser_headline_linktext_background));
            int padding = CmsPageUtils.convertPixels(getResources().getInteger(R.integer.life_teaser_global_padding_sides), mContext);
            mLinkView.setPadding(padding, padding, padding, padding);
            addView(mLinkView);
            mLinkView.setGravity(Gravity.CENTER_HORIZONTAL);

            // Unlike the headline and byline, which span the full width and center their text, the
            // link wraps its content and is centered as a box, so its background covers only the
            // text plus padding.
            LayoutParams linkLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            linkLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            linkLayoutParams.setMargins(0, CmsPageUtils.convertPixels(getResources().getInteger(R.integer.life_teaser_headline_linktext_margin_top), mContext), 0, 0);
            mLinkView.setLayoutParams(linkLayoutParams);
        }

        // The link is shown only when both its label and its target are non-empty.
        if (TextUtils.isEmpty(mHeadlineViewModel.getLinkText()) || TextUtils.isEmpty(mHeadlineViewModel.getLinkLink())) {
            mLinkView.setVisibility(GONE);
        } else {
            mLinkView.setVisibility(VISIBLE);

            int linkColor = ContextCompat.getColor(getContext(), R.color.life_teaser_headline_linktext_color);
            // The color is set only if it differs from the current default text color, which skips
            // a redundant update on rebinds.
            if (linkColor != mLinkView.getTextColors().getDefaultColor()) {
                mLinkView.setTextColor(linkColor);
            }
            float linkSize = CmsPageUtils.convertPixels(getResources().getInteger(R.integer.life_teaser_headline_linktext_size), mContext);
            // getTextSize returns pixels, so it compares directly with the converted size; the
            // size is reapplied only when it changes.
            if (linkSize != mLinkView.getTextSize()) {
                mLinkView.setTextSize(TypedValue.COMPLEX_UNIT_PX, linkSize);
            }
            Typeface linkTypeface = TypefaceCache.getTypeface(mContext, getResources().getString(R.string.life_teaser_headline_linktext_font));
            mLinkView.setTypeface(linkTypeface);

            mLinkView.setText(mHeadlineViewModel.getLinkText());

            if (!TextUtils.isEmpty(mHeadlineViewModel.getLinkLink())) {
                // The listener reads getLinkLink from the field when it is tapped, so it always
                // navigates to the target of whichever model is bound at that moment.
                mLinkView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Router.gotoLink(mHeadlineViewModel.getLinkLink(), getContext());
                        }
                    });
            } else {
                mLinkView.setOnClickListener(null);
            }
        }
    }
}
