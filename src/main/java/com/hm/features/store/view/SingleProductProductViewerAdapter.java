/*
 * Presents exactly one product to a Slider: getCount is 1, every position maps to the same product
 * and id 0, and construction queues one extra-info task for it on the inherited executor.
 */
package com.hm.features.store.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hm.R;
import com.hm.features.store.products.Product;
import com.hm.features.store.productview.AbstractProductViewerAdapter;
import com.hm.features.store.productview.ProductViewerItem;
import com.hm.widget.slider.Slider;

public class SingleProductProductViewerAdapter extends AbstractProductViewerAdapter {
    private Product mProduct;

    public SingleProductProductViewerAdapter(Context context, Product product, int screenWidth, int screenHeight) {
        super(context, screenWidth, screenHeight);
        mProduct = product;
        mExecutor.execute(new ExtraInfoGetter(mProduct));
    }

    @Override
    public Object getItem(int position) {
        return mProduct;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position is ignored; failures while inflating or binding go to onGetViewError and
        // the view is returned as is, still null if inflation itself failed.
        synchronized (SingleProductProductViewerAdapter.this) {
            try {
                if (convertView == null) {
                    // Only newly inflated views are registered as Slider listeners.
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.abstract_viewer_image, null);
                    ((Slider) parent).addSliderListener((ProductViewerItem) convertView);
                }

                ((ProductViewerItem) convertView).setProduct(mProduct, getScreenWidth(), getScreenHeight());
            } catch (Throwable t) {
                onGetViewError(t);
            }

            return convertView;
        }
    }

    @Override
    public int getCount() {
        return 1;
    }
}
