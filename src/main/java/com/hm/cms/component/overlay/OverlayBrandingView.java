/*
 * Shows a branding overlay made of teaser text and an optional image, and opens the first CTA's
 * app link when clicked. loadModel uses the child views found in onFinishInflate, so it must run
 * after inflation; each time it loads a new model with teaser text it records area visibility and
 * sends an OVERLAY view event. click relies on the teaser text that loadModel saved.
 */
package com.hm.cms.component.overlay;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.hm.R;
import com.hm.metrics.telium.CmsTealiumUtil;
import com.hm.metrics.telium.Tealium;
import com.hm.navigation.Router;
import com.hm.utils.CollectionUtil;

public class OverlayBrandingView extends LinearLayout implements OverlayComponent<OverlayModelView> {

    private OverlayTeaserTextView mOverlayTeaserTextView;
    private OverlayImageView mOverlayImageView;
    private OverlayModelView mOverlayModelView;
    private OverlayTeaserTextModel mOverlayTeaserText;

    public OverlayBrandingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mOverlayImageView = (OverlayImageView) findViewById(R.id.overlay_branding_image);
        mOverlayTeaserTextView = (OverlayTeaserTextView) findViewById(R.id.overlay_branding_teaser_text);
    }

    @Override
    public void loadModel(OverlayModelView overlayModelView) {
        // Reference comparison: loading the same instance again returns at once, so its tracking
        // events are not sent twice.
        if (overlayModelView == mOverlayModelView) return;

        mOverlayModelView = overlayModelView;

        // Without teaser text nothing is tracked or shown; mOverlayTeaserText is then cleared and
        // click does nothing.
        mOverlayTeaserText = null;
        if (mOverlayModelView.getTeaserText() == null) return;
        CmsTealiumUtil.trackAreaVisible(mOverlayModelView);

        Tealium.Event.OVERLAY.withParam("event_category", "OVERLAY").withParam("event_id", "View").
                withParam("event_label", mOverlayModelView.getPageId()).track();

        mOverlayTeaserText = mOverlayModelView.getTeaserText();
        mOverlayTeaserText.setParentType(mOverlayModelView.getType());

        mOverlayTeaserTextView.loadModel(mOverlayTeaserText);

        // With no image the image view is hidden and no image is loaded.
        if (mOverlayModelView.getImage() == null) {

            mOverlayImageView.setVisibility(View.GONE);
            return;
        }

        mOverlayImageView.loadModel(mOverlayModelView.getImage());
    }

    public OverlayType.OverlayTypeEnum getType() {
        return OverlayType.OverlayTypeEnum.BRANDING;
    }

    @Override
    public void click(OverlayModelView overlayModelView) {
        // Only the first CTA is used, and nothing happens when the teaser text is missing, the CTA
        // list is empty or its app link is empty. The promotion click is tracked after navigation
        // and only when the stored model has metrics; the tracked model is the argument, while the
        // metrics check reads the stored one.
        if (mOverlayTeaserText != null && !CollectionUtil.isEmpty(mOverlayTeaserText.getCtas())) {
            String appLink = mOverlayTeaserText.getCtas().get(0).getAppLink();

            if (!TextUtils.isEmpty(appLink)) {
                Router.gotoLink(appLink, getContext());
                if (mOverlayModelView.getMetrics() != null) {
                    CmsTealiumUtil.trackPromotionClick(overlayModelView, mOverlayTeaserTextView);
                }
            }
        }
    }
}
