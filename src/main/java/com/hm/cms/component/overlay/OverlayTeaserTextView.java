/*
 * Shows an overlay's teaser text and acts as the call-to-action trackable for promotion clicks.
 * loadModel fills the four text views, hiding any whose field is empty, and then applies the color
 * and the size and typeface that depend on the parent overlay type. click follows the first
 * call-to-action link and records that call-to-action's metrics. getCountry, getTargetPageCategory
 * and getTargetPageId read those metrics, so they return empty strings until a click has stored
 * them.
 */
package com.hm.cms.component.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.cmscomponent.tealium.TrackableCtaModel;
import com.hm.metrics.telium.CmsTealiumUtil;
import com.hm.navigation.Router;
import com.hm.utils.CollectionUtil;
import com.hm.utils.DebugUtils;

import java.util.Locale;

public class OverlayTeaserTextView extends LinearLayout implements OverlayComponent<OverlayTeaserTextModel>,
        TrackableCtaModel {
    private OverlayTeaserTextModel mOverlayTeaserText;

    private OverlayMetricsModel mOverlayMetricsModel;

    private TextView mHeadline;

    private TextView mVignette;

    private TextView mPreamble;

    private TextView mTextOne;

    /**
     * These sizes go to TextView.setTextSize with no unit, so they are scaled pixels (sp).
     */
    private final static int STANDARD_HEADLINE_SIZE = 17;
    private final static int NORMAL_HEADLINE_SIZE = 14;
    private final static int NORMAL_PREAMBLE_SIZE = 13;

    public OverlayTeaserTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHeadline = (TextView) findViewById(R.id.overlay_headline);
        mVignette = (TextView) findViewById(R.id.overlay_vignette);
        mPreamble = (TextView) findViewById(R.id.overlay_preamble);
        mTextOne = (TextView) findViewById(R.id.overlay_text_one);
    }

    @Override
    public void loadModel(OverlayTeaserTextModel model) {
        // The same instance is not reapplied, so its texts, fonts and colors are only set once.
        if (model == mOverlayTeaserText) {
            return;
        }
        mOverlayTeaserText = model;
        loadText();
        // Text is filled before colors and sizes. Colors and sizes both depend on the parent type,
        // so it must already be set on the model.
        setProperties();
        setTextSize();
    }

    private void setTextSize() {
        // A null parent type falls to the else branch, so it gets the smaller headline and
        // preamble sizes and the bold headline typeface.
        if (mOverlayTeaserText.getParentType() != null &&
                mOverlayTeaserText.getParentType().equals(OverlayType.OverlayTypeEnum.STANDARD)) {
            mHeadline.setTextSize(STANDARD_HEADLINE_SIZE);
            Typeface demiBold = Typeface.createFromAsset(getContext().getAssets(), "fonts/HMAmpersandW06-DemiBold.ttf");
            mVignette.setTypeface(demiBold);
        } else {
            mHeadline.setTextSize(NORMAL_HEADLINE_SIZE);
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/HMAmpersand-Bold.ttf");
            mHeadline.setTypeface(typeface);
            mPreamble.setTextSize(NORMAL_PREAMBLE_SIZE);
        }

    }

    @Override
    public void click(OverlayModelView module) {
        // Only the first call-to-action is used. An empty or null list makes the click do nothing.
        if (!CollectionUtil.isEmpty(mOverlayTeaserText.getCtas())) {
            String appLink = mOverlayTeaserText.getCtas().get(0).getAppLink();
            // The metrics are stored before the link check, so the trackable getters reflect this
            // call-to-action even when its link is empty and nothing is tracked.
            mOverlayMetricsModel = mOverlayTeaserText.getCtas().get(0).getMetrics();
            if (!TextUtils.isEmpty(appLink)) {
                Router.gotoLink(appLink, getContext());
                // A null module is tolerated here. In that case, as when the module has no
                // metrics, the link is followed but no click is tracked.
                if (module != null && module.getMetrics() != null) {
                    CmsTealiumUtil.trackPromotionClick(module, this);
                }
            }

        }
    }

    private void loadText() {
        if (TextUtils.isEmpty(mOverlayTeaserText.getHeadline())) {
            mHeadline.setVisibility(View.GONE);
        } else {
            mHeadline.setText(mOverlayTeaserText.getHeadline());
        }

        if (TextUtils.isEmpty(mOverlayTeaserText.getVignette())) {
            mVignette.setVisibility(View.GONE);
        } else {
            mVignette.setText(mOverlayTeaserText.getVignette());
        }

        if (TextUtils.isEmpty(mOverlayTeaserText.getPreamble())) {
            mPreamble.setVisibility(View.GONE);
        } else {
            mPreamble.setText(mOverlayTeaserText.getPreamble());
        }

        if (TextUtils.isEmpty(mOverlayTeaserText.getTextOne())) {
            mTextOne.setVisibility(View.GONE);
        } else {
            mTextOne.setText(mOverlayTeaserText.getTextOne());
        }
    }

    public int getTextColor() {
        // Black is the fallback both when the color field is empty and when Color.parseColor
        // rejects it. For example, "#FF0000" gives red, while "red-ish" logs a warning and returns
        // black.
        int textColor = Color.BLACK;

        try {
            if (!TextUtils.isEmpty(mOverlayTeaserText.getTextColor())) {
                textColor = Color.parseColor(mOverlayTeaserText.getTextColor());
            }
        } catch (IllegalArgumentException e) {
            DebugUtils.warn(String.format(Locale.US, "Could not parse pressed state color: %s. Using default %d",
                    mOverlayTeaserText.getTextColor(), Color.BLACK), e);
        }

        return textColor;
    }

    private void setProperties() {
        // Only direct TextView children are recolored, and only under a STANDARD parent. Other
        // overlay kinds keep the colors from the layout.
        for (int i = 0; i < this.getChildCount(); i++) {
            View v = this.getChildAt(i);

            if (v instanceof TextView) {
                if (mOverlayTeaserText.getParentType() == OverlayType.OverlayTypeEnum.STANDARD) {
                    ((TextView) v).setTextColor(getTextColor());
                }
            }
        }
    }

    @Override
    public String getCountry() {
        // The three trackable getters return an empty string instead of null, whether the metrics
        // are missing or the value is empty.
        if (mOverlayMetricsModel != null) {
            return TextUtils.isEmpty(mOverlayMetricsModel.getCountry()) ? "" : mOverlayMetricsModel.getCountry();
        } else {
            return "";
        }
    }

    @Override
    public String getTargetPageCategory() {
        if (mOverlayMetricsModel != null) {
            return TextUtils.isEmpty(mOverlayMetricsModel.getCategoryId()) ? "" : mOverlayMetricsModel.getCategoryId();
        } else {
            return "";
        }
    }

    @Override
    public String getTargetPageId() {
        if (mOverlayMetricsModel != null) {
            return TextUtils.isEmpty(mOverlayMetricsModel.getPageId()) ? "" : mOverlayMetricsModel.getPageId();
        } else {
            return "";
        }
    }

}
