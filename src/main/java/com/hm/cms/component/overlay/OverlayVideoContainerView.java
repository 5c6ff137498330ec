/*
 * Renders a video overlay from an OverlayModelView. It hands the video model to the child video
 * view and the teaser text to the teaser view, after setting the teaser's parent type so it styles
 * itself for this overlay kind. The visibility and view events fire only when a video is present.
 */
package com.hm.cms.component.overlay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.hm.R;
import com.hm.metrics.telium.CmsTealiumUtil;
import com.hm.metrics.telium.Tealium;

public class OverlayVideoContainerView extends LinearLayout implements OverlayComponentContainer<OverlayModelView> {

    private OverlayModelView mOverlayModelView;

    private OverlayTeaserTextModel mOverlayTextModel;

    private OverlayVideoView mOverlayVideo;

    private OverlayTeaserTextView mOverlayTeaserTextView;

    private OverlayVideoModel mOverlayVideoModel;

    public OverlayVideoContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mOverlayVideo = (OverlayVideoView) findViewById(R.id.overlay_video);
        mOverlayTeaserTextView = (OverlayTeaserTextView) findViewById(R.id.overlay_video_teaser_text);

    }

    @Override
    public void loadModel(OverlayModelView model) {
        // The same instance is not reloaded, so video loading and tracking run once per distinct
        // model.
        if (mOverlayModelView == model) {
            return;
        }
        mOverlayModelView = model;
        // The model is stored before this check. An overlay without a video is therefore recorded
        // as loaded, fires no tracking, loads no teaser, and is skipped if passed in again.
        if (mOverlayModelView.getVideo() == null) {
            return;
        }

        CmsTealiumUtil.trackAreaVisible(mOverlayModelView);
        Tealium.Event.OVERLAY.withParam("event_category", "OVERLAY")
                .withParam("event_id","View")
                .withParam("event_label", mOverlayModelView.getPageId())
                .track();

        mOverlayVideoModel = mOverlayModelView.getVideo();
        mOverlayVideo.loadModel(mOverlayVideoModel);

        // Teaser text is optional. Without it, the teaser view keeps whatever it showed before.
        if (mOverlayModelView.getTeaserText() == null) {
            return;
        }
        mOverlayTextModel = mOverlayModelView.getTeaserText();
        // As in the standard view, the parent type must be set before loadModel, since the teaser
        // view chooses fonts, sizes and colors from it.
        mOverlayTextModel.setParentType(mOverlayModelView.getType());
        mOverlayTeaserTextView.loadModel(mOverlayTextModel);
    }
}
