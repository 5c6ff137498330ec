/*
 * Feeds a Slider from the product count held by ProductManager while keeping only a sliding window
 * of products in memory. load centres the window on a position, reuses the overlapping part of the
 * previous window, fetches the rest from ProductManager and queues extra-info tasks outward from
 * that position. getItem and getView read the window by offsetting the position with mScopeStart,
 * then call adjustWindow, which reloads once the position nears an edge. Window bounds and mItems
 * are guarded by the adapter's monitor.
 */
package com.hm.features.store.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hm.R;
import com.hm.features.store.products.Product;
import com.hm.features.store.products.ProductManager;
import com.hm.features.store.productview.AbstractProductViewerAdapter;
import com.hm.features.store.productview.ProductViewerItem;
import com.hm.utils.DebugUtils;
import com.hm.widget.slider.Slider;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class ProductViewerAdapter extends AbstractProductViewerAdapter {
    /**
     * mScopeEnd is inclusive, so a full window spans WINDOW_SIZE + 1 = 12 positions.
     */
    private static final int WINDOW_SIZE = 11;
    private static final int WINDOW_MARGIN = 2;

    private int mLastStartIndex;
    private int mScopeStart = -1;
    private int mScopeEnd = -1;
    private ArrayList<Product> mItems = new ArrayList<Product>();

    protected ProductViewerAdapter(Context context, final int startIndex, int screenWidth, int screenHeight) {
        super(context, screenWidth, screenHeight);
        load(startIndex);
    }

    private void load(final int startIndex) {
        mLastStartIndex = startIndex;

        synchronized (this) {
            int oldScopeStart = mScopeStart;
            int oldScopeEnd = mScopeEnd;

            // Aims for five positions before startIndex; e.g. startIndex 20 with 100 products
            // gives 15..26, and startIndex 3 clamps to 0..11.
            mScopeStart = startIndex - 5;

            if (mScopeStart < 0) {
                mScopeStart = 0;
            }

            mScopeEnd = mScopeStart + WINDOW_SIZE;

            int count = ProductManager.getProductCount(mContext);

            // Near the end the window is pulled back to end on the last product: startIndex 27 of
            // 30 gives 22..33, then 18..29.
            if (mScopeEnd >= count) {
                mScopeEnd = count - 1;
                mScopeStart = mScopeEnd - WINDOW_SIZE;

                if (mScopeStart < 0) {
                    mScopeStart = 0;
                }
            }

            // An unchanged window returns early, skipping the prefetch below.
            if (mScopeStart == oldScopeStart && mScopeEnd == oldScopeEnd) {
                return;
            } else if (mScopeStart <= oldScopeStart && mScopeEnd >= oldScopeStart) {
                int oldEnd = mScopeEnd;
                ArrayList<Product> products = ProductManager.getViewProductItems(mContext, mScopeStart, oldScopeStart - 1);

                for (int i = oldScopeStart;; i++) {
                    try {
                        if (i <= oldEnd) {
                            products.add(mItems.get(i - oldScopeStart));
                        } else {
                            break;
                        }
                    } catch (IndexOutOfBoundsException e) {
                        ArrayList<Product> reloadedProducts = ProductManager.getViewProductItems(mContext, i, mScopeEnd);

                        for (Product p : reloadedProducts) {
                            products.add(p);
                        }

                        break;
                    }
                }

                mItems = products;
            } else if (mScopeStart <= oldScopeEnd && mScopeEnd >= oldScopeEnd) {
                int start = mScopeStart;
                ArrayList<Product> products = new ArrayList<Product>(mScopeEnd - mScopeStart + 1);
                int oldScopeStartFound = oldScopeEnd;

                for (int i = start;; i++) {
                    try {
                        if (i <= oldScopeStartFound) {
                            products.add(mItems.get(i - oldScopeStart));
                        } else {
                            break;
                        }
                    } catch (IndexOutOfBoundsException e) {
                        // The old list was shorter than its recorded scope, so fetching resumes
                        // right after the last product actually copied.
                        oldScopeStartFound = i - 1;
                        break;
                    }
                }

                products.addAll(ProductManager.getViewProductItems(mContext, oldScopeStartFound + 1, mScopeEnd));

                mItems = products;
            } else {
                // No overlap, including the first load when both old bounds are -1, fetches the
                // whole window.
                mItems = ProductManager.getViewProductItems(mContext, mScopeStart, mScopeEnd);
            }

            boolean executorRebuilt = false;
            int i = startIndex;
            int j = i - 1;

            // Same outward order as a fresh prefetch: startIndex, startIndex - 1, startIndex + 1
            // and so on, each mapped into mItems by subtracting mScopeStart.
            while (i <= mScopeEnd || j >= mScopeStart) {
                try {
                    if (i <= mScopeEnd) {
                        try {
                            mExecutor.execute(new ExtraInfoGetter(mItems.get(i - mScopeStart)));
                        } catch (IndexOutOfBoundsException e) {
                            String msg = "Got IndexOutOfBoundsException";
                            DebugUtils.log(msg, "mScopeEnd = " + mScopeEnd);
                        }

                        ++i;
                    }

                    if (j >= mScopeStart) {
                        try {
                            mExecutor.execute(new ExtraInfoGetter(mItems.get(j - mScopeStart)));
                        } catch (IndexOutOfBoundsException e) {
                            String msg = "Got IndexOutOfBoundsException";
                            DebugUtils.log(msg, "mScopeStart = " + mScopeStart);
                        }

                        --j;
                    }
                } catch (NullPointerException e) {
                    // Recreate a missing executor once; give up if the items are gone.
                    if (mExecutor == null) {
                        if (executorRebuilt) {
                            return;
                        }
                        mExecutor = Executors.newSingleThreadExecutor();
                        executorRebuilt = true;
                    }
                    if (mItems == null) {
                        onGetViewError(e);
                        break;
                    }
                } catch (RejectedExecutionException e) {
                    // A task rejected by a shut-down executor gets one replacement, shared with
                    // the rebuild above through executorRebuilt.
                    if (mExecutor.isTerminated() || mExecutor.isShutdown()) {
                        if (!executorRebuilt) {
                            mExecutor = Executors.newSingleThreadExecutor();
                            executorRebuilt = true;
                        }
                    }
                }
            }
        }
    }

    int getLastStartIndex() {
        return mLastStartIndex;
    }

    /**
     * Reports the full product count, not the window size, so the Slider can page over every
     * product while only the window is held.
     */
    @Override
    public int getCount() {
        return ProductManager.getProductCount(mContext);
    }

    @Override
    public Object getItem(int position) {
        Object item = null;

        synchronized (this) {
            try {
                // Positions outside the window leave item null; the window is adjusted only after
                // the lookup, so this call still reads the old window.
                item = mItems.get(position - mScopeStart);
            } catch (IndexOutOfBoundsException e) {}
        }

        adjustWindow(position);

        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            synchronized (ProductViewerAdapter.this) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.abstract_viewer_image, null);
                    Slider slider = (Slider) parent;
                    ProductViewerItem item = (ProductViewerItem) convertView;
                    slider.addSliderListener(item);
                }

                DebugUtils.log("Getting view at position " + position, "mScopeStart = " + mScopeStart);

                // A position outside the window throws here and is routed to onGetViewError,
                // leaving the view unbound.
                Product product = mItems.get(position - mScopeStart);

                ((ProductViewerItem) convertView).setProduct(product, getScreenWidth(), getScreenHeight());

                adjustWindow(position);
            }
        } catch (Throwable t) {
            String msg = "Caught something in ProductViewerAdapter.getView, will report to listener.";
            DebugUtils.log(msg, t.toString());
            onGetViewError(t);
        }

        return convertView;
    }

    private void adjustWindow(int position) {
        // Reloads within WINDOW_MARGIN of an edge; with window 15..26, position 16 or 25 triggers
        // load, while a window starting at 0 never reloads on the low side.
        if ((position < mScopeStart + WINDOW_MARGIN && mScopeStart != 0) || (position > mScopeEnd - WINDOW_MARGIN && mScopeEnd != getCount())) {
            load(position);
        }
    }
}
