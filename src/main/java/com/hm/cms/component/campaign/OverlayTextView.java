/*
 * Custom layout that shows an overlay text teaser: a quote text box over a background image, with
 * an optional effect layer. Child views are looked up once in onFinishInflate, so loadModel may
 * only be called after inflation. loadModel stores the view model, turns its text into a
 * QuoteTextModel, starts the background load, then sets alignment and logo. The image-load
 * callback checks the current model again before applying the effect, because the view can get a
 * new model while a load is still running.
 */
package com.hm.cms.component.campaign;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hm.R;
import com.hm.cms.component.quote.QuoteTextModel;
import com.hm.cms.component.quote.QuoteTextView;
import com.hm.cms.component.quote.QuoteTextViewModel;
import com.hm.cms.util.Effect;
import com.hm.cms.util.TextAlignment;
import com.hm.cms.view.CmsPageComponentView;
import com.hm.images.ImageLoader;
import com.hm.images.ImageRequestCallback;
import com.hm.utils.json.UrlUtil;

public class OverlayTextView extends FrameLayout {

    private QuoteTextView mQuoteTextView;
    private OverlayTextViewModel mOverlayTextViewModel;
    private ImageView mBackgroundImage;
    private View mEffectView;

    public OverlayTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    private void bindViews() {
        mQuoteTextView = (QuoteTextView) findViewById(R.id.text_box);
        mBackgroundImage = (ImageView) findViewById(R.id.background_image);
        mEffectView = findViewById(R.id.effect_view);
    }

    /**
     * Order matters: the field must be set first, because setupTeaserBackground and getAlignment
     * read it rather than the argument.
     */
    public void loadModel(OverlayTextViewModel overlayTextViewModel) {
        mOverlayTextViewModel = overlayTextViewModel;
        loadQuoteTextModel(overlayTextViewModel);
        setupTeaserBackground();
        mQuoteTextView.setAlignment(getAlignment());
        mQuoteTextView.setLogoImage(overlayTextViewModel.getAPIModel().getLogoImage());
    }

    /**
     * Copies only text and styling fields; alignment, position, CTAs and images are not part of
     * the quote model, and loadModel applies alignment and logo separately.
     */
    private void loadQuoteTextModel(OverlayTextViewModel overlayTextViewModel) {
        OverlayTextModel overlayTextModel = overlayTextViewModel.getAPIModel();
        QuoteTextModel quoteTextModel = new QuoteTextModel();
        quoteTextModel.setVignette(overlayTextModel.getVignette());
        quoteTextModel.setHeadline(overlayTextModel.getHeadline());
        quoteTextModel.setPreamble(overlayTextModel.getPreamble());
        quoteTextModel.setTextColor(overlayTextModel.getTextColor());
        quoteTextModel.setTextOne(overlayTextModel.getTextOne());
        quoteTextModel.setTextSize(overlayTextModel.getTextSize());
        quoteTextModel.setTextStyle(overlayTextModel.getTextStyle());

        QuoteTextViewModel quoteTextViewModel = new QuoteTextViewModel(quoteTextModel);
        mQuoteTextView.loadModel(quoteTextViewModel);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Inside a CmsPageComponentView the overlay gives up focus and clicks, leaving them to its
        // ancestors.
        if (isNested()) {
            setFocusable(false);
            setClickable(false);
        }
    }

    /**
     * Walks every ancestor, not just the direct parent, until a parent is null.
     */
    private boolean isNested() {
        ViewParent parent = getParent();
        while (parent != null) {
            if (parent instanceof CmsPageComponentView) {
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    }

    private int getAlignment() {
        com.hm.cms.util.TextAlignment alignment = mOverlayTextViewModel.getAPIModel().getTextAlignment();
        // A missing alignment falls back to CENTER; the enum supplies the gravity constant passed
        // to the text box.
        return (alignment == null ? com.hm.cms.util.TextAlignment.CENTER : alignment).getGravity();
    }

    public OverlayTextViewModel getModel() {
        return mOverlayTextViewModel;
    }

    private Effect getEffect() {
        return mOverlayTextViewModel.getAPIModel().getBackgroundImage().getEffect();
    }

    /**
     * A null effect hides the layer. GRADIENT sets the gradient drawable. Any other value keeps
     * the layer's current background but still makes it visible.
     */
    private void applyImageEffect() {
        Effect effect = getEffect();
        if (effect == null) {
            mEffectView.setVisibility(GONE);
            return;
        }
        switch (effect) {
            case GRADIENT:
                mEffectView.setBackgroundResource(R.drawable.teaser_gradient);
                break;
            default:
                break;
        }
        mEffectView.setVisibility(VISIBLE);
    }

    private void setupTeaserBackground() {
        if (isInEditMode()) {
            return;
        }
        ImageModel imageModel = mOverlayTextViewModel.getAPIModel().getBackgroundImage();
        // Captures the model this request belongs to, so the callback can tell whether the view
        // was rebound in the meantime.
        final OverlayTextViewModel requestModel = mOverlayTextViewModel;
        if (imageModel != null) {
            ImageLoader
                    .getInstance(getContext())
                    .load(new UrlUtil().createImageUrl(getContext(), imageModel.getImagePath()))
                    .into(mBackgroundImage, new ImageRequestCallback() {
                        @Override
                        public void onRequestCompleted(boolean result) {
                            // Reference comparison: the effect is applied only if the view still
                            // shows the model that started this load; the result flag is ignored,
                            // so a failed load still applies it.
                            if (requestModel == mOverlayTextViewModel) {
                                applyImageEffect();
                            }
                        }
                    });
        }
    }
}
