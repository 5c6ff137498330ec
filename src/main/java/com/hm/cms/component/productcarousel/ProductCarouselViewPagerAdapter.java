/*
 * Supplies carousel pages to a ViewPager and reuses page views instead of inflating one per
 * position. Destroyed pages go back into a pool, and new positions take a pooled view first and
 * bind the slide for that position. Replacing or clearing the slides notifies the pager.
 * getItemPosition then keeps pages whose slide is still present and has the pager rebuild the
 * rest.
 */
package com.hm.cms.component.productcarousel;

import android.view.ViewGroup;

import com.hm.R;
import com.hm.cms.component.plainslide.InfinitePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProductCarouselViewPagerAdapter extends InfinitePagerAdapter<ProductCarouselSlideViewModel> {

    private final List<CarouselProductPageView> mReusePool = new ArrayList<>();

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        final CarouselProductPageView carouselProductPageView;
        synchronized (mReusePool) {
            if (mReusePool.size() > 0) {
                // A pooled view is rebound below via setSlideViewModel, so its previous slide is
                // never shown.
                carouselProductPageView = mReusePool.remove(0);
            } else {
                // New page views are sized by the same products-per-page resource that the
                // view-model builder uses to cut slides.
                final int productsPerPage = container.getResources().getInteger(R.integer.cms_product_carousel_products_per_page);
                carouselProductPageView = new CarouselProductPageView(container.getContext(), productsPerPage);
            }
        }
        carouselProductPageView.setSlideViewModel(getItem(position));
        container.addView(carouselProductPageView);
        return carouselProductPageView;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        super.destroyItem(container, position, object);
        final CarouselProductPageView carouselProductPageView = ((CarouselProductPageView) object);
        synchronized (mReusePool) {
            // The view is pooled after the superclass has handled removal, ready for the next
            // instantiateItem.
            mReusePool.add(carouselProductPageView);
        }
    }

    @Override
    public int getItemPosition(final Object object) {
        // POSITION_NONE makes the ViewPager destroy the page and instantiate it again, so pages
        // holding a slide that is no longer in the adapter are rebuilt after a data change.
        return contains(((CarouselProductPageView) object).getSlideViewModel()) ? POSITION_UNCHANGED : POSITION_NONE;
    }

    @Override
    public void clear() {
        super.clear();
        notifyDataSetChanged();
    }

    public void setSlideViewModels(final List<ProductCarouselSlideViewModel> slideViewModels) {
        setItems(slideViewModels);
        notifyDataSetChanged();
    }
}
