/*
 * Shows a plain slide container row: a SliderView wraps a WrapContentViewPager fed by an inner
 * looping adapter that makes one TeaserView per page. Each page's CTA listener stops auto play,
 * remembers its teaser and opens the wrapper's CTA drawer; link clicks from that drawer are then
 * tracked against the remembered teaser. loadModel resets the slides, the page indicator and the
 * drawer for each new model and starts auto play again.
 */
package com.hm.cms.component.plainslide;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hm.R;
import com.hm.cms.component.cta.CtaModel;
import com.hm.cms.component.cta.ctalist.CtaEventListener;
import com.hm.cms.component.cta.ctalist.CtaListWrapperView;
import com.hm.cms.component.teaser.TeaserView;
import com.hm.cms.component.teaser.model.TeaserViewModel;
import com.hm.cms.view.CmsPageComponentView;
import com.hm.metrics.telium.CmsTealiumUtil;
import com.hm.widget.WrapContentViewPager;
import com.hm.widget.viewpagerindicator.ViewPagerIndicatorView;

import java.util.List;

/**
 * A plain slide container: its teasers in a looping, auto playing slider with page dots, and the
 * CTA drawer of the teaser whose CTAs were opened below it.
 */
public class PlainSlideCtaListWrapperView extends CtaListWrapperView implements CmsPageComponentView<PlainSlideContainerViewModel> {

    private final SliderView mSliderView;
    private final SlideAdapter mAdapter = new SlideAdapter();
    private PlainSlideContainerViewModel mModel;
    /**
     * The teaser whose CTA drawer was last opened; null until then and not cleared by loadModel,
     * used only for tracking.
     */
    private TeaserViewModel mCtaTeaser;

    public PlainSlideCtaListWrapperView(Context context) {
        super(context);
        mSliderView = new SliderView(context);
        WrapContentViewPager viewPager = new WrapContentViewPager(context);
        viewPager.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The pager and its adapter are created once per view; loadModel only swaps the items.
        viewPager.setAdapter(mAdapter);
        mSliderView.setViewPager(viewPager);
        setContentView(mSliderView);
    }

    @Override
    public void loadModel(PlainSlideContainerViewModel model) {
        // The same instance again: nothing reloads, so auto play and an open drawer stay as they
        // are.
        if (model == mModel) {
            return;
        }
        mModel = model;
        // setItems notifies the pager of the new slides before the indicator is attached.
        mAdapter.setItems(model.getSlides());
        ViewPagerIndicatorView indicator = new ViewPagerIndicatorView(getContext());
        indicator.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Any child at index 1 is removed before the new indicator is set, so repeated loads don't
        // pile up children in the slider.
        if (mSliderView.getChildCount() > 1) {
            mSliderView.removeViewAt(1);
        }
        mSliderView.setViewPagerIndicator(indicator);
        setupCtaDrawer(false, null);
        mSliderView.setAutoPlayDelayMillis(model.getAutoPlayDelayMillis());
        // Auto play starts again for every new model, also after it was stopped for a drawer.
        mSliderView.startAutoPlay();
    }

    @Override
    public PlainSlideContainerViewModel getModel() {
        return mModel;
    }

    @Override
    public void onCtaLinkClicked(CtaModel ctaModel) {
        // With no drawer opened yet there is no teaser to attribute the click to, so nothing is
        // tracked.
        if (mCtaTeaser != null) {
            CmsTealiumUtil.trackPromotionClick(mCtaTeaser, ctaModel);
        }
    }

    /**
     * Inner, non-static class, so its listeners reach the wrapper's slider, drawer and remembered
     * teaser.
     */
    private class SlideAdapter extends InfinitePagerAdapter<TeaserViewModel> {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // getItem wraps the very large pager position onto the slide list.
            final TeaserViewModel teaser = getItem(position);
            // The teaser layout's root must be a TeaserView, or this cast fails.
            TeaserView view = (TeaserView) LayoutInflater.from(container.getContext()).inflate(R.layout.teaser, container, false);
            view.loadModel(teaser);
            view.setCtaEventListener(new CtaEventListener() {
                @Override
                public void openCtaListDrawer(List<CtaModel> ctaList) {
                    // Auto play would move the slide away from the open drawer.
                    mSliderView.stopAutoPlay();
                    // Captured per page, so the tracked teaser is the one whose CTAs were opened.
                    mCtaTeaser = teaser;
                    PlainSlideCtaListWrapperView.this.openCtaListDrawer(ctaList);
                }

                @Override
                public void closeCtaListDrawer() {
                    // Closing does not restart auto play; only the next loadModel does.
                    PlainSlideCtaListWrapperView.this.closeCtaListDrawer();
                }
            });
            // The page adds itself to the container, as ViewPager expects; destroyItem in the base
            // class removes it.
            container.addView(view);
            return view;
        }
    }
}
