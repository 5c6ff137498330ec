/*
 * Shows a paged product carousel for one CMS component, with a page indicator beneath it, and
 * loads the model's products from the network when the model has no slides yet. loadModel is the
 * entry point. It either binds existing slides or enqueues a request whose parser fills the model
 * in onResponse. Both paths finish in setupViewpagerWithProducts and setupPageIndicators. The view
 * and its model share the slide index and tracking flags: page changes write the raw pager
 * position into the model, and area-visible tracking reads the current slide back from it.
 */
package com.hm.cms.component.productcarousel;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.hm.R;
import com.hm.cms.component.CmsApiComponent;
import com.hm.cms.component.productcarousel.Utils.ProductCarouselUriUtil;
import com.hm.cms.component.tealium.AreaVisibleTrackable;
import com.hm.cms.view.CmsPageComponentView;
import com.hm.merch.recommended.RecommendedProductsParser;
import com.hm.metrics.telium.CmsTealiumUtil;
import com.hm.scom.Callback;
import com.hm.scom.HmRequest;
import com.hm.scom.HmResponse;
import com.hm.scom.WebService;
import com.hm.utils.CollectionUtil;
import com.hm.utils.StringUtil;
import com.hm.utils.TimeUtils;
import com.hm.widget.AspectLockedViewPager;
import com.hm.widget.viewpagerindicator.ViewPagerIndicatorView;

import java.util.List;

public class ProductCarouselView extends LinearLayout implements AreaVisibleTrackable, CmsPageComponentView<ProductCarouselViewModel>, Callback {

    private ProductCarouselViewModel mProductCarouselViewModel;
    private AspectLockedViewPager mViewPager;
    /**
     * Non-null only while a fetch is pending; onResponse and cancelFetchDARequest both reset it to
     * null.
     */
    private HmRequest mFetchDAHmRequest;
    private ViewPagerIndicatorView mViewPagerIndicator;
    private ProductCarouselViewPagerAdapter mProductCarouselViewPagerAdapter;
    /**
     * Kept after the request finishes because onResponse reads its products and
     * trackAreaVisibleIfReady reads its area type.
     */
    private RecommendedProductsParser mRecommendedProductsParser;

    public ProductCarouselView(final Context context) {
        super(context);
        setOrientation(VERTICAL);
        mViewPager = new AspectLockedViewPager(getContext());
        addView(mViewPager);
        mViewPager.addOnPageChangeListener(new OnPageChangeListener());
        // Float.parseFloat throws NumberFormatException if the string resource is not a number, so
        // the resource must hold a plain decimal value.
        float aspectRatio = Float.parseFloat(getResources().getString(R.string.product_carousel_aspect_ratio));
        mViewPager.lockAspectRatio(AspectLockedViewPager.DimensionToChange.VERTICAL, aspectRatio);
        // The indicator is centred under the pager and keeps its own size, with a bottom margin
        // taken from a dimension resource.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.viewpager_indicator_padding);
        mViewPagerIndicator = new ViewPagerIndicatorView(context);
        mViewPagerIndicator.setLayoutParams(layoutParams);
        mViewPagerIndicator.setViewPager(mViewPager);
        addView(mViewPagerIndicator);
        mProductCarouselViewPagerAdapter = new ProductCarouselViewPagerAdapter();
        mViewPager.setAdapter(mProductCarouselViewPagerAdapter);
    }

    @Override
    public void loadModel(final ProductCarouselViewModel viewModel) {
        // Rebinding the same model instance would clear the adapter and refetch, so the identity
        // check skips all of that.
        if (viewModel == mProductCarouselViewModel) {
            return;
        }
        // A request still pending for the previous model is cancelled before the model is
        // replaced, because onResponse writes into whatever model is current.
        cancelFetchDARequest();
        mProductCarouselViewModel = viewModel;
        mProductCarouselViewPagerAdapter.clear();
        // An empty slide list means the products have not been fetched yet. A model that already
        // holds slides is bound directly, without a network call.
        if (viewModel.getSlideViewModels().isEmpty()) {
            mRecommendedProductsParser = new RecommendedProductsParser(getContext());
            // The GET URL combines the model's filters with the current date as an ISO 8601
            // string. The colour list is flattened to one comma-joined parameter.
            mFetchDAHmRequest = new HmRequest.Builder(getContext()).get().url(ProductCarouselUriUtil.getProductCarouselUrl(getContext(),
                    CmsApiComponent.ApiComponentType.ProductCarousel.name(), viewModel.getArticles(), viewModel.getDepartment(), viewModel.getProductType(),
                    viewModel.getContext(), viewModel.getConcept(), viewModel.getGender(), viewModel.getAgeGroup(), StringUtil.parameterListToString(viewModel.getColor()),
                    viewModel.getSale(), viewModel.getNewArrival(), TimeUtils.getISO8601StringForCurrentDate()))
                    .serviceType(WebService.SERVICE_TYPE_V2).parser(mRecommendedProductsParser).create();
            mFetchDAHmRequest.enqueue(this);
        } else {
            setupViewpagerWithProducts();
        }
        // On the fetch path the slide list is still empty here, so the indicator stays hidden
        // until onResponse calls this again.
        setupPageIndicators();
    }

    private void cancelFetchDARequest() {
        if (mFetchDAHmRequest != null) {
            mFetchDAHmRequest.cancel();
            mFetchDAHmRequest = null;
        }
    }

    @Override
    public ProductCarouselViewModel getModel() {
        return mProductCarouselViewModel;
    }

    private void setupPageIndicators() {
        final int pageCount = mProductCarouselViewModel.getSlideViewModels().size();
        // A single slide gets no indicator. For example, pager item 5 with 3 slides selects dot 2.
        if (pageCount > 1) {
            mViewPagerIndicator.setPageCount(pageCount);
            mViewPagerIndicator.setVisibility(VISIBLE);
            mViewPagerIndicator.setCurrentPage(mViewPager.getCurrentItem() % pageCount);
        } else {
            mViewPagerIndicator.setVisibility(GONE);
        }
    }

    @Override
    public void onResponse(final HmResponse response) {
        // The request has finished, so it is no longer pending and must not be cancelled by a
        // later loadModel.
        mFetchDAHmRequest = null;

        // Success is judged by the parser's product list, not by the response. An empty result
        // leaves the carousel blank with its indicator hidden.
        if (!CollectionUtil.isEmpty(mRecommendedProductsParser.getProducts())) {

            mProductCarouselViewModel.setProducts(mRecommendedProductsParser.getProducts());
            setupViewpagerWithProducts();
            setupPageIndicators();
            trackAreaVisibleIfReady();
        }
    }

    private void setupViewpagerWithProducts() {
        final List<ProductCarouselSlideViewModel> slideViewModels = mProductCarouselViewModel.getSlideViewModels();
        if (slideViewModels.isEmpty()) {
            return;
        }
        mProductCarouselViewPagerAdapter.setSlideViewModels(slideViewModels);
        // Restores the model's saved pager position without animating the scroll.
        mViewPager.setCurrentItem(mProductCarouselViewModel.getSlideIndex(), false);
    }

    //AreaVisibleTrackable methods ---------------------------------------------

    @Override
    public void onAreaVisible() {
        trackAreaVisibleIfReady();
    }

    private void trackAreaVisibleIfReady() {
        // Tracking needs a current slide, a parser, and a non-null area type. The parser is
        // created only on the fetch path in loadModel.
        if (mProductCarouselViewModel.isReadyToBeTracked() && mRecommendedProductsParser != null && mRecommendedProductsParser.getAreaType() != null) {
            CmsTealiumUtil.trackInternalAreaVisible(mProductCarouselViewModel.getCurrentSlideViewModel(), mRecommendedProductsParser.getAreaType());
        }
    }

    // ViewPager.OnPageChangeListener Impl

    private class OnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(final int state) {
            super.onPageScrollStateChanged(state);
            // Once the user starts dragging, every slide is flagged as shown by user interaction,
            // not only the visible one.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                mProductCarouselViewModel.setAreaShownByUserInteraction();
            }
        }

        @Override
        public void onPageSelected(final int position) {
            super.onPageSelected(position);
            // The raw pager position is stored in the model; the model reduces it modulo the slide
            // count when it resolves the current slide.
            mProductCarouselViewModel.setSlideIndex(position);
            trackAreaVisibleIfReady();
        }

    }
}
