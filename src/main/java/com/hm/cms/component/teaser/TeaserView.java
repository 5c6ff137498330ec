/*
 * Renders one CMS teaser inside a percent-based frame: a background image or color, up to ten
 * styled text lines around a row or stack of text modules, an optional logo, an effect layer, a
 * pressed-state overlay and price bubbles. Child views are looked up once after inflation, and
 * loadModel then binds a TeaserViewModel by running the setup steps in a fixed order, with layout
 * and style read from the model's presentation info. Text content is read by reflection from
 * fields of the teaser model whose names the presentation info gives. When the model's countdown
 * time lies in the future, the view registers with CmsCountDownTimer on attach and rewrites its
 * countdown line on every tick, so loadModel must run before the view is attached outside edit
 * mode.
 */
package com.hm.cms.component.teaser;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.support.percent.PercentFrameLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.cms.component.cta.CtaModel;
import com.hm.cms.component.cta.ctalist.CtaEventListener;
import com.hm.cms.component.teaser.model.TeaserViewModel;
import com.hm.cms.component.teaser.model.TextViewModel;
import com.hm.cms.component.widget.PriceWidgetTransformer;
import com.hm.cms.util.CmsCountDownTimer;
import com.hm.cms.util.CmsPageUtils;
import com.hm.features.inspiration.campaigns.scrollviewer.model.CampaignViewerBubble;
import com.hm.features.inspiration.campaigns.scrollviewer.view.overlay.pricebubbles.ScrollBubbleOverlay;
import com.hm.images.AspectLockedImageView;
import com.hm.images.ImageLoader;
import com.hm.metrics.telium.CmsTealiumUtil;
import com.hm.navigation.Router;
import com.hm.serverlog.ServerLogger;
import com.hm.utils.DebugUtils;
import com.hm.utils.TypefaceCache;
import com.hm.utils.json.UrlUtil;
import com.hm.widget.TrueTypeTextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Reusable teaser view that can be rebound to another model through loadModel, which is why most
 * setup steps first reset the visibility, rules or listeners left by the previous binding.
 */
public class TeaserView extends PercentFrameLayout implements CmsCountDownTimer.CountDownTimerObserver {

    /***********************************************************************************************
     * Fields
     **********************************************************************************************/

    private TeaserViewModel mTeaserViewModel;
    /**
     * Cached from the model in loadModel; every setup step after that reads alignment, sizes,
     * colors and text styles from it.
     */
    private TeaserViewPresentationInfo mPresInfo;

    /**
     * Besides showing the background, its aspect ratio decides the whole teaser's height in
     * onMeasure.
     */
    private AspectLockedImageView mBackgroundImage;
    private AspectLockedImageView mLogoImage;

    private RelativeLayout mTextBoxView;
    private View mEffectView;
    private LinearLayout mTextModulesContainer;
    private LinearLayout mModuleOneView;
    private LinearLayout mModuleTwoView;
    private LinearLayout mModuleThreeView;
    private LinearLayout mModuleFourView;
    /**
     * Holds text_one to text_ten in that index order. setupTextViews pairs the i-th text model
     * with the i-th entry, and setupTextBox anchors the first and last entries above and below the
     * modules container.
     */
    private List<TextView> mTextViews = new ArrayList<>();
    private View mPressedOverlayView;
    private ScrollBubbleOverlay mBubbleOverlayView;

    /**
     * Used only when a teaser has several CTAs; the click handler calls it directly, so it must be
     * set before such a teaser can be clicked.
     */
    private CtaEventListener mCtaEventListener;

    /**
     * The text line fed by the "countdownTime" text model; it is null when the current model has
     * no such line, and each timer tick rewrites it.
     */
    private TextView mCountDownTimerTextView;

    /***********************************************************************************************
     * Constructor(s)
     **********************************************************************************************/

    public TeaserView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /***********************************************************************************************
     * Override methods
     **********************************************************************************************/

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after inflation so that every findViewById in linkToViews finds the inflated
        // children.
        linkToViews();
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Only the sizes are read; the measure modes are dropped and the height is forced to
        // EXACTLY below.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int newHeight;
        // Height follows width through the background ratio: a width of 1080 px with a ratio of
        // 1.5 gives 1080 / 1.5 = 720 px. With a ratio of zero or less, the incoming height size is
        // kept.
        if (mBackgroundImage.getAspectRatio() > 0) {
            newHeight = (int) (width / mBackgroundImage.getAspectRatio());
        } else {
            newHeight = height;
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Edit mode skips the shared timer during layout previews, and a teaser whose countdown is
        // empty or already past never registers at all.
        if (!isInEditMode() && hasCountDownTimer()) {
            CmsCountDownTimer.getInstance().registerObserver(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removal is not tied to the countdown state, so a countdown that expired after attach is
        // still unregistered.
        if (!isInEditMode()) {
            CmsCountDownTimer.getInstance().removeObserver(this);
        }
    }

    @Override
    public void onTimerTick() {
        // Called by CmsCountDownTimer for each registered observer; it only refreshes the
        // countdown line.
        updateCountDownTimer();
    }

    /***********************************************************************************************
     * Setup
     **********************************************************************************************/

    private void linkToViews() {
        mEffectView = findViewById(R.id.effect);
        mBackgroundImage = (AspectLockedImageView) findViewById(R.id.background_image);
        mTextBoxView = (RelativeLayout) findViewById(R.id.text_box);
        mTextModulesContainer = (LinearLayout) findViewById(R.id.text_modules_container);
        mModuleOneView = (LinearLayout) findViewById(R.id.text_module_one);
        mModuleTwoView = (LinearLayout) findViewById(R.id.text_module_two);
        mModuleThreeView = (LinearLayout) findViewById(R.id.text_module_three);
        mModuleFourView = (LinearLayout) findViewById(R.id.text_module_four);
        mTextViews.add((TextView) findViewById(R.id.text_one));
        mTextViews.add((TextView) findViewById(R.id.text_two));
        mLogoImage = (AspectLockedImageView) findViewById(R.id.logo_image);
        mTextViews.add((TextView) findViewById(R.id.text_three));
        mTextViews.add((TextView) findViewById(R.id.text_four));
        mTextViews.add((TextView) findViewById(R.id.text_five));
        mTextViews.add((TextView) findViewById(R.id.text_six));
        mTextViews.add((TextView) findViewById(R.id.text_seven));
        mTextViews.add((TextView) findViewById(R.id.text_eight));
        // Cast to TrueTypeTextView but stored as a plain TextView like the other nine.
        mTextViews.add((TrueTypeTextView) findViewById(R.id.text_nine));
        mTextViews.add((TextView) findViewById(R.id.text_ten));
        mPressedOverlayView = findViewById(R.id.teaser_pressed_overlay);
        mBubbleOverlayView = (ScrollBubbleOverlay) findViewById(R.id.teaser_bubble_overlay);
    }

    private void setupClickListener() {
        // The list is captured here, so the click handler keeps using this binding's CTAs even if
        // the model's list changes later.
        final List<CtaModel> ctaModels = mTeaserViewModel.getCtaModels();
        if (ctaModels == null || ctaModels.isEmpty()) {
            // Clears the listener of an earlier binding so a teaser without CTAs does not react to
            // taps.
            setOnClickListener(null);
            return;
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                // One CTA navigates straight to its app link. Two or more toggle a CTA drawer
                // through the listener instead.
                if (ctaModels.size() == 1) {
                    CtaModel ctaModel = ctaModels.get(0);
                    String appLink = ctaModel.getAppLink();
                    // An empty or null app link is only logged, with no tracking and no
                    // navigation.
                    if (TextUtils.isEmpty(appLink)) {
                        ServerLogger.getLogger(getClass())
                                    .warn(getContext(), String.format("Applink was null for cta: %s", ctaModel));
                    } else {
                        // The promotion click is tracked before Router leaves the page.
                        CmsTealiumUtil.trackPromotionClick(mTeaserViewModel, ctaModel);
                        Router.gotoLink(appLink, getContext());
                    }
                } else {
                    // The drawer's open state lives on the view model, so it follows the model
                    // rather than this view across rebinding.
                    if (mTeaserViewModel.isCtaDrawerOpen()) {
                        mCtaEventListener.closeCtaListDrawer();
                        mTeaserViewModel.setCtaDrawerOpen(false);
                    } else {
                        mCtaEventListener.openCtaListDrawer(ctaModels);
                        mTeaserViewModel.setCtaDrawerOpen(true);
                    }
                }
            }
        });
    }

    /***********************************************************************************************
     * Data binding
     **********************************************************************************************/

    public void loadModel(final TeaserViewModel viewModel) {
        // Order matters: mPresInfo must be set before any setup step reads it, and setupTextViews
        // sets or clears mCountDownTimerTextView for the timer callbacks. Timer registration
        // itself happens only in onAttachedToWindow, not here.
        mTeaserViewModel = viewModel;
        mPresInfo = mTeaserViewModel.getPresentationInfo();
        setupTeaserBackground();
        setupClickListener();
        setupTextBox();
        setupTextViews();
        setupLogoImage();
        setupEffectView();
        setupPressedStateOverlay();
        setupBubbleOverlay();
    }

    private void setupBubbleOverlay() {
        // Hidden when there is no model or the teaser has no price widgets; otherwise the overlay
        // stays as it is until the bubbles are fetched.
        if ((mTeaserViewModel == null) || (mTeaserViewModel.getTeaserModel().getPriceWidgetModels().isEmpty())) {
            mBubbleOverlayView.setVisibility(GONE);

        }
        else {
            mBubbleOverlayView.setHideProductName(true);
            mBubbleOverlayView.setShowSaleAndOriginalPrice(true);


            // Captured so that bubbles arriving after the view has been rebound to a different
            // model are dropped instead of drawn over the wrong teaser.
            final TeaserViewModel requestedModel = mTeaserViewModel;
            mTeaserViewModel.fetchPriceBubbles(getContext(), new PriceWidgetTransformer.BubbleLoaderListener() {
                @Override
                public void onBubblesCreated(List<CampaignViewerBubble> bubbleModels) {
                    if (requestedModel != mTeaserViewModel) {
                        return;
                    }
                    mBubbleOverlayView.setupBubbleViews(bubbleModels);
                    // The overlay is made visible only once its bubble views exist.
                    mBubbleOverlayView.setVisibility(VISIBLE);
                }
            });
        }
    }

    public TeaserViewModel getModel() {
        return mTeaserViewModel;
    }

    private void setupLogoImage() {
        String imagePath = mTeaserViewModel.getLogoPath();
        if (TextUtils.isEmpty(imagePath)) {
            mLogoImage.setVisibility(GONE);
            return;
        }
        mLogoImage.setVisibility(VISIBLE);
        int gravity;
        // The logo follows the text alignment; "center" and any unknown value both map to
        // horizontal centering.
        switch (mPresInfo.getTextBoxViewModel().getTextAlignment()) {
            case "left":
                gravity = Gravity.LEFT;
                break;
            case "right":
                gravity = Gravity.RIGHT;
                break;
            case "center":
            default:
                gravity = Gravity.CENTER_HORIZONTAL;
        }
        // The cast assumes the logo sits inside a LinearLayout, whose gravity field aligns it
        // within that parent.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mLogoImage.getLayoutParams();
        lp.gravity = gravity;
        // A ratio of zero or less leaves the image's current aspect lock as it is.
        if (mTeaserViewModel.getLogoImageAspectRatio() > 0) {
            mLogoImage.lockAspectRatio(AspectLockedImageView.DimensionToChange.VERTICAL,
                    mTeaserViewModel.getLogoImageAspectRatio());
        }
        // The logo path is turned into a full image URL by UrlUtil before ImageLoader loads it
        // into the view.
        ImageLoader.getInstance(getContext()).load(new UrlUtil().createImageUrl(getContext(), imagePath)).into(mLogoImage);
    }

    private void setupEffectView() {
        String effect = mTeaserViewModel.getEffect();
        if (TextUtils.isEmpty(effect)) {
            // An empty or null effect becomes "none", so the string switch, which throws on a null
            // value, falls through to the default case and hides the effect view.
            effect = "none";
        }
        String effectColor = mTeaserViewModel.getEffectBackgroundColor();

        // Stays 0 for "gradient", so the gradient fills the whole teaser without any inset.
        int padding = 0;
        switch (effect) {
            case "backgroundPlate": {
                int colorInt;
                try {
                    // A color that cannot be parsed hides the effect view and returns before any
                    // margins are changed.
                    colorInt = Color.parseColor(effectColor);
                } catch (Exception e) {
                    DebugUtils.warn("Error converting colour string to int: " + e.getMessage());
                    mEffectView.setVisibility(GONE);
                    return;
                }
                // The presentation padding is turned into pixels by CmsPageUtils.convertPixels and
                // later used as the view's margin on all four sides.
                padding = CmsPageUtils.convertPixels(mPresInfo.getEffectViewPadding(), getContext());
                mEffectView.setBackgroundColor(colorInt);
                break;
            }
            case "backgroundOutline": {
                int colorInt;
                try {
                    colorInt = Color.parseColor(effectColor);
                } catch (Exception e) {
                    DebugUtils.warn("Error converting colour string to int: " + e.getMessage());
                    mEffectView.setVisibility(GONE);
                    return;
                }
                padding = CmsPageUtils.convertPixels(mPresInfo.getEffectViewPadding(), getContext());
                int strokeWidth = CmsPageUtils.convertPixels(mPresInfo.getEffectStrokeWidth(), getContext());
                // The outline is a rectangle drawn with a stroke only, so the background shows
                // through its middle.
                ShapeDrawable backgroundDrawable = new ShapeDrawable(new RectShape());
                backgroundDrawable.getPaint().setStyle(Paint.Style.STROKE);
                backgroundDrawable.getPaint().setStrokeWidth(strokeWidth);
                backgroundDrawable.getPaint().setColor(colorInt);
                mEffectView.setBackground(backgroundDrawable);
                break;
            }
            case "gradient":
                mEffectView.setBackgroundResource(R.drawable.teaser_gradient);
                break;
            default:
                mEffectView.setVisibility(GONE);
                return;
        }
        // Insets the effect view from the teaser edges by the same amount on every side.
        PercentFrameLayout.LayoutParams lp = (PercentFrameLayout.LayoutParams) mEffectView.getLayoutParams();
        lp.setMargins(padding, padding, padding, padding);
        // Needed because an earlier binding may have hidden the view.
        mEffectView.setVisibility(VISIBLE);
    }

    private void setupTextBox() {
        String verticalAlign = mPresInfo.getTextBoxViewModel().getVerticalAlign();
        String horizontalAlign = mPresInfo.getTextBoxViewModel().getHorizontalAlign();
        String orientation = mPresInfo.getTextBoxViewModel().getOrientation();
        boolean shouldGroupVignetteAndLegalWithRestOfText = mPresInfo.getTextBoxViewModel()
                                                                     .shouldGroupVignetteAndLegalWithRestOfText();
        // Module weights and widths are set before the text box's own layout params are computed.
        setTextBoxOrientation(orientation);
        PercentFrameLayout.LayoutParams lp = (PercentFrameLayout.LayoutParams) mTextBoxView.getLayoutParams();

        float width;
        // "left" and "right" give the box 45% of the teaser width. "center" and unknown values set
        // -1, which leaves the width percent unset so the layout width from the params applies.
        switch (horizontalAlign) {
            case "left":
                width = 0.45f;
                lp.gravity = Gravity.LEFT;
                break;
            case "right":
                width = 0.45f;
                lp.gravity = Gravity.RIGHT;
                break;
            case "center":
                width = -1.0f;
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                break;
            default:
                width = -1.0f;
                lp.gravity = Gravity.CENTER_HORIZONTAL;
        }

        // percent width of the text box
        lp.getPercentLayoutInfo().widthPercent = width;


        // RelativeLayout rules persist across rebinding, so every rule the switch below may add is
        // removed first; passing 0 as the anchor clears a rule.
        RelativeLayout.LayoutParams textBoxChildParams = (RelativeLayout.LayoutParams) mTextViews.get(0)
                                                                                                 .getLayoutParams();
        textBoxChildParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        textBoxChildParams = (RelativeLayout.LayoutParams) mTextViews.get(mTextViews.size() - 1).getLayoutParams();
        textBoxChildParams.addRule(RelativeLayout.BELOW, 0);
        textBoxChildParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        textBoxChildParams = (RelativeLayout.LayoutParams) mTextModulesContainer.getLayoutParams();
        textBoxChildParams.addRule(RelativeLayout.BELOW, 0);
        textBoxChildParams = (RelativeLayout.LayoutParams) mTextModulesContainer.getLayoutParams();
        textBoxChildParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        // "top", "bottom" and grouped "center" stack the first text line, then the modules
        // container below it, then the last text line below that, and the box wraps its content.
        // Ungrouped "center" fills the height instead, with the first line pinned to the top, the
        // last to the bottom and the modules centered between them. Any other value adds no rule
        // and no vertical gravity and keeps the previous height.
        switch (verticalAlign) {
            case "top":
                textBoxChildParams = (RelativeLayout.LayoutParams) mTextModulesContainer.getLayoutParams();
                textBoxChildParams.addRule(RelativeLayout.BELOW, mTextViews.get(0).getId());
                textBoxChildParams = (RelativeLayout.LayoutParams) mTextViews.get(mTextViews.size() - 1).getLayoutParams();
                textBoxChildParams.addRule(RelativeLayout.BELOW, mTextModulesContainer.getId());
                lp.gravity |= Gravity.TOP;
                lp.height = LayoutParams.WRAP_CONTENT;
                break;
            case "bottom":
                textBoxChildParams = (RelativeLayout.LayoutParams) mTextModulesContainer.getLayoutParams();
                textBoxChildParams.addRule(RelativeLayout.BELOW, mTextViews.get(0).getId());
                textBoxChildParams = (RelativeLayout.LayoutParams) mTextViews.get(mTextViews.size() - 1).getLayoutParams();
                textBoxChildParams.addRule(RelativeLayout.BELOW, mTextModulesContainer.getId());
                lp.gravity |= Gravity.BOTTOM;
                lp.height = LayoutParams.WRAP_CONTENT;
                break;
            case "center":
                if (shouldGroupVignetteAndLegalWithRestOfText) {
                    textBoxChildParams = (RelativeLayout.LayoutParams) mTextModulesContainer.getLayoutParams();
                    textBoxChildParams.addRule(RelativeLayout.BELOW, mTextViews.get(0).getId());
                    textBoxChildParams = (RelativeLayout.LayoutParams) mTextViews.get(mTextViews.size() - 1).getLayoutParams();
                    textBoxChildParams.addRule(RelativeLayout.BELOW, mTextModulesContainer.getId());
                    lp.gravity |= Gravity.CENTER_VERTICAL;
                    lp.height = LayoutParams.WRAP_CONTENT;
                } else {
                    textBoxChildParams = (RelativeLayout.LayoutParams) mTextModulesContainer.getLayoutParams();
                    textBoxChildParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    textBoxChildParams = (RelativeLayout.LayoutParams) mTextViews.get(0).getLayoutParams();
                    textBoxChildParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    textBoxChildParams = (RelativeLayout.LayoutParams) mTextViews.get(mTextViews.size() - 1).getLayoutParams();
                    textBoxChildParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    lp.gravity |= Gravity.CENTER_VERTICAL;
                    lp.height = LayoutParams.MATCH_PARENT;
                }
                break;
        }
        // The margin goes through convertPixels, while the padding below is applied as given.
        int margin = CmsPageUtils.convertPixels(mPresInfo.getMargin(), getContext());
        lp.bottomMargin = margin;
        lp.topMargin = margin;
        lp.leftMargin = margin;
        lp.rightMargin = margin;

        int backgroundColor = mPresInfo.getTextBoxViewModel().getBackgroundColor();
        mTextBoxView.setBackgroundColor(backgroundColor);

        int padding = mPresInfo.getTextBoxViewModel().getPadding();
        mTextBoxView.setPadding(padding, padding, padding, padding);
        // Re-applying the params makes the view request a layout for all the in-place edits above.
        mTextBoxView.setLayoutParams(lp);
    }

    /**
     * "horizontal" sets width 0 and weight 1 on all four modules, so they share the row equally,
     * and top-aligns them. "vertical" stacks them at full width, with only module one keeping
     * weight 1. Any other value behaves like horizontal but without the top gravity.
     */
    private void setTextBoxOrientation(final String orientation) {
        int moduleTwoWeight, moduleThreeWeight, moduleFourWeight;
        int modulesContainerOrientation, modulesContainerGravity;
        int width;
        switch (orientation) {
            case "horizontal":
                modulesContainerOrientation = LinearLayout.HORIZONTAL;
                moduleTwoWeight = 1;
                moduleThreeWeight = 1;
                moduleFourWeight = 1;
                width = 0;
                modulesContainerGravity = Gravity.TOP;
                break;
            case "vertical":
                modulesContainerOrientation = LinearLayout.VERTICAL;
                moduleTwoWeight = 0;
                moduleThreeWeight = 0;
                moduleFourWeight = 0;
                modulesContainerGravity = 0;
                width = LayoutParams.MATCH_PARENT;
                break;
            default:
                modulesContainerOrientation = LinearLayout.HORIZONTAL;
                moduleTwoWeight = 1;
                moduleThreeWeight = 1;
                moduleFourWeight = 1;
                width = 0;
                modulesContainerGravity = 0;
        }
        ((LinearLayout.LayoutParams) mModuleOneView.getLayoutParams()).weight = 1;
        ((LinearLayout.LayoutParams) mModuleOneView.getLayoutParams()).width = width;
        ((LinearLayout.LayoutParams) mModuleTwoView.getLayoutParams()).weight = moduleTwoWeight;
        ((LinearLayout.LayoutParams) mModuleTwoView.getLayoutParams()).width = width;
        ((LinearLayout.LayoutParams) mModuleThreeView.getLayoutParams()).weight = moduleThreeWeight;
        ((LinearLayout.LayoutParams) mModuleThreeView.getLayoutParams()).width = width;
        ((LinearLayout.LayoutParams) mModuleFourView.getLayoutParams()).weight = moduleFourWeight;
        ((LinearLayout.LayoutParams) mModuleFourView.getLayoutParams()).width = width;
        // Orientation and gravity are set on the container after the child params have been
        // changed.
        mTextModulesContainer.setOrientation(modulesContainerOrientation);
        mTextModulesContainer.setGravity(modulesContainerGravity);
    }

    private void setupTeaserBackground() {
        // The background is locked again only when its ratio differs from the model's, which also
        // changes the teaser height measured in onMeasure.
        if (mBackgroundImage.getAspectRatio() != mTeaserViewModel.getAspectRatio()) {
            mBackgroundImage.lockAspectRatio(AspectLockedImageView.DimensionToChange.VERTICAL,
                    mTeaserViewModel.getAspectRatio());
        }
        int color;
        if (mTeaserViewModel.isUseBackgroundColor()) {
            // Clears any image loaded by an earlier binding so the background color is not
            // covered.
            mBackgroundImage.setImageResource(android.R.color.transparent);
            String backgroundColor = mTeaserViewModel.getBackgroundColor();
            if (!TextUtils.isEmpty(backgroundColor)) {
                try {
                    color = Color.parseColor(backgroundColor);
                } catch (IllegalArgumentException e) {
                    DebugUtils.warn("Unable to parse color from API: " + e.getMessage(), e);
                    // -1 is the color int 0xFFFFFFFF, opaque white, so an unparseable or empty
                    // color falls back to white.
                    color = -1;
                }
            } else {
                color = -1;
            }

        } else {
            UrlUtil urlUtil = new UrlUtil();
            ImageLoader.getInstance(getContext())
                       .load(urlUtil.createImageUrl(getContext(), mTeaserViewModel.getSmallImagePath()))
                       .into(mBackgroundImage);
            // In image mode the area behind the image is also set to white.
            color = -1;
        }
        mBackgroundImage.setBackgroundColor(color);
    }

    private void setupTextViews() {
        // The runtime class is used because getField finds public fields only, including inherited
        // ones, on that concrete class.
        Class teaserModelClass = mTeaserViewModel.getTeaserModel().getClass();
        int gravity;
        switch (mPresInfo.getTextBoxViewModel().getTextAlignment()) {
            case "left":
                gravity = Gravity.LEFT;
                break;
            case "right":
                gravity = Gravity.RIGHT;
                break;
            case "center":
            default:
                gravity = Gravity.CENTER_HORIZONTAL;
        }

        // Reset so that timer ticks do not update a line from an earlier binding when the new
        // model has no countdown.
        mCountDownTimerTextView = null;

        int index = 0;
        // Views beyond the number of text models are left exactly as the last binding set them.
        for (TextViewModel textViewModel : mPresInfo.getTextViewModels()) {
            TextView textView = mTextViews.get(index);
            index++;
            String fieldValue = "";
            try {
                String variableName = textViewModel.getName();
                // A "NOT USED" text model hides its line and skips all styling.
                if ("NOT USED".equals(variableName)) {
                    textView.setVisibility(GONE);
                    continue;
                }
                else if ("countdownTime".equals(variableName)){
                    // case for countdown timer
                    mCountDownTimerTextView = textView;
                    // The line is filled now and later refreshed by onTimerTick through
                    // mCountDownTimerTextView.
                    fieldValue = getCountDownTimerText();
                }
                else {
                    // the text comes from the teaser model field with this name
                    Field typeField = teaserModelClass.getField(variableName);
                    // The field must be public and hold a String. A missing field or another type
                    // throws, and the catch below leaves fieldValue as "", which hides the line; a
                    // null value hides it the same way.
                    fieldValue = (String) typeField.get(mTeaserViewModel.getTeaserModel());
                }
            } catch (Exception e) {
                DebugUtils.warn("Something wrong when reading text field content: " + e.getMessage(), e);
            }
            // Gravity is set even on lines that end up hidden.
            textView.setGravity(gravity);
            if (TextUtils.isEmpty(fieldValue)) {
                textView.setVisibility(GONE);
            } else {
                // The converted size is passed with the pixel unit so that TextView applies no
                // further scaling.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CmsPageUtils.convertPixels(textViewModel.getFontSize(),
                                                                                             getContext()));
                Typeface typeface = TypefaceCache.getTypeface(getContext(), textViewModel.getFontName());
                textView.setTypeface(typeface);

                textView.setTextColor(textViewModel.getFontColor());

                // TextView.setLetterSpacing exists only from API 21, so older devices keep the
                // default spacing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    textView.setLetterSpacing(textViewModel.getLetterSpacing());
                }
                textView.setText(fieldValue);
                // Needed because an earlier binding may have hidden this line.
                textView.setVisibility(VISIBLE);
            }
        }

    }

    private void setupPressedStateOverlay() {
        List<CtaModel> ctaModels = mTeaserViewModel.getCtaModels();
        // The pressed overlay appears only with exactly one CTA, the case in which a tap navigates
        // directly.
        if ((ctaModels == null) || (ctaModels.size() != 1)) {
            mPressedOverlayView.setVisibility(GONE);
        } else {
            mPressedOverlayView.setVisibility(VISIBLE);
        }
    }

    /***********************************************************************************************
     * Public API
     **********************************************************************************************/

    public void setCtaEventListener(final CtaEventListener listener) {
        mCtaEventListener = listener;
    }

    /***********************************************************************************************
     * Utilities
     **********************************************************************************************/

    private boolean hasCountDownTimer() {
        // Used only on attach to decide whether to register with the timer.
        String countdownString = mTeaserViewModel.getCountDownTime();
        return (!TextUtils.isEmpty(countdownString) && CmsCountDownTimer.isInTheFuture(countdownString));
    }

    private void updateCountDownTimer() {
        String countDownTimerText = getCountDownTimerText();
        // Null when the model has no countdown line, so the tick does nothing for this view.
        if (mCountDownTimerTextView != null) {
            if (!TextUtils.isEmpty(countDownTimerText)) {
                mCountDownTimerTextView.setText(countDownTimerText);
            }
            else {
                // Once the countdown is over the line is hidden, while the view stays registered
                // until it is detached.
                mCountDownTimerTextView.setVisibility(GONE);
            }
        }
    }

    private String getCountDownTimerText() {
        // Trimmed before the check, so surrounding spaces in the time string do not affect
        // parsing.
        String countdownString = mTeaserViewModel.getCountDownTime().trim();
        if (!CmsCountDownTimer.isInTheFuture(countdownString)) {
            return "";
        }
        String countDownText = mTeaserViewModel.getCountDownText();
        // With countDownText "Ends in {x}" and a remaining time of "2h 5m" the result is "Ends in
        // 2h 5m". Without a countDownText only "2h 5m" is shown, and when the remaining string is
        // empty the countDownText is returned unchanged.
        String textToShow = CmsCountDownTimer.createTimeRemainingString(countdownString);
        if (!TextUtils.isEmpty(textToShow)) {
            if (!TextUtils.isEmpty(countDownText)) {
                countDownText = countDownText.replace("{x}", textToShow);
            } else {
                countDownText = textToShow;
            }
        }
        return countDownText;
    }

}
