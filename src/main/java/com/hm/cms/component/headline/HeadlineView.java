/*
 * Shows a headline as a TextView styled from a HeadlineViewModel. The constructor resolves three
 * typefaces, two text sizes and two colors once, so each load only picks among them. loadModel
 * stores the model and then runs setupHeadline. An empty headline leaves the view invisible but
 * still taking up space. Otherwise the view sets the text, gravity and letter spacing, then
 * applies either the tiny style or the default style with a serif or regular font.
 */
package com.hm.cms.component.headline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.hm.R;
import com.hm.cms.util.CmsPageUtils;
import com.hm.cms.util.TextAlignment;
import com.hm.cms.view.CmsPageComponentView;
import com.hm.utils.TypefaceCache;

@SuppressLint("AppCompatCustomView")
public class HeadlineView extends TextView implements CmsPageComponentView<HeadlineViewModel> {

    /**
     * Letter spacing is in ems, so 0.1 adds a tenth of the text size between letters.
     */
    private static final float LETTER_SPACING = 0.1F;
    private static final int NO_LETTER_SPACING = 0;
    private static final int DEFAULT_GRAVITY = Gravity.CENTER_HORIZONTAL;

    private HeadlineViewModel mHeadlineViewModel;

    private final Typeface mFontSerif;
    private final Typeface mFontDefault;
    private final Typeface mFontTiny;

    /**
     * Pixel sizes from convertPixels, later applied with COMPLEX_UNIT_PX so they are not scaled
     * again.
     */
    private final int mTextSizeTiny;
    private final int mTextSizeDefault;

    private int mTextColorTiny;
    private int mTextColorDefault;

    private Context mContext;

    public HeadlineView(Context context) {
        super(context);
        // Must be set before the fields below, which pass mContext for typeface and pixel lookups.
        this.mContext = context;
        mFontSerif = TypefaceCache.getTypeface(mContext, getResources().getString(R.string.cms_headline_font_serif));
        mFontDefault = TypefaceCache.getTypeface(mContext, getResources().getString(R.string.cms_headline_font));
        mFontTiny = TypefaceCache.getTypeface(mContext, getResources().getString(R.string.cms_headline_tiny_font));
        mTextSizeTiny = CmsPageUtils.convertPixels(getResources().getInteger(R.integer.cms_headline_tiny_size), mContext);
        mTextSizeDefault = CmsPageUtils.convertPixels(getResources().getInteger(R.integer.cms_headline_size), mContext);
        mTextColorTiny = getResources().getColor(R.color.cms_headline_tiny_color);
        mTextColorDefault = getResources().getColor(R.color.cms_headline_color);
        setupLayout();
    }

    private void setupLayout() {
        int paddingTop = CmsPageUtils.convertPixels(getResources().getInteger(R.integer.cms_headline_padding_top), mContext);
        // Side padding comes from a dimension resource already in pixels, while top and bottom are
        // converted from integers.
        int paddingSides = getResources().getDimensionPixelSize(R.dimen.general_screen_edge_margin);
        int paddingBottom = CmsPageUtils.convertPixels(getResources().getInteger(R.integer.cms_headline_padding_bottom), mContext);

        setGravity(DEFAULT_GRAVITY);
        setPadding(paddingSides, paddingTop, paddingSides, paddingBottom);
    }

    @Override
    public void loadModel(HeadlineViewModel model) {
        this.mHeadlineViewModel = model;
        setupHeadline();
    }

    @Override
    public HeadlineViewModel getModel() {
        return this.mHeadlineViewModel;
    }

    private void setupHeadline() {
        if (TextUtils.isEmpty(mHeadlineViewModel.getHeadline())) {
            // INVISIBLE keeps the view's layout space; the previous text and style are not
            // cleared, only hidden.
            setVisibility(INVISIBLE);
        } else {
            setVisibility(VISIBLE);
            setText(mHeadlineViewModel.getHeadline());

            //Alignment
            if (mHeadlineViewModel.getTextAlignment() != null) {
                setGravity(mHeadlineViewModel.getTextAlignment());
            } else {
                // Resetting to the default stops a reloaded view from keeping the alignment of a
                // previous model.
                setGravity(DEFAULT_GRAVITY);
            }

            //Letter spacing
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (mHeadlineViewModel.isUseTextTracking()) {
                    this.setLetterSpacing(LETTER_SPACING);
                } else {
                    // Explicit reset, so spacing from an earlier tracked headline does not carry
                    // over.
                    this.setLetterSpacing(NO_LETTER_SPACING);
                }
            }

            //Font size, type and color
            if (mHeadlineViewModel.isUseTextTiny()) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizeTiny);
                setTypeface(mFontTiny);
                setTextColor(mTextColorTiny);
            } else {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizeDefault);
                setTypeface(mHeadlineViewModel.isUseTextSerif() ? mFontSerif : mFontDefault);
                setTextColor(mTextColorDefault);
            }
        }
    }

    /**
     * Overload on TextAlignment that applies the gravity the alignment maps to; the int overload
     * above still handles DEFAULT_GRAVITY.
     */
    private void setGravity(com.hm.cms.util.TextAlignment textAlignment) {
        setGravity(textAlignment.getGravity());
    }

}
