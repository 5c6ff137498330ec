/*
 * Resolves one or three scanned barcodes to a product by calling a web service on a background
 * thread, then reports the outcome to a listener on the UI thread. The ArrayList overload copies
 * the list into an array and delegates to the array overload, which chooses the service by barcode
 * count and cancels for any other count. ScanResultParser fills in the product and any server
 * error while the request runs. BarcodeResponseTask then turns the request status and the parsed
 * data into one of the success or error callbacks, with an int error type.
 */
package com.hm.features.scanner;

import android.app.Activity;

import com.hm.app.HMError;
import com.hm.features.store.products.Product;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;
import com.hm.utils.DebugUtils;

import java.util.ArrayList;

/**
 * Looks up barcode data on a remote server.
 */
public class BarcodeLookup {

    /**
     * Internal error constants.
     */
    private static final int ERROR_OUT_OF_STOCK = 1;
    /**
     * Used when the request status is anything other than STATUS_OK; getErrorType yields 0 or
     * ERROR_OUT_OF_STOCK.
     */
    private static final int ERROR_HTTP = 2;

    public static void lookup(Activity parent, ArrayList<String> barcodes, BarcodeLookupListener barcodeListener) {

        // A null or empty list cancels at once on the caller's thread, and no request is made.
        if (barcodes == null || barcodes.isEmpty()) {

            barcodeListener.onLookupCancelled();
        } else {

            String[] scanResults = new String[barcodes.size()];
            barcodes.toArray(scanResults);

            BarcodeLookup.lookup(parent, scanResults, barcodeListener);
        }
    }

    public static void lookup(final Activity parent, final String[] barcodes, final BarcodeLookupListener barcodeListener) {

        if (barcodes == null) {

            barcodeListener.onLookupCancelled();
        } else {

            final WebService.Service service ;
            // Only one or three barcodes have a matching service. Two, four or zero barcodes log
            // an error and cancel synchronously.
            switch(barcodes.length) {

                case 1:

                    service = WebService.Service.SCAN_RESULT_ONE_BARCODE;

                    break;

                case 3:

                    service = WebService.Service.SCAN_RESULT_THREE_BARCODES;

                    break;

                default:

                    DebugUtils.error("Number of barcodes is incorrect: " + barcodes.length, null);
                    barcodeListener.onLookupCancelled();

                    return;
            }

            // The request runs on a new plain thread per lookup; every result is handed back
            // through runOnUiThread.
            Thread thread = new Thread( () -> {

                try {
                    final ScanResultParser parser = new ScanResultParser(parent, barcodes);
                    HmRequest lookupTask = new HmRequest.Builder(parent)
                            .get() // HTTP method
                            .service(service)
                            .serviceArguments((Object[])barcodes)
                            .parser(parser)
                            .create();
                    // Any status other than STATUS_OK counts as an HTTP failure, whatever the
                    // parser collected.
                    boolean scanSuccess = lookupTask.execute().getStatus() == HmRequest.STATUS_OK;
                    parent.runOnUiThread( new BarcodeResponseTask(scanSuccess, parser, barcodeListener) );
                } catch (Error e) {
                    // Only Error throwables are caught here; they become onLookupCriticalError on
                    // the UI thread.
                    parent.runOnUiThread( barcodeListener::onLookupCriticalError );
                }
            });

            thread.start();
        }
    }

    /**
     * Maps a parsed server error to the int passed to onBarcodeError: a null error gives 0.
     */
    private static int getErrorType(HMError error) {

        if (error == null) {

            return 0;
        }

        // Every server-side error is reported as out of stock.
        error.getCode();
        return ERROR_OUT_OF_STOCK;
    }

    /**
     * Task for handling the response data from the search.
     * <p>
     * Notifies the barcode listener about success or error,
     * depending on the data from the response.
     * <p>
     * The task is to be delivered to the UI Thread.
     */
    private static class BarcodeResponseTask implements Runnable {

        private final boolean mScanSuccess;
        private final ScanResultParser mParser;
        private final BarcodeLookupListener mBarcodeListener;

        private BarcodeResponseTask(boolean scanSuccess, ScanResultParser parser, BarcodeLookupListener barcodeListener) {

            mScanSuccess = scanSuccess;
            mParser = parser;
            mBarcodeListener = barcodeListener;
        }

        @Override
        public void run() {

            // The product is read before the status check, so every callback, including
            // ERROR_HTTP, receives the parser's product object.
            ScannedProduct product = mParser.getProduct();

            if (mScanSuccess) {

                // The product is marked resolved only when the request itself succeeded.
                product.setResolved(true);
                HMError error = mParser.getError();

                if (error == null) {

                    // A success still counts as out of stock when availability is undetermined and
                    // the product has no articles; both conditions must hold.
                    boolean outOfStock = (product.getAvailability() == Product.AVAILABILITY_UNDETERMINED)
                            && product.hasNoArticles();

                    if (outOfStock) {

                        mBarcodeListener.onBarcodeError(product, ERROR_OUT_OF_STOCK);
                    } else {

                        mBarcodeListener.onBarcodeSuccess(product);
                    }

                } else {

                    int errorType = getErrorType(error);
                    mBarcodeListener.onBarcodeError(product, errorType);
                }
            } else {

                mBarcodeListener.onBarcodeError(product, ERROR_HTTP);
            }
        }
    }

    /**
     * Listener interface for barcode lookup operations.
     * Different methods are called based on the lookup result.
     */
    public interface BarcodeLookupListener {

        public void onBarcodeSuccess(ScannedProduct product);
        public void onBarcodeError(ScannedProduct product, int errorType);
        /**
         * Called synchronously on the caller's thread for null input or an unsupported barcode
         * count; the other three callbacks arrive on the UI thread.
         */
        public void onLookupCancelled();
        public void onLookupCriticalError();
    }
}
