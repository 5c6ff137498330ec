/*
 * Renders one call-to-action as an underlined, horizontally centred TextView that acts as a link.
 * The constructor applies fixed padding and underline once. loadModel stores the view model and
 * then restyles and rebinds the view. The view is hidden when the model lacks text or an app link.
 * A click first records a promotion-click tracking event and then navigates to the model's app
 * link through the Router, so loading a new model changes what the next click does.
 */
package com.hm.cms.component.cta.singlecta;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.hm.R;
import com.hm.cms.util.CmsPageUtils;
import com.hm.cms.view.CmsPageComponentView;
import com.hm.metrics.telium.CmsTealiumUtil;
import com.hm.navigation.Router;
import com.hm.utils.TypefaceCache;

@SuppressLint("AppCompatCustomView")
public class CtaView extends TextView implements CmsPageComponentView<CtaViewModel> {

    /**
     * Kept from the constructor for pixel conversion and typeface lookup.
     */
    private Context mContext;
    private CtaViewModel mCtaViewModel;

    public CtaView(Context context) {
        super(context);
        // Must be assigned before setupLayout, which passes mContext to convertPixels.
        this.mContext = context;
        setupLayout();
    }

    private void setupLayout() {
        // Make TextView to look like a link
        this.setPaintFlags(this.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Paddings are stored as integer resources and converted to pixels for this context; left
        // and right share one value.
        int paddingSides = CmsPageUtils.convertPixels(getResources().getInteger(R.integer.cms_cta_padding_sides), mContext);
        int paddingTop = CmsPageUtils.convertPixels(getResources().getInteger(R.integer.cms_cta_padding_top), mContext);
        int paddingBottom = CmsPageUtils.convertPixels(getResources().getInteger(R.integer.cms_cta_padding_bottom), mContext);

        this.setGravity(Gravity.CENTER_HORIZONTAL);
        this.setPadding(paddingSides, paddingTop, paddingSides, paddingBottom);
    }

    @Override
    public void loadModel(CtaViewModel model) {
        // The model must be non-null, since setupCta dereferences it without a check.
        this.mCtaViewModel = model;
        setupCta();
    }

    @Override
    public CtaViewModel getModel() {
        return this.mCtaViewModel;
    }

    private void setupCta() {
        // Both text and app link are required; with either null or empty the view takes no layout
        // space and any listener from an earlier load is cleared.
        if (TextUtils.isEmpty(this.mCtaViewModel.getText()) || TextUtils.isEmpty(this.mCtaViewModel.getAppLink())) {
            this.setVisibility(GONE);
            this.setOnClickListener(null);
            return;
        }
        // Needed because an earlier load may have set the view to GONE.
        this.setVisibility(VISIBLE);

        final int textColor = getResources().getColor(R.color.cms_cta_color);
        // Color, size and text are set only when they differ from the current values, so reloading
        // the same model changes nothing.
        if (textColor != getTextColors().getDefaultColor()) {
            setTextColor(textColor);
        }
        // Both sizes are in pixels, so the new size is applied with COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        float newTextSize = CmsPageUtils.convertPixels(getResources().getInteger(R.integer.cms_cta_size), mContext);
        float oldTextSize = this.getTextSize();
        if (newTextSize != oldTextSize) {
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
        }
        this.setTypeface(TypefaceCache.getTypeface(mContext, getResources().getString(R.string.cms_cta_font)));
        if (!this.mCtaViewModel.getText().equals(this.getText())) {
            this.setText(mCtaViewModel.getText());
        }
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads mCtaViewModel when clicked, so it always acts on the most
                // recently loaded model.
                CmsTealiumUtil.trackPromotionClick(mCtaViewModel.getPromotionAreaTrackable(), mCtaViewModel.getTrackableCtaModel());
                Router.gotoLink(mCtaViewModel.getAppLink(), getContext());
            }
        });
    }
}
