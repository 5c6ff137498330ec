/*
 * Lays out a story-text slide from a StoryTextWithLogoModel: vignette, headline, preamble and
 * extra text, a logo image and a call-to-action button, each positioned and styled. setSlideType
 * must be called before setStoryTextModel, which reads the type for background and padding and
 * switches on it; a null type there throws NullPointerException. setStoryTextModel fills or hides
 * the text views, then applies color, CTA, anchoring, background plate, padding and logo in turn.
 * It then requests layout, because most of these steps edit layout params in place. Button taps go
 * to the listener given to setCtaButtonListener.
 */
package com.hm.features.inspiration.campaigns.scrollviewer.view.overlay.storytext;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.R;
import com.hm.cms.component.cta.CtaModel;
import com.hm.features.inspiration.campaigns.scrollviewer.model.overlay.base.HorizontalAnchor;
import com.hm.features.inspiration.campaigns.scrollviewer.model.overlay.storytext.CTAModel;
import com.hm.features.inspiration.campaigns.scrollviewer.model.overlay.storytext.FontFaceable;
import com.hm.features.inspiration.campaigns.scrollviewer.model.overlay.storytext.FontSizeable;
import com.hm.features.inspiration.campaigns.scrollviewer.model.overlay.storytext.HeadlineTextModel;
import com.hm.features.inspiration.campaigns.scrollviewer.model.overlay.storytext.PreambleTextModel;
import com.hm.features.inspiration.campaigns.scrollviewer.model.overlay.storytext.StoryTextWithLogoModel;
import com.hm.features.inspiration.campaigns.scrollviewer.model.overlay.storytext.TextModel;
import com.hm.features.inspiration.campaigns.scrollviewer.model.overlay.storytext.VignetteTextModel;
import com.hm.features.inspiration.campaigns.scrollviewer.view.drawer.ctaLinkDrawer.CtaButtonListener;
import com.hm.features.inspiration.campaigns.scrollviewer.view.overlay.calltoaction.ScrollCampaignCallToActionView;
import com.hm.images.ImageLoader;
import com.hm.utils.DebugUtils;
import com.hm.utils.ScreenUtils;
import com.hm.utils.TypefaceCache;
import com.hm.utils.json.UrlUtil;

import java.util.List;

/**
 * FrameLayout to display all elements of StoryTextWithLogoModel
 */
public class ScrollCampaignStoryTextOverlay extends FrameLayout {

    /**
     * Selects background and vertical padding. TextOnly fills the overlay with the model's
     * background color and uses the model's text padding. TextOnImage uses a plate, a bordered
     * plate or transparency, with the fixed resource padding.
     */
    public enum Type {
        TextOnly,
        TextOnImage,
    }

    private static final int HORIZONTAL_PADDING_ID = R.dimen.scroll_campaign_story_text_with_image_padding;

    private TextView mVignetteTextView;
    private TextView mHeadlineTextView;
    private TextView mPreambleTextView;
    private TextView mExtraTextView;
    private ImageView mLogoImageView;
    private View mTextContainerView;

    /**
     * Set by setSlideType and null until then.
     */
    private Type mStoryTextType;
    private ScrollCampaignCallToActionView mCTAButtonView;
    /**
     * Read when the CTA button is tapped, not when it is set up, so the listener may be set before
     * or after setStoryTextModel.
     */
    private CtaButtonListener mCtaButtonListener;

    public ScrollCampaignStoryTextOverlay (Context context) {
        super(context);
    }

    public ScrollCampaignStoryTextOverlay (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Lookups happen here because the children exist only once inflation finishes.
        // enableCtaButton and disableCtaButton check for null to cover calls made before this.
        mVignetteTextView = (TextView) findViewById(R.id.campaign_viewer_storytext_vignette);
        mHeadlineTextView = (TextView) findViewById(R.id.campaign_viewer_storytext_headline);
        mPreambleTextView = (TextView) findViewById(R.id.campaign_viewer_storytext_preamble);
        mPreambleTextView = (TextView) findViewById(R.id.campaign_viewer_storytext_preamble);
        mExtraTextView = (TextView) findViewById(R.id.campaign_viewer_storytext_extra_text);
        mLogoImageView = (ImageView) findViewById(R.id.campaign_viewer_storytext_logo_image);
        mTextContainerView = findViewById(R.id.campaign_viewer_storytext_text_container);
        mCTAButtonView = (ScrollCampaignCallToActionView) findViewById(R.id.campaign_viewer_storytext_cta);
    }

    public void setStoryTextModel(StoryTextWithLogoModel storyTextWithLogoModel) {
        // A null model hides all text and the logo and clears the background. The CTA button,
        // anchors, padding and margins keep their previous state.
        if (storyTextWithLogoModel == null) {
            setTextViewsVisible(false);
            mLogoImageView.setVisibility(View.GONE);
            setBackgroundColor(Color.TRANSPARENT);
            return;
        }

        // Each text setter decides visibility itself, so views hidden for an earlier model become
        // visible again when the new model has text.
        setVignetteTextModelOnTextView(mVignetteTextView, storyTextWithLogoModel.getVignette());
        setPreambleTextModelOnTextView(mPreambleTextView, storyTextWithLogoModel.getPreamble());
        setHeadlineTextModelOnTextView(mHeadlineTextView, storyTextWithLogoModel.getHeadline());
        setTextModelOnTextView(mExtraTextView, storyTextWithLogoModel.getExtra());

        setFontColorOnTextViews(storyTextWithLogoModel);
        setupCtaButton(storyTextWithLogoModel.getCtaModel());
        setHorizontalAndVerticalAnchor(storyTextWithLogoModel);

        setUpBackgroundPlate(storyTextWithLogoModel);

        setTextPadding(storyTextWithLogoModel);

        loadLogoImage(storyTextWithLogoModel);

        // Gravity, width, margins and logo height were changed on the existing layout params
        // objects without setLayoutParams, so this request is what makes them take effect.
        requestLayout();
    }

    private void setupCtaButton(final CTAModel ctaModel) {

        // A missing model or an empty button list hides the CTA view entirely.
        if (ctaModel == null || ctaModel.getCTAButtonModels().isEmpty()) {
            mCTAButtonView.setVisibility(View.GONE);
        } else {
            mCTAButtonView.setStyle(ctaModel.getStyle());
            final List<CtaModel> ctaButtonModels = ctaModel.getCTAButtonModels();

            // With one button, its own text is shown. With several, the model's main button text
            // labels the single view, and the tap hands the whole list to the listener to resolve.
            if (ctaButtonModels.size() == 1) {
                final CtaModel ctaButtonModel = ctaModel.getCTAButtonModels().get(0);
                mCTAButtonView.setText(ctaButtonModel.getText());
            } else {
                mCTAButtonView.setText(ctaModel.getMainButtonText());
            }

            mCTAButtonView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap with no listener set does nothing.
                    if (mCtaButtonListener != null) {
                        mCtaButtonListener.onCtaButtonPressed(ctaButtonModels);
                    }
                }
            });
            mCTAButtonView.setVisibility(VISIBLE);
        }
    }

    private void setTextPadding(StoryTextWithLogoModel storyTextWithLogoModel) {
        int horizontalTextPadding = getHorizontalTextPadding();
        int verticalTextPadding = getVerticalTextPadding(storyTextWithLogoModel);
        // The same horizontal padding goes on both sides, which setHorizontalAndVerticalAnchor
        // accounts for when sizing the container.
        mTextContainerView.setPadding(horizontalTextPadding, verticalTextPadding, horizontalTextPadding, verticalTextPadding);
    }

    private void loadLogoImage(StoryTextWithLogoModel storyTextWithLogoModel) {

        String imageUrl = new UrlUtil().createImageUrl(getContext(), storyTextWithLogoModel.getLogoImage());
        ImageLoader.getInstance(getContext()).load(imageUrl).into(mLogoImageView);

        // Logo height follows the content width: a content width of 1000 px and an aspect ratio of
        // 2.5 give a height of 400 px. A ratio of zero or below leaves the height to wrap the
        // content.
        if (imageUrl != null) {
            mLogoImageView.setVisibility(View.VISIBLE);
            if (storyTextWithLogoModel.getLogoImageAspectRatio() > 0) {
                mLogoImageView.getLayoutParams().height = (int) (getContentAreaWidth(storyTextWithLogoModel) / storyTextWithLogoModel.getLogoImageAspectRatio());
            } else {
                mLogoImageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
        else {
            mLogoImageView.setVisibility(View.GONE);
        }
    }

    private void setFontColorOnTextViews(StoryTextWithLogoModel storyTextWithLogoModel) {
        int fontColor;
        try {
            // An unparseable color string is logged and replaced by the white text color resource
            // instead of aborting the slide; all four text views share the result.
            fontColor = Color.parseColor(storyTextWithLogoModel.getFontColor());
        } catch (IllegalArgumentException e) {
            DebugUtils.error("Failed to parse font color for StoryText", e);
            fontColor = getResources().getColor(R.color.text_white);
        }
        mVignetteTextView.setTextColor(fontColor);
        mPreambleTextView.setTextColor(fontColor);
        mHeadlineTextView.setTextColor(fontColor);
        mExtraTextView.setTextColor(fontColor);
    }

    private void setUpBackgroundPlate(StoryTextWithLogoModel storyTextWithLogoModel) {

        int backgroundColor;
        try {
            backgroundColor = Color.parseColor(storyTextWithLogoModel.getBackgroundColor());
        } catch (IllegalArgumentException e) {
            DebugUtils.error("Failed to parse background color for StoryText", e);
            backgroundColor = Color.WHITE;
        }

        // TextOnly always paints the background color. TextOnImage paints it only when there is a
        // plate: with a border, the border drawable is tinted by multiplying with the color;
        // without a plate, the background is transparent. With a null type neither branch runs and
        // the background stays as it was.
        if (mStoryTextType == Type.TextOnly) {
            setBackgroundColor(backgroundColor);
        } else if (mStoryTextType == Type.TextOnImage) {
            if (storyTextWithLogoModel.hasPlate()) {
                if (storyTextWithLogoModel.hasBorder()) {
                    Drawable backgroundWithColorFilter = getResources().getDrawable(R.drawable.scroll_campaign_story_text_border);
                    backgroundWithColorFilter.setColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY);
                    setBackground(backgroundWithColorFilter);
                } else {
                    setBackgroundColor(backgroundColor);
                }
            } else {
                setBackgroundColor(Color.TRANSPARENT);
            }
        }

        int marginPixels = 0;

        if (storyTextWithLogoModel.hasPlate()) {
            // Plate margin is in dp: 8 at density 3.0 gives 24 px on every side. Without a plate
            // the margins are reset to 0, clearing any left by a previous model.
            marginPixels = (int)(storyTextWithLogoModel.getPlateMargin() * getResources().getDisplayMetrics().density);
        }

        // Requires a parent whose layout params support margins, otherwise this cast fails.
        MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
        params.bottomMargin = marginPixels;
        params.topMargin = marginPixels;
        params.leftMargin = marginPixels;
        params.rightMargin = marginPixels;
    }

    private void setHorizontalAndVerticalAnchor(StoryTextWithLogoModel storyTextWithLogoModel) {
        LayoutParams textContainerLayoutParams = (LayoutParams) mTextContainerView.getLayoutParams();
        // Twice the horizontal padding is added because setTextPadding puts it on both sides. On a
        // 1080 px screen with 48 px padding, the container is 540 + 96 = 636 px and its text area
        // is 540 px, half the screen.
        int halfScreenWidth = (int) (ScreenUtils.getScreenWidth(getContext()) / 2f + getHorizontalTextPadding() * 2);

        // A plate always centers the container at full width, ignoring the model's horizontal
        // anchor.
        if (storyTextWithLogoModel.hasPlate() || storyTextWithLogoModel.getHorizontalPosition() == null) {
            // Center horizontal text plate
            textContainerLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            textContainerLayoutParams.width = LayoutParams.MATCH_PARENT;
        } else {
            // Each case assigns gravity outright, clearing bits from a previous model before the
            // vertical step below ORs in its own.
            switch (storyTextWithLogoModel.getHorizontalPosition()) {
                case LEFT:
                    textContainerLayoutParams.gravity = Gravity.LEFT;
                    textContainerLayoutParams.width = halfScreenWidth;
                    break;
                case RIGHT:
                    textContainerLayoutParams.gravity = Gravity.RIGHT;
                    textContainerLayoutParams.width = halfScreenWidth;
                    break;
                case CENTER:
                    textContainerLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                    textContainerLayoutParams.width = LayoutParams.MATCH_PARENT;
                    break;
            }
        }

        // Vertical gravity is ORed onto the horizontal gravity set above; a null vertical position
        // centers vertically.
        if (storyTextWithLogoModel.getVerticalPosition() != null) {
            switch (storyTextWithLogoModel.getVerticalPosition()) {
                case TOP:
                    textContainerLayoutParams.gravity |= Gravity.TOP;
                    break;
                case CENTER:
                    textContainerLayoutParams.gravity |= Gravity.CENTER_VERTICAL;
                    break;
                case BOTTOM:
                    textContainerLayoutParams.gravity |= Gravity.BOTTOM;
                    break;
            }
        } else {
            // Default center
            textContainerLayoutParams.gravity |= Gravity.CENTER_VERTICAL;
        }
    }

    private int getVerticalTextPadding(StoryTextWithLogoModel storyTextWithLogoModel) {
        int padding;
        // TextOnly converts the model's text padding from dp, so 12 at density 2.0 gives 24 px.
        // TextOnImage and the default reuse the horizontal resource padding, so all four sides
        // match.
        switch (mStoryTextType) {
            case TextOnly:
                padding = (int) (storyTextWithLogoModel.getTextPadding() * getResources().getDisplayMetrics().density);
                break;
            case TextOnImage:
            default:
                padding = getHorizontalTextPadding();
                break;
        }
        return padding;
    }

    /**
     * Vignette gets text and size, preamble gets text and typeface, and headline gets all three;
     * the extra text is set through setTextModelOnTextView alone.
     */
    private void setVignetteTextModelOnTextView(TextView textView, VignetteTextModel vignetteTextModel) {
        if (vignetteTextModel != null) {
            setTextModelOnTextView(textView, vignetteTextModel);
            setFontSizeOnTextView(textView, vignetteTextModel);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private void setPreambleTextModelOnTextView(TextView textView, PreambleTextModel preambleTextModel) {
        if (preambleTextModel !=null) {
            setTextModelOnTextView(textView, preambleTextModel);
            setFontFaceOnTextView(textView, preambleTextModel);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private void setHeadlineTextModelOnTextView(TextView textView, HeadlineTextModel headlineTextModel) {
        if (headlineTextModel != null) {
            setTextModelOnTextView(textView, headlineTextModel);
            setFontSizeOnTextView(textView, headlineTextModel);
            setFontFaceOnTextView(textView, headlineTextModel);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private void setFontFaceOnTextView(TextView textView, FontFaceable fontFaceable) {
        // The typeface comes from TypefaceCache by the model's font face value.
        textView.setTypeface(TypefaceCache.getTypeface(getContext(), fontFaceable.getFontFace()));
    }

    private void setFontSizeOnTextView(TextView textView, FontSizeable fontSizeable) {
        // The size is given in dp, so the user's font scale setting does not enlarge it.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeable.getFontSize());
    }

    private void setTextModelOnTextView(TextView textView, TextModel textModel) {
        // An empty text hides the view as well, so a non-null model alone does not make it
        // visible.
        if (textModel != null && !TextUtils.isEmpty(textModel.getText())) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(textModel.getText());
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private void setTextViewsVisible(boolean visible) {
        int visibilityFlag = visible ? VISIBLE : GONE;
        mVignetteTextView.setVisibility(visibilityFlag);
        mPreambleTextView.setVisibility(visibilityFlag);
        mHeadlineTextView.setVisibility(visibilityFlag);
        mExtraTextView.setVisibility(visibilityFlag);
    }

    private int getHorizontalTextPadding() {
        return getResources().getDimensionPixelSize(HORIZONTAL_PADDING_ID);
    }

    private int getContentAreaWidth(StoryTextWithLogoModel storyTextWithLogoModel) {
        // Used only to size the logo. On a 1080 px screen with 48 px padding, a centered overlay
        // gives 984 px and a left or right one gives 540 px.
        int contentLayoutWidth = ScreenUtils.getScreenWidth(getContext());

        // A null anchor counts as centered, matching the default used by
        // setHorizontalAndVerticalAnchor.
        boolean isOverlayHorizontallyCentered = (storyTextWithLogoModel.getHorizontalPosition() == null
                || storyTextWithLogoModel.getHorizontalPosition() == HorizontalAnchor.CENTER);

        if (isOverlayHorizontallyCentered) {
            // A centered overlay spans the screen width minus the side paddings.
            return contentLayoutWidth - (getHorizontalTextPadding() * 2);
        } else {
            // A left or right anchored overlay uses half of the screen width.
            return (int) (contentLayoutWidth * 1 / 2f);
        }
    }

    public void setSlideType(Type type) {
        mStoryTextType = type;
    }

    public void setCtaButtonListener(final CtaButtonListener listener) {
        mCtaButtonListener = listener;
    }

    public void enableCtaButton() {
        // Sets enabled and clickable together; does nothing before inflation has bound the button.
        if (mCTAButtonView != null) {
            mCTAButtonView.setEnabled(true);
            mCTAButtonView.setClickable(true);
        }
    }

    public void disableCtaButton() {
        if (mCTAButtonView != null) {
            mCTAButtonView.setEnabled(false);
            mCTAButtonView.setClickable(false);
        }
    }

}
