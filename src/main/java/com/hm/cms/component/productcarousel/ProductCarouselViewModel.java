/*
 * Holds one product carousel's settings and splits its fetched products into fixed-size slides. It
 * also answers the CMS tracking interfaces for whichever slide is current. setProducts rebuilds
 * the slide list, and every slide carries the same promotion and filter metadata from the wrapped
 * model. The slide index is the raw pager position; getRealSlideIndex maps it onto the slide list.
 * The current-slide methods give empty or null results when there are no slides, so tracking waits
 * until products arrive. The filter getters pass straight through to the wrapped model, which the
 * view uses to build the fetch URL.
 */
package com.hm.cms.component.productcarousel;

import android.text.TextUtils;

import com.hm.cms.component.CmsPageComponent;
import com.hm.features.store.products.Product;
import com.hm.metrics.telium.trackables.events.cms.PromotionImpAreaTrackable;
import com.hm.metrics.telium.trackables.events.cms.PromotionImpInteractionTrackable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ProductCarouselViewModel implements CmsPageComponent, PromotionImpAreaTrackable, PromotionImpInteractionTrackable {

    /**
     * Final and returned directly by getSlideViewModels, so callers see later rebuilds made by
     * setProducts.
     */
    private final List<ProductCarouselSlideViewModel> mSlideViewModels = new ArrayList<>();
    /**
     * Raw pager position, which can exceed the slide count.
     */
    private int mSlideIndex;
    private ProductCarouselModel mProductCarouselModel;
    private int mNumProductsPerSlide;

    public ProductCarouselViewModel(final ProductCarouselModel productCarouselModel, final int numProductsPerSlide) {
        mProductCarouselModel = productCarouselModel;
        mNumProductsPerSlide = numProductsPerSlide;
    }

    /**
     * Removes every empty string from the given collection itself, then joins the rest with
     * commas. For example, ["red", "", "blue"] becomes "red,blue" and the collection is left with
     * two elements.
     */
    public static String parameterListToString(final Collection<String> collection) {
        collection.removeAll(Arrays.asList(new String[] { "" }));
        return TextUtils.join(",", collection);
    }

    public void setProducts(final List<Product> products) {
        mSlideViewModels.clear();
        // Steps through the products in chunks of mNumProductsPerSlide. With 7 products and 3 per
        // slide, the sublists are [0,3), [3,6) and [6,7), so the last slide holds one product.
        for (int i = 0; i < products.size(); i += mNumProductsPerSlide) {
            final List<Product> productsForSlide = products.subList(i, Math.min(mNumProductsPerSlide + i, products.size()));
            final String imageType = getImageType();
            for (Product product : productsForSlide) {
                // The secondary image is used only when an image type is set, the secondary URL is
                // non-empty, and the secondary image's type matches it. Every other case uses the
                // primary image.
                if (imageType != null) {
                    if (TextUtils.isEmpty(product.getSecondaryImageUrl()) || !imageType.equals(product.getSecondaryImageType())) {
                        product.setThumbnailUrl(product.getPrimaryImageUrl());
                    } else {
                        product.setThumbnailUrl(product.getSecondaryImageUrl());
                    }
                } else {
                    product.setThumbnailUrl(product.getPrimaryImageUrl());
                }
            }
            // The slides hold subList views of the caller's product list, not copies.
            final ProductCarouselSlideViewModel slideViewModel = new ProductCarouselSlideViewModel(productsForSlide, mProductCarouselModel.getPromotionName(),
                    mProductCarouselModel.getPromotionId(), mProductCarouselModel.getContext(), mProductCarouselModel.getDepartment(),
                    mProductCarouselModel.getTrackingEsales(), mProductCarouselModel.getColor(),
                    mProductCarouselModel.getGender(), mProductCarouselModel.getAgeGroup(),
                    mProductCarouselModel.getConcept(), mProductCarouselModel.getProductType(), mProductCarouselModel.getIsNewArrival(),
                    mProductCarouselModel.getIsSale());
            mSlideViewModels.add(slideViewModel);
        }
    }

    public List<ProductCarouselSlideViewModel> getSlideViewModels() {
        return mSlideViewModels;
    }

    public ProductCarouselSlideViewModel getCurrentSlideViewModel() {
        // Returns null when there are no slides, which every tracking getter below checks before
        // reading from the slide.
        return !mSlideViewModels.isEmpty() ? mSlideViewModels.get(getRealSlideIndex()) : null;
    }

    public List<String> getArticles() {
        return mProductCarouselModel.getArticleCodes();
    }

    public int getSlideIndex() {
        return mSlideIndex;
    }

    public void setSlideIndex(final int slideIndex) {
        mSlideIndex = slideIndex;
    }

    public int getRealSlideIndex() {
        // Wraps the raw index onto the slide list. For example, index 7 with 3 slides gives slide
        // 1.
        return mSlideIndex % mSlideViewModels.size();
    }

    @Override
    public ViewComponentType getType() {
        return ViewComponentType.ProductCarousel;
    }

    public String getImageType() {
        return mProductCarouselModel.getImageType();
    }

    @Override
    public List<String> getImpNames() {
        // The impression name is the current slide's promotion ID.
        return getCurrentSlideViewModel() != null ? Collections.singletonList(getCurrentSlideViewModel().getPromotionId()) : Collections.<String>emptyList();
    }

    /**
     * Any slide at all makes the carousel trackable, so tracking begins only once setProducts has
     * produced slides.
     */
    public boolean isReadyToBeTracked() {
        return getCurrentSlideViewModel() != null;
    }

    @Override
    public List<String> getPromotionCreative() {
        return getCurrentSlideViewModel() != null ? getCurrentSlideViewModel().getPromotionCreative() : Collections.<String>emptyList();
    }

    @Override
    public String getPromotionName() {
        return getCurrentSlideViewModel() != null ? getCurrentSlideViewModel().getPromotionName() : null;
    }

    @Override
    public String getPromotionId() {
        return getCurrentSlideViewModel() != null ? getCurrentSlideViewModel().getPromotionId() : null;
    }

    @Override
    public boolean isAreaVisibleTracked() {
        // Like the other getters, this reports a default when there is no current slide.
        return getCurrentSlideViewModel() != null && getCurrentSlideViewModel().isAreaVisibleTracked();
    }

    @Override
    public void setAreaVisibleTracked() {
        if (getCurrentSlideViewModel() != null) {
            getCurrentSlideViewModel().setAreaVisibleTracked();
        }
    }

    @Override
    public boolean isAreaShownByUserInteraction() {
        return getCurrentSlideViewModel().isAreaShownByUserInteraction();
    }

    @Override
    public void setAreaShownByUserInteraction() {
        // Applies to every slide, so the interaction flag still holds after paging to another
        // slide.
        for (final ProductCarouselSlideViewModel slideViewModel : mSlideViewModels) {
            slideViewModel.setAreaShownByUserInteraction();
        }
    }

    @Override
    public void resetTrackable() {
        // Resets every slide, not only the current one.
        for (final ProductCarouselSlideViewModel slideViewModel : mSlideViewModels) {
            slideViewModel.resetTrackable();
        }
    }

    public String getContext() {
        return mProductCarouselModel.getContext();
    }

    public String getDepartment() {
        return mProductCarouselModel.getDepartment();
    }

    public String getTrackingEsales() {
        return mProductCarouselModel.getTrackingEsales();
    }

    public List<String> getColor() {
        return mProductCarouselModel.getColor();
    }

    public String getGender() {
        return mProductCarouselModel.getGender();
    }

    public String getAgeGroup() {
        return mProductCarouselModel.getAgeGroup();
    }

    public String getConcept() {
        return mProductCarouselModel.getConcept();
    }

    public String getProductType() {
        return mProductCarouselModel.getProductType();
    }

    public String getNewArrival() {
        return mProductCarouselModel.getIsNewArrival();
    }

    public String getSale() {
        return mProductCarouselModel.getIsSale();
    }

    @Override
    public boolean hasBottomDivider() {
        return true;
    }
}
