/*
 * Serves a caller-supplied product list to a Slider, one page per product, with no window and no
 * reloading. On construction each product gets an extra-info task queued on the inherited
 * executor, starting at the opening position and fanning outward. getView then binds the product
 * at each position into a recycled or newly inflated viewer item.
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
import com.hm.utils.DebugUtils;
import com.hm.widget.slider.Slider;

import java.util.ArrayList;

/**
 * A product viewer adapter that keeps an unlimited amount of products in memory
 * and doesn't do any dynamic reloading when the user scrolls.
 */
public class FixedCountProductViewerAdapter extends AbstractProductViewerAdapter {
    private ArrayList<Product> mProducts;

    public FixedCountProductViewerAdapter(Context context, ArrayList<Product> products, int startIndex, int screenWidth, int screenHeight) {
        super(context, screenWidth, screenHeight);
        mProducts = products;
        load(startIndex);
    }

    /**
     * Queues tasks alternately ahead of and behind startIndex so the pages nearest the opening
     * page are fetched first; for size 5 and startIndex 2 the order is 2, 1, 3, 0, 4.
     */
    private void load(int startIndex) {
        int i = startIndex;
        int j = i - 1;
        while (i < mProducts.size() || j >= 0) {
            try {
                if (i < mProducts.size()) {
                    mExecutor.execute(new ExtraInfoGetter(mProducts.get(i)));
                }

                if (j >= 0) {
                    mExecutor.execute(new ExtraInfoGetter(mProducts.get(j)));
                }
            } catch (IndexOutOfBoundsException e) {
                String msg = "Got ArrayIndexOutOfBoundsException";
                DebugUtils.log(msg, "plusIndex = " + i, "minusIndex = " + j);
            }

            i++;
            j--;
        }
    }

    @Override
    public int getCount() {
        return mProducts.size();
    }

    @Override
    public Object getItem(int position) {
        return mProducts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any failure during inflate or bind goes to onGetViewError and the view is still
        // returned, so the Slider is never handed an exception.
        synchronized (FixedCountProductViewerAdapter.this) {
            try {
                if (convertView == null) {
                    // Only freshly inflated views are registered as Slider listeners, so recycled
                    // views are not added again.
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.abstract_viewer_image, null);
                    ((Slider) parent).addSliderListener((ProductViewerItem) convertView);
                }

                ((ProductViewerItem) convertView).setProduct(mProducts.get(position), getScreenWidth(), getScreenHeight());
            } catch (Throwable t) {
                onGetViewError(t);
            }

            return convertView;
        }
    }
}
