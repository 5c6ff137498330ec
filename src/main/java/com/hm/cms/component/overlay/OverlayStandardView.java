/*
 * Renders a standard overlay from an OverlayModelView. loadModel loads the background image, fires
 * the visibility and view events, and then fills the child teaser-text view and the logo view, or
 * hides them. The teaser model it keeps is what click later reads to follow the first
 * call-to-action link. Child views are looked up in onFinishInflate, so loadModel and click depend
 * on inflation having finished.
 */
package com.hm.cms.component.overlay;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.hm.R;
import com.hm.images.AspectLockedImageView;
import com.hm.images.ImageLoader;
import com.hm.metrics.telium.CmsTealiumUtil;
import com.hm.metrics.telium.Tealium;
import com.hm.navigation.Router;
import com.hm.utils.CollectionUtil;
import com.hm.utils.json.UrlUtil;

public class OverlayStandardView extends RelativeLayout implements OverlayComponent<OverlayModelView> {

    private AspectLockedImageView mBackgroundImage;

    private OverlayImageView mOverlayImageView;

    private OverlayTeaserTextView mOverlayTeaserTextView;

    private OverlayTeaserTextModel mOverlayTeaserText;

    private OverlayModelView mOverlayModelView;

    public OverlayStandardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mBackgroundImage = (AspectLockedImageView) findViewById(R.id.back);
        mOverlayImageView = (OverlayImageView) findViewById(R.id.overlay_standard_image);
        mOverlayTeaserTextView = (OverlayTeaserTextView) findViewById(R.id.overlay_standard_teaser_text);
    }

    @Override
    public void loadModel(OverlayModelView model) {
        // Loading the same instance again is skipped, so the image load and both tracking events
        // run only once per distinct model.
        if (model == mOverlayModelView) {
            return;
        }
        mOverlayModelView = model;
        // The background image is optional, and without one the background view is left as it was.
        if (mOverlayModelView.getImage() != null) {
            ImageLoader.getInstance(getContext()).load(new UrlUtil().createImageUrl(getContext(), mOverlayModelView.getImage().getMobileImagePath()))
                    .into(mBackgroundImage);
        }

        // Both the promotion-visible call and the OVERLAY "View" event run for every new model,
        // with the wrapped page id as the label. That label may be null.
        CmsTealiumUtil.trackAreaVisible(mOverlayModelView);
        Tealium.Event.OVERLAY.withParam("event_category", "OVERLAY")
                .withParam("event_id","View")
                .withParam("event_label", mOverlayModelView.getPageId())
                .track();

        // Clearing the cached teaser here is what makes click a no-op for overlays without teaser
        // text. The logo view is hidden too, because the logo comes from the teaser.
        if (mOverlayModelView.getTeaserText() == null) {
            mOverlayTeaserText = null;
            mOverlayTeaserTextView.setVisibility(GONE);
            mOverlayImageView.setVisibility(GONE);
            return;
        }
        mOverlayTeaserText = mOverlayModelView.getTeaserText();
        mOverlayTeaserTextView.setVisibility(VISIBLE);
        // The parent type has to be set before the teaser view loads. That view picks its sizes,
        // typefaces and colors from it.
        mOverlayTeaserText.setParentType(mOverlayModelView.getType());
        mOverlayTeaserTextView.loadModel(mOverlayTeaserText);

        OverlayImageModel overlayImage = mOverlayTeaserText.getLogoImage();
        if (mOverlayTeaserText.getLogoImage() != null) {
            mOverlayImageView.setVisibility(VISIBLE);
            mOverlayImageView.loadModel(overlayImage);
        } else {
            mOverlayImageView.setVisibility(GONE);
        }
    }

    /**
     * Does nothing if the current model has no teaser text, because mOverlayTeaserText is then
     * null. Only the first CTA is used, and tracking happens only after navigation to a
     * non-empty link.
     */
    @Override
    public void click(OverlayModelView module) {
        if (mOverlayTeaserText != null && !CollectionUtil.isEmpty(mOverlayTeaserText.getCtas())) {
            String appLink = mOverlayTeaserText.getCtas().get(0).getAppLink();
            if (!TextUtils.isEmpty(appLink)) {
                Router.gotoLink(appLink, getContext());
                if (module.getMetrics() != null) {
                    CmsTealiumUtil.trackPromotionClick(module, mOverlayTeaserTextView);
                }
            }
        }
    }

    /**
     * This reads from the model set by loadModel, so calling it before any model is loaded throws
     * a NullPointerException.
     */
    public OverlayType.OverlayTypeEnum getType() {
        return mOverlayModelView.getType();
    }

}
