/*
 * Wraps a TeaserView, inflated from the teaser layout, in a CTA list wrapper and reports tracking
 * events for it. The teaser view sends its CTA events to this wrapper, which records promotion
 * clicks, and area visibility is tracked for the same teaser model.
 */
package com.hm.cms.component.teaser;

import android.content.Context;
import android.view.LayoutInflater;

import com.hm.R;
import com.hm.cms.component.cta.CtaModel;
import com.hm.cms.component.cta.ctalist.CtaListWrapperView;
import com.hm.cms.component.tealium.AreaVisibleTrackable;
import com.hm.cms.component.teaser.model.TeaserViewModel;
import com.hm.cms.view.CmsPageComponentView;
import com.hm.metrics.telium.CmsTealiumUtil;

public class TeaserCtaListWrapperView extends CtaListWrapperView implements AreaVisibleTrackable, CmsPageComponentView<TeaserViewModel> {
    private TeaserView mTeaserView;

    public TeaserCtaListWrapperView(Context context) {
        super(context);
        // Inflated without attaching to this view, so that setContentView can place it.
        mTeaserView = (TeaserView) LayoutInflater.from(context).inflate(R.layout.teaser, this, false);
        setContentView(mTeaserView);
        mTeaserView.setCtaEventListener(this);
    }

    @Override
    public void loadModel(TeaserViewModel teaserViewModel) {
        mTeaserView.loadModel(teaserViewModel);
        // The teaser view gets the model first. The drawer is then set open or closed from the
        // model's stored state, together with its CTA models.
        setupCtaDrawer(teaserViewModel.isCtaDrawerOpen(), teaserViewModel.getCtaModels());
    }

    @Override
    public TeaserViewModel getModel() {
        return mTeaserView.getModel();
    }

    @Override
    public void onAreaVisible() {
        CmsTealiumUtil.trackAreaVisible(mTeaserView.getModel());
    }

    @Override
    public void onCtaLinkClicked(CtaModel ctaToShowModel) {
        CmsTealiumUtil.trackPromotionClick(mTeaserView.getModel(), ctaToShowModel);
    }
}
