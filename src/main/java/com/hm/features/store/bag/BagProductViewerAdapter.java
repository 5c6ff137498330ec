/*
 * Builds the pages of a product slider from the shopper's bag entries, taken from BagManager when
 * the locale is transactional and from WishlistManager otherwise, with each entry wrapped in a
 * BagProduct. Construction queues a background info fetch for every product on the inherited
 * executor, starting at the page being opened. Each fetch runs a parser that fills in its product
 * and reports trouble through onWarning and onErrorParsed. getView binds views to products, and
 * removeItemAt lets an editable slider drop an entry.
 */
package com.hm.features.store.bag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hm.R;
import com.hm.app.HMError;
import com.hm.features.store.bag.data.BagEntry;
import com.hm.features.store.bag.data.BagManager;
import com.hm.features.store.bag.data.WishlistManager;
import com.hm.features.store.products.ProductInfoParser;
import com.hm.features.store.productview.AbstractProductViewerAdapter;
import com.hm.features.store.productview.ProductViewerItem;
import com.hm.scom.HmRequest;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.LocalizationFramework;
import com.hm.widget.slider.Slider;
import com.hm.widget.slider.ZoomableSlider;

import java.util.ArrayList;

public class BagProductViewerAdapter extends AbstractProductViewerAdapter implements ZoomableSlider.EditableAdapter {

    protected static final int UPDATE_NONE = 0;
    protected static final int UPDATE_QUANTITY = 1;
    protected static final int UPDATE_SIZE = 2;
    protected static final int UPDATE_ARTICLE = 3;

    /**
     * Kept in the same order as the entries array it was built from, so a slider position is also
     * an index here.
     */
    private ArrayList<BagProduct> mProducts;

    public BagProductViewerAdapter(Context context, int index, int width, int height) {
        super(context, width, height);
        BagEntry[] entries = LocalizationFramework.isTransactional(context) ? BagManager.getEntriesInBag(context)
                : WishlistManager.getBagEntries(context);
        mProducts = new ArrayList<BagProduct>();
        for (BagEntry bagEntry : entries) {
            mProducts.add(new BagProduct(bagEntry));
        }
        load(index);
    }

    // Queues product info loading outward from the given index in both directions.
    private void load(int index) {
        // Fetches fan out from the opened page so nearby pages load first; with index 2 and five
        // products the order is 2, 1, 3, 0, 4.
        int plusIndex = index;
        int minusIndex = index - 1;
        // Runs until both directions run out, so a side that has passed its end is skipped while
        // the other goes on.
        while (plusIndex < mProducts.size() || minusIndex >= 0) {
            try {
                if (plusIndex < mProducts.size()) {
                    mExecutor.execute(new BagExtraInfoGetter(mProducts.get(plusIndex)));
                }
                if (minusIndex >= 0) {
                    mExecutor.execute(new BagExtraInfoGetter(mProducts.get(minusIndex)));
                }
            } catch (IndexOutOfBoundsException e) {
                DebugUtils.log("Got ArrayIndexOutOfBoundsException", " plusIndex = " + plusIndex,
                        " minusIndex = " + minusIndex);
            }
            plusIndex++;
            minusIndex--;
        }
    }

    /**
     * Queues one more fetch for a single product, such as after it has changed, without touching
     * the others.
     */
    protected void reloadProduct(BagProduct product) {
        mExecutor.execute(new BagExtraInfoGetter(product));
    }

    @Override
    public int getCount() {
        return mProducts == null ? 0 : mProducts.size();
    }

    @Override
    public Object getItem(int index) {
        return mProducts.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The id is just the position, so after a removal every later item takes a new id.
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        // Holding the adapter lock keeps inflating and binding one page from interleaving with
        // another caller that locks on the adapter.
        synchronized (this) {
            if (convertView == null) {
                // The view is registered as a slider listener only when it is first inflated, so a
                // recycled view is not added a second time.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.bag_viewer_image, null);
                ((Slider) parent).addSliderListener((ProductViewerItem) convertView);
            }
            ((ProductViewerItem) convertView).setProduct(mProducts.get(index), getScreenWidth(), getScreenHeight());
        }
        return convertView;
    }

    protected static class BagProductUpdateException extends Exception {

        public BagProductUpdateException(String message) {
            super(message);

        }
    }

    /**
     * Runs on the executor thread, so its parsers do their work off the calling thread.
     */
    private class BagExtraInfoGetter implements Runnable {

        private BagProduct mProduct;

        public BagExtraInfoGetter(BagProduct product) {
            mProduct = product;
        }

        @Override
        public void run() {
            HMError error = null;
            // Transactional markets read the bag-specific parser's status, and other markets use
            // the plain product parser.
            if (LocalizationFramework.isTransactional(mContext)) {
                BagProductInfoParser infoParser = new BagProductInfoParser(mContext, mProduct);
                int result = infoParser.populate();
                if (result == HmRequest.STATUS_WARNING) {
                    onWarning();
                }
                // The parser's own error, which may be null, is kept only when no rows changed and
                // the request did not fail; any other case gets the generic error.
                if (!infoParser.rowsModified() && result != HmRequest.STATUS_FAIL) {
                    error = infoParser.getError();
                } else {
                    error = new HMError(HMError.GENERATED_ERROR, Texts.get(mContext, "general.something.wrong"));
                }
                // A bag entry left with quantity 0 counts as a failure even when nothing else
                // reported one.
                if (mProduct.getBagEntry().getQuantity() == 0 && null == error) {
                    error = new HMError(HMError.GENERATED_ERROR, Texts.get(mContext, "general.something.wrong"));
                }
            } else {
                ProductInfoParser infoParser = new ProductInfoParser(mContext);
                infoParser.populate(mProduct);
                error = infoParser.getError();
            }
            if (error != null) {
                onErrorParsed(error);
            }
        }

    }

    @Override
    public void removeItemAt(int index) {
        // Later products shift down one position, which also moves their ids from getItemId.
        mProducts.remove(index);
    }

}
