/*
 * Turns one product carousel model into the ordered CMS components shown for it on a page. These
 * are a headline, the carousel view model, a call-to-action only if present and valid, and a thick
 * divider. Products per slide comes from the same integer resource the pager adapter uses to size
 * its page views, so slides and page views hold the same number of products.
 */
package com.hm.cms.component.productcarousel;

import android.content.Context;

import com.hm.R;
import com.hm.cms.component.CmsPageComponent;
import com.hm.cms.component.cta.CtaModel;
import com.hm.cms.component.cta.singlecta.CtaViewModel;
import com.hm.cms.component.divider.DividerViewModel;
import com.hm.cms.component.headline.HeadlineModel;
import com.hm.cms.component.headline.HeadlineViewModel;

import java.util.ArrayList;
import java.util.List;

public class ProductCarouselViewModelBuilder {

    public static List<CmsPageComponent> buildViewModel(final ProductCarouselModel productCarouselModel, final Context context) {
        final List<CmsPageComponent> modelComponentList = new ArrayList<>();
        modelComponentList.add(new HeadlineViewModel(new HeadlineModel(productCarouselModel.getHeadline())));
        final int numProductsPerSlide = context.getResources().getInteger(R.integer.cms_product_carousel_products_per_page);
        final ProductCarouselViewModel productCarouselViewModel = new ProductCarouselViewModel(productCarouselModel, numProductsPerSlide);
        modelComponentList.add(productCarouselViewModel);
        final CtaModel ctaModel = productCarouselModel.getCta();
        if (ctaModel != null && ctaModel.isValid()) {
            // The CTA component is handed the carousel view model, so both components share one
            // instance.
            modelComponentList.add(new CtaViewModel(productCarouselViewModel, ctaModel));
        }
        modelComponentList.add(DividerViewModel.THICK_DIVIDER);
        return modelComponentList;
    }
}
