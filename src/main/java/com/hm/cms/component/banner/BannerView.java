/*
 * Renders one CMS banner from a BannerViewModel inside a RelativeLayout: a background image or
 * colour, headline and preamble text, an optional countdown line, and plus, minus, arrow and info
 * icons tinted with the banner's text colour. loadParsedBannerData binds a model and runs the
 * setup chain, which picks what is visible from the banner type and from whether the model has
 * CTAs. While attached, a view whose countdown lies in the future observes the shared
 * CmsCountDownTimer and rewrites its countdown text on each tick. Clicks are routed by banner type
 * to the CTA drawer listener, the Router, or the information dialog listener.
 */
package com.hm.cms.component.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.cms.component.cta.CtaModel;
import com.hm.cms.component.cta.ctalist.CtaEventListener;
import com.hm.cms.util.CmsCountDownTimer;
import com.hm.cms.util.CmsPageUtils;
import com.hm.images.ImageLoader;
import com.hm.metrics.telium.CmsTealiumUtil;
import com.hm.navigation.Router;
import com.hm.utils.DebugUtils;
import com.hm.utils.json.UrlUtil;

public class BannerView extends RelativeLayout implements View.OnClickListener, CmsCountDownTimer.CountDownTimerObserver {

    /**
     * Bound model, null until loadParsedBannerData is first called; the attach, setup and click
     * paths all read it, so a model must be bound before the view is attached or clicked.
     */
    private BannerViewModel mBannerModel;
    private TextView mCountDownTimer;
    private TextView mHeadline;
    private TextView mPreamble;
    private ImageView mBannerBackgroundImage;
    private ImageView mBannerOpenImage;
    private ImageView mBannerCloseImage;
    private ImageView mBannerCtaLinkArrowImage;
    private ImageView mBannerInfoImage;
    private CtaEventListener mCtaEventListener;
    private InformationDialogListener mInformationDialogListener;
    private View mPressedStateOverlay;
    /**
     * True only between a registration in onAttachedToWindow and its removal in
     * onDetachedFromWindow, so removal follows what was actually registered rather than the
     * current countdown state.
     */
    private boolean mTimerRegistered;

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The whole banner is the click target; onClick picks the action from the banner type.
        setOnClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        // Child views are looked up once after inflation and used later without null checks, so
        // each id must exist in the inflated layout.
        super.onFinishInflate();
        mHeadline = (TextView) findViewById(R.id.banner_headline);
        mPreamble = (TextView) findViewById(R.id.banner_preamble);
        mCountDownTimer = (TextView) findViewById(R.id.banner_count_down_time);
        mBannerOpenImage = (ImageView) findViewById(R.id.banner_open);
        mBannerCloseImage = (ImageView) findViewById(R.id.banner_close);
        mBannerCtaLinkArrowImage = (ImageView) findViewById(R.id.banner_cta_link_arrow);
        mBannerBackgroundImage = (ImageView) findViewById(R.id.banner_background_image);
        mBannerInfoImage = (ImageView) findViewById(R.id.banner_info);
        mPressedStateOverlay = findViewById(R.id.banner_pressed_overlay);
    }

    public void setInformationDialogListener(InformationDialogListener informationDialogListener) {
        mInformationDialogListener = informationDialogListener;
    }

    public void loadParsedBannerData(BannerViewModel model) {
        // Binding the same model instance again does nothing, so the views and the open/closed
        // state are not reset when an unchanged item is rebound.
        if (mBannerModel == model) {
            return;
        }
        mBannerModel = model;
        setupBannerView();
        // Setup changes icon layout params in place, so a layout pass is requested for the new
        // sizes to take effect.
        requestLayout();
    }

    @Override
    public void onTimerTick() {
        updateCountDownTimer();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Whether to observe the timer is decided once, at attach time: a banner whose countdown
        // is empty or already past never registers.
        if(hasCountDownTimer()) {
            CmsCountDownTimer.getInstance().registerObserver(this);
            mTimerRegistered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the observer whenever it was registered on attach, even if the countdown has
        // passed since.
        if(mTimerRegistered) {
            CmsCountDownTimer.getInstance().removeObserver(this);
            mTimerRegistered = false;
        }
    }

    private void setupBannerView() {
        // The background colour is applied only when there is no background image; with an image,
        // the colour serves only as the loading placeholder.
        if(!setupBackgroundImage()) {
            setupBackgroundColor();
        }

        // One parsed text colour is shared by the text views and the icon tint so they match.
        int textColor = getTextColor();
        setupTextViews(textColor);
        setupImages(textColor);
        setupOpenCloseButton();
        setupCtaLink();
        setupInformationBanner();
        setupPressedStateOverlay();
    }

    private void setupImages(int textColor) {
        setupImage(R.drawable.banner_plus, mBannerOpenImage, textColor);
        setupImage(R.drawable.banner_minus, mBannerCloseImage, textColor);
        setupImage(R.drawable.banner_arrow, mBannerCtaLinkArrowImage, textColor);
        setupImage(R.drawable.banner_info, mBannerInfoImage, textColor);
    }

    private void setupInformationBanner() {
        if(mBannerModel.getBannerType() == BannerType.informationLayerBanner) {
            mBannerInfoImage.setVisibility(VISIBLE);
        } else {
            mBannerInfoImage.setVisibility(GONE);
        }
    }

    private void setupCtaLink() {
        // The arrow appears only for a direct link banner with at least one CTA, the case where a
        // click opens the first CTA's link.
        if(mBannerModel.getCtas().isEmpty()) {
            mBannerCtaLinkArrowImage.setVisibility(GONE);
        } else if(mBannerModel.getBannerType() == BannerType.directLinkBanner) {
            mBannerCtaLinkArrowImage.setVisibility(VISIBLE);
        } else {
            mBannerCtaLinkArrowImage.setVisibility(GONE);
        }
    }

    private void setupOpenCloseButton() {
        // Plus and minus icons appear only for a multiple-CTA banner that has CTAs; the model's
        // open flag shows minus while the drawer is open and plus while it is closed.
        if(mBannerModel.getCtas().isEmpty()) {
            mBannerOpenImage.setVisibility(GONE);
            mBannerCloseImage.setVisibility(GONE);
        } else if(mBannerModel.getBannerType() == BannerType.multipleCtasBanner) {
            if(mBannerModel.isOpen()) {
                showClose();
            } else {
                showOpen();
            }
        } else {
            mBannerOpenImage.setVisibility(GONE);
            mBannerCloseImage.setVisibility(GONE);
        }
    }

    private void showClose() {
        mBannerOpenImage.setVisibility(GONE);
        mBannerCloseImage.setVisibility(VISIBLE);
    }

    private void showOpen() {
        mBannerOpenImage.setVisibility(VISIBLE);
        mBannerCloseImage.setVisibility(GONE);
    }

    private void setupTextViews(int textColor) {
        // Values are trimmed, so whitespace-only text counts as empty and hides its view; the
        // model must return non-null strings here.
        String headline = mBannerModel.getHeadline().trim();
        String preamble = mBannerModel.getPreamble().trim();
        // Sizes come from integer resources, converted by CmsPageUtils.convertPixels and applied
        // in pixel units; the countdown reuses the headline size.
        setupTextField(textColor, headline, mHeadline, getResources().getInteger(R.integer.banner_headline_text_size));
        setupTextField(textColor, preamble, mPreamble, getResources().getInteger(R.integer.banner_preamble_text_size));
        setupCountDownTimer(textColor, getResources().getInteger(R.integer.banner_headline_text_size));
    }

    private int setupTextField(int textColor, String text, TextView textView, int textSize) {
        // Text, size, colour and visibility are all set on each call because the same view can be
        // bound to another model later; empty text uses GONE so the view takes no space.
        if(!TextUtils.isEmpty(text)) {
            textView.setText(text);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CmsPageUtils.convertPixels(textSize, getContext()));
            textView.setTextColor(textColor);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
        return textColor;
    }

    private void setupCountDownTimer(int textColor, int textSize) {
        String countDownTime = mBannerModel.getCountdownTime().trim();
        // Shown only if the countdown time is set and still in the future; the text is filled at
        // once so it is not blank until the first timer tick.
        if(!TextUtils.isEmpty(countDownTime) && CmsCountDownTimer.isInTheFuture(countDownTime)) {
            mCountDownTimer.setTextSize(TypedValue.COMPLEX_UNIT_PX, CmsPageUtils.convertPixels(textSize, getContext()));
            mCountDownTimer.setTextColor(textColor);
            mCountDownTimer.setVisibility(View.VISIBLE);
            updateCountDownTimer();
        } else {
            mCountDownTimer.setVisibility(GONE);
        }
    }

    private boolean hasCountDownTimer() {
        // Used on attach to decide whether to observe the shared timer.
        String countDownTime = mBannerModel.getCountdownTime();
        return !TextUtils.isEmpty(countDownTime) && CmsCountDownTimer.isInTheFuture(countDownTime);
    }

    private void setupImage(int drawableId, ImageView imageView, int textColor) {
        imageView.setImageResource(drawableId);
        // The drawables are tinted with the text colour through a colour filter.
        imageView.setColorFilter(textColor);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // Icons are square: the height is the converted banner_button_size and the width copies
        // it.
        layoutParams.height = CmsPageUtils.convertPixels(getResources().getInteger(R.integer.banner_button_size), getContext());
        layoutParams.width = layoutParams.height;
    }

    /**
     *
     * @return True if banner has an background image.
     */
    private boolean setupBackgroundImage() {
        String backgroundImagePath = mBannerModel.getBackgroundImagePath();
        boolean hasBackgroundImage = false;

        if(!TextUtils.isEmpty(backgroundImagePath)) {
            // The CMS path is turned into a full URL by UrlUtil before loading; the placeholder
            // passes true, so it uses the model's colour regardless of the use-background-colour
            // flag.
            String backgroundImageUrl = new UrlUtil().createImageUrl(getContext(), backgroundImagePath);
            ImageLoader.getInstance(getContext())
                    .load(backgroundImageUrl)
                    .tag(getClass().getName())
                    .placeholder(new ColorDrawable(getBackGroundColor(true)))
                    .into(mBannerBackgroundImage);

            mBannerBackgroundImage.setVisibility(VISIBLE);
            hasBackgroundImage = true;
        } else {
            mBannerBackgroundImage.setVisibility(GONE);
        }

        return hasBackgroundImage;
    }

    private void setupBackgroundColor() {
        setBackgroundColor(getBackGroundColor(mBannerModel.isUseBackgroundColor()));
    }

    private void setupPressedStateOverlay() {
        BannerType bannerType = mBannerModel.getBannerType();

        switch (bannerType) {
            case noCtaBanner:
            case multipleCtasBanner:
                mPressedStateOverlay.setVisibility(View.GONE);
                break;
            case directLinkBanner:
            case informationLayerBanner:
                mPressedStateOverlay.setVisibility(View.VISIBLE);
                break;
        }
    }

    private int getBackGroundColor(boolean hasBackgroundColor) {
        String backgroundColor = mBannerModel.getBackgroundColor();

        // Falls back to white when colour use is off, the value is null, or it cannot be parsed;
        // for example "#FF0000" with the flag on gives red, and the same value with the flag off
        // gives white.
        if (backgroundColor != null && hasBackgroundColor) {
            try {
                return Color.parseColor(backgroundColor);
            } catch (IllegalArgumentException e) {
                DebugUtils.error("Failed to parse background color " + backgroundColor, e);
            }
        }
        return Color.WHITE;
    }

    private int getTextColor() {
        // Starts from the dark text colour resource and keeps it when the model's value does not
        // parse.
        int textColor = getResources().getColor(R.color.text_dark);
        try {
            textColor = Color.parseColor(mBannerModel.getTextColor());
        } catch (IllegalArgumentException e) {
            DebugUtils.error("Failed to parse font color " + mBannerModel.getTextColor(), e);
        }
        return textColor;
    }

    @Override
    public void onClick(View view) {
        // No-CTA banners have no case here, so clicking them does nothing.
        switch (mBannerModel.getBannerType()) {
            case multipleCtasBanner:
                // The CTA listener must be set before a multiple-CTA banner is clicked, as it is
                // used without a null check; the open flag is flipped after the drawer call and
                // the icons are refreshed to match.
                if(mBannerModel.isOpen()) {
                    mCtaEventListener.closeCtaListDrawer();
                } else {
                    mCtaEventListener.openCtaListDrawer(mBannerModel.getCtas());
                }
                mBannerModel.setOpen(!mBannerModel.isOpen());
                setupOpenCloseButton();
                break;
            case directLinkBanner:
                // Only the first CTA is used; without an app link the click is neither tracked nor
                // routed.
                if (mBannerModel.getCtas() != null && !mBannerModel.getCtas().isEmpty()) {
                    CtaModel ctaModel = mBannerModel.getCtas().get(0);
                    String appLink = ctaModel.getAppLink();

                    if (!TextUtils.isEmpty(appLink)) {
                        // The promotion click is tracked before navigating.
                        CmsTealiumUtil.trackPromotionClick(mBannerModel, ctaModel);
                        Router.gotoLink(appLink, getContext());
                    }
                }
                break;
            case informationLayerBanner:
                if(mInformationDialogListener != null) {
                    mInformationDialogListener.onInformationBannerClick(mBannerModel);
                }
                break;
        }
    }

    public void setCtaEventListener(CtaEventListener ctaEventListener) {
        mCtaEventListener = ctaEventListener;
    }

    private void updateCountDownTimer() {
        // The countdown time is turned into a remaining-time string on each tick; an empty result
        // hides the view, which stays hidden until the banner is set up again.
        String countDownTime = mBannerModel.getCountdownTime().trim();
        String countDownText = mBannerModel.getCountdownText().trim();
        String timeRemaining = CmsCountDownTimer.createTimeRemainingString(countDownTime);
        if(!TextUtils.isEmpty(timeRemaining)) {
            if (!TextUtils.isEmpty(countDownText)) {
                // A "{x}" placeholder in the countdown text is replaced by the remaining time, so
                // "Ends in {x}" becomes "Ends in " followed by that string; with no countdown text
                // the remaining time is shown alone.
                mCountDownTimer.setText(countDownText.replace("{x}", timeRemaining));
            } else {
                mCountDownTimer.setText(timeRemaining);
            }
        } else {
            mCountDownTimer.setVisibility(GONE);
        }
    }

    /**
     * Receives the clicked information-layer banner's model, whose content can be read through
     * getInformationLayer.
     */
    public interface InformationDialogListener {
        void onInformationBannerClick(BannerViewModel bannerViewModel);
    }
}
