/*
 * Base for product viewer adapters. It keeps the screen size, a single-thread executor and one
 * optional listener, and forwards server errors, server warnings and view errors to that listener.
 * ExtraInfoGetter is a Runnable that fills in a product's details through ProductInfoParser and
 * reports the outcome through the same hooks. shutDown ends the executor once the adapter is no
 * longer used.
 */
package com.hm.features.store.productview;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hm.app.HMError;
import com.hm.features.store.products.Product;
import com.hm.features.store.products.ProductInfoParser;
import com.hm.scom.HmRequest;
import com.hm.text.Texts;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AbstractProductViewerAdapter extends BaseAdapter {
    private int mScreenWidth;
    private int mScreenHeight;

    protected Context mContext;
    protected ExecutorService mExecutor;
    private GetViewErrorListener mGetViewErrorListener;

    public AbstractProductViewerAdapter(Context context, int screenWidth, int screenHeight) {
        mContext = context;
        // A single worker thread runs submitted tasks one after another, in the order they were
        // submitted.
        mExecutor = Executors.newSingleThreadExecutor();
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;

    }

    /**
     * Always call this if current adapter will not be used anymore!
     */
    public void shutDown() {
        // Tasks already queued still run, but new submissions are rejected, so nothing may be
        // submitted after this call.
        mExecutor.shutdown();
    }

    protected int getScreenWidth() {
        return mScreenWidth;
    }

    protected int getScreenHeight() {
        return mScreenHeight;
    }

    /**
     * These hooks do nothing when no listener is set. When ExtraInfoGetter calls them, they run on
     * whatever thread runs that task, so a listener that touches views must switch to the main
     * thread itself.
     */
    protected void onErrorParsed(HMError error) {
        if (mGetViewErrorListener != null) {
            mGetViewErrorListener.onProductViewerAdapterServerError(error);
        }
    }

    protected void onWarning() {
        if (mGetViewErrorListener != null) {
            mGetViewErrorListener.onProductViewerAdapterServerWarning();
        }
    }

    protected void onGetViewError(Throwable e) {
        if (mGetViewErrorListener != null) {
            mGetViewErrorListener.onProductViewerAdapterGetViewError(e);
        }
    }

    public void setGetViewErrorListener(GetViewErrorListener getViewErrorListener) {
        mGetViewErrorListener = getViewErrorListener;
    }

    public interface GetViewErrorListener {
        void onProductViewerAdapterServerError(HMError error);

        void onProductViewerAdapterServerWarning();

        void onProductViewerAdapterGetViewError(Throwable exception);
    }

    public class ExtraInfoGetter implements Runnable {

        private Product mProduct;

        public ExtraInfoGetter(Product product) {
            mProduct = product;
        }

        @Override
        public void run() {
            ProductInfoParser parser = new ProductInfoParser(mContext);
            int result = parser.populate(mProduct);
            HMError error;
            // Result 0 is a parse error, 2 is a warning.
            if (result == HmRequest.STATUS_FAIL) {
                // A failed populate reports a generic message text in place of any error the
                // parser may hold.
                error = new HMError(HMError.GENERATED_ERROR, Texts.get(mContext, "general.something.wrong"));
            } else {
                // Otherwise the parser's own error, if it has one, is reported. A warning result
                // can therefore produce both an error callback and a warning callback.
                error = parser.getError();
            }

            if (error != null) {
                onErrorParsed(error);
            }

            if (result == HmRequest.STATUS_WARNING) {
                onWarning();
            }
        }
    }
}
