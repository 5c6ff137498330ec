/*
 * Loads a range of products off the main thread and delivers the list to a callback.
 * requestProducts starts a new AsyncTask that asks ProductManager for the items between the two
 * indices. onPostExecute then hands the result back on the main thread. Only the most recent task
 * is kept, so cancel stops just that one.
 */
package com.hm.features.store.productlisting.cms.productlistcomponent;

import android.content.Context;
import android.os.AsyncTask;

import com.hm.features.store.products.Product;
import com.hm.features.store.products.ProductManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class AsyncProductLoader {

    private Context mContext;
    private ProductLoaderAsyncTask mTask;

    public AsyncProductLoader(Context context) {
        mContext = context;
    }

    public void requestProducts(int fromIndex, int toIndex, Callback callback) {
        // A task that is already running is not cancelled when a new one starts.
        mTask = new ProductLoaderAsyncTask(mContext, fromIndex, toIndex, callback);
        mTask.execute();
    }

    public void cancel() {
        if (mTask != null) {
            // Once cancelled, AsyncTask runs onCancelled instead of onPostExecute, so the callback
            // is not invoked.
            mTask.cancel(true);
        }
    }

    public interface Callback {
        void onRequestCompleted(List<Product> productList);
    }

    private static class ProductLoaderAsyncTask extends AsyncTask<Void, Void, List<Product>> {

        private WeakReference<Context> mContextWeakReference;
        private int mFromIndex;
        private int mToIndex;
        private Callback mCallback;

        public ProductLoaderAsyncTask(Context context, int fromIndex, int toIndex, Callback callback) {
            // The task itself holds the context only weakly; if it is cleared before
            // doInBackground runs, the callback receives null instead of a list.
            mContextWeakReference = new WeakReference<>(context);
            mFromIndex = fromIndex;
            mToIndex = toIndex;
            mCallback = callback;
        }


        @Override
        protected List<Product> doInBackground(Void... voids) {
            Context context = mContextWeakReference.get();
            return (context != null) ? ProductManager.getItemsForProductListing(context, mFromIndex, mToIndex) : null;
        }

        @Override
        protected void onPostExecute(List<Product> products) {
            super.onPostExecute(products);
            if (mCallback != null) {
                mCallback.onRequestCompleted(products);
            }
        }
    }
}
