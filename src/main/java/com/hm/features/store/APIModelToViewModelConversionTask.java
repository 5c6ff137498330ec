/*
 * Converts CMS API components into page view models on a background thread and hands the list to a
 * listener on the main thread. Components are handled in input order, and each type maps to zero,
 * one or several view models through builders or constructors. Unknown types and null entries are
 * skipped. The finished list then passes through a step that removes doubled dividers. Cancelling
 * stops the loop between components.
 */
package com.hm.features.store;

import android.content.Context;
import android.os.AsyncTask;

import com.hm.cms.component.CmsApiComponent;
import com.hm.cms.component.CmsPageComponent;
import com.hm.cms.component.banner.BannerModel;
import com.hm.cms.component.banner.BannerViewModel;
import com.hm.cms.component.divider.DoubleDividersRemover;
import com.hm.cms.component.headline.HeadlineModel;
import com.hm.cms.component.headline.HeadlineViewModel;
import com.hm.cms.component.image.ImageCmsApiModel;
import com.hm.cms.component.image.ImageViewModel;
import com.hm.cms.component.lifeteaser.LifeTeaserViewModelBuilder;
import com.hm.cms.component.lifeteaser.model.LifeTeaserContainerModel;
import com.hm.cms.component.mobileentrance.MobileEntrancesTeaserViewModelBuilder;
import com.hm.cms.component.mobileentrance.model.MobileEntrancesContainerModel;
import com.hm.cms.component.newarrivals.NewArrivalsViewModelBuilder;
import com.hm.cms.component.newarrivals.model.NewArrivalsModel;
import com.hm.cms.component.plainslide.PlainSlideContainerModel;
import com.hm.cms.component.plainslide.PlainSlideContainerViewModelBuilder;
import com.hm.cms.component.productcarousel.ProductCarouselModel;
import com.hm.cms.component.productcarousel.ProductCarouselViewModelBuilder;
import com.hm.cms.component.productlistscroll.ProductlistScrollModel;
import com.hm.cms.component.productlistscroll.ProductlistScrollViewModel;
import com.hm.cms.component.productnavigation.DepartmentNavigationViewModelBuilder;
import com.hm.cms.component.quote.QuoteTextModel;
import com.hm.cms.component.quote.QuoteTextViewModel;
import com.hm.cms.component.scopebar.ScopeBarViewModelBuilder;
import com.hm.cms.component.scopebar.model.ScopeBarModel;
import com.hm.cms.component.teaser.TeaserPresentationUtil;
import com.hm.cms.component.teaser.model.TeaserContainerModel;
import com.hm.cms.component.video.VideoCmsApiModel;
import com.hm.cms.component.video.VideoViewModel;
import com.hm.cms.component.viewproducts.ViewProductsModel;
import com.hm.cms.component.viewproducts.ViewProductsViewModel;
import com.hm.features.store.productlisting.cms.productlistcomponent.filterandsort.FilterAndSortViewModel;
import com.hm.features.store.productlisting.refine.RefinementCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Async task to convert the API models to View models
 */

public class APIModelToViewModelConversionTask extends AsyncTask<List<CmsApiComponent>, Object, List<CmsPageComponent>> {

    private ConversionListener mConversionListener;
    /**
     * The builders that format content are given this context; without it no conversion runs.
     */
    private Context mContext;
    /**
     * Used only for the ProductNavigation case; null when the two-argument constructor is used.
     */
    private RefinementCategory mRefinement;

    public APIModelToViewModelConversionTask(ConversionListener conversionListener, Context pContext) {
        this(conversionListener, null, pContext);
    }

    public APIModelToViewModelConversionTask(ConversionListener conversionListener, RefinementCategory pRefinement, Context pContext) {
        mRefinement = pRefinement;
        mContext = pContext;
        mConversionListener = conversionListener;
    }

    /**
     * Passing true interrupts the worker thread if it is running. AsyncTask then delivers the
     * result to onCancelled, not onPostExecute, so the listener is not called.
     */
    public void cancel() {
        super.cancel(true);
    }

    @Override
    protected List<CmsPageComponent> doInBackground(List<CmsApiComponent>... objects) {
        final List<CmsPageComponent> model = new ArrayList<>();

        // A missing context or argument yields an empty list, which the listener still receives.
        if (mContext == null || objects == null || objects.length == 0) {
            return model;
        }
        final List<CmsApiComponent> cmsApiComponents = objects[0];
        // A null component list returns null, so the listener gets null here, not an empty list.
        if (cmsApiComponents == null) {
            return null;
        }

        for (final CmsApiComponent component : cmsApiComponents) {
            // Checked before each component, so a cancel takes effect between conversions, not in
            // the middle of one.
            if (isCancelled()) {
                break;
            }
            if (component == null) {
                continue;
            }

            // Each cast assumes the reported type matches the concrete model class; a mismatch
            // throws ClassCastException and ends the task.
            switch (component.getType()) {
                case MobileEntrancesContainer:
                    model.addAll(MobileEntrancesTeaserViewModelBuilder
                            .buildMobileEntrancesViewModels((MobileEntrancesContainerModel) component));
                    break;
                case PlainSlideContainer:
                    model.addAll(PlainSlideContainerViewModelBuilder.build((PlainSlideContainerModel) component, mContext));
                    break;
                case TeaserContainer:
                    model.addAll(TeaserPresentationUtil.buildTeasersForPresentingInList((TeaserContainerModel) component, mContext));
                    break;
                case LifeTeasersContainer:
                    model.addAll(LifeTeaserViewModelBuilder
                            .buildLifeTeaserViewModels((LifeTeaserContainerModel) component));
                    break;
                case Banner:
                    model.add(new BannerViewModel((BannerModel) component));
                    break;
                case ScopeBarContainer:
                    model.addAll(ScopeBarViewModelBuilder
                            .buildScopeBarViewModels((ScopeBarModel) component, mContext)
                    );
                    break;
                case ProductCarousel:
                    model.addAll(ProductCarouselViewModelBuilder.buildViewModel((ProductCarouselModel) component, mContext));
                    break;
                case ProductNavigation:
                    // The component's own data is not read; department entries come from the
                    // refinement and context alone.
                    model.addAll(DepartmentNavigationViewModelBuilder.buildDepartmentViewModels(mRefinement, mContext));
                    break;

                case ProductListModel:
                    // Adds a filter-and-sort placeholder without reading the component.
                    model.add(new FilterAndSortViewModel());
                    break;
                case Video:
                    model.add(new VideoViewModel((VideoCmsApiModel) component));
                    break;
                case CampaignImage:
                    model.add(new ImageViewModel((ImageCmsApiModel) component));
                    break;
                case NewArrivals:
                    model.addAll(NewArrivalsViewModelBuilder.buildNewArrivalsViewModels((NewArrivalsModel) component, mContext));
                    break;
                case Headline:
                    model.add(new HeadlineViewModel((HeadlineModel) component));
                    break;
                case CampaignProductList:
                    model.add(new ProductlistScrollViewModel((ProductlistScrollModel) component));
                    break;
                case QuoteText:
                    model.add(new QuoteTextViewModel((QuoteTextModel) component));
                    break;
                case ViewProduct:
                    model.add(new ViewProductsViewModel((ViewProductsModel) component));
                    break;
                default:
                    break;

            }
        }

        // Runs on the whole list after conversion, because two dividers can end up adjacent only
        // once neighbouring components are expanded.
        return DoubleDividersRemover.removeDoubleDividers(model);
    }

    @Override
    protected void onPostExecute(List<CmsPageComponent> cmsPageViewModels) {
        super.onPostExecute(cmsPageViewModels);

        if (mConversionListener != null) {
            mConversionListener.onModelConversionComplete(cmsPageViewModels);
        }
    }

    public interface ConversionListener {
        void onModelConversionComplete(List<CmsPageComponent> result);
    }
}
