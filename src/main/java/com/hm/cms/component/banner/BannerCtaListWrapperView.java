/*
 * Wraps a banner view in the CTA list wrapper so a banner and its expandable CTA drawer are shown
 * together. loadModel stores the view model, hands it to the banner view and sets up the drawer
 * from its open state and CTAs. The stored model is then used when reporting area visibility and
 * CTA clicks to tracking.
 */
package com.hm.cms.component.banner;

import android.content.Context;
import android.view.LayoutInflater;

import com.hm.R;
import com.hm.cms.component.cta.CtaModel;
import com.hm.cms.component.cta.ctalist.CtaListWrapperView;
import com.hm.cms.component.tealium.AreaVisibleTrackable;
import com.hm.cms.view.CmsPageComponentView;
import com.hm.metrics.telium.CmsTealiumUtil;

public class BannerCtaListWrapperView extends CtaListWrapperView
        implements AreaVisibleTrackable, CmsPageComponentView<BannerViewModel> {

    BannerView mBannerView;
    BannerViewModel mBannerViewModel;

    public BannerCtaListWrapperView(Context context) {
        super(context);

        // Inflated without attaching to the parent, because setContentView below adds it to the
        // wrapper.
        mBannerView = (BannerView) LayoutInflater.from(context).inflate(R.layout.banner_view, this, false);
        // Routes the banner's CTA clicks to onCtaLinkClicked in this class.
        mBannerView.setCtaEventListener(this);
        setContentView(mBannerView);
    }

    @Override
    public void loadModel(BannerViewModel bannerViewModel) {
        mBannerViewModel = bannerViewModel;
        mBannerView.loadParsedBannerData(bannerViewModel);

        setupCtaDrawer(bannerViewModel.isOpen(), bannerViewModel.getCtas());
    }

    @Override
    public BannerViewModel getModel() {
        return mBannerViewModel;
    }

    public BannerView getBannerView() {
        return mBannerView;
    }

    @Override
    public void onAreaVisible() {
        // Uses the last model passed to loadModel; before any load it passes null.
        CmsTealiumUtil.trackAreaVisible(mBannerViewModel);
    }

    @Override
    public void onCtaLinkClicked(CtaModel ctaModel) {
        CmsTealiumUtil.trackPromotionClick(mBannerViewModel, ctaModel);
    }
}
